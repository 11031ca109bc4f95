/*
 * Turns download request broadcasts into DownloadManager calls. ADD and REDOWNLOAD build a new
 * task from the extras, PAUSE and CONTINUE act on the url alone, and any other command is ignored.
 */
package com.albevel.moe.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the download commands (extra "command") that the game list and the pages send with
 * ALBEVEL_DOWNLOAD_REQUEST_ACTION, for the download of the extra "url", to the DownloadManager.
 */
public class DownloadRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        String url = intent.getStringExtra("url");
        if ("REQUEST_COMMAND_ADD".equals(command) || "REQUEST_COMMAND_REDOWNLOAD".equals(command)) {
            DownloadTask task = new DownloadTask();
            task.url = url;
            task.iconUrl = intent.getStringExtra("iconUrl");
            task.name = intent.getStringExtra("name");
            // A size in KB. When it is missing, 0 makes the space check in start pass unless the
            // free space is below zero minus the partial bytes.
            task.size = intent.getIntExtra("size", 0);
            task.packName = intent.getStringExtra("packName");
            task.appId = intent.getLongExtra("appId", 0);
            task.version = intent.getStringExtra("version");
            // REDOWNLOAD drops a running download of the same url, while ADD leaves it running.
            // Both delete any earlier file for that url.
            DownloadManager.getInstance().add(task, "REQUEST_COMMAND_REDOWNLOAD".equals(command));
        } else if ("REQUEST_COMMAND_PAUSE".equals(command)) {
            DownloadManager.getInstance().pause(url);
        } else if ("REQUEST_COMMAND_CONTINUE".equals(command)) {
            DownloadManager.getInstance().resume(url);
        }
    }
}
