package com.syronor.melsavan;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget manager with partial updates, which it leaves out: as the system merges a
 * partial update into the widget's views, the views are applied to the placed widget's view.
 * Registered for every test in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class MergingAppWidgetManagerShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
}
