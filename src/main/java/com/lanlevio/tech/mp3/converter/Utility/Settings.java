package com.lanlevio.tech.mp3.converter.Utility;

/**
 * Equalizer state kept across visits to the equalizer screen.
 */
public class Settings {
    public static boolean isEditing = false;
    public static boolean isEqualizerReloaded = false;
    public static int ratio = 1;
    public static EqualizerModel equalizerModel;
    public static int presetPos;
    // Band levels in millibels, one per equalizer band (5 bands).
    public static int[] seekbarpos = new int[5];
    public static short bassStrength;
    public static short reverbPreset;
}
