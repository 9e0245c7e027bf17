/*
 * Reads videos from the external MediaStore, groups them by local calendar day, and fills each
 * with file path, size, dimensions, rotation, duration and a thumbnail path. Static
 * getVideoDateList and getVideoList answer one-shot queries for day totals and for one day's
 * videos. loadVideoDateList walks every video newest first and hands finished day groups to an
 * OnVideoListListener in batches until finish() is called. Metadata comes from
 * MediaMetadataRetriever, and thumbnails come from the MediaStore thumbnail table via
 * getThumbnails, falling back to makeThumbnail, which writes a JPEG into the temp folder.
 */
package com.lordevan.videotrim.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.lordevan.videotrim.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class VideoListLoader {

    /**
     * Receives batches from loadVideoDateList, each in its own list copy; because the running
     * group is dropped at every flush, no day group is split across two calls.
     */
    public interface OnVideoListListener {

        public void onVideoLoaded(List<VideoDateInfo> videoDateInfoList);

    }


    /**
     * Parcelable so one video's details can be passed between components; numeric fields stay 0
     * and strings null when metadata or thumbnail lookup fails.
     */
    public static class VideoInfo implements Parcelable {

        public String filepath;
        public int width;
        public int height;
        /**
         * Microseconds: the retriever's millisecond duration times 1000.
         */
        public long durationUS;
        public long size;
        public String thumbnail;
        public int orientation;

        public VideoInfo() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other scrambles every later field.
         */
        private VideoInfo(Parcel in) {
            filepath = in.readString();
            width = in.readInt();
            height = in.readInt();
            durationUS = in.readLong();
            size = in.readLong();
            thumbnail = in.readString();
            orientation = in.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(filepath);
            out.writeInt(width);
            out.writeInt(height);
            out.writeLong(durationUS);
            out.writeLong(size);
            out.writeString(thumbnail);
            out.writeInt(orientation);
        }

        public static final Creator<VideoInfo> CREATOR
                = new Creator<VideoInfo>() {
            public VideoInfo createFromParcel(Parcel in) {
                return new VideoInfo(in);
            }

            public VideoInfo[] newArray(int size) {
                return new VideoInfo[size];
            }
        };
    }

    /**
     * One local day; count is incremented per row in loadVideoDateList but taken from the grouped
     * query in getVideoDateList, where videoList stays empty.
     */
    public static class VideoDateInfo {

        public String date;
        public int count;
        public List<VideoInfo> videoList = new ArrayList<>();

    }
    
    private static final String TAG = "VideoListLoader";
    /**
     * Set by finish(); stops the loop in loadVideoDateList after the current row and suppresses
     * any further listener call.
     */
    private boolean finish = false;

    /**
     * Returns MediaStore mini-thumbnail paths aligned with the given ids using one IN query for
     * all of them; ids with no thumbnail row keep null in their slot.
     */
    private static String[] getThumbnails(Context context, long[] videoId) {
        int videoIdLen = videoId.length;
        String[] thumbnail = new String[videoIdLen];

        // Maps each id to its position so cursor rows, which come back in any order, land in the
        // right slot; with a repeated id only its last position is filled.
        HashMap<Long, Integer> hash = new HashMap<Long, Integer>();
        for (int i = 0; i < videoIdLen; i++) {
            thumbnail[i] = null;
            hash.put(videoId[i], i);
        }

        ContentResolver cr = context.getContentResolver();
        String[] thumbnailColumns = { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA };

        StringBuilder cond = new StringBuilder();
        cond.append(MediaStore.Video.Thumbnails.VIDEO_ID + " IN (");
        int idCount = 0;
        for (long id : videoId) {
            cond.append(id);
            idCount++;
            if (idCount < videoId.length) {
                cond.append(",");
            }
        }
        cond.append(")");
        // For ids {42, 7} the selection becomes video_id IN (42,7) AND kind = the MINI_KIND value,
        // so only the mini size is returned.
        cond.append(" AND " + MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND);

        Cursor thumbnailCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailColumns, cond.toString(), null, null);

        if (thumbnailCursor.moveToFirst()) {
            do {
                long thVideoId = thumbnailCursor.getLong(0);
                int index = hash.get(thVideoId);
                thumbnail[index] = thumbnailCursor.getString(1);
            } while (thumbnailCursor.moveToNext());
        }
        thumbnailCursor.close();
        return thumbnail;
    }

    /**
     * Returns one VideoDateInfo per local day, newest day first, with date and count computed by
     * SQLite rather than by walking rows.
     */
    public static List<VideoDateInfo> getVideoDateList(Context context) {
        ArrayList<VideoDateInfo> list = new ArrayList<VideoDateInfo>();

        // date() turns the epoch seconds of date_modified into a local 'YYYY-MM-DD' string, the
        // same form getVideoList compares against.
        String[] proj = { "date(date_modified, 'unixepoch', 'localtime') as created", "count(*) as cc" };
        ContentResolver cr = context.getContentResolver();
        // The selection closes the parenthesis placed around the WHERE condition and appends GROUP
        // BY created, so each row is one day with its video count; this relies on the selection
        // being wrapped in parentheses.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATE_ADDED + " IS NOT NULL"
                + ") GROUP BY (" + "created"

                , null, "created" + " desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    VideoDateInfo info = new VideoDateInfo();
                    info.date = cursor.getString(0);
                    info.count = cursor.getInt(1);

                    list.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    @SuppressLint("InlinedApi")
    public static List<VideoInfo> getVideoList(Context context, String datestr) throws IOException {
        ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
        String videoIdCol = "_id";
        String videoSizeCol = "_size";

        // Column positions matter below: 0 is the id, 1 the file path, 2 the size; the created
        // alias exists only so the selection can compare against it.
        String[] proj = { videoIdCol, MediaStore.Video.Media.DATA, videoSizeCol, "date(date_modified, 'unixepoch', 'localtime') as created" };
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "created" + " = ?", new String[] { datestr }, MediaStore.Video.Media.DATE_MODIFIED + " desc");

        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long[] videoIndexId = new long[cursor.getCount()];
                int index = 0;
                do {
                    VideoInfo info = new VideoInfo();
                    info.filepath = cursor.getString(1);
                    info.size = cursor.getLong(2);

                    boolean mrLoaded = false;
                    // A file the retriever cannot open keeps width, height, orientation and
                    // duration at 0 but is still listed.
                    try {
                        mr.setDataSource(info.filepath);
                        mrLoaded = true;
                    } catch (Exception e) {}

                    if (mrLoaded) {
                        try {
                            info.width = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            info.height = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                info.orientation = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Milliseconds to microseconds, e.g. 2500 becomes 2500000; a missing
                            // or unparsable value leaves 0.
                            info.durationUS = Long.parseLong(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Ids are stored in cursor order, the same order as list, so index ties each
                    // VideoInfo to its id and later to its thumbnail slot.
                    videoIndexId[index++] = cursor.getLong(0);

                    list.add(info);
                } while (cursor.moveToNext());

                String[] th = getThumbnails(context, videoIndexId);
                index = 0;

                for (VideoInfo info : list) {
                    // A null slot means no MediaStore thumbnail; a listed path whose file is gone
                    // is regenerated too, and makeThumbnail may still leave the thumbnail null.
                    if (th[index] == null) {
                        info.thumbnail = makeThumbnail(context, info.filepath, videoIndexId[index]);
                    } else {
                        info.thumbnail = th[index];

                        File file = new File(info.thumbnail);
                        if (!file.exists()) {
                            info.thumbnail = makeThumbnail(context, info.filepath, videoIndexId[index]);
                        }
                    }
                    index++;
                }
            }
        }
        mr.release();
        if (cursor != null) {
            cursor.close();
        }

        return list;

    }

    /**
     * Saves the MediaStore mini thumbnail as a JPEG at quality 80 in the temp folder, named by the
     * video id, and returns its path, or null on failure; an existing file is reused without
     * checking its contents.
     */
    private static String makeThumbnail(Context context, String filepath, long videoId) {
        String thumbnailPath = FileUtils.getTempFolder(context) + "/" + videoId;

        File thumbnailFile = new File(thumbnailPath);

        if (thumbnailFile.exists()) {
            return thumbnailPath;
        }

        try {
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // no empty file is left to be taken for a cached thumbnail
            thumbnailFile.delete();
            return null;
        }
        return thumbnailPath;
    }

    /**
     * Builds a VideoInfo from the current row of loadVideoDateList's cursor, using the same column
     * positions as getVideoList: 0 id, 1 path, 2 size. Unlike getVideoList it opens its own
     * retriever and runs one thumbnail query per video.
     */
    private VideoInfo makeVideoInfo(Context context, Cursor cursor) {
        VideoInfo info = new VideoInfo();
        info.filepath = cursor.getString(1);
        info.size = cursor.getLong(2);

        MediaMetadataRetriever mr = new MediaMetadataRetriever();

        boolean mrLoaded = false;
        try {
            mr.setDataSource(info.filepath);
            mrLoaded = true;
        } catch (Exception e) {}

        if (mrLoaded) {
            try {
                info.width = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    info.orientation = Integer.parseInt(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                info.durationUS = Long.parseLong(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            mr.release();
        } catch (Exception e) {}

        long videoIndexId = cursor.getLong(0);
        String[] th = getThumbnails(context, new long[] { videoIndexId });
        if (th[0] == null) {
            info.thumbnail = makeThumbnail(context, info.filepath, videoIndexId);
        } else {
            info.thumbnail = th[0];

            File file = new File(info.thumbnail);
            if (!file.exists()) {
                info.thumbnail = makeThumbnail(context, info.filepath, videoIndexId);
            }
        }
        return info;
    }

    /**
     * Counts videos with a non-null date_added; the sort order does not affect the count, and 0 is
     * returned when the query yields no cursor.
     */
    public long getVideoCount(Context context) {
        String[] proj = { "_id" };
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATE_ADDED + " IS NOT NULL", null, "date_modified desc");
        long returnValue = 0;
        if (cursor != null) {
            returnValue = cursor.getCount();
            cursor.close();
        }
        return returnValue;
    }

    public void finish() {
        finish = true;
    }

    /**
     * Walks every video newest first, calling makeVideoInfo per row, and delivers day groups to
     * listener on the calling thread. A batch is sent when the day changes and either more than
     * three days are pending or the day just ended holds more than five videos; the remainder is
     * sent at the end unless finish() was called.
     */
    public void loadVideoDateList(Context context, OnVideoListListener listener) {
        List<VideoDateInfo> infoList = new ArrayList<VideoDateInfo>();
        String[] proj = { "_id", MediaStore.Video.Media.DATA, "_size", MediaStore.Video.Media.DATE_MODIFIED };

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATE_ADDED + " IS NOT NULL", null, "date_modified desc");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                VideoDateInfo info = null;
                String lastDate = null;
                do {
                    String dateStr;
                    try {
                        // date_modified is in seconds; Calendar uses the default time zone, so the
                        // key is a local day.
                        long dateMili = cursor.getLong(3) * 1000;
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateMili);

                        dateStr = cal.get(Calendar.YEAR) + "-";
                        // Calendar.MONTH counts from 0, so 1 is added and single digits get a
                        // leading zero: March gives '03' and the 7th gives '07', producing
                        // YYYY-MM-DD.
                        if ((cal.get(Calendar.MONTH) + 1) >= 10) {
                            dateStr = dateStr + (cal.get(Calendar.MONTH) + 1);
                        } else {
                            dateStr = dateStr + "0" + (cal.get(Calendar.MONTH) + 1);
                        }
                        dateStr += "-";
                        if ((cal.get(Calendar.DATE)) >= 10) {
                            dateStr = dateStr + (cal.get(Calendar.DATE));
                        } else {
                            dateStr = dateStr + "0" + (cal.get(Calendar.DATE));
                        }

                        if (lastDate != null && !lastDate.equals(dateStr)) {
                            // info is still the day that just ended. Example: if days of 2, 1, 1
                            // and 1 videos are pending when a fifth day starts, size 4 exceeds 3
                            // and those four are sent; a first day of 6 videos is sent alone as
                            // soon as the next day begins.
                            if (((infoList.size() > 3) || (info.videoList.size() > 5)) && !finish) {
                                listener.onVideoLoaded(new ArrayList<VideoDateInfo>(infoList));
                                infoList.clear();
                            }
                            // Clearing info makes the current row open a new day group after any
                            // flush, so that group starts the next batch.
                            info = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // In a do-while, continue jumps to the loop condition, so the row is
                        // skipped while the cursor still advances and lastDate keeps its old
                        // value.
                        continue;
                    }

                    try {
                        if (info == null) {
                            info = new VideoDateInfo();
                            info.date = dateStr;
                            infoList.add(info);
                        }

                        // count is raised before makeVideoInfo runs, so a row that throws there is
                        // counted but missing from videoList.
                        info.count += 1;
                        VideoInfo videoInfo = makeVideoInfo(context, cursor);
                        info.videoList.add(videoInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // the date counts as seen even when the video could not be added
                    lastDate = dateStr;
                } while (!finish && cursor.moveToNext());

                if (!infoList.isEmpty() && !finish) {
                    listener.onVideoLoaded(new ArrayList<VideoDateInfo>(infoList));
                }
            }
            cursor.close();
        }
    }
}
