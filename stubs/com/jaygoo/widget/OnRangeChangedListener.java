/*
 * Stand-in for RangeSeekBar's listener (com.jaygoo:RangeSeekBar, not served by the registries
 * reached here).
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
