/*
 * Lists the tasks held by DownloadTaskRecorder as game rows of MyGameAdapter. refresh copies each
 * task into a MyGameBean and replaces the adapter's data in one update call. refresh runs once in
 * onCreate and again on every download broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the pair stays matched over the activity's life.
 */
package com.albevel.moe.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevel.moe.data.MyGameBean;
import com.albevel.moe.download.DownloadManager;
import com.albevel.moe.download.DownloadTask;
import com.albevel.moe.download.DownloadTaskRecorder;
import com.albevel.moe.ui.adapter.MyGameAdapter;
import com.albevel.moe.ui.base.MoeBaseActivity;
import com.ralmevan.albevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads of this run, with the row controls of the game list, kept current by the
 * download broadcast.
 */
public class DownloadManagerActivity extends MoeBaseActivity {

    /**
     * Set in onCreate, which always runs before onResume reads it.
     */
    private MyGameAdapter adapter;

    /**
     * The intent's contents are never read: any broadcast of the action rebuilds the whole list
     * from the recorder.
     */
    private final BroadcastReceiver mDownloadListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        initSystemBar(findViewById(R.id.ll_root));
        ((TextView) findViewById(R.id.header_title_text)).setText(R.string.games_download_manager);
        findViewById(R.id.header_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new MyGameAdapter(this);
        ListView listView = (ListView) findViewById(R.id.lv_download);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_download_empty));
        // Registered before the first refresh so that a broadcast sent during setup still triggers
        // a rebuild; onDestroy must undo this exactly once.
        registerReceiver(mDownloadListener, new IntentFilter(DownloadManager.BROADCAST_ACTION));
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows whose game was installed meanwhile.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the single registration in onCreate.
        unregisterReceiver(mDownloadListener);
        super.onDestroy();
    }

    private void refresh() {
        // A new list on each call. Rows come in whatever order the recorder's map yields its
        // values, so the adapter gets a complete snapshot rather than changes.
        List<MyGameBean> beans = new ArrayList<>();
        for (DownloadTask task : DownloadTaskRecorder.getInstance().getDownloadTaskList().values()) {
            MyGameBean bean = new MyGameBean();
            bean.id = task.appId;
            bean.name = task.name;
            bean.packageName = task.packName;
            bean.version = task.version;
            bean.iconUrl = task.iconUrl;
            bean.downloadUrl = task.url;
            bean.size = task.size;
            bean.alreadyDownloadPercent = task.alreadyDownloadPercent;
            // A failed download shows as paused, so that it can be carried on.
            bean.downloadStatus = task.state == DownloadTask.STATE_FAILED ? DownloadTask.STATE_PAUSED : task.state;
            beans.add(bean);
        }
        // Replaces the rows wholesale; an empty recorder gives an empty list, which shows the
        // empty view set in onCreate.
        adapter.update(beans);
    }
}
