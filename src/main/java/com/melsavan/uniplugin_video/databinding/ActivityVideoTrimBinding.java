package com.melsavan.uniplugin_video.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.jaygoo.widget.RangeSeekBar;

/**
 * Written as the data-binding compiler generates it for layout/activity_video_trim: the views that have ids.
 */
public abstract class ActivityVideoTrimBinding extends ViewDataBinding {
  @NonNull
  public final TextView videoTrimRange;

  @NonNull
  public final RangeSeekBar videoTrimSeekBar;

  @NonNull
  public final Button videoTrimSave;

  protected ActivityVideoTrimBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView videoTrimRange,
      RangeSeekBar videoTrimSeekBar,
      Button videoTrimSave) {
    super(_bindingComponent, _root, _localFieldCount);
    this.videoTrimRange = videoTrimRange;
    this.videoTrimSeekBar = videoTrimSeekBar;
    this.videoTrimSave = videoTrimSave;
  }
}
