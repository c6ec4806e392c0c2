/*
 * Holds one equalizer configuration as plain fields; the setters store values exactly as given,
 * with no range checks.
 */
package com.lanlevio.tech.mp3.converter.Utility;

/**
 * The stored equalizer settings: band levels, preset, bass strength, reverb preset and on/off.
 */
public class EqualizerModel {
    private boolean isEqualizerEnabled;
    // Same length as Settings.seekbarpos.
    private final int[] seekbarpos = new int[5];
    private int presetPos;
    private short reverbPreset;
    private short bassStrength;

    public void setEqualizerEnabled(boolean equalizerEnabled) {
        isEqualizerEnabled = equalizerEnabled;
    }

    /**
     * Returns the array itself, not a copy, so a caller writing into it changes this model's band
     * levels; the array always has five slots.
     */
    public int[] getSeekbarpos() {
        return seekbarpos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }
}
