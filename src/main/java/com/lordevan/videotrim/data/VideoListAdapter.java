/*
 * Backs an expandable list in which each group is a VideoDateInfo shown under its date header, and
 * each child row shows up to two of that date's videos. reload() clears the groups and starts a
 * new VideoListLoader, whose callback appends groups through videoInfoAdded, which also reports to
 * the OnVideoCountListener. Each row view gets one action listener that routes play, share, rename
 * and delete back to this adapter by group and video index. Loading, dialogs and file actions read
 * context and listView (set through setListView), so both must be set first.
 */
package com.lordevan.videotrim.data;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore.Video.Media;
import android.util.TypedValue;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordevan.videotrim.data.VideoListLoader.OnVideoListListener;
import com.lordevan.videotrim.data.VideoListLoader.VideoDateInfo;
import com.lordevan.videotrim.data.VideoListLoader.VideoInfo;
import com.lordevan.videotrim.util.DimenUtils;
import com.lordevan.videotrim.util.ExternalStoragePaths;
import com.lordevan.videotrim.util.ToastUtils;
import com.lordevan.videotrim.view.VideoItemView;
import com.lordevan.videotrim.view.VideoItemView.OnItemActionListener;
import com.lordevan.videotrim.view.VideoItemViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import v89.lordevan.VideoDiet2.R;

