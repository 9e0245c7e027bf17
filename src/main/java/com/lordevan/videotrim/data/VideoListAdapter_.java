/*
 * Subclass that fixes an application context into VideoListAdapter and changes which thread three
 * of its methods run on. loadVideoList runs the parent body as a BackgroundExecutor task, while
 * reloadList and videoInfoAdded post the parent body to the UI thread. Instances come only from
 * getInstance_, and rebind swaps the context and reruns initialisation.
 */
package com.lordevan.videotrim.data;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class VideoListAdapter_ extends VideoListAdapter {
    private Context appContext;

    private VideoListAdapter_(Context context) {
        this.appContext = context;
        init_();
    }

    public static VideoListAdapter_ getInstance_(Context context) {
        return new VideoListAdapter_(context);
    }

    private void init_() {
        // super.context is assigned before initAdapter so that call sees the current context,
        // which is what lets rebind refresh it.
        super.context = appContext;
        initAdapter();
    }

    final void loadVideoList(final String datepath) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    VideoListAdapter_.super.loadVideoList(datepath);
                } catch (Throwable e) {
                    // A throwable from the background load is handed to the default
                    // uncaught-exception handler instead of being dropped silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    public final void rebind(Context context) {
        this.appContext = context;
        this.init_();
    }

    final void reloadList(final String datepath) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                VideoListAdapter_.super.reloadList(datepath);
            }
        }, 0L);
    }

    final void videoInfoAdded(final List<VideoListLoader.VideoDateInfo> videoDateInfoList) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                VideoListAdapter_.super.videoInfoAdded(videoDateInfoList);
            }
        }, 0L);
    }
}
