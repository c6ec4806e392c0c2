/*
 * Tests the audio chooser opened from the home screen's tool buttons. It also supplies
 * chooseForTool, which the editor tests use to reach their screens. open keeps the chooser and its
 * list in fields and waits until all three audio rows are bound. row reads a folder row's name and
 * count, and started reads the next activity the chooser launched. The tests cover the folder
 * filter, the mixer's rule of exactly two items and each row menu action.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.host.Device;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

public class ChooseAudioActivityTest extends AppTest {

    /**
     * From the home, presses the tool's button, taps the titles in the chooser (then Next in mix
     * and merge) and returns the editor it opens.
     */
    static <T extends Activity> T chooseForTool(int button, String... titles) throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(button).performClick();
        ChooseAudioActivity chooser = (ChooseAudioActivity) next(main);
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // The list fills in the background, so the taps wait until at least one row is bound.
        waitFor("the audio list", () -> list.getChildCount() > 0);
        for (String title : titles) {
            tap(list, title);
        }
        // Next is pressed only when it is shown. Otherwise the taps alone must already have
        // started the editor that next reads.
        if (chooser.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE) {
            chooser.findViewById(R.id.btnNext).performClick();
        }
        // The editor's type comes from the caller's T, so a wrong T fails where the caller assigns
        // the result.
        @SuppressWarnings("unchecked")
        T editor = (T) next(chooser);
        return editor;
    }

    private ChooseAudioActivity chooser;
    private RecyclerView list;

    private void open(int button) throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(button).performClick();
        chooser = (ChooseAudioActivity) next(main);
        list = chooser.findViewById(R.id.recycler_view);
        // Three rows are the three mp3 files in Music and Ringtones; the two mp4 files are not
        // listed.
        waitFor("the audio list", () -> list.getChildCount() == 3);
    }

    private String started() {
        // Reading the next started intent removes it from the queue, so each call sees the
        // following launch.
        return shadowOf(chooser).getNextStartedActivity().getComponent().getClassName();
    }

    private static String row(RecyclerView rows, int i) {
        View row = rows.getChildAt(i);
        return ((TextView) row.findViewById(R.id.folderNameTv)).getText() + " "
                + ((TextView) row.findViewById(R.id.audioCounterTv)).getText();
    }

    /**
     * The 1000dp tall screen gives the folder list room to lay out each of its three rows as a
     * child view, which row and tap read.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void foldersCountTheirAudioAndFilterTheList() throws Exception {
        open(R.id.cutterBtn);
        RecyclerView folders = chooser.findViewById(R.id.folderRecyclerView);
        assertEquals("All Audio 3", row(folders, 0));
        // The order of the two folders after All Audio is not fixed, so they are compared as a
        // set.
        assertEquals(Set.of("Music 2", "Ringtones 1"), Set.of(row(folders, 1), row(folders, 2)));

        tap(folders, "Ringtones");
        waitFor("Ringtones' audio", () -> list.getChildCount() == 1 && find(list, TextView.class, "tone4") != null);
        tap(folders, "All Audio");
        waitFor("all audio", () -> list.getChildCount() == 3);
        tap(folders, "Music");
        waitFor("Music's audio", () -> list.getChildCount() == 2);
        // Deleting goes through the app's confirm dialog and then the device's pending-delete
        // confirmation, after which the Music filter holds one item.
        menu(list, "tone3", R.id.popup_song_delete);
        confirm();
        Device.confirmPendingDelete(chooser);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void mixTogglesTheTappedAudioAndNeedsExactlyTwo() throws Exception {
        open(R.id.mixerBtn);
        for (String title : new String[]{"tone3", "tone5", "tone4"}) {
            tap(list, title);
        }
        chooser.findViewById(R.id.btnNext).performClick();
        // With three audio selected, Next only shows a toast and starts no screen.
        assertEquals("Select exactly two audio", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // Tapping tone4 again deselects it and leaves exactly two, so Next then opens the mixer.
        tap(list, "tone4");
        chooser.findViewById(R.id.btnNext).performClick();
        assertEquals(AudioMixerActivity.class.getName(), started());
    }

    @Test
    public void rowMenuPlaysSharesSetsTheRingtoneDeletesAndCuts() throws Exception {
        open(R.id.cutterBtn);
        menu(list, "tone5", R.id.popup_song_play);
        assertEquals(AudioPlayActivity.class.getName(), started());
        menu(list, "tone5", R.id.popup_song_share);
        Intent share = shared(chooser);
        assertEquals("tone5.mp3", column(share.getParcelableExtra(Intent.EXTRA_STREAM), "_display_name"));
        assertEquals("audio/*", share.getType());
        menu(list, "tone4", R.id.popup_set_as_ringTone);
        // The row menu makes the system's default ringtone point at tone4's row.
        assertEquals("tone4.mp3", column(RingtoneManager.getActualDefaultRingtoneUri(app,
                RingtoneManager.TYPE_RINGTONE), "_display_name"));

        menu(list, "tone3", R.id.popup_song_delete);
        confirm();
        Device.confirmPendingDelete(chooser);
        waitFor("the row to go", () -> list.getChildCount() == 2);
        assertEquals("Audio has been deleted", ShadowToast.getTextOfLatestToast());
        // Deleting also removes the file itself from external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/tone3.mp3").exists());

        // Picking item 10 opens the cutter with tone5 as the first selected audio.
        menu(list, "tone5", 10);
        assertEquals(Mp3CutterActivity.class.getName(), started());
        assertEquals("tone5", Singleton.getInstance().getSelectedAudioList().get(0).getTitle());
    }
}
