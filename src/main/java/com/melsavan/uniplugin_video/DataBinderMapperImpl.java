/*
 * Maps the resource ids of two data-binding layouts to their generated binding classes.
 * getDataBinder turns a resource id into a local index, checks the root view's tag and builds the
 * matching binding. getLayoutId and convertBrIdToString do the reverse lookups from a tag and from
 * a variable id.
 */
package com.melsavan.uniplugin_video;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melsavan.uniplugin_video.databinding.ActivityVideoSelectBindingImpl;
import com.melsavan.uniplugin_video.databinding.ActivityVideoTrimBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means
   * the layout is not in this table.
   */
  private static final int LAYOUT_ACTIVITYVIDEOSELECT = 1;

  private static final int LAYOUT_ACTIVITYVIDEOTRIM = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_select, LAYOUT_ACTIVITYVIDEOSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_trim, LAYOUT_ACTIVITYVIDEOTRIM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYVIDEOSELECT: {
          // Only the tag ending in _0 is accepted; any other tag on this layout throws
          // IllegalArgumentException.
          if ("layout/activity_video_select_0".equals(tag)) {
            return new ActivityVideoSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOTRIM: {
          if ("layout/activity_video_trim_0".equals(tag)) {
            return new ActivityVideoTrimBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_trim is invalid. Received: " + tag);
        }
      }
    }
    // Resource ids that are not in the lookup give null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-root form reads the tag only from the first view, and its switch has no cases, so
    // even known layouts end in null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example "layout/activity_video_trim_0" maps back to R.layout.activity_video_trim; a null
    // or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is known, as "_all"; other ids give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holders fill their tables in static initializers that run on first access.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_video_select_0", R.layout.activity_video_select);
      sKeys.put("layout/activity_video_trim_0", R.layout.activity_video_trim);
    }
  }
}
