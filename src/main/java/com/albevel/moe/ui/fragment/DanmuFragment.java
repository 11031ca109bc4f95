package com.albevel.moe.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmevan.albevel.R;
import com.albevel.moe.ui.base.MoeBaseFragment;

public class DanmuFragment extends MoeBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danmu,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MyGameFragment myGameFragment = new MyGameFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_mygame,myGameFragment).commitAllowingStateLoss();

    }
}
