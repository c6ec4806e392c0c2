/*
 * Lists the audio files the app has produced and opens a chosen one in the player. On Android 10
 * and above, AudioUtility delivers the list through a callback, and the view work is posted to the
 * UI thread. Below that, a loadFiles AsyncTask walks the app folder on external storage and fills
 * allAudioFilesList before onPostExecute shows it. Both paths reverse the list and hide the
 * progress bar. They then either attach an OutputAudioFileRecyclerViewAdapter with this activity
 * as its click listener, or show a toast when nothing was found. Free and new users also get an
 * adaptive banner sized to the screen width.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.Const;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.adapter.OutputAudioFileRecyclerViewAdapter;
import com.lanlevio.tech.mp3.converter.mInterface.OnAudioLoadListener;
import com.lanlevio.tech.mp3.converter.mInterface.OnChooseAudioItemClick;
import com.lanlevio.tech.mp3.converter.model.AudioFolder;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class OutputAudioActivity extends AppCompatActivity implements View.OnClickListener, OnChooseAudioItemClick {
    RecyclerView mRecyclerView;
    SharedPrefs prefs;
    /**
     * Filled in one of two ways: replaced outright by the loader's list, or appended to by
     * loadAllFiles. The adapter is built over this same object.
     */
    ArrayList<ModelAudio> allAudioFilesList = new ArrayList<>();
    ProgressBar progressBar;
    /**
     * Stays null when no files were found, because the adapter is only created for a non-empty
     * list.
     */
    OutputAudioFileRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_audio);

        mRecyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progrssBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        prefs = new SharedPrefs(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // View work is posted through runOnUiThread, so it runs on the main thread whichever
            // thread the loader calls back on.
            new AudioUtility().getAudio(this, true, new OnAudioLoadListener() {
                @Override
                public void onAudioDataLoadedCompleted(ArrayList<ModelAudio> audioList, ArrayList<AudioFolder> audioFolderList) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Assigns the loader's list itself rather than a copy, so the
                                // reverse below also reorders the list that was passed in.
                                allAudioFilesList = audioList;
                                // Reverses the loader's order, e.g. [a, b, c] becomes [c, b, a].
                                Collections.reverse(allAudioFilesList);
                                findViewById(R.id.progrssBar).setVisibility(View.GONE);
                                if (allAudioFilesList.size() > 0) {
                                    adapter = new OutputAudioFileRecyclerViewAdapter(OutputAudioActivity.this, allAudioFilesList);
                                    mRecyclerView.setAdapter(adapter);
                                    progressBar.setVisibility(View.GONE);
                                    adapter.setOnRecyclerViewItemClick(OutputAudioActivity.this);
                                } else {
                                    findViewById(R.id.progrssBar).setVisibility(View.GONE);
                                    Utility.Toast(OutputAudioActivity.this, "No Extracted Audio Found");
                                }
                            } catch (Exception e) {
                                Utility.logCatMsg("Exception " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });
        } else {
            // Below Android 10 the folder is scanned directly on a background thread.
            new loadFiles().execute();
        }
        // Users of any other type get no banner, so the ad container stays empty.
        if (prefs.getAppUserType() == Const.FreeUser || prefs.getAppUserType() == Const.NewUser) {
            loadBanner();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the recursive scan off the UI thread. The scan appends to allAudioFilesList from the
     * background thread, and onPostExecute reads it only after doInBackground has returned.
     */
    class loadFiles extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File sdcard;
            // The folder name from resources is appended straight to the storage root path, so it
            // has to begin with a separator.
            String path = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.app_folder_name);
            sdcard = new File(path);

            // mkdir creates only the last directory level and its result is not checked; a new,
            // empty folder simply yields an empty list.
            if (!sdcard.exists()) {
                sdcard.mkdir();
            }
            loadAllFiles(sdcard);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The field is initialised at declaration, so this check passes unless the field was
            // replaced with null.
            if (allAudioFilesList != null) {
                Collections.reverse(allAudioFilesList);
                findViewById(R.id.progrssBar).setVisibility(View.GONE);
                if (allAudioFilesList.size() > 0) {
                    adapter = new OutputAudioFileRecyclerViewAdapter(OutputAudioActivity.this, allAudioFilesList);
                    mRecyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    adapter.setOnRecyclerViewItemClick(OutputAudioActivity.this);
                } else {
                    findViewById(R.id.progrssBar).setVisibility(View.GONE);
                    Utility.Toast(OutputAudioActivity.this, "No Extracted Audio Found");
                }


            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Depth-first walk: each subdirectory is descended into where it appears in the listing. The
     * suffix test has no dot and is case-sensitive, so "a.mp3" matches but "a.MP3" does not.
     */
    private void loadAllFiles(File dir) {
        File listFile[] = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, and in that case
        // nothing is added.
        if (listFile != null) {
            for (File aListFile : listFile) {
                if (aListFile.isFile() && aListFile.getName().endsWith("mp3")) {
                    ModelAudio modelAudio = new ModelAudio();
                    modelAudio.setPath(aListFile.getPath());
                    modelAudio.setName(aListFile.getName());
                    modelAudio.setLastUpdateTime(Utility.getFileDateTime(aListFile.lastModified()));
                    modelAudio.setSize(Utility.getFileSize(aListFile));
                    allAudioFilesList.add(modelAudio);
                } else if (aListFile.isDirectory()) {
                    loadAllFiles(aListFile.getAbsoluteFile());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            onBackPressed();
        }
    }

    private void loadBanner() {
        // The banner is added to this container at runtime. The reserved placeholder is hidden
        // only once an ad actually loads.
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // Create a new ad view.
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.bannerid));
        adContainerView.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The size is set before loadAd, since an AdView needs a size before it can load.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.reservedAdUnitSpace).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 2.75 gives (int) 392.7 = 392. The cast truncates rather than rounds.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 5 together with RESULT_OK refreshes the list through the adapter;
        // every other result just goes to the superclass.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                adapter.update();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(ModelAudio data, boolean isFreeUser, int position) {

    }

    @Override
    public void onAudioPlay(ModelAudio file) {
        // The URI is handed over through the Singleton and the name as an intent extra. Both are
        // set before the player starts. The false flag marks a file opened from this list rather
        // than a fresh conversion.
        Singleton.getInstance().setSelectedUri(file.getUri());
        Intent intent = new Intent(OutputAudioActivity.this, AudioPlayActivity.class);
        intent.putExtra("fileName", file.getName());
        intent.putExtra("isFromConverterActivity", false);

        startActivity(intent);
    }

    @Override
    public void onMenuItemClick(int position, ModelAudio data, View view) {

    }
}
