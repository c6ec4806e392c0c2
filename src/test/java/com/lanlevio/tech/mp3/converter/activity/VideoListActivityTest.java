/*
 * Checks the per-folder video list opened from the home screen. openFolder saves the video grid
 * choice before tapping the folder, then returns the screen the tap opened. Other test classes
 * reuse openFolder and list. Tests cover what a row shows and that a tap opens the trimmer with
 * that video selected, that the row and grid switch persists across starts, and the row menu's
 * share and delete. They also check that a row left after a delete keeps its own video.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.host.Device;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class VideoListActivityTest extends AppTest {

    /** Taps the folder on the home (the video list in the grid or list as given) and opens its list. */
    static VideoListActivity openFolder(String folder, boolean grid) throws Exception {
        MainActivity main = start(MainActivity.class);
        // Saved after the home starts but before the tap, so the value is in place when the list
        // screen is created.
        new SharedPrefs(main).setShowVideoInGridView(grid);
        RecyclerView folders = main.findViewById(R.id.recycler_view);
        // Waits for at least one row rather than a fixed count, so callers can open any folder.
        waitFor("the folders", () -> folders.getChildCount() > 0);
        tap(folders, folder);
        return (VideoListActivity) next(main);
    }

    static RecyclerView list(VideoListActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void showsTheFolderVideosAndTapOpensTheTrimmer() throws Exception {
        VideoListActivity activity = openFolder("Movies", false);
        RecyclerView list = list(activity);
        // Movies holds one video.
        assertEquals(1, list.getAdapter().getItemCount());
        for (String shown : new String[]{"Movies", "clip.mp4", "00:20"}) {
            assertNotNull(shown, find(list, TextView.class, shown));
        }
        TextView details = list.findViewById(R.id.videoDetailsTv);
        // The whole text must be 320, any one character, 240, then digits, dots or commas and a KB
        // or MB unit; allowing both dot and comma accepts either decimal separator.
        assertTrue(details.getText().toString(), details.getText().toString().matches("320.240[\\d.,]+ [KM]B"));

        tap(list, "clip.mp4");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), next.getComponent().getClassName());
        // The title passed on is the file name without its extension, and the tapped video becomes
        // the selected Uri on Singleton.
        assertEquals("clip", next.getStringExtra("fileTitle"));
        assertEquals("clip.mp4", column(Singleton.getInstance().getSelectedUri(), "_display_name"));
    }

    @Test
    public void gridSwitchIsRemembered() throws Exception {
        VideoListActivity activity = openFolder("Movies", false);
        activity.findViewById(R.id.switchVideoRowToGridBtn).performClick();
        // columns casts to GridLayoutManager, so list mode is a grid with one column rather than a
        // different manager.
        assertEquals(2, columns(activity));

        // Each newly started screen must bring back the last saved column count.
        VideoListActivity again = start(VideoListActivity.class);
        assertEquals(2, columns(again));
        again.findViewById(R.id.switchVideoRowToGridBtn).performClick();
        assertEquals(1, columns(again));
        assertEquals(1, columns(start(VideoListActivity.class)));
    }

    @Test
    public void menuSharesAndDeletesAfterConfirm() throws Exception {
        VideoListActivity activity = openFolder("Clips", false);
        RecyclerView list = list(activity);
        // The Uri is taken from the adapter before the delete, since the row is gone afterwards.
        Uri uri = ((com.lanlevio.tech.mp3.converter.adapter.VideosListAdapter) list.getAdapter())
                .mRecyclerViewItems.get(0).getUri();

        menu(list, "short.mp4", R.id.popup_song_share);
        Intent share = shared(activity);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        menu(list, "short.mp4", R.id.popup_song_delete);
        confirm();
        // Both the dialog and the pending store delete must be confirmed before the row leaves.
        Device.confirmPendingDelete(activity);
        waitFor("the row to go", () -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // The store entry must be gone too, not only the row.
        assertNull(column(uri, "_id"));
    }

    @Test
    public void rowBelowADeletedOneKeepsItsVideoAndLongPressOnlyOpensTheMenu() throws Exception {
        File clips = new File(Environment.getExternalStorageDirectory(), "Clips");
        // The copy gives Clips a second video, so one row stays after the delete.
        Files.copy(new File(clips, "short.mp4").toPath(), new File(clips, "again.mp4").toPath());
        Device.install(Files.createTempDirectory("none").toFile());
        VideoListActivity activity = openFolder("Clips", false);
        RecyclerView list = list(activity);
        menu(list, "again.mp4", R.id.popup_song_delete);
        confirm();
        Device.confirmPendingDelete(activity);
        waitFor("the row to go", () -> list.getChildCount() == 1);
        // Clears earlier launches so the null check below sees only what the long press starts.
        shadowOf(activity).clearNextStartedActivities();

        View row = list.findViewById(R.id.fileLayout);
        long down = SystemClock.uptimeMillis();
        // A down event, then 1 s of main-thread time to pass the long-press timeout, then an up
        // event at the same spot make a long press.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must open only the popup, not the trimmer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_song_share));
        Intent share = shared(activity);
        // Sharing from the row that is left must give short.mp4, not the deleted copy.
        assertEquals("short.mp4", column(share.getParcelableExtra(Intent.EXTRA_STREAM), "_display_name"));

        tap(list, "short.mp4");
        // A tap on the row that is left still opens its own video.
        assertEquals("short", shadowOf(activity).getNextStartedActivity().getStringExtra("fileTitle"));
    }

    /**
     * Returns the span count of the list's grid manager: 1 in list mode and 2 in grid mode.
     */
    private static int columns(VideoListActivity activity) {
        return ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount();
    }
}
