package com.lanlevio.tech.mp3.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanlevio.tech.R;
import com.lanlevio.tech.host.Device;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The device every test runs on, set up as the start sets it up: the media permissions granted
 * and media made with ffmpeg in four folders (Music: tone3.mp3 3 s, tone5.mp3 5 s; Ringtones:
 * tone4.mp3 4 s; Movies: clip.mp4 20 s; Clips: short.mp4 6 s).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static File media;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.install(media());
    }

    private static synchronized File media() throws IOException, InterruptedException {
        if (media == null) {
            File dir = Files.createTempDirectory("media").toFile();
            ffmpeg(dir, "Music/tone3.mp3", "-f", "lavfi", "-i", "sine=f=440:d=3");
            ffmpeg(dir, "Music/tone5.mp3", "-f", "lavfi", "-i", "sine=f=660:d=5");
            ffmpeg(dir, "Ringtones/tone4.mp3", "-f", "lavfi", "-i", "sine=f=880:d=4");
            for (String video : new String[]{"Movies/clip.mp4:20", "Clips/short.mp4:6"}) {
                String[] v = video.split(":");
                ffmpeg(dir, v[0], "-f", "lavfi", "-i", "testsrc=d=" + v[1] + ":s=320x240:r=10",
                        "-f", "lavfi", "-i", "sine=d=" + v[1], "-shortest", "-pix_fmt", "yuv420p");
            }
            media = dir;
        }
        return media;
    }

    private static void ffmpeg(File dir, String out, String... input) throws IOException, InterruptedException {
        File file = new File(dir, out);
        file.getParentFile().mkdirs();
        String[] command = new String[input.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(input, 0, command, 3, input.length);
        command[input.length + 3] = "-y";
        command[input.length + 4] = file.getPath();
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("ffmpeg could not make " + out);
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that from started last, as Android would. */
    protected static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The intent that from shared, read from the system's chooser that it started. */
    protected static Intent shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the main thread until done holds, as ffmpeg's and the players' threads post to it. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited in vain for " + what);
    }

    /** Types name into the latest dialog's text field and presses its positive button. */
    protected static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses saveButton, names the output and waits for the screen to close; returns the stored row, name.mp3. */
    protected static Uri save(Activity screen, int saveButton, String name) throws InterruptedException {
        screen.findViewById(saveButton).performClick();
        answer(name);
        waitFor("the saving of " + name, screen::isFinishing);
        Uri uri = Singleton.getInstance().getSelectedUri();
        assertEquals(name + ".mp3", column(uri, "_display_name"));
        return uri;
    }

    /** Presses saveButton and leaves the name empty: a toast, and no work starts. */
    protected static void saveUnnamed(Activity screen, int saveButton) {
        screen.findViewById(saveButton).performClick();
        answer("");
        assertEquals("Enter File Name First!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** Presses the latest dialog's positive button. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the nearest clickable view that holds the text shown under root, as a tap on it. */
    protected static void tap(View root, String text) {
        View view = find(root, TextView.class, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the option menu of the row under list that shows title and picks the item there. */
    protected static void menu(View list, String title, int item) {
        View row = find(list, TextView.class, title);
        assertNotNull("nothing shows " + title, row);
        while (row.findViewById(R.id.optionView) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.optionView).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, or the first TextView showing text when text is given. */
    protected static View find(View view, Class<?> type) {
        return find(view, type, null);
    }

    protected static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A media store column of the row uri names, or null when the row is gone. */
    protected static String column(Uri uri, String column) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The length in ms of the media row uri names, read from its file. */
    protected static long durationMs(Uri uri) {
        return Long.parseLong(column(uri, "duration"));
    }
}
