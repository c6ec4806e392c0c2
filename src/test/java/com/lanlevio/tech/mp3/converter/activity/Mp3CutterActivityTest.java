package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.widget.LinearLayout;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.view.seekbar.TextSeekBar;
import com.lanlevio.tech.mp3.converter.view.videoRange.RangeSlider;

import org.junit.Test;

public class Mp3CutterActivityTest extends AppTest {

    /** From the home, cuts 1 s to 4 s of tone5 into name.mp3 and returns its Uri in the store. */
    static Uri cut(String name) throws Exception {
        Mp3CutterActivity cutter = ChooseAudioActivityTest.chooseForTool(R.id.cutterBtn, "tone5");
        ((RangeSlider) cutter.findViewById(R.id.mRangeSlider)).setRangeIndex(1, 4);
        cutter.findViewById(R.id.btnConfirm).performClick();
        answer(name);
        waitFor("the cut", cutter::isFinishing);
        return Singleton.getInstance().getSelectedUri();
    }

    @Test
    public void cutsOneToFourIntoThreeSeconds() throws Exception {
        Uri uri = cut("cut");
        assertEquals("cut.mp3", column(uri, "_display_name"));
        assertEquals(3000, durationMs(uri), 100);
    }

    @Test
    public void aMovedBandIsCutThroughTheEqualizer() throws Exception {
        Mp3CutterActivity cutter = ChooseAudioActivityTest.chooseForTool(R.id.cutterBtn, "tone5");
        // The 910 Hz band's bar up to +12 dB.
        ((TextSeekBar) ((LinearLayout) cutter.findViewById(R.id.equalizerContainer)).getChildAt(2)).setProgress(2700);
        ((RangeSlider) cutter.findViewById(R.id.mRangeSlider)).setRangeIndex(1, 4);
        cutter.findViewById(R.id.btnConfirm).performClick();
        answer("eq");
        waitFor("the cut", cutter::isFinishing);
        assertEquals(1200, cutter.equalizer.getBandLevel((short) 2));
        assertEquals(3000, durationMs(Singleton.getInstance().getSelectedUri()), 100);
    }
}
