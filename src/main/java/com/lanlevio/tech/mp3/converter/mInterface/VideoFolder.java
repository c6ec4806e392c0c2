/*
 * Pairs a folder name with its list of videos. Both are fixed at construction, and the getter
 * returns the very list it was given, so changes made to that list show through.
 */
package com.lanlevio.tech.mp3.converter.mInterface;

import com.lanlevio.tech.mp3.converter.model.VideoModel;

import java.util.ArrayList;

/**
 * A folder's name with its videos.
 */
public class VideoFolder {
    private final String folderName;
    private final ArrayList<VideoModel> folderVideoList;

    public VideoFolder(String folderName, ArrayList<VideoModel> folderVideoList) {
        this.folderName = folderName;
        this.folderVideoList = folderVideoList;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<VideoModel> getFolderVideoList() {
        return folderVideoList;
    }
}
