package com.lordevan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordevan.videotrim.view.VideoItemView;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import v89.lordevan.VideoDiet2.R;

/**
 * The phone's part under Robolectric, for the start and the tests: mounted storage, the
 * MediaStore stand-in, the media scanner's row and the metadata retriever's answers for a video
 * file, waiting for the app's background load, and the text the screen shows.
 */
public final class Phone {
    public static void setUp() throws ReflectiveOperationException {
        // A new phone: FileProvider's roots, kept per process, are read again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Scans a file: its MediaStore row, dated by its modified time, and its metadata; gives its id. */
    public static long addVideo(File file, int width, int height, int rotation, long durationMs) {
        // Only the path, size and dates are filled in; the real media scanner also fills columns
        // such as mime_type and duration.
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return ContentUris.parseId(uri);
    }

    /** Waits for the app's background work, then runs what it posted to the main thread. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        while (executor.getCompletedTaskCount() < executor.getTaskCount()) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "# date" for a header, "left | right" for a row ("-" for a hidden half), or the notice. */
    public static String screenText(Activity activity) {
        StringBuilder shown = new StringBuilder();
        ExpandableListView list = activity.findViewById(R.id.video_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof VideoItemView) {
                VideoItemView row = (VideoItemView) child;
                shown.append(half(row.leftView)).append(" | ").append(half(row.rightView)).append("\n");
            } else {
                shown.append("# ").append(((TextView) child).getText()).append("\n");
            }
        }
        TextView notice = activity.findViewById(R.id.no_video);
        return notice.isShown() ? shown.append(notice.getText()).toString() : shown.toString();
    }

    private static String half(View half) {
        if (half.getVisibility() != View.VISIBLE) {
            return "-";
        }
        return ((TextView) half.findViewById(R.id.name)).getText() + " " + ((TextView) half.findViewById(R.id.info)).getText();
    }
}
