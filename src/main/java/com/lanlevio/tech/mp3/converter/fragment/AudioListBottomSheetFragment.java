/*
 * Turns the stored audio list into title strings in the same order, so a row's position is also
 * that audio's index in audioList, and shows them in a single-choice ListView. onCreateView reads
 * all three constructor values and has no other source for them.
 */
package com.lanlevio.tech.mp3.converter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.mInterface.OnAudioListBottomClickListener;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet listing audio titles with the current one checked. A tap reports the position to
 * the listener and closes the sheet.
 */
public class AudioListBottomSheetFragment extends BottomSheetDialogFragment {
    ArrayList<ModelAudio> audioList;
    int currentIndex;
    OnAudioListBottomClickListener listener;

    public AudioListBottomSheetFragment(ArrayList<ModelAudio> audioList, int currentIndex, OnAudioListBottomClickListener listener) {
        this.audioList = audioList;
        this.currentIndex = currentIndex;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the ListView itself, so the inflated view is cast directly and
        // returned as the sheet's content.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_audio_list_bottom_sheet, container, false);
        ArrayList<String> titles = new ArrayList<>();
        for (ModelAudio audio : audioList) {
            titles.add(audio.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, titles));
        // currentIndex is a position in audioList, which matches the row position because titles
        // were added in list order.
        listView.setItemChecked(currentIndex, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The listener gets the row position, which can be used directly as an index into
            // audioList, and the sheet closes right after.
            listener.onRecyclerViewItemClick(position);
            dismiss();
        });
        return listView;
    }
}
