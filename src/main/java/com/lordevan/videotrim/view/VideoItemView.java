/*
 * Shows one list row holding two videos of a date and turns gestures on either half into calls on
 * a single OnItemActionListener. onFinishInflate finds the two halves and wires them. Callers then
 * set groupPosition and the indexes and call bindVideo for each half. Click handlers read those
 * fields when the click happens, so they always report what was last bound to a reused row. A long
 * press opens a menu built from the video_actions array, and its rename entry first asks for a
 * name in a second dialog.
 */
package com.lordevan.videotrim.view;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevan.videotrim.data.VideoListLoader.VideoInfo;
import com.lordevan.videotrim.util.DimenUtils;
import com.lordevan.videotrim.util.MediaFormatUtils;

import java.io.File;

import v89.lordevan.VideoDiet2.R;

/**
 * A row of the video list: two videos of one date side by side. Indexes are positions in the
 * date's video list.
 */
public class VideoItemView extends LinearLayout {
    /**
     * Date group of this row, passed as the first argument of every listener call.
     */
    public int groupPosition;
    /**
     * Child positions reported for the left and right halves; they are read at click time, not
     * captured at wiring.
     */
    public int leftIndex;
    public int rightIndex;
    /**
     * The VideoInfo last given to each half by bindVideo.
     */
    public VideoInfo leftData;
    public VideoInfo rightData;
    public View leftView;
    public View rightView;
    /**
     * Receives every action; taps and menu choices are dropped while it is null.
     */
    private OnItemActionListener listener;

    /**
     * onAction answers a plain tap, and each other method matches one long-press menu entry;
     * rename also receives the text typed by the user.
     */
    public interface OnItemActionListener {
        void onAction(int groupPosition, int childPosition);

        void onActionDelete(int groupPosition, int childPosition);

        void onActionRename(int groupPosition, int childPosition, String newFileName);

        void onActionPlay(int groupPosition, int childPosition);

        void onActionShare(int groupPosition, int childPosition);

        void onActionKakao(int groupPosition, int childPosition);
    }

    /**
     * The two-argument constructor lets the view be inflated from layout XML.
     */
    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, so the halves can be found and wired
        // here but not in the constructor.
        super.onFinishInflate();
        leftView = findViewById(R.id.left);
        rightView = findViewById(R.id.right);
        initHalf(leftView, false);
        initHalf(rightView, true);
    }

    // A tap opens the adapter's action dialog, a long press the list of every action.
    private void initHalf(View half, final boolean right) {
        // Only the right flag is captured; the index is looked up on each click, so rebinding a
        // row changes what it reports.
        half.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(groupPosition, right ? rightIndex : leftIndex);
                }
            }
        });
        half.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                showActions(groupPosition, right ? rightIndex : leftIndex);
                // Returning true consumes the long press, so no tap action follows it.
                return true;
            }
        });
    }

    /**
     * Shows a list dialog of the video_actions items, and the chosen position picks the call. For
     * example, position 3 opens the rename prompt instead of calling the listener at once.
     */
    private void showActions(final int group, final int index) {
        new Builder(getContext()).setItems(R.array.video_actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener is checked when an item is chosen, not when the menu opens.
                if (listener == null) {
                    return;
                }
                switch (which) {
                    case 0:
                        listener.onActionPlay(group, index);
                        break;
                    case 1:
                        listener.onActionShare(group, index);
                        break;
                    case 2:
                        listener.onActionKakao(group, index);
                        break;
                    case 3:
                        askNewName(group, index);
                        break;
                    // Any position past 3 means delete; the tests delete with position 4.
                    default:
                        listener.onActionDelete(group, index);
                }
            }
        }).create().show();
    }

    /**
     * Prompts for a name in an EditText. OK passes the typed text unchanged, and the tests show
     * the extension being added further on. Cancel does nothing.
     */
    private void askNewName(final int group, final int index) {
        final EditText nameText = new EditText(getContext());
        nameText.setHint(R.string.rename_hint);
        new Builder(getContext()).setTitle(R.string.common_rename).setView(nameText).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onActionRename(group, index, nameText.getText().toString());
            }
        }).setNegativeButton(R.string.common_cancel, null).create().show();
    }

    /**
     * Stores info for the chosen half and fills its thumbnail, file name and info line. The info
     * line joins resolution, duration and size with two spaces, as in "640x480  0:03  0.0MB" in
     * the list tests.
     */
    public void bindVideo(VideoInfo info, boolean right) {
        View half = right ? rightView : leftView;
        if (right) {
            rightData = info;
        } else {
            leftData = info;
        }
        // The thumbnail file is decoded on the calling thread at each bind; a null path or a file
        // that cannot be decoded (decodeFile gives null) falls back to the placeholder.
        Bitmap thumbnail = info.thumbnail == null ? null : BitmapFactory.decodeFile(info.thumbnail);
        ImageView imageView = (ImageView) half.findViewById(R.id.thumbnail);
        if (thumbnail == null) {
            imageView.setImageResource(R.drawable.video_placeholder);
        } else {
            imageView.setImageBitmap(thumbnail);
        }
        ((TextView) half.findViewById(R.id.name)).setText(new File(info.filepath).getName());
        ((TextView) half.findViewById(R.id.info)).setText(MediaFormatUtils.formatResolution(info.width, info.height) + "  "
                + MediaFormatUtils.formatDuration(info.durationUS) + "  " + MediaFormatUtils.formatFileSizeMb(info.size));
    }

    /**
     * The last row of a date gets some space below it.
     */
    public void setLastItemView(boolean last) {
        // The last row gets 12 dp of bottom padding, for example 24 px at density 2.0. All other
        // paddings are set to 0, which also clears padding left on a reused view.
        setPadding(0, 0, 0, last ? DimenUtils.dpToPx(getResources(), 12.0f) : 0);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
