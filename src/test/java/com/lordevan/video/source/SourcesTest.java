/*
 * Exercises TrackSource and ExportSource through small subclasses. Tracks records each createTrack
 * call, so the test sees which inputs were turned into tracks, and Export supplies the path that
 * ExportSource's constructor requires. The tests pin size adjustment, storage of options and
 * looping, input lists, copies of track lists, and which trim ranges are kept.
 */
package com.lordevan.video.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lordevan.video.MediaInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The library's caller subclasses the sources; these small subclasses stand for it. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {
    static class Tracks extends TrackSource {
        final List<String> created = new ArrayList<>();

        @Override
        public MediaInput createTrack(String path, boolean isVideo) {
            // Writes each call as "video <path>" or "audio <path>".
            created.add((isVideo ? "video " : "audio ") + path);
            return new MediaInput(path);
        }

        @Override
        public void prepare() {
        }

        @Override
        public void seek(long position) {
        }
    }

    static class Export extends ExportSource {
        Export() {
            super("/sdcard/in.mp4");
        }
    }

    @Test
    public void mediaSourceKeepsInputsSizeAndOptions() throws Exception {
        Tracks source = new Tracks();
        // 641x481 is stored as 640x480.
        source.setSize(641, 481);
        assertEquals(640, source.width);
        assertEquals(480, source.height);
        HashMap<String, String> options = new HashMap<>();
        source.setOptions(2, options);
        assertEquals(2, source.mode);
        // The options map is kept as the same object, not a copy.
        assertSame(options, source.options);
        source.setLooping(true);
        assertTrue(source.looping);

        // hasAudioInputs stays false until addAudioInput is called.
        assertFalse(source.hasAudioInputs());
        source.addInput("/sdcard/a.mp4");
        MediaInput b = new MediaInput("/sdcard/b.mp4");
        source.addInput(b);
        source.addAudioInput("/sdcard/song.m4a");
        assertTrue(source.hasAudioInputs());
        // inputs lists paths, including the path of the MediaInput passed in directly.
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), source.inputs);
        assertEquals(Arrays.asList("/sdcard/song.m4a"), source.audioInputs);
        // Only string inputs go through createTrack; the MediaInput b is kept as given, so no
        // "video /sdcard/b.mp4" entry appears.
        assertEquals(Arrays.asList("video /sdcard/a.mp4", "audio /sdcard/song.m4a"), source.created);

        List<MediaInput> videoTracks = source.getVideoTracks();
        assertEquals(2, videoTracks.size());
        assertSame(b, videoTracks.get(1));
        // Clearing the returned list leaves the source's tracks intact, so each call returns a new
        // list.
        videoTracks.clear();
        assertEquals(2, source.getVideoTracks().size());
        // Audio tracks also come in a new list on each call.
        assertNotSame(source.getAudioTracks(), source.getAudioTracks());
        assertEquals("/sdcard/song.m4a", source.getAudioTracks().get(0).path);
    }

    @Test
    public void exportSourceTrimsOnlyARisingRange() throws Exception {
        Export export = new Export();
        // A range with start equal to end is refused, and startTimeUs stays -1.
        export.setTrim(5000, 5000);
        assertEquals(-1, export.startTimeUs);
        export.setTrim(1000, 5000);
        // A later range that falls is ignored without clearing the earlier 1000..5000.
        export.setTrim(6000, 2000);
        assertEquals(1000, export.startTimeUs);
        assertEquals(5000, export.endTimeUs);
        export.addInput("/sdcard/a.mp4");
        // The constructor's path is not in inputs; only added inputs are listed.
        assertEquals(Arrays.asList("/sdcard/a.mp4"), export.inputs);
    }
}
