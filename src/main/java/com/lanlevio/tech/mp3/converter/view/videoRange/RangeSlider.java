package com.lanlevio.tech.mp3.converter.view.videoRange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal range with a left and a right pin. The pins stand on tick indices 0..tickCount, so
 * with one tick per second both ends of the whole duration can be picked. The left pin never
 * passes the right one. The range between the pins is framed and the rest is dimmed.
 */
public class RangeSlider extends View {

    /** Called while a pin is dragged to a new tick. */
    public interface OnRangeChangeListener {
        void onRangeChange(RangeSlider rangeSlider, int leftPinIndex, int rightPinIndex);
    }

    private int tickCount = 1;
    private int leftIndex = 0;
    private int rightIndex = 1;
    /** The pin being dragged: -1 none, 0 left, 1 right. */
    private int draggedPin = -1;
    private OnRangeChangeListener rangeChangeListener;

    private final float pinWidth;
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinWidth = 12 * getResources().getDisplayMetrics().density;
        pinPaint.setColor(0xFFFF4081);
        pinPaint.setStrokeWidth(pinWidth / 4);
        dimPaint.setColor(0x99000000);
    }

    /** Sets the number of ticks and selects the whole range. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        leftIndex = 0;
        rightIndex = tickCount;
        invalidate();
    }

    public void setRangeIndex(int leftIndex, int rightIndex) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        invalidate();
    }

    public void setRangeChangeListener(OnRangeChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /** The x of a tick; the left pin is drawn left of it and the right pin right of it. */
    private float tickX(int index) {
        return pinWidth + index * (getWidth() - 2 * pinWidth) / tickCount;
    }

    private int nearestTick(float x) {
        int index = Math.round((x - pinWidth) * tickCount / (getWidth() - 2 * pinWidth));
        return Math.max(0, Math.min(tickCount, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = tickX(leftIndex);
        float right = tickX(rightIndex);
        float height = getHeight();
        canvas.drawRect(0, 0, left, height, dimPaint);
        canvas.drawRect(right, 0, getWidth(), height, dimPaint);
        canvas.drawRect(left - pinWidth, 0, left, height, pinPaint);
        canvas.drawRect(right, 0, right + pinWidth, height, pinPaint);
        float edge = pinPaint.getStrokeWidth() / 2;
        canvas.drawLine(left, edge, right, edge, pinPaint);
        canvas.drawLine(left, height - edge, right, height - edge, pinPaint);
    }

    /** Moves the pins and tells the listener, if either pin changed. */
    private void moveTo(int left, int right) {
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (rangeChangeListener != null) {
            rangeChangeListener.onRangeChange(this, leftIndex, rightIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                float left = tickX(leftIndex);
                float right = tickX(rightIndex);
                // The nearer pin is taken; when both stand on one tick, the side of the touch decides.
                if (left == right) {
                    draggedPin = x < left ? 0 : 1;
                } else {
                    draggedPin = Math.abs(x - left) <= Math.abs(x - right) ? 0 : 1;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedPin == 0) {
                    moveTo(Math.min(nearestTick(x), rightIndex), rightIndex);
                } else if (draggedPin == 1) {
                    moveTo(leftIndex, Math.max(nearestTick(x), leftIndex));
                }
                return true;
            default:
                draggedPin = -1;
                return true;
        }
    }
}
