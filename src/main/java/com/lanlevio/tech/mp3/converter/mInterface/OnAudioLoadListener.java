package com.lanlevio.tech.mp3.converter.mInterface;

import com.lanlevio.tech.mp3.converter.model.AudioFolder;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;

import java.util.ArrayList;

/**
 * Gets the loaded audio files and folders. It is called on a background thread.
 */
public interface OnAudioLoadListener {
    void onAudioDataLoadedCompleted(ArrayList<ModelAudio> audioList, ArrayList<AudioFolder> audioFolderList);
}
