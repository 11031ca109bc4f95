/*
 * Draws page dots whose size comes from the indicator_radius dimension, counting pages from the
 * attached pager's adapter each time it measures or draws. setViewPager attaches the pager; until
 * that call the count is 0 and no dots are drawn. Each page selection from the pager updates the
 * current page and the content description, then asks for a redraw.
 */
package com.albevel.moe.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ralmevan.albevel.R;

/**
 * One dot per page of a ViewPager, the current page's dot filled, following the pager's page
 * changes. Its content description tells the page too ("2/3").
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.indicator_radius);
        mPaintPage.setColor(getResources().getColor(R.color.indicator_page));
        mPaintCurrent.setColor(getResources().getColor(R.color.indicator_current));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Registering here is how later selections reach onPageSelected; the current item is
        // copied right away because no event fires for it.
        viewPager.addOnPageChangeListener(this);
        setCurrentPage(viewPager.getCurrentItem());
    }

    private int getCount() {
        // A missing pager or adapter counts as zero pages, which gives an empty indicator of
        // padding size.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    private void setCurrentPage(int page) {
        mCurrentPage = page;
        // Pages are shown counted from one: index 1 of 3 pages reads "2/3".
        setContentDescription((page + 1) + "/" + getCount());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a slot of four radii, its own diameter plus a diameter of gap: 3 pages at
        // radius 4 px need 48 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * mRadius * 4);
        // The height is one diameter plus vertical padding, and one more pixel after truncation to
        // int.
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Centers the row of slots and puts each dot at the middle of its slot: width 100, 3 dots
        // and radius 4 give a 48 px row starting at 26, so the centers fall at 34, 50 and 66.
        float left = (getWidth() - count * mRadius * 4) / 2 + mRadius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * mRadius * 4, y, mRadius, i == mCurrentPage ? mPaintCurrent : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
