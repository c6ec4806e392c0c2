/*
 * Maps the progress value to an arc angle for drawing, and maps a touch angle back to a progress
 * value. onDraw only reads the shared progress field. onTouchEvent computes a value from the touch
 * point, stores it through setProgress, which redraws, and only then tells the listener. Calling
 * setProgress from code redraws but does not notify the listener, and setLabel does not redraw by
 * itself.
 */
package com.lanlevio.tech.mp3.converter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round knob with a label in its centre. Progress runs 0..MAX_PROGRESS over a 270 degree sweep
 * that starts at the lower left and ends at the lower right; dragging round the centre turns it.
 */
public class AnalogController extends View {

    /** Called when the user turns the knob to a new progress. */
    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /**
     * 19 gives 20 positions, 0 to 19, each about 14.2 degrees apart (270 / 19).
     */
    private static final int MAX_PROGRESS = 19;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so 135 is the lower left and 135 +
     * 270 = 405, which is 45, the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int progress = 0;
    private String label = "";
    private onProgressChangedListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public AnalogController(Context context) {
        this(context, null);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled by density; for example, 4 dp becomes 12 px at density
        // 3.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0xFF555555);
        // Copies every track setting, including stroke style, width and cap, so the progress arc
        // lines up exactly; only the colour is changed afterwards.
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFFFF4081);
        knobPaint.setColor(0xFF2B2B2B);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * density);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half of the stroke lies outside the radius, so subtracting the full stroke width keeps
        // the arc inside the view.
        float radius = Math.min(cx, cy) - trackPaint.getStrokeWidth();
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sum is done in floats; progress 10 gives 270 * 10 / 19, about 142.1 degrees.
        float progressSweep = SWEEP_ANGLE * progress / MAX_PROGRESS;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcRect, START_ANGLE, progressSweep, false, progressPaint);

        // The knob, with a dot that points at the current angle.
        float knobRadius = radius * 0.75f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        // The dot sits where the progress arc ends: 135 degrees at progress 0 and 405 degrees,
        // which is 45, at 19.
        double angle = Math.toRadians(START_ANGLE + progressSweep);
        float dotDistance = knobRadius * 0.75f;
        canvas.drawCircle(cx + (float) (Math.cos(angle) * dotDistance),
                cy + (float) (Math.sin(angle) * dotDistance),
                trackPaint.getStrokeWidth(), progressPaint);

        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // and centres the text vertically on cy.
        float textOffset = (labelPaint.descent() + labelPaint.ascent()) / 2;
        canvas.drawText(label, cx, cy - textOffset, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up, cancel and other actions are consumed without changing progress.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Keeps a scrolling parent from taking over the gesture while the knob is turned.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Screen angles grow clockwise because y points down.
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // atan2 gives -180 to 180, so adding 720 keeps the value positive before the modulo. A
        // touch straight above the centre gives -90, then (-90 - 135 + 720) % 360 = 135, and
        // progress round(135 * 19 / 270) = round(9.5) = 10.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap at the bottom: snap to the nearer end.
            fromStart = fromStart > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
        }
        int newProgress = (int) Math.round(fromStart * MAX_PROGRESS / SWEEP_ANGLE);
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null) {
                listener.onProgressChanged(newProgress);
            }
        }
        return true;
    }
}
