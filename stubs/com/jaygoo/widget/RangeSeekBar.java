/*
 * Stand-in for RangeSeekBar (com.jaygoo:RangeSeekBar, not served by the registries reached here):
 * a small slider over [min, max], 0 to 100 by default. setProgress(value) makes it a one-thumb
 * slider, setProgress(left, right) a two-thumb one; dragging moves the nearer thumb and reports
 * both values to the listener.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Thumb values live in the view: setRange, setProgress and touches all end in changed, which
 * redraws and reports to the listener, passing the left value twice in one-thumb mode, while
 * onDraw maps values onto a track inset by the padding plus half the view's height.
 */
public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float leftValue = 0;
    private float rightValue = 100;
    private boolean range = false;
    private boolean trackingLeft = true;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // This stub reads no XML attributes of its own, unlike RangeSeekBar, which reads its rsb_
        // attributes such as min, max and mode here.
        super(context, attrs);
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(leftValue, rightValue);
    }

    public void setProgress(float value) {
        range = false;
        leftValue = clamp(value);
        changed(false);
    }

    public void setProgress(float left, float right) {
        range = true;
        leftValue = clamp(Math.min(left, right));
        rightValue = clamp(Math.max(left, right));
        changed(false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = min + (max - min) * (event.getX() - getPaddingLeft())
                / Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        value = clamp(value);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackingLeft = !range || Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                if (listener != null) listener.onStartTrackingTouch(this, trackingLeft);
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                move(value);
                if (listener != null) listener.onStopTrackingTouch(this, trackingLeft);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float value) {
        if (trackingLeft) {
            leftValue = range ? Math.min(value, rightValue) : value;
        } else {
            rightValue = Math.max(value, leftValue);
        }
        changed(true);
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) listener.onRangeChanged(this, leftValue, range ? rightValue : leftValue, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float start = getPaddingLeft() + y;
        float width = getWidth() - getPaddingRight() - y - start;
        float left = start + width * (leftValue - min) / Math.max(1e-6f, max - min);
        float right = range ? start + width * (rightValue - min) / Math.max(1e-6f, max - min) : start;
        paint.setStrokeWidth(y / 3);
        paint.setColor(0xFFE8E8E8);
        canvas.drawLine(start, y, start + width, y, paint);
        paint.setColor(0xFF2F54EB);
        canvas.drawLine(range ? left : start, y, range ? right : left, y, paint);
        canvas.drawCircle(left, y, y * 0.8f, paint);
        if (range) canvas.drawCircle(right, y, y * 0.8f, paint);
    }
}
