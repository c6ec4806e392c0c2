package com.lanlevio.tech.mp3.converter.Utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a file, FileProvider or MediaStore Uri into a file path for FFmpeg and the metadata
 * reader.
 */
public class PathHelper {
    private final Context context;

    public PathHelper(Context context) {
        this.context = context;
    }

    /**
     * Never null: a Uri that resolves to no path is returned as its string form.
     */
    public String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority())) {
            // The first segment names a root of res/xml/provider_paths.xml, the rest is the path
            // under it.
            String root = uri.getPathSegments().get(0);
            File dir = "external_app_files".equals(root)
                    ? context.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
            return new File(dir, uri.getPath().substring(root.length() + 2)).getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.toString();
    }
}
