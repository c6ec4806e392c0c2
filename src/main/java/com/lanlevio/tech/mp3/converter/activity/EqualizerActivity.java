/*
 * Hosts an audio equalizer screen. It loads the device's audio list, plays the first track in a
 * MediaPlayer and attaches Equalizer, BassBoost and PresetReverb effects to that player's audio
 * session. Control runs from onCreate through init and loadAudio to initMediaPlayer, whose
 * prepared callback calls initEqualizer; that method rebuilds the effects, wires the on/off
 * switch, the two dials and five band seek bars, and then equalizeSound fills the preset spinner.
 * Every control writes its value to the effect and to the static Settings fields and
 * Settings.equalizerModel, so values survive this screen and are restored on the next pass. While
 * the switch is on, a background thread posts animation frames to an image progress view until the
 * static isTaskRunning flag is cleared.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.EqualizerModel;
import com.lanlevio.tech.mp3.converter.Utility.Settings;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.fragment.AudioListBottomSheetFragment;
import com.lanlevio.tech.mp3.converter.mInterface.OnAudioListBottomClickListener;
import com.lanlevio.tech.mp3.converter.mInterface.OnAudioLoadListener;
import com.lanlevio.tech.mp3.converter.model.AudioFolder;
import com.lanlevio.tech.mp3.converter.model.ModelAudio;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;
import com.lanlevio.tech.mp3.converter.view.AnalogController;
import com.lanlevio.tech.mp3.converter.view.progressView.ImageProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for views routed by id, and as the listener the audio list bottom
 * sheet calls back with a chosen position.
 */
public class EqualizerActivity extends AppCompatActivity implements View.OnClickListener, OnAudioListBottomClickListener {

