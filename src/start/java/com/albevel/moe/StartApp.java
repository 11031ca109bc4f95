/*
 * Runs one start-up of the app under Robolectric, driving the main looper by hand. Each wait pairs
 * idle, which runs the looper tasks due in that time, with a real sleep that lets background
 * threads, such as calls to the stub, finish in between. The launcher activity comes from the
 * manifest's launch intent, and the next screen from the intent that activity started.
 */
package com.albevel.moe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.moe.config.MoeApplication;
import com.ralmevan.albevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app as its users do, with Robolectric as the device: the server stand-in on a
 * loopback port as the HTTP proxy, the launcher activity, its start button, then the screen it
 * leads to. Prints that activity and its visible texts, and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MoeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start, resume and first layout; the class is
        // looked up by the name in the launch intent.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // 100 ms of looper time lets start-up work posted in onCreate run before the click.
        idle(100);
        activity.findViewById(R.id.btn_start).performClick();
        // At most 500 rounds of 10 ms looper time plus 10 ms of real sleep, about 5 s, stopping
        // early once the activity is finishing.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        // Robolectric does not start activities on its own; it only records the intent passed to
        // startActivity, and this activity is then built by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // When nothing was started, the launcher activity stays the one that is printed and drawn.
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // A fixed 200 rounds, about 2 s of looper time and real time, for the new screen to load
        // and lay out.
        for (int i = 0; i < 200; i++) {
            idle(10);
            Thread.sleep(10);
        }
        System.out.println("Resumed activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The bitmap covers the whole display, and the decor view is drawn into it with native
        // graphics, as chosen by @GraphicsMode.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
        server.stop();
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews, buttons and edit fields among them, print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
