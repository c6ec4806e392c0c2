package com.lanlevio.tech.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stands in for the device under Robolectric: its media provider (MediaStore) over the emulated
 * external storage, its decoders' facts of each media file (read with ffprobe from the real file)
 * for MediaPlayer and MediaMetadataRetriever, and the system dialog that confirms a delete
 * request. The start and the tests set it up the same way, with {@link #install(File)}.
 */
public final class Device {
    private static MediaStoreStandIn store;
    private static final Map<String, Facts> probed = new HashMap<>();

    /** What a device's decoders read from a media file. */
    static final class Facts {
        boolean audio;
        boolean video;
        Long durationMs;
        int sampleRate;
        int width;
        int height;
    }

    private Device() {
    }

    /**
     * Copies each subfolder of mediaFolder (files directly in it are left out) into the emulated
     * external storage (Environment.getExternalStorageDirectory()), so each becomes a bucket,
     * registers the media provider for authority "media" over that storage, indexing its audio
     * and video files, and lets MediaPlayer read the files.
     * Call inside a Robolectric environment, after the Application exists and before an activity
     * starts.
     */
    public static void install(File mediaFolder) throws IOException {
        Path storage = Environment.getExternalStorageDirectory().toPath();
        for (File folder : mediaFolder.listFiles(File::isDirectory)) {
            Path from = folder.toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path to = storage.resolve(from.getParent().relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info).get();
        store.index(storage.toFile());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Facts facts = probe(fileOf(source));
            return facts == null || facts.durationMs == null
                    ? null : new ShadowMediaPlayer.MediaInfo(facts.durationMs.intValue(), 0);
        });
    }

    /**
     * Confirms the delete request the activity last sent (MediaStore.createDeleteRequest, started
     * with startIntentSenderForResult) as the user would in the system dialog: deletes the
     * requested rows and their files, then delivers RESULT_OK for the request's code.
     */
    public static void confirmPendingDelete(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        for (Uri uri : store.takeDeleteRequest()) {
            store.delete(uri, null, null);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
    }

    /**
     * The file a player's source names: a path, a file Uri, a MediaStore Uri, or a copy of what
     * another provider serves. Null when it cannot be read.
     */
    static File fileOf(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (!name.startsWith("content:")) {
            return new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
        }
        Uri uri = Uri.parse(name);
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return store.fileOf(uri);
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            File copy = File.createTempFile("source", null);
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The facts ffprobe reads from file, or null when it holds no audio or video. Kept while the
     * file's size and modification time stay the same.
     */
    static synchronized Facts probe(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String key = file.getPath() + ":" + file.length() + ":" + file.lastModified();
        if (probed.containsKey(key)) {
            return probed.get(key);
        }
        Facts facts = new Facts();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,sample_rate,width,height:stream_disposition=attached_pic",
                    "-of", "default=nw=1", file.getPath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String type = "";
            int width = 0;
            int height = 0;
            for (String line : new String(process.getInputStream().readAllBytes()).split("\n")) {
                String[] entry = line.trim().split("=", 2);
                if (entry.length < 2 || entry[1].equals("N/A")) {
                    continue;
                }
                switch (entry[0]) {
                    case "codec_type":
                        type = entry[1];
                        facts.audio |= type.equals("audio");
                        break;
                    case "sample_rate":
                        facts.sampleRate = Integer.parseInt(entry[1]);
                        break;
                    case "width":
                        width = Integer.parseInt(entry[1]);
                        break;
                    case "height":
                        height = Integer.parseInt(entry[1]);
                        break;
                    case "DISPOSITION:attached_pic":
                        // Cover art is a video stream too, but a still picture: not video.
                        if (type.equals("video") && entry[1].equals("0")) {
                            facts.video = true;
                            facts.width = width;
                            facts.height = height;
                        }
                        break;
                    case "duration":
                        facts.durationMs = Math.round(Double.parseDouble(entry[1]) * 1000);
                        break;
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ffprobe could not read " + file, e);
        }
        Facts result = facts.audio || facts.video ? facts : null;
        probed.put(key, result);
        return result;
    }
}
