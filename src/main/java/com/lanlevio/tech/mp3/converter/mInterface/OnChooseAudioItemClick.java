package com.lanlevio.tech.mp3.converter.mInterface;

import android.view.View;

import com.lanlevio.tech.mp3.converter.model.ModelAudio;

/**
 * Taps on an audio row: the row itself, its play button and its menu.
 */
public interface OnChooseAudioItemClick {
    void onItemClick(ModelAudio data, boolean isFreeUser, int position);

    void onAudioPlay(ModelAudio file);

    void onMenuItemClick(int position, ModelAudio data, View view);
}
