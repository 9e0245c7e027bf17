/*
 * Source that keeps a MediaInput track beside each path in the base class lists. For each added
 * path, subclasses build a track through createTrack, passing true for video inputs and false for
 * audio ones, and they also implement prepare and seek. The listener receives prepared, time and
 * progress callbacks.
 */
package com.lordevan.video.source;

import android.os.Handler;

import com.lordevan.video.MediaInput;
import com.lordevan.video.ProcessingException;
import com.lordevan.video.core.encoder.Encoder;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackSource extends MediaSource {

    protected static final String TAG = "c";

    public Encoder encoder;

    public float speed = 1.0f;

    public TrackListener listener;

    /**
     * new Handler() binds to the Looper of the thread that constructs the source.
     */
    public Handler handler = new Handler();

    public List<Encoder> tracks = new ArrayList<>();

    protected ArrayList<MediaInput> videoTracks = new ArrayList<>();
    protected ArrayList<MediaInput> audioTracks = new ArrayList<>();

    public TrackSource() {
    }

    public abstract MediaInput createTrack(String path, boolean isVideo);

    @Override
    protected void insertInput(MediaInput input, int index) throws ProcessingException {
        // The index is the base list size minus one, so this appends, and videoTracks stays
        // aligned by position with the path list as long as both lists grow only through these
        // hooks.
        videoTracks.add(index, input);
    }

    @Override
    protected void insertInput(String path, int index) throws ProcessingException {
        // Video paths become tracks through createTrack with isVideo set to true.
        MediaInput input = createTrack(path, true);
        videoTracks.add(index, input);
    }

    @Override
    protected void insertAudioInput(String path, int index) throws ProcessingException {
        MediaInput input = createTrack(path, false);
        audioTracks.add(index, input);
    }

    public abstract void prepare();

    public abstract void seek(long position);

    /**
     * Returns a new list, so callers cannot add or remove entries in the internal list; the
     * MediaInput elements themselves are shared.
     */
    public final ArrayList<MediaInput> getVideoTracks() {
        return new ArrayList<>(videoTracks);
    }

    public final ArrayList<MediaInput> getAudioTracks() {
        return new ArrayList<>(audioTracks);
    }

    public interface TrackListener {
        void onPrepared(TrackSource src);

        void onTimeUpdate(long currentPositionUS);

        void onProgress(int progress);
    }
}
