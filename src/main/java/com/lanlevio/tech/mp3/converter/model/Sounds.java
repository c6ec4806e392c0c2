package com.lanlevio.tech.mp3.converter.model;

import android.net.Uri;

/**
 * A sound to play in the mixer preview with its volume. It is a map key while its volume changes,
 * so equals and hashCode stay the identity ones.
 */
public class Sounds {
    private final Uri uri;
    private float volume;

    public Sounds(Uri uri, float volume) {
        this.uri = uri;
        this.volume = volume;
    }

    public Uri getUri() {
        return uri;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
