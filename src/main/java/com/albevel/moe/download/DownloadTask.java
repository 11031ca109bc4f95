/*
 * Holds one APK download's details and progress, and writes them to a Parcel so the download
 * broadcast can carry them. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.albevel.moe.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One APK download, as the download broadcast carries it under "task".
 */
public class DownloadTask implements Parcelable {

    /**
     * State codes compared with == by DownloadManager and whoever reads the broadcasts.
     */
    public static final int STATE_NONE = 23001;
    public static final int STATE_DOWNLOADING = 23002;
    public static final int STATE_PAUSED = 23003;
    public static final int STATE_FAILED = 23005;
    public static final int STATE_INSTALLING = 23006;
    public static final int STATE_WAITING = 23007;

    public String url;
    public String packName;
    public String name;
    public String iconUrl;
    public String version;
    public long appId;
    /**
     * Size of the APK in KB.
     */
    public int size;
    /**
     * A new task is NONE until DownloadManager.start sets it to WAITING or FAILED.
     */
    public int state = STATE_NONE;
    /**
     * Percent from 0 to 100, set by the Worker's reports. A failure report leaves the last value
     * in place.
     */
    public int alreadyDownloadPercent;
    /**
     * KB per second.
     */
    public long speed;

    public DownloadTask() {
    }

    /**
     * The read order must match writeToParcel field for field. Any change to one must be made to
     * the other, or later fields are read from the wrong offsets.
     */
    private DownloadTask(Parcel in) {
        url = in.readString();
        packName = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        version = in.readString();
        appId = in.readLong();
        size = in.readInt();
        state = in.readInt();
        alreadyDownloadPercent = in.readInt();
        speed = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(packName);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(version);
        dest.writeLong(appId);
        dest.writeInt(size);
        dest.writeInt(state);
        dest.writeInt(alreadyDownloadPercent);
        dest.writeLong(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the system to rebuild tasks from intents, and directly by DownloadManager.send to
     * copy a task.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
