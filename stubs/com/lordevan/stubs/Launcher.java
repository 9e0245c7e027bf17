package com.lordevan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lordevan.videotrim.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.support.Matrix;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The host's start of the app, not a test: under Robolectric it puts the MP4 files of
 * -Dvideos=FOLDER on the phone, starts the launcher activity, prints what the screen shows and
 * writes a screenshot. mvn test -Dtest=Launcher -Dvideos=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        File[] files = new File(System.getProperty("videos", "")).listFiles();
        if (files != null) {
            for (File source : files) {
                if (source.isFile()) {
                    scan(source);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println(Phone.screenText(activity));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    // Copies the file into DCIM with its modified time and reads what the phone's retriever would.
    private static void scan(File source) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + source.getName());
        file.getParentFile().mkdirs();
        Files.copy(source.toPath(), file.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        int width = 0;
        int height = 0;
        int rotation = 0;
        try (IsoFile iso = new IsoFile(file.getPath())) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                    TrackHeaderBox trackHeader = track.getTrackHeaderBox();
                    width = (int) trackHeader.getWidth();
                    height = (int) trackHeader.getHeight();
                    Matrix matrix = trackHeader.getMatrix();
                    rotation = Matrix.ROTATE_90.equals(matrix) ? 90 : Matrix.ROTATE_180.equals(matrix) ? 180 : Matrix.ROTATE_270.equals(matrix) ? 270 : 0;
                }
            }
            Phone.addVideo(file, width, height, rotation, header.getDuration() * 1000 / header.getTimescale());
        }
    }
}
