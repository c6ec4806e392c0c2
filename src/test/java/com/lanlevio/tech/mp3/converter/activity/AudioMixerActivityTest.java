/*
 * Drives the two-audio mixer, opened through the chooser with tone3 and tone5. It checks the
 * labels, the preview's play and pause button, and the length and content of the saved mixes. text
 * joins what several views show. mix saves under a name and checks that the player screen is
 * started next.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;

import org.junit.Test;

import java.util.Locale;

public class AudioMixerActivityTest extends AppTest {
    private AudioMixerActivity mixer;

    /**
     * Each view's text is followed by one space and the last space is trimmed, so six labels read
     * as one string such as "tone5.mp3 0:05 53% ...".
     */
    private String text(int... ids) {
        String shown = "";
        for (int id : ids) {
            shown += ((TextView) mixer.findViewById(id)).getText() + " ";
        }
        return shown.trim();
    }

    private Uri mix(String name) throws Exception {
        Uri uri = save(mixer, R.id.mixAudioBtn, name);
        // Reading the next started activity takes it from the shadow's queue, so each mix call
        // checks its own launch.
        assertEquals(AudioPlayActivity.class.getName(),
                shadowOf(mixer).getNextStartedActivity().getComponent().getClassName());
        return uri;
    }

    @Test
    public void showsTheLongerFirstPreviewsAndMixesAsLongAsTheLongest() throws Exception {
        mixer = ChooseAudioActivityTest.chooseForTool(R.id.mixerBtn, "tone3", "tone5");
        // The 5 s tone is shown first although tone3 was tapped first, and both volume bars start
        // at 53%.
        assertEquals("tone5.mp3 0:05 53% tone3.mp3 0:03 53%", text(R.id.firstAudioNameTv, R.id.firstAudioLengthTv,
                R.id.firstAudioProgressTv, R.id.secondAudioNameTv, R.id.secondAudioLengthTv, R.id.secondAudioProgressTv));

        // The preview starts on opening; the button pauses and resumes it.
        ImageView play = mixer.findViewById(R.id.btnPlayPause);
        // Each pass checks first and clicks after. The three entries therefore expect playing at
        // the start, paused after one click and playing again after two.
        for (boolean playing : new boolean[]{true, false, true}) {
            assertEquals(playing, mixer.exoHelper.isPlaying());
            assertEquals(playing ? R.drawable.ic_pause : R.drawable.ic_play,
                    shadowOf(play.getDrawable()).getCreatedFromResId());
            play.performClick();
        }

        // The default mix lasts as long as the longest input, so about 5000 ms within 150 ms.
        assertEquals(5000, durationMs(mix("mixed")), 150);
    }

    @Test
    public void shortestMixGivesEachAudioItsBarsVolume() throws Exception {
        // Under this locale any decimal number formatted with the default locale uses a comma, and
        // the mix must still succeed.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        mixer = ChooseAudioActivityTest.chooseForTool(R.id.mixerBtn, "tone3", "tone5");
        // The first bar, shown with the 5 s tone, mutes it.
        ((SeekBar) mixer.findViewById(R.id.volumeAudioOneSB)).setProgress(0);
        ((SeekBar) mixer.findViewById(R.id.volumeAudioTwoSB)).setProgress(19);
        // A progress of 19 reads as 100% and a progress of 0 reads as 0%.
        assertEquals("0% 100%", text(R.id.firstAudioProgressTv, R.id.secondAudioProgressTv));
        // This option makes the mix end with the shorter input.
        mixer.findViewById(R.id.shortAudioTv).performClick();

        Uri uri = mix("short");
        // Cut to the shorter input, the mix lasts about 3000 ms.
        assertEquals(3000, durationMs(uri), 150);
        // With the 5 s tone muted, the mix's tone must be tone3's 440 Hz within 20 Hz.
        assertEquals(440, RearrangeAudioActivityTest.toneHz(uri, 3), 20);
    }
}
