/*
 * Drives each row action on Phone's fake device, from the gesture to its visible result. setUp
 * adds older on day 5 and newer on day 7, which gives two date groups, newest first, with one row
 * each. tap clicks a row's left half and returns the dialog it opened; longPress picks a menu
 * item, and press clicks a dialog button and idles the main looper so the effects run. The tests
 * map the tap dialog's buttons as neutral plays, negative shares and positive deletes. Long-press
 * items 2, 3 and 4 reach onActionKakao, rename and delete.
 */
package com.lordevan.videotrim;

import static com.lordevan.videotrim.VideoListTest.addVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lordevan.stubs.Phone;
import com.lordevan.videotrim.view.VideoItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import v89.lordevan.VideoDiet2.R;

/** Each action as a user reaches it: a tap or a long press on a video, then a dialog's button. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    /**
     * Both files are 640x480, 1000 bytes and one second long; they differ only in day and name.
     */
    private File older;
    private File newer;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        older = addVideo("older.mp4", 5, 10, 1000, 640, 480, 1000);
        newer = addVideo("newer.mp4", 7, 10, 2000, 640, 480, 1000);
    }

    private void start() throws Exception {
        activity = VideoListTest.start();
    }

    // The first row of the given date group: groups are newest first, so the newer video is in 0.
    private VideoItemView row(int group) {
        ExpandableListView list = activity.findViewById(R.id.video_list);
        // Child index group*2+1 assumes each date is a header followed by exactly one row, so
        // group 1's row is child 3; more rows in a date would shift it.
        return (VideoItemView) list.getChildAt(group * 2 + 1);
    }

    /**
     * The newest dialog after the click is the one the tap opened.
     */
    private static AlertDialog tap(VideoItemView row) {
        row.leftView.performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Returns the newest dialog after the choice: a follow-up such as the rename prompt or a
     * confirmation, or the menu itself when the choice opens nothing.
     */
    private static AlertDialog longPress(VideoItemView row, int item) {
        row.leftView.performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs work the click posted to the main thread, such as list updates, before the
        // test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call takes the next start not yet read, or gives null when none is left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private int rows() {
        // Counts every row of the external video table, with no filter.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void playStartsAViewIntent() throws Exception {
        start();
        // Row 0 holds newer, and the tap dialog's neutral button plays it.
        press(tap(row(0)), AlertDialog.BUTTON_NEUTRAL);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        // Playing uses a plain file Uri.
        assertEquals(Uri.fromFile(newer), intent.getData());
    }

    @Test
    public void shareSendsAFileProviderUri() throws Exception {
        start();
        // Row 1 holds older, and the negative button shares it.
        press(tap(row(1)), AlertDialog.BUTTON_NEGATIVE);
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("video/*", intent.getType());
        // Sharing goes through the app's file provider, with the path under the external root; no
        // target package is set.
        assertEquals("content://com.lordevan.VideoDiet2.fileprovider/external/DCIM/older.mp4",
                intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertNull(intent.getPackage());
    }

    @Test
    public void kakaoSendsToItsPackageAndAsksFirstAbove20Mb() throws Exception {
        // 20971521 bytes is one byte over 20 MB (20 × 1048576). On day 9 it becomes row 0, newer
        // moves to row 1 and older to row 2.
        addVideo("big.mp4", 9, 10, 20971521, 640, 480, 1000);
        start();
        // A file under the limit is sent straight to com.kakao.talk with no notice.
        longPress(row(1), 2);
        assertEquals("com.kakao.talk", started().getPackage());

        AlertDialog notice = longPress(row(0), 2);
        assertEquals(activity.getString(R.string.send_kakao_limit), shadowOf(notice).getMessage());
        // Above the limit a notice comes first, and its negative button starts nothing.
        press(notice, AlertDialog.BUTTON_NEGATIVE);
        assertNull(started());
        notice = longPress(row(0), 2);
        // Asking again and pressing positive sends anyway.
        press(notice, AlertDialog.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals("com.kakao.talk", intent.getPackage());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
    }

    @Test
    public void deleteRemovesFileRowAndEmptyDate() throws Exception {
        start();
        press(tap(row(0)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Delete asks first, with a message naming the file's full path.
        assertEquals(activity.getString(R.string.delete_confirm, newer.getPath()), shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        // The media store row is removed as well, leaving only older.
        assertEquals(1, rows());
        ExpandableListView list = activity.findViewById(R.id.video_list);
        // The emptied day-7 group disappears, and the remaining group stays expanded.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));

        // Long-press item 4 also deletes; the dialog it returns is the confirmation.
        press(longPress(row(0), 4), AlertDialog.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertEquals(0, rows());
        // With no rows left, the no-video notice shows.
        assertTrue(activity.findViewById(R.id.no_video).isShown());
    }

    @Test
    public void deleteRefusesFilesOnTheSdCard() throws Exception {
        File sdCardDir = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        // Marks the app's first external files folder removable, so files there count as being on
        // the card.
        ShadowEnvironment.setExternalStorageRemovable(sdCardDir, true);
        File onCard = new File(sdCardDir, "card.mp4");
        assertTrue(onCard.createNewFile());
        Phone.addVideo(onCard, 640, 480, 0, 1000);
        start();
        press(tap(row(0)), AlertDialog.BUTTON_POSITIVE);
        // Deleting on the card shows a toast and no confirmation; only the tap dialog was ever
        // shown.
        assertEquals(activity.getString(R.string.file_cannot_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(onCard.exists());
        // All three media rows remain.
        assertEquals(3, rows());
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesAnExistingName() throws Exception {
        start();
        AlertDialog ask = longPress(row(0), 3);
        ((EditText) shadowOf(ask).getView()).setText("older");
        // "older" with the extension added is already taken, so a toast refuses it and newer is
        // not renamed.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.file_already_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(newer.exists());

        ask = longPress(row(0), 3);
        ((EditText) shadowOf(ask).getView()).setText("trip");
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // The typed name "trip" gets newer's .mp4 extension.
        File renamed = new File(newer.getParent(), "trip.mp4");
        assertTrue(renamed.exists());
        assertFalse(newer.exists());
        // The old media row is gone, and a scan request for the new file is broadcast instead of a
        // new row being inserted.
        assertEquals(1, rows());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(renamed), scan.getData());
        // The row shows the new name with the unchanged resolution.
        assertTrue(Phone.screenText(activity).contains("trip.mp4 640x480"));
    }
}
