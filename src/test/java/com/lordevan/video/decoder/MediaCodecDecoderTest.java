/*
 * Tests MediaCodecDecoder against Robolectric's shadow codecs and extractor. setUp registers AVC
 * and AAC decoders that copy input to output, and two fake tracks: a 320x240 two-second video of
 * 5000 counting bytes and a stereo 44.1 kHz one-second audio of 100 bytes. Each test follows the
 * order open, readSample until -2, then readSample with getOutputBuffer until -1, then release.
 * codecName reads private fields by reflection to see which codec open picked.
 */
package com.lordevan.video.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lordevan.video.decoder.Decoder.SampleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecDecoderTest {
    /**
     * These paths are only keys for the shadow extractor's data sources; no files are made.
     */
    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";
    private static final String AUDIO = "/sdcard/Music/song.m4a";
    /**
     * Bytes counting 0, 1, 2 and wrapping past 127 make any lost, doubled or reordered data show
     * when output is compared.
     */
    private final byte[] videoBytes = new byte[5000];

    @Before
    public void setUp() {
        for (int i = 0; i < videoBytes.length; i++) {
            videoBytes[i] = (byte) i;
        }
        // The same config serves both decoders: 4096-byte input and output buffers, with each
        // input copied to output unchanged, so decoded bytes equal track bytes.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("video/avc", copy);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", copy);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // The duration set here is what getOutputFormat().durationUs reports.
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VIDEO), video, videoBytes);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AUDIO), audio, new byte[100]);
    }

    @Test
    @Config(shadows = RewindingExtractor.class)
    public void decodesAVideoTrack() {
        // Software asked for but not in the codec list: the default decoder.
        Decoder decoder = new MediaCodecDecoder();
        // Type 1 selects the video track, and type 2 the audio one, as the audio and error tests
        // show.
        assertEquals(0, decoder.open(VIDEO, 1, true, null));
        assertNull(codecName(decoder));
        // Duration is known right after open, before any read, unlike width and height.
        assertEquals(2000000L, decoder.getOutputFormat().durationUs);
        SampleInfo info = new SampleInfo();
        // The first read delivers no sample and returns -2; only after it do width and height hold
        // the track's values.
        assertEquals(-2, decoder.readSample(info, -1, 0));
        assertEquals(320, decoder.getOutputFormat().width);
        assertEquals(240, decoder.getOutputFormat().height);
        // With seekUs -1 there is no seek, so this read runs from the current position to the end.
        assertEquals(ByteBuffer.wrap(videoBytes), decode(decoder, info, -1));
        // A read after the end keeps returning -1.
        assertEquals(-1, decoder.readSample(info, -1, 0));
        // A seek after the end plays the track again, as looping playback does.
        assertEquals(ByteBuffer.wrap(videoBytes), decode(decoder, info, 0));
        decoder.release();
        // A second release must not throw, and reads after release return -4.
        decoder.release();
        assertEquals(-4, decoder.readSample(info, -1, 0));
    }

    /**
     * Reads until a code other than 0, copying each sample's slice of the output buffer. Only the
     * first read passes seekUs, and later reads pass -1. The code that stops the loop is
     * discarded, and the bytes are returned ready to compare.
     */
    private ByteBuffer decode(Decoder decoder, SampleInfo info, long seekUs) {
        ByteBuffer decoded = ByteBuffer.allocate(videoBytes.length);
        for (int read = decoder.readSample(info, seekUs, 0); read == 0; read = decoder.readSample(info, -1, 0)) {
            ByteBuffer out = decoder.getOutputBuffer();
            // Limit is set before position, so an offset past the old limit cannot throw; put then
            // copies exactly size bytes.
            out.limit(info.offset + info.size).position(info.offset);
            decoded.put(out);
        }
        // flip makes the written bytes the remaining range, which is all that ByteBuffer.equals
        // compares.
        return decoded.flip();
    }

    /** Robolectric's extractor has no seek: this one rewinds, as a seek to 0 does. */
    @Implements(MediaExtractor.class)
    public static class RewindingExtractor extends ShadowMediaExtractor {
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Ignores timeUs and mode and resets the single track's read position to its first
            // sample by replacing the shadow's private array.
            ReflectionHelpers.setField(this, "trackSampleReadPositions", new int[1]);
        }
    }

    @Test
    public void audioTrackGivesChannelsAndRate() {
        Decoder decoder = new MediaCodecDecoder();
        // Type 2 opens the audio track of the audio file.
        assertEquals(0, decoder.open(AUDIO, 2, false, null));
        SampleInfo info = new SampleInfo();
        assertEquals(-2, decoder.readSample(info, -1, 0));
        assertEquals(2, decoder.getOutputFormat().channelCount);
        assertEquals(44100, decoder.getOutputFormat().sampleRate);
        // The 100-byte track arrives as one sample of size 100.
        assertEquals(0, decoder.readSample(info, -1, 0));
        assertEquals(100, info.size);
        assertEquals(-1, decoder.readSample(info, -1, 0));
        decoder.release();
    }

    @Test
    public void errorReturns() {
        SampleInfo info = new SampleInfo();
        // readSample on a decoder that was never opened returns -4.
        assertEquals(-4, new MediaCodecDecoder().readSample(info, -1, 0));
        // Open gives -3 for an unknown path, and also when the file lacks the asked type: the
        // audio file has no video and the video file no audio.
        assertEquals(-3, new MediaCodecDecoder().open("/sdcard/none.mp4", 1, false, null));
        assertEquals(-3, new MediaCodecDecoder().open(AUDIO, 1, false, null));
        assertEquals(-3, new MediaCodecDecoder().open(VIDEO, 2, false, null));
        // After a failed open the decoder still counts as not open: reads give -4 and there is no
        // output buffer.
        MediaCodecDecoder failed = new MediaCodecDecoder();
        failed.open(VIDEO, 2, false, null);
        assertEquals(-4, failed.readSample(info, -1, 0));
        assertNull(failed.getOutputBuffer());
    }

    private static String codecName(Decoder decoder) {
        // Tied to the field names codec in the decoder and mNameAtCreation in MediaCodec.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(decoder, "codec"), "mNameAtCreation");
    }

    @Test
    public void softwareAvcDecoderWhenListed() {
        // Lists a codec by that name that handles 4096x4096 AVC with flexible YUV 420 output; with
        // useSoftware true, open picks it.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 4096, 4096);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.SEC.avc.sw.dec")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        Decoder decoder = new MediaCodecDecoder();
        assertEquals(0, decoder.open(VIDEO, 1, true, null));
        assertEquals("OMX.SEC.avc.sw.dec", codecName(decoder));
        decoder.release();
    }
}
