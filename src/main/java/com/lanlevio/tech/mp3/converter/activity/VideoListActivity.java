/*
 * Shows the videos of the folder held as Singleton's selected folder object, in a grid whose
 * column count is 1 (list) or 2 (grid), taken from SharedPrefs and switched by a button. onCreate
 * reads the preference and builds the GridLayoutManager first, then loadVideo fills the adapter
 * with the same rowCount. If no folder is selected, the screen closes. A back press first clears
 * selections while imageSelectionCounter is nonzero and only otherwise finishes; a result for
 * request code 5 with RESULT_OK makes the adapter refresh.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.adapter.VideosListAdapter;
import com.lanlevio.tech.mp3.converter.mInterface.VideoFolder;
import com.lanlevio.tech.mp3.converter.model.VideoModel;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

import java.util.ArrayList;

public class VideoListActivity extends BaseActivity implements View.OnClickListener {
    ArrayList<VideoModel> mRecyclerViewItems;
    VideosListAdapter mVideoListAdapter;
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    TextView toolBarTitle;
    /**
     * When nonzero, a back press clears the selection instead of closing the screen; this activity
     * only ever resets it to 0.
     */
    int imageSelectionCounter = 0;
    String selectedFolderName = "";
    ImageView switchVideoRowToGridBtn;
    /**
     * Span count of the grid: 1 shows a list, 2 a two-column grid. It is also passed to the
     * adapter, so both must change together.
     */
    int rowCount = 1;
    GridLayoutManager gridLayoutManager;
    SharedPrefs prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        prefs = new SharedPrefs(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progrssBar);
        toolBarTitle = findViewById(R.id.toolBarTitle);
        switchVideoRowToGridBtn =findViewById(R.id.switchVideoRowToGridBtn);
        // The button's icon shows the mode it switches to, so grid mode gets the list icon.
        if (prefs.isShowVideoInGridView()){
            rowCount = 2;
            switchVideoRowToGridBtn.setImageResource(R.drawable.ic_list);
        }
        else {
            rowCount = 1;
        }
        // Built before loadVideo runs, because loadVideo hands rowCount to the new adapter.
        gridLayoutManager = new GridLayoutManager(this,rowCount);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no selected folder the screen finishes before loadVideo, so mRecyclerViewItems and
        // mVideoListAdapter are never assigned.
        if (Singleton.getInstance().getSelectedFolderObject() != null) {
            loadVideo(Singleton.getInstance().getSelectedFolderObject());
        } else {
            finish();
        }

    }



    /**
     * folder must be a VideoFolder, or the cast throws ClassCastException. The same list object goes
     * to Singleton's file list and to the adapter, and onBackPressed clears selection flags on it.
     */
    void loadVideo(Object folder) {
        VideoFolder folderObject = (VideoFolder) folder;
        toolBarTitle.setText(folderObject.getFolderName() + "");
        mRecyclerViewItems = folderObject.getFolderVideoList();
        Singleton.getInstance().setFileList(mRecyclerViewItems);
        mVideoListAdapter = new VideosListAdapter(this, mRecyclerViewItems,false,rowCount);
        mRecyclerView.setAdapter(mVideoListAdapter);
        mVideoListAdapter.notifyDataSetChanged();
        selectedFolderName = folderObject.getFolderName();
        toolBarTitle.setText(selectedFolderName);
        progressBar.setVisibility(View.GONE);
    }





    @Override
    public void onBackPressed() {
            if (imageSelectionCounter != 0) {
                // Every item's selected flag is cleared. The list is the same object stored in
                // Singleton's file list, so the cleared flags are seen there too.
                int _size = mRecyclerViewItems.size();
                for (int _i = 0; _i < _size; _i++) {
                    if (mRecyclerViewItems.get(_i).isSelected()) {
                        mRecyclerViewItems.get(_i).setSelected(false);
                    }
                }
                mVideoListAdapter.notifyDataSetChanged();
                imageSelectionCounter = 0;
                // Puts the folder name back as the title once the selection is gone.
                toolBarTitle.setText(selectedFolderName);
            } else {
                finish();
            }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.switchVideoRowToGridBtn:

                    // Flips between the two modes and saves the choice, e.g. rowCount 1 becomes 2,
                    // the icon becomes ic_list and the preference is saved as true.
                    if(rowCount == 1) {
                        rowCount = 2;
                        switchVideoRowToGridBtn.setImageResource(R.drawable.ic_list);
                        prefs.setShowVideoInGridView(true);
                    }else{
                        rowCount = 1;
                        switchVideoRowToGridBtn.setImageResource(R.drawable.ic_grid);
                        prefs.setShowVideoInGridView(false);
                    }
                    // The span count, the adapter's rowCount and a rebind of all items from 0 to
                    // getItemCount are updated together, so the rows already shown are redrawn for
                    // the new layout.
                    gridLayoutManager.setSpanCount(rowCount);
                    mVideoListAdapter.setRowCount(rowCount);
                    mVideoListAdapter.notifyItemRangeChanged(0,mVideoListAdapter.getItemCount());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 with RESULT_OK triggers the adapter's refresh after deletion; any
        // other result is ignored.
        if (requestCode == 5 && resultCode == RESULT_OK){
            mVideoListAdapter.notifyDataAfterDeletingFileInAndroidEleven();
        }
    }
}
