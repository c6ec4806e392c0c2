/*
 * Checks the single-file equalization tool from start to end. The audio is picked through the
 * chooser, and the screen's five bands appear while the source plays. Band 2 is then raised to the
 * top of its range and the result is saved. Finally, ffmpeg's volumedetect compares the saved
 * file's mean volume with the source's.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioEqualizationActivityTest extends AppTest {

    /** The mean volume (dB) ffmpeg's volumedetect reads from the decoded file. */
    private static double meanVolume(String path) throws Exception {
        // ffmpeg prints the volumedetect report on its error stream, so that stream is merged into
        // standard output to be read here.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-i", path, "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        // readAllBytes blocks until ffmpeg closes its output, so the whole report is present
        // before the pattern is searched.
        Matcher m = Pattern.compile("mean_volume: (\\S+) dB").matcher(new String(ffmpeg.getInputStream().readAllBytes()));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void raisesTheBandOfToneFour() throws Exception {
        AudioEqualizationActivity eq = ChooseAudioActivityTest.chooseForTool(R.id.equalizationBtn, "tone4");
        ViewGroup bands = eq.findViewById(R.id.equalizerContainer);
        waitFor("the bands", () -> bands.getChildCount() > 0);
        assertEquals(5, bands.getChildCount());
        assertTrue(eq.mediaPlayer.isPlaying());
        assertEquals("910HZ", ((TextView) bands.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        VerticalSeekBar band = (VerticalSeekBar) find(bands.getChildAt(2), VerticalSeekBar.class);
        // Moves the middle band, the one labelled 910HZ, to the top of its range.
        band.setProgress(band.getMax());
        eq.findViewById(R.id.closeBtn).performClick(); // releases the player only

        Uri uri = save(eq, R.id.btnConfirm, "eq");
        // The saved length must stay within 100 ms of the chosen source's length, so equalizing
        // neither trims nor pads the audio.
        assertEquals(durationMs(Singleton.getInstance().getSelectedAudioList().get(0).getUri()), durationMs(uri), 100);
        // The raised band must make the saved file more than 3 dB louder on average than the
        // source at srcPath.
        assertTrue(meanVolume(column(uri, "_data")) > meanVolume(eq.srcPath) + 3);
        assertTrue(next(eq) instanceof AudioPlayActivity);
    }
}
