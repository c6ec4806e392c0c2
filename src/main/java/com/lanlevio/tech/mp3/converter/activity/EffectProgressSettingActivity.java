/*
 * Lets the user tune an ImageProgress view live and saves some of the choices. initView binds the
 * widgets and most listeners. initData then reads the view's current state and the saved prefs to
 * set up the controls. Each control change calls the matching setter on the view and then
 * builder(). Stroke width, roundness and blink time are also written to SharedPrefs. A switch
 * starts a background thread that, after each sleep, posts one step of the progress index to the
 * main thread, where counter cycles through four values.
 */
package com.lanlevio.tech.mp3.converter.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;
import com.lanlevio.tech.mp3.converter.view.progressView.DensityUtils;
import com.lanlevio.tech.mp3.converter.view.progressView.ImageProgress;

public class EffectProgressSettingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private ImageProgress image_progress;
    private SeekBar sb_progress, sb_strokeWidth, sb_roundRect, speedSeekBar;
    private RadioGroup rg1_style;
    private RadioButton rb_linear_gradient, rb_sweep_gradient, rb_no_gradient;
    /**
     * Stroke-width range in pixels, set in initData before sb_strokeWidth is positioned.
     */
    private float minStrokeWidth;
    private float maxStrokeWidth;
    /**
     * Round-rect range, known only after the view's first pre-draw; until then both are 0, so
     * sb_roundRect maps every position to 0.
     */
    private float minRoundRect;
    private float maxRoundRect;
    private CheckBox cb_hasText, cb_hasLastText, cb_hasLoadingBackground;
    SwitchCompat switchCompat;
    TextView edgeWidthTv,speedTv,roundRectValueTv;
    SharedPrefs mPrefs;
    /**
     * Written on the main thread by the switch and onDestroy, and read by the animation loop on
     * its own thread.
     */
    boolean isTaskRunning=false;
    /**
     * Sleep between animation steps: 100 ms per speedSeekBar unit, so position 5 gives 500 ms and
     * position 0 gives no pause.
     */
    int speedTimeInMillisecound=100;
    /**
     * Animation step from 0 to 3, read and changed only inside runnables posted to the main
     * thread.
     */
    int counter=0;
    /**
     * Latest animation thread; an older loop sees it is no longer this value and exits.
     */
    Thread mThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_progress_setting);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Lets the loop end after its current sleep; runnables already posted still run.
        isTaskRunning=false;
        super.onDestroy();
    }

    private void initView() {
        image_progress = findViewById(R.id.image_progress);
        switchCompat = findViewById(R.id.startStopAnimation);
        roundRectValueTv = findViewById(R.id.roundRectValueTv);
        edgeWidthTv = findViewById(R.id.edgeWidthTv);
        speedTv = findViewById(R.id.speedTv);
        sb_progress = findViewById(R.id.sb_progress);
        sb_strokeWidth = findViewById(R.id.sb_strokeWidth);
        sb_roundRect = findViewById(R.id.sb_roundRect);
        speedSeekBar= findViewById(R.id.speedSeekBar);
        rg1_style = findViewById(R.id.rg1_style);
        rb_linear_gradient = findViewById(R.id.rb_linear_gradient);
        rb_sweep_gradient = findViewById(R.id.rb_sweep_gradient);
        rb_no_gradient = findViewById(R.id.rb_no_gradient);
        cb_hasLoadingBackground = findViewById(R.id.cb_hasLoadingBackground);
        cb_hasText = findViewById(R.id.cb_hasText);
        cb_hasLastText = findViewById(R.id.cb_hasLastText);
        mPrefs=new SharedPrefs(this);
        sb_progress.setOnSeekBarChangeListener(this);
        sb_strokeWidth.setOnSeekBarChangeListener(this);
        sb_roundRect.setOnSeekBarChangeListener(this);
        sb_roundRect.setOnSeekBarChangeListener(this);
        speedSeekBar.setOnSeekBarChangeListener(this);
        rg1_style.setOnCheckedChangeListener(this);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set before runTask because the new loop checks the flag as soon as it starts.
                isTaskRunning=isChecked;
                if(isTaskRunning){
                    runTask();
                    image_progress.setVisibility(View.VISIBLE);
                }
                else{
                    image_progress.setVisibility(View.GONE);
                }
            }
        });

        hideTitleBar();
    }


    private void initData() {
        minStrokeWidth = DensityUtils.dp2px(this, 0.5f);
        maxStrokeWidth = DensityUtils.dp2px(this, 12f);
        // Converts the view's progress into a percentage of its max, e.g. 30 of 60 gives 50.
        int currentProgress = (int) (image_progress.getProgress() * 100f / image_progress.getMaxProgress());
        // The listener is already attached, so a change here calls onProgressChanged, which pushes
        // the value back into the view.
        sb_progress.setProgress(currentProgress);

        // Style 0 means no gradient; style 1 uses shader type 1 for linear and 0 for sweep. Any
        // other value leaves no button checked. The group listener is already set, so checking a
        // button reapplies the same style.
        int progressStyle = image_progress.getProgressStyle();
        if (progressStyle == 0) {
            rb_no_gradient.setChecked(true);
        } else if (progressStyle == 1) {
            int type = image_progress.getProgressShaderType();
            if (type == 1) {
                rb_linear_gradient.setChecked(true);
            } else if (type == 0) {
                rb_sweep_gradient.setChecked(true);
            }
        }
        if (image_progress.getHasTextHint()) {
            cb_hasText.setChecked(true);
            cb_hasText.setText("是");
        } else {
            cb_hasText.setChecked(false);
            cb_hasText.setText("否");
        }
        // Attached only after the initial setChecked, so loading the current state does not
        // rebuild the view.
        cb_hasText.setOnCheckedChangeListener(this);

        if (image_progress.getHasLoadingBackground()) {
            cb_hasLoadingBackground.setChecked(true);
            cb_hasLoadingBackground.setText("是");
        } else {
            cb_hasLoadingBackground.setChecked(false);
            cb_hasLoadingBackground.setText("否");
        }
        cb_hasLoadingBackground.setOnCheckedChangeListener(this);

        if (image_progress.getHasLastText()) {
            cb_hasLastText.setChecked(true);
            cb_hasLastText.setText("是");
        } else {
            cb_hasLastText.setChecked(false);
            cb_hasLastText.setText("否");
        }
        cb_hasLastText.setOnCheckedChangeListener(this);
        float curProgressStrokeWidth = mPrefs.getProgressWidth();
        int progress;
        // Inverse of the mapping in onProgressChanged. If the range were 1 to 24 px, a saved width
        // of 12 gives ceil(11*100/23) = ceil(47.8) = 48. Position 48 maps back to 48*23/100+1 =
        // 12.04, which truncates to 12, so ceil makes the saved width survive the round trip.
        progress = (int) Math.ceil((curProgressStrokeWidth - minStrokeWidth) * 100f / (maxStrokeWidth - minStrokeWidth));
        sb_strokeWidth.setProgress(progress);

        // The round-rect range depends on the view size, which is only known once it is measured
        image_progress.setOnImageProgressPreDrawListener(new ImageProgress.OnImageProgressPreDrawListener() {
            @Override
            public void onPreDraw(int w, int h) {
                minRoundRect = 0;
                // Largest rounding is the shorter side, e.g. 150 for a 200 by 150 view.
                maxRoundRect = Math.min(w, h);

                // A saved roundness of 30 on that 150 px range gives position 20.
                int progress = (int) Math.ceil((mPrefs.getProgressRoundness() - minRoundRect) * 100f / (maxRoundRect - minRoundRect));
                sb_roundRect.setProgress(progress);
                // Removed so the seek bar is positioned only once, not on every draw.
                image_progress.removePreDrawListener();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            // Each box updates its own label and the matching flag on the view.
            case R.id.cb_hasLoadingBackground:
                cb_hasLoadingBackground.setText(isChecked ? "是" : "否");
                image_progress.setHasLoadingBackground(isChecked).builder();
                break;
            case R.id.cb_hasText:
                cb_hasText.setText(isChecked ? "是" : "否");
                image_progress.setHasTextHint(isChecked).builder();
                break;
            case R.id.cb_hasLastText:
                cb_hasLastText.setText(isChecked ? "是" : "否");
                image_progress.setHasLastText(isChecked).builder();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rg1_style) {
            if (checkedId == R.id.rb_no_gradient) {
                image_progress.setProgressStyle(0).builder();
            } else if (checkedId == R.id.rb_linear_gradient) {
                // Shader type is set along with style 1, matching how initData reads the pair.
                image_progress.setProgressShaderType(1).setProgressStyle(1).builder();
            } else if (checkedId == R.id.rb_sweep_gradient) {
                image_progress.setProgressShaderType(0).setProgressStyle(1).builder();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int set, boolean fromUser) {
        int id=seekBar.getId();
        switch (id) {
            case R.id.sb_progress:
                image_progress.setProgress(set).builder();
                break;
            case R.id.sb_strokeWidth:
                float strokeWidth ;
                // Maps position 0 to 100 linearly onto the pixel range; position 48 on a 1 to 24
                // range gives 12.04.
                strokeWidth= set * (maxStrokeWidth - minStrokeWidth) / 100f + minStrokeWidth;
                // Truncated so the pref, the view and the label all get the same whole pixel
                // count.
                strokeWidth= (int) strokeWidth;
                mPrefs.setProgressWidth((int)strokeWidth);
                image_progress.setStrokeWidth((int)strokeWidth).builder();
                edgeWidthTv.setText(""+(int)strokeWidth);
                break;
            case R.id.sb_roundRect:
                float roundRect;

                // The view gets the unrounded float, the pref stores it truncated, and the label
                // shows the seek position, not pixels.
                roundRect= set * (maxRoundRect - minRoundRect) / 100f + minRoundRect;
                mPrefs.setProgressRoundness((int)roundRect);
                image_progress.setRoundRect(roundRect).builder();
                roundRectValueTv.setText(""+set);
                break;
            case R.id.speedSeekBar:
                 // Used by the next sleep of a running loop without restarting it.
                 speedTimeInMillisecound=100*set;
                mPrefs.setProgressBlinkTime(100*set);
                speedTv.setText(set+"");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    private void runTask() {
        // Created on the main thread, so posted runnables run there and may touch views.
        final Handler mHandler = new Handler();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per pass, so switching off ends the loop after the
                // current sleep. A newer thread from switching back on replaces this one.
                while (isTaskRunning && mThread == Thread.currentThread()) {
                    try {
                        // Sleep length is read again on each pass, so speed changes apply from the
                        // next step.
                        Thread.sleep(speedTimeInMillisecound);
                        // Step the progress index 7, 5, 3, 1 on the main thread, then start over
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(counter==0)image_progress.setProgressIndexAndOri(7).builder();
                                else if(counter==1)image_progress.setProgressIndexAndOri(5).builder();
                                else if(counter==2)image_progress.setProgressIndexAndOri(3).builder();
                                else if(counter==3){
                                    image_progress.setProgressIndexAndOri(1).builder();
                                    // Set to -1 so the increment below brings it back to 0 for the
                                    // next cycle.
                                    counter=-1;
                                }
                                counter++;
                            }
                        });
                    } catch (Exception e) {
                       ;
                    }
                }
            }
        });
        // Each switch-on starts a new thread; the previous one stops at its next check because
        // mThread has changed.
        mThread.start();
    }

    private void hideTitleBar() {
        // Applied only on API 21 and above; older devices keep the default bar and the spacer
        // stays as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Hide Title bar code Here
            Utility.HideTitleBarBackground(this,false);
            // Makes the spacer view visible to fill the area left by the hidden title bar.
            View view = findViewById(R.id.status_bar_height);
            view.setVisibility(View.VISIBLE);
        }
    }
}
