/*
 * Opens PostPublishActivity with bid, mode and deftext extras and checks the post and reply modes.
 * The photo test writes three images to the public pictures directory for the gallery picker to
 * find, picks two, publishes, and reads the uploads back from the stub server to check their sizes
 * after compression, while the result intent carries the form fields. The reply test checks the
 * hidden fields, the empty-content check and emoticon insertion at the cursor.
 */
package com.albevel.moe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.albevel.moe.AppTest;
import com.ralmevan.albevel.R;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class PostPublishTest extends AppTest {

    private static PostPublishActivity open(String mode, String deftext) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostPublishActivity.class)
                .putExtra("bid", "12").putExtra("mode", mode).putExtra("deftext", deftext);
        return Robolectric.buildActivity(PostPublishActivity.class, intent).setup().get();
    }

    @Test
    public void postsTwoCompressedPhotosFromThePicker() throws IOException {
        // The directory may not exist yet under Robolectric, so it is created before the images
        // are written.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The three images have different sizes so the uploads can be told apart: a 1600x1200 PNG,
        // a 300x200 JPEG and a 50x50 PNG.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "a.png"));
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "b.jpg"));
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "c.png"));

        PostPublishActivity activity = open("post", "");
        ((EditText) activity.findViewById(R.id.et_title)).setText("标题");
        ((EditText) activity.findViewById(R.id.et_content)).setText(" 内容 ");
        activity.findViewById(R.id.iv_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gf_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The first two grid positions are picked; the expected sizes show they are the 1600x1200
        // and 300x200 images.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.gf_btn_confirm).performClick();
        assertTrue(picker.isFinishing());
        View gallery = activity.findViewById(R.id.lv_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The gallery's first child holds one view per picked photo, so two picks give two
        // children.
        assertEquals(2, ((ViewGroup) ((ViewGroup) gallery).getChildAt(0)).getChildCount());

        activity.findViewById(R.id.header_right_tv).performClick();
        waitFor("the uploads", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("12", result.getStringExtra("bid"));
        assertEquals("标题", result.getStringExtra("title"));
        // The content was entered as " 内容 ", so the result must carry it with the spaces trimmed.
        assertEquals("内容", result.getStringExtra("content"));
        assertEquals("post", result.getStringExtra("mode"));
        ArrayList<String> urls = result.getStringArrayListExtra("imgUrls");
        assertEquals(2, urls.size());
        List<String> sizes = new ArrayList<>();
        for (String url : urls) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(server.getFile(Uri.parse(url).getPath())));
            sizes.add(image.getWidth() + "x" + image.getHeight());
        }
        // Sorting removes any dependence on upload order; 1600x1200 comes back as 800x600, the
        // same 4:3 shape halved, while 300x200 is unchanged.
        Collections.sort(sizes);
        assertEquals(Arrays.asList("300x200", "800x600"), sizes);
    }

    @Test
    public void replyHidesTitleAndPhotosNeedsContentAndTakesEmoticons() {
        PostPublishActivity activity = open("reply", "");
        assertEquals(View.GONE, activity.findViewById(R.id.et_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_photo).getVisibility());
        // In reply mode the send button is iv_send, and with empty content it must show a toast
        // and keep the screen open.
        activity.findViewById(R.id.iv_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        EditText content = (EditText) activity.findViewById(R.id.et_content);
        content.setText("好呀");
        content.requestFocus();
        // The cursor sits between the two characters, so each emoticon goes in there: "好|呀"
        // becomes "好[萌]|呀" after position 0 and "好[萌](^_^)|呀" after position 4.
        content.setSelection(1);
        activity.findViewById(R.id.iv_expression).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewById(cn.hadcn.keyboard.R.id.emoticon_page_view);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 4, 4);
        assertEquals("好[萌](^_^)呀", content.getText().toString());
    }
}
