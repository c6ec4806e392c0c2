/*
 * Shows a list of audio files as rows with title and size, and lets the user play, share, delete
 * or cut each one. A row tap and the popup's play entry both go to the OnChooseAudioItemClick
 * listener. The option icon opens a popup whose entries come from a menu resource plus a "cut"
 * entry added in code with id 10. Delete asks for confirmation first, then calls
 * Utility.deleteMedia and removes the item from the list the caller passed in. deleteFile also
 * records the chosen item so that update() can remove it later.
 */
package com.lanlevio.tech.mp3.converter.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lanlevio.tech.mp3.converter.activity.Mp3CutterActivity;
import com.lanlevio.tech.mp3.converter.mInterface.OnChooseAudioItemClick;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;

import java.util.ArrayList;
import java.util.List;

public class OutputAudioFileRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every row uses the same layout, so there is only this one view type.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private final Context mContext;
    /**
     * The list passed to the constructor is held as-is, so removals here also change the caller's
     * list.
     */
    public List<ModelAudio> mRecyclerViewItems;
    OnChooseAudioItemClick onChooseAudioItemClick;
    /**
     * Set by deleteFile and read by update(), so update() removes whichever item was last offered
     * for deletion.
     */
    ModelAudio selectedAudioModel;

    public OutputAudioFileRecyclerViewAdapter(Context context, List<ModelAudio> recyclerViewItems) {
        mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }



    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
         View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.audio_item_row, viewGroup, false);

        // Return a new holder instance
        return new MenuItemViewHolder(itemView);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder only ever returns MenuItemViewHolder.
        final MenuItemViewHolder holder = (MenuItemViewHolder) viewHolder;

        final ModelAudio menuItem = mRecyclerViewItems.get(position);
        // A null entry is skipped, so no text or listeners are bound for that position.
        if (menuItem != null) {
            holder.fileNameTv.setText(menuItem.getTitle());
            holder.fileDetailTv.setText(menuItem.getSize());

            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is left to the listener, so setOnRecyclerViewItemClick must be
                    // called before any row is tapped, since there is no null check here.
                    onChooseAudioItemClick.onAudioPlay(menuItem);
                }
            });

            holder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is passed on and used by the share entry
                    // to look the item up again.
                    showPopup(view, menuItem,position);
                }
            });
        }


    }


    public void setOnRecyclerViewItemClick(OnChooseAudioItemClick onRecyclerViewItemClick) {
        this.onChooseAudioItemClick = onRecyclerViewItemClick;
    }


    /**
     * Builds a new popup on each tap, anchored to the tapped option icon, and handles its choice
     * in the listener below.
     */
    private void showPopup(View view, final ModelAudio menuItem,final int position) {
        PopupMenu popup = new PopupMenu(mContext, view);


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_song_play:
                    onChooseAudioItemClick.onAudioPlay(menuItem);
                        break;
                    case R.id.popup_song_share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The file's Uri goes in as EXTRA_STREAM with a wildcard audio MIME type,
                        // and the chooser lets the user pick the receiving app.
                        share.putExtra(Intent.EXTRA_STREAM, mRecyclerViewItems.get(position).getUri());
                        share.setType("audio/*");
                        mContext.startActivity(Intent.createChooser(share, "Share Audio"));
                        break;


                    case R.id.popup_song_delete:
                        deleteFile(menuItem);

                        break;

                    case 10:
                        // The shared selection is cleared and then refilled with just this item,
                        // so Mp3CutterActivity starts with exactly one audio selected.
                        ArrayList<ModelAudio> selectedAudioList =  Singleton.getInstance().getSelectedAudioList();;
                        selectedAudioList.clear();
                        selectedAudioList.add(menuItem);
                        Intent intent = new Intent(mContext, Mp3CutterActivity.class);
                        mContext.startActivity(intent);
                        break;
                }
                // False is returned for every entry, including those handled above.
                return false;
            }
        });

        popup.inflate(R.menu.menu_popup_audio);
        // Group 0 and order 1 place the cut entry among the inflated entries, and its id 10 must
        // match the case above.
        popup.getMenu().add(0, 10, 1, mContext.getResources().getString(R.string.cut));

        popup.show();
    }


    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private TextView fileNameTv,fileDetailTv;
        private ImageView optionView;
        LinearLayout fileLayout;


        MenuItemViewHolder(View v) {
            super(v);
            fileNameTv = v.findViewById(R.id.fileNameTv);
            fileDetailTv = v.findViewById(R.id.fileDetailTv);
            optionView = v.findViewById(R.id.optionView);
            fileLayout = v.findViewById(R.id.fileLayout);

        }


    }




    private void deleteFile(ModelAudio modelAudio)
    {
        // Recorded before the dialog is shown, so update() can find the item even when deletion
        // finishes somewhere else.
        selectedAudioModel=modelAudio;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Delete")
                .setMessage("Are you sure you want to delete " + modelAudio.getName() + " ?").setIcon(R.drawable.ic_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try {
                            boolean isDeleted= Utility.deleteMedia(mContext,modelAudio);
                            // The list and the view change only when Utility.deleteMedia reports
                            // success; on false the row stays.
                            if(isDeleted)
                            {
                                Utility.Toast(mContext,"Audio has been deleted");

                                mRecyclerViewItems.remove(modelAudio);
                                // A full refresh is used because the item was removed by object,
                                // not by a known index.
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {

                            // Any exception from deletion is only printed, and the list is left
                            // unchanged.
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    /**
     * Does the same list update and toast as the confirm path, using the item recorded by the last
     * deleteFile call.
     */
    public void update() {
        Utility.Toast(mContext,"Audio has been deleted");
        mRecyclerViewItems.remove(selectedAudioModel);
        notifyDataSetChanged();

    }

}
