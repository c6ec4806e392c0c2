/*
 * Stores one video entry in package-visible fields, with a getter for each field. Only uri, name,
 * size, folderName, path and selected have setters. The nine-argument constructor never sets
 * selected, so a video built with it starts unselected.
 */
package com.lanlevio.tech.mp3.converter.model;

import android.net.Uri;

/**
 * One video file: id and Uri, display texts, file path and the list's selection flag.
 */
public class VideoModel {
    long id;
    Uri uri;
    String title;
    String name;
    String duration;
    String size;
    String folderName;
    String resolution;
    String path;
    /**
     * Set by neither constructor; it changes only through setSelected.
     */
    boolean selected;

    /**
     * Leaves id at 0 and every reference field null.
     */
    public VideoModel() {
    }

    /**
     * Seven parameters are Strings, so swapping title, name, duration, size, folderName,
     * resolution or path compiles without error. Here uri comes second, unlike in ModelAudio.
     */
    public VideoModel(long id, Uri uri, String title, String name, String duration, String size,
                      String folderName, String resolution, String path) {
        this.id = id;
        this.uri = uri;
        this.title = title;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.folderName = folderName;
        this.resolution = resolution;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