    /**
     * Tint applied to each band seek bar's thumb and to the reset button's background.
     */
    static int themeColor = Color.parseColor("#B24242");
    static boolean showBackButton = true;
    static boolean isPlaying = true;
    /**
     * Static so the background animation thread can read it; the switch listener sets it, and
     * onBackPressed and onDestroy clear it.
     */
    static boolean isTaskRunning = false;
    short numberOfFrequencyBands;
    /**
     * Per-band offset of the current level above the lowest band level, in the same millibel units
     * as the seek bar progress; the seek bar and preset listeners keep it in step with the
     * equalizer.
     */
    float[] points;
    /**
     * The three effects are recreated for each prepared track by initEqualizer, which releases the
     * previous set first; onDestroy releases the last set.
     */
    public Equalizer mEqualizer;
    public BassBoost bassBoost;
    public PresetReverb presetReverb;
    Spinner presetSpinner;
    ImageView spinnerDropDownIcon, btnPlayPause;
    LinearLayout mLinearLayout;
    Paint paint;
    SwitchCompat equalizerSwitch;
    AnalogController bassController;
    AnalogController reverbController;
    ImageView backBtn;
    MediaPlayer mediaPlayer;
    /**
     * Track to play: the first list entry after loading, then whichever entry the bottom sheet
     * returns.
     */
    Uri selectedUri;
    ArrayList<ModelAudio> allAudioFilesList = new ArrayList<>();
    /**
     * Index into allAudioFilesList of the current track; it is passed to the bottom sheet together
     * with the list.
     */
    int currentPlayingAudioIndex = 0;
    /**
     * Last 3D dial position, written both by initEqualizer's read-back and by the reverb dial
     * listener.
     */
    int reverbProgress = 0;
    /**
     * Animation step for runTask, cycling 0 to 3; it is only touched inside runnables posted to
     * the main thread.
     */
    int counter = 0;
    /**
     * Keeps the five band seek bars so later passes and the preset listener can reach them after
     * their ids have been replaced by band indices.
     */
    SeekBar[] seekBarFinal = new SeekBar[5];
    SharedPrefs mPrefs;
    private int audioSesionId;
    private ImageProgress image_progress;
    /**
     * Must run after setContentView, since every lookup reads the inflated layout. The switch
     * starts unchecked, so effects are created disabled until the user turns them on. loadAudio
     * comes last, and all effect setup waits on its asynchronous result.
     */
    private void init() {
        Settings.isEditing = true;
        paint = new Paint();
        mPrefs = new SharedPrefs(this);
        presetSpinner = findViewById(R.id.equalizer_preset_spinner);
        spinnerDropDownIcon = findViewById(R.id.spinner_dropdown_icon);
        bassController = findViewById(R.id.controllerBass);
        reverbController = findViewById(R.id.controller3D);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        equalizerSwitch = findViewById(R.id.equalizer_switch);
        mLinearLayout = findViewById(R.id.equalizerContainer);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        initImageProgress();
        equalizerSwitch.setChecked(false);


        TextView eqTextView = new TextView(this);
        eqTextView.setText("Equalizer");
        eqTextView.setTextSize(20);
        eqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        paint.setColor(Color.parseColor("#555555"));
        paint.setStrokeWidth((float) (1.1 * Settings.ratio));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        spinnerDropDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the arrow icon opens the preset dropdown as if the spinner itself had
                // been tapped.
                presetSpinner.performClick();
            }
        });
        loadAudio();
    }


    /**
     * Creates the player only once; later track changes reuse the same instance through reset and
     * prepare in onRecyclerViewItemClick.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(EqualizerActivity.this, selectedUri);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Looping is off, so when a track ends the button returns to the play icon.
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Effects are bound to the player's session here, so a newly prepared track
                    // gets a fresh set before playback starts.
                    initEqualizer();
                    mp.start();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }
            });

        }
    }

    /**
     * Does nothing until loadAudio has created the player. Resuming also checks the switch; if it
     * was off, its listener turns the effects and the animation on.
     */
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
                equalizerSwitch.setChecked(true);

            }
        }
    }

    private void initEqualizer() {

        // All three effects attach to this session id, so they change only this player's output.
        audioSesionId = mediaPlayer.getAudioSessionId();

        /** Create default settings if none have been stored yet */
        if (Settings.equalizerModel == null) {
            // First-run defaults: no reverb, and a bass strength of 1000 / 19 in integer math,
            // which is 52.
            Settings.equalizerModel = new EqualizerModel();
            Settings.equalizerModel.setReverbPreset(PresetReverb.PRESET_NONE);
            Settings.equalizerModel.setBassStrength((short) ((1000 / 19) * 1));
        }

        /** Release the effects of the previous audio, if any */
        if (mEqualizer != null) {
            // Each pass creates new effect objects, so the ones from the previous track are freed
            // before new ones take the same session.
            mEqualizer.release();
            bassBoost.release();
            presetReverb.release();
        }

        /** Defining Equalizer */
        mEqualizer = new Equalizer(0, audioSesionId);

        /** Defining BassBoost */
        bassBoost = new BassBoost(0, audioSesionId);
        bassBoost.setEnabled(equalizerSwitch.isChecked());
        // The strength is changed on a copy built by parsing the current settings' string form,
        // and the whole settings object is then written back.
        BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
        BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
        bassBoostSetting.strength = (Settings.equalizerModel.getBassStrength());
        bassBoost.setProperties(bassBoostSetting);

        /** Defining Preset Reverb */
        presetReverb = new PresetReverb(0, audioSesionId);
        presetReverb.setPreset(Settings.equalizerModel.getReverbPreset());
        presetReverb.setEnabled(equalizerSwitch.isChecked());

        /** Enabling the Equalizer */
        mEqualizer.setEnabled(equalizerSwitch.isChecked());

        /** Set Equalizer values to previous stored values if any */
        if (Settings.presetPos == 0) {
            for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
                mEqualizer.setBandLevel(i, (short) (Settings.seekbarpos[i]));
            }
        } else {
            mEqualizer.usePreset((short) (Settings.presetPos - 1));
        }

        /** Listener for Equalizer switch change */
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Utility.logCatMsg("isChecked " + isChecked);
                // All three effects and the saved enabled flag follow the switch together.
                mEqualizer.setEnabled(isChecked);
                bassBoost.setEnabled(isChecked);
                presetReverb.setEnabled(isChecked);
                Settings.equalizerModel.setEqualizerEnabled(isChecked);
                // This static flag is the only stop condition of the runTask loop. Unchecking the
                // switch, going back or the screen's destruction ends the thread.
                isTaskRunning = isChecked;
                if (isTaskRunning) {
                    runTask();
                    image_progress.setVisibility(View.VISIBLE);
                } else {
                    image_progress.setVisibility(View.GONE);
                }

            }
        });

        /** Bass and 3D controllers */
        bassController.setLabel("BASS");
        reverbController.setLabel("3D");
        bassController.invalidate();
        reverbController.invalidate();

        // On the first pass the dials are read back from the effects; on later passes they come
        // from the static Settings values that the dial listeners write.
        if (!Settings.isEqualizerReloaded) {
            int bassProgress = 0;
            if (bassBoost != null) {
                try {
                    // Maps strength 0 to 1000 onto the dial's 0 to 19 range with integer math; the
                    // default strength 52 gives 52 * 19 / 1000 = 0.
                    bassProgress = (bassBoost.getRoundedStrength() * 19) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (presetReverb != null) {
                try {
                    // Maps presets 0 to 6 onto 0 to 19: preset 6 gives 19, and preset 1 gives 19 /
                    // 6 = 3.
                    reverbProgress = (presetReverb.getPreset() * 19) / 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /** Get previous values for bass strength*/
            if (bassProgress == 0) {
                // A computed position of 0 is shown as 1, so the default strength of 52 puts the
                // dial at 1.
                bassController.setProgress(1);
            } else {
                bassController.setProgress(bassProgress);
            }

            /** Get previous values for 3D strength*/
            if (reverbProgress == 0) {
                reverbController.setProgress(1);
            } else {
                reverbController.setProgress(reverbProgress);
            }

        } else {
            int bassProgress;
            // Same scaling as the first-pass branch, applied to the values the dial listeners last
            // stored.
            bassProgress = (Settings.bassStrength * 19) / 1000;
            reverbProgress = (Settings.reverbPreset * 19) / 6;

            /** Get previous values for bass strength*/
            if (bassProgress == 0) {
                bassController.setProgress(1);
            } else {
                bassController.setProgress(bassProgress);
            }

            /** Get previous values for 3D strength*/
            if (reverbProgress == 0) {
                reverbController.setProgress(1);
            } else {
                reverbController.setProgress(reverbProgress);
            }
        }

        /** ON CHANGE LISTENERS */
        bassController.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Inverse of the read-back scaling: position 19 gives 1000, and position 1 gives
                // 52.63, which the short cast truncates to 52.
                Settings.bassStrength = ((short) (progress * (1000 / 19f)));
                try {
                    // If setStrength throws, the exception is only logged, and the model keeps its
                    // previous strength while Settings.bassStrength already holds the new one.
                    bassBoost.setStrength(Settings.bassStrength);
                    Settings.equalizerModel.setBassStrength(Settings.bassStrength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reverbController.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Integer division maps 0 to 19 back to presets 0 to 6, so several positions share
                // one preset: 3 gives 18 / 19 = 0, 4 gives 24 / 19 = 1, and 19 gives 6.
                Settings.reverbPreset = ((short) ((progress * 6) / 19));
                Settings.equalizerModel.setReverbPreset(Settings.reverbPreset);
                try {
                    presetReverb.setPreset(Settings.reverbPreset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reverbProgress = progress;
            }
        });
        // The band count is fixed at five to match the five seek bars in the layout and the size
        // of seekBarFinal; it is not read from the equalizer.
        numberOfFrequencyBands = 5;
        points = new float[numberOfFrequencyBands];
        // Band levels are in millibels. With a range of -1500 to 1500, each bar gets a max of 3000
        // and a level of 0 sits at progress 1500.
        short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
        short upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
        for (short i = 0; i < numberOfFrequencyBands; i++) {
            final short equalizerBandIndex = i;
            TextView freqTextView = new TextView(this);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            freqTextView.setTextColor(Color.parseColor("#FFFFFF"));
            // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hertz; this text
            // view only carries the label over to finalTxtView.
            freqTextView.setText((mEqualizer.getCenterFreq(equalizerBandIndex) / 1000) + "Hz");
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView minDbTextView = new TextView(this);
            minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            minDbTextView.setTextColor(Color.parseColor("#FFFFFF"));
            minDbTextView.setText((lowerEqualizerBandLevel / 100) + "dB");
            TextView maxDbTextView = new TextView(this);
            minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            maxDbTextView.setTextColor(Color.parseColor("#FFFFFF"));
            maxDbTextView.setText((upperEqualizerBandLevel / 100) + "dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;

            SeekBar seekBar = new SeekBar(this);

            TextView finalTxtView = new TextView(this);
            switch (i) {
                case 0:
                    seekBar = findViewById(R.id.seekBar1);
                    finalTxtView = findViewById(R.id.textView1);
                    break;
                case 1:
                    seekBar = findViewById(R.id.seekBar2);
                    finalTxtView = findViewById(R.id.textView2);
                    break;
                case 2:
                    seekBar = findViewById(R.id.seekBar3);
                    finalTxtView = findViewById(R.id.textView3);
                    break;
                case 3:
                    seekBar = findViewById(R.id.seekBar4);
                    finalTxtView = findViewById(R.id.textView4);
                    break;
                case 4:
                    seekBar = findViewById(R.id.seekBar5);
                    finalTxtView = findViewById(R.id.textView5);
                    break;
            }
            // On a later pass the ids are already band indices, so the bars come from seekBarFinal.
            if (seekBar == null) seekBar = seekBarFinal[i];
            seekBarFinal[i] = seekBar;
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN));
            seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN));
            // With the band index as its id, the listener can index points and seekbarpos by
            // seekBar.getId(); this is also why the resource ids no longer resolve on a later
            // pass.
            seekBar.setId(i);
            seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            finalTxtView.setText(freqTextView.getText());
            finalTxtView.setTextColor(Color.WHITE);
            finalTxtView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // On later passes the bars show the stored levels. On the first pass they show the
            // equalizer's current levels, which are then stored.
            if (Settings.isEqualizerReloaded) {
                points[i] = (Settings.seekbarpos[i] - (lowerEqualizerBandLevel));
                seekBar.setProgress(Settings.seekbarpos[i] - (lowerEqualizerBandLevel));
            } else {
                points[i] = (mEqualizer.getBandLevel(equalizerBandIndex) - (lowerEqualizerBandLevel));
                seekBar.setProgress(mEqualizer.getBandLevel(equalizerBandIndex) - (lowerEqualizerBandLevel));
                Settings.seekbarpos[i] = mEqualizer.getBandLevel(equalizerBandIndex);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Progress becomes a level again by adding the lower bound, and that level
                    // goes to the effect, points, Settings and the model, keeping all four equal.
                    mEqualizer.setBandLevel(equalizerBandIndex, (short) ((progress + lowerEqualizerBandLevel)));
                    points[seekBar.getId()] = (mEqualizer.getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel);
                    Settings.seekbarpos[seekBar.getId()] = progress + lowerEqualizerBandLevel;
                    Settings.equalizerModel.getSeekbarpos()[seekBar.getId()] = progress + lowerEqualizerBandLevel;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching any bar selects Custom in the spinner and stores preset position 0,
                    // so later passes restore the custom band levels instead of a preset.
                    presetSpinner.setSelection(0);
                    Settings.presetPos = 0;
                    Settings.equalizerModel.setPresetPos(0);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }
        // From here on, initEqualizer and equalizeSound take values from Settings instead of
        // reading them from the effects.
        Settings.isEqualizerReloaded = true;
        equalizeSound();
        Button resetBtn = new Button(this);
        resetBtn.setBackgroundColor(themeColor);
        resetBtn.setTextColor(Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        hideTitleBar();
        init();
    }

    /**
     * Fills the preset spinner with Custom followed by each preset name the equalizer reports, so
     * spinner position p maps to preset p - 1. A stored non-Custom position is reselected before
     * the listener is attached; the listener may still fire once for the initial selection and
     * reapply that preset.
     */
    public void equalizeSound() {
        List spinnerArray = new ArrayList();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerArray.add("Custom"); // entry for custom band settings
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            spinnerArray.add(mEqualizer.getPresetName(i));
        }
        presetSpinner.setAdapter(spinnerArrayAdapter);
        if (Settings.isEqualizerReloaded) {
            if (Settings.presetPos != 0) {
                presetSpinner.setSelection(Settings.presetPos);
            }

        }
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 leaves the band levels untouched, so the custom levels stay in place.
                if (pos != 0) {
                    try {
                        mEqualizer.usePreset((short) (pos - 1));
                        Settings.presetPos = pos;
                        short bandLevelRange[] = mEqualizer.getBandLevelRange();
                        short lowerEqualizerBandLevel = bandLevelRange[0];
                        for (short i = 0; i < 5; i++) {
                            // When the value changes, setProgress fires each bar's listener, which
                            // writes the same level back to the equalizer; the loop also refreshes
                            // points, Settings and the model from the preset's levels.
                            seekBarFinal[i].setProgress(mEqualizer.getBandLevel(i) - (lowerEqualizerBandLevel));
                            points[i] = (mEqualizer.getBandLevel(i) - (lowerEqualizerBandLevel));
                            Settings.seekbarpos[i] = mEqualizer.getBandLevel(i);
                            Settings.equalizerModel.getSeekbarpos()[i] = mEqualizer.getBandLevel(i);

                        }
                    } catch (Exception exception) {
                        Toast.makeText(EqualizerActivity.this, "Error while updating Equalizer", Toast.LENGTH_SHORT).show();
                    }
                }
                // Recorded for every position, including 0, while Settings.presetPos is only
                // updated here for real presets.
                Settings.equalizerModel.setPresetPos(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Effects and the player hold native resources, so each one that was created is released.
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (presetReverb != null) {
            presetReverb.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The static flag outlives this screen, so the frame thread is stopped here too.
        isTaskRunning = false;
        // Clears the editing flag that init set.
        Settings.isEditing = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnPlayPause:
                playPause();
                break;
            case R.id.btnSlideUpBtn:
                // The bottom sheet receives the list, the current index and this activity, which
                // it calls back through onRecyclerViewItemClick.
                if (allAudioFilesList.size() > 0) {
                    AudioListBottomSheetFragment bottomSheetFragment = new AudioListBottomSheetFragment(allAudioFilesList, currentPlayingAudioIndex, this);
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                } else {
                    Utility.Toast(this, "No Audio Found");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Stops the animation loop before leaving. The player is stopped and released here only
        // while it is playing.
        isTaskRunning = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onBackPressed();
    }

    /**
     * Starts a thread that, every 100 ms while isTaskRunning is true, posts one animation frame.
     * The Handler is created on the calling thread, which is the main thread when called from the
     * switch listener, so counter and image_progress are only changed there.
     */
    private void runTask() {
        final Handler mHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (isTaskRunning) {
                    try {
                        Thread.sleep(100);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Frames cycle the progress index through 7, 5, 3, 1: at step 3
                                // counter is set to -1, and the increment below brings it back to
                                // 0.
                                if (counter == 0) {
                                    image_progress.setProgressIndexAndOri(7).builder();
                                } else if (counter == 1) {
                                    image_progress.setProgressIndexAndOri(5).builder();
                                } else if (counter == 2) {
                                    image_progress.setProgressIndexAndOri(3).builder();
                                } else if (counter == 3) {
                                    image_progress.setProgressIndexAndOri(1).builder();
                                    counter = -1;
                                }
                                counter++;
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * Applies the roundness and stroke width saved in SharedPrefs just before the first draw, then
     * removes the listener so this runs only once.
     */
    private void initImageProgress() {
        image_progress = findViewById(R.id.image_progress);
        image_progress.setOnImageProgressPreDrawListener(new ImageProgress.OnImageProgressPreDrawListener() {
            @Override
            public void onPreDraw(int max, int current) {
                Utility.logCatMsg("ksjdkl");
                image_progress.setRoundRect(mPrefs.getProgressRoundness()).builder();
                image_progress.setStrokeWidth(mPrefs.getProgressWidth()).builder();
                image_progress.removePreDrawListener();
            }
        });
    }
    private void hideTitleBar() {
        // Only on Android 5.0 and later is the title bar background hidden and the status-bar
        // spacer view shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utility.HideTitleBarBackground(EqualizerActivity.this, false);
            View statusBarView = findViewById(R.id.status_bar_height);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Loads the audio list asynchronously and handles the result on the main thread, where the
     * first track is selected and the player is created. An empty list only shows a toast and
     * leaves the player null, so play/pause and track selection then do nothing.
     */
    private void loadAudio() {
        new AudioUtility().getAudio(this, false, new OnAudioLoadListener() {
            @Override
            public void onAudioDataLoadedCompleted(ArrayList<ModelAudio> allAudioList, ArrayList<AudioFolder> allAudioFolders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            allAudioFilesList = allAudioList;
                            if (allAudioFilesList.size() > 0) {
                                selectedUri = allAudioFilesList.get(0).getUri();
                                initMediaPlayer();
                            } else {
                                Utility.Toast(EqualizerActivity.this, "No Audio Found");
                            }
                        } catch (Exception e) {
                            Utility.logCatMsg("Exception " + e.getMessage());
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onRecyclerViewItemClick(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            currentPlayingAudioIndex = position;
            selectedUri = allAudioFilesList.get(position).getUri();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(EqualizerActivity.this, selectedUri);
                mediaPlayer.prepare();
            } catch (Exception e) {
                Utility.logCatMsg("Exception : " + e.getMessage());
                e.printStackTrace();
                Utility.Toast(EqualizerActivity.this, "Error while loading Audio");
            }
        }
    }

}
