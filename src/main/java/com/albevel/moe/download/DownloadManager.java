/*
 * Downloads APKs over HTTP on one background thread and reports progress to the main thread. A
 * request records the task in DownloadTaskRecorder, checks free space and queues a Worker. The
 * Worker streams into a ".tmp" file, resuming with a Range header, and renames it when done. Each
 * report is applied on the main thread only if that Worker is still the current one for its url,
 * so a pause or restart silences it. Every state change is broadcast, and a finished file is
 * handed to the installer.
 */
package com.albevel.moe.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.albevel.moe.utils.DownloadUtil;
import com.albevel.moe.view.dialog.SpaceDialog;
import com.ta.TAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches APKs over HTTP, one at a time (the others wait), to DownloadUtil.getCApkFileFromUrl(url).
 * A download writes to that path plus ".tmp" and renames it when complete, so a paused download
 * carries on from the bytes it has with a Range request. The tasks, kept in DownloadTaskRecorder,
 * change on the main thread only; each change goes out as DOWNLOAD_BROADCAST_ACTION with the task
 * under "task". A finished download opens the system installer.
 */
public class DownloadManager {

    public static final String BROADCAST_ACTION = "DOWNLOAD_BROADCAST_ACTION";

    private static DownloadManager instance;

    /**
     * One thread runs all downloads, so a second task stays WAITING until the first Worker's run
     * returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Reports are posted here, so workers, the tasks and the broadcasts are only touched on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The running or waiting download of each url.
     */
    private final Map<String, Worker> workers = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Downloads the task's APK from scratch. A download of the same url that is under way goes
     * on, unless restart: then it is dropped for the new one.
     */
    public void add(DownloadTask task, boolean restart) {
        // An entry here means the url is waiting or downloading. Paused, failed and installing
        // tasks have already been removed from this map.
        if (workers.containsKey(task.url)) {
            if (!restart) {
                return;
            }
            // The old Worker is flagged and removed from the map. A report it still sends then
            // fails the identity check in report and is dropped.
            workers.remove(task.url).stopped = true;
        }
        File apk = new File(DownloadUtil.getCApkFileFromUrl(task.url));
        // Both the finished APK and the partial file are deleted, so the new Worker sees a ".tmp"
        // length of 0, sends no Range header and starts from byte zero.
        apk.delete();
        new File(apk.getPath() + ".tmp").delete();
        // Any older task recorded for the same url is replaced by this one.
        DownloadTaskRecorder.getInstance().getDownloadTaskList().put(task.url, task);
        start(task);
    }

    public void pause(String url) {
        // Removing the Worker first makes any progress it has already posted stale. The flag stops
        // its read loop, and the ".tmp" bytes stay on disk for resume.
        Worker worker = workers.remove(url);
        if (worker != null) {
            worker.stopped = true;
            worker.task.state = DownloadTask.STATE_PAUSED;
            worker.task.speed = 0;
            send(worker.task);
        }
    }

    /**
     * Carries a recorded download on from where it stopped.
     */
    public void resume(String url) {
        DownloadTask task = DownloadTaskRecorder.getInstance().getDownloadTaskList().get(url);
        // Only a task that is recorded and not already queued or running is started again. Its
        // ".tmp" length decides where the download picks up.
        if (task != null && !workers.containsKey(url)) {
            start(task);
        }
    }

    /**
     * Queues the download, or fails it with SpaceDialog when the rest of the task's size does
     * not fit where the file goes.
     */
    private void start(DownloadTask task) {
        File apk = new File(DownloadUtil.getCApkFileFromUrl(task.url));
        // The parent directory must exist before its usable space can be measured and before the
        // Worker opens the ".tmp" file.
        apk.getParentFile().mkdirs();
        task.speed = 0;
        // The comparison is in bytes: size is in KB, and the bytes already in ".tmp" are
        // subtracted. For example, with size 2048 and 1,048,576 bytes already written, 2,097,152 −
        // 1,048,576 = 1,048,576 free bytes are needed.
        if (apk.getParentFile().getUsableSpace() < task.size * 1024L - new File(apk.getPath() + ".tmp").length()) {
            task.state = DownloadTask.STATE_FAILED;
            send(task);
            SpaceDialog.sDialog.show();
            return;
        }
        task.state = DownloadTask.STATE_WAITING;
        send(task);
        Worker worker = new Worker(task);
        // The Worker is put in the map before it is queued, so its first report finds itself
        // there.
        workers.put(task.url, worker);
        executor.execute(worker);
    }

