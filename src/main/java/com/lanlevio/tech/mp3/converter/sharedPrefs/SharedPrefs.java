/*
 * Wraps one private preferences file under a fixed name, pairing each setter with a getter on the
 * same key. Every setter writes through one shared editor and then calls commit, which writes
 * synchronously before returning. Getters fall back to defaults when a key is absent: 1 for both
 * counters, 30, 5 and 100 for the progress values, false for the grid flags, an empty string for
 * the stored text, and Const.NewUser for the user type.
 */
package com.lanlevio.tech.mp3.converter.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevio.tech.mp3.converter.Utility.Const;

public class SharedPrefs {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    public SharedPrefs(Context context) {


        // With a null context, prefs and editor stay null, so any later getter or setter on that
        // instance throws a NullPointerException.
        if (context != null) {

            this.context = context;
            prefs = context.getSharedPreferences(
                    "calculator_locker", Context.MODE_PRIVATE);
            // The editor is created once and reused by every setter; since each setter commits on
            // its own, several values are never batched into one write.
            editor = prefs.edit();

        }
    }

    public void setRateClickCount(int rateClickCount) {
        editor.putInt("rateCount", rateClickCount);
        editor.commit();
    }

    public int getGetRateClickCount() {
        return prefs.getInt("rateCount", 1);
    }

    public void setCount(int count) {
        editor.putInt("count", count);
        editor.commit();
    }

    public int getGetCount() {
        return prefs.getInt("count", 1);
    }

    public void setSerializableObject(String object) {
        editor.putString("SerializableObject", object);
        editor.commit();
    }

    public String getSerializableObject() {
        return prefs.getString("SerializableObject", "");
    }

    public void setFolderInGridView(boolean folderInGridView) {
        editor.putBoolean("folderInGridView", folderInGridView);
        editor.commit();
    }

    public boolean isFolderInGridView() {
        return prefs.getBoolean("folderInGridView", false);
    }

    public void setShowVideoInGridView(boolean showVideoInGridView) {
        editor.putBoolean("showVideoInGridView", showVideoInGridView);
        editor.commit();
    }

    public boolean isShowVideoInGridView() {
        return prefs.getBoolean("showVideoInGridView", false);
    }

    public void setProgressWidth(int progressWidth) {
        editor.putInt("progressWidth", progressWidth);
        editor.commit();
    }

    public int getProgressWidth() {
        return prefs.getInt("progressWidth", 30);
    }


    public void setProgressRoundness(int progressRoundness) {
        editor.putInt("progressRoundness", progressRoundness);
        editor.commit();
    }

    public int getProgressRoundness() {
        return prefs.getInt("progressRoundness", 5);
    }


    /**
     * Keys are case-sensitive, so this capitalised key must be read with exactly the same
     * spelling.
     */
    public void setProgressBlinkTime(int ProgressBlinkTime) {
        editor.putInt("ProgressBlinkTime", ProgressBlinkTime);
        editor.commit();
    }

    public int getProgressBlinkTime() {
        return prefs.getInt("ProgressBlinkTime", 100);
    }


    /**
     * The key is userType rather than the parameter's name, and getAppUserType reads that same
     * key.
     */
    public void setAppUserType(int appUserType) {
        editor.putInt("userType", appUserType);
        editor.commit();
    }

    public int getAppUserType() {
        return prefs.getInt("userType", Const.NewUser);
    }
}
