/*
 * Settings flow from the setter fields through builder into the paints and the two cached paths.
 * onDraw only draws those paths and the percentage text, so the lit stroke and its shader follow a
 * changed setting only after builder runs. onSizeChanged calls builder so that the paths track the
 * view's size. The pre-draw callback is attached to the view tree observer by its setter and
 * detached by removePreDrawListener.
 */
package com.lanlevio.tech.mp3.converter.view.progressView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Frame that draws its progress as a stroke along the edge of its rounded rectangle. The perimeter
 * is split into {@link #SEGMENTS} parts; the progress index picks the part where the lit stroke
 * starts, so stepping the index moves the lit part round the frame. Setters only store values and
 * return the view for chaining; {@link #builder()} applies them and redraws.
 */
public class ImageProgress extends View {

    /** Receives the view's width and height once they are known, before drawing. */
    public interface OnImageProgressPreDrawListener {
        void onPreDraw(int width, int height);
    }

    /**
     * With eight segments, each index step moves the lit start by one eighth of the perimeter and
     * turns the sweep shader by 45 degrees.
     */
    private static final int SEGMENTS = 8;
    private static final int COLOR = 0xFFFF4081;
    private static final int BACKGROUND_COLOR = 0x33FF4081;
    /**
     * The first colour is repeated at the end so that the sweep gradient meets itself without a
     * seam.
     */
    private static final int[] GRADIENT_COLORS = {0xFF00E5FF, 0xFFFF4081, 0xFFFFEB3B, 0xFF00E5FF};

    /**
     * Out of maxProgress; values above 100 are capped when the lit path is built.
     */
    private int progress = 50;
    private final int maxProgress = 100;
    private int progressIndex = 0;
    /**
     * 1 puts a gradient shader on the progress paint; any other value leaves the plain COLOR.
     */
    private int progressStyle = 1;
    /**
     * Read only when progressStyle is 1: 1 gives a linear gradient, and any other value gives a
     * sweep rotated by progressIndex.
     */
    private int progressShaderType = 1;
    private float strokeWidth;
    private float roundRect;
    private boolean hasTextHint = false;
    private boolean hasLoadingBackground = true;
    private boolean hasLastText = false;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final Path litPath = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();
    /**
     * x and y of the lit stroke's end, filled by updatePaths and used to place the trailing text.
     */
    private final float[] tipPosition = new float[2];

    private OnImageProgressPreDrawListener onImageProgressPreDrawListener;
    /**
     * Reports the size on each pre-draw pass while both sides are positive, and returns true so
     * the drawing goes ahead.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (onImageProgressPreDrawListener != null && getWidth() > 0 && getHeight() > 0) {
            onImageProgressPreDrawListener.onPreDraw(getWidth(), getHeight());
        }
        return true;
    };

    public ImageProgress(Context context) {
        this(context, null);
    }

    public ImageProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 4 * density;
        roundRect = 12 * density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        textPaint.setColor(COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        // Runs while width and height are still 0, so the paths stay empty until onSizeChanged
        // calls builder again.
        builder();
    }

    /** Applies the stored settings and redraws. */
    public void builder() {
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(COLOR);
        // Rebuilt on each call because the shader depends on the current size and, for the sweep,
        // on progressIndex.
        progressPaint.setShader(progressStyle == 1 ? createShader() : null);
        updatePaths();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        builder();
    }

    /** Shader type 1 is a linear gradient across the view, 0 a sweep that turns with the index. */
    private Shader createShader() {
        if (progressShaderType == 1) {
            // Runs from the top-left corner to the bottom-right corner of the view.
            return new LinearGradient(0, 0, getWidth(), getHeight(), GRADIENT_COLORS, null, Shader.TileMode.CLAMP);
        }
        SweepGradient sweep = new SweepGradient(getWidth() / 2f, getHeight() / 2f, GRADIENT_COLORS, null);
        Matrix matrix = new Matrix();
        // Turns the gradient about the centre by 45 degrees per index; for example, index 3
        // rotates it by 135 degrees.
        matrix.setRotate(progressIndex * 360f / SEGMENTS, getWidth() / 2f, getHeight() / 2f);
        sweep.setLocalMatrix(matrix);
        return sweep;
    }

    /** Builds the whole frame and the lit part, which starts at the index's segment. */
    private void updatePaths() {
        framePath.reset();
        litPath.reset();
        // Before layout there is no size; because the paths are cleared first, nothing stale gets
        // drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Half of the stroke lies outside the path, so insetting by half the width keeps the whole
        // stroke inside the view.
        float inset = strokeWidth / 2;
        RectF rect = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        framePath.addRoundRect(rect, roundRect, roundRect, Path.Direction.CW);
        // forceClosed is true so that the measured length includes the closing edge.
        pathMeasure.setPath(framePath, true);
        float length = pathMeasure.getLength();
        // With a perimeter of 800, index 3 starts at 800 * 3 / 8 = 300; index 11 starts at the
        // same place because 11 % 8 = 3.
        float start = length * (progressIndex % SEGMENTS) / SEGMENTS;
        // Progress 50 adds 400, giving an end of 700; progress 75 adds 600, giving 900.
        float end = start + length * Math.min(progress, maxProgress) / maxProgress;
        // The first piece is capped at the end of the perimeter; if start equals end, nothing is
        // added.
        pathMeasure.getSegment(start, Math.min(end, length), litPath, true);
        // Past the end the stroke wraps around: an end of 900 appends a second piece from 0 to
        // 100, so 75% from index 3 covers 300 to 800 and 0 to 100.
        if (end > length) {
            pathMeasure.getSegment(0, end - length, litPath, true);
        }
        // The modulo maps a wrapped end back onto the path; an end exactly at length lands at 0,
        // which is the same point on a closed path.
        pathMeasure.getPosTan(end % length, tipPosition, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasLoadingBackground) {
            canvas.drawPath(framePath, backgroundPaint);
        }
        canvas.drawPath(litPath, progressPaint);
        // Integer division; with maxProgress at 100 the text shows the progress value itself, such
        // as 37%.
        String percent = (progress * 100 / maxProgress) + "%";
        // Centres the text vertically on the point it is drawn at.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        if (hasTextHint) {
            canvas.drawText(percent, getWidth() / 2f, getHeight() / 2f - textOffset, textPaint);
        }
        if (hasLastText) {
            // Drawn at the tip of the lit stroke.
            canvas.drawText(percent, tipPosition[0], tipPosition[1] - textOffset, textPaint);
        }
    }

    public void setOnImageProgressPreDrawListener(OnImageProgressPreDrawListener listener) {
        onImageProgressPreDrawListener = listener;
        // Registers the shared preDrawListener object, and removePreDrawListener unregisters that
        // same object, which is why it is kept in a field.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public void removePreDrawListener() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        onImageProgressPreDrawListener = null;
    }

    /**
     * Only stores the value; builder must run to rebuild the lit path, while onDraw reads progress
     * directly for the text.
     */
    public ImageProgress setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    /** Index 0..7 of the perimeter segment where the lit part starts. */
    public ImageProgress setProgressIndexAndOri(int progressIndex) {
        this.progressIndex = progressIndex;
        return this;
    }

    public ImageProgress setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
        return this;
    }

    public ImageProgress setProgressShaderType(int progressShaderType) {
        this.progressShaderType = progressShaderType;
        return this;
    }

    /**
     * Given in pixels, not dp; builder applies it to both the progress and the background paint.
     */
    public ImageProgress setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * Corner radius in pixels, used for both the x and the y radius.
     */
    public ImageProgress setRoundRect(float roundRect) {
        this.roundRect = roundRect;
        return this;
    }

    public ImageProgress setHasTextHint(boolean hasTextHint) {
        this.hasTextHint = hasTextHint;
        return this;
    }

    public ImageProgress setHasLoadingBackground(boolean hasLoadingBackground) {
        this.hasLoadingBackground = hasLoadingBackground;
        return this;
    }

    public ImageProgress setHasLastText(boolean hasLastText) {
        this.hasLastText = hasLastText;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    public int getProgressShaderType() {
        return progressShaderType;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getRoundRect() {
        return roundRect;
    }

    public boolean getHasTextHint() {
        return hasTextHint;
    }

    public boolean getHasLoadingBackground() {
        return hasLoadingBackground;
    }

    public boolean getHasLastText() {
        return hasLastText;
    }
}
