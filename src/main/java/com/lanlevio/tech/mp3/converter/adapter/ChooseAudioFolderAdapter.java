/*
 * Shows each AudioFolder as a row with its name and audio count. A tap on the row hands the
 * folder's name, not the object, to the OnFolderRecyclerViewItemClick given to
 * setOnFolderRecyclerViewItemClick, which must be set before the first tap.
 */
package com.lanlevio.tech.mp3.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.model.AudioFolder;

import java.util.ArrayList;

/**
 * {@link RecyclerView} adapter listing audio folders with their audio counts.
 */
public class ChooseAudioFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private static final int MENU_ITEM_VIEW_TYPE = 0;


    /**
     * The constructor replaces this with the caller's list, so the empty list created here is not
     * kept.
     */
    ArrayList<AudioFolder> folderNameList = new ArrayList<>();

    OnFolderRecyclerViewItemClick onFolderRecyclerViewItemClick;

    public ChooseAudioFolderAdapter(Context context, ArrayList<AudioFolder> folderNameList) {
        this.mContext = context;
        this.folderNameList = folderNameList;


    }


    @Override
    public int getItemCount() {
        return folderNameList.size();
    }

    // Determines the view type for the given position
    @Override
    public int getItemViewType(int position) {
        // Only one layout is used, so every position reports the same type.
        return MENU_ITEM_VIEW_TYPE;
    }

    // Inflates the folder row layout.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_folder_item_row, parent, false);
        return new MenuItemViewHolder(view);
    }


    // Binds each folder to its row.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        AudioFolder audioFolder = folderNameList.get(position);


        menuItemHolder.folderNameTv.setText(audioFolder.getFolderName());
        // Concatenating with an empty string turns the count into text; passing the int itself
        // would make setText look it up as a string resource id.
        menuItemHolder.audioCounterTv.setText("" + audioFolder.getNoOfAudio());

        menuItemHolder.fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the folder captured at bind time, so the name passed on is the one this row
                // was last bound with.
                onFolderRecyclerViewItemClick.onClick(audioFolder.getFolderName());
            }
        });


    }

    public void setOnFolderRecyclerViewItemClick(OnFolderRecyclerViewItemClick onFolderRecyclerViewItemClick) {
        this.onFolderRecyclerViewItemClick = onFolderRecyclerViewItemClick;
    }


    /**
     * The ViewHolder used for each folder row.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private TextView folderNameTv, audioCounterTv;

        LinearLayout fileLayout;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            folderNameTv = itemView.findViewById(R.id.folderNameTv);
            audioCounterTv = itemView.findViewById(R.id.audioCounterTv);
            fileLayout = itemView.findViewById(R.id.fileLayout);


        }
    }


    /**
     * Callback for a folder tap; only the folder name is passed.
     */
    public interface OnFolderRecyclerViewItemClick {
        void onClick(String itemName);
    }


}
