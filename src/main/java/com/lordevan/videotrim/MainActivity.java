/*
 * Sets up the launcher screen. The toast context is stored first, then the generated
 * VideoListAdapter_ instance is bound to the expandable list with this activity as its count
 * listener. onNoVideo reveals the empty notice, and onVideoListLoaded expands every group the
 * adapter holds at that moment. onDestroy calls adapter.finish before the activity is torn down.
 */
package com.lordevan.videotrim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.lordevan.videotrim.data.VideoListAdapter;
import com.lordevan.videotrim.data.VideoListAdapter_;
import com.lordevan.videotrim.util.ToastUtils;

import v89.lordevan.VideoDiet2.R;

/**
 * Launcher: the phone's videos by date, every date expanded.
 */
public class MainActivity extends Activity implements VideoListAdapter.OnVideoCountListener {
    private ExpandableListView listView;
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        listView = (ExpandableListView) findViewById(R.id.video_list);
        adapter = VideoListAdapter_.getInstance_(this);
        adapter.setListView(listView);
        adapter.setOnVideoCountListener(this);
        listView.setAdapter(adapter);
    }

    public void onNoVideo() {
        findViewById(R.id.no_video).setVisibility(View.VISIBLE);
    }

    public void onVideoListLoaded(String path, int count) {
        // Every load expands all groups again, including groups added by earlier loads, so dates
        // that arrive in later batches also open.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onDestroy() {
        adapter.finish();
        super.onDestroy();
    }
}
