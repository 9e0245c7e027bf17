/*
 * Callers open a track by type, call readSample until it stops returning 0 and copy each sample
 * from getOutputBuffer at SampleInfo's offset and size, then release. The tests show these
 * returns: 0 for a sample, -1 at the end, -2 when the output format is ready, -3 when open fails
 * and -4 when no decoder is open.
 */
package com.lordevan.video.decoder;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Decodes one track of a media file; the return codes are MediaCodecDecoder's.
 */
public interface Decoder {
    int open(String path, int type, boolean useSoftware, Surface surface);

    int readSample(SampleInfo sampleInfo, long seekUs, int whence);

    ByteBuffer getOutputBuffer();

    OutputFormat getOutputFormat();

    void renderFrame();

    void release();

    class SampleInfo {
        public int offset;
        public int size;
        public long presentationTimeUs;
    }

    class OutputFormat {
        public long durationUs;
        public int width;
        public int height;
        public int channelCount;
        public int sampleRate;
    }
}
