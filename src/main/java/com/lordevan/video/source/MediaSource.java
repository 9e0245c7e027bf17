package com.lordevan.video.source;

import android.graphics.Rect;

import com.lordevan.video.OutputTarget;
import com.lordevan.video.ProcessingException;
import com.lordevan.video.MediaInput;
import com.lordevan.video.Renderer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for media sources holding video and audio inputs: the input paths and output settings
 * shared by every source. The insert hooks receive each path's position in its list.
 */
public abstract class MediaSource {
    private static final String TAG = "a";

    public int width = 640;
    public int height = 480;
    public int mode = 0;
    public boolean looping = false;
    public long position = 0;
    public HashMap<String, String> options = null;
    public Renderer frameSink = null;
    public ArrayList<String> inputs = new ArrayList<>();
    public ArrayList<String> audioInputs = new ArrayList<>();
    public Rect cropRect;
    public OutputTarget target;

    /**
     * Sets the picture dimensions, rounded down to even values.
     *
     * @param width  Desired width.
     * @param height Desired height.
     */
    public void setSize(int width, int height) {
        // Clearing the lowest bit rounds down to an even value: 641 becomes 640, 1 becomes 0, and
        // -3 becomes -4.
        this.width = width & (~1);
        this.height = height & (~1);
    }

    /**
     * Sets the mode and processing options.
     *
     * @param mode    source mode.
     * @param options source processing options.
     */
    public void setOptions(int mode, HashMap<String, String> options) {
        this.mode = mode;
        // Keeps the caller's map itself, and null is accepted; later changes to that map are seen
        // here.
        this.options = options;
    }

    /**
     * Adds a new input to the list.
     *
     * @param input input to add.
     * @throws ProcessingException
     */
    public final void addInput(MediaInput input) throws ProcessingException {
        // The path is added first, so the index passed is its own position in inputs. If
        // insertInput throws, the path stays in the list.
        inputs.add(input.path);
        insertInput(input, inputs.size() - 1);
    }

    /**
     * Find out corresponded input track and try to insert it to this media source.
     *
     * @param input {@link MediaInput}
     * @param index index of track in composition
     * @throws ProcessingException
     */
    protected abstract void insertInput(MediaInput input, int index) throws ProcessingException;

    /**
     * Adds a new input to the list based on file path
     *
     * @param path Input trackPath
     * @throws ProcessingException
     */
    public void addInput(String path) throws ProcessingException {
        // Same ordering as the MediaInput overload: the index is the new path's slot, and the path
        // stays if insertion throws.
        inputs.add(path);
        insertInput(path, inputs.size() - 1);
    }

    /**
     * Find out corresponded input track and try to insert it to this media source.
     *
     * @param path  path of track
     * @param index index of track in composition
     * @throws ProcessingException
     */
    protected abstract void insertInput(String path, int index) throws ProcessingException;

    /**
     * Sets the looping flag.
     *
     * @param looping Desired loop state.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Adds audio input source by path.
     *
     * @param path audio trackPath.
     * @throws ProcessingException
     */
    public final void addAudioInput(String path) throws ProcessingException {
        // The index is the path's slot in audioInputs. The path stays recorded even if
        // insertAudioInput throws.
        audioInputs.add(path);
        insertAudioInput(path, audioInputs.size() - 1);
    }

    /**
     * Find out corresponded audio input source and try to insert it
     * to this composition.
     *
     * @param path  path of audio track
     * @param index index of audio track in audio input source list
     * @throws ProcessingException
     */
    protected abstract void insertAudioInput(String path, int index) throws ProcessingException;

    /**
     * Is there audio input source in composition.
     *
     * @return boolean value.
     */
    public final boolean hasAudioInputs() {
        // True once any path went through addAudioInput, whether or not insertAudioInput accepted
        // it.
        return (audioInputs.size() != 0);
    }
}
