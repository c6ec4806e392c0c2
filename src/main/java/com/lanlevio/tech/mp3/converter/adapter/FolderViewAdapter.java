/*
 * Shows video folders either as single-column rows or as a grid, chosen by rowCount: 1 gives the
 * row layout, and any other value gives the grid layout. Each item shows its first video as a
 * thumbnail loaded with Glide, along with the folder name and video count. A tap stores the folder
 * in the Singleton instance and only then starts VideoListActivity, so that shared field is set
 * before the activity opens.
 */
package com.lanlevio.tech.mp3.converter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.activity.VideoListActivity;
import com.lanlevio.tech.mp3.converter.mInterface.OnFolderItemClickListener;
import com.lanlevio.tech.mp3.converter.mInterface.VideoFolder;
import com.lanlevio.tech.mp3.converter.model.VideoModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class FolderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    public List<VideoFolder> mRecyclerViewItems;


    OnFolderItemClickListener onFolderItemClickListener;

    /**
     * View type ids; getItemViewType reports them, but onCreateViewHolder picks the layout from
     * rowCount itself.
     */
    int MENU_ITEM_ROW_VIEW = 0;
    int MENU_ITEM_GRIDE_VIEW = 1;
    /**
     * 1 selects the row layout; any other value selects the grid layout.
     */
    int rowCount = 1;

    public FolderViewAdapter(Context context, List<VideoFolder> recyclerViewItems, int rowCount) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        this.rowCount = rowCount;

    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    // Determines the view type for the given position
    @Override
    public int getItemViewType(int position) {

        // Changing rowCount changes the reported type, so RecyclerView will not reuse holders
        // inflated for the other layout.
        if (rowCount == 1) {
            return MENU_ITEM_ROW_VIEW;
        } else {
            return MENU_ITEM_GRIDE_VIEW;
        }
    }

    // Inflates the row or grid layout according to the row count.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (rowCount == 1) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos_folder, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos_folder_two, parent, false);
        }


        return new MenuItemViewHolder(view);
    }


    // Binds each video folder to its item view.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        // Each folder must hold at least one video, since the thumbnail step calls get(0) on its
        // video list and an empty list throws there.
        final VideoFolder menuItem = mRecyclerViewItems.get(position);


        if (menuItem != null) {
            // The first video of the folder serves as its thumbnail
            VideoModel videoModel = menuItem.getFolderVideoList().get(0);
            Glide.with(mContext).load(new File(videoModel.getPath()))
                    .into(menuItemHolder.image);

            menuItemHolder.name.setText(menuItem.getFolderName());
            // The count is the size of the folder's video list; for example, three entries give "3
            // videos".
            menuItemHolder.number.setText(menuItem.getFolderVideoList().size() + " videos");
            menuItemHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The folder is stored before the activity starts, so it is already in place
                    // when the new activity is created.
                    Singleton.getInstance().setSelectedFolderObject(menuItem);
                    mContext.startActivity(new Intent(mContext, VideoListActivity.class));
                }
            });


        }
    }


    /**
     * The ViewHolder used for each video folder item.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name, number;
        LinearLayout mainLayout;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.tv_name);
            number = itemView.findViewById(R.id.tv_number);
            mainLayout = itemView.findViewById(R.id.mainLayout);


        }
    }

    public void setOnFolderViewItemClick(OnFolderItemClickListener onFolderViewItemClick) {
        this.onFolderItemClickListener = onFolderViewItemClick;
    }

    /**
     * Only updates the field; the caller must refresh the adapter, for example with
     * notifyDataSetChanged, for items already shown to switch layout.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
