/*
 * Keeps media rows in memory. index and insert add rows, and select refreshes each row's size,
 * modification date, duration and resolution from its file before filtering. query, update,
 * delete, getType and fileOf all go through select. call keeps the Uris of a delete request until
 * Device takes them with takeDeleteRequest.
 */
package com.lanlevio.tech.host;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's media provider (MediaStore, authority "media"): audio and video
 * rows over the files of the emulated external storage, kept in memory. Size, duration and
 * resolution are read from the file whenever rows are selected, so a file the app writes after
 * insert shows its real values. Like the device's, it may be called from any thread.
 */
public class MediaStoreStandIn extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_display_name", "title", "_size", "date_added",
            "date_modified", "bucket_display_name", "_data", "owner_package_name", "duration",
            "resolution", "width", "height", "relative_path", "mime_type", "volume_name",
            "is_pending", "media_type"};
    private static final Pattern CLAUSE =
            Pattern.compile("(\\w+)\\s*(>=|<=|!=|<>|=|>|<|(?i:LIKE))\\s*(\\?|'[^']*'|\\S+)");

    private final List<Map<String, Object>> rows = new ArrayList<>();
    private final List<Uri> deleteRequest = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a row for every audio or video file under dir. */
    synchronized void index(File dir) {
        Device.Facts facts;
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                index(file);
            } else if ((facts = Device.probe(file)) != null) {
                add(file, facts.video ? "video" : "audio", null);
            }
        }
    }

    private Map<String, Object> add(File file, String kind, String owner) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = name.substring(dot + 1).toLowerCase();
        Map<String, Object> row = new HashMap<>();
        row.put("_id", nextId++);
        row.put("_display_name", name);
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("date_added", file.lastModified() / 1000);
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("_data", file.getPath());
        row.put("owner_package_name", owner);
        row.put("relative_path", Environment.getExternalStorageDirectory().toPath()
                .relativize(file.getParentFile().toPath()) + "/");
        row.put("mime_type", kind + "/" + (ext.equals("mp3") ? "mpeg" : ext));
        row.put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY);
        row.put("is_pending", 0);
        row.put("media_type", kind.equals("video") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_AUDIO);
        rows.add(row);
        return row;
    }

    /**
     * Rows of the Uri's table (…/audio/media or …/video/media, on any external volume), or its one
     * row for an item Uri, that satisfy selection, with their file's current values.
     */
    private synchronized List<Map<String, Object>> select(Uri uri, String selection, String[] selectionArgs) {
        // Unlike the device's provider, this one does not hide rows whose is_pending is 1; the
        // device leaves pending items out unless the caller asks to include them.
        List<String> segments = uri.getPathSegments();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean video = row.get("media_type").equals(FileColumns.MEDIA_TYPE_VIDEO);
            if (!segments.get(1).equals(video ? "video" : "audio")
                    || segments.size() > 3 && !segments.get(3).equals(row.get("_id").toString())) {
                continue;
            }
            File file = new File((String) row.get("_data"));
            Device.Facts facts = Device.probe(file);
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            row.put("duration", facts == null ? null : facts.durationMs);
            if (video) {
                row.put("width", facts == null ? null : facts.width);
                row.put("height", facts == null ? null : facts.height);
                row.put("resolution", facts == null ? null : facts.width + "\u00d7" + facts.height);
            }
            if (matches(row, selection, selectionArgs)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Reads "column op ?" clauses joined by AND, as MediaStore's SQL would. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        // Only clauses of the form "column op value" joined by AND are read, and parentheses are
        // dropped. OR, IN or function calls throw here, where the device's SQLite would evaluate
        // them.
        for (String clause : selection.replaceAll("[()]", "").split("(?i)\\s+AND\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("The media stand-in cannot read: " + selection);
            }
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replace("'", "");
            Object column = row.get(m.group(1));
            // As in SQL, a comparison with null is false.
            if (column == null) {
                return false;
            }
            int c = compare(column, value);
            boolean ok;
            switch (m.group(2).toUpperCase()) {
                case "=": ok = c == 0; break;
                case "!=":
                case "<>": ok = c != 0; break;
                case ">=": ok = c >= 0; break;
                case "<=": ok = c <= 0; break;
                case ">": ok = c > 0; break;
                case "<": ok = c < 0; break;
                default: ok = column.toString().toLowerCase().matches(Pattern.quote(value.toLowerCase())
                        .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** SQLite's order: null first, numbers by value, text by its characters. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
            } catch (NumberFormatException e) {
                return a instanceof Number ? -1 : 1;
            }
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> found = select(uri, selection, selectionArgs);
        if (sortOrder != null) {
            Comparator<Map<String, Object>> order = (a, b) -> 0;
            for (String term : sortOrder.split(",")) {
                String[] words = term.trim().split("\\s+");
                // Each sort term is a column name with an optional DESC. A SQL expression in
                // sortOrder, which the device would evaluate, is looked up as a column name here
                // and compares as null for every row.
                Comparator<Map<String, Object>> byTerm = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
                order = order.thenComparing(words[words.length - 1].equalsIgnoreCase("DESC")
                        ? byTerm.reversed() : byTerm);
            }
            found.sort(order);
        }
        // A projected column that the rows lack comes back as null here, while the device's
        // provider fails on an unknown column.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Creates the file storage/RELATIVE_PATH/DISPLAY_NAME (a free "name (n).ext" if taken), owned
     * by the calling app, and returns its item Uri.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        boolean video = uri.getPathSegments().get(1).equals("video");
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = new File(Environment.getExternalStorageDirectory(),
                relative != null ? relative : video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        int dot = name.lastIndexOf('.');
        File file = new File(dir, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        try {
            dir.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> row = add(file, video ? "video" : "audio", getContext().getPackageName());
        if (values.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            row.put("mime_type", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        }
        return ContentUris.withAppendedId(uri, (Long) row.get("_id"));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> found = select(uri, selection, selectionArgs);
        for (Map<String, Object> row : found) {
            for (String key : values.keySet()) {
                // Values change only the row. A new display name or relative path does not rename
                // or move the file as on the device, and _size, date_modified and duration are
                // overwritten from the file on the next select.
                row.put(key, values.get(key));
            }
        }
        return found.size();
    }

    /** Removes the selected rows and their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> found = select(uri, selection, selectionArgs);
        for (Map<String, Object> row : found) {
            rows.remove(row);
            new File((String) row.get("_data")).delete();
        }
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        List<Map<String, Object>> found = select(uri, null, null);
        return found.size() == 1 ? (String) found.get(0).get("mime_type") : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * MediaStore.createDeleteRequest: keeps the Uris to delete and answers with the PendingIntent
     * of the system's confirmation screen.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!method.equals("create_delete_request")) {
            return super.call(method, arg, extras);
        }
        ClipData uris = extras.getParcelable("clip_data");
        deleteRequest.clear();
        for (int i = 0; i < uris.getItemCount(); i++) {
            deleteRequest.add(uris.getItemAt(i).getUri());
        }
        Intent confirm = new Intent().setClassName("com.android.providers.media",
                "com.android.providers.media.PermissionActivity");
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, confirm,
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The Uris of the last delete request; it is then forgotten. */
    synchronized List<Uri> takeDeleteRequest() {
        List<Uri> uris = new ArrayList<>(deleteRequest);
        deleteRequest.clear();
        return uris;
    }

    /** The file of a MediaStore item Uri, or null. */
    File fileOf(Uri uri) {
        List<Map<String, Object>> found = uri.getPathSegments().size() > 3 ? select(uri, null, null) : List.of();
        return found.isEmpty() ? null : new File((String) found.get(0).get("_data"));
    }
}
