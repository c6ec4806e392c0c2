/*
 * Exercises the single-audio player screen, opened on tone5 the way the editors open it. The
 * selected uri is put in the Singleton and the title is passed as the "fileName" extra. The tests
 * cover the shown times and play or pause, and that the seek-bar thread does not multiply on
 * resume. They also cover player release on back and on destroy, the share and open intents, and
 * the ringtone action that first asks for the write-settings permission. Every test calls play
 * first, which also fills the uri field that the assertions compare against.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class AudioPlayActivityTest extends AppTest {
    private Uri uri;

    /** Opens the player on tone5 as the editors do. */
    private AudioPlayActivity play() {
        // Looks up tone5's row id in the media store by its title and builds the content uri from
        // that id.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "title = ?", new String[]{"tone5"}, null)) {
            c.moveToFirst();
            uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        }
        // The intent carries only the title, so the uri is placed in the Singleton before the
        // screen starts.
        Singleton.getInstance().setSelectedUri(uri);
        return start(AudioPlayActivity.class, new Intent(app, AudioPlayActivity.class).putExtra("fileName", "tone5"));
    }

    private static String text(AudioPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesAndShowsTimes() throws Exception {
        AudioPlayActivity player = play();
        assertEquals("tone5", text(player, R.id.title));
        // 5.04 s of mp3 frames, shown rounded up to whole seconds
        assertEquals(durationMs(uri), player.seekBar.getMax());
        assertEquals("00 : 00 : 06", text(player, R.id.totalLengthTv));
        assertTrue(player.mediaPlayer.isPlaying());

        // idleFor advances the main looper's clock by 1.5 s so that posted updates run. waitFor
        // then lets the player's thread move the bar to at least 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("the elapsed time", () -> player.seekBar.getProgress() >= 1500);
        // Any elapsed time from 1500 ms up to 2000 ms is shown as 2 s.
        assertEquals("00 : 00 : 02", text(player, R.id.textView));

        player.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
    }

    /** The threads in the player's seek-bar loop, once new ones have had time to enter it. */
    private static long seekBarThreads() throws InterruptedException {
        // The 300 ms pause gives a thread started by a click time to enter run before the stacks
        // are sampled.
        Thread.sleep(300);
        // Counts live threads whose stack holds a run frame of the class named exactly
        // AudioPlayActivity. Frames of nested classes carry a "$" name and are not matched.
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace).anyMatch(frame ->
                frame.getClassName().equals(AudioPlayActivity.class.getName()) && frame.getMethodName().equals("run"))).count();
    }

    @Test
    public void resumesOnTheSameSeekBarThread() throws Exception {
        AudioPlayActivity player = play();
        long threads = seekBarThreads();
        // Six clicks make three pause and resume pairs, so the player ends up playing. The count
        // of looping threads must then equal the count taken before.
        for (int i = 0; i < 6; i++) {
            player.findViewById(R.id.btnPlayPause).performClick();
        }
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(threads, seekBarThreads());
    }

    @Test
    public void releasesThePlayerOnBackWhilePausedAndOnDestroy() {
        AudioPlayActivity player = play();
        // The player is kept before the clicks, so the same object can be checked once back has
        // been pressed.
        MediaPlayer paused = player.mediaPlayer;
        player.findViewById(R.id.btnPlayPause).performClick();
        player.findViewById(R.id.backBtn).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        // A second screen is built without the tone5 extra and is never paused, which shows that
        // destroy alone releases its player.
        ActivityController<AudioPlayActivity> screen = Robolectric.buildActivity(AudioPlayActivity.class).setup();
        MediaPlayer playing = screen.get().mediaPlayer;
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void sharesAndOpensWithAnotherApp() {
        AudioPlayActivity player = play();
        player.findViewById(R.id.shareLayout).performClick();
        Intent share = shared(player);
        // The shared stream must be the very uri that was selected.
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        player.findViewById(R.id.openLayout).performClick();
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(uri, open.getData());
    }

    /** What Settings.System.canWrite reads: the write-settings app op the user sets. */
    private void canWrite(int mode) {
        // Sets the write-settings app op for this app's uid and package. MODE_ERRORED makes
        // canWrite false and MODE_ALLOWED makes it true.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void ringtoneAsksForWriteSettingsFirst() {
        AudioPlayActivity player = play();
        canWrite(AppOpsManager.MODE_ERRORED);
        player.findViewById(R.id.ringToneLayout).performClick();
        // Accepting the dialog sends the user to the manage-write-settings screen for this
        // package, shown by the intent's action and "package:" data.
        confirm();
        Intent manage = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, manage.getAction());
        assertEquals("package:" + app.getPackageName(), manage.getDataString());
        // Without the permission, no ringtone setting is written.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        canWrite(AppOpsManager.MODE_ALLOWED);
        player.findViewById(R.id.ringToneLayout).performClick();
        assertEquals("Set to RingTone successfully", ShadowToast.getTextOfLatestToast());
        // Once the permission is granted, the stored ringtone uri ends with tone5's uri path.
        assertTrue(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)
                .endsWith(uri.getPath()));
    }
}
