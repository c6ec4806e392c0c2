/*
 * Plays the video at Singleton's selected Uri on a loop, lets the user pick a start and end second
 * on a range slider, and extracts that range into a file through AudioUtility's FFmpeg process.
 * When the player is prepared, the slider gets one tick per second of duration, and a handler loop
 * running once per second keeps playback inside the chosen range. The convert button asks for a
 * file name, and videoToAudio then writes either to a temp file in the cache (Android Q and above)
 * or to a path under external storage. On success the result Uri is stored in Singleton and
 * AudioPlayActivity opens, after the interstitial ad if one is loaded. file_Name and
 * mInterstitialAd are shared between the conversion callback and the ad callbacks.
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.tech.R;
import com.lanlevio.tech.mp3.converter.Utility.AudioUtility;
import com.lanlevio.tech.mp3.converter.Utility.PathHelper;
import com.lanlevio.tech.mp3.converter.Utility.Singleton;
import com.lanlevio.tech.mp3.converter.Utility.Utility;
import com.lanlevio.tech.mp3.converter.view.videoRange.RangeSlider;
import com.lanlevio.tech.mp3.converter.view.videoRange.TimeLineView;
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
import com.video.operations.Statistics;

import java.io.File;

public class VideoTrimmerActivity extends AppCompatActivity implements View.OnClickListener {
    RangeSlider mRangeSlider;
    private VideoView videoView;
    ImageView btnPlayPause;
    TextView startTimeTv, endTimeTv;
    String saveLocationPath = "";
    private int stopPosition;
    private TimeLineView mTimeLineView;
    Uri uri;
    String srcPath = "";
    String srcTitle = "";
    /**
     * Output extension, ".mp3" by default. The format buttons switch it, and it is used both in
     * the temp file name and in the save path.
     */
    String fileFormat = ".mp3";
    boolean isFileFormatAudio = true;
    private ProgressDialog progressDialog;
    private InterstitialAd mInterstitialAd;
    String file_Name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        new MediaController(this);
        // This Uri is the playback source, the timeline source and, through PathHelper, the
        // extraction input.
        uri = Singleton.getInstance().getSelectedUri();

        videoView = findViewById(R.id.videoView);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        mTimeLineView = findViewById(R.id.timeLineView);
        mRangeSlider = findViewById(R.id.mRangeSlider);
        startTimeTv = findViewById(R.id.startTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);

        if (getIntent() != null) {
            // getStringExtra returns null when the extra is missing; string concatenation in the
            // name dialog would then show the text "null".
            srcTitle = getIntent().getStringExtra("fileTitle");
        }

        videoView.setMediaController(null);

        videoView.setVideoURI(uri);
        mTimeLineView.setVideo(uri);
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                // Integer division gives whole seconds, e.g. 65400 ms becomes 65, so the slider
                // spans indexes 0 to 65.
                duration = mp.getDuration()/1000;
                mp.setLooping(true);
                // One tick per second makes each pin index a second, which is why pins are
                // multiplied by 1000 wherever milliseconds are needed.
                mRangeSlider.setTickCount(duration);
                mRangeSlider.setRangeIndex(0,duration);

               mRangeSlider.setRangeChangeListener(new RangeSlider.OnRangeChangeListener() {
                   @Override
                   public void onRangeChange(RangeSlider rangeSlider, int leftPinIndex, int rightPinIndex) {
                       // Dragging moves playback to the left pin, e.g. index 12 seeks to 12000 ms.
                       // Both labels are formatted, e.g. 75 shows "01 : 15".
                       videoView.seekTo(leftPinIndex*1000);
                       startTimeTv.setText(""+getDurationString(leftPinIndex));
                       endTimeTv.setText(""+getDurationString(rightPinIndex));
                   }
               });


                // Loop playback within the selected range, checked once per second
                Handler handler= new Handler();
                // The runnable is kept in a field so it can post itself again every 1000 ms on the
                // same handler, until the screen is destroyed.
                handler.postDelayed(runnable =new Runnable() {
                    @Override
                    public void run() {
                        // The check runs only once per second, so playback can pass the right pin
                        // by up to about a second before it jumps back to the left pin.
                        if (videoView.getCurrentPosition() >= (mRangeSlider.getRightIndex() * 1000)) {
                            videoView.seekTo(mRangeSlider.getLeftIndex() * 1000);
                        }
                        // Reposting stops once the activity is destroyed; without this check the
                        // loop would keep touching the views after destroy.
                        if (!isDestroyed()) {
                            handler.postDelayed(runnable, 1000);
                        }
                    }
                },1000);
            }
        });


        PathHelper pathHelper = new PathHelper(this);
        // Resolved to a file path because extractVideoProcess takes the source as a path string,
        // not a Uri.
        srcPath = pathHelper.getPath(uri);
        loadInterstitialAd();




    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // When an ad is loaded, its dismiss or failed-to-show callback opens AudioPlayActivity. The
        // success path therefore calls moveToAudioActivity itself only when no ad is held.
        InterstitialAd.load(this, getString(R.string.interid), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // The dismiss and failed-to-show callbacks both open AudioPlayActivity, so
                        // the user moves on whether or not the ad appears.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                moveToAudioActivity();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                moveToAudioActivity();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown, so a later success cannot show the same ad
                                // again and navigates directly instead.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Whole seconds of the video, set in onPrepared; it stays 0 until the player is prepared.
     */
    private int duration;
    private Runnable runnable;





    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the play/pause icon in step with the real player state when the screen comes back.
        if (videoView.isPlaying()){
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        }else {
            btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.btnPlayPause:
                if(videoView.isPlaying()){
                    videoView.pause();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                }else{
                    videoView.start();
                    btnPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                }

                break;
            case R.id.fileFormatAudioTv:
                fileFormat = ".mp3";
                break;
            case R.id.fileFormatVideoTv:
                fileFormat = ".mp4";
                break;
            case R.id.convertIv:
                showNameAlertDialog();
                break;
        }

    }

    private void showNameAlertDialog() {

        TextInputEditText fileNameET = new TextInputEditText(this);

        TextInputLayout textInputLayout = new TextInputLayout(this);

        // The default name is the prefix resource followed by the source title.
        fileNameET.setText(getResources().getString(R.string.filePrefixVideoToAudio) + srcTitle);
        textInputLayout.setHint(getResources().getString(R.string.fileName));
        textInputLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen._19sdp),
                0, getResources().getDimensionPixelOffset(R.dimen._19sdp), 0);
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
                // Shows an inline error only; the empty check is repeated when the convert button
                // is pressed.
                if (s.length() == 0) {
                    textInputLayout.setError("Enter file name");
                } else {
                    textInputLayout.setError(null);
                }

            }


        });
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.videoToAudio))
                .setView(textInputLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.convert), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String fileName_fromET = fileNameET.getText().toString();
                        // Start and end are whole-second strings taken straight from the pin
                        // indexes, e.g. "12" and "75".
                        String startTime = "" + mRangeSlider.getLeftIndex();
                        String endTime = "" + mRangeSlider.getRightIndex();
                        // With an empty name only a toast is shown, and no conversion starts.
                        if (fileName_fromET.isEmpty()) {
                            Utility.Toast(VideoTrimmerActivity.this, "Enter File Name First!");
                        } else {

                            videoToAudio(startTime, endTime,fileName_fromET);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();


    }

    private void videoToAudio(String startTime, String endTime, String fileName_fromET) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            // A fixed "temp" name in the cache is deleted first, so the output of an earlier run
            // is not left in place. The success callback later passes this path and the chosen
            // name to saveAudioForAndroidQ_Above.
            File outfile_temp = new File(getCacheDir(), "temp" + fileFormat);
            outfile_temp.delete();
            saveLocationPath = outfile_temp.getPath();
        }else{
            // Below Q the output is written directly under the app folder and the audio-cutter
            // subfolder in external storage, using the chosen name and extension.
            saveLocationPath = Utility.getSaveFilePath(Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.app_folder_name),
                    getResources().getString(R.string.folderAudioCutter), fileName_fromET, fileFormat,0).getPath();
        }
        Utility.logCatMsg("startTrim: dest: " + saveLocationPath);

        progressDialog.setMessage("Processing...");
        // The dialog cannot be cancelled, and the success, cancel and failed callbacks each
        // dismiss it.
        progressDialog.show();

        new AudioUtility().extractVideoProcess(this, srcPath, saveLocationPath,
                startTime, endTime, new FFmpegCallBack() {
                    @Override
                    public void process(LogMessage logMessage) {
                        Utility.logCatMsg("process : " + logMessage.getText());
                    }

                    @Override
                    public void success() {
                        Utility.logCatMsg("success");
                        progressDialog.dismiss();
                        // This local variable hides the field uri; the result is handed to
                        // Singleton instead.
                        Uri uri = null;
                        // This branch matches the one that chose the cache path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            uri = Utility.saveAudioForAndroidQ_Above(VideoTrimmerActivity.this,
                                    saveLocationPath,fileName_fromET);
                        } else {
                            uri = Uri.parse(saveLocationPath);
                        }
                        Singleton.getInstance().setSelectedUri(uri);

                        // Stored in a field because moveToAudioActivity may run later, from the
                        // ad's dismiss or failure callback, and reads the name from here.
                        file_Name = fileName_fromET;
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(VideoTrimmerActivity.this);
                        }else{
                            moveToAudioActivity();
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

    private void moveToAudioActivity() {
        Intent intent = new Intent(VideoTrimmerActivity.this, AudioPlayActivity.class);
        intent.putExtra("isFromConverterActivity", true);
        intent.putExtra("fileName", file_Name);
        // Clearing the task means going back from AudioPlayActivity does not return to this
        // trimmer screen or the screens before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Splits seconds into parts, e.g. 3725 gives 1 h, 2 min, 5 s, shown as "01 : 02 : 05". The
     * hour part is left out when it is 0, so 75 gives "01 : 15".
     */
    private String getDurationString(int durationInSeconds) {
        int hours = (durationInSeconds / 3600);
        int minutes = (durationInSeconds % 3600) / 60;
        int seconds = durationInSeconds % 60;
        if (hours != 0) {
            return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
        } else {
            return twoDigitString(minutes) + " : " + twoDigitString(seconds);
        }

    }

    /**
     * Pads the numbers 1 to 9 with a leading zero and returns 0 as "00"; numbers of 10 and above
     * come back unchanged.
     */
    String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        } else if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }


}
