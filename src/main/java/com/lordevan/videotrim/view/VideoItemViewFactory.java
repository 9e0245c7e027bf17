/*
 * Inflates video_item_view with no parent and casts the root, so that layout's root must be a
 * VideoItemView.
 */
package com.lordevan.videotrim.view;

import android.content.Context;
import android.view.LayoutInflater;

import v89.lordevan.VideoDiet2.R;

public final class VideoItemViewFactory {
    public static VideoItemView create(Context context) {
        return (VideoItemView) LayoutInflater.from(context).inflate(R.layout.video_item_view, null);
    }
}
