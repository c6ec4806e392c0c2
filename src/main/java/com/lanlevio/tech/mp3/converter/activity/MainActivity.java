/*
 * Home screen flow: onCreate builds the adapter over folderList, applies the saved layout and
 * starts a background video scan, whose result comes back in onComplete and is turned into
 * VideoFolder entries on the UI thread. The layout button flips a saved preference and rebuilds
 * the layout from it. Each audio tool button records its editing type in Singleton, empties the
 * shared selection and opens the chooser. The other buttons open their screens directly.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.adapter.FolderViewAdapter;
import com.lanlevio.tech.mp3.converter.app.Utility.VideoUtil;
import com.lanlevio.tech.mp3.converter.mInterface.OnDataLoaderListener;
import com.lanlevio.tech.mp3.converter.mInterface.VideoFolder;
import com.lanlevio.tech.mp3.converter.model.VideoModel;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen: the device's video folders, as a list or a grid, and one button per audio tool.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnDataLoaderListener {
    RecyclerView mRecyclerView;
    ImageView switchFolderRowToGridBtn;
    FolderViewAdapter folderViewAdapter;
    /**
     * Filled only in onComplete; the adapter is given this list when it is created and is told
     * about changes through notifyDataSetChanged.
     */
    ArrayList<VideoFolder> folderList = new ArrayList<>();
    SharedPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new SharedPrefs(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        switchFolderRowToGridBtn = findViewById(R.id.switchFolderRowToGridBtn);
        // Created before setFolderLayout, which calls into the adapter and resets its row count
        // from the saved preference.
        folderViewAdapter = new FolderViewAdapter(this, folderList, 1);
        setFolderLayout();
        mRecyclerView.setAdapter(folderViewAdapter);

        // The folder-wise constructor's listener is never read, so this one is used for both loads.
        VideoUtil videoUtil = new VideoUtil(this, this);
        // Which scan runs depends only on the Android version; either way, the result arrives
        // later through onComplete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoUtil.getAllVideos();
        } else {
            videoUtil.getAllVideosFolderWise();
        }
    }

    /**
     * Called on a background thread; the folders are built and shown on the UI thread.
     */
    @Override
    public void onComplete(HashMap<String, List<VideoModel>> videosHashMap, List<VideoModel> videosList) {
        runOnUiThread(() -> {
            // Each map key becomes one folder, with its videos copied into a new list. The order
            // follows HashMap iteration, so the folders are not sorted.
            for (Map.Entry<String, List<VideoModel>> entry : videosHashMap.entrySet()) {
                folderList.add(new VideoFolder(entry.getKey(), new ArrayList<>(entry.getValue())));
            }
            // Notified once, after every folder has been added; the progress bar is hidden only
            // after that.
            folderViewAdapter.notifyDataSetChanged();
            findViewById(R.id.progrssBar).setVisibility(View.GONE);
        });
    }

    /**
     * A list or a two-column grid by the saved preference; the adapter picks its row layout by
     * the same flag.
     */
    private void setFolderLayout() {
        boolean grid = prefs.isFolderInGridView();
        switchFolderRowToGridBtn.setImageResource(grid ? R.drawable.ic_list : R.drawable.ic_grid);
        // A new layout manager is set on each call, so switching between list and grid takes
        // effect at once.
        mRecyclerView.setLayoutManager(grid ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));
        folderViewAdapter.setRowCount(grid ? 2 : 1);
        folderViewAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the editing type, empties the selection and opens the audio chooser.
     */
    private void chooseAudio(int editingType) {
        Singleton.getInstance().setEditingType(editingType);
        // Cleared here so a new tool never starts with files chosen for the previous one;
        // ChooseAudioActivity then adds to this same list.
        Singleton.getInstance().getSelectedAudioList().clear();
        startActivity(new Intent(this, ChooseAudioActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switchFolderRowToGridBtn:
                // The preference is flipped first and setFolderLayout reads it back, so the stored
                // value and the screen stay in step.
                prefs.setFolderInGridView(!prefs.isFolderInGridView());
                setFolderLayout();
                break;
            case R.id.cutterBtn:
                chooseAudio(Singleton.AudioCut);
                break;
            case R.id.mergerBtn:
                chooseAudio(Singleton.AudioMerge);
                break;
            case R.id.mixerBtn:
                chooseAudio(Singleton.AudioMix);
                break;
            case R.id.voiceChangerBtn:
                chooseAudio(Singleton.VoiceChanger);
                break;
            case R.id.equalizationBtn:
                chooseAudio(Singleton.AudioEqualization);
                break;
            // These three screens open without changing the editing type or the selection.
            case R.id.equalizerBtn:
                startActivity(new Intent(this, EqualizerActivity.class));
                break;
            case R.id.outputBtn:
                startActivity(new Intent(this, OutputAudioActivity.class));
                break;
            case R.id.effectSettingBtn:
                startActivity(new Intent(this, EffectProgressSettingActivity.class));
                break;
        }
    }
}
