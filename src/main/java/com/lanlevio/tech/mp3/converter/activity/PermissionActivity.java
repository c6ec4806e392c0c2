/*
 * Holds the user on this screen until the permissions checked by the base class are granted, then
 * opens MainActivity. A grant is detected both on the button tap and in onResume, and back needs
 * two presses to exit.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Utility;

public class PermissionActivity extends BaseActivity {

    /**
     * Set by the first back press and never cleared, so any later back press exits.
     */
    boolean isBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        TextView titleTv = findViewById(R.id.toolBarTitle);
        titleTv.setText("Permission Required");
        if (getIntent() != null) {
            isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        }
        Utility.logCatMsg("isFromMain " + isFromMain);
        starterActivity = new Intent(this, MainActivity.class);
        findViewById(R.id.btnPermission).setOnClickListener(view -> {
            if (checkAndAskPermission()) {
                startActivity(starterActivity);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning from the system permission prompt: once permissions are granted,
        // MainActivity starts and this screen finishes, so back does not return here.
        if (hasPermissions()) {
            startActivity(starterActivity);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if (isBackPressed) {
            super.onBackPressed();
        } else {
            Utility.Toast(this, "Press again to exit");
            isBackPressed = true;
        }

    }
}
