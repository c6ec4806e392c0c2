package com.lanlevio.tech.mp3.converter.mInterface;

import com.lanlevio.tech.mp3.converter.model.VideoModel;

import java.util.HashMap;
import java.util.List;

/**
 * Gets the loaded videos, grouped by folder name and as one list. It is called on a background
 * thread.
 */
public interface OnDataLoaderListener {
    void onComplete(HashMap<String, List<VideoModel>> videosHashMap, List<VideoModel> videosList);
}
