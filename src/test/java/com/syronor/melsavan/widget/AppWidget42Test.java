/*
 * Drives the AppWidget_4_2 widget through Robolectric's AppWidgetManager shadow against a
 * QuotationServer started for each test. The tests check what the widget shows, what its taps
 * start, how config broadcasts change its theme and channel, the daily refresh limit, its alarms
 * and its removal. The shown quotation is read back from WidgetUtils' stored map of current
 * quotations, keyed by widget id. The quotations still waiting come from its quotations map. Most
 * tests first place a widget and wait until it has a quotation, and tearDown puts the
 * view-recreation flag back and stops the server.
 */
package com.syronor.melsavan.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.MainActivity;
import com.syronor.melsavan.R;
import com.syronor.melsavan.TestSupport;
import com.syronor.melsavan.WidgetActivity;

import example.quotes.QuotationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidget42Test {
    private Application context;
    /**
     * Creates widgets, renders their views for the tests and can rebuild them from scratch on
     * every update.
     */
    private ShadowAppWidgetManager widgets;
    private QuotationServer server;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.startApp();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        server = QuotationServer.start();
    }

    @After
    public void tearDown() {
        // Undoes the setting that two tests switch on.
        widgets.setAlwaysRecreateViewsDuringUpdate(false);
        server.stop();
    }

    private JSONObject shown(int id) {
        // Parses the whole stored map on each call and picks this widget's entry by its id as a
        // string. It gives null while nothing is stored for that id.
        return JSON.parseObject(WidgetUtils.getCurrentQuotationsMap(context)).getJSONObject(String.valueOf(id));
    }

    private String content(int id) {
        JSONObject quotation = shown(id);
        return quotation == null ? null : quotation.getString("content");
    }

    private int place() throws Exception {
        // The shadow runs the provider's first update here. The quotation arrives later, so the
        // next line waits for it.
        int id = widgets.createWidget(AppWidget_4_2.class, R.layout.widget_4_2);
        TestSupport.idleUntil(() -> shown(id) != null);
        Thread.sleep(200); // the request's loading flag is released just after the first quotation shows
        return id;
    }

    private void tap(int id, int viewId) {
        // Clicks the view in the rendered widget, then idles the main looper so the broadcast or
        // activity start that the click sends is handled before the test checks anything.
        widgets.getViewFor(id).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves configs as the settings screen does and sends ACTION_UPDATE_CONFIGS. */
    private void applyConfigs(int id, String configs) {
        WidgetUtils.saveConfigs(context, id, configs);
        // The appWidgetId extra tells the provider whose saved configs to apply.
        context.sendBroadcast(new Intent(context, AppWidget_4_2.class)
                .setAction(WidgetUtils.ACTION_UPDATE_CONFIGS).putExtra("appWidgetId", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(int id, String content) throws Exception {
        // The expected text is the receiver, so a stored content of null just keeps the wait going
        // instead of throwing.
        TestSupport.idleUntil(() -> content.equals(content(id)));
    }

    /**
     * Builds the list shape saved as custom or favourite quotations: objects that hold only a
     * content field.
     */
    private static JSONArray quotations(String... contents) {
        JSONArray list = new JSONArray();
        for (String content : contents) {
            JSONObject quotation = new JSONObject();
            quotation.put("content", content);
            list.add(quotation);
        }
        return list;
    }

    @Test
    public void placedWidgetShowsQuotationFromServer() throws Exception {
        int id = place();
        assertNotNull(shown(id).getString("src"));
        View view = widgets.getViewFor(id);
        // A normal quotation shows the content view and hides the tip view.
        assertEquals(View.VISIBLE, view.findViewById(R.id.quotation_content).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.quotation_tips).getVisibility());
    }

    @Test
    public void refreshShowsNextQuotationAndFourthTapOfDayShowsVipTip() throws Exception {
        int id = place();
        // Each of the first three refreshes must show a quotation that differs from the one
        // captured before the tap.
        for (int i = 0; i < 3; i++) {
            String before = content(id);
            tap(id, R.id.widget_refresh);
            TestSupport.idleUntil(() -> !before.equals(content(id)));
        }
        // The fourth tap on the same day is expected to show the VIP tip instead of a quotation.
        tap(id, R.id.widget_refresh);
        waitFor(id, context.getString(R.string.widget_quotations_vip_tips));
    }

    @Test
    public void refreshWithVipHasNoDailyLimit() throws Exception {
        // With a VIP date stored, all four taps are expected to bring new quotations and none of
        // them the tip.
        TestSupport.putStorage(context, WidgetUtils.STORAGE_VIP_TIME, "2099-12-31");
        int id = place();
        for (int i = 0; i < 4; i++) {
            String before = content(id);
            tap(id, R.id.widget_refresh);
            TestSupport.idleUntil(() -> !before.equals(content(id)));
            assertNotEquals(context.getString(R.string.widget_quotations_vip_tips), content(id));
        }
    }

    @Test
    public void quotationTapOpensAppWithCurrentQuotation() throws Exception {
        int id = place();
        tap(id, R.id.quotation);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the shown quotation as JSON under WIDGET_CURRENT_QUOTATION,
        // and its content must match what the widget stored.
        assertEquals(content(id), JSON.parseObject(started.getStringExtra(WidgetUtils.WIDGET_CURRENT_QUOTATION)).getString("content"));
    }

    @Test
    public void settingTapOpensSettingsForThatWidget() throws Exception {
        int id = place();
        tap(id, R.id.widget_setting);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes the check fail if the id extra is missing.
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void alarmReloadsDateLayoutAndRearmsAlarm() throws Exception {
        int id = place();
        // Channel 0 with theme type 3 is expected to switch the widget to the date layout once the
        // alarm reloads it.
        WidgetUtils.saveConfigs(context, id, "{\"channel\":\"0\",\"theme\":{\"type\":\"3\"}}");
        context.sendBroadcast(new Intent(context, AppWidget_4_2.class).setAction(WidgetUtils.ACTION_QUOTATION_ALARM));
        View view = widgets.getViewFor(id);
        // Fetches the view afresh on every check, so the wait sees the views of the latest update.
        // The date images are drawn only after that reload.
        TestSupport.idleUntil(() -> ((ImageView) widgets.getViewFor(id).findViewById(R.id.lunar)).getDrawable() != null);
        view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.date_box).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.quotation_footer).getVisibility());
        assertNotNull(((ImageView) view.findViewById(R.id.date)).getDrawable());
        AlarmManager alarms = (AlarmManager) context.getSystemService(AlarmManager.class);
        // The next scheduled alarm's PendingIntent must wrap ACTION_QUOTATION_ALARM, which shows
        // that the alarm was set again.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WidgetUtils.ACTION_QUOTATION_ALARM, alarm.getAction());
    }

    /**
     * Native graphics makes the background bitmap hold real drawn pixels, so its alpha can be read
     * below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void updateConfigsAppliesThemeAndReloadsChangedChannel() throws Exception {
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // a full update rebuilds the widget from its views alone
        // Channel -15 in the configs below takes quotations from this custom list.
        TestSupport.putData(context, WidgetUtils.STORAGE_CUSTOM_QUOTATIONS, quotations("我的一句话"));
        int id = place();
        // The configs ask for the custom channel, hide the settings button and set a theme of type
        // 2 with red text, a blue background and transparency 60.
        applyConfigs(id, "{\"channel\":\"-15\",\"is_hide_setting\":\"1\",\"theme\":{\"type\":\"2\",\"textColor\":\"#FF0000\",\"background\":\"#2F54EB\",\"transparency\":60}}");
        waitFor(id, "我的一句话");
        View view = widgets.getViewFor(id);
        // INVISIBLE rather than GONE: the button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.widget_setting).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.quotation_src_center).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.quotation_src).getVisibility());
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.app_name)).getCurrentTextColor());
        Bitmap bg = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.bg)).getDrawable()).getBitmap();
        // Transparency 60 is expected to leave 60% of full alpha: 255 × 0.6 = 153. The delta of 1
        // allows for rounding.
        assertEquals(153, Color.alpha(bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2)), 1);
    }

    /**
     * The quotation content is drawn as an image. The settings tap is checked to show that the
     * rebuilt views still carry their click intents.
     */
    private void assertShowsQuotationAndOpensSettings(int id) {
        assertNotNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.quotation_content)).getDrawable());
        tap(id, R.id.widget_setting);
        assertEquals(WidgetActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quotationClockAndAlarmUpdatesKeepTheQuotationAndTaps() throws Exception {
        // With recreation on, each update is rendered only from the views that update itself sets,
        // so each check after a clock or alarm update shows what that update kept.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = place();
        assertShowsQuotationAndOpensSettings(id);
        // Passes the day, month, weekday and lunar date as display strings.
        AppWidget_4_2.updateAppWidgetDate(context, id, "17", "十二月", "星期四", "农历冬月初八");
        assertShowsQuotationAndOpensSettings(id);
        context.sendBroadcast(new Intent(context, AppWidget_4_2.class).setAction(WidgetUtils.ACTION_QUOTATION_ALARM));
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsQuotationAndOpensSettings(id);
    }

    @Test
    public void intervalBelowAMinuteFallsBackToADay() throws Exception {
        int id = place();
        String before = content(id);
        // The configured interval is 1000 ms. The loop then idles for about 2.5 s, more than twice
        // that, and expects the quotation to stay the same.
        applyConfigs(id, "{\"channel\":\"0\",\"interval\":{\"label\":\"1秒\",\"value\":1000}}");
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before, content(id));
    }

    @Test
    public void removedWidgetDropsItsConfigAndTheLastOneStopsTheAlarm() throws Exception {
        int id = place();
        context.sendBroadcast(new Intent(context, AppWidget_4_2.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // After ACTION_APPWIDGET_DELETED, the widget's configs are expected to read as an empty
        // string.
        assertEquals("", WidgetUtils.getConfigs(context, id));
        context.sendBroadcast(new Intent(context, AppWidget_4_2.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        // Disabling the last widget is expected to leave no alarm scheduled.
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    /** The shown quotation's content followed by those still waiting for the widget. */
    private List<String> shownAndWaiting(int id) {
        List<String> contents = new ArrayList<>();
        contents.add(content(id));
        // Waiting quotations are stored per widget id as a JSON array. A widget with none has no
        // entry, and then only the shown content is returned.
        JSONArray waiting = JSON.parseObject(WidgetUtils.getQuotationsMap(context)).getJSONArray(String.valueOf(id));
        for (int i = 0; waiting != null && i < waiting.size(); i++) contents.add(waiting.getJSONObject(i).getString("content"));
        return contents;
    }

    @Test
    public void customAndFavouriteTogetherMakeOneList() throws Exception {
        TestSupport.putData(context, WidgetUtils.STORAGE_CUSTOM_QUOTATIONS, quotations("自己的"));
        TestSupport.putData(context, WidgetUtils.STORAGE_FAVORITE_QUOTATIONS, quotations("喜欢的"));
        int id = place();
        // A channel value may list several channels separated by commas. This one combines the
        // custom and favourite lists.
        applyConfigs(id, "{\"channel\":\"-15,-8\"}");
        // the shown one is saved before those left waiting
        TestSupport.idleUntil(() -> new HashSet<>(shownAndWaiting(id)).equals(new HashSet<>(Arrays.asList("自己的", "喜欢的"))));
    }

    @Test
    public void serverChannelGetsItsCategoryWithCustomQuotationsInserted() throws Exception {
        TestSupport.putData(context, WidgetUtils.STORAGE_CUSTOM_QUOTATIONS, quotations("自己的一", "自己的二"));
        int id = place();
        Thread.sleep(5100); // requests closer than 5 s apart get the frequency tip
        // Channel 1 comes from the server and -15 mixes the custom list into it. The test waits
        // for ten entries in all and expects both custom ones, a known server quotation, and no
        // entry equal to the text checked last.
        applyConfigs(id, "{\"channel\":\"1,-15\"}");
        TestSupport.idleUntil(() -> shownAndWaiting(id).size() == 10);
        List<String> contents = shownAndWaiting(id);
        assertTrue(contents.containsAll(Arrays.asList("自己的一", "自己的二")));
        assertTrue(contents.contains("学而时习之，不亦说乎？"));
        assertTrue(contents.stream().noneMatch(c -> c.equals("百闻不如一见。")));
    }

    @Test
    public void afterARestartOneCustomAndTwoFavouriteQuotationsAreAllInserted() throws Exception {
        TestSupport.putData(context, WidgetUtils.STORAGE_CUSTOM_QUOTATIONS, quotations("自己的"));
        TestSupport.putData(context, WidgetUtils.STORAGE_FAVORITE_QUOTATIONS, quotations("喜欢的一", "喜欢的二"));
        int id = place();
        // The configs are saved without a broadcast, so only the update after the restart reads
        // them.
        WidgetUtils.saveConfigs(context, id, "{\"channel\":\"1,-15,-8\"}");
        WidgetUtils.saveQuotationsMap(context, new HashMap<>()); // its list is used up
        TestSupport.reset(); // the process restarts: static state is gone, what the widget saved stays
        context.sendBroadcast(new Intent(context, AppWidget_4_2.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // After the restart the widget must rebuild its list from the saved configs, with the one
        // custom and both favourite quotations in it.
        TestSupport.idleUntil(() -> shownAndWaiting(id).containsAll(Arrays.asList("自己的", "喜欢的一", "喜欢的二")));
    }

    @Test
    public void fourthRefreshBeforeTheAppHasRunShowsVipTip() throws Exception {
        TestSupport.putStorage(context, WidgetUtils.STORAGE_APP_INFO, "{}"); // no app info yet, so no quotation list
        // The widget is not placed with place(), because no quotation will be stored to wait for.
        int id = widgets.createWidget(AppWidget_4_2.class, R.layout.widget_4_2);
        for (int i = 0; i < 4; i++) tap(id, R.id.widget_refresh);
        waitFor(id, context.getString(R.string.widget_quotations_vip_tips));
    }

    @Test
    public void tipsWhenServerFailsAnswersNothingOrIsAskedTooOften() throws Exception {
        server.setFailing(true);
        int id = place();
        // When the server fails, the empty tip is expected as the shown content.
        assertEquals(context.getString(R.string.widget_quotations_empty_tips), content(id));
        server.setFailing(false);
        applyConfigs(id, "{\"channel\":\"2\"}");
        // This config change comes right after place(), so the tip for too-frequent requests is
        // expected.
        waitFor(id, context.getString(R.string.widget_quotations_frequently_tips));
        server.stop();
        Thread.sleep(5100);
        applyConfigs(id, "{\"channel\":\"3\"}");
        // Once the server is stopped and enough time has passed, a request gets no answer and the
        // empty tip shows again.
        waitFor(id, context.getString(R.string.widget_quotations_empty_tips));
        // Restarted so that the field again holds a running server for tearDown to stop.
        server = QuotationServer.start();
    }

    @Test
    public void tipsWhenCustomOrFavouriteListsAreEmpty() throws Exception {
        int id = place();
        applyConfigs(id, "{\"channel\":\"-15,-8\"}");
        // With both lists empty, the favourite tip is expected, not the custom one.
        waitFor(id, context.getString(R.string.widget_quotations_favorite_tips));
        applyConfigs(id, "{\"channel\":\"-15\"}");
        waitFor(id, context.getString(R.string.widget_quotations_custom_tips));
        applyConfigs(id, "{\"channel\":\"-8\"}");
        waitFor(id, context.getString(R.string.widget_quotations_favorite_tips));
    }
}
