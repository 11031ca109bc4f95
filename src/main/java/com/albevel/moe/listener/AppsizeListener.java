/*
 * Callback that returns a size as a long together with a string id.
 */
package com.albevel.moe.listener;

public interface AppsizeListener {
    void BackCall(long size, String id);
}
