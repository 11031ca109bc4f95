/*
 * Switches the child fragments of a WelfareFragment when a radio button is checked: the chosen one
 * is shown and the other two hidden in one transaction. A checked id other than the three handled
 * here changes nothing.
 */
package com.albevel.moe.ui.fragment;

import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ralmevan.albevel.R;

class WelfareCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Source of the child fragment manager and of the three fragments being switched.
     */
    final WelfareFragment welfareFragment;

    /**
     * Creates a new instance.
     *
     * @param welfareFragment the fragment whose child fragments are switched
     */
    WelfareCheckedChangeListener(WelfareFragment welfareFragment) {
        this.welfareFragment = welfareFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.rb_welfare_cdkey) {
            FragmentTransaction  beginTransaction = welfareFragment.getChildFragmentManager().beginTransaction();
            beginTransaction.hide(welfareFragment.getShopFragment());
            beginTransaction.hide(welfareFragment.getEventFragment());
            // commitAllowingStateLoss lets the switch go through even after the activity has saved
            // its state, where commit would throw; such a change may be lost if that state is
            // later restored.
            beginTransaction.show(welfareFragment.getCdkeyFragment()).commitAllowingStateLoss();
        } else if (id == R.id.rb_welfare_event){
            FragmentTransaction  beginTransaction = welfareFragment.getChildFragmentManager().beginTransaction();
            beginTransaction.hide(welfareFragment.getShopFragment());
            beginTransaction.hide(welfareFragment.getCdkeyFragment());
            beginTransaction.show(welfareFragment.getEventFragment()).commitAllowingStateLoss();
        } else if(id==R.id.rb_welfare_shop) {
            FragmentTransaction  beginTransaction = welfareFragment.getChildFragmentManager().beginTransaction();
            beginTransaction.hide(welfareFragment.getCdkeyFragment());
            beginTransaction.hide(welfareFragment.getEventFragment());
            beginTransaction.show(welfareFragment.getShopFragment()).commitAllowingStateLoss();
        }
    }
}
