/*
 * Callback pair fired when a view is attached to and detached from its window.
 */
package com.albevel.moe.floatwindow;

public interface OnViewLifeListener {

    void onAttach();

    void onDetach();

}