    /**
     * Broadcasts a copy of the task, as it is now, the way a broadcast between processes would.
     */
    private void send(DownloadTask task) {
        Parcel parcel = Parcel.obtain();
        // The task is written and read back through a Parcel. The intent therefore carries a
        // separate object holding the values as they are now, not the live task that later reports
        // keep changing.
        task.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("task", DownloadTask.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        TAApplication.getApplication().sendBroadcast(intent);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the installer is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        TAApplication.getApplication().startActivity(intent);
    }

    /**
     * One download, run on the download thread; it reports to the main thread, where a report
     * of a worker that was paused or dropped meanwhile is ignored.
     */
    private class Worker implements Runnable {
        final DownloadTask task;
        final String url;
        /**
         * Written on the main thread and read on the download thread, so it is volatile, which
         * makes the change visible to the read loop.
         */
        volatile boolean stopped;

        Worker(DownloadTask task) {
            this.task = task;
            this.url = task.url;
        }

        @Override
        public void run() {
            // A Worker that was paused or dropped while still queued returns without opening a
            // connection.
            if (stopped) {
                return;
            }
            File apk = new File(DownloadUtil.getCApkFileFromUrl(url));
            File tmp = new File(apk.getPath() + ".tmp");
            // The length of the partial file is the resume offset. It is 0 when the file is
            // missing.
            long done = tmp.length();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                // A 200 reply means the server sent the whole file and ignored the Range header.
                // Counting restarts at 0, and the stream below overwrites the file instead of
                // appending. Any reply other than 200 or 206 is treated as a failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    done = 0;
                } else if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // Content length is only the remaining part on a 206 reply. For example, with
                // 1,000,000 bytes on disk and a 206 reply of 3,000,000 bytes, total is 4,000,000.
                long total = done + connection.getContentLength();
                long startDone = done;
                long startTime = System.currentTimeMillis();
                long percent = -1;
                // The file is appended to only when resuming. With done at 0 it is truncated.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp, done > 0)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The flag is checked before each read, so a pause takes effect within one 8
                    // KB buffer.
                    while (!stopped && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // A report is posted only when the whole percent changes, so there are
                        // about a hundred per download rather than one per buffer.
                        if (done * 100 / total != percent) {
                            percent = done * 100 / total;
                            // Speed is in KB per second for this run only. For example, 512,000
                            // bytes in 2000 ms gives 512,000 × 1000 / 1024 / 2000 = 250. The
                            // max(1, …) avoids dividing by zero on the first buffer.
                            long speed = (done - startDone) * 1000 / 1024 / Math.max(1, System.currentTimeMillis() - startTime);
                            report(DownloadTask.STATE_DOWNLOADING, (int) percent, total, speed, null);
                        }
                    }
                }
                // A stopped Worker returns quietly. The partial file is kept and the state set by
                // pause is left as it is.
                if (stopped) {
                    return;
                }
                if (!tmp.renameTo(apk)) {
                    throw new IOException("cannot rename " + tmp);
                }
                // The only path that passes an apk to report, which sends the file to the
                // installer.
                report(DownloadTask.STATE_INSTALLING, 100, total, 0, apk);
            } catch (IOException e) {
                e.printStackTrace();
                // A percent of -1 and a total of 0 leave the task's percent and size as they were.
                // The ".tmp" bytes are kept, so a later resume continues from them.
                report(DownloadTask.STATE_FAILED, -1, 0, 0, null);
            }
        }

        /**
         * Sets the task on the main thread (a percent below 0 and a total of 0 keep what it has)
         * and broadcasts it; apk, once there, goes to the installer.
         */
        private void report(final int state, final int percent, final long total, final long speed, final File apk) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops reports from a Worker that was paused, or replaced by add with
                    // restart, after posting.
                    if (workers.get(url) != Worker.this) {
                        return;
                    }
                    // A final state frees the url, so resume or add can start a new Worker for it.
                    if (state != DownloadTask.STATE_DOWNLOADING) {
                        workers.remove(url);
                    }
                    task.state = state;
                    if (percent >= 0) {
                        task.alreadyDownloadPercent = percent;
                    }
                    if (total > 0) {
                        // Total bytes are turned back into KB. For example, 4,000,000 / 1024 =
                        // 3906.
                        task.size = (int) (total / 1024);
                    }
                    task.speed = speed;
                    send(task);
                    if (apk != null) {
                        install(apk);
                    }
                }
            });
        }
    }
}
