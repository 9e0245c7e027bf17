/*
 * Tests VideoListLoader against Phone's media store: the static queries that list dates with
 * counts and one date's videos, the total video count, and loadVideoDateList, which hands lists of
 * dates to a listener in batches. OpenRetrievers tracks MediaMetadataRetriever instances to prove
 * that each one given a file is released.
 */
package com.lordevan.videotrim.data;

import static com.lordevan.videotrim.VideoListTest.addVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.lordevan.stubs.Phone;
import com.lordevan.videotrim.data.VideoListLoader.VideoDateInfo;
import com.lordevan.videotrim.data.VideoListLoader.VideoInfo;
import com.lordevan.videotrim.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VideoListLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void queriesVideosByDate() throws Exception {
        // a and b fall on day 5 at 10:00 and 12:00, and c on day 8; a lasts 2.5 s.
        File a = addVideo("a.mp4", 5, 10, 3000, 640, 480, 2500);
        addVideo("b.mp4", 5, 12, 4000, 320, 240, 1000);
        addVideo("c.mp4", 8, 10, 5000, 1280, 720, 1000);
        File thumbnail = new File(a.getParent(), "a.jpg");
        assertTrue(thumbnail.createNewFile());
        ContentValues values = new ContentValues();
        // video_id 1 matches a, the first video added.
        values.put("video_id", 1);
        values.put("_data", thumbnail.getPath());
        values.put("kind", MediaStore.Video.Thumbnails.MINI_KIND);
        context.getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
        // A file named after b's id, 2, in the app's temp folder is returned as b's thumbnail.
        File cached = new File(FileUtils.getTempFolder(context), "2");
        assertTrue(cached.createNewFile());

        List<VideoDateInfo> dates = VideoListLoader.getVideoDateList(context);
        // Dates come newest first with counts: day 8 has one video and day 5 has two.
        assertEquals(2, dates.size());
        assertEquals("2026-03-08", dates.get(0).date);
        assertEquals(1, dates.get(0).count);
        assertEquals("2026-03-05", dates.get(1).date);
        assertEquals(2, dates.get(1).count);

        List<VideoInfo> videos = VideoListLoader.getVideoList(context, "2026-03-05");
        assertEquals(2, videos.size());
        // Within a date the newest comes first, so b at 12:00 precedes a at 10:00.
        VideoInfo b = videos.get(0);
        assertTrue(b.filepath.endsWith("/DCIM/b.mp4"));
        assertEquals(4000, b.size);
        assertEquals(320, b.width);
        assertEquals(240, b.height);
        // Durations are in microseconds, so 1000 ms becomes 1000000.
        assertEquals(1000000, b.durationUS);
        // b takes the cached temp file, and a the media store thumbnail row.
        assertEquals(cached.getPath(), b.thumbnail);
        assertEquals(2500000, videos.get(1).durationUS);
        assertEquals(thumbnail.getPath(), videos.get(1).thumbnail);

        // getVideoCount is an instance method and counts all three videos.
        assertEquals(3, new VideoListLoader().getVideoCount(context));
    }

    /**
     * Relies on the listener being called before loadVideoDateList returns; otherwise the returned
     * list would still be empty.
     */
    private List<List<VideoDateInfo>> load(VideoListLoader loader) {
        final List<List<VideoDateInfo>> batches = new ArrayList<>();
        loader.loadVideoDateList(context, new VideoListLoader.OnVideoListListener() {
            public void onVideoLoaded(List<VideoDateInfo> videoDateInfoList) {
                batches.add(videoDateInfoList);
            }
        });
        return batches;
    }

    @Test
    public void batchesAtDateBoundaries() throws Exception {
        // Days 20..16 newest first: the fifth date closes a batch of four, the last comes at the end.
        for (int day = 16; day <= 20; day++) {
            addVideo(day + ".mp4", day, 10, 100, 1, 1, 1);
        }
        List<List<VideoDateInfo>> batches = load(new VideoListLoader());
        // The second batch starts at day 16.
        assertEquals(2, batches.size());
        assertEquals(4, batches.get(0).size());
        assertEquals("2026-03-20", batches.get(0).get(0).date);
        assertEquals("2026-03-16", batches.get(1).get(0).date);

        // Six videos of day 21 close a batch of that date alone.
        for (int i = 0; i < 6; i++) {
            addVideo("v" + i + ".mp4", 21, 10 + i, 100, 1, 1, 1);
        }
        batches = load(new VideoListLoader());
        // Three batches in all: day 21 alone, then days 20 to 17, then day 16; the count and
        // videoList of day 21 both hold six.
        assertEquals(3, batches.size());
        assertEquals(1, batches.get(0).size());
        assertEquals(6, batches.get(0).get(0).count);
        assertEquals(6, batches.get(0).get(0).videoList.size());

        VideoListLoader finished = new VideoListLoader();
        finished.finish();
        // A loader finished before loading delivers no batches.
        assertEquals(0, load(finished).size());
    }

    /** Keeps the retrievers that were given a file until they are released. */
    @Implements(MediaMetadataRetriever.class)
    public static class OpenRetrievers extends ShadowMediaMetadataRetriever {
        /**
         * Static so the test can read it after the loader has dropped its retrievers.
         */
        static final Set<OpenRetrievers> open = new HashSet<>();

        @Implementation
        protected void setDataSource(String path) {
            // Records the retriever, then lets the stock shadow load the source.
            open.add(this);
            super.setDataSource(path);
        }

        @Implementation
        protected void release() {
            // Release only removes the retriever from the set; the stock release is not called.
            open.remove(this);
        }
    }

    @Test
    @Config(shadows = OpenRetrievers.class)
    public void releasesTheRetrieverOfEachVideo() throws Exception {
        addVideo("a.mp4", 5, 10, 100, 1, 1, 1);
        addVideo("b.mp4", 6, 10, 100, 1, 1, 1);
        // Two dates arrive together in one batch at the end.
        assertEquals(1, load(new VideoListLoader()).size());
        assertTrue(OpenRetrievers.open.isEmpty());
    }
}
