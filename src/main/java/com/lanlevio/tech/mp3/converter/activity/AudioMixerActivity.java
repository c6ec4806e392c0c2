/*
 * Previews and mixes two selected audio tracks into one MP3. onCreate reads the selections from
 * Singleton. init() measures their durations, orders them into longerSound and shorterSound in
 * soundList, and starts an ExoHelper preview, while the two seek bars change each track's preview
 * volume live. Choosing longest or shortest rebuilds the preview and sets the duration mode later
 * handed to the mix. The mix button stops the preview, asks for a file name and runs
 * AudioUtility.mixProcess on Paths built from soundList; on success the result Uri goes into
 * Singleton and AudioPlayActivity opens, after an interstitial ad when one has loaded.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.ExoHelper;
import com.lanlevio.tech.mp3.converter.Utility.PathHelper;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.mInterface.ExpoListener;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.model.Sounds;
import com.lanlevio.tech.mp3.converter.view.NestedSeekBar;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AudioMixerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Selections handed over through Singleton; init() and the name dialog read items 0 and 1
     * directly, so at least two entries are needed.
     */
    ArrayList<ModelAudio> selectedAudioList;
    NestedSeekBar volumeAudioOneSB, volumeAudioTwoSB;
    TextView firstAudioProgressTv, secondAudioProgressTv, shortAudioTv, longestAudioTv;
    ProgressBar longSoundProgressBar;
    TextView firstAudioNameTv, secondAudioNameTv, firstAudioLengthTv, secondAudioLengthTv;
    ExoHelper exoHelper;
    ImageView btnPlayPause;
    /**
     * Output path chosen in mixAudio and read again in the success callback to build the result
     * Uri.
     */
    String saveLocationPath = "";
    /**
     * Set once by init(); initPlayer picks one of them as the track whose end marks the end of the
     * preview.
     */
    Sounds longerSound, shorterSound;
    /**
     * Holds longerSound then shorterSound once init() has run; it is empty before that, which is
     * why the seek bar listeners check its size.
     */
    ArrayList<Sounds> soundList = new ArrayList<>();
    /**
     * Set together with duration in onClick: this flag picks the preview's completion track, and
     * duration is the matching mode string passed to mixProcess.
     */
    boolean isLongestAudio = true;
    String duration = "longest";
    /**
     * Null until an ad loads, and null again after a failed load or once the ad has been shown;
     * the mix success path checks it to choose between showing the ad and navigating directly.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Name typed for the mix, kept in a field so moveToAudioActivity can pass it on even when it
     * runs later from an ad callback.
     */
    String file_Name = "";
    /**
     * Non-cancelable; shown while a mix runs and closed only by the success, cancel and failed
     * callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_mixer);

        volumeAudioOneSB = findViewById(R.id.volumeAudioOneSB);
        volumeAudioTwoSB = findViewById(R.id.volumeAudioTwoSB);
        firstAudioProgressTv = findViewById(R.id.firstAudioProgressTv);
        secondAudioProgressTv = findViewById(R.id.secondAudioProgressTv);
        shortAudioTv = findViewById(R.id.shortAudioTv);
        longestAudioTv = findViewById(R.id.longestAudioTv);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        firstAudioNameTv = findViewById(R.id.firstAudioNameTv);
        secondAudioNameTv = findViewById(R.id.secondAudioNameTv);
        firstAudioLengthTv = findViewById(R.id.firstAudioLengthTv);
        secondAudioLengthTv = findViewById(R.id.secondAudioLengthTv);
        longSoundProgressBar = findViewById(R.id.longSoundProgressBar);

        selectedAudioList = Singleton.getInstance().getSelectedAudioList();

        volumeAudioOneSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label is progress times 5.26, rounded, while the preview volume below is
                // progress / 20: progress 10 shows 53% (52.6 rounded) and sets volume 0.5.
                firstAudioProgressTv.setText(Math.round(progress * 5.26f) + "%");

                // The listener is attached before init() fills soundList and creates exoHelper, so
                // an early progress change only updates the label.
                if (soundList.size() > 0) {
                    float volume = (float) progress / 20;
                    // Index 0 is always longerSound: this bar drives the longer track in preview.
                    soundList.get(0).setVolume(volume);
                    exoHelper.setVolume(soundList.get(0), volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeAudioTwoSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same scaling as the first bar: progress 19 shows 100% (99.94 rounded) and sets
                // volume 0.95.
                secondAudioProgressTv.setText(Math.round(progress * 5.26f) + "%");

                if (soundList.size() > 0) {
                    float volume = (float) progress / 20;
                    Utility.logCatMsg("volurme " + volume);
                    // Index 1 is shorterSound, the shorter or equal-length track (see init()).
                    soundList.get(1).setVolume(volume);
                    exoHelper.setVolume(soundList.get(1), volume);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Built before init() so it exists by the time a mix can start.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Runs after both listeners are attached, so the volume bars act on the preview as soon as
        // soundList is filled.
        init();

        // The ad is requested up front; the mix success path shows it only if it has loaded by
        // then.
        loadInterstitialAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btnPlayPause:
                playPause();
                break;
            case R.id.mixAudioBtn:
                // Stops the preview so it does not keep playing under the name dialog and the mix.
                if (exoHelper != null) {
                    exoHelper.stopPlaying();
                }
                showNameAlertDialog();
                break;
            case R.id.longestAudioTv:
                // The progress bar value only illustrates the mode (100 for longest, 60 for
                // shortest), and the two backgrounds swap to mark the chosen button.
                isLongestAudio = true;
                duration = "longest";
                longSoundProgressBar.setProgress(100);
                shortAudioTv.setBackgroundResource(R.drawable.app_rounded_back_selected);
                longestAudioTv.setBackgroundResource(R.drawable.app_button_selector);

                // The old helper is stopped and dropped before initPlayer creates a new one, so
                // only one preview player is playing at a time.
                if (exoHelper != null) {
                    exoHelper.stopPlaying();
                    exoHelper = null;
                }

                // Rebuilds the player so its completion listener follows the chosen mode: longest
                // ends with longerSound and shortest ends with shorterSound.
                initPlayer();

                break;
            case R.id.shortAudioTv:
                // Mirror of the longest case, passing "shortest" to the mix and completing the
                // preview with shorterSound.
                isLongestAudio = false;
                duration = "shortest";
                longSoundProgressBar.setProgress(60);
                shortAudioTv.setBackgroundResource(R.drawable.app_button_selector);
                longestAudioTv.setBackgroundResource(R.drawable.app_rounded_back_selected);

                if (exoHelper != null) {
                    exoHelper.stopPlaying();
                    exoHelper = null;
                }

                initPlayer();

                break;
        }
    }

    /**
     * Asks for the output name, prefilled with the mixer prefix plus the first selection's title;
     * a non-empty name starts mixAudio.
     */
    private void showNameAlertDialog() {

        TextInputEditText fileNameET = new TextInputEditText(this);
        final TextInputLayout textInputLayout = new TextInputLayout(this);

        fileNameET.setText(getResources().getString(R.string.filePrefixMixer) + selectedAudioList.get(0).getTitle());
        textInputLayout.setHint(getResources().getString(R.string.fileName));
        final int pad = getResources().getDimensionPixelOffset(R.dimen._19sdp);
        textInputLayout.setPadding(pad, 0, pad, 0);

        textInputLayout.addView(fileNameET);
        // Shows an inline error while the field is empty; it does not block the mix button, whose
        // listener checks the text again.
        fileNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    textInputLayout.setError("Enter file name");
                } else
                    textInputLayout.setError(null);
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.audioMixer))
                .setView(textInputLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.mix), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = fileNameET.getText().toString();
                        // Builder buttons close the dialog after their listener returns, so an
                        // empty name leaves only the toast and no mix starts.
                        if (!input.isEmpty()) {
                            mixAudio(input);
                            dialog.dismiss();
                        } else {
                            Utility.Toast(AudioMixerActivity.this, "Enter File Name First!");
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Picks the output path, shows the progress dialog, turns soundList into Paths and hands
     * paths, volumes, mode and output path to AudioUtility.mixProcess; the callbacks below finish
     * the flow.
     */
    private void mixAudio(String fileName) {

        // On Android 10 (Q) and later the mix is written to temp.mp3 in the cache after any
        // earlier copy is deleted, and saved under the chosen name only in success. Before Q it
        // goes straight to the file Utility.getSaveFilePath builds in the app folder on external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File tempf_audio = new File(getCacheDir(), "temp.mp3");
            tempf_audio.delete();
            saveLocationPath = tempf_audio.getPath();
        } else {
            String folderPath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.app_folder_name);
            saveLocationPath = (Utility.getSaveFilePath(folderPath,getResources().getString(R.string.folderAudioMixer),fileName,".mp3",0)).getPath();
        }

        Utility.logCatMsg("startTrim: dest: " + saveLocationPath);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        ArrayList<Paths> mergeAudioList = new ArrayList<>();

        // One Paths entry per sound in the order shown (the longer first), so each bar's volume
        // goes to the audio shown with it, with each Uri resolved to a file path.
        for (int i = 0; i < soundList.size(); i++) {
            String path = new PathHelper(this).getPath(soundList.get(i).getUri());

            Paths paths = new Paths();
            paths.setFilePath(path);
            paths.setImageFile(false);
            mergeAudioList.add(paths);
        }

        // Mix volumes use a different scale from the preview: progress * 0.1 with one decimal, so
        // progress 10 gives "1.0" and 15 gives "1.5". Locale.US keeps the decimal separator a dot
        // on any device locale.
        String volumeOne = String.format(Locale.US, "%.1f", volumeAudioOneSB.getProgress() * 0.1f);
        String volumeTwo = String.format(Locale.US, "%.1f", volumeAudioTwoSB.getProgress() * 0.1f);

        AudioUtility audioUtility = new AudioUtility();
        audioUtility.mixProcess(this, mergeAudioList, volumeOne, volumeTwo, duration, saveLocationPath, new FFmpegCallBack() {
            @Override
            public void process(LogMessage logMessage) {
                Utility.logCatMsg("process : " + logMessage.getText());
            }

            @Override
            public void success() {
                Utility.logCatMsg("success");
                progressDialog.dismiss();

                // On Q and later the cached file and the chosen name go to
                // Utility.saveAudioForAndroidQ_Above, which returns the Uri; before Q the output
                // path itself is parsed as the Uri.
                Uri selectedUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    selectedUri = Utility.saveAudioForAndroidQ_Above(AudioMixerActivity.this, saveLocationPath, fileName);
                } else {
                    selectedUri = Uri.parse(saveLocationPath);
                }
                // AudioPlayActivity reads the Uri from Singleton, not from the Intent, so it must
                // be stored before navigating.
                Singleton.getInstance().setSelectedUri(selectedUri);
                // Set before the ad is shown because the ad callbacks call moveToAudioActivity,
                // which reads it.
                file_Name = fileName;
                // With an ad loaded, navigation waits for its dismiss or show-failure callback;
                // without one it happens right away.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(AudioMixerActivity.this);
                } else {
                    moveToAudioActivity();
                }

            }

            // Cancel and failure only close the progress dialog, leaving the user on this screen
            // with the preview stopped.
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

    /**
     * Builds a new ExoHelper over soundList; when it reports initialization complete it starts
     * playing and shows the pause icon, and on completion it shows the play icon. Callers stop and
     * drop any earlier helper before calling.
     */
    private void initPlayer() {
        exoHelper = new ExoHelper(this, soundList, new ExpoListener() {
            @Override
            public void onInitializingComplete() {
                exoHelper.playSound();
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            }

            @Override
            public void onComplete() {
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        });
        exoHelper.initExoPlayer();

        if (isLongestAudio) {
            exoHelper.setAudioCompleteListener(longerSound);
        } else {
            exoHelper.setAudioCompleteListener(shorterSound);
        }
    }

    /**
     * Stops the preview so it does not outlive the screen.
     */
    @Override
    public void onBackPressed() {
        if (exoHelper != null) exoHelper.stopPlaying();
        super.onBackPressed();
    }

    /**
     * Toggles on the helper's own playing state and sets the icon to match; does nothing while no
     * helper exists.
     */
    void playPause() {
        if (exoHelper != null) {
            if (exoHelper.isPlaying()) {
                exoHelper.pause();
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            } else {
                exoHelper.playSound();
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            }
        }
    }

    /**
     * Reads each selection's duration in milliseconds with MediaMetadataRetriever, shows the names
     * and lengths with the longer track first, stores longerSound and shorterSound in soundList in
     * that order, and starts the preview.
     */
    private void init() {
        String firstSoundLength, secondSoundLength;

        long firstLongLength = 0, secondLongLength = 0;

        for (int i = 0; i < selectedAudioList.size(); i++) {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this, selectedAudioList.get(i).getUri());

            String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Index 0 fills firstLongLength; any later index fills secondLongLength.
            if (i == 0) {
                firstLongLength = Integer.parseInt(durationStr);
            } else {
                secondLongLength = Integer.parseInt(durationStr);
            }
        }
        // Utility.getLength turns the millisecond durations into the text for the length labels.
        firstSoundLength = Utility.getLength(firstLongLength);
        secondSoundLength = Utility.getLength(secondLongLength);

        // Puts the longer track in longerSound. When the lengths are equal, the else
        // branch runs and the second selection becomes longerSound.
        if (firstLongLength > secondLongLength) {
            firstAudioLengthTv.setText("" + firstSoundLength);
            secondAudioLengthTv.setText("" + secondSoundLength);
            firstAudioNameTv.setText(selectedAudioList.get(0).getName());
            secondAudioNameTv.setText(selectedAudioList.get(1).getName());

            // Both Sounds get the same second argument; the cast truncates 2.55f to 2.
            longerSound = new Sounds(selectedAudioList.get(0).getUri(), (int) 2.55f);
            shorterSound = new Sounds(selectedAudioList.get(1).getUri(), (int) 2.55f);
        } else {
            firstAudioLengthTv.setText("" + secondSoundLength);
            secondAudioLengthTv.setText("" + firstSoundLength);
            firstAudioNameTv.setText(selectedAudioList.get(1).getName());
            secondAudioNameTv.setText(selectedAudioList.get(0).getName());

            longerSound = new Sounds(selectedAudioList.get(1).getUri(), (int) 2.55f);
            shorterSound = new Sounds(selectedAudioList.get(0).getUri(), (int) 2.55f);
        }
        // The order of these two adds is what the volume bars and mixAudio depend on.
        soundList.add(longerSound);
        soundList.add(shorterSound);

        initPlayer();
    }

    /**
     * Requests one interstitial; once loaded, its full-screen callbacks send the user to
     * AudioPlayActivity when the ad is dismissed or fails to show.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,
                getString(R.string.interid),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                moveToAudioActivity();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                moveToAudioActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves the field null, so the mix success path navigates
                        // directly.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Opens AudioPlayActivity with the flag that shows its save menu and the file name for its
     * title. The task is cleared so this screen and everything before it are gone, and this
     * activity finishes.
     */
    private void moveToAudioActivity() {
        Intent intent = new Intent(AudioMixerActivity.this, AudioPlayActivity.class);
        intent.putExtra("isFromConverterActivity", true);
        intent.putExtra("fileName", file_Name);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
