/*
 * Checks the screen that sets the animated frame drawn around the equalizer. Its three bars update
 * their labels, the stored SharedPrefs values and the ImageProgress preview. The switch shows the
 * preview and runs its animation, and the equalizer then draws its frame with the stored values.
 * The tests also check that reopening shows the stored values and that leaving with the animation
 * on ends its thread.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;
import com.lanlevio.tech.mp3.converter.view.progressView.ImageProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EffectProgressSettingActivityTest extends AppTest {

    private static EffectProgressSettingActivity open() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.effectSettingBtn).performClick();
        return (EffectProgressSettingActivity) next(main);
    }

    private static SeekBar bar(EffectProgressSettingActivity settings, int id) {
        return settings.findViewById(id);
    }

    private static String text(EffectProgressSettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void barsSetThePreviewAndTheEqualizersFrame() throws Exception {
        EffectProgressSettingActivity settings = open();
        ImageProgress preview = settings.findViewById(R.id.image_progress);
        bar(settings, R.id.sb_strokeWidth).setProgress(80); // 0.5 + 80% of 11.5 px
        bar(settings, R.id.sb_roundRect).setProgress(25); // a quarter of the shorter side
        bar(settings, R.id.speedSeekBar).setProgress(3);
        // The expected roundness in px is a quarter of the preview's shorter side, read after
        // layout.
        int round = Math.min(preview.getWidth(), preview.getHeight()) / 4;
        // 0.5 + 0.8 × 11.5 = 9.7 is shown and stored as 9, so the width is cut down to a whole
        // number, not rounded.
        assertEquals("9", text(settings, R.id.edgeWidthTv));
        assertEquals("25", text(settings, R.id.roundRectValueTv));
        assertEquals("3", text(settings, R.id.speedTv));
        SharedPrefs prefs = new SharedPrefs(settings);
        assertEquals(9, prefs.getProgressWidth());
        assertEquals(round, prefs.getProgressRoundness());
        // A speed of 3 is stored as a 300 ms blink time.
        assertEquals(300, prefs.getProgressBlinkTime());
        assertEquals(9, preview.getStrokeWidth(), 0);
        assertEquals(round, preview.getRoundRect(), 0);

        settings.switchCompat.performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        // A rising counter shows that the animation thread is stepping the preview.
        waitFor("the preview to move", () -> settings.counter > 0);
        settings.switchCompat.performClick();
        assertEquals(View.GONE, preview.getVisibility());

        // The equalizer opened from a fresh home screen reads the same prefs and draws its frame
        // with them.
        ImageProgress frame = EqualizerActivityTest.open().findViewById(R.id.image_progress);
        assertEquals(9, frame.getStrokeWidth(), 0);
        assertEquals(round, frame.getRoundRect(), 0);
    }

    @Test
    public void reopenedItShowsAndKeepsTheStoredValues() throws Exception {
        // Values written before the screen opens must be shown, and must not be overwritten when
        // the screen sets up its bars.
        SharedPrefs prefs = new SharedPrefs(app);
        prefs.setProgressWidth(9);
        prefs.setProgressRoundness(50);
        EffectProgressSettingActivity settings = open();

        assertEquals("9", text(settings, R.id.edgeWidthTv));
        assertEquals(9, prefs.getProgressWidth());
        assertEquals(50, prefs.getProgressRoundness());
        // The stored roundness of 50 reaches the preview unchanged as its corner value.
        assertEquals(50, ((ImageProgress) settings.findViewById(R.id.image_progress)).getRoundRect(), 0);
    }

    @Test
    public void leavingWithTheAnimationOnStopsIt() throws Exception {
        ActivityController<EffectProgressSettingActivity> screen =
                Robolectric.buildActivity(EffectProgressSettingActivity.class).setup();
        screen.get().switchCompat.performClick();
        // The thread is taken just after the switch starts it. join then waits up to 2 s for it to
        // end after destroy.
        Thread animation = screen.get().mThread;
        screen.pause().stop().destroy();
        animation.join(2000);
        assertFalse(animation.isAlive());
    }
}
