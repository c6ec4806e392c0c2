/*
 * Exercises the audio cutter. The shared cut helper picks tone5 from the home through the cutter
 * tool, sets the range slider to seconds 1 to 4 and saves, and the output tests reuse it to create
 * files. Tests check the saved length and that a raised equalizer band is kept while cutting.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.widget.LinearLayout;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.view.seekbar.TextSeekBar;
import com.lanlevio.tech.mp3.converter.view.videoRange.RangeSlider;

import org.junit.Test;

public class Mp3CutterActivityTest extends AppTest {

    /** From the home, cuts 1 s to 4 s of tone5 into name.mp3 and returns its Uri in the store. */
    static Uri cut(String name) throws Exception {
        Mp3CutterActivity cutter = ChooseAudioActivityTest.chooseForTool(R.id.cutterBtn, "tone5");
        ((RangeSlider) cutter.findViewById(R.id.mRangeSlider)).setRangeIndex(1, 4);
        return save(cutter, R.id.btnConfirm, name);
    }

    @Test
    public void cutsOneToFourIntoThreeSeconds() throws Exception {
        // Seconds 1 to 4 leave 4 − 1 = 3 s, so about 3000 ms, within 100 ms.
        assertEquals(3000, durationMs(cut("cut")), 100);
    }

    @Test
    public void aMovedBandIsCutThroughTheEqualizer() throws Exception {
        Mp3CutterActivity cutter = ChooseAudioActivityTest.chooseForTool(R.id.cutterBtn, "tone5");
        // The 910 Hz band's bar up to +12 dB.
        ((TextSeekBar) ((LinearLayout) cutter.findViewById(R.id.equalizerContainer)).getChildAt(2)).setProgress(2700);
        ((RangeSlider) cutter.findViewById(R.id.mRangeSlider)).setRangeIndex(1, 4);
        Uri uri = save(cutter, R.id.btnConfirm, "eq");
        // Band 2 is the same index as the container child moved above, and the saved range must
        // still last 3 s.
        assertEquals(1200, cutter.equalizer.getBandLevel((short) 2));
        assertEquals(3000, durationMs(uri), 100);
    }
}
