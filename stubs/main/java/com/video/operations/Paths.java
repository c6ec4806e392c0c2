package com.video.operations;

/**
 * Stand-in for the FFmpeg wrapper library's input entry: one input file of a mix or merge.
 */
public class Paths {
    private String filePath;
    private boolean isImageFile;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImageFile(boolean imageFile) {
        isImageFile = imageFile;
    }
}
