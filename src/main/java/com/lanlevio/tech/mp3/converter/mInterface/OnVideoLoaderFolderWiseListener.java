package com.lanlevio.tech.mp3.converter.mInterface;

/**
 * Listener type for the folder-wise video load.
 */
public interface OnVideoLoaderFolderWiseListener {
}
