/*
 * Holds one audio entry's values as plain package-visible fields. The full constructor sets all
 * nine fields, while the no-argument one leaves them at Java defaults and callers fill them
 * through the setters.
 */
package com.lanlevio.tech.mp3.converter.model;

import android.net.Uri;

/**
 * One audio file: its MediaStore id and Uri, path, display texts and the chooser's selection flag.
 * Equality is identity, so list removal finds the exact object.
 */
public class ModelAudio {
    /**
     * Fields are package-private, so other classes in the model package can read and write them
     * without going through the getters and setters.
     */
    long id;
    String path;
    String size;
    String title;
    String name;
    String folderName;
    String lastUpdateTime;
    boolean selected;
    Uri uri;

    /**
     * Leaves the id at 0, every string and the uri null, and selected false.
     */
    public ModelAudio() {
    }

    /**
     * Six of the parameters are Strings, so mixing up path, size, title, name, folderName or
     * lastUpdateTime still compiles. The order here also differs from VideoModel's constructor:
     * path comes second and uri comes last.
     */
    public ModelAudio(long id, String path, String size, String title, String name, String folderName,
                      String lastUpdateTime, boolean selected, Uri uri) {
        this.id = id;
        this.path = path;
        this.size = size;
        this.title = title;
        this.name = name;
        this.folderName = folderName;
        this.lastUpdateTime = lastUpdateTime;
        this.selected = selected;
        this.uri = uri;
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

    public String getFolderName() {
        return folderName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
