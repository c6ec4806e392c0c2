package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class EqualizerActivityTest extends AppTest {
    /**
     * Band levels in millibels that the preset at spinner position 2 puts on the five bands.
     */
    private static final int[] CLASSICAL = {500, 300, -200, 400, 400};

    /**
     * Settings keeps static state between screens, so each test starts as a first visit.
     * stopFrames clears isTaskRunning afterwards, so frames started in one test do not carry into
     * the next.
     */
    @Before
    public void firstVisit() {
        Settings.equalizerModel = null;
        Settings.isEqualizerReloaded = false;
        Settings.presetPos = 0;
    }

    @After
    public void stopFrames() {
        EqualizerActivity.isTaskRunning = false;
    }

    /** Opens the equalizer from the home and waits for the first audio to play. */
    static EqualizerActivity open() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.equalizerBtn).performClick();
        EqualizerActivity eq = (EqualizerActivity) next(main);
        // The player is created only after the audio list loads, so it is checked for null before
        // isPlaying.
        waitFor("the first audio to play", () -> eq.mediaPlayer != null && eq.mediaPlayer.isPlaying());
        return eq;
    }

    /** A finger put on view at (x, y) and moved to (toX, y). */
    private static void drag(View view, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        // The events come at 0, 50 and 99 ms after the touch starts, all at the same y, so only x
        // changes.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choosePreset(EqualizerActivity eq, int position) {
        ((Spinner) eq.findViewById(R.id.equalizer_preset_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves band 2's slider to its top: +15 dB. */
    private static void raiseBand2(EqualizerActivity eq) {
        SeekBar bar = eq.seekBarFinal[2];
        // Dragging from the centre to the right edge puts the slider at its maximum, which the
        // check shows is +1500 mB on band 2.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth());
        assertEquals(1500, eq.mEqualizer.getBandLevel((short) 2));
    }

    @Test
    public void playsTheFirstAudioAndItsControlsSetTheEffects() throws Exception {
        EqualizerActivity eq = open();
        assertEquals(durationMs(eq.allAudioFilesList.get(0).getUri()), eq.mediaPlayer.getDuration());
        Spinner presets = eq.findViewById(R.id.equalizer_preset_spinner);
        // The spinner lists Custom at position 0 and Flat at position 4.
        assertEquals("Custom", presets.getItemAtPosition(0));
        assertEquals("Flat", presets.getItemAtPosition(4));

        choosePreset(eq, 2);
        for (short band = 0; band < 5; band++) {
            assertEquals(CLASSICAL[band], eq.mEqualizer.getBandLevel(band));
            // Progress is the level plus 1500. For example, -200 mB shows as 1300, so progress 0
            // to 3000 spans -1500 to +1500 mB.
            assertEquals(CLASSICAL[band] + 1500, eq.seekBarFinal[band].getProgress());
        }
        raiseBand2(eq);
        // Moving a slider by hand puts the spinner back on Custom.
        assertEquals(0, presets.getSelectedItemPosition());

        View bass = eq.findViewById(R.id.controllerBass);
        View room = eq.findViewById(R.id.controller3D);
        drag(bass, bass.getWidth() / 2f, bass.getHeight(), bass.getWidth() / 2f); // right round: 19
        drag(room, room.getWidth() / 2f, 0, room.getWidth() / 2f); // half way: 10
        // The bass knob turned fully round gives BassBoost's highest strength, 1000, and the room
        // knob half way selects the large-room reverb.
        assertEquals(1000, eq.bassBoost.getRoundedStrength());
        assertEquals(PresetReverb.PRESET_LARGEROOM, eq.presetReverb.getPreset());

        View frame = eq.findViewById(R.id.image_progress);
        // The effects stay off until the switch turns all three on.
        assertFalse(eq.mEqualizer.getEnabled());
        eq.equalizerSwitch.performClick();
        assertTrue(eq.mEqualizer.getEnabled() && eq.bassBoost.getEnabled() && eq.presetReverb.getEnabled());
        assertEquals(View.VISIBLE, frame.getVisibility());
        // A rising counter shows that the frame loop is running while the switch is on.
        waitFor("the frame to move", () -> eq.counter > 0);
        eq.equalizerSwitch.performClick();
        assertFalse(eq.mEqualizer.getEnabled() || eq.bassBoost.getEnabled() || eq.presetReverb.getEnabled());
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void pickingAnotherAudioPlaysItWithTheSameEqualizer() throws Exception {
        EqualizerActivity eq = open();
        choosePreset(eq, 10); // Rock, the last preset
        Equalizer first = eq.mEqualizer;
        eq.findViewById(R.id.btnSlideUpBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bottom sheet is the only fragment, so it sits at index 0.
        DialogFragment sheet = (DialogFragment) eq.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) sheet.getView();
        assertEquals(3, list.getCount());
        // The sheet lists the three audio files, with the one playing, the first, checked.
        assertEquals(0, list.getCheckedItemPosition());

        // Picking row 1 plays the second audio and closes the sheet, so its dialog is then null.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eq.mediaPlayer.isPlaying());
        long second = durationMs(eq.allAudioFilesList.get(1).getUri());
        assertEquals(second, eq.mediaPlayer.getDuration());
        // The two durations differ, which shows that a different file was loaded.
        assertNotEquals(durationMs(eq.allAudioFilesList.get(0).getUri()), second);
        assertNull(sheet.getDialog());
        // The new audio's effects keep the preset, stay off as the switch shows, and the sliders work;
        // the first audio's effects are released.
        assertEquals(500, eq.mEqualizer.getBandLevel((short) 4));
        assertFalse(eq.mEqualizer.getEnabled() || eq.bassBoost.getEnabled());
        // A released effect throws IllegalStateException when used, which shows the first
        // Equalizer was released.
        assertThrows(IllegalStateException.class, first::getEnabled);
        raiseBand2(eq);
    }

    @Test
    public void leavingReleasesThePlayerAndStopsTheFrames() throws Exception {
        // Runs twice, once pressing back before teardown and once with teardown alone, each time
        // paused and with the frames on.
        for (boolean back : new boolean[]{true, false}) {
            ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
            EqualizerActivity eq = screen.get();
            waitFor("the first audio to play", () -> eq.mediaPlayer != null && eq.mediaPlayer.isPlaying());
            eq.findViewById(R.id.btnPlayPause).performClick(); // paused
            eq.equalizerSwitch.performClick(); // frames on
            if (back) {
                eq.onBackPressed();
            }
            screen.pause().stop().destroy();
            // In both cases the player must reach END and the frame flag must be cleared.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(eq.mediaPlayer).getState());
            assertFalse(EqualizerActivity.isTaskRunning);
        }
    }

    @Test
    public void withoutAudioItOnlySaysSo() throws Exception {
        // Deleting every audio row before opening leaves the equalizer with an empty list.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.equalizerBtn).performClick();
        EqualizerActivity eq = (EqualizerActivity) next(main);
        waitFor("the toast", () -> "No Audio Found".equals(ShadowToast.getTextOfLatestToast()));
        eq.findViewById(R.id.btnSlideUpBtn).performClick();
        eq.findViewById(R.id.btnPlayPause).performClick();
        // Two toasts in all and no fragment show that neither button opened the sheet or a player
        // without audio.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(eq.getSupportFragmentManager().getFragments().isEmpty());
        assertNull(eq.mediaPlayer);
    }
}
