/*
 * Checks the video trimmer, reached by tapping clip.mp4 in the Movies folder. trimmer waits until
 * the range slider's right end reads 20, the clip's 20 seconds, before returning. drag moves a pin
 * by sending touch events at positions computed from the slider width. Tests save with the convert
 * button and measure the file, check that an empty name only toasts, check that the video format
 * keeps both streams, and check that the screen's repeating task leaves the main queue once
 * destroyed.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.view.videoRange.RangeSlider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class VideoTrimmerActivityTest extends AppTest {

    /** Opens the trimmer on Movies/clip.mp4 from its folder, once the video plays. */
    private static VideoTrimmerActivity trimmer() throws Exception {
        VideoListActivity list = VideoListActivityTest.openFolder("Movies", false);
        tap(VideoListActivityTest.list(list), "clip.mp4");
        VideoTrimmerActivity trimmer = (VideoTrimmerActivity) next(list);
        RangeSlider slider = trimmer.findViewById(R.id.mRangeSlider);
        waitFor("the video", () -> slider.getRightIndex() == 20);
        return trimmer;
    }

    /** Drags the slider's pin from one second to another. */
    private static void drag(RangeSlider slider, int from, int to) {
        // Each end is taken to hold a 12 dp pin, leaving width − 2·pin for 20 one-second steps;
        // with density 1 and width 264, pin is 12, step is 12, and second 5 lands at x = 12 + 5·12
        // = 72.
        float pin = 12 * slider.getResources().getDisplayMetrics().density;
        float step = (slider.getWidth() - 2 * pin) / 20;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Down is at the from second, move and up at the to second, all with the same time and
            // y = 10.
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], pin + (i == 0 ? from : to) * step, 10, 0));
        }
    }

    @Test
    public void cutsFiveToTwelveOfTheVideoIntoSevenSecondsOfAudio() throws Exception {
        VideoTrimmerActivity trimmer = trimmer();
        RangeSlider slider = trimmer.findViewById(R.id.mRangeSlider);
        // Moving the left pin from 0 to 5 and the right pin from 20 to 12 keeps 12 − 5 = 7 s.
        drag(slider, 0, 5);
        drag(slider, 20, 12);
        assertEquals("00 : 05", ((TextView) trimmer.findViewById(R.id.startTimeTv)).getText().toString());
        assertEquals("00 : 12", ((TextView) trimmer.findViewById(R.id.endTimeTv)).getText().toString());

        Uri uri = save(trimmer, R.id.convertIv, "part");
        assertEquals(7000, durationMs(uri), 100);
        AudioPlayActivity player = (AudioPlayActivity) next(trimmer);
        assertEquals("part", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // The player's seek bar maximum is the audio length in ms, again about 7000.
        assertEquals(7000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax(), 100);
    }

    /** Whether the main thread's queue holds task. */
    private static boolean queued(Runnable task) {
        // Walks the main queue's linked list of pending messages by reflection, comparing each
        // callback with the task by identity.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == task) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void stopsLoopingTheRangeOnceDestroyed() throws Exception {
        // Opening the trimmer through the folder first leaves clip.mp4 selected, so the screen
        // built directly below loads the same video.
        trimmer();
        ActivityController<VideoTrimmerActivity> screen = Robolectric.buildActivity(VideoTrimmerActivity.class).setup();
        RangeSlider slider = screen.get().findViewById(R.id.mRangeSlider);
        waitFor("the video", () -> slider.getRightIndex() == 20);
        // The activity's runnable field is the repeating task looked for in the queue.
        Runnable check = ReflectionHelpers.getField(screen.get(), "runnable");
        assertTrue(queued(check));
        // After destroy, 2 s of idling runs anything still pending, and the task must not put
        // itself back in the queue.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(queued(check));
    }

    @Test
    public void emptyNameOnlyToasts() throws Exception {
        VideoTrimmerActivity trimmer = trimmer();
        saveUnnamed(trimmer, R.id.convertIv);
        assertNull(shadowOf(trimmer).getNextStartedActivity());
    }

    @Test
    public void mp4KeepsTheVideoUnderAnMp3Name() throws Exception {
        VideoTrimmerActivity trimmer = trimmer();
        // Switching to the video format with the range left whole keeps all 20 s.
        trimmer.findViewById(R.id.fileFormatVideoTv).performClick();
        Uri uri = save(trimmer, R.id.convertIv, "whole");
        assertEquals(20000, durationMs(uri), 100);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", column(uri, "_data")).start();
        // ffprobe prints one stream type per line, and the file must hold a video stream followed
        // by an audio stream.
        assertEquals("video\naudio\n", new String(probe.getInputStream().readAllBytes()));
    }
}
