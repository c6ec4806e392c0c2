package com.lanlevio.tech.mp3.converter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.Const;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.adapter.ChooseAudioAdapter;
import com.lanlevio.tech.mp3.converter.adapter.ChooseAudioFolderAdapter;
import com.lanlevio.tech.mp3.converter.mInterface.OnAudioLoadListener;
import com.lanlevio.tech.mp3.converter.mInterface.OnChooseAudioItemClick;
import com.lanlevio.tech.mp3.converter.model.AudioFolder;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;

import java.util.ArrayList;

/**
 * Lists the device's audio by folder and hands the chosen files, through Singleton's selected
 * audio list, to the editor of Singleton's editing type. Mix and merge pick several files and go
 * on with the next button; the other types open their editor on one tapped file.
 */
public class ChooseAudioActivity extends AppCompatActivity implements View.OnClickListener, OnChooseAudioItemClick, OnAudioLoadListener {
    RecyclerView folderRecyclerView, mRecyclerView;
    ChooseAudioAdapter adapter;
    Singleton singleton;
    boolean isMultiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_audio);
        singleton = Singleton.getInstance();
        isMultiSelect = singleton.getEditingType() == Singleton.AudioMix || singleton.getEditingType() == Singleton.AudioMerge;
        folderRecyclerView = findViewById(R.id.folderRecyclerView);
        mRecyclerView = findViewById(R.id.recycler_view);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnNext).setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        new AudioUtility().getAudio(this, false, this);
    }

    /**
     * Called on a background thread; the lists are shown on the UI thread.
     */
    @Override
    public void onAudioDataLoadedCompleted(ArrayList<ModelAudio> audioList, ArrayList<AudioFolder> audioFolderList) {
        runOnUiThread(() -> {
            findViewById(R.id.progrssBar).setVisibility(View.GONE);
            adapter = new ChooseAudioAdapter(this, audioList);
            adapter.setOnChooseAudioItemClick(this);
            mRecyclerView.setAdapter(adapter);
            ChooseAudioFolderAdapter folderAdapter = new ChooseAudioFolderAdapter(this, audioFolderList);
            // An empty filter shows every file.
            folderAdapter.setOnFolderRecyclerViewItemClick(folderName ->
                    adapter.getFilter().filter(folderName.equals(Const.All_Audio) ? "" : folderName));
            folderRecyclerView.setAdapter(folderAdapter);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the merge screen, whose list may have lost files: the ticks follow the
        // selection again. updateList empties the list it gets, so it gets a copy.
        if (adapter != null && isMultiSelect) {
            adapter.updateList(new ArrayList<>(singleton.getSelectedAudioList()));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {
            int count = singleton.getSelectedAudioList().size();
            if (singleton.getEditingType() == Singleton.AudioMix && count == 2) {
                startActivity(new Intent(this, AudioMixerActivity.class));
            } else if (singleton.getEditingType() == Singleton.AudioMerge && count >= 2) {
                startActivity(new Intent(this, RearrangeAudioActivity.class));
            } else {
                Utility.Toast(this, singleton.getEditingType() == Singleton.AudioMix ? "Select exactly two audio" : "Select at least two audio");
            }
        }
    }

    /**
     * In mix and merge the adapter has toggled the row and selected is its new state; otherwise
     * (a row tap, or the cut entry) the file alone opens in the editor.
     */
    @Override
    public void onItemClick(ModelAudio data, boolean selected, int position) {
        ArrayList<ModelAudio> selectedAudioList = singleton.getSelectedAudioList();
        if (isMultiSelect) {
            if (selected) {
                selectedAudioList.add(data);
            } else {
                selectedAudioList.remove(data);
            }
            return;
        }
        selectedAudioList.clear();
        selectedAudioList.add(data);
        int type = singleton.getEditingType();
        startActivity(new Intent(this, type == Singleton.AudioCut ? Mp3CutterActivity.class
                : type == Singleton.VoiceChanger ? VoiceChangerActivity.class : AudioEqualizationActivity.class));
    }

    @Override
    public void onAudioPlay(ModelAudio file) {
        Singleton.getInstance().setSelectedUri(file.getUri());
        Intent intent = new Intent(this, AudioPlayActivity.class);
        intent.putExtra("fileName", file.getName());
        startActivity(intent);
    }

    @Override
    public void onMenuItemClick(int position, ModelAudio data, View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A delete the user confirmed (request code 5) drops the file from the list.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            adapter.update();
        }
    }
}
