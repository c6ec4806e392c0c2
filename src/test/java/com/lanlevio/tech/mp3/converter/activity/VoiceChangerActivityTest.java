/*
 * Drives the voice changer screen under Robolectric with the tone4 file picked through
 * ChooseAudioActivityTest.chooseForTool. The tests set the tone, tempo and speed bars through move
 * and check the label each bar shows, then save and check the length of the result within 100 ms.
 * They also check that the preview player is released on destroy, that a file that cannot be
 * played gets no player, and that saving with an empty name does nothing.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.view.seekbar.TextSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Locale;

public class VoiceChangerActivityTest extends AppTest {

    /**
     * Returns the text that the bar's own tv_progress child shows after setProgress, so the
     * assertions see the formatted label and not the raw progress.
     */
    private static String move(TextSeekBar bar, int progress) {
        bar.setProgress(progress);
        return ((TextView) bar.findViewById(R.id.tv_progress)).getText().toString();
    }

    @Test
    public void changesToneFourAtSpeedOneAndAHalf() throws Exception {
        VoiceChangerActivity changer = ChooseAudioActivityTest.chooseForTool(R.id.voiceChangerBtn, "tone4");
        assertEquals("tone4.mp3", ((TextView) changer.findViewById(R.id.title)).getText().toString());
        waitFor("the preview", () -> changer.mediaPlayer.isPlaying());
        assertEquals("5.0", move(changer.toneSeekBar, 20));
        assertEquals("1.00", move(changer.tempoSeekBar, 50));
        assertEquals("1.50", move(changer.speedSeekBar, 100));

        Uri uri = save(changer, R.id.btnConfirm, "voice");
        // Saved without moving a bar, the file lasts 4000 ms (see
        // closedPreviewStillChangesTheWholeFile); at speed 1.50 that becomes 4000 / 1.5 ≈ 2667 ms.
        assertEquals(2667, durationMs(uri), 100);
        assertTrue(next(changer) instanceof AudioPlayActivity);
    }

    @Test
    public void factorsKeepAPointWhereTheLocaleWritesAComma() throws Exception {
        // A German default locale writes 0.75 as "0,75"; the assertions require the labels to keep
        // a point anyway.
        Locale.setDefault(Locale.GERMANY);
        VoiceChangerActivity changer = ChooseAudioActivityTest.chooseForTool(R.id.voiceChangerBtn, "tone4");
        assertEquals("0.75", move(changer.tempoSeekBar, 25));
        assertEquals("1.25", move(changer.speedSeekBar, 75));
    }

    @Test
    public void closedPreviewStillChangesTheWholeFile() throws Exception {
        VoiceChangerActivity changer = ChooseAudioActivityTest.chooseForTool(R.id.voiceChangerBtn, "tone4");
        changer.findViewById(R.id.closeBtn).performClick();
        assertEquals(4000, durationMs(save(changer, R.id.btnConfirm, "closed")), 100);
    }

    @Test
    public void destroyReleasesThePreviewAndAnUnplayableFileHasNone() throws Exception {
        ChooseAudioActivityTest.chooseForTool(R.id.voiceChangerBtn, "tone4");
        // A second screen is built from the selection that chooseForTool left, so that this
        // controller can destroy it; END is the shadow player's state after release().
        ActivityController<VoiceChangerActivity> screen = Robolectric.buildActivity(VoiceChangerActivity.class).setup();
        MediaPlayer player = screen.get().mediaPlayer;
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        File text = File.createTempFile("notes", ".mp3");
        // An empty temp file named .mp3 is put first in the selected list; it holds no audio, so
        // the new screen must create no player.
        Singleton.getInstance().getSelectedAudioList().add(0, new ModelAudio(0, text.getPath(), "0", "notes",
                "notes.mp3", "", "", true, Uri.fromFile(text)));
        assertNull(start(VoiceChangerActivity.class).mediaPlayer);
    }

    @Test
    public void emptyNameOnlyToastsAndConvertsNothing() throws Exception {
        VoiceChangerActivity changer = ChooseAudioActivityTest.chooseForTool(R.id.voiceChangerBtn, "tone4");
        saveUnnamed(changer, R.id.btnConfirm);
        assertFalse(changer.isFinishing());
        assertNull(shadowOf(changer).getNextStartedActivity());
    }
}
