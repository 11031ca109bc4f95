/*
 * Keeps a single in-memory map of download tasks keyed by url, which DownloadManager fills and
 * changes in place. It also looks a task up by package name and version.
 */
package com.albevel.moe.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The downloads of this run, keyed by download link, in the order they were added.
 */
public class DownloadTaskRecorder {
    private static DownloadTaskRecorder instance;

    /**
     * Insertion-ordered. Putting an existing url again replaces its task but keeps its first
     * position.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    public static synchronized DownloadTaskRecorder getInstance() {
        if (instance == null) {
            instance = new DownloadTaskRecorder();
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so callers' put calls change the record directly.
     */
    public Map<String, DownloadTask> getDownloadTaskList() {
        return tasks;
    }

    /**
     * The download of that version of a game, or null.
     */
    public DownloadTask hasGameTask(String packName, String version) {
        // Tasks without a packName never match. Two null versions count as equal, and otherwise
        // the strings must be equal.
        for (DownloadTask task : tasks.values()) {
            if (task.packName != null && task.packName.equals(packName)
                    && (task.version == null ? version == null : task.version.equals(version))) {
                return task;
            }
        }
        return null;
    }
}
