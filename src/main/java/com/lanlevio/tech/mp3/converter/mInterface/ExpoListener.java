package com.lanlevio.tech.mp3.converter.mInterface;

/**
 * Told by ExoHelper when its players are built and when a tracked sound ends.
 */
public interface ExpoListener {
    void onInitializingComplete();

    void onComplete();
}
