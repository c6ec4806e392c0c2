/*
 * Lets the user preview the first audio file in the shared selection, choose tone, tempo and speed
 * on three labelled seek bars, and write a processed copy through AudioUtility, which reports back
 * via an FFmpegCallBack. A MediaPlayer drives the preview, while a background thread polls its
 * position once a second into the progress bar, whose values are milliseconds. Confirming opens a
 * name dialog that pauses the preview and calls changeVoice with the full length taken from the
 * bar's maximum. On success the output URI goes into the shared Singleton and AudioPlayActivity
 * replaces the whole task; back, close and destroy all release the player.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.PathHelper;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.view.seekbar.TextSeekBar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.video.operations.FFmpegCallBack;
import com.video.operations.LogMessage;
import com.video.operations.Statistics;

import java.io.File;
import java.util.Locale;

public class VoiceChangerActivity extends AppCompatActivity implements View.OnClickListener {
    SeekBar seekBar;
    ImageView btnPlayPause;
    /**
     * saveLocationPath is the output file chosen in changeVoice and read again in its success
     * callback. srcPath is the file path resolved from the selected URI in onCreate. tempo and
     * speed hold the two-decimal strings last shown by their bars and are passed unchanged to the
     * processor.
     */
    String saveLocationPath = "", srcPath = "", tempo = "", speed = "";
    MediaPlayer mediaPlayer;
    private ProgressDialog progressDialog;
    /**
     * The last shift chosen on toneSeekBar, a whole value from -15 to 15 stored as a float.
     */
    float tone = 0.0f;
    ModelAudio modelFile;
    TextSeekBar toneSeekBar, tempoSeekBar, speedSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer);
        // Only the first entry of the shared selection is used, so the list must hold at least one
        // item or get(0) throws.
        modelFile = Singleton.getInstance().getSelectedAudioList().get(0);

        TextView fileTitle = findViewById(R.id.title);
        TextView seekBarTime = findViewById(R.id.textView);

        seekBar = findViewById(R.id.seekbar);
        btnPlayPause = findViewById(R.id.btnPlayPause);

        toneSeekBar = findViewById(R.id.toneSeekBar);
        tempoSeekBar = findViewById(R.id.tempoSeekBar);
        speedSeekBar = findViewById(R.id.speedSeekBar);

        fileTitle.setText(modelFile.getName());

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds because the bar's max is the player's duration. ceil
                // rounds a partial second up, so 61500 becomes 62 and shows as 00 : 01 : 02.
                int second = (int) Math.ceil(progress / 1000f);
                seekBarTime.setText("" + getDurationString(second));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging moves playback only while the preview is playing; when it is paused,
                // the new bar position is not applied to the player.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int currentPosition = seekBar.getProgress();
                    mediaPlayer.seekTo(currentPosition);
                }
            }
        });

        // The processor reads this resolved file path, while the preview plays straight from the
        // URI.
        srcPath = new PathHelper(VoiceChangerActivity.this).getPath(modelFile.getUri());
        initMediaPlayer();

        // progress 0..30 maps to a tone shift of -15..15
        toneSeekBar.setMax(30);
        toneSeekBar.setOnTextSeekBarChangeListener(new TextSeekBar.TextSeekBarProgress() {
            @Override
            public String onTextSeekBarProgress(TextSeekBar seekBar, int progresValue, boolean fromUser) {
                // Progress 20 gives 20 - 15 = 5, returned as the label "5.0" because tone is a
                // float.
                tone = progresValue - 15;
                return tone + "";
            }
        });

        // progress 0..100 maps to a factor of 0.50..1.50
        tempoSeekBar.setMax(100);
        tempoSeekBar.setOnTextSeekBarChangeListener(new TextSeekBar.TextSeekBarProgress() {
            @Override
            public String onTextSeekBarProgress(TextSeekBar seekBar, int progresValue, boolean fromUser) {
                // Progress 37 gives 0.5 + 0.37 = 0.87, shown as "0.87". Locale.US keeps the
                // decimal separator a dot whatever the device language.
                tempo = String.format(Locale.US, "%.2f", 0.5 + (progresValue / 100f));
                return tempo;
            }
        });

        speedSeekBar.setMax(100);
        speedSeekBar.setOnTextSeekBarChangeListener(new TextSeekBar.TextSeekBarProgress() {
            @Override
            public String onTextSeekBarProgress(TextSeekBar seekBar, int progresValue, boolean fromUser) {
                // Uses the same mapping as tempo but keeps its own field, so progress 100 yields
                // "1.50" for speed without touching tempo.
                speed = String.format(Locale.US, "%.2f", 0.5 + (progresValue / 100f));
                return speed;
            }
        });
    }

    /**
     * Creates the player only once. A call while a player exists does nothing, and after
     * clearMediaPlayer sets it to null a call would build a new one.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(VoiceChangerActivity.this, modelFile.getUri());
            // create() returns null when the player cannot open the file: no preview then.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of playback the icon returns to play and the bar to the start.
                    // The polling thread then stops by itself, because isPlaying is false.
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    pauseAudio();
                    seekBar.setProgress(0);
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    // Sets the bar's range to the duration in milliseconds, which both
                    // onProgressChanged and the confirm dialog rely on.
                    seekBar.setMax(mediaPlayer.getDuration());
                    playAudio();
                }
            });
        }
    }

    /**
     * Toggles the preview. With no player, because it failed to open or was already released, the
     * tap does nothing.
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
            Utility.logCatMsg("exception " + e.getMessage());
            e.printStackTrace();
        }
    }


    void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            // Every call starts a fresh polling thread alongside the player.
            new Thread(new Runnable() {
                public void run() {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int total = mediaPlayer.getDuration();
                    // The loop ends when the player is released (null), paused, or reaches the
                    // duration read at start. Pausing therefore ends one thread, and resuming
                    // through playAudio starts another.
                    while (mediaPlayer != null && mediaPlayer.isPlaying() && currentPosition < total) {
                        try {
                            Thread.sleep(1000L);
                            currentPosition = mediaPlayer.getCurrentPosition();
                        } catch (InterruptedException ex) {
                            Utility.logCatMsg("InterruptedException " + ex.getMessage());
                            return;
                        } catch (Exception ex) {
                            Utility.logCatMsg("exception 1 " + ex.getMessage());
                            return;
                        }
                        // The bar is updated after the sleep, so it lags playback by up to one
                        // second.
                        seekBar.setProgress(currentPosition);
                    }
                }
            }).start();
        }

    }

    private String getDurationString(int seconds) {
        // 3725 seconds gives 1 hour, 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown
        // as "01 : 02 : 05".
        return twoDigitString(seconds / 3600) + " : " + twoDigitString(seconds % 3600 / 60) + " : " + twoDigitString(seconds % 60);
    }

    /**
     * Pads single digits with a leading zero, so 7 becomes "07" and 42 stays "42"; zero returns
     * "00" directly.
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
     * Stops, releases and nulls the player. The null makes play and pause calls no-ops and lets
     * the polling loop exit on its next check. Nothing in this class calls initMediaPlayer again,
     * so after the close button the preview stays off.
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
    public void onClick(View v) {
        // Close releases the preview without leaving the screen, play/pause toggles it, and
        // confirm asks for the output name.
        switch (v.getId()) {
            case R.id.closeBtn:
                clearMediaPlayer();
                break;
            case R.id.btnPlayPause:
                playPause();
                break;
            case R.id.btnConfirm:
                showNameAlertDialog();
                break;
        }
    }

    private void showNameAlertDialog() {
        final TextInputEditText fileNameET = new TextInputEditText(this);
        final TextInputLayout textInputLayout = new TextInputLayout(this);
        // The suggested name is the voice-changer prefix string followed by the file's title.
        String fileName = getResources().getString(R.string.filePrefixVoiceChanger) + modelFile.getTitle();
        fileNameET.setText(fileName);
        textInputLayout.setHint(getResources().getString(R.string.fileName));
        textInputLayout.setPadding(
                getResources().getDimensionPixelOffset(R.dimen._19sdp),
                0,
                getResources().getDimensionPixelOffset(R.dimen._19sdp),
                0);
        textInputLayout.addView(fileNameET);

        fileNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows an inline error while the field is empty. This only warns; the positive
                // button checks the name again before processing.
                if (s.length() == 0)
                    textInputLayout.setError("Enter file name");
                else
                    textInputLayout.setError(null);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getResources().getString(R.string.changeVoice))
                .setView(textInputLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.changeVoice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = fileNameET.getText().toString();
                        if (!name.isEmpty()) {
                            pauseAudio();
                            // The whole file is processed, from 0 to the duration read from the
                            // bar's max (set in onPrepared, and kept if the preview is closed), in
                            // seconds with the milliseconds, so 125900 ms becomes "125.9". The
                            // preview is paused first so it does not keep playing during processing.
                            changeVoice("0", "" + (seekBar.getMax() / 1000.0), name);
                            dialog.dismiss();
                        }else {
                            // An empty name starts no processing and only shows a toast.
                            Utility.Toast(VoiceChangerActivity.this, "Enter File Name First!");
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // The player is released here and again in onDestroy; the second call finds it null and
        // does nothing.
        clearMediaPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        clearMediaPlayer();
        super.onDestroy();
    }


    private void changeVoice(String trimStartTime, String trimEndTime, final String fileName) {

        // On Android 10 and later the output goes to a fixed temp.mp3 in the app cache, with any
        // leftover file from an earlier run deleted first, and is copied out in success. Older
        // versions write straight into the app folder on external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File outputDir = getCacheDir();
            File file = new File(outputDir, "temp.mp3");
            if (file.exists()) {
                file.delete();
            }
            saveLocationPath = file.getPath();
        } else {
            File file = Utility.getSaveFilePath(Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.app_folder_name), getResources().getString(R.string.folderVoiceChanger), fileName, ".mp3", 0);
            saveLocationPath = file.getPath();
        }

        Utility.logCatMsg("startTrim: src: " + srcPath);
        Utility.logCatMsg("startTrim: dest: " + saveLocationPath);
        // The dialog cannot be cancelled, so the user waits until success, cancel or failed
        // dismisses it.
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        // tone, tempo and speed are read at this moment, so the values last shown on the bars are
        // the ones processed.
        new AudioUtility().voiceChangerProcess(VoiceChangerActivity.this, srcPath, saveLocationPath, trimStartTime, trimEndTime, tone, tempo, speed, new FFmpegCallBack() {
            @Override
            public void process(LogMessage logMessage) {
                Utility.logCatMsg("process : " + logMessage.getText());
            }

            @Override
            public void success() {
                Utility.logCatMsg("success");
                progressDialog.dismiss();


                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The cached temp file goes to saveAudioForAndroidQ_Above with the chosen
                    // name, and the URI it returns is what gets stored for the player screen.
                    fileUri = Utility.saveAudioForAndroidQ_Above(
                            VoiceChangerActivity.this,
                            saveLocationPath,
                            fileName);
                } else {
                    fileUri = Uri.parse(saveLocationPath);
                }
                // The result URI goes into the shared Singleton; the intent carries only the
                // origin flag and the file name.
                Singleton.getInstance().setSelectedUri(fileUri);
                Intent intent = new Intent(VoiceChangerActivity.this, AudioPlayActivity.class);
                intent.putExtra("isFromConverterActivity", true);
                intent.putExtra("fileName", fileName);
                // NEW_TASK together with CLEAR_TASK clears every activity in the current task, and
                // finish() also ends this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                VoiceChangerActivity.this.finish();
            }

            @Override
            public void cancel() {
                Utility.logCatMsg("cancel");
                // Cancel and failure only log and close the dialog. The user stays here with the
                // same settings and can confirm again.
                progressDialog.dismiss();
            }

            @Override
            public void failed() {
                Utility.logCatMsg("failed");
                progressDialog.dismiss();
            }

            @Override
            public void statisticsProcess(Statistics statisticsModel) {

            }
        });

    }
}
