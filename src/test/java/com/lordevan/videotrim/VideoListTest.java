/*
 * Checks the main list as the user sees it. addVideo makes a real file of a given size and
 * modification time under DCIM and registers it with Phone. start launches MainActivity, lets
 * loading settle and lays the list out tall enough that every row is a child view. The expected
 * text shows dates newest first and videos newest first within a date, two to a row, with "-" for
 * an empty right half.
 */
package com.lordevan.videotrim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.lordevan.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import v89.lordevan.VideoDiet2.R;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    /** A video file of that size in DCIM, modified on that day of March 2026, scanned. */
    public static File addVideo(String name, int day, int hour, long size, int width, int height, long durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sets the size without writing any bytes; 1572864 is 1.5 × 1048576, shown
            // as 1.5MB.
            out.setLength(size);
        }
        // The day and hour in the system zone become epoch milliseconds, because grouping uses the
        // local day.
        file.setLastModified(LocalDateTime.of(2026, 3, day, hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000);
        Phone.addVideo(file, width, height, 0, durationMs);
        return file;
    }

    static Activity start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        // A 1080x4000 layout makes the list create views for all rows, which screenText and the
        // child lookups in RowActionsTest rely on.
        activity.findViewById(R.id.video_list).layout(0, 0, 1080, 4000);
        return activity;
    }

    @Test
    public void videosComeGroupedByDateNewestFirstTwoARow() throws Exception {
        // a is 125 s long, shown as 2:05, and c is 61 s, shown as 1:01; 1000-byte files show as
        // 0.0MB.
        addVideo("a.mp4", 5, 10, 1572864, 1920, 1080, 125000);
        addVideo("b.mp4", 7, 9, 1000, 640, 480, 3000);
        addVideo("c.mp4", 7, 11, 1000, 1280, 720, 61000);
        addVideo("d.mp4", 7, 12, 1000, 320, 240, 1000);
        // Within day 7, d at 12:00 precedes c at 11:00, then b at 9:00: newest first, left before
        // right, so b's row has an empty right half.
        assertEquals("# 2026-03-07\n"
                + "d.mp4 320x240  0:01  0.0MB | c.mp4 1280x720  1:01  0.0MB\n"
                + "b.mp4 640x480  0:03  0.0MB | -\n"
                + "# 2026-03-05\n"
                + "a.mp4 1920x1080  2:05  1.5MB | -\n", Phone.screenText(start()));
    }

    @Test
    public void noVideoShowsTheNotice() throws Exception {
        Activity activity = start();
        // The main looper advances one second so delayed work has run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.no_video), Phone.screenText(activity));
    }
}
