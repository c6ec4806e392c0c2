/*
 * Checks the gate screen shown while media permissions are missing; each test starts with all four
 * media and storage permissions denied. One test follows a request, a grant, and the pause and
 * resume after which the screen must move on to the home screen. The other checks the
 * press-twice-to-exit back handling.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PermissionActivityTest extends AppTest {
    private static final String[] MEDIA = {READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE};

    @Before
    public void deny() {
        shadowOf(app).denyPermissions(MEDIA);
    }

    @Test
    public void asksThenGoesHomeOnceGranted() {
        ActivityController<PermissionActivity> gate = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = gate.get();
        activity.findViewById(R.id.btnPermission).performClick();
        // Only the two media permissions are requested, not the older storage ones that are also
        // in MEDIA.
        assertArrayEquals(new String[]{READ_MEDIA_AUDIO, READ_MEDIA_VIDEO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The one intent started is the request itself, which names no component, and nothing
        // else, such as the home screen, has been started.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(MEDIA);
        // The grant happens outside the screen, so a pause and resume gives it the chance to see
        // it.
        gate.pause().resume();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstBackWarnsSecondLeaves() {
        PermissionActivity activity = start(PermissionActivity.class);
        // The first back press only warns; the second finishes the screen.
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