public class VideoListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = VideoListAdapter.class.getSimpleName();
    /**
     * Package-visible and not assigned here. It is used for strings, resources, the content
     * resolver and starting activities, so it must be non-null before reload() or any item action.
     */
    Context context;
    /**
     * Created with the adapter, so it posts to the thread that built the adapter; reload() uses it
     * for the delayed no-video callback.
     */
    private Handler handler = new Handler();
    private ExpandableListView listView;
    /**
     * Set just before loadVideoList and cleared when that call returns; reload() waits on it.
     */
    private boolean loading = false;
    private OnVideoCountListener listener;
    private VideoListLoader videoLoader;
    /**
     * The index into this list is the groupPosition used by every other method.
     */
    private ArrayList<VideoDateInfo> videoDateList = new ArrayList<>();

    /**
     * onNoVideo fires when the list has, or ends up with, no groups; onVideoListLoaded fires after
     * each batch of groups arrives.
     */
    public interface OnVideoCountListener {
        void onNoVideo();

        void onVideoListLoaded(String path, int count);
    }

    /**
     * childPosition is used as an index into the group's videoList, so it names one video, not a
     * two-video row. After confirmation the file is deleted and the group's count drops by one,
     * with the group removed at zero. The listener then hears onNoVideo once no groups remain, the
     * views refresh and the MediaStore row for the path is removed.
     */
    private void deleteVideo(int groupPosition, int childPosition) {
        final List<VideoInfo> videoList = this.videoDateList.get(groupPosition).videoList;
        if (videoList != null) {
            // From KitKat on, files on the external SD card are refused here before any dialog is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String sdCardPath = ExternalStoragePaths.getExternalSdCardPath(this.context);
                if (sdCardPath != null && videoList.get(childPosition).filepath.contains(sdCardPath)) {
                    ToastUtils.showShortToast(R.string.file_cannot_delete);
                    return;
                }
            }
            new Builder(this.listView.getContext()).setTitle(R.string.common_delete).setMessage(this.context.getString(R.string.delete_confirm, videoList.get(childPosition).filepath)).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Checked again at confirm time because the list can shrink while the dialog
                    // is open.
                    if (videoList.size() > childPosition) {
                        VideoInfo videoInfo = videoList.get(childPosition);
                        File videoFile = new File(videoInfo.filepath);
                        // A file that is already gone counts as deleted, so its stale entry still
                        // leaves the list.
                        if (!videoFile.exists() || videoFile.delete()) {
                            boolean dateDeleted = false;
                            VideoDateInfo date = VideoListAdapter.this.videoDateList.get(groupPosition);
                            // count tracks the number of videos by dropping with every removal,
                            // and getChildrenCount reads it.
                            date.count--;
                            if (date.count <= 0) {
                                VideoListAdapter.this.videoDateList.remove(groupPosition);
                                dateDeleted = true;
                            }
                            if (VideoListAdapter.this.videoDateList.size() == 0 && VideoListAdapter.this.listener != null) {
                                VideoListAdapter.this.listener.onNoVideo();
                            }
                            // Runs even after the group was dropped; it then edits the detached
                            // list held in videoList.
                            videoList.remove(childPosition);
                            VideoListAdapter.this.notifyDataSetChanged();
                            VideoListAdapter.this.listView.invalidateViews();
                            // Group indexes after the removed one have shifted, so every group is
                            // collapsed and then expanded, leaving all of them open.
                            if (dateDeleted) {
                                int count = VideoListAdapter.this.getGroupCount();
                                for (int i = 0; i < count; i++) {
                                    VideoListAdapter.this.listView.collapseGroup(i);
                                }
                                for (int i = 0; i < count; i++) {
                                    VideoListAdapter.this.listView.expandGroup(i);
                                }
                            }
                            // Removes the media index row whose _data column equals the deleted
                            // path.
                            VideoListAdapter.this.context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{videoInfo.filepath});
                            return;
                        }
                        // Reached only when the file exists and delete() failed; the list is left
                        // unchanged.
                        ToastUtils.showShortToast(R.string.file_cannot_delete);
                    }
                }
            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    /**
     * Returns null when the group has no videoList; a bad index throws.
     */
    private VideoInfo getVideoInfo(int groupPosition, int childPosition) {
        VideoInfo videoInfo = null;
        List<VideoInfo> videoList = this.videoDateList.get(groupPosition).videoList;
        if (videoList != null) {
            videoInfo = videoList.get(childPosition);
        }
        return videoInfo;
    }

    private void playVideo(int groupPosition, int childPosition) {
        List<VideoInfo> videoList = this.videoDateList.get(groupPosition).videoList;
        if (videoList != null) {
            String filepath = videoList.get(childPosition).filepath;
            try {
                Uri uri = Uri.fromFile(new File(filepath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("video/*");
                intent.setDataAndType(uri, "video/*");
                this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file as a content Uri from FileProvider. getUriForFile throws unless the authority
     * string matches a provider declared by the app and the path lies under that provider's
     * configured roots. A null packageName leaves the target app open; otherwise only that package
     * is asked. Failures are only printed.
     */
    private void shareVideo(int groupPosition, int childPosition, String packageName) {
        List<VideoInfo> videoList = this.videoDateList.get(groupPosition).videoList;
        if (videoList != null) {
            String filepath = videoList.get(childPosition).filepath;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.context, "com.lordevan.VideoDiet2.fileprovider", new File(filepath)));
                if (packageName != null) {
                    intent.setPackage(packageName);
                }
                this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the current loader; does nothing before the first reload().
     */
    public void finish() {
        if (this.videoLoader != null) {
            this.videoLoader.finish();
        }
    }

    /**
     * Returns the whole videoList of the group; childPosition is not used.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return this.videoDateList.get(groupPosition).videoList;
    }

    /**
     * Every id is 0, which matches hasStableIds() returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * A row covers videos childPosition*2 and childPosition*2+1. New views get the action listener
     * once; recycled views keep theirs and are only rebound.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final VideoItemView itemView;
        if (convertView == null) {
            itemView = VideoItemViewFactory.create(parent.getContext());
            convertView = itemView;
            // The listener reads positions from its own arguments, not from this call, so it stays
            // correct after the view is recycled for another row.
            itemView.setOnItemActionListener(new OnItemActionListener() {
                public void onAction(int groupPosition, int childPosition) {
                    final List<VideoInfo> videoList = VideoListAdapter.this.videoDateList.get(groupPosition).videoList;
                    if (videoList != null) {
                        // The three buttons map to delete (positive), share (negative) and play
                        // (neutral).
                        Builder builder = new Builder(VideoListAdapter.this.listView.getContext());
                        builder.setTitle("Select Action").setMessage(videoList.get(childPosition).filepath);
                        builder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                VideoListAdapter.this.deleteVideo(groupPosition, childPosition);
                            }
                        }).setNegativeButton(R.string.common_share, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                VideoListAdapter.this.shareVideo(groupPosition, childPosition, null);
                            }
                        }).setNeutralButton(R.string.common_play, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                VideoListAdapter.this.playVideo(groupPosition, childPosition);
                            }
                        }).create().show();
                    }
                }

                public void onActionDelete(int groupPosition, int childPosition) {
                    VideoListAdapter.this.deleteVideo(groupPosition, childPosition);
                }

                // Keeps the old extension from the last dot and renames within the same folder:
                // clip.mp4 renamed to trip becomes trip.mp4, and a name without a dot gets no
                // extension. An existing target is refused with a toast. On success the old path's
                // media row is deleted, a scan is requested for the new file and the entry's
                // filepath is updated in place.
                public void onActionRename(int groupPosition, int childPosition, String newFileName) {
                    VideoInfo videoInfo = VideoListAdapter.this.getVideoInfo(groupPosition, childPosition);
                    File file = new File(videoInfo.filepath);
                    String fileName = file.getName();
                    String ext = "";
                    int pt = fileName.lastIndexOf(".");
                    if (pt != -1) {
                        ext = fileName.substring(pt, fileName.length());
                    }
                    String newFilePath = file.getParent() + "/" + newFileName + ext;
                    File newFile = new File(newFilePath);
                    if (newFile.exists()) {
                        ToastUtils.showShortToast(R.string.file_already_exist);
                    } else if (file.renameTo(newFile)) {
                        VideoListAdapter.this.context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{videoInfo.filepath});
                        VideoListAdapter.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        videoInfo.filepath = newFilePath;
                        VideoListAdapter.this.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(R.string.file_cannot_change_name);
                    }
                }

                public void onActionPlay(int groupPosition, int childPosition) {
                    VideoListAdapter.this.playVideo(groupPosition, childPosition);
                }

                public void onActionShare(int groupPosition, int childPosition) {
                    VideoListAdapter.this.shareVideo(groupPosition, childPosition, null);
                }

                // Shares to one fixed package. Above the size limit the user is warned first and
                // may still send.
                public void onActionKakao(final int groupPosition, final int childPosition) {
                    List<VideoInfo> videoList = VideoListAdapter.this.videoDateList.get(groupPosition).videoList;
                    if (videoList != null) {
                        // 20 MB
                        if (videoList.get(childPosition).size > 20971520L) {
                            new Builder(VideoListAdapter.this.context).setTitle(R.string.common_notice).setPositiveButton(R.string.send_force, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VideoListAdapter.this.shareVideo(groupPosition, childPosition, "com.kakao.talk");
                                }
                            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setMessage(R.string.send_kakao_limit).create().show();
                        } else {
                            VideoListAdapter.this.shareVideo(groupPosition, childPosition, "com.kakao.talk");
                        }
                    }
                }
            });
        } else {
            itemView = (VideoItemView) convertView;
        }
        List<VideoInfo> videoList = this.videoDateList.get(groupPosition).videoList;
        if (videoList != null) {
            // Each row shows two videos side by side.
            int idx = childPosition * 2;
            VideoInfo vi1 = null;
            VideoInfo vi2 = null;
            if (idx < videoList.size()) {
                vi1 = videoList.get(idx);
            }
            if (idx + 1 < videoList.size()) {
                vi2 = videoList.get(idx + 1);
            }
            itemView.groupPosition = groupPosition;
            itemView.leftData = null;
            itemView.rightData = null;
            // leftIndex and rightIndex are set only for halves that hold a video; a hidden half
            // keeps its previous index.
            if (vi1 != null) {
                itemView.leftView.setVisibility(View.VISIBLE);
                itemView.bindVideo(vi1, false);
                itemView.leftIndex = idx;
            } else {
                // INVISIBLE hides the half but keeps its space, so a lone last video stays on the
                // left.
                itemView.leftView.setVisibility(View.INVISIBLE);
            }
            if (vi2 != null) {
                itemView.rightView.setVisibility(View.VISIBLE);
                itemView.bindVideo(vi2, true);
                itemView.rightIndex = idx + 1;
            } else {
                itemView.rightView.setVisibility(View.INVISIBLE);
            }
        }
        // Applied even when the group has no videoList.
        itemView.setLastItemView(isLastChild);
        return convertView;
    }

    /**
     * Package-visible entry point that only runs reload().
     */
    void initAdapter() {
        reload();
    }

    /**
     * Rows are count/2 rounded up: count 5 gives 2 + 1 = 3 rows, count 4 gives 2 and count 0 gives
     * none. It reads count, not videoList.size(), so the two must agree.
     */
    public int getChildrenCount(int groupPosition) {
        VideoDateInfo videoDateInfo = this.videoDateList.get(groupPosition);
        return (videoDateInfo.count / 2) + (videoDateInfo.count % 2);
    }

    /**
     * Group data is not exposed here; getGroupView reads videoDateList directly.
     */
    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return this.videoDateList.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Headers are plain TextViews styled once on creation, with 6 dp left, 9 dp top and 6 dp
     * bottom padding. The date is set as both text and tag on every bind, including for recycled
     * views.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = null;
        if (convertView == null) {
            view = new TextView(parent.getContext());
            convertView = view;
            Resources res = this.context.getResources();
            view.setTextColor(res.getColor(R.color.video_list_date_title_color));
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it twice.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.video_list_date_title_size));
            view.setPadding(DimenUtils.dpToPx(res, 6.0f), DimenUtils.dpToPx(res, 9.0f), 0, DimenUtils.dpToPx(res, 6.0f));
            // A clickable header handles the touch itself, so taps on it are not passed on as
            // group clicks.
            view.setClickable(true);
        } else {
            view = (TextView) convertView;
        }
        view.setText(this.videoDateList.get(groupPosition).date);
        view.setTag(this.videoDateList.get(groupPosition).date);
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Rows are never selectable; interaction goes through the item view's action listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * path is not used. Loaded groups arrive through videoInfoAdded, and loading is cleared as
     * soon as loadVideoDateList returns.
     */
    void loadVideoList(String path) {
        this.videoLoader.loadVideoDateList(this.context, new OnVideoListListener() {
            public void onVideoLoaded(List<VideoDateInfo> videoList) {
                VideoListAdapter.this.videoInfoAdded(videoList);
            }
        });
        this.loading = false;
    }

    /**
     * Stops the old loader, empties the list, then starts a fresh load. When the new loader counts
     * zero videos, onNoVideo is posted to fire 1000 ms later rather than at once.
     */
    public void reload() {
        if (this.videoLoader != null) {
            this.videoLoader.finish();
        }
        // The loop body clears loading itself, so it sleeps at most once, for 100 ms, on the
        // calling thread.
        while (this.loading) {
            this.loading = false;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.videoDateList.clear();
        this.videoLoader = new VideoListLoader();
        if (this.videoLoader.getVideoCount(this.context) == 0) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (VideoListAdapter.this.listener != null) {
                        VideoListAdapter.this.listener.onNoVideo();
                    }
                }
            }, 1000);
        }
        this.loading = true;
        loadVideoList(null);
        // Shows the emptied list at once; loaded groups trigger their own refresh in
        // videoInfoAdded.
        notifyDataSetChanged();
    }

    /**
     * dirPath is not used; only a refresh is triggered.
     */
    void reloadList(String dirPath) {
        notifyDataSetChanged();
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    public void setOnVideoCountListener(OnVideoCountListener listener) {
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, so each batch adds to the earlier ones until reload() clears
     * them. The listener gets a null path and the number of groups in this batch, not the number
     * of videos.
     */
    void videoInfoAdded(List<VideoDateInfo> videoList) {
        this.videoDateList.addAll(videoList);
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onVideoListLoaded(null, videoList.size());
        }
    }
}
