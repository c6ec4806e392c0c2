package com.lanlevio.tech.mp3.converter.mInterface;

/**
 * Told which row of the audio list bottom sheet was tapped.
 */
public interface OnAudioListBottomClickListener {
    void onRecyclerViewItemClick(int position);
}
