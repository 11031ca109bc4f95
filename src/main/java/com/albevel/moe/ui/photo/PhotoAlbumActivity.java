/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the launching intent, opening at
 * a chosen page. startPhotoAlbum packs the index and URL list under "index" and "urls"; onCreate
 * finds the views, then initData unpacks them, fills datas and binds the adapter and indicator to
 * the pager. The inner adapter builds one zoomable PhotoView page per URL, loads it with Picasso,
 * and closes the activity on a tap.
 */
package com.albevel.moe.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmevan.albevel.R;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.albevel.moe.widget.photoview.PhotoView;
import com.albevel.moe.widget.photoview.PhotoViewAttacher;
import com.albevel.moe.widget.viewpagerindicator.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoAlbumActivity extends MoeBaseActivity {
    private static final String TAG = PhotoAlbumActivity.class.getSimpleName();

    /**
     * Backing list for the adapter; filled in initData and cleared in onDestroy.
     */
    private ArrayList<String> datas = new ArrayList<>();

    private PhotoAlbumViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private LayoutInflater mInflater;

    private CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initSystemBar(findViewById(R.id.ll_root));
        // Inflater on the application context, used by the adapter for every page.
        mInflater = LayoutInflater.from(getApplicationContext());

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mViewPager = (PhotoAlbumViewPager) findViewById(R.id.photo_album_viewpager);

        initData();
        bindListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (datas != null) {
            datas.clear();
        }
    }

    public void bindListener() {

    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager every page is stale, so notifyDataSetChanged rebuilds
            // all live pages.
            return POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            String url = datas.get(position);

            View photoView = mInflater.inflate(R.layout.photo_album, null);

            PhotoView photo = (PhotoView) photoView.findViewById(R.id.photo);

            photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    PhotoAlbumActivity.this.finish();
                }
            });

            Picasso.with(PhotoAlbumActivity.this).load(url).into(photo);

            if (photoView.getParent() != null) {
                container.removeView(photoView);
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which instantiateItem returns and
            // destroyItem removes.
            return view == object;
        }

    }

    public void initData() {

        int start_index = getIntent().getIntExtra("index", 0);
        ArrayList<String> data = getIntent().getStringArrayListExtra("urls");
        datas.addAll(data);

        int length = datas.size();
        // Clamps the start page to the list length: with 5 URLs an index of 7 becomes 5, while an
        // index of 2 stays 2.
        int startIndex = (length <= start_index) ? length : start_index;

        adapter = new SamplePagerAdapter();
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);
        indicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(startIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * Entry point for callers; the extra keys must match those read in initData.
     */
    public static void startPhotoAlbum(Context context, int currentIndex, ArrayList<String> datas) {
        Intent intent = new Intent(context, PhotoAlbumActivity.class);
        intent.putExtra("index", currentIndex);
        intent.putExtra("urls", datas);
        context.startActivity(intent);
    }

    public int getLayoutId() {
        return R.layout.photo_album_activity;
    }

}
