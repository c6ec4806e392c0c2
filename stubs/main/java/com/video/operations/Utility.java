package com.video.operations;

import android.util.Log;

/**
 * Stand-in for the FFmpeg wrapper library's logging helper.
 */
public class Utility {
    public static void logCatMsg(String msg) {
        Log.d("FFmpeg", msg);
    }
}
