package com.melsavan.uniplugin_video.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;


/**
 * Written as the data-binding compiler generates it for layout/activity_video_select: the views that have ids.
 */
public abstract class ActivityVideoSelectBinding extends ViewDataBinding {
  @NonNull
  public final Button videoSelectBtn;

  protected ActivityVideoSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button videoSelectBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.videoSelectBtn = videoSelectBtn;
  }
}
