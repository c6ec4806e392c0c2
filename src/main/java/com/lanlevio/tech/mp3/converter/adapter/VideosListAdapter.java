/*
 * Lists videos as rows or as a grid depending on rowCount, with a thumbnail, selection overlay,
 * name, duration, folder and details. A tap stores the whole list and the tapped Uri in Singleton
 * and opens VideoTrimmerActivity. A long press or the option icon opens a popup for share or
 * delete. Delete confirms, then deleteMedia removes the item through MediaStore. On API 30 and up
 * that goes through a system delete request, and on API 29 a RecoverableSecurityException leads to
 * a permission prompt. Both prompts start with request code 5.
 * notifyDataAfterDeletingFileInAndroidEleven then either updates the list or retries the delete.
 * deleteFiles separately deletes all selected items straight from disk.
 */
package com.lanlevio.tech.mp3.converter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.activity.VideoTrimmerActivity;
import com.lanlevio.tech.mp3.converter.model.VideoModel;
import com.lanlevio.tech.mp3.converter.view.fastscroll.FastScroller;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class VideosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.SectionIndexer {
    /**
     * View type 0 is the one-per-line row layout and 1 is the grid layout; getItemViewType picks
     * one from rowCount.
     */
    int MENU_ITEM_ROW_VIEW = 0;
    int MENU_ITEM_GRIDE_VIEW = 1;
    private final Context mContext;
    public List<VideoModel> mRecyclerViewItems;
    /**
     * Starts as the same list object as mRecyclerViewItems, so a change made through either name
     * shows in both.
     */
    public List<VideoModel> mRecyclerViewFileterItems;
    /**
     * 1 selects the row layout and any other value selects the grid layout; 2 also turns on the
     * name's selected state.
     */
    int rowCount = 1;
    /**
     * Recorded when the user confirms a delete, then read by deleteMedia and updateList.
     */
    VideoModel selectedVideoModel;
    public boolean isLongPress = false;
    int selectedVideoPosition=0;
    /**
     * Set only on API 29 when a RecoverableSecurityException has sent the user to a permission
     * prompt, and cleared by the retry.
     */
    boolean isDeletePendingFile=false;

    public VideosListAdapter(Context context, List<VideoModel> recyclerViewItems, boolean isListView, int mRowCount) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
        this.mRecyclerViewFileterItems = mRecyclerViewItems;
        this.rowCount = mRowCount;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();

    }

    @Override
    public int getItemViewType(int position) {


        // The type depends only on rowCount, so all rows share one type at any given time.
        if (rowCount == 1) {
            return MENU_ITEM_ROW_VIEW;
        } else {
            return MENU_ITEM_GRIDE_VIEW;

        }
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
        View itemView;
        if (rowCount == 1) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_video_file_row_view, viewGroup, false);
        } else {

            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_video_file_row_view_two, viewGroup, false);
        }


        // Return a new holder instance
        return new MenuItemViewHolder(itemView);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {


        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

        // A null entry is skipped, so no views or listeners are bound for that position.
        if (mRecyclerViewItems.get(position) != null) {

            // Glide loads the thumbnail from the video's Uri into fileIcon.
            Glide.with(mContext).load(mRecyclerViewItems.get(position).getUri()).into(menuItemHolder.fileIcon);
            if (mRecyclerViewItems.get(position).isSelected()) {
                menuItemHolder.checkedLayout.setVisibility(View.VISIBLE);
            } else {
                // The explicit GONE is needed because holders are reused, and an overlay from an
                // earlier selected item would otherwise stay visible.
                menuItemHolder.checkedLayout.setVisibility(View.GONE);
            }


            menuItemHolder.iconPlay.setVisibility(View.VISIBLE);
            menuItemHolder.videoNameTv.setText(mRecyclerViewItems.get(position).getName());
            if (rowCount == 2) {
                // Selecting the TextView lets the name scroll as a marquee in the grid, if its
                // layout sets marquee ellipsizing.
                menuItemHolder.videoNameTv.setSelected(true);
            }
            menuItemHolder.videoDurationTv.setText(mRecyclerViewItems.get(position).getDuration());
            menuItemHolder.folderNameTv.setText(mRecyclerViewItems.get(position).getFolderName());
            // Resolution and size are joined directly; no separator is added here.
            menuItemHolder.videoDetailsTv.setText(mRecyclerViewItems.get(position).getResolution() + mRecyclerViewItems.get(position).getSize());


            menuItemHolder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at click time with getAdapterPosition, not captured at
                    // bind, so it follows later moves and removals.
                    Singleton.getInstance().setSelectedVideosList(mRecyclerViewItems);
                    Singleton.getInstance().setSelectedUri(mRecyclerViewItems.get(menuItemHolder.getAdapterPosition()).getUri());
                    Intent intent = new Intent(mContext, VideoTrimmerActivity.class);
                    // The title travels as the "fileTitle" extra, while the Uri goes through
                    // Singleton.
                    intent.putExtra("fileTitle", mRecyclerViewItems.get(menuItemHolder.getAdapterPosition()).getTitle());
                    mContext.startActivity(intent);

                }
            });


            menuItemHolder.fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibs = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    // A 50 ms vibration marks the long press.
                    vibs.vibrate(50);
                    // The popup is anchored to the row's option icon, not to the pressed row.
                    showPopup(menuItemHolder.optionView, menuItemHolder.getAdapterPosition());
                    // Returning true consumes the long press, so no click follows.
                    return true;
                }
            });

            menuItemHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showPopup(v, menuItemHolder.getAdapterPosition());
                }
            });


        }


    }


    private void showPopup(View view, final int position) {
        PopupMenu popup = new PopupMenu(mContext, view);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The play entry does nothing here.
                    case R.id.popup_song_play:
                        break;
                    case R.id.popup_song_share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The video is shared as EXTRA_STREAM under a wildcard video MIME type,
                        // through a chooser.
                        share.putExtra(Intent.EXTRA_STREAM, mRecyclerViewItems.get(position).getUri());
                        share.setType("video/*");
                        mContext.startActivity(Intent.createChooser(share, "Share Video"));
                        break;


                    case R.id.popup_song_delete:
                        // The position is the row's when the menu opened; it is later used for
                        // notifyItemRemoved.
                        deleteFile(mRecyclerViewItems.get(position), position);

                        break;
                }
                return false;
            }
        });

        popup.inflate(R.menu.menu_popup_song);

        popup.show();
    }

    /**
     * Deletes every selected video's file from disk and removes it from the list whether or not
     * that worked. The result is only the last deletion's outcome: if the first selected fails and
     * the second succeeds, it returns true.
     */
    public boolean deleteFiles() {
        boolean isDeleted = false;

        for (ListIterator<VideoModel> iter = mRecyclerViewItems.listIterator(); iter.hasNext(); ) {
            VideoModel modelVideo = iter.next();
            if (modelVideo.isSelected()) {
                isDeleted = deleteDir(new File(modelVideo.getPath()));
                Utility.logCatMsg("isDeleted : " + isDeleted);
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being walked.
                iter.remove();
            }

        }
        return isDeleted;
    }

    /**
     * Deletes depth-first: children go before their directory, and the first child that fails
     * stops the walk. A plain file goes straight to delete().
     */
    boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * The model and index are recorded only when the user confirms, so cancelling leaves the
     * earlier selection untouched.
     */
    private void deleteFile(final VideoModel model, final int index) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getResources().getString(R.string.delete))
                .setMessage(mContext.getResources().getString(R.string.areYouSureToDelete) + model.getName() + " ?").setIcon(R.drawable.ic_delete)
                .setPositiveButton(mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selectedVideoModel = model;
                        selectedVideoPosition = index;
                        deleteMedia();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView fileIcon, iconPlay;
        private ImageView viewImage;
        LinearLayout fileLayout, checkedLayout;
        TextView videoNameTv, videoTimeTv, folderNameTv, videoDetailsTv, videoDurationTv;
        private ImageView optionView;


        MenuItemViewHolder(View v) {
            super(v);
            folderNameTv = v.findViewById(R.id.folderNameTv);
            fileIcon = v.findViewById(R.id.fileIcon);
            fileLayout = v.findViewById(R.id.fileLayout);
            checkedLayout = v.findViewById(R.id.checkedLayout);
            iconPlay = v.findViewById(R.id.iconPlay);
            viewImage = v.findViewById(R.id.viewImage);
            videoNameTv = v.findViewById(R.id.videoNameTv);
            videoTimeTv = v.findViewById(R.id.videoTimeTv);
            videoDurationTv = v.findViewById(R.id.videoDurationTv);
            videoDetailsTv = v.findViewById(R.id.videoDetailsTv);
            optionView = v.findViewById(R.id.optionView);


        }

    }


    @Override
    public CharSequence getSectionText(int position) {
        return "ab";
    }


    /**
     * Only views created after this call use the new value; the method does not notify the
     * adapter.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }


    /**
     * Above Q, the system delete dialog has already run, so only the list is updated. On Q, a
     * pending delete is retried now that access may have been granted. The flag is cleared before
     * the retry, so a repeat call does nothing unless a new prompt sets it again.
     */
    public void notifyDataAfterDeletingFileInAndroidEleven() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            updateList();
        } else if(isDeletePendingFile) {
            isDeletePendingFile=false;
            deleteMedia();
        }
    }

    private void deleteMedia() {

        ContentResolver cr = mContext.getContentResolver();
        // mContext must be an Activity, because the delete prompts are started from it.
        Activity activity = (Activity) mContext;
        // Stays 0 on the API 30+ path, so that path never reaches updateList here and relies on
        // the follow-up call instead.
        int deleted = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Utility.logCatMsg("inside ");
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(selectedVideoModel.getUri());
            // createDeleteRequest builds a PendingIntent for the system's own confirmation dialog,
            // which performs the delete if the user agrees.
            PendingIntent pi = MediaStore.createDeleteRequest(mContext.getContentResolver(), uris);
            IntentSender sender = pi.getIntentSender();
            try {
                activity.startIntentSenderForResult(sender, 5, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {

                Utility.logCatMsg("SendIntentException inside R" + e.getMessage());
                e.printStackTrace();
            }

        } else {
            try {
                // The media id is passed as a string argument matched against the _id column.
                String[] selectionArgs = {selectedVideoModel.getId() + ""};
                deleted = cr.delete(selectedVideoModel.getUri(), MediaStore.Audio.Media._ID + "=?", selectionArgs);


            } catch (SecurityException e) {
                // Because the outer branch is below R, this test passes only on API 29. There the
                // exception is cast to RecoverableSecurityException to get its permission prompt.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // Set before the prompt starts, so the follow-up call knows to retry
                    // deleteMedia.
                    isDeletePendingFile = true;
                    RecoverableSecurityException exception = (RecoverableSecurityException) e;
                    IntentSender sender = exception.getUserAction().getActionIntent().getIntentSender();

                    try {
                        activity.startIntentSenderForResult(sender, 5, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e1) {
                        Utility.logCatMsg("SendIntentException  inside P" + e1.getMessage());
                        e1.printStackTrace();
                    }
                } else {
                    // Below API 29, the exception goes back up through the dialog's click handler.
                    throw e;
                }
            }


        }

        // The row is removed only when the resolver reports at least one deleted row.
        if (deleted > 0) {
            updateList();

        }

    }

    public void updateList() {
        Singleton.getInstance();
        // After a row tap, Singleton's list may be this same list object, in which case the second
        // remove finds nothing.
        Singleton.getInstance().getSelectedVideosList().remove(selectedVideoModel);
        mRecyclerViewItems.remove(selectedVideoModel);
        // Uses the position recorded at confirmation, so it assumes the list has not shifted since
        // the popup was opened.
        notifyItemRemoved(selectedVideoPosition);
        Utility.Toast(mContext, mContext.getResources().getString(R.string.fileHasBeenDeltedSuccessfully));

    }

}
