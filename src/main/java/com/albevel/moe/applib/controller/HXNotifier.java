/*
 * Keeps only the application context, so one instance can outlive any screen. viberateAndPlayTone
 * gives feedback without posting a notification. onNewMsg posts a notification under a fixed id,
 * so each new message replaces the previous notification instead of adding another.
 */
package com.albevel.moe.applib.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.albevel.moe.utils.CommonUtils;
import com.albevel.moe.utils.IMUtils;
import com.easemob.chat.EMMessage;
import com.ralmevan.albevel.R;

/**
 * Tells the user of new chat messages: a short vibration and tone for the open conversation, a
 * notification for the others.
 */
public class HXNotifier {

    private static final int NOTIFY_ID = 341;
    /**
     * The pattern is in milliseconds: no delay, buzz 180, pause 80, buzz 120. It is played once,
     * because repeat index -1 means no repeat.
     */
    private static final long[] VIBRATION = {0, 180, 80, 120};

    private final Context appContext;

    public HXNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    public void viberateAndPlayTone(EMMessage message) {
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATION, -1);
        Ringtone tone = RingtoneManager.getRingtone(appContext,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone may return null; the vibration has already happened either way.
        if (tone != null) {
            tone.play();
        }
    }

    /**
     * The notification names the sender and what the message says.
     */
    public void onNewMsg(EMMessage message) {
        // setAutoCancel clears the notification when it is tapped. The title is the nickname
        // IMUtils reads from the message's extension fields.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(IMUtils.getMessageExt(message).nickname)
                .setContentText(CommonUtils.getMessageDigest(message, appContext));
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
