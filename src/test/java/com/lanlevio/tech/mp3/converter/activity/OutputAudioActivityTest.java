package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.host.Device;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.view.videoRange.RangeSlider;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class OutputAudioActivityTest extends AppTest {

    /** Cuts 1 s to 4 s of tone5 into name.mp3, as Mp3CutterActivityTest does. */
    private static Uri cut(String name) throws Exception {
        Mp3CutterActivity cutter = ChooseAudioActivityTest.chooseForTool(R.id.cutterBtn, "tone5");
        ((RangeSlider) cutter.findViewById(R.id.mRangeSlider)).setRangeIndex(1, 4);
        cutter.findViewById(R.id.btnConfirm).performClick();
        answer(name);
        waitFor("the cut", cutter::isFinishing);
        return Singleton.getInstance().getSelectedUri();
    }

    private static RecyclerView list(OutputAudioActivity output, int rows) throws Exception {
        RecyclerView list = output.findViewById(R.id.recycler_view);
        waitFor(rows + " outputs", () -> list.getChildCount() == rows);
        return list;
    }

    /** Picks the entry id from the menu of the row showing title. */
    private static void menu(RecyclerView list, String title, int id) {
        View row = (View) find(list, TextView.class, title).getParent();
        while (row.findViewById(R.id.optionView) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.optionView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void listsOutputsNewestFirstPlaysAndDeletes() throws Exception {
        Uri first = cut("first");
        Uri second = cut("second");
        OutputAudioActivity output = start(OutputAudioActivity.class);
        RecyclerView list = list(output, 2);
        assertEquals("second", ((TextView) find(list.getChildAt(0), TextView.class)).getText());
        assertNull(find(list, TextView.class, "tone5"));

        tap(list, "second");
        AudioPlayActivity player = (AudioPlayActivity) next(output);
        assertEquals(second, Singleton.getInstance().getSelectedUri());
        assertEquals("second.mp3", ((TextView) player.findViewById(R.id.title)).getText());
        assertTrue(player.mediaPlayer.isPlaying());

        menu(list, "first", R.id.popup_song_delete);
        confirm();
        Device.confirmPendingDelete(output);
        assertEquals("Audio has been deleted", ShadowToast.getTextOfLatestToast());
        list(output, 1);
        assertNull(find(list, TextView.class, "first"));
        assertNull(column(first, "_id"));
    }

    @Test
    public void menuSharesAndCuts() throws Exception {
        Uri uri = cut("mine");
        OutputAudioActivity output = start(OutputAudioActivity.class);
        RecyclerView list = list(output, 1);
        menu(list, "mine", R.id.popup_song_share);
        Intent chooser = shadowOf(output).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        menu(list, "mine", 10);
        assertTrue(next(output) instanceof Mp3CutterActivity);
        assertEquals(uri, Singleton.getInstance().getSelectedAudioList().get(0).getUri());
    }

    @Test
    public void saysSoWhenThereAreNoOutputs() throws Exception {
        start(OutputAudioActivity.class);
        waitFor("the toast", () -> "No Extracted Audio Found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
