/*
 * Checks where the launch screen goes next. A free user stays until the start button is pressed,
 * then goes home, or to the permission gate if media permissions are denied. An owner of the
 * remove_ads purchase goes straight home. Purchases live in the static OwnedPurchases, so each
 * test adds what it needs and the after-hook empties it.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;
import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;

import org.junit.After;
import org.junit.Test;

public class StartActivityTest extends AppTest {

    @After
    public void unpaid() {
        // Without clearing, a purchase added by one test would make later tests behave as paid.
        OwnedPurchases.clear();
    }

    @Test
    public void freeUserWaitsForStartThenGoesHome() {
        StartActivity activity = start(StartActivity.class);
        // Nothing starts on its own for a free user, and the my_template view stays hidden.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.my_template).getVisibility());

        activity.findViewById(R.id.start_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutPermissionsOpensTheGate() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity activity = start(StartActivity.class);
        activity.findViewById(R.id.start_btn).performClick();

        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidUserGoesStraightOn() throws Exception {
        // A remove_ads purchase held in OwnedPurchases is enough to skip the start button.
        OwnedPurchases.add(new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":0}", ""));
        StartActivity activity = start(StartActivity.class);

        // No click is made: the activity opens home and finishes during start.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
