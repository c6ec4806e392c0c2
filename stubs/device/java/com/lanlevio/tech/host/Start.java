package com.lanlevio.tech.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.tech.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Runs the app on the host as Android would, in Robolectric over the device stand-in:
 * {@code Start <media folder>} puts the folder's media on the device, starts the manifest's
 * launcher activity and prints what its screen shows, then presses its Start button and prints
 * the next screen. Where Robolectric's native graphics can draw (x86_64) each screen is also
 * written to target/start-screen.png and target/start-screen-2.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {
    private static final boolean DRAWS = System.getProperty("os.arch").matches("amd64|x86_64");

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.media", new File(args[0]).getAbsolutePath());
        if (DRAWS) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        } else {
            System.out.println("No PNG: Robolectric's native graphics draw on x86_64 only, this is "
                    + System.getProperty("os.arch"));
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!result.wasSuccessful()) {
            System.out.println("The app did not start");
        }
        // Robolectric's threads outlive the run, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission screen is the system's part: the user grants.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.install(new File(System.getProperty("start.media")));
        Activity first = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                "start-screen");
        View startButton = first.findViewById(R.id.start_btn);
        if (startButton != null) {
            System.out.println("Pressing Start");
            startButton.performClick();
        }
        Intent next = shadowOf(first).getNextStartedActivity();
        if (next == null) {
            System.out.println("No next screen was started");
        } else {
            show(next, "start-screen-2");
        }
    }

    /** Starts the intent's activity and prints its visible texts (and draws it where possible). */
    private static Activity show(Intent intent, String png) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen " + type.getSimpleName() + ":");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        if (DRAWS) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target", png + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  PNG: " + file.getAbsolutePath());
        }
        return activity;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
