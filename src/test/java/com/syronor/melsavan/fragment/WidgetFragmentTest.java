package com.syronor.melsavan.fragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.syronor.melsavan.R;
import com.syronor.melsavan.TestSupport;
import com.syronor.melsavan.WidgetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WidgetFragmentTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        TestSupport.putAppInfo(context);
        TestSupport.unpackWww(context);
    }

    private WidgetActivity open(int appWidgetId) {
        Intent intent = new Intent(context, WidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        ActivityController<WidgetActivity> controller = Robolectric.buildActivity(WidgetActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void settingsPageShowsPreviewAndRows() {
        WidgetActivity activity = open(7);
        View preview = activity.findViewById(R.id.widget_preview);
        assertNotNull(preview);
        TextView title = activity.findViewById(R.id.fragment_widget_title);
        assertEquals("小组件设置", title.getText().toString());
        View themeRow = activity.findViewById(R.id.widget_theme_edit);
        assertEquals("主题1", ((TextView) themeRow.findViewById(R.id.right_text)).getText().toString());
    }
}
