/*
 * A vertical layout that inflates a seek bar and a text label and keeps the label horizontally
 * aligned with the thumb. It registers itself as its own seek bar's listener. Each progress change
 * asks the optional TextSeekBarProgress for the label text, moves the label, and then forwards the
 * event to the optional outer listener. Start and stop tracking are passed straight through.
 * Touches anywhere on the view are routed to the seek bar, and setProgress posts a task that
 * repeats the label update.
 */
package com.lanlevio.tech.mp3.converter.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevio.tech.R;

public class TextSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * This is the label's own params object, so each progress change writes the new start margin
     * into it and reapplies it.
     */
    private LinearLayout.LayoutParams       layoutParams;
    private SeekBar                         seekBar;
    private TextView                        textView;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    private TextSeekBarProgress             textSeekBarProgress;

    public TextSeekBar(Context context) {
        super(context);
        initView();
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Measures with no size limits, so the result is the label's natural width for its current
     * text rather than its laid-out width.
     */
    private int measureWidth(View child) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(w, h);

        return child.getMeasuredWidth();

    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.layout_text_seekbar, this);
        seekBar = findViewById(R.id.audio_volume_in_video_seek_bar);
        textView = findViewById(R.id.tv_progress);
        seekBar.setOnSeekBarChangeListener(this);

        // Falls back to wrap-content params when the inflated label has none, so the margin
        // updates always have an object to write into.
        layoutParams = ((LinearLayout.LayoutParams) textView.getLayoutParams());
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returning true keeps every touch from reaching the children directly, and onTouchEvent
     * passes it to the seek bar, so dragging anywhere on this view moves the thumb.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Replays a value as a non-user change, updating the label and notifying the outer listener.
     */
    public void onProgressChanged(int progress) {
        onProgressChanged(seekBar, progress, false);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(final SeekBar seekbar, int progress, boolean fromUser) {
        int max = seekBar.getMax();
        // A zero max would divide by zero below, so the event is dropped and the outer listener is
        // not told either.
        if (max == 0) return;
        if (textSeekBarProgress != null) {
            textView.setText(textSeekBarProgress.onTextSeekBarProgress(this, progress, fromUser));
        }
        // Center the label over the thumb, kept inside the view bounds
        int trackWidth = getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd();
        int width = measureWidth(textView);
        // Example: view 300 wide, padding 20 per side, max 100, progress 50, label 40 wide gives
        // track 260, offset 20+130=150, margin 130, under the cap 300-40=260.
        int offset = seekBar.getPaddingStart() + trackWidth * progress / max;
        int culMargin = Math.max(0, offset - width / 2);
        layoutParams.setMarginStart(Math.min(culMargin, getWidth() - width));
        textView.setLayoutParams(layoutParams);
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onProgressChanged(seekbar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStartTrackingTouch(seekbar);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStopTrackingTouch(seekbar);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekBar == null) return super.onTouchEvent(event);
        return seekBar.onTouchEvent(event);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setOnSeekBarChangeListener(
            SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    public void setOnTextSeekBarChangeListener(TextSeekBarProgress textSeekBarProgress) {
        this.textSeekBarProgress = textSeekBarProgress;
    }

    /**
     * The posted task recomputes the label on a later pass of the UI thread's queue with the given
     * value.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        seekBar.post(new RunableTask(this, progress));
    }

    /**
     * Supplies the label text for each change, and the text is only set while one is registered.
     */
    public interface TextSeekBarProgress {
        String onTextSeekBarProgress(TextSeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * Holds the view and value for the posted update, which run feeds back through
     * onProgressChanged(int).
     */
    class RunableTask implements Runnable {
        public final TextSeekBar textSeekBar;
        public final int         progress;

        public RunableTask(TextSeekBar seekBar, int progress) {
            textSeekBar = seekBar;
            this.progress = progress;
        }

        @Override
        public final void run() {
            textSeekBar.onProgressChanged(progress);
        }
    }
}
