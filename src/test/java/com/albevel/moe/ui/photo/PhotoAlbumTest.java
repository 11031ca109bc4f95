/*
 * Starts the photo album through its static helper from a plain activity, then builds the album
 * from the intent that call queued. It checks the starting page, the one-based page indicator, and
 * that a tap on a photo closes the screen.
 */
package com.albevel.moe.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.albevel.moe.AppTest;
import com.albevel.moe.widget.photoview.PhotoView;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

public class PhotoAlbumTest extends AppTest {

    @Test
    public void showsTheUrlsFromTheIndexAndClosesOnATap() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 of three URLs opens on the second photo, shown as "2/3".
        PhotoAlbumActivity.startPhotoAlbum(page, 1, new ArrayList<>(Arrays.asList(
                StubServer.imageUrl("a"), StubServer.imageUrl("b"), StubServer.imageUrl("c"))));
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        PhotoAlbumViewPager pager = (PhotoAlbumViewPager) activity.findViewById(R.id.photo_album_viewpager);
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", indicator.getContentDescription());
        // Changing page updates the indicator at once: item 2 shows "3/3".
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getContentDescription());

        // Every attached page holds a PhotoView, so the first child is used whatever page is
        // current.
        View photo = pager.getChildAt(0).findViewById(R.id.photo);
        assertTrue(photo instanceof PhotoView);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(activity.isFinishing());
    }
}
