/*
 * Drives the home screen over a store holding two video folders, Clips and Movies, each with one
 * video. The folders helper waits for exactly those two rows before any test reads them. Two tests
 * write the folder grid choice through SharedPrefs before the activity starts, so they begin in
 * list mode. Tests check the folder rows and opening one, that the grid switch survives a new
 * start, and which screen each tool button launches.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.AppTest;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    /**
     * Returns the folder list once it shows two rows; the fixed count ties every caller to the two
     * folders of the fixture.
     */
    private static RecyclerView folders(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor("the folders", () -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void showsVideoFoldersAndOpensOne() throws Exception {
        new SharedPrefs(app).setFolderInGridView(false);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = folders(main);
        for (String folder : new String[]{"Clips", "Movies"}) {
            // The video count sits in the same row as the name, so it is looked up through the
            // name view's parent.
            TextView name = (TextView) find(list, TextView.class, folder);
            assertEquals("1 videos", ((TextView) ((View) name.getParent()).findViewById(R.id.tv_number)).getText());
        }
        tap(list, "Clips");
        VideoListActivity videos = (VideoListActivity) next(main);
        assertEquals("Clips", ((TextView) videos.findViewById(R.id.toolBarTitle)).getText());
        assertNotNull(find(videos.findViewById(R.id.recycler_view), TextView.class, "short.mp4"));
    }

    @Test
    public void gridSwitchIsRemembered() throws Exception {
        new SharedPrefs(app).setFolderInGridView(false);
        MainActivity main = start(MainActivity.class);
        RecyclerView list = folders(main);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        main.findViewById(R.id.switchFolderRowToGridBtn).performClick();
        // After the switch the rows are rebuilt, so the wait needs both folders back and a
        // vertical first child, the grid cell layout.
        waitFor("the grid", () -> list.getChildCount() == 2
                && ((LinearLayout) list.getChildAt(0)).getOrientation() == LinearLayout.VERTICAL);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // A fresh start must read the saved choice: still two columns, and rows already in the
        // vertical grid layout.
        RecyclerView again = folders(start(MainActivity.class));
        assertEquals(2, ((GridLayoutManager) again.getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) again.getChildAt(0)).getOrientation());
    }

    @Test
    public void eachToolOpensItsScreen() {
        MainActivity main = start(MainActivity.class);
        // Each pair is a button and what it should open: an activity class that is launched
        // directly, or an editing type that means the audio chooser opens with that type set on
        // Singleton.
        Object[][] tools = {{R.id.cutterBtn, Singleton.AudioCut}, {R.id.mergerBtn, Singleton.AudioMerge},
                {R.id.mixerBtn, Singleton.AudioMix}, {R.id.voiceChangerBtn, Singleton.VoiceChanger},
                {R.id.equalizationBtn, Singleton.AudioEqualization}, {R.id.equalizerBtn, EqualizerActivity.class},
                {R.id.outputBtn, OutputAudioActivity.class}, {R.id.effectSettingBtn, EffectProgressSettingActivity.class}};
        for (Object[] tool : tools) {
            main.findViewById((int) tool[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click is checked only
            // against its own launch.
            String opened = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
            if (tool[1] instanceof Class) {
                assertEquals(((Class<?>) tool[1]).getName(), opened);
            } else {
                assertEquals(ChooseAudioActivity.class.getName(), opened);
                assertEquals(tool[1], Singleton.getInstance().getEditingType());
            }
        }
    }
}
