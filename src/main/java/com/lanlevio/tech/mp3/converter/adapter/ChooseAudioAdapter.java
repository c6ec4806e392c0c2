/*
 * Shows a list of audio files that a text query can narrow and that can be acted on row by row.
 * The constructor's list stays whole in mRecyclerViewItems, while mRecyclerViewFileterItems holds
 * what is drawn; getFilter replaces the drawn list, and binds, clicks and selection updates all
 * read from it. Row taps, play taps and the cut entry go to the OnChooseAudioItemClick given to
 * setOnChooseAudioItemClick, which must be set before the user can tap. The editing type in
 * Singleton decides whether rows act as checkboxes (mix or merge) or offer a cut entry. Deleting
 * runs through deleteFile, which saves the item that update later removes from both lists.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.mInterface.OnChooseAudioItemClick;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView} adapter listing audio files, with filtering by name or folder
 * and a per-item popup menu.
 */
public class ChooseAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final Context mContext;
    /**
     * Full list given to the constructor; filtering always starts from it, so each query is
     * matched against every item, not against the previous result.
     */
    public List<ModelAudio> mRecyclerViewItems;
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    OnChooseAudioItemClick onChooseAudioItemClick;
    /**
     * List the rows are drawn from; it starts as the same object as mRecyclerViewItems and becomes
     * a separate list only once a filter with a non-empty query publishes.
     */
    public List<ModelAudio> mRecyclerViewFileterItems;
    Singleton singleton;
    /**
     * Item chosen in the latest deleteFile call, kept so update can remove it after the dialog or
     * after a later system confirmation.
     */
    ModelAudio selectedAudioModel;

    public ChooseAudioAdapter(Context context, List<ModelAudio> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        // Both fields refer to one list here, so until a non-empty query is published, update's
        // two remove calls act on that single list.
        this.mRecyclerViewFileterItems = recyclerViewItems;
        singleton = Singleton.getInstance();
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewFileterItems.size();
    }

    // Determines the view type for the given position
    @Override
    public int getItemViewType(int position) {
        // Only one layout is used, so every position reports the same type.
        return MENU_ITEM_VIEW_TYPE;
    }

    // Inflates the item layout.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_row, parent, false);
        return new MenuItemViewHolder(view);
    }


    // Binds each audio item to its row.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        ModelAudio menuItem = mRecyclerViewFileterItems.get(position);
        // In mix or merge mode the checkbox takes the place of the options button; in other modes
        // this step leaves both views as they are.
        if (singleton.getEditingType() == Singleton.AudioMix ||
                singleton.getEditingType() == Singleton.AudioMerge) {
            menuItemHolder.optionCheck.setVisibility(View.VISIBLE);
            menuItemHolder.optionView.setVisibility(View.GONE);
        }
        // Appearance follows the item's stored flag, so a recycled row shows the state of the item
        // now bound and not that of the item it held before.
        if (menuItem.getSelected()) {
            menuItemHolder.optionCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_option_check));
            menuItemHolder.layoutSelect.setVisibility(View.VISIBLE);
        } else {
            menuItemHolder.optionCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unchecked));
            menuItemHolder.layoutSelect.setVisibility(View.GONE);
        }


        if (menuItem != null) {


            menuItemHolder.fileNameTv.setText(menuItem.getTitle());
            menuItemHolder.fileDetailTv.setText(menuItem.getSize());

            menuItemHolder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only mix and merge toggle selection, and the row is redrawn directly rather
                    // than through notifyItemChanged; in other modes the flag goes to the listener
                    // unchanged.
                    if (singleton.getEditingType() == Singleton.AudioMix ||
                            singleton.getEditingType() == Singleton.AudioMerge) {

                        menuItem.setSelected(!menuItem.getSelected());
                        if (menuItem.getSelected()) {
                            menuItemHolder.layoutSelect.setVisibility(View.VISIBLE);
                            menuItemHolder.optionCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_option_check));
                        } else {
                            menuItemHolder.optionCheck.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_unchecked));
                            menuItemHolder.layoutSelect.setVisibility(View.GONE);
                        }
                    }
                    // Every tap reaches the listener, with the flag as it is after any toggle and
                    // the position captured when this row was bound.
                    onChooseAudioItemClick.onItemClick(menuItem, menuItem.getSelected(), position);
                }
            });
            // The options button opens the per-row popup for this item.
            menuItemHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(view, menuItem, position);
                }
            });
            menuItemHolder.audioIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onChooseAudioItemClick.onAudioPlay(menuItem);
                }
            });


        }
    }

    public void setOnChooseAudioItemClick(OnChooseAudioItemClick onChooseAudioItemClick) {
        this.onChooseAudioItemClick = onChooseAudioItemClick;
    }


    /**
     * The ViewHolder used for each audio row.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameTv, fileDetailTv;
        private ImageView optionView, optionCheck, audioIconIv;
        LinearLayout fileLayout, layoutSelect;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            fileNameTv = itemView.findViewById(R.id.fileNameTv);
            fileDetailTv = itemView.findViewById(R.id.fileDetailTv);
            optionView = itemView.findViewById(R.id.optionView);
            optionCheck = itemView.findViewById(R.id.optionCheck);
            audioIconIv = itemView.findViewById(R.id.audioIconIv);
            fileLayout = itemView.findViewById(R.id.fileLayout);
            layoutSelect = itemView.findViewById(R.id.layoutSelect);

        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                // This runs on a worker thread; the shown list is replaced only in publishResults.
                List<ModelAudio> results;
                if (charString.isEmpty()) {

                    results = mRecyclerViewItems;

                } else {

                    List<ModelAudio> filteredList = new ArrayList<>();
                    for (ModelAudio modelAudio : mRecyclerViewItems) {

                        // Case-insensitive substring match on the name or the folder name; for
                        // example the query "rock" keeps an item named "Best Rock" and an item in
                        // folder "Rock", while an empty query skips the loop and returns the full
                        // list itself.
                        if (modelAudio.getName().toLowerCase().contains(charString.toLowerCase()) || modelAudio.getFolderName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(modelAudio);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // After an empty query the result is the full list, so the cast in publishResults
                // only works if the constructor was given an ArrayList.
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mRecyclerViewFileterItems = (ArrayList<ModelAudio>) filterResults.values;
                // Refreshes the whole list, since any number of rows may have appeared or gone.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Builds the per-row menu from menu_popup_audio and adds a cut entry only in cut mode;
     * ringtone, notification and alarm pass the item's uri to Utility, play and cut go to the
     * listener, share starts a chooser, and delete asks first through deleteFile.
     */
    private void showPopup(View view, ModelAudio menuItem, int position) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_set_as_ringTone:
                        new Utility().setRingTone(mContext, menuItem.getUri());
                        break;
                    case R.id.popup_set_as_notification:
                        new Utility().setNotification(mContext, menuItem.getUri());
                        break;
                    case R.id.popup_set_as_alarm:
                        new Utility().setAlarm(mContext, menuItem.getUri());
                        break;
                    case R.id.popup_song_play:
                        onChooseAudioItemClick.onAudioPlay(menuItem);
                        break;
                    case R.id.popup_song_share:

                        Intent share = new Intent(Intent.ACTION_SEND);
                        // The stream is read from the drawn list at the position captured at bind
                        // time, while the other entries use menuItem directly.
                        share.putExtra(Intent.EXTRA_STREAM, mRecyclerViewFileterItems.get(position).getUri());
                        share.setType("audio/*");
                        mContext.startActivity(Intent.createChooser(share, "Share Audio"));
                        break;

                    case R.id.popup_song_delete:
                        deleteFile(menuItem);
                        break;

                    // "Cut" entry added below when the editing type is AudioCut
                    case 10:
                        // Cut is passed on as an item click with the selected flag set to false.
                        onChooseAudioItemClick.onItemClick(menuItem, false, position);
                        break;


                }
                // Returning false tells PopupMenu the click was not consumed.
                return false;
            }
        });
        popup.inflate(R.menu.menu_popup_audio);
        if (singleton.getEditingType() == Singleton.AudioCut) {
            // Id 10 is the one the listener's switch handles as cut.
            popup.getMenu().add(0, 10, 1, mContext.getResources().getString(R.string.cut));
        }

        popup.show();
    }


    /**
     * Clears the selection of one drawn item and redraws only that row; position indexes the drawn
     * list, not the full one.
     */
    public void updateList(int position) {
        mRecyclerViewFileterItems.get(position).setSelected(false);
        notifyItemChanged(position);
    }

    /**
     * Marks as selected exactly the drawn items equal to an entry of selected and clears the rest.
     * Each match is removed from the caller's list; e.g. drawn [A, B, C] with selected [C, A] ends
     * with A and C checked and selected empty. Entries matching no drawn item, such as ones hidden
     * by a filter, stay in the list.
     */
    public void updateList(ArrayList<ModelAudio> selected) {
        for (int i = 0; i < mRecyclerViewFileterItems.size(); i++) {
            mRecyclerViewFileterItems.get(i).setSelected(false);
            for (int j = 0; j < selected.size(); j++) {
                if (mRecyclerViewFileterItems.get(i).equals(selected.get(j))) {
                    mRecyclerViewFileterItems.get(i).setSelected(true);
                    // Removing the match shortens later inner scans, and a second equal drawn item
                    // can then match only a second equal entry.
                    selected.remove(j);
                    break;
                }
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Asks for confirmation; only the positive button deletes, and the lists change only when
     * Utility.deleteMedia returns true. An exception from it is printed and the lists are left as
     * they are.
     */
    private void deleteFile(ModelAudio modelAudio) {
        selectedAudioModel = modelAudio;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle("Delete")
                .setMessage("Are you sure you want to delete " + modelAudio.getName() + " ?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            if (Utility.deleteMedia(mContext, modelAudio)) {
                                // update removes selectedAudioModel, the field set above, rather
                                // than the modelAudio captured by this listener.
                                update();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();


    }

    /**
     * Removes the item saved by the most recent deleteFile call from the full list and, under a
     * filter, the shown one. A direct delete calls it, as does a delete the system confirmed.
     */
    public void update() {
        Utility.Toast(mContext, "Audio has been deleted");
        // Removing from the full list as well keeps a later query from bringing the item back;
        // when both fields are one list, the second call removes a further equal entry only if the
        // list held it twice.
        mRecyclerViewItems.remove(selectedAudioModel);
        mRecyclerViewFileterItems.remove(selectedAudioModel);
        notifyDataSetChanged();
    }
}
