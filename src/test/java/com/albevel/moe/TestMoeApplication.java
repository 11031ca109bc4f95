/*
 * Resets process-wide state before the real start-up runs, so each Robolectric test gets an app as
 * if freshly launched. Static fields listed as "class.field" names are nulled by reflection, the
 * previous app's timer is cancelled, and the static current-room and package fields are cleared.
 * Only then does super.onCreate build everything anew. If a listed class or field is renamed or
 * removed, setStatic throws IllegalStateException during app creation.
 */
package com.albevel.moe;

import android.view.WindowManager;

import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.view.dialog.SpaceDialog;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * The app as tests run it. Each test starts the app anew, like a new process, but in the same JVM:
 * the singletons that the previous test's app made go first.
 */
public class TestMoeApplication extends MoeApplication {

    /**
     * onCreate splits each entry at its last dot. For example,
     * "com.albevel.moe.config.LoginManager.instance" gives the class
     * "com.albevel.moe.config.LoginManager" and the field "instance".
     */
    private static final String[] SINGLETONS = {
            "com.albevel.moe.config.LoginManager.instance",
            "com.albevel.moe.config.CacheManager.instance",
            "com.albevel.moe.config.GroupManager.instance",
            "com.albevel.moe.config.FriendManager.instance",
            "com.albevel.moe.db.DBOpenHelper.instance",
            "com.albevel.moe.floatwindow.FloatWindowManager.instance",
            "com.albevel.moe.download.DownloadTaskRecorder.instance",
            "com.albevel.moe.download.DownloadManager.instance",
            "com.squareup.picasso.Picasso.singleton",
            "de.greenrobot.event.EventBus.defaultInstance",
            "cn.finalteam.galleryfinal.GalleryFinal.mCoreConfig",
            "cn.finalteam.galleryfinal.GalleryFinal.mCallback",
    };

    @Override
    public void onCreate() {
        // The timer is read before super.onCreate, so this cancels the previous test's scheduled
        // tasks rather than the new app's.
        Timer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        for (String singleton : SINGLETONS) {
            int dot = singleton.lastIndexOf('.');
            setStatic(singleton.substring(0, dot), singleton.substring(dot + 1), null);
        }
        curRoom = null;
        curPackageName = null;
        curGameName = null;
        // Reset to the empty string rather than null, unlike the other current-state fields.
        runPackageName = "";
        uploadTask = null;
        super.onCreate();
        // The dialog is built on this application context after start-up. Its window is typed as a
        // system alert, so it can show without an activity.
        SpaceDialog.sDialog = new SpaceDialog(this);
        SpaceDialog.sDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    private static void setStatic(String className, String fieldName, Object value) {
        try {
            // getDeclaredField finds private fields declared on that class but not inherited ones;
            // setAccessible lets set write them, and the null target writes the static field.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing class or field becomes an unchecked exception and fails app creation.
            throw new IllegalStateException(e);
        }
    }
}
