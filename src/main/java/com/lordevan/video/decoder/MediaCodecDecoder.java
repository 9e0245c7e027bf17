package com.lordevan.video.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.view.Surface;

import com.lordevan.video.App;
import com.lordevan.video.core.util.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaCodecDecoder implements Decoder {
    private static final String TAG = "a";
    private MediaExtractor extractor;
    private MediaCodec codec;
    /**
     * Index of the output buffer this object currently holds, or -1 when none; it also stores the
     * negative INFO codes returned by dequeueOutputBuffer, so every use checks for a value of at
     * least 0.
     */
    private int outputIndex;
    private Surface surface;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo;
    private int trackType;
    /**
     * Only changes decoder selection for video/avc tracks.
     */
    private boolean preferSoftware = false;
    /**
     * Set by the first output format change; until then, decoded buffers are not reported to the
     * caller.
     */
    private boolean formatReady;
    private boolean outputEnded;
    private boolean inputEnded;
    /**
     * Stays true until the first input buffer is queued; a seek requested before that skips the
     * flush, since the codec holds nothing yet.
     */
    private boolean firstInput;
    /**
     * One instance filled in two steps: open sets the duration, and each output format change sets
     * either the dimensions or the channel count and sample rate; getOutputFormat returns this
     * same object.
     */
    private OutputFormat outputFormat;

    public MediaCodecDecoder() {
        formatReady = false;
        outputEnded = false;
        inputEnded = false;
        outputIndex = -1;
        firstInput = true;
        outputFormat = new OutputFormat();
    }

    /**
     * Returns 0 on success; -3 when the source cannot be opened, no track matches, or the codec
     * cannot be created or configured; and -5 when the buffer arrays cannot be fetched.
     */
    @Override
    public final int open(String path, int type, boolean useSoftware, Surface surface) {
        this.trackType = type;
        this.preferSoftware = useSoftware;
        extractor = new MediaExtractor();
        try {
            if (path.contains("android.resource://")) {
                Uri parsedUri = Uri.parse(path);
                extractor.setDataSource(App.getContext(), parsedUri, null);
            } else if (path.contains("file:///android_asset/")) {
                AssetFileDescriptor fd;
                path = path.replace("file:///android_asset/", "");
                AssetManager mngr = App.getContext().getAssets();
                try {
                    fd = mngr.openFd(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    release();
                    return -3;
                }
                extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                extractor.setDataSource(path);
            }
        } catch (Exception e) {
            release();
            e.printStackTrace();
            return -3;
        }

        boolean foundTrack = false;
        // type 1 selects the video track, anything else the audio track
        String trackMime = type == 1 ? "video/" : "audio/";
        for (int i = 0, n = extractor.getTrackCount(); i < n; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Any rotation tag is reset to 0 in the same format object that is later passed to
            // configure.
            if(format.containsKey(MediaFormat.KEY_ROTATION)){
                format.setInteger(MediaFormat.KEY_ROTATION, 0);
            }
            // The break after configuration means only the first matching track is used, and
            // tracks whose MIME contains "unknown" are never chosen.
            if (!mime.startsWith(trackMime) || mime.contains("unknown")) {
                continue;
            }
            extractor.selectTrack(i);
            try {
                if (mime.equals("video/avc")) {
                    // Scans the codec list for one decoder matched by exact name and uses it if
                    // present; otherwise falls back to the default decoder for the type.
                    if (preferSoftware) {
                        String codecName = null;
                        boolean foundCodec = false;
                        for (int j = 0, k = MediaCodecList.getCodecCount(); j < k; j++) {
                            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);
                            if (codecInfo.getName().equals("OMX.SEC.avc.sw.dec")) {
                                codecName = codecInfo.getName();
                                foundCodec = true;
                                break;
                            }
                        }
                        if (foundCodec)
                            codec = MediaCodec.createByCodecName(codecName);
                        else
                            codec = MediaCodec.createDecoderByType(mime);
                    } else {
                        codec = MediaCodec.createDecoderByType(mime);
                    }
                } else {
                    codec = MediaCodec.createDecoderByType(mime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                release();
                return -3;
            }
            this.surface = surface;
            try {
                format.setInteger("wma-encode-opt", 0);
                codec.configure(format, this.surface, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                release();
                return -3;
            }
            // The duration, in microseconds, is taken from the track format chosen above.
            outputFormat.durationUs = format.getLong(MediaFormat.KEY_DURATION);
            foundTrack = true;
            break;
        }
        if (!foundTrack) {
            release();
            return -3;
        }
        // The codec must be started before its buffer arrays are fetched; readSample and
        // getOutputBuffer index these arrays with the buffer indices that the codec returns.
        codec.start();
        try {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } catch (Exception e) {
            return -5;
        }
        bufferInfo = new MediaCodec.BufferInfo();
        return 0;
    }

    /**
     * Returns 0 with sampleInfo filled when an output buffer is held, -2 once per output format
     * change, -1 at end of stream and -4 before open. A seekUs of 0 or more seeks, with whence as
     * the extractor seek mode. Each loop pass waits up to 1 ms for an input buffer and 1 ms for an
     * output buffer, and the loop repeats until one of these results occurs.
     */
    @Override
    public final int readSample(SampleInfo sampleInfo, long seekUs, int whence) {
        // set once the seek flush has run in this call
        boolean seekFlushed = false;
        ByteBuffer inputBuffer;
        if (extractor == null) {
            Logger.error(TAG, "Decoder is not initialized.");
            return -4;
        }
        if (seekUs >= 0) {
            // A seek also restarts a stream that has reached its end.
            inputEnded = false;
            outputEnded = false;
            // Clears an end flag left in bufferInfo from before the seek, which would otherwise
            // trip the end check right after the next dequeue.
            bufferInfo.flags = 0;
        }
        if (outputEnded) {
            return -1;
        }
        while (true) {
            // Releases the previously held buffer without rendering, so a frame is shown only if
            // renderFrame was called before the next readSample.
            if (outputIndex >= 0)
                codec.releaseOutputBuffer(outputIndex, false);
            if (!inputEnded) {
                // flush once before seeking when input has already been fed
                if (0 <= seekUs && (!firstInput) && !seekFlushed) {
                    codec.flush();
                    seekFlushed = true;
                }
                int index = codec.dequeueInputBuffer(1000L);
                if (index >= 0) {
                    inputBuffer = inputBuffers[index];
                    // The seek waits until an input buffer is obtained; setting seekUs to -1 stops
                    // later passes from seeking or flushing again. For example, readSample(info,
                    // 5000000, mode) during playback flushes, seeks to 5 s and queues the first
                    // sample found there.
                    if (seekUs >= 0) {
                        extractor.seekTo(seekUs, whence);
                        seekUs = -1;
                    }
                    ((Buffer) inputBuffer).clear();
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    if (sampleSize < 0) {
                        // An empty buffer carries the end flag; inputEnded then stops all further
                        // feeding until a seek.
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else {
                        // The extractor's sample time becomes the presentation time that the
                        // decoder reports back in bufferInfo.
                        codec.queueInputBuffer(index, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                    firstInput = false;
                }
            }

            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 1000L);
            // An output buffer carrying the end flag ends the stream; later calls return -1 at
            // once until a seek.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                outputEnded = true;
                return -1;
            }
            switch (outputIndex) {
                // Under the array-based buffer API, the cached output array must be refreshed when
                // the codec replaces its buffers.
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                    outputBuffers = codec.getOutputBuffers();
                    break;
                }
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    MediaFormat format = codec.getOutputFormat();
                    if (trackType == 1) {
                        try {
                            // prefer the crop rectangle, fall back to the plain dimensions
                            outputFormat.width = (format.getInteger("crop-right") - format.getInteger("crop-left") + 1);
                            outputFormat.height = (format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1);
                        } catch (Exception e) {
                            outputFormat.width = format.getInteger(MediaFormat.KEY_WIDTH);
                            outputFormat.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        }
                    } else {
                        outputFormat.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        outputFormat.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    formatReady = true;
                    // Returning here lets the caller read the updated outputFormat before any
                    // frame arrives.
                    return -2;
                }
                case MediaCodec.INFO_TRY_AGAIN_LATER: {
                    break;
                }
                default: {
                    // A buffer dequeued before any format change is not reported; the next pass
                    // releases it.
                    if (formatReady) {
                        if (trackType == 1) {
                            sampleInfo.offset = 0;
                            // With a surface, video frames are shown through renderFrame, so the
                            // size is reported as 0. Without one, the size comes from bufferInfo
                            // when the buffer's limit is below its capacity, and otherwise the
                            // whole capacity is used.
                            if (bufferInfo.size != 0 && surface == null) {
                                if (outputBuffers[outputIndex].limit() < outputBuffers[outputIndex].capacity())
                                    sampleInfo.size = bufferInfo.size;
                                else
                                    sampleInfo.size = outputBuffers[outputIndex].capacity();
                            } else {
                                sampleInfo.size = 0;
                            }
                        } else {
                            // Audio buffers report the codec's own offset and size.
                            sampleInfo.offset = bufferInfo.offset;
                            sampleInfo.size = bufferInfo.size;
                        }
                        sampleInfo.presentationTimeUs = bufferInfo.presentationTimeUs;
                        return 0;
                    }
                    Logger.warn(TAG, "Media format is not set");
                }
            }
            if (outputEnded) {
                return -1;
            }
        }
    }

    /**
     * Returns the held output buffer with its position reset to 0, or null when no buffer is held
     * or the arrays have been released.
     */
    @Override
    public final ByteBuffer getOutputBuffer() {
        if (outputBuffers == null)
            return null;
        if (outputIndex >= 0 && outputIndex < outputBuffers.length) {
            if (null != outputBuffers[outputIndex])
                ((Buffer) outputBuffers[outputIndex]).position(0);
            return outputBuffers[outputIndex];
        }
        return null;
    }

    @Override
    public final OutputFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * Releases the held buffer with rendering turned on, which sends it to the configured surface.
     * Resetting outputIndex stops the next readSample from releasing the buffer a second time.
     * Exceptions are printed and not passed on.
     */
    @Override
    public final void renderFrame() {
        if (outputIndex >= 0) {
            try {
                codec.releaseOutputBuffer(outputIndex, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputIndex = -1;
        }
    }

    /**
     * Each field is checked and set to null, so calling release again only clears the arrays;
     * afterwards readSample returns -4.
     */
    @Override
    public final void release() {
        if (null != extractor) {
            extractor.release();
            extractor = null;
        }
        if (null != codec) {
            codec.stop();
            codec.release();
            codec = null;
        }
        inputBuffers = null;
        outputBuffers = null;
    }
}
