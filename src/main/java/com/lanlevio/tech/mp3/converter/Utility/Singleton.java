/*
 * Holds one lazily created instance whose fields carry selections and the editing mode between
 * screens. A screen writes a value and then starts the next activity, which reads it back through
 * getInstance. The fields live for the whole process, so a value stays until something overwrites
 * or clears it.
 */
package com.lanlevio.tech.mp3.converter.Utility;

import android.net.Uri;

import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The one shared holder of what screens hand each other: the selected audio files, videos, Uri,
 * folder and the kind of editing chosen.
 */
public class Singleton {
    /**
     * Editing type codes stored through setEditingType; ChooseAudioActivity uses them to decide on
     * multi-select and which editor to open. Zero, the field's initial value, matches none of
     * them.
     */
    public static final int AudioCut = 1, AudioMerge = 2, AudioMix = 3, VoiceChanger = 4, AudioEqualization = 5;

    private static Singleton instance;

    // Live list: callers clear and fill it in place.
    private final ArrayList<ModelAudio> selectedAudioList = new ArrayList<>();
    private List<VideoModel> selectedVideosList = new ArrayList<>();
    private ArrayList<VideoModel> fileList = new ArrayList<>();
    private Uri selectedUri;
    /**
     * Typed as Object, so a reader must cast it to whatever type the writer stored.
     */
    private Object selectedFolderObject;
    private int editingType;

    /**
     * Synchronized so two threads calling it at the same moment cannot each create an instance;
     * later calls return the stored one.
     */
    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    public ArrayList<ModelAudio> getSelectedAudioList() {
        return selectedAudioList;
    }

    public List<VideoModel> getSelectedVideosList() {
        return selectedVideosList;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up here
     * as well.
     */
    public void setSelectedVideosList(List<VideoModel> selectedVideosList) {
        this.selectedVideosList = selectedVideosList;
    }

    public void setFileList(ArrayList<VideoModel> fileList) {
        this.fileList = fileList;
    }

    public Uri getSelectedUri() {
        return selectedUri;
    }

    public void setSelectedUri(Uri selectedUri) {
        this.selectedUri = selectedUri;
    }

    public Object getSelectedFolderObject() {
        return selectedFolderObject;
    }

    public void setSelectedFolderObject(Object selectedFolderObject) {
        this.selectedFolderObject = selectedFolderObject;
    }

    public int getEditingType() {
        return editingType;
    }

    public void setEditingType(int editingType) {
        this.editingType = editingType;
    }
}
