package com.lordevan.videotrim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lordevan.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import v89.lordevan.VideoDiet2.R;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Storage is mounted before every test, so FileUtils can return folders;
        // appFoldersAndClearingTemp later switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void mediaFormatTexts() {
        assertEquals("1920x1080", MediaFormatUtils.formatResolution(1920, 1080));
        // 125000000 is read as microseconds: 125 s is 2 min 5 s, which gives "2:05".
        assertEquals("2:05", MediaFormatUtils.formatDuration(125000000L));
        // 1572864 is 1.5 × 1048576, so a megabyte here is 2^20 bytes.
        assertEquals("1.5MB", MediaFormatUtils.formatFileSizeMb(1572864L));
        // One byte under 1 MB stays in the lowest range and one byte under 5 MB stays in "1-5MB".
        // Exactly 500 MB already gives "500MB+", so each lower bound is inclusive.
        assertEquals("0-1MB", MediaFormatUtils.getSizeRange(1048575L));
        assertEquals("1-5MB", MediaFormatUtils.getSizeRange(5242879L));
        assertEquals("500MB+", MediaFormatUtils.getSizeRange(524288000L));
        // 29999999 µs is just under 30 s and still counts as "10-30", while exactly 3600 s gives
        // "3600+".
        assertEquals("10-30", MediaFormatUtils.getDurationRange(29999999L));
        assertEquals("3600+", MediaFormatUtils.getDurationRange(3600000000L));
    }

    @Test
    public void realPathFromContentUriOrNull() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_data", "/sdcard/DCIM/a.mp4");
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        assertEquals("/sdcard/DCIM/a.mp4", MediaFormatUtils.getRealPathFromUri(context, uri));
        // A URI for an authority with no provider gives null rather than an exception.
        assertNull(MediaFormatUtils.getRealPathFromUri(context, Uri.parse("content://nothing/here")));
    }

    @Test
    public void appFoldersAndClearingTemp() throws Exception {
        String base = FileUtils.getBaseFolder(context);
        // The base folder is "VideoTrim" directly under the external storage root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoTrim").getPath(), base);
        String temp = FileUtils.getTempFolder(context);
        assertEquals(base + "/temp", temp);
        // Getting the temp folder also creates it, together with a .nomedia marker file.
        assertTrue(new File(temp, ".nomedia").exists());
        File file = new File(temp, "thumb");
        assertTrue(file.createNewFile());
        File sub = new File(temp, "sub");
        assertTrue(new File(sub, "kept").mkdirs());
        // Clearing removes plain files in temp but leaves the subfolder and its contents, so it
        // does not recurse.
        FileUtils.clearTempFolder(context);
        assertFalse(file.exists());
        assertTrue(new File(sub, "kept").exists());

        // With storage removed, both getters return null instead of a path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(FileUtils.getBaseFolder(context));
        assertNull(FileUtils.getTempFolder(context));
    }

    @Test
    public void deviceFacts() {
        // 40 of the 50 free blocks of the shadow's 4096 bytes are for apps
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);
        // 40 available blocks × 4096 bytes is 163840 bytes, and 163840 / 1024 = 160, so the result
        // is in kilobytes.
        assertEquals(160, DeviceUtils.getAvailableStorageSize());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.kakao.talk";
        // The package becomes visible only once it is installed in the shadow package manager; an
        // uninstalled name gives false.
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(DeviceUtils.isPackageInstalled(context, "com.kakao.talk"));
        assertFalse(DeviceUtils.isPackageInstalled(context, "com.absent.app"));
    }

    @Test
    public void preferences() {
        // Fresh preferences give a recommend count of 0.
        assertEquals(0, PreferenceHelper.getRecommendCount(context));
        PreferenceHelper.saveVideoProgress(context, 42);
        // saveVideoProgress writes the int under "video_progress" in the default shared
        // preferences.
        assertEquals(42, PreferenceManager.getDefaultSharedPreferences(context).getInt("video_progress", 0));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("video_info", "x").commit();
        // clearVideoInfo removes the "video_info" key entirely rather than blanking its value.
        PreferenceHelper.clearVideoInfo(context);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("video_info"));
    }

    @Test
    public void toastCarriesTheText() {
        // The static appContext is set first, since the toast helpers take no Context argument.
        ToastUtils.appContext = context;
        ToastUtils.showShortToast(R.string.file_cannot_delete);
        // The string resource id is resolved to its text before the toast is shown.
        assertEquals(context.getString(R.string.file_cannot_delete), ShadowToast.getTextOfLatestToast());
        ToastUtils.showLongToast("done");
        assertEquals("done", ShadowToast.getTextOfLatestToast());
    }
}
