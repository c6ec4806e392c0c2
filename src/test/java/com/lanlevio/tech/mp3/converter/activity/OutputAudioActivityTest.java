/*
 * Checks the screen that lists saved outputs, using the cutter test to create them first. Each
 * test waits until the list shows the expected row count before touching rows. It then drives taps
 * and row menus: playing, deleting after both confirmations, sharing, and reopening an output in
 * the cutter. Two tests cover the empty case, once with no outputs and once with no media provider
 * to ask, and both expect the same toast.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.host.Device;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class OutputAudioActivityTest extends AppTest {

    /**
     * Returns the list once it shows exactly rows rows; the delete test calls it again to wait for
     * the list to shrink.
     */
    private static RecyclerView list(OutputAudioActivity output, int rows) throws Exception {
        RecyclerView list = output.findViewById(R.id.recycler_view);
        waitFor(rows + " outputs", () -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void listsOutputsNewestFirstPlaysAndDeletes() throws Exception {
        Uri first = Mp3CutterActivityTest.cut("first");
        Uri second = Mp3CutterActivityTest.cut("second");
        OutputAudioActivity output = start(OutputAudioActivity.class);
        RecyclerView list = list(output, 2);
        // second was saved after first, so it must be the top row; the tone5 source is not an
        // output and must not be listed.
        assertEquals("second", ((TextView) find(list.getChildAt(0), TextView.class)).getText());
        assertNull(find(list, TextView.class, "tone5"));

        tap(list, "second");
        AudioPlayActivity player = (AudioPlayActivity) next(output);
        // Playing sets the selected Uri on Singleton, and the player's title carries the .mp3
        // extension that the list leaves off.
        assertEquals(second, Singleton.getInstance().getSelectedUri());
        assertEquals("second.mp3", ((TextView) player.findViewById(R.id.title)).getText());
        assertTrue(player.mediaPlayer.isPlaying());

        menu(list, "first", R.id.popup_song_delete);
        // Both the app's dialog and the pending delete must be confirmed before the row and the
        // store entry go.
        confirm();
        Device.confirmPendingDelete(output);
        assertEquals("Audio has been deleted", ShadowToast.getTextOfLatestToast());
        list(output, 1);
        assertNull(find(list, TextView.class, "first"));
        // A null _id means the store no longer has a row for that Uri.
        assertNull(column(first, "_id"));
    }

    @Test
    public void menuSharesAndCuts() throws Exception {
        Uri uri = Mp3CutterActivityTest.cut("mine");
        OutputAudioActivity output = start(OutputAudioActivity.class);
        RecyclerView list = list(output, 1);
        menu(list, "mine", R.id.popup_song_share);
        Intent share = shared(output);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/*", share.getType());

        menu(list, "mine", 10);
        // The cutter must open with this output as the first audio in the selection.
        assertTrue(next(output) instanceof Mp3CutterActivity);
        assertEquals(uri, Singleton.getInstance().getSelectedAudioList().get(0).getUri());
    }

    @Test
    public void saysSoWhenThereAreNoOutputs() throws Exception {
        start(OutputAudioActivity.class);
        waitFor("the toast", () -> "No Extracted Audio Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saysSoWhenTheMediaCannotBeRead() throws Exception {
        // With no provider registered for the media store authority, reading fails and must end in
        // the same toast as an empty list.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        start(OutputAudioActivity.class);
        waitFor("the toast", () -> "No Extracted Audio Found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
