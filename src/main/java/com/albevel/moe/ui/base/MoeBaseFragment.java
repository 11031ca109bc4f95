package com.albevel.moe.ui.base;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class MoeBaseFragment extends Fragment {
}
