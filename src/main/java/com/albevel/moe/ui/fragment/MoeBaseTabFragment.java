/*
 * Builds a swipeable page of web tabs. onViewCreated finds the TabLayout and ViewPager, clears and
 * refills tabInfos through initTabInfo, and then gives the pager an adapter that makes one
 * MoeBaseWebFragment per entry and links the tabs to it. Pages the adapter makes are kept in pages
 * by position, so selectTab can load a new url into one. A selectTab call made before the view
 * exists is remembered and replayed at the end of onViewCreated.
 */
package com.albevel.moe.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevel.moe.api.model.TabInfo;
import com.albevel.moe.ui.base.MoeBaseFragment;
import com.ralmevan.albevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs, each tab a web page (MoeBaseWebFragment with the tab's url). Subclasses fill
 * tabInfos in initTabInfo and add their own handling in initUI, both once the view exists.
 */
public abstract class MoeBaseTabFragment extends MoeBaseFragment {

    protected TabLayout tabLayout;

    protected ViewPager vpContent;

    /**
     * Read by the adapter on every call, so a url stored here by selectTab is what a page made
     * later loads.
     */
    protected List<TabInfo> tabInfos = new ArrayList<>();

    /**
     * Filled as the pager instantiates pages. FragmentPagerAdapter returns fragments it restores
     * from the child manager through instantiateItem too, so those are recorded as well.
     */
    private final SparseArray<MoeBaseWebFragment> pages = new SparseArray<>();
    /**
     * A selectTab request that arrived before the view existed; a non-null pendingTitle marks one.
     */
    private String pendingTitle, pendingUrl;

    protected abstract int getLayoutRes();

    protected abstract void initUI();

    protected abstract void initTabInfo();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        vpContent = (ViewPager) view.findViewById(R.id.vp_content);
        // Cleared first because onViewCreated runs again each time the view is recreated, and
        // initTabInfo would otherwise add duplicate tabs.
        tabInfos.clear();
        initTabInfo();
        // getChildFragmentManager ties the pages to this fragment, so they are destroyed along
        // with it.
        vpContent.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MoeBaseWebFragment.newInstance(tabInfos.get(position).url);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MoeBaseWebFragment page = (MoeBaseWebFragment) super.instantiateItem(container, position);
                pages.put(position, page);
                return page;
            }

            @Override
            public int getCount() {
                return tabInfos.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabInfos.get(position).title;
            }
        });
        // setupWithViewPager builds one tab per adapter page and rebuilds them on change, which is
        // why the custom views are set only after it.
        tabLayout.setupWithViewPager(vpContent);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(inflater.inflate(R.layout.item_tab, tabLayout, false));
        }
        initUI();
        if (pendingTitle != null) {
            selectTab(pendingTitle, pendingUrl);
            // Cleared so the request runs once; a later pending call would have overwritten both
            // fields anyway.
            pendingTitle = null;
        }
    }

    /**
     * The web page of a tab, once the pager has made it; else null.
     */
    MoeBaseWebFragment getPage(int position) {
        return pages.get(position);
    }

    /**
     * Selects the tab with that title and, when url is not null, shows url in its page. Before
     * the view exists, it is done once the view is made.
     */
    public void selectTab(String title, String url) {
        if (tabLayout == null) {
            pendingTitle = title;
            pendingUrl = url;
            return;
        }
        for (int i = 0; i < tabInfos.size(); i++) {
            // The first tab whose title matches wins, and an unknown title changes nothing.
            if (tabInfos.get(i).title.equals(title)) {
                vpContent.setCurrentItem(i);
                if (url != null) {
                    // Also stored in tabInfos, so a page the pager has not made yet loads the new
                    // url when the adapter creates it.
                    tabInfos.get(i).url = url;
                    if (getPage(i) != null) {
                        getPage(i).loadUrl(url);
                    }
                }
                return;
            }
        }
    }
}
