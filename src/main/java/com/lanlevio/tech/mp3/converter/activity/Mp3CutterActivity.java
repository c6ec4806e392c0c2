/*
 * Opens the first file of Singleton's selected audio list in a MediaPlayer. The user picks a start
 * and end second on a range slider and can move equalizer bands, which are heard through an
 * Equalizer on the player's audio session. Confirming opens a name dialog that leads to cutAudio,
 * which gives the range and any moved bands to AudioUtility's FFmpeg processes. On success the
 * result is stored and AudioPlayActivity opens in a cleared task. onDestroy releases the player
 * and the equalizer.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanlevio.tech.mp3.converter.view.seekbar.TextSeekProgress;
import com.lanlevio.tech.mp3.converter.view.videoRange.RangeSlider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.video.operations.FFmpegCallBack;
import com.video.operations.LogMessage;
import com.video.operations.Statistics;

import java.io.File;
import java.util.Arrays;

/**
 * Cuts a range of whole seconds out of the first selected audio, with an optional per-band
 * equalizer that is heard on the preview player and applied to the cut.
 */
public class Mp3CutterActivity extends AppCompatActivity implements View.OnClickListener {
    MediaPlayer mediaPlayer;
    /**
     * Attached to the preview player's audio session, so band changes are heard while previewing;
     * cutAudio reads its band levels back to build the cut.
     */
    Equalizer equalizer;
    ModelAudio modelFile;
    ImageView btnPlayPause;
    RangeSlider mRangeSlider;
    TextView startTimeTv, endTimeTv;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate and cutAudio; saveLocationPath is read again in the success callback once
     * processing ends.
     */
    String srcPath = "", saveLocationPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_cutter);
        // Throws if the selection is empty; ChooseAudioActivity puts exactly one file in the list
        // before opening this screen.
        modelFile = Singleton.getInstance().getSelectedAudioList().get(0);
        ((TextView) findViewById(R.id.title)).setText(modelFile.getName());
        btnPlayPause = findViewById(R.id.btnPlayPause);
        mRangeSlider = findViewById(R.id.mRangeSlider);
        startTimeTv = findViewById(R.id.startTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // The path form is what FFmpeg gets; the preview player below opens the Uri itself.
        srcPath = new PathHelper(this).getPath(modelFile.getUri());

        // create() returns a prepared player, so the duration is known at once.
        mediaPlayer = MediaPlayer.create(this, modelFile.getUri());
        mediaPlayer.setOnCompletionListener(mp -> btnPlayPause.setImageResource(R.drawable.ic_play));
        // Whole seconds, rounded down: a 95,400 ms file gives 95, so the selectable range ends at
        // 95 s.
        int duration = mediaPlayer.getDuration() / 1000;
        // One tick per second, so the pin indices are the range in seconds.
        mRangeSlider.setTickCount(duration);
        mRangeSlider.setRangeIndex(0, duration);
        // Moving either pin seeks the preview to the left pin and refreshes both time labels.
        mRangeSlider.setRangeChangeListener((rangeSlider, left, right) -> {
            mediaPlayer.seekTo(left * 1000);
            showRange(left, right);
        });
        showRange(0, duration);

        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);
        LinearLayout equalizerContainer = findViewById(R.id.equalizerContainer);
        // Bar progress is shifted by the minimum level so it starts at zero: with a range of
        // −1500..1500 mB, progress 0 is −1500 mB and progress 1500 is flat.
        short minLevel = equalizer.getBandLevelRange()[0];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextSeekBar textSeekBar = new TextSeekBar(this);
            // Progress 0..max covers the band level range, in millibels.
            textSeekBar.setMax(equalizer.getBandLevelRange()[1] - minLevel);
            textSeekBar.setOnTextSeekBarChangeListener(new TextSeekProgress(this, band));
            equalizerContainer.addView(textSeekBar);
            // Each bar starts at the equalizer's current level for its band.
            textSeekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
        }
    }

    private void showRange(int left, int right) {
        startTimeTv.setText(Utility.getLength(left * 1000L));
        endTimeTv.setText(Utility.getLength(right * 1000L));
    }

    /**
     * Sets the band's level from its bar and returns the bar's label: centre frequency and gain.
     */
    public String setBandLevel(short band, TextSeekBar seekBar, int progress, boolean fromUser) {
        // Undoes the shift made in onCreate: with a minimum of −1500 mB, progress 2100 gives 600
        // mB.
        short level = (short) (equalizer.getBandLevelRange()[0] + progress);
        equalizer.setBandLevel(band, level);
        // The centre frequency comes in milliHertz and the level in millibels; integer division
        // truncates, so 600 mB shows as 6 dB and 150 mB as 1 dB.
        return equalizer.getCenterFreq(band) / 1000 + " Hz  " + level / 100 + " dB";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayPause:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                } else {
                    // Playback starts inside the chosen range.
                    int position = mediaPlayer.getCurrentPosition() / 1000;
                    if (position < mRangeSlider.getLeftIndex() || position >= mRangeSlider.getRightIndex()) {
                        mediaPlayer.seekTo(mRangeSlider.getLeftIndex() * 1000);
                    }
                    mediaPlayer.start();
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                }
                break;
            case R.id.btnConfirm:
                showNameAlertDialog();
                break;
        }
    }

    private void showNameAlertDialog() {
        TextInputEditText inputEditText = new TextInputEditText(this);
        TextInputLayout textInputLayout = new TextInputLayout(this);
        inputEditText.setText(getString(R.string.filePrefixCutter) + modelFile.getTitle());
        textInputLayout.setHint(getString(R.string.fileName));
        textInputLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen._19sdp), 0, getResources().getDimensionPixelOffset(R.dimen._19sdp), 0);
        textInputLayout.addView(inputEditText);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cut))
                .setView(textInputLayout)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.cut), (dialog, which) -> {
                    String name = inputEditText.getText().toString();
                    // The dialog closes either way, so an empty name only shows a toast and the
                    // user has to confirm again; the preview is paused before the cut starts.
                    if (!name.isEmpty()) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            btnPlayPause.setImageResource(R.drawable.ic_play);
                        }
                        cutAudio(name);
                    } else {
                        Utility.Toast(this, "Enter File Name First!");
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A plain cut when no band was moved, else a cut with the moved bands' centre (Hz), width (Hz)
     * and gain (dB). On Q and above the result goes to a cache file and is then saved to the media
     * store; below Q it is written into the app folder.
     */
    private void cutAudio(String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The fixed cache file is deleted first so no earlier result is left at that path.
            File file = new File(getCacheDir(), "temp.mp3");
            file.delete();
            saveLocationPath = file.getPath();
        } else {
            // Below Q the output is written straight into the app folder's cutter subfolder, and
            // this path is later parsed as the result Uri.
            saveLocationPath = Utility.getSaveFilePath(Environment.getExternalStorageDirectory().getPath() + getString(R.string.app_folder_name),
                    getString(R.string.folderAudioCutter), fileName, ".mp3", 0).getPath();
        }
        progressDialog.setMessage("Processing...");
        progressDialog.show();
        // Pin indices are whole seconds and are passed as text: pins at 12 and 47 give "12" and
        // "47".
        String startTime = "" + mRangeSlider.getLeftIndex();
        String endTime = "" + mRangeSlider.getRightIndex();

        short bands = equalizer.getNumberOfBands();
        // The rows hold centre in Hz, width in Hz and gain in dB; only columns below count are
        // filled, in band order, so the moved bands are packed at the front.
        int[][] moved = new int[3][bands];
        int count = 0;
        for (short band = 0; band < bands; band++) {
            // Millibels to whole dB; frequencies are in milliHertz.
            int gain = equalizer.getBandLevel(band) / 100;
            if (gain != 0) {
                int[] range = equalizer.getBandFreqRange(band);
                moved[0][count] = equalizer.getCenterFreq(band) / 1000;
                // A band from 600000 to 3600000 mHz gives a width of 3000 Hz.
                moved[1][count] = (range[1] - range[0]) / 1000;
                moved[2][count++] = gain;
            }
        }

        // Progress and statistics are ignored; cancel and failed only close the dialog and leave
        // the user on this screen.
        FFmpegCallBack callBack = new FFmpegCallBack() {
            @Override
            public void process(LogMessage logMessage) {
            }

            @Override
            public void statisticsProcess(Statistics statistics) {
            }

            @Override
            public void success() {
                progressDialog.dismiss();
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q the cache result is saved to the media store under the chosen name,
                    // and the returned Uri is what AudioPlayActivity reads from Singleton.
                    uri = Utility.saveAudioForAndroidQ_Above(Mp3CutterActivity.this, saveLocationPath, fileName);
                } else {
                    uri = Uri.parse(saveLocationPath);
                }
                Singleton.getInstance().setSelectedUri(uri);
                Intent intent = new Intent(Mp3CutterActivity.this, AudioPlayActivity.class);
                intent.putExtra("isFromConverterActivity", true);
                intent.putExtra("fileName", fileName);
                // Clearing the task means Back from the player does not return to this editor or
                // the chooser.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void cancel() {
                progressDialog.dismiss();
            }

            @Override
            public void failed() {
                progressDialog.dismiss();
            }
        };
        AudioUtility audioUtility = new AudioUtility();
        // A count of zero means every band reads under 1 dB, so the plain extract is used.
        if (count == 0) {
            audioUtility.extractProcess(this, srcPath, saveLocationPath, startTime, endTime, callBack);
        } else {
            // Each array is cut down to count so only moved bands are passed: if band 2 alone
            // moved, each array holds one element.
            audioUtility.trimAudioWithEqualizerProcess(this, srcPath, saveLocationPath, startTime, endTime,
                    Arrays.copyOf(moved[0], count), Arrays.copyOf(moved[1], count), Arrays.copyOf(moved[2], count), callBack);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The equalizer is tied to the player's session, so it is released before the player.
        equalizer.release();
        mediaPlayer.release();
    }
}
