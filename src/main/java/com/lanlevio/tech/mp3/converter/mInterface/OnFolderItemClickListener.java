package com.lanlevio.tech.mp3.converter.mInterface;

/**
 * Listener type for taps on a video folder.
 */
public interface OnFolderItemClickListener {
}
