/*
 * Holds a folder name and a count of audio items, both set once in the constructor and read back
 * through getters; the class has no setters.
 */
package com.lanlevio.tech.mp3.converter.model;

public class  AudioFolder {
    String folderName;
    int noOfAudio;


    public AudioFolder(String folderName, int noOfAudio) {
        this.folderName = folderName;
        this.noOfAudio = noOfAudio;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getNoOfAudio() {
        return noOfAudio;
    }

}
