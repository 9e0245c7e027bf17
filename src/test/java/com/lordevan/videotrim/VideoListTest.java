package com.lordevan.videotrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordevan.videotrim.view.VideoItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import v89.lordevan.VideoDiet2.R;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    private static long seconds(int day, int hour) {
        return LocalDateTime.of(2026, 3, day, hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void videosComeGroupedByDateNewestFirstTwoARow() throws Exception {
        Phone.addVideo("a.mp4", seconds(5, 10), 1572864, 1920, 1080, 125000);
        Phone.addVideo("b.mp4", seconds(7, 9), 1000, 640, 480, 3000);
        Phone.addVideo("c.mp4", seconds(7, 11), 1000, 1280, 720, 61000);
        Phone.addVideo("d.mp4", seconds(7, 12), 1000, 320, 240, 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        ExpandableListView list = activity.findViewById(R.id.video_list);
        list.layout(0, 0, 1080, 4000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof VideoItemView) {
                VideoItemView row = (VideoItemView) child;
                shown.append(half(row.leftView)).append(" | ").append(half(row.rightView)).append("\n");
            } else {
                shown.append("# ").append(((TextView) child).getText()).append("\n");
            }
        }
        assertEquals("# 2026-03-07\n"
                + "d.mp4 320x240  0:01  0.0MB | c.mp4 1280x720  1:01  0.0MB\n"
                + "b.mp4 640x480  0:03  0.0MB | -\n"
                + "# 2026-03-05\n"
                + "a.mp4 1920x1080  2:05  1.5MB | -\n", shown.toString());
    }

    private static String half(View half) {
        if (half.getVisibility() != View.VISIBLE) {
            return "-";
        }
        return ((TextView) half.findViewById(R.id.name)).getText() + " " + ((TextView) half.findViewById(R.id.info)).getText();
    }

    @Test
    public void noVideoShowsTheNotice() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.no_video).isShown());
    }
}
