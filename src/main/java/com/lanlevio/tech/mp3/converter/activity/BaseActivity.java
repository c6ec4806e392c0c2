package com.lanlevio.tech.mp3.converter.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the screens that need the media read permissions before going on.
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean isFromMain;
    // The screen to open once the permissions are held.
    protected Intent starterActivity;

    /**
     * READ_MEDIA_AUDIO and READ_MEDIA_VIDEO from Android 13 on, READ_EXTERNAL_STORAGE below.
     */
    private static String[] mediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    protected boolean hasPermissions() {
        for (String permission : mediaPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permissions are held; otherwise asks for them and returns false. The caller
     * goes on in onResume once they are granted.
     */
    protected boolean checkAndAskPermission() {
        if (hasPermissions()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, mediaPermissions(), 1);
        return false;
    }
}
