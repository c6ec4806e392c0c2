/*
 * Static and instance helpers for an Android audio app. They format durations, dates and byte
 * sizes for display, pick an output file name that does not collide, and delete or insert tracks
 * through MediaStore. They also set the system ringtone, alarm or notification sound, share or
 * open a track, and place an adaptive banner ad. deleteMedia and getAdSize cast the Context to
 * Activity, so they need an Activity context. The three sound setters first call
 * hasWriteSettingPermission, which only reports the current grant and, when it is missing, shows a
 * dialog leading to the system settings screen, so the user must repeat the action after granting.
 */
package com.lanlevio.tech.mp3.converter.Utility;

import static android.os.Build.VERSION.SDK_INT;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class Utility {
    private static String TAG = "documentScanner";

    public static void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the services reported by ActivityManager and compares fully qualified class names,
     * returning true on the first match and false when none is listed.
     */
    public static boolean isServiceRunning(Context serviceContext, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) serviceContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats epoch milliseconds as day, abbreviated month, year and 12-hour time with an AM/PM
     * marker, fixed to US locale so month names do not follow the device language; a null argument
     * fails when unboxed.
     */
    public static String getFileDateTime(Long fileModify) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
        return format.format(new Date(fileModify));
    }

    /**
     * Turns milliseconds into H:M:SS and leaves out the hour part when it is zero; minutes are not
     * padded but seconds are, e.g. 3725000 gives hrs=1, remainder 125000, mns=2, scs=5, so
     * "1:2:05", and 65000 gives "1:05".
     */
    public static String getLength(Long value) {
        int hrs = (int) (value / 3600000);
        // The int cast applies to the remainder before dividing, which is safe because the
        // remainder is always below 3600000.
        int mns = (int) (value % 3600000) / 60000;
        int scs = (int) (value % 3600000 % 60000 / 1000);
        String length = "";
        if (hrs > 0) {
            length = hrs + ":";
        }
        length += mns + ":";
        if (scs < 10) {
            length += "0" + scs;
        } else {
            length += "" + scs;
        }
        return length;
    }

    /**
     * Makes the status bar transparent and lets content draw beneath it; with isBlack on API 23+
     * the light-status-bar flag turns the bar icons dark and returns early, while below API 23
     * that flag does not exist, so the bar is painted black and execution falls through to the
     * plain layout flags.
     */
    public static void HideTitleBarBackground(Activity activity, boolean isBlack) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View v = window.getDecorView();
        if (isBlack) {
            if (SDK_INT >= Build.VERSION_CODES.M) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return;
            }
            window.setStatusBarColor(Color.BLACK);
        }
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void logCatMsg(String msg) {
    }

    /**
     * Derived from the monotonic nanosecond clock, so it suits measuring intervals but is not
     * wall-clock time.
     */
    public static long getCurrentTime() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Picks the unit with strict greater-than tests, so exactly 1024 bytes prints "1024 B" and
     * 1048576 prints "1024 KB"; up to two decimals with trailing zeros dropped, e.g. 1536 gives
     * "1.5 KB"; a directory or missing path throws IllegalArgumentException.
     */
    public static String getFileSize(File video) {
        final DecimalFormat sizeFormatter = new DecimalFormat("#.##");
        final double sizeInMb = 1024.0 * 1024.0;
        final double sizeInKb = 1024.0;
        if (video.isFile()) {
            final double length = video.length();
            if (length > sizeInMb) {
                return sizeFormatter.format(length / sizeInMb) + " MB";

            } else if (length > sizeInKb) {
                return sizeFormatter.format(length / sizeInKb) + " KB";
            } else {
                return sizeFormatter.format(length) + " B";
            }
        } else {
            throw new IllegalArgumentException("Expected a file");
        }
    }

    /**
     * Same thresholds and format as the File overload, applied to a raw byte count.
     */
    public static String getFileSize(double bytes) {
        final DecimalFormat sizeFormatter = new DecimalFormat("#.##");
        final double sizeInMb = 1024.0 * 1024.0;
        final double sizeInKb = 1024.0;
        final double length = bytes;
        if (length > sizeInMb) {
            return sizeFormatter.format(length / sizeInMb) + " MB";

        } else if (length > sizeInKb) {
            return sizeFormatter.format(length / sizeInKb) + " KB";
        } else {
            return sizeFormatter.format(length) + " B";
        }
    }

    /**
     * Creates the root and the folder when absent, using single-level mkdir, so the root's parent
     * must already exist; then tries name, name(1), name(2) and so on until a path is free. ext
     * must include its dot, e.g. "song" and ".mp3" with song.mp3 and song(1).mp3 present returns
     * song(2).mp3; the file itself is not created.
     */
    public static File getSaveFilePath(String rootFilePath, String folderName, String fileNamewithoutExt, String ext, int duplicate) {
        File root = new File(rootFilePath);
        if (!root.exists()) {
            root.mkdir();
        }
        File dir = new File(root, folderName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fileName = (duplicate == 0) ? fileNamewithoutExt + ext : fileNamewithoutExt + "(" + duplicate + ")" + ext;
        File filePath = new File(dir, fileName);
        if (filePath.exists()) {
            // Pre-increment passes the next counter, so the recursion depth equals the number of
            // existing copies.
            return getSaveFilePath(rootFilePath, folderName, fileNamewithoutExt, ext, ++duplicate);
        } else {
            return filePath;
        }
    }

    public static boolean isFileNameExist(File dir, String fileNameWithExt) {
        File file = new File(dir, fileNameWithExt);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the content URI from the id and stores it on the passed model. On API 30+ it
     * launches a system confirmation dialog with request code 5, whose outcome arrives in the
     * activity's result callback, and returns false because rowsDeleted stays 0. Below that it
     * deletes directly and returns true only if a row was removed.
     */
    public static boolean deleteMedia(Context context, ModelAudio model) {
        model.setUri(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, model.getId()));
        int rowsDeleted = 0;
        ContentResolver resolver = context.getContentResolver();
        // A non-Activity context throws ClassCastException here, before any deletion is attempted.
        Activity activity = (Activity) context;

        if (SDK_INT >= Build.VERSION_CODES.R) {

            Collection<Uri> collection = new ArrayList<>();
            collection.add(model.getUri());

            PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), collection);
            IntentSender sender = pendingIntent.getIntentSender();

            try {
                activity.startIntentSenderForResult(sender, 5, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                logCatMsg("SendIntentException inside R" + e.getMessage());
                e.printStackTrace();
            }
        } else {

            try {
                // Restricts the delete to the item's _ID, even though the URI already carries that
                // id.
                String selection = MediaStore.MediaColumns._ID + "=?";
                String[] selectionArg = {"" + model.getId()};

                rowsDeleted = resolver.delete(model.getUri(), selection, selectionArg);

            } catch (SecurityException e) {

                // RecoverableSecurityException exists only from API 29, so older versions rethrow
                // the original exception to the caller.
                if (SDK_INT <= Build.VERSION_CODES.P) {
                    throw e;
                } else {
                    // Launches the user-consent prompt supplied by the exception with the same
                    // request code 5; the method then returns false, since no row was deleted yet.
                    RecoverableSecurityException recoverableSecurityException =
                            (RecoverableSecurityException) e;
                    IntentSender intentSender = recoverableSecurityException.getUserAction().
                            getActionIntent().getIntentSender();
                    try {
                        activity.startIntentSenderForResult(intentSender, 5, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException ex) {
                        logCatMsg("SendIntentException  inside P" + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (rowsDeleted > 0)
            return true;
        else {
            return false;
        }

    }

    // Android 10 above
    public static Uri saveAudioForAndroidQ_Above(Context context, String filePath,
                                                 String fileName) {
        // Copies the file at filePath into the shared Music collection as fileName plus ".mp3" and
        // returns the new content URI, or null below API 29, where nothing is done.
        Uri pathUri = null;
        final String relativeLocation = Environment.DIRECTORY_MUSIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String displayName = fileName + ".mp3";
            final ContentValues mp3detail = new ContentValues();
            mp3detail.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, displayName);
            mp3detail.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3");
            mp3detail.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, relativeLocation);

            //saving the file into device
            final ContentResolver resolver = context.getContentResolver();
            // content uri of the new media entry
            pathUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mp3detail);
            // try-with-resources closes the output stream; the copy runs in 1 KB chunks.
            // Exceptions are caught and passed to logCatMsg, and the URI from insert is still
            // returned.
            try (OutputStream stream = resolver.openOutputStream(pathUri)) {
                FileInputStream fileInputStream = new FileInputStream(new File(filePath));
                int read = 0;
                byte[] bytes = new byte[1024];
                while ((read = fileInputStream.read(bytes)) != -1) {
                    stream.write(bytes, 0, read);
                }
                fileInputStream.close();
                stream.flush();
                stream.close();


            } catch (FileNotFoundException e) {
                logCatMsg("FileNotFoundException " + e.getMessage());
            } catch (Exception e) {
                logCatMsg("Exception " + e.getMessage());
            }
        }

        return pathUri;
    }

    /**
     * This and the other setters are instance methods, so callers need a Utility object. They
     * change the system default only when permission is already granted; otherwise only the dialog
     * appears.
     */
    public void setRingTone(Context context, Uri ringUri) {
        if (hasWriteSettingPermission(context)) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
            Utility.Toast(context, "Set to RingTone successfully");
        }


    }

    public void setAlarm(Context context, Uri alarmUri) {
        if (hasWriteSettingPermission(context)) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, alarmUri);
            Utility.Toast(context, "Set to Alarm successfully");
        }
    }

    public void setNotification(Context context, Uri notification) {
        if (hasWriteSettingPermission(context)) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, notification);
            Utility.Toast(context, "Set to Notification successfully");
        }

    }

    /**
     * Sends the URI through ACTION_SEND in EXTRA_STREAM, wrapped in a chooser so the user always
     * picks the target app.
     */
    public void share(Context context, Uri fileUri) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
    }

    /**
     * Any failure, such as no app able to play audio, is caught and printed rather than thrown.
     */
    public void open(Context context, Uri fileUri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "audio/*");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns Settings.System.canWrite on API 23+. Below API 23 it returns false, so the three
     * setters change nothing there.
     */
    private boolean hasWriteSettingPermission(Context context) {
        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = Settings.System.canWrite(context);

            if (!granted) {
                new AlertDialog.Builder(context).setMessage("To set ringtone, Ringdroid Mp3 cutter & Ringtone Maker needs Write Setting Permission in order to manage ringtone").setPositiveButton("Manage Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI opens this app's own entry in the write-settings
                        // screen.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }

        return granted;
    }

    /**
     * Builds the ad view with the unit id from resources, attaches it to the layout, and sets the
     * adaptive size before loadAd, which the ad library requires.
     */
    public static void bannerAdWork(Context context, FrameLayout mLayout) {
        AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(context.getString(R.string.bannerid));
        mLayout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize(context);
        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to dp, truncating, e.g. 1080 px at density 2.625 gives 411, then
     * asks for an anchored adaptive banner sized for that width in the current orientation; the
     * context must be an Activity.
     */
    public static AdSize getAdSize(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


}
