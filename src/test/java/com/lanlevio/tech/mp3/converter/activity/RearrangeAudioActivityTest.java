/*
 * Checks the merge screen, where audio chosen for the merger tool appears as rows that can be
 * reordered by dragging or dropped with a delete icon before saving. toneHz runs ffmpeg's astats
 * filter on the saved file and turns its zero-crossing rate into a frequency. This shows which
 * source plays first and so checks the merged order.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Scanner;

public class RearrangeAudioActivityTest extends AppTest {

    /** The tone (Hz) of the stored audio's first seconds: half its zero crossings a second. */
    static double toneHz(Uri uri, int seconds) throws Exception {
        // The file path comes from the store's _data column; ffmpeg writes the statistics to its
        // error stream, which redirectErrorStream merges into the stream read here.
        Scanner out = new Scanner(new ProcessBuilder("ffmpeg", "-nostdin", "-t", "" + seconds, "-i",
                column(uri, "_data"), "-af", "aresample=44100,astats", "-f", "null", "-")
                .redirectErrorStream(true).start().getInputStream());
        out.findWithinHorizon("crossings rate: ", 0);
        // The crossings rate is per sample at the 44100 Hz resampled rate, and a tone crosses zero
        // twice a cycle, so Hz = rate × 44100 / 2 = rate × 22050; a 660 Hz tone gives 1320 / 44100
        // ≈ 0.02993, which maps back to 660.
        return Double.parseDouble(out.next()) * 22050;
    }

    /**
     * Reads the file name shown in the row bound at an adapter position.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.fileNameTv)).getText().toString();
    }

    @Test
    public void mergesInTheDraggedOrder() throws Exception {
        RearrangeAudioActivity merger = ChooseAudioActivityTest.chooseForTool(R.id.mergerBtn, "tone3", "tone5");
        RecyclerView list = merger.findViewById(R.id.recycler_view);
        waitFor("the rows in order", () -> list.getChildCount() == 2 && row(list, 0).equals("tone3.mp3"));

        // Drags the second row over the first, as ItemTouchHelper reports it.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        waitFor("the drag", () -> row(list, 0).equals("tone5.mp3") && row(list, 1).equals("tone3.mp3"));

        Uri uri = save(merger, R.id.btnNext, "merged");
        assertEquals(AudioPlayActivity.class.getName(),
                shadowOf(merger).getNextStartedActivity().getComponent().getClassName());
        // Order does not change the length; the first 3 s must now come from the row dragged to
        // the top, measured at 660 Hz.
        assertEquals(8000, durationMs(uri), 150);
        assertEquals(660, toneHz(uri, 3), 20);
    }

    @Test
    public void deleteIconDropsARowAndAnEmptyNameMergesNothing() throws Exception {
        RearrangeAudioActivity merger = ChooseAudioActivityTest.chooseForTool(R.id.mergerBtn, "tone3", "tone5", "tone4");
        RecyclerView list = merger.findViewById(R.id.recycler_view);
        waitFor("the rows", () -> list.getChildCount() == 3);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteIconIv).performClick();
        // Dropping position 1 leaves tone3 and tone4, with tone4 moving up to position 1.
        waitFor("the drop", () -> list.getChildCount() == 2 && row(list, 1).equals("tone4.mp3"));

        // With no name entered, saving must not produce a merged file.
        saveUnnamed(merger, R.id.btnNext);
    }
}
