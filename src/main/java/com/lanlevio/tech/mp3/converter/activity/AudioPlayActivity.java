/*
 * Plays the audio Uri left in Singleton with a MediaPlayer, starting as soon as the screen opens,
 * and offers share, notification, ringtone, alarm and open actions on that Uri through onClick.
 * init() creates and starts the player and launches a background thread (run) that moves the seek
 * bar to the playback position each second; the thread stops once mediaPlayer becomes null, which
 * happens on completion, back and destroy. Play/pause toggles the player, or rebuilds it through
 * init() after it has been released. The title comes from the Intent, and the save menu shows only
 * when the launching screen asked for it.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Const;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

public class AudioPlayActivity extends AppCompatActivity implements View.OnClickListener, Runnable {
    SeekBar seekBar;
    TextView totalLengthTv;
    ImageView btnPlayPause;
    /**
     * Volatile because the seek bar thread keeps reading it while the UI thread releases it and
     * sets it to null, which is what ends that thread's loop.
     */
    volatile MediaPlayer mediaPlayer;
    Uri selectedUri;
    Boolean isFromConverterActivity = false;
    /**
     * Set by playPause and read in run().
     */
    Boolean isPlaying = true;
    String fileName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);

        // The Uri is set by the screen that launches this one, just before it does.
        selectedUri = Singleton.getInstance().getSelectedUri();

        if (getIntent() != null) {
            fileName = getIntent().getStringExtra("fileName");
            // A missing extra defaults to false, which keeps the save menu hidden.
            isFromConverterActivity = getIntent().getBooleanExtra("isFromConverterActivity", false);
            TextView tv = findViewById(R.id.title);
            tv.setText(fileName);
        }

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });

        final TextView seekBarHint = findViewById(R.id.textView);
        totalLengthTv = findViewById(R.id.totalLengthTv);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds and is rounded up to whole seconds: 61500 ms gives
                // 62 s, shown as "00 : 01 : 02".
                int seconds = (int) Math.ceil((float) progress / 1000);
                seekBarHint.setText("" + getDurationString(seconds));
                // Only a progress of exactly 0 rounds to 0 seconds; a player that exists but is
                // not playing then gets the play icon back.
                if (seconds == 0) {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        seekBar.setProgress(0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only while playing; dragging while paused moves the bar but not
                // the playback position.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
        init();

        SharedPrefs prefs = new SharedPrefs(this);
        // The banner ad is shown only to free and new users.
        if (prefs.getAppUserType() == Const.FreeUser || prefs.getAppUserType() == Const.NewUser) {
            FrameLayout adsContainer = findViewById(R.id.ad_view_container);
            Utility.bannerAdWork(this, adsContainer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // AudioMixerActivity's moveToAudioActivity sets this flag, so the save menu appears after
        // a mix.
        if (isFromConverterActivity) {
            getMenuInflater().inflate(R.menu.save_audio, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {

        // Creates a player only when none exists; MediaPlayer.create returns null if the Uri
        // cannot be prepared, and then nothing plays and no thread starts.
        if (mediaPlayer == null && selectedUri != null) {
            mediaPlayer = MediaPlayer.create(this, selectedUri);
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        clearMediaPlayer();
                        seekBar.setProgress(0);
                    }
                });
            }
        }

        if (mediaPlayer != null) {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            seekBar.setMax(mediaPlayer.getDuration());
        }

        // Total length from the bar's max in milliseconds, rounded up: 125400 ms shows "00 : 02 :
        // 06".
        int finalTime = (int) Math.ceil((float) seekBar.getMax() / 1000);
        totalLengthTv.setText("" + getDurationString(finalTime));

        // Each new player gets a thread that moves the seek bar for as long as the player exists,
        // paused or not, so a resume needs no thread of its own.
        if (mediaPlayer != null) {
            new Thread(this).start();
        }
    }

    private void playPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                isPlaying = false;
            } else {
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                isPlaying = true;
                mediaPlayer.start();
            }
        } else {
            // After completion or release no player exists, so play rebuilds and restarts it.
            isPlaying = true;
            init();
        }
    }

    @Override
    public void run() {
        // Any exception from the player calls is logged and ends the thread.
        try {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();
            // Moves the seek bar once a second while the player exists and is playing.
            while (mediaPlayer != null) {
                if (mediaPlayer.isPlaying() && currentPosition < total && (mediaPlayer != null || isPlaying)) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException ie) {
            Utility.logCatMsg("InterruptedException " + ie.getMessage());
        } catch (Exception e) {
            Utility.logCatMsg("exception 1 " + e.getMessage());
        }
    }

    /**
     * Stops and releases the player and sets it to null, which ends the seek bar thread; with no
     * player it only resets the bar.
     */
    private void clearMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        seekBar.setProgress(0);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 gives "01 : 02 : 05".
     */
    private String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    /**
     * Pads values 0 to 9 to two digits and leaves larger values as they are.
     */
    String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        } else if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    @Override
    public void onBackPressed() {
        // Releases the player here, so the later onDestroy finds it null and only resets the seek
        // bar.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        finish();

        // After its caller clears the task, this screen is the root, so MainActivity is started to
        // leave somewhere to return to.
        if (isTaskRoot()) {
            startActivity(new Intent(AudioPlayActivity.this, MainActivity.class));
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        clearMediaPlayer();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Utility mUtility = new Utility();
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.shareLayout:
                mUtility.share(this, selectedUri);
                break;
            case R.id.notificationLayout:
                mUtility.setNotification(this, selectedUri);
                break;
            case R.id.ringToneLayout:
                mUtility.setRingTone(this, selectedUri);
                break;
            case R.id.alarmLayout:
                mUtility.setAlarm(this, selectedUri);
                break;
            case R.id.openLayout:
                mUtility.open(this, selectedUri);
                break;
        }
    }

}
