/*
 * Lets the user reorder a set of chosen audio files by dragging, then merges them into one MP3.
 * The list comes from the Singleton and is shown through RearrangeAudioAdapter with an
 * ItemTouchHelper for drags; btnNext leads to a name dialog whose merge button calls mergeAudio.
 * mergeAudio resolves each item's URI to a file path and runs AudioUtility.mergeProcess. On
 * success it stores the output URI in the Singleton for AudioPlayActivity. If the interstitial
 * loaded in onCreate is ready, it is shown first and its callbacks start the player, so
 * audioPlayIntent must be set before the ad is shown.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.PathHelper;
import com.lanlevio.tech.mp3.converter.Utility.SimpleItemTouchHelperCallback;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.adapter.RearrangeAudioAdapter;
import com.lanlevio.tech.mp3.converter.mInterface.OnCustomerListChangedListener;
import com.lanlevio.tech.mp3.converter.mInterface.OnStartDragListener;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.video.operations.FFmpegCallBack;
import com.video.operations.LogMessage;
import com.video.operations.Paths;
import com.video.operations.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RearrangeAudioActivity extends AppCompatActivity implements View.OnClickListener, OnCustomerListChangedListener, OnStartDragListener {
    RecyclerView mRecyclerView;
    RearrangeAudioAdapter rearrangeAudioAdapter;
    Singleton singleton;
    List<ModelAudio> allAudioFilesList = new ArrayList<>();
    ProgressBar progressBar;
    SharedPrefs prefs;
    TextView titleTv;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Holds the merge output path: a cache file on Android 10 and above, or a path in the app's
     * merger folder below that.
     */
    String saveLocationPath = "";
    /**
     * Built in the merge success callback and read by the ad callbacks, which start it once the ad
     * is closed or fails to show.
     */
    Intent audioPlayIntent;
    /**
     * Null until an ad loads, and reset to null once the ad is shown or loading fails. While null,
     * the success path starts the player directly.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Non-cancelable, so the user cannot dismiss it while the merge runs; only the success, cancel
     * and failed callbacks close it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rearrange_audio);
        singleton = Singleton.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progrssBar);
        titleTv = findViewById(R.id.titleTv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        prefs = new SharedPrefs(this);
        // The list is used as handed over by the Singleton, so an earlier screen must have set it:
        // size() and get(0) are called on it without a null check.
        allAudioFilesList = singleton.getSelectedAudioList();

        rearrangeAudioAdapter = new RearrangeAudioAdapter(this, allAudioFilesList, this, this);
        // The helper is attached after the adapter is set, and onStartDrag below routes drag
        // requests from the adapter into it.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(rearrangeAudioAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mRecyclerView.setAdapter(rearrangeAudioAdapter);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        progressBar.setVisibility(View.GONE);
        // e.g. a list of three gives "3 files to be merged".
        titleTv.setText(allAudioFilesList.size() + " files to be merged");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // The ad is requested up front so it can load while the user reorders and names the file.
        // If it is still loading when the merge finishes, the player starts without it.
        loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btnNext:
                // A list of two or more opens the name dialog.
                if (allAudioFilesList.size() > 1) {
                    showNameAlertDialog();
                } else {
                    Utility.Toast(this, "Add at least two audio");
                }
                break;
            // Closes this screen and returns to the one that started it.
            case R.id.addFileLayout:
                finish();
                break;
        }
    }

    @Override
    public void onNoteListChanged(List<ModelAudio> allAudioFilesList) {
        List<Long> ids = new ArrayList<>();
        for (ModelAudio audioFile : allAudioFilesList) {
            ids.add(audioFile.getId());
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Show name dialog
     */

    private void showNameAlertDialog() {
        TextInputEditText fileNameET = new TextInputEditText(this);
        TextInputLayout textInputLayout = new TextInputLayout(this);
        // The default name joins the merger prefix resource with the title of whichever file is
        // first in the list when the dialog opens.
        fileNameET.setText(getResources().getString(R.string.filePrefixMerger) + allAudioFilesList.get(0).getTitle());
        textInputLayout.setHint(getResources().getString(R.string.fileName));
        // Horizontal padding only, equal on both sides.
        textInputLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen._19sdp), 0, getResources().getDimensionPixelOffset(R.dimen._19sdp), 0);
        textInputLayout.addView(fileNameET);
        fileNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows an inline error while the field is empty and clears it as soon as text is
                // entered. This only marks the field; the merge button makes its own empty check.
                if (s.length() == 0) {
                    textInputLayout.setError("Enter file name");
                } else
                    textInputLayout.setError(null);
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.audioMixer))
                .setView(textInputLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.merge), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newFileName = fileNameET.getText().toString();
                        // mergeAudio runs before dismiss, so the progress dialog is already
                        // showing as the name dialog closes.
                        if (!newFileName.isEmpty()) {
                            mergeAudio(newFileName);
                            dialog.dismiss();
                        } else {
                            Utility.Toast(RearrangeAudioActivity.this, "Enter File Name First!");
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void mergeAudio(final String fileName) {
        // On Android 10 and above the merge writes to a private cache file first, and the success
        // callback then saves it to shared storage under fileName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dest = new File(getCacheDir(), "temp.mp3");
            // Removes any temp.mp3 left by an earlier merge, so the output file is absent when the
            // merge starts.
            dest.delete();
            saveLocationPath = dest.getPath();
        } else {
            String filePath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.app_folder_name);
            // Below Android 10 the output goes straight to a file in the merger subfolder of the
            // app folder, built by Utility.getSaveFilePath from fileName and the .mp3 extension.
            saveLocationPath = Utility.getSaveFilePath(filePath, getResources().getString(R.string.folderAudioMerger), fileName, ".mp3", 0).getPath();
        }
        Utility.logCatMsg("startTrim: dest: " + saveLocationPath);
        progressDialog.setMessage("Processing...");
        progressDialog.show();
        ArrayList<Paths> pathsArrayList = new ArrayList<>();
        // Each item's URI is resolved to a file path in the current order of allAudioFilesList,
        // and that order is the order the paths are handed to the merge.
        for (int i = 0; i < allAudioFilesList.size(); i++) {
            PathHelper pathHelper = new PathHelper(this);
            String audioPath = pathHelper.getPath(allAudioFilesList.get(i).getUri());
            Paths paths = new Paths();
            paths.setFilePath(audioPath);
            paths.setImageFile(false);
            pathsArrayList.add(paths);
        }
        String duration = "longest" + "hello";
        // process only logs output lines. cancel and failed only close the progress dialog and
        // leave the user on this screen. success hands off to the player.
        new AudioUtility().mergeProcess(this, pathsArrayList, duration, saveLocationPath, new FFmpegCallBack() {
            @Override
            public void process(LogMessage logMessage) {
                Utility.logCatMsg("process : " + logMessage.getText());
            }

            @Override
            public void success() {
                Utility.logCatMsg("success");
                progressDialog.dismiss();
                // Android 10 and above uses the URI returned by Utility's save step; below that,
                // the raw file path is parsed as a URI.
                Uri exportUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    exportUri = Utility.saveAudioForAndroidQ_Above(RearrangeAudioActivity.this, saveLocationPath, fileName);
                } else {
                    exportUri = Uri.parse(saveLocationPath);
                }
                // The player reads the URI from the Singleton, while the name and a true source
                // flag travel as intent extras.
                Singleton.getInstance().setSelectedUri(exportUri);
                audioPlayIntent = new Intent(RearrangeAudioActivity.this, AudioPlayActivity.class);
                audioPlayIntent.putExtra("isFromConverterActivity", true);
                audioPlayIntent.putExtra("fileName", fileName);
                // NEW_TASK with CLEAR_TASK makes the player the root of a fresh task, so back from
                // it does not return to this screen or earlier ones.
                audioPlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With a loaded ad, the player starts only from the ad's callback, once the ad is
                // dismissed or fails to show. That is why audioPlayIntent is built before show().
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(RearrangeAudioActivity.this);
                } else {
                    startActivity(audioPlayIntent);
                    finish();
                }

            }

            @Override
            public void cancel() {
                Utility.logCatMsg("cancel");
                progressDialog.dismiss();
            }

            @Override
            public void failed() {
                Utility.logCatMsg("failed");
                progressDialog.dismiss();
            }

            @Override
            public void statisticsProcess(Statistics statistics) {

            }
        });
    }


    // ad start

    private void loadInterstitialAd() {
        // Loads one interstitial and attaches its full-screen callback at load time. Both the
        // dismissed and failed-to-show paths start audioPlayIntent and finish, which relies on
        // success having built the intent before show was called.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interid), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                                         @Override
                                                                         public void onAdDismissedFullScreenContent() {
                                                                             startActivity(audioPlayIntent);
                                                                             finish();
                                                                         }

                                                                         @Override
                                                                         public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                                             startActivity(audioPlayIntent);
                                                                             finish();
                                                                         }

                                                                         @Override
                                                                         public void onAdShowedFullScreenContent() {
                                                                             // Clearing the reference once the ad is shown keeps
                                                                             // the same ad from being shown twice.
                                                                             mInterstitialAd = null;
                                                                         }
                                                                     }
                        );
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }


}
