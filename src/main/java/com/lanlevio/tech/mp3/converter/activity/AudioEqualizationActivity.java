/*
 * Plays the first audio item chosen in Singleton, lets the user shape it with the device's
 * Equalizer bands, then renders an equalized copy through AudioUtility and opens
 * AudioPlayActivity. Once the player is prepared, equalizerWork builds one vertical bar per band
 * and records each band's frequency edges and whole-dB gain in the public arrays. getBeatsData
 * later turns those arrays into center, width and gain lists for the render. The confirm dialog
 * starts equlizaAudioSound, whose success callback stores the output Uri and file name, then
 * either shows a loaded interstitial ad or goes straight to moveToAudioActivity, which the ad's
 * dismiss and show-failure callbacks also reach.
 */
package com.lanlevio.tech.mp3.converter.activity;

import static com.lanlevio.tech.mp3.converter.Utility.Utility.logCatMsg;
import static com.lanlevio.tech.mp3.converter.Utility.Utility.saveAudioForAndroidQ_Above;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.PathHelper;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.video.operations.FFmpegCallBack;
import com.video.operations.LogMessage;
import com.video.operations.Statistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioEqualizationActivity extends AppCompatActivity implements View.OnClickListener {
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    ImageView btnPlayPause;
    ModelAudio modelFile;
    private ProgressDialog progressDialog;
    private Equalizer equalizer;
    /**
     * One bar per equalizer band, indexed the same way as the band arrays below and filled in
     * equalizerWork.
     */
    private VerticalSeekBar textSeekBars[];
    /**
     * Per-band lower edge, upper edge, gain and center, all indexed by band number and sized in
     * equalizerWork; frequencies are in Hz and gains in whole dB. They stay null until
     * equalizerWork runs, and getBeatsData reads them without a check.
     */
    public int[] bandLowFreqs;
    public int[] bandHighFreqs;
    public int[] bandGains;
    public int[] bandCenterFreqs;
    /**
     * Output file of the render, set in equlizaAudioSound and read again in its success callback.
     */
    String saveLocationPath = "";
    String srcPath = "";
    /**
     * Name typed in the dialog; set only on a successful render and passed on by
     * moveToAudioActivity.
     */
    String file_Name = "";
    /**
     * Half the source sample rate in Hz, e.g. 48000 gives 24000, or 22050 when the rate can't be
     * read; getBeatsData stops at a moved band whose upper edge exceeds it.
     */
    public int highestFrequency;
    /**
     * Holds a loaded ad until it is shown; it is null before loading finishes, after a load
     * failure and once shown, and success then goes straight to moveToAudioActivity.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_audio_eualization);

        // The screen works on the first selected item only and assumes at least one item was
        // selected.
        modelFile = Singleton.getInstance().getSelectedAudioList().get(0);
        TextView title = findViewById(R.id.title);
        TextView textView = findViewById(R.id.textView);
        seekBar = findViewById(R.id.seekbar);
        btnPlayPause = findViewById(R.id.btnPlayPause);

        title.setText(modelFile.getName());
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds and is rounded up to whole seconds, so 1500 ms shows
                // as 2 seconds, "00 : 00 : 02".
                int totalSecond = (int) Math.ceil(progress / 1000f);
                textView.setText("" + getDurationString(totalSecond));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking only applies while playing; a drag while paused moves the bar without
                // moving the player.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                }
            }
        });

        srcPath = new PathHelper(this).getPath(modelFile.getUri());
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // The metadata only serves to derive highestFrequency; any failure, including a
            // missing rate that makes parseInt throw, falls back to 22050.
            mediaMetadataRetriever.setDataSource(srcPath);
            String rate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
            highestFrequency = Integer.parseInt(rate) / 2;
        } catch (Exception exception) {
            highestFrequency = 22050;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The player is created before the ad load starts; the equalizer is built later, from
        // onPrepared.
        initMediaPlayer();
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interid), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Both the dismiss and show-failure paths continue to the result screen,
                        // so success needs no further step once show is called.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                moveToAudioActivity();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    private void initMediaPlayer() {
        // The null check keeps an existing player; only after clearMediaPlayer has nulled the
        // field would a call build a new one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(AudioEqualizationActivity.this, modelFile.getUri());
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion resets the icon and rewinds the bar to 0; pauseAudio changes
                    // nothing here because its isPlaying check is false once playback has
                    // completed.
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    pauseAudio();
                    seekBar.setProgress(0);
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    // The bar uses milliseconds so it matches getCurrentPosition in playAudio.
                    seekBar.setMax(mp.getDuration());
                    // Playback starts and the equalizer is attached to the player's audio session
                    // in the same callback, so the band bars appear only once the player is
                    // prepared.
                    playAudio();
                    equalizerWork();
                }
            });
        }
    }

    /**
     * Toggles playback; an exception from the player's state is logged rather than thrown.
     */
    public void playPause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pauseAudio();
                } else {
                    playAudio();
                }
            }
        } catch (Exception e) {
            logCatMsg("exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    void pauseAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        }
    }

    /**
     * Each call starts a separate polling thread; it exits once the player is paused, stopped or
     * released to null, or on any exception from the player.
     */
    void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int current = mediaPlayer.getCurrentPosition();
                    int total = mediaPlayer.getDuration();

                    while (mediaPlayer != null && mediaPlayer.isPlaying() && current < total) {
                        try {
                            // Sleeping before reading means the bar updates once per second, the
                            // first time a second after start.
                            Thread.sleep(1000);
                            current = mediaPlayer.getCurrentPosition();
                        } catch (InterruptedException e) {
                            logCatMsg("InterruptedException " + e.getMessage());
                            return;
                        } catch (Exception e) {
                            logCatMsg("exception 1 " + e.getMessage());
                            return;
                        }
                        seekBar.setProgress(current);
                    }

                }
            }).start();
        }
    }


    private String getDurationString(int seconds) {

        // Splits whole seconds into fields, e.g. 3725 gives 1 hour, 2 minutes and 5 seconds, shown
        // as "01 : 02 : 05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", 12 stays "12".
     */
    String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }


    /**
     * Stops if playing, then releases and nulls the field so playPause, pauseAudio and the polling
     * loop see null and do nothing.
     */
    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onClick(View view) {
        // Routes the three buttons by view id; close only releases the player and leaves the
        // screen open.
        switch (view.getId()) {
            case R.id.btnPlayPause:
                playPause();
                break;
            case R.id.btnConfirm:
                showNameAlertDialog();
                break;
            case R.id.closeBtn:
                clearMediaPlayer();
                break;
        }
    }

    private void showNameAlertDialog() {
        TextInputEditText inputEditText = new TextInputEditText(this);
        final TextInputLayout textInputLayout = new TextInputLayout(this);
        // The field starts as the prefix string plus the item's title; the watcher below only
        // shows an error and doesn't disable the buttons.
        inputEditText.setText(getResources().getString(R.string.filePrefixCutter) + modelFile.getTitle());
        textInputLayout.setHint(getResources().getString(R.string.fileName));
        textInputLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen._19sdp), 0, getResources().getDimensionPixelOffset(R.dimen._19sdp), 0);
        textInputLayout.addView(inputEditText);

        inputEditText.addTextChangedListener(new TextWatcher() {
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
                } else {
                    textInputLayout.setError(null);
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.convert))
                .setView(textInputLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.equalize), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String inputText = inputEditText.getText().toString();
                        // An empty name shows a toast instead of starting the render.
                        if (!inputText.isEmpty()) {
                            pauseAudio();
                            // The whole track is processed from "0" to the duration in seconds,
                            // read from the bar's max (set to the duration in onPrepared) as the
                            // close button may have released the player. For example, 125400 ms
                            // gives "125.4".
                            equlizaAudioSound("0", seekBar.getMax() / 1000.0 + "", inputText);
                            dialogInterface.dismiss();
                        } else
                            Utility.Toast(AudioEqualizationActivity.this, "Enter File Name First!");
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }


    ///////////////////////////////// Equilizer Work //////////////////////////////////////


    private void equalizerWork() {
        // Runs once: the null check keeps a later onPrepared call from adding a second set of
        // bars.
        if (equalizer == null) {
            final LinearLayout linearLayout = findViewById(R.id.equalizerContainer);
            // Priority 0 on the player's session, so the bars change what the user hears live,
            // while the exported file gets its gains from bandGains through getBeatsData.
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
            // Levels are in millibels and bars run from 0 to max minus min; a -1500..1500 range
            // gives 0..3000, with a level of 0 shown at 1500.
            short minEqualizer = equalizer.getBandLevelRange()[0];
            short maxEqualizer = equalizer.getBandLevelRange()[1];
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            short numberFrequencyBands = equalizer.getNumberOfBands();
            final int max = maxEqualizer - minEqualizer;
            textSeekBars = new VerticalSeekBar[numberFrequencyBands];
            bandLowFreqs = new int[numberFrequencyBands];
            bandHighFreqs = new int[numberFrequencyBands];
            bandGains = new int[numberFrequencyBands];
            bandCenterFreqs = new int[numberFrequencyBands];

            for (short i = 0; i < numberFrequencyBands; i++) {
                final short equalizerBandIndex = i;
                View equalizerBandItem = layoutInflater.inflate(R.layout.layout_equalizer_item, linearLayout, false);
                // Center and band edges come back in milliHz, so dividing by 1000 gives Hz, e.g.
                // 60000 becomes 60.
                int centerFreqMilliHz = equalizer.getCenterFreq(equalizerBandIndex);
                int centerFreqHz = centerFreqMilliHz / 1000;
                TextView textView = equalizerBandItem.findViewById(R.id.tv_name);
                textView.setText(centerFreqHz + "HZ");

                VerticalSeekBar textSeekBar = equalizerBandItem.findViewById(R.id.seekBar1);
                textSeekBar.setTag(equalizerBandIndex);

                short level = equalizer.getBandLevel(equalizerBandIndex);
                textSeekBar.setMax(max);
                textSeekBar.setProgress(level - minEqualizer);
                textSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN));
                textSeekBar.setId(max);
                // The starting progress was set before this listener is attached, so a band's
                // bandGains entry stays 0 until the user moves its bar.
                textSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Adding the range minimum maps progress back to millibels, so the live
                        // band level follows the bar.
                        equalizer.setBandLevel(equalizerBandIndex, (short) (equalizer.getBandLevelRange()[0] + progress));
                        // The tag holds the band index as a boxed Short, set by setTag above.
                        int index = (short) textSeekBar.getTag();
                        // The cast binds to the sum, so this is millibels divided by 100 as an
                        // integer: progress 2250 with min -1500 gives 750 mB, 7 dB, and anything
                        // from -99 to 99 mB gives 0, which getBeatsData treats as an untouched
                        // band.
                        int gainDb = (short) (progress + minEqualizer) / 100;
                        bandGains[index] = gainDb;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // Same value as the earlier setMax, since max was computed from this range.
                textSeekBar.setMax(equalizer.getBandLevelRange()[1] - equalizer.getBandLevelRange()[0]);

                linearLayout.addView(equalizerBandItem);
                textSeekBars[i] = textSeekBar;

                int[] range = equalizer.getBandFreqRange(equalizerBandIndex);
                bandLowFreqs[i] = range[0] / 1000; //lower freq in HZ
                bandHighFreqs[i] = range[1] / 1000; //Higher freq in HZ
                bandCenterFreqs[i] = centerFreqHz;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Releasing here stops playback before the activity finishes.
        clearMediaPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The player is released first, then the equalizer that was attached to its session;
        // clearMediaPlayer alone leaves the equalizer in place.
        clearMediaPlayer();
        if (equalizer != null) {
            equalizer.release();
        }
        super.onDestroy();
    }

    private void equlizaAudioSound(String startTime, String endTime, String fileName) {
        // On Android 10 and later the render writes to a fixed temp file in the cache, deleting
        // any leftover first, and success hands it to saveAudioForAndroidQ_Above for a Uri; older
        // versions write straight into the app folder under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(getCacheDir(), "temp.mp3");
            file.delete();
            saveLocationPath = file.getPath();
        } else {
            saveLocationPath = Utility.getSaveFilePath(Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.app_folder_name),
                    getResources().getString(R.string.folderAudioCutter),
                    fileName, ".mp3", 0).getPath();
        }
        logCatMsg("startTrim: src: " + srcPath);
        logCatMsg("startTrim: dest: " + saveLocationPath);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        // Rows are center frequencies, widths and gains, in that order, matching the three
        // arguments below; all three are empty when no band was moved.
        int[][] beatsArray = getBeatsData();
        logCatMsg("size beatsArray " + beatsArray.length);
        try {
            AudioUtility audioUtility = new AudioUtility();
            // Results arrive through the callback; the dialog stays up until success, cancel or
            // failed dismisses it, or until an exception thrown while starting lands in the catch.
            audioUtility.trimAudioWithEqualizerProcess(this, srcPath, saveLocationPath,
                    startTime, endTime, beatsArray[0], beatsArray[1], beatsArray[2], new FFmpegCallBack() {
                        @Override
                        public void process(LogMessage logMessage) {
                        }

                        @Override
                        public void success() {
                            logCatMsg("success");
                            progressDialog.dismiss();
                            Uri uri;
                            // Before Android 10 the Uri is just the parsed file path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                uri = saveAudioForAndroidQ_Above(AudioEqualizationActivity.this, saveLocationPath, fileName);
                            } else {
                                uri = Uri.parse(saveLocationPath);
                            }
                            Singleton.getInstance().setSelectedUri(uri);
                            // file_Name must be set before the ad is shown, as the ad's dismiss
                            // callback reaches moveToAudioActivity, which reads it.
                            file_Name = fileName;
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(AudioEqualizationActivity.this);
                            } else {
                                moveToAudioActivity();
                            }

                        }

                        @Override
                        public void cancel() {
                            // Cancel and failure only close the dialog; the user stays on this
                            // screen with playback paused.
                            logCatMsg("cancel");
                            progressDialog.dismiss();
                        }

                        @Override
                        public void failed() {
                            logCatMsg("failed");
                            progressDialog.dismiss();
                        }


                        @Override
                        public void statisticsProcess(Statistics statistics) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    private void moveToAudioActivity() {
        Intent intent = new Intent(AudioEqualizationActivity.this, AudioPlayActivity.class);
        intent.putExtra("isFromConverterActivity", true);
        intent.putExtra("fileName", file_Name);
        // A new task with a cleared back stack, plus finish, means back from the player screen
        // doesn't return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Needs equalizerWork to have run, since the band arrays are null until then.
     */
    private int[][] getBeatsData() {
        ArrayList<Integer> centerFreqs = new ArrayList<>();
        ArrayList<Integer> widths = new ArrayList<>();
        ArrayList<Integer> gains = new ArrayList<>();
        logCatMsg("band 1 length " + bandLowFreqs.length);
        logCatMsg("band 2 length " + bandHighFreqs.length);
        logCatMsg("band 3 length " + bandGains.length);
        for (int i = 0; i < bandLowFreqs.length; i++) {
            // Bands at 0 dB are skipped, so only moved bands produce filter entries.
            if (bandGains[i] != 0) {
                int lowFreq = bandLowFreqs[i];
                int highFreq = bandHighFreqs[i];
                // highestFrequency is half the source sample rate. The scan stops at
                // the first changed band whose upper edge exceeds it, and no later band is
                // considered.
                if (highFreq <= highestFrequency) {
                    final int diff = highFreq - lowFreq;
                    // A band up to 998 Hz wide becomes one entry centered in the band, e.g.
                    // 300..1200 gives center 750 and width 900.
                    if (diff <= 998) {
                        centerFreqs.add(lowFreq + (diff / 2));
                        widths.add(diff);
                        gains.add(bandGains[i]);
                    } else {
                        // A wider band is cut into 998 Hz slices from its lower edge until lowFreq
                        // reaches or passes highFreq, so the last slice can run past the upper
                        // edge: 1000..3500 gives centers 1499, 2497 and 3495, the last slice
                        // covering 2996..3994.
                        while (lowFreq<highFreq){
                            centerFreqs.add(lowFreq+(998/2));
                            widths.add(998);
                            gains.add(bandGains[i]);
                            lowFreq+=998;
                        }
                        if ((highFreq - lowFreq) > 0) {
                            centerFreqs.add(lowFreq + ((highFreq - lowFreq) / 2));
                            widths.add(highFreq - lowFreq);
                            gains.add(bandGains[i]);
                        }
                    }
                } else {
                    break;
                }
            }
        }
        // All three arrays are sized from centerFreqs because the three lists always grow together.
        int[] centerFreqArray = new int[centerFreqs.size()];
        int[] widthArray = new int[centerFreqs.size()];
        int[] gainArray = new int[centerFreqs.size()];
        for (int i = 0; i < centerFreqs.size(); i++) {
            centerFreqArray[i] = centerFreqs.get(i);
            widthArray[i] = widths.get(i);
            gainArray[i] = gains.get(i);
        }
        // Returned as three parallel rows of equal length, with index i of each describing one
        // filter.
        return new int[][]{centerFreqArray, widthArray, gainArray};
    }
}
