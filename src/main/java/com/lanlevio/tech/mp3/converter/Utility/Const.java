package com.lanlevio.tech.mp3.converter.Utility;

/**
 * App-wide constants: the user types stored in SharedPrefs and the all-audio folder key.
 */
public class Const {
    public static final int FreeUser = 0;
    public static final int NewUser = 1;
    public static final int PaidUser = 2;

    // Key of the folder that counts every audio file; listed first.
    public static final String All_Audio = "All Audio";
}
