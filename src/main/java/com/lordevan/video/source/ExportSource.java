/*
 * Base for export sources. It holds the output path, the video and audio encoding settings, the
 * trim range and a listener for progress, finish and error callbacks. Its insert hooks do nothing,
 * so inputs added through the base class are recorded only in its path lists.
 */
package com.lordevan.video.source;

import com.lordevan.video.MediaInput;
import com.lordevan.video.ProcessingException;
import com.lordevan.video.core.util.Logger;

public abstract class ExportSource extends MediaSource {
    private static final String TAG = "b";

    public ExportListener listener;
    public String outputPath;
    public int frameRate = 30;
    public int bitRate = 2000000;
    public int loopCount = 1;
    /**
     * A value of -1 in both trim fields means no trim has been set.
     */
    public long startTimeUs = -1;
    public long endTimeUs = -1;
    public float speed = 1.0f;
    protected int channelCount = 1;
    protected int audioBitRate = 128000;
    protected int codecProfile = 0;
    protected String sourcePath;
    private boolean ignoreInputs = false;

    public ExportSource(String path) {
        sourcePath = path;
    }

    /**
     * Accepts only a start strictly before the end; otherwise it logs an error and keeps the
     * previous values. For example, (3000000, 1000000) leaves both fields at -1.
     */
    public void setTrim(long startTimeUs, long endTimeUs) {
        if (startTimeUs < endTimeUs) {
            this.startTimeUs = startTimeUs;
            this.endTimeUs = endTimeUs;
        } else {
            Logger.error(TAG, "endTimeUS must be greater then startTimeUS");
        }
    }

    @Override
    protected final void insertInput(MediaInput input, int index) throws ProcessingException {

    }

    @Override
    public final void addInput(String path) throws ProcessingException {
        // Forwards to the base class, which records the path, only while ignoreInputs is false.
        if (!ignoreInputs)
            super.addInput(path);
    }

    @Override
    protected final void insertInput(String path, int index) {

    }

    @Override
    protected final void insertAudioInput(String audioInput, int index) {

    }

    public interface ExportListener {

        void onProgress(int progress);

        void onFinished();

        void onError(int errCode, String errMsg);
    }
}
