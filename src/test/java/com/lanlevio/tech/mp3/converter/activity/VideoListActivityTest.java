package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.host.Device;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

import org.junit.Test;

public class VideoListActivityTest extends AppTest {

    /** Taps the folder on the home (the video list in the grid or list as given) and opens its list. */
    static VideoListActivity openFolder(String folder, boolean grid) throws Exception {
        MainActivity main = start(MainActivity.class);
        new SharedPrefs(main).setShowVideoInGridView(grid);
        RecyclerView folders = main.findViewById(R.id.recycler_view);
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
        assertEquals(1, list.getAdapter().getItemCount());
        for (String shown : new String[]{"Movies", "clip.mp4", "00:20"}) {
            assertNotNull(shown, find(list, TextView.class, shown));
        }
        TextView details = list.findViewById(R.id.videoDetailsTv);
        assertTrue(details.getText().toString(), details.getText().toString().matches("320.240[\\d.,]+ [KM]B"));

        tap(list, "clip.mp4");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("clip", next.getStringExtra("fileTitle"));
        assertEquals("clip.mp4", column(Singleton.getInstance().getSelectedUri(), "_display_name"));
    }

    @Test
    public void gridSwitchIsRemembered() throws Exception {
        VideoListActivity activity = openFolder("Movies", false);
        activity.findViewById(R.id.switchVideoRowToGridBtn).performClick();
        assertEquals(2, columns(activity));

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
        Uri uri = ((com.lanlevio.tech.mp3.converter.adapter.VideosListAdapter) list.getAdapter())
                .mRecyclerViewItems.get(0).getUri();

        menu(list, "short.mp4", R.id.popup_song_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(list, "short.mp4", R.id.popup_song_delete);
        confirm();
        Device.confirmPendingDelete(activity);
        waitFor("the row to go", () -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(column(uri, "_id"));
    }

    private static int columns(VideoListActivity activity) {
        return ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount();
    }
}
