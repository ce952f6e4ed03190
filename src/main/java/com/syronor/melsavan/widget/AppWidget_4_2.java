/*
 * Runs a home-screen quotation widget in which each instance shows a quotation, an optional date
 * strip, and tap targets for the app, its widget settings and a manual refresh. onReceive routes
 * broadcasts to reload, which rebuilds every instance's views, or to initConfigs and refresh.
 * Those start a per-instance Timer that removes the head of that instance's queue in quotationsMap
 * and draws it. An empty queue is refilled from the stored custom and favorite pools or from an
 * HTTP request. All state sits in static maps keyed by appWidgetId, and a self-rearming alarm plus
 * a shared minute timer keep views and date current.
 */
package com.syronor.melsavan.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.MainActivity;
import com.syronor.melsavan.R;
import com.syronor.melsavan.WidgetActivity;
import com.syronor.melsavan.adapter.WidgetIntervalAdapter;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.utils.LunarUtils;
import com.syronor.melsavan.utils.security.DesEcbUtil;
import com.syronor.melsavan.utils.security.MD5;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.FormBody;
import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class AppWidget_4_2 extends AppWidgetProvider {

	/**
	 * Passed unchanged to WidgetUtils.setBackground on every layout update; nothing in this class
	 * changes it.
	 */
	public static int ratio = 2;
	/**
	 * Day stamp (yyyy-MM-dd) of the last manual refresh, paired with refreshCount to cap refresh
	 * taps without VIP time at three per day. Both are static, so the count is shared by all
	 * instances and starts over when the process restarts.
	 */
	public static String refreshDay = "";
	public static int refreshCount = 0;

	/**
	 * App and device details from WidgetUtils.getAppInfo; its channel, language, platform, uuid
	 * and version fields go into every quotation request. While it is null, settings taps are
	 * ignored and loadQuotations shows the tips view instead of fetching.
	 */
	private static JSONObject appInfo;
	/**
	 * Created on the first network fetch and reused for later ones.
	 */
	private static OkHttpClient okHttpClient;
	/**
	 * Single clock timer shared by all instances; updateTime walks every widget id itself, so one
	 * timer covers them all.
	 */
	private static Timer timer;

	/**
	 * A non-null entry means a fetch for that instance is in flight; refresh returns early until
	 * the request callback removes it.
	 */
	private static Map<Integer, String> loadingMap = new HashMap<>(); // 多个桌面组件，增加loading状态
	/**
	 * Start time of the last fetch per instance, read by loadQuotations to reject a second fetch
	 * within 5000 ms.
	 */
	private static Map<Integer, Long> httpTimeMap = new HashMap<>(); // 多个桌面组件，增加http timer
	private static Map<Integer, Timer> timerMap = new HashMap<>(); // 多个桌面组件，增加画面列表timer
	/**
	 * Start time of the newest quotation timer per instance; a timer whose captured value no
	 * longer matches cancels itself on its next tick.
	 */
	private static Map<Integer, Long> timerFlagMap = new HashMap<>(); // 多个桌面组件，增加更新block
	/**
	 * Per-instance queue of quotation objects: updateQuotation removes and shows the head, and an
	 * empty or missing queue triggers a reload. Persisted through WidgetUtils.saveQuotationsMap.
	 */
	private static Map<Integer, List> quotationsMap = new HashMap<>(); // 多个桌面组件，增加画面列表
	/**
	 * Comma-separated channel ids per instance, taken from the stored config's channel field.
	 */
	private static Map<Integer, String> channelIdsMap = new HashMap<>(); // 多个桌面组件，增加画面cat
	/**
	 * Quotation now on screen per instance; restored from storage by initConfigs and handed to the
	 * app on tap.
	 */
	private static Map<Integer, JSONObject> currentQuotationMap = new HashMap<>(); // 多个桌面组件，增加当前画面
	/**
	 * Index of the next custom-pool entry that insertMyQuotations mixes into a fetched list; it
	 * advances by two per fetch.
	 */
	private static Map<Integer, Integer> customQuotationsPoolPositionMap = new HashMap<>(); // 多个桌面组件，增加用户自定义的画面pool
	private static Map<Integer, Integer> favoriteQuotationsPoolPositionMap = new HashMap<>(); // 多个桌面组件，增加收藏的画面pool
	/**
	 * Stored custom and favorite quotations; in this file they are assigned only in onUpdate.
	 */
	private static List<JSONObject> customQuotationsPool = new ArrayList<>();
	private static List<JSONObject> favoriteQuotationsPool = new ArrayList<>();

	/**
	 * Each action is tested by its own if, after super.onReceive has already dispatched the
	 * standard widget callbacks such as onUpdate and onDeleted.
	 */
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// The minute alarm and a resize both rebuild every instance of this provider and restart
		// the clock timer; reload also re-arms the alarm, which keeps the cycle going.
		if(
			action.equals(WidgetUtils.ACTION_QUOTATION_ALARM) ||
			action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
		){
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			reload(
					context,
					appWidgetManager,
					appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_4_2.class)));
			initTimeSchedule(context);
		}

		// onUpdate already ran inside super.onReceive and armed the alarm 60 s out; because alarm
		// reuses the same PendingIntent, this call replaces that alarm, so the first rebuild comes
		// after 5 s.
		if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidget_4_2.alarm(context, 5000);
		}

		if(action.equals(WidgetUtils.ACTION_QUOTATION_CLICK)){

			// After a process restart the in-memory map is empty, so initConfigs restores the
			// stored quotations before openApp looks up the one on screen.
			if(
					currentQuotationMap == null ||
					currentQuotationMap.size() == 0
			){
				initConfigs(context, appWidgetId);
			}
			openApp(context, appWidgetId);
		}

		if(action.equals(WidgetUtils.ACTION_SETTING_CLICK)) {

			// appInfo is only set by onUpdate and refresh; until one of them has run in this
			// process, setting taps do nothing.
			if(appInfo == null) return;

			openSetting(context, appWidgetId);
		}

		if(action.equals(WidgetUtils.ACTION_REFRESH_CLICK)) {

			// Taps are counted per calendar day. Example: without VIP time, taps one to three on a
			// day call refresh and bring refreshCount to 3; the fourth finds 3 and gets the VIP
			// tip queued instead. The first tap on a new day resets the count to 0. The count
			// rises even when refresh returns early because a fetch is in flight.
			String vipTime = WidgetUtils.getVipTime(context);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(new Date());
			if(today.equals(AppWidget_4_2.refreshDay)){
				if(vipTime == null && AppWidget_4_2.refreshCount >= 3) {
					doVipTipsQuotations(context, appWidgetId);
					return;
				}
			}else{
				AppWidget_4_2.refreshCount = 0;
				AppWidget_4_2.refreshDay = today;
			}

			refresh(context, appWidgetId);
			AppWidget_4_2.refreshCount = AppWidget_4_2.refreshCount + 1;
		}

		if (action.equals(WidgetUtils.ACTION_UPDATE_CONFIGS)) {

			// Applies the stored theme to a fresh view set; initConfigs afterwards compares the
			// stored channel with the cached one and refreshes.
			RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_2);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
			updateAppWidgetLayout(context, appWidgetId, appWidgetViews);

			// Only the theme changes here, so the views are merged into the widget and keep its taps.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, appWidgetViews);

			initConfigs(context, appWidgetId);
		}
	}

	/**
	 * Loads app details and both pools from storage before rebuilding, so fetches can read appInfo
	 * and insertMyQuotations has pools to draw from.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		appInfo = WidgetUtils.getAppInfo(context);
		customQuotationsPool = WidgetUtils.getCustomQuotations(context);
		favoriteQuotationsPool = WidgetUtils.getFavoriteQuotations(context);
		reload(context, appWidgetManager, appWidgetIds);
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// Drops every per-instance entry and stops that instance's quotation timer, so no later
		// tick draws into a removed widget.
		int len = appWidgetIds.length;
		for(int i = 0; i < len; i++) {
			int appWidgetId = appWidgetIds[i];
			WidgetUtils.removeConfigs(context, appWidgetId);

			loadingMap.remove(appWidgetId); // 多个桌面组件，增加loading状态
			httpTimeMap.remove(appWidgetId); // 多个桌面组件，增加http timer
			quotationsMap.remove(appWidgetId); // 多个桌面组件，增加画面列表
			channelIdsMap.remove(appWidgetId); // 多个桌面组件，增加画面cat
			currentQuotationMap.remove(appWidgetId); // 多个桌面组件，增加当前画面
			customQuotationsPoolPositionMap.remove(appWidgetId); // 多个桌面组件，增加用户自定义的画面pool
			favoriteQuotationsPoolPositionMap.remove(appWidgetId); // 多个桌面组件，增加收藏的画面pool
			stopSchedule(appWidgetId);
		}
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);

		// The last widget is gone: stop the clock and the minute alarm; onUpdate starts both again.
		stopTimeSchedule();
		Intent intent = new Intent(context, AppWidget_4_2.class);
		intent.setAction(WidgetUtils.ACTION_QUOTATION_ALARM);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The intent matches the one alarm builds (same component, action and request code 0), so
		// cancel finds and removes that pending alarm.
		alarm.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	/**
	 * Rebuilds each given instance from scratch: click handlers, theme and visibility first, then
	 * the stored current quotation on top. Tablets get a merging update, other devices a full
	 * replacement of the views.
	 */
	public static void reload(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		int len = appWidgetIds.length;
		for(int i = 0; i < len; i++) {

			int appWidgetId = appWidgetIds[i];
			RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_2);

			// updateAppWidgetLayout may itself draw the current quotation or start a refresh
			// before these views are pushed.
			updateAppWidgetEvent(context, appWidgetId, appWidgetViews);
			updateAppWidgetLayout(context, appWidgetId, appWidgetViews);

			if (CommonUtils.isPad(context)) {
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, appWidgetViews);
			} else {
				appWidgetManager.updateAppWidget(appWidgetId, appWidgetViews);
			}

			// The full update above carries no quotation image, so the current quotation is merged back in.
			JSONObject currentQuotation = AppWidget_4_2.currentQuotationMap.get(appWidgetId); // 多个桌面组件，增加当前画面
			if(currentQuotation != null) updateAppWidgetQuotation(context, appWidgetId, currentQuotation);
		}

		// Armed once per call, even for an empty id list, so the ACTION_QUOTATION_ALARM broadcast
		// returns in 60 s and calls reload again.
		alarm(context, 60000);
	}

	/**
	 * Schedules one ACTION_QUOTATION_ALARM broadcast mills ms from now on the elapsed-realtime
	 * clock, waking the device. Every call uses request code 0 and an equal intent, so only one
	 * alarm is pending and each call replaces it.
	 */
	public static void alarm(Context context, int  mills) {
		long triggerTime = SystemClock.elapsedRealtime() + mills;
		Intent intent = new Intent(context, AppWidget_4_2.class);
		intent.setAction(WidgetUtils.ACTION_QUOTATION_ALARM);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// From API 23 the allow-while-idle variant lets the alarm fire in Doze; API 19 to 22 need
		// setExact for exact timing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pending);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pending);
		} else {
			alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pending);
		}
	}

	/**
	 * Prepares one instance from its stored config, then refreshes it and restarts the clock
	 * timer. isAppWidgetUpdate is true only when refresh calls in because the channel is unknown,
	 * and it keeps the current quotation from being queued again. Any exception is printed and
	 * swallowed.
	 */
	private static void initConfigs(Context context, int appWidgetId, boolean isAppWidgetUpdate) {

		try {

			String configs = WidgetUtils.getConfigs(context, appWidgetId);
			try{
				// Only when the in-memory queues are empty, as after a process restart, are both
				// maps restored from storage; if parsing fails the stored copies are reset to
				// empty maps.
				if(
						AppWidget_4_2.quotationsMap == null || // 多个桌面组件，增加画面列表
						AppWidget_4_2.quotationsMap.size() == 0
				){

					AppWidget_4_2.quotationsMap = JSONObject.parseObject(WidgetUtils.getQuotationsMap(context), Map.class);
					AppWidget_4_2.currentQuotationMap = JSONObject.parseObject(WidgetUtils.getCurrentQuotationsMap(context), Map.class);
				}
			}catch (Exception e){

				WidgetUtils.saveQuotationsMap(context, new HashMap<>());
				WidgetUtils.saveCurrentQuotationsMap(context, new HashMap<>());
				e.printStackTrace();
			}

			// No stored config: a default with the general channel is written and both pool
			// positions start at 0.
			if(configs == null || configs.equals("")){

				JSONObject configObj = new JSONObject();
				configObj.put("channel", WidgetUtils.CHANNEL_GENERAL_ID);
				WidgetUtils.saveConfigs(context, appWidgetId, configObj.toString());

				AppWidget_4_2.channelIdsMap.put(appWidgetId, WidgetUtils.CHANNEL_GENERAL_ID); // 多个桌面组件，增加画面cat
				AppWidget_4_2.customQuotationsPoolPositionMap.put(appWidgetId, 0); // 多个桌面组件，增加用户自定义的画面pool
				AppWidget_4_2.favoriteQuotationsPoolPositionMap.put(appWidgetId, 0); // 多个桌面组件，增加用收藏的画面pool
				refresh(context, appWidgetId);
			}else{

				// 从配置中读取画面cat，用于check画面的cat是否有变化，有变化需要清空画面池
				JSONObject configObj = JSON.parseObject(configs);
				String cat = configObj.getString("channel");
				String _cat = AppWidget_4_2.channelIdsMap.get(appWidgetId); // 多个桌面组件，增加画面cat
				cat = cat == null ? WidgetUtils.CHANNEL_GENERAL_ID : cat;

				// A changed channel empties this instance's queue so the next tick fetches for the
				// new channel, and the pool positions start over. On the first call in a process
				// _cat is null, so this branch is skipped.
				if(
						cat != null &&
						_cat != null &&
						!cat.equals(_cat)
				){

					// 移除当前画面池
					AppWidget_4_2.quotationsMap.put(appWidgetId, null); // 多个桌面组件，增加画面列表
					AppWidget_4_2.channelIdsMap.put(appWidgetId, cat); // 多个桌面组件，增加画面cat
					AppWidget_4_2.customQuotationsPoolPositionMap.put(appWidgetId, 0); // 多个桌面组件，增加用户自定义的画面pool
					AppWidget_4_2.favoriteQuotationsPoolPositionMap.put(appWidgetId, 0); // 多个桌面组件，增加用收藏的画面pool
				}else{
					// 读取当前画面，更新ui
					JSONObject currentQuotation = AppWidget_4_2.currentQuotationMap.get(appWidgetId); // 多个桌面组件，增加当前画面
					// First time this process sees the instance: record its channel and start both
					// pool positions at 0.
					if(_cat == null){
						AppWidget_4_2.channelIdsMap.put(appWidgetId, cat); // 多个桌面组件，增加画面cat
						AppWidget_4_2.customQuotationsPoolPositionMap.put(appWidgetId, 0); // 多个桌面组件，增加用户自定义的画面pool
						AppWidget_4_2.favoriteQuotationsPoolPositionMap.put(appWidgetId, 0); // 多个桌面组件，增加用收藏的画面pool
					}
					// runSchedule's first tick fires at once and removes the queue head, so the
					// quotation on screen is put back in front to be shown again rather than
					// skipped.
					if(
							currentQuotation != null &&
							!isAppWidgetUpdate
					){
						// A missing queue becomes a list holding only the current quotation.
						List<JSONObject> _quotations = AppWidget_4_2.quotationsMap.get(appWidgetId); // 多个桌面组件，增加画面列表
						if(_quotations == null) _quotations = new ArrayList<>();
						_quotations.add(0, currentQuotation);
						AppWidget_4_2.quotationsMap.put(appWidgetId, _quotations); // 多个桌面组件，增加画面列表
					}
				}

				// 根据用户配置，刷新画面
				refresh(context, appWidgetId);
			}

			// initTimeSchedule stops any running clock timer first, so repeated calls leave one.
			initTimeSchedule(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initConfigs(Context context, int appWidgetId) { initConfigs(context, appWidgetId, false); }

	/**
	 * Starts the quotation timer for one instance unless a fetch is in flight. When the channel is
	 * not yet known, initConfigs runs with isAppWidgetUpdate true; each of its branches stores a
	 * channel before calling refresh, so the second pass reaches runSchedule instead of looping.
	 */
	private static void refresh(Context context, int appWidgetId) {
		try {

			if(AppWidget_4_2.loadingMap.get(appWidgetId) != null) return;

			// Loaded here as well, so loadQuotations has request fields even if onUpdate has not
			// run in this process.
			if(AppWidget_4_2.appInfo == null) AppWidget_4_2.appInfo = WidgetUtils.getAppInfo(context);

			if(
					AppWidget_4_2.channelIdsMap == null || // 多个桌面组件，增加画面cat
					AppWidget_4_2.channelIdsMap.size() == 0 ||
					AppWidget_4_2.channelIdsMap.get(appWidgetId) == null
					) {
				initConfigs(context, appWidgetId, true);
				return;
			}

			runSchedule(context, appWidgetId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the per-instance timer at the configured period. The first tick runs at delay 0, so
	 * whatever heads the queue is shown at once.
	 */
	private static void runSchedule(Context context, int appWidgetId) {
		try {

			String configs = WidgetUtils.getConfigs(context, appWidgetId);
			List<JSONObject> intervals = WidgetIntervalAdapter.getDatas(context);

			JSONObject interval = null;
			if(configs != null && !configs.equals("")){
				JSONObject configObj = JSON.parseObject(configs);
				interval = configObj.getJSONObject("interval");
			}

			// Without a configured interval the first entry of WidgetIntervalAdapter's list is
			// used.
			if(interval == null && intervals != null){
				interval = intervals.get(0);
			}

			Long period = interval == null ? null : interval.getLong("value");
			// Missing or sub-minute periods fall back to one day. Example: a value of 30000
			// becomes 86400000, while 60000 is kept.
			if(period == null || period < 60000){
				period = 86400000L;
			}

			// 停止画面刷新定时器
			stopSchedule(appWidgetId);

			Timer quotationTimer = new Timer();
			// Each schedule gets its own token, and the task checks it on every tick, so an older
			// timer that missed stopSchedule ends itself instead of drawing.
			final Long timerFlag = System.currentTimeMillis();
			AppWidget_4_2.timerFlagMap.put(appWidgetId, timerFlag);
			quotationTimer.scheduleAtFixedRate(new TimerTask(){

				@Override
				public void run() {

					// 清除所有前面tasks
					// 函数节流
					if(timerFlag == AppWidget_4_2.timerFlagMap.get(appWidgetId)){
						updateQuotation(context, appWidgetId);
					}else{
						quotationTimer.cancel();
						quotationTimer.purge();
					}

				}

			}, 0, period);

			// Stored so stopSchedule, and through it onDeleted, can cancel it.
			AppWidget_4_2.timerMap.put(appWidgetId, quotationTimer);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels and forgets this instance's quotation timer; does nothing when none is stored.
	 */
	private static void stopSchedule(int appWidgetId) {

		if(AppWidget_4_2.timerMap.get(appWidgetId) != null){
			AppWidget_4_2.timerMap.get(appWidgetId).cancel();
			AppWidget_4_2.timerMap.get(appWidgetId).purge();
			AppWidget_4_2.timerMap.remove(appWidgetId);
		}
	}

	/**
	 * One timer tick: shows and removes the queue head and saves the shortened queue. On an empty
	 * queue nothing is drawn; getQuotations refills it, and its loaders call runSchedule, whose
	 * immediate tick shows the new head.
	 */
	private static void updateQuotation(Context context, int appWidgetId) {
		try {

			List<JSONObject> quotations = AppWidget_4_2.quotationsMap.get(appWidgetId); // 多个桌面组件，增加画面列表
			JSONObject quotation;

			// 如果画面用完了，就重新loading画面
			if(quotations == null || quotations.size() == 0){
				getQuotations(context, appWidgetId);
			}else{
				quotation = quotations.get(0);
				quotations.remove(0);
				updateAppWidgetQuotation(context, appWidgetId, quotation);
				WidgetUtils.saveQuotationsMap(context, quotationsMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the shared clock timer with one that redraws the date now and then every 60000 ms.
	 */
	private static void initTimeSchedule(Context context){
		try {

			stopTimeSchedule();

			AppWidget_4_2.timer = new Timer();
			AppWidget_4_2.timer.schedule(new TimerTask() {

				@Override
				public void run() {

					AppWidget_4_2.updateTime(context);

				}

			}, 0, 60000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void stopTimeSchedule() {
		if(AppWidget_4_2.timer != null){
			AppWidget_4_2.timer.cancel();
			AppWidget_4_2.timer = null;
		}
	}

	/**
	 * Formats day of month, month name and weekday in the default locale, builds the lunar date
	 * text from LunarUtils for the current time, and pushes them to every widget id WidgetUtils
	 * returns.
	 */
	private static void updateTime(Context context) {
		try {

			Date date = new Date();
			String day = new SimpleDateFormat("dd").format(date);
			String month = new SimpleDateFormat("MMMM").format(date);
			String week = new SimpleDateFormat("EEEE").format(date);
			Calendar cal = Calendar.getInstance();
			LunarUtils lunarUtils = new LunarUtils(cal);
			String lunar = "农历" + lunarUtils.toString();

			int[] appWidgetIds = WidgetUtils.getWidgetIds(context);
			if(appWidgetIds != null && appWidgetIds.length > 0) {

				int len = appWidgetIds.length;
				for(int i = 0; i < len; i++) {
					int _appWidgetId = appWidgetIds[i];
					updateAppWidgetDate(context, _appWidgetId, day, month, week, lunar);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the source from the channel list. Example: a list holding only CHANNEL_CUSTOM_ID reads
	 * the custom pool; one holding exactly CHANNEL_CUSTOM_ID and CHANNEL_FAVORITE_ID, in either
	 * order, merges both pools; CHANNEL_GENERAL_ID plus CHANNEL_CUSTOM_ID goes to the network,
	 * where insertMyQuotations mixes custom entries into the result.
	 */
	private static void getQuotations(Context context, int appWidgetId) {

		String channelIds = AppWidget_4_2.channelIdsMap.get(appWidgetId);

		List<String> cats = new ArrayList<>(Arrays.asList(StringUtils.split(channelIds, ",")));
		if(cats.size() == 1 && cats.get(0).equals(WidgetUtils.CHANNEL_CUSTOM_ID)){
			loadCustomQuotations(context, appWidgetId);
		}else if(cats.size() == 1 && cats.get(0).equals(WidgetUtils.CHANNEL_FAVORITE_ID)){
			loadFavoriteQuotations(context, appWidgetId);
		}else if(cats.size() == 2 && cats.indexOf(WidgetUtils.CHANNEL_CUSTOM_ID) >= 0 && cats.indexOf(WidgetUtils.CHANNEL_FAVORITE_ID) >= 0){
			loadCustomAndFavoriteQuotations(context, appWidgetId);
		}else{
			loadQuotations(context, appWidgetId);
		}
	}

	/**
	 * Fetches up to 20 quotations for the instance's channel and queues them, with the callbacks
	 * running on OkHttp's background thread. The loading flag is set before the call and cleared
	 * by the failure callback, at the end of onResponse, or in the outer catch.
	 */
	private static void loadQuotations(Context context, int appWidgetId) {

		try {

			String vipFlag = "1"; // 1：vip
			Long timestamp = System.currentTimeMillis();
			Long lastHttpTimeStamp = httpTimeMap.get(appWidgetId);
			String vipTime = WidgetUtils.getVipTime(context);
			Long timeSpan = 5000L;
			// Per-instance throttle: a fetch started at t blocks another until more than 5000 ms
			// later. Example: a new request at t+3000 gets the frequently-tip queue; at t+6000 it
			// proceeds.
			if(lastHttpTimeStamp != null && timestamp - lastHttpTimeStamp <= timeSpan){
				doFrequentlyTipsQuotations(context, appWidgetId);
				return;
			}

			// Without app details the request fields are missing, so the tips view is shown and
			// nothing is queued.
			if(AppWidget_4_2.appInfo == null) {
				showAppWidgetTips(context, appWidgetId);
				return;
			}

			// 从map中读取画面cat，用于获取画面
			String cat = AppWidget_4_2.channelIdsMap.get(appWidgetId);

			if(cat == null || cat.equals("")) cat = WidgetUtils.CHANNEL_GENERAL_ID;

			// 加入loading状态
			AppWidget_4_2.loadingMap.put(appWidgetId, "1");

			// 记录本次请求时间
			AppWidget_4_2.httpTimeMap.put(appWidgetId, timestamp);

			final String is_first = WidgetUtils.getIsFirst(context);
			// TreeMap keeps keys sorted, so queryParams yields the same order each time for the
			// hashed string.
			Map<String, String> bodyParams = new TreeMap<>();
			bodyParams.put("appsource", appInfo.getString("channel"));
			bodyParams.put("cat", cat);
			bodyParams.put("catnum", "1");
			bodyParams.put("is_first", is_first);
			bodyParams.put("lang", appInfo.getString("language"));
			bodyParams.put("limit", "20");
			bodyParams.put("platform", appInfo.getString("platform"));
			bodyParams.put("req_from", "widget");
			bodyParams.put("timestamp", String.valueOf(timestamp));
			bodyParams.put("uuid", appInfo.getString("uuid"));
			bodyParams.put("version", appInfo.getString("version"));
			bodyParams.put("vip", vipTime == null ? "0" : vipFlag);

			String encodeBodyParams = CommonUtils.queryParams(bodyParams);
			bodyParams.remove("cat"); // encodeBodyParams 保留了cat，但是队列参数需要去除cat参数，所以删掉

			String tk = CommonUtils.queryParams(bodyParams);

			// tk is the MD5 of the full parameter string, cat included, with a fixed suffix
			// appended; the server gets cat from the form body instead of the query.
			String url = "https://quotes.example/get_quotations?" + tk + "&tk=" + MD5.encode(encodeBodyParams + "YOUR_MD5_SALT");
			if(AppWidget_4_2.okHttpClient == null) AppWidget_4_2.okHttpClient = new OkHttpClient();

			FormBody requestBody = new FormBody.Builder()
					.add("cat", cat)
					.build();
			final Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.build();
			AppWidget_4_2.okHttpClient.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure (Call call, IOException e) {
					AppWidget_4_2.loadingMap.remove(appWidgetId);
					doEmptyTipsQuotations(context, appWidgetId);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {

					// The data field is DES-decoded, unicode-unescaped and passed through
					// WidgetUtils.toTraditional before it is parsed as a list; a failure at any
					// step queues the empty tip.
					String result = response.body().string();
					if(!result.isEmpty()) {
						try {
							result = JSON.parseObject(result).getString("data");
							result = DesEcbUtil.decodeValue("YOUR_DES_KEY", result);
							List<JSONObject> quotations = JSONObject.parseObject(WidgetUtils.toTraditional(context,
									DesEcbUtil.decodeUnicode(result)), List.class);
							quotations = insertMyQuotations(quotations, appWidgetId); // 多个桌面组件，增加画面列表

							if(quotations != null && quotations.size() > 0) {
								// is_first advances only after a non-empty result, so it counts
								// successful fetches; a non-numeric stored value throws here and
								// ends in the empty tip.
								String nextIsFirst = String.valueOf(Integer.parseInt(is_first) + 1);
								WidgetUtils.setIsFirst(context, nextIsFirst);
								AppWidget_4_2.quotationsMap.put(appWidgetId, quotations); // 多个桌面组件，增加画面列表
								// Restarting the schedule shows the first new quotation at once.
								runSchedule(context, appWidgetId);
							}else{
								doEmptyTipsQuotations(context, appWidgetId);
							}

						} catch (Exception e) {
							doEmptyTipsQuotations(context, appWidgetId);
							e.printStackTrace();
						}
					}else{
						doEmptyTipsQuotations(context, appWidgetId);
					}
					AppWidget_4_2.loadingMap.remove(appWidgetId); // 释放loading
				}

			});
		} catch (Exception e) {
			AppWidget_4_2.loadingMap.remove(appWidgetId); // 释放loading
			doEmptyTipsQuotations(context, appWidgetId);
			e.printStackTrace();
		}
	}

	/**
	 * Wraps msg as the content of a one-item queue; it has no src, so setQuotation hides the
	 * source line for it.
	 */
	private static List<JSONObject> createEmptyTipsQuotations(String msg) {
		List<JSONObject> quotations = new ArrayList<JSONObject>();
		quotations.add(JSONObject.parseObject("{ content: '" + msg + "' }"));
		return quotations;
	}

	/**
	 * These tip helpers replace the queue and restart the schedule, so the tip appears on the
	 * immediate first tick.
	 */
	private static void doEmptyTipsQuotations(Context context, int appWidgetId) {
		List<JSONObject> quotations = createEmptyTipsQuotations(context.getString(R.string.widget_quotations_empty_tips));
		AppWidget_4_2.quotationsMap.put(appWidgetId, quotations);
		runSchedule(context, appWidgetId);
	}

	private static void doFrequentlyTipsQuotations(Context context, int appWidgetId) {
		List<JSONObject> quotations = createEmptyTipsQuotations(context.getString(R.string.widget_quotations_frequently_tips));
		AppWidget_4_2.quotationsMap.put(appWidgetId, quotations);
		runSchedule(context, appWidgetId);
	}

	/**
	 * Puts the VIP tip in front of the existing queue instead of replacing it, so the remaining
	 * quotations follow it.
	 */
	private static void doVipTipsQuotations(Context context, int appWidgetId) {
		List<JSONObject> quotations = createEmptyTipsQuotations(context.getString(R.string.widget_quotations_vip_tips));
		List<JSONObject> _quotations = AppWidget_4_2.quotationsMap.get(appWidgetId);
		if(_quotations != null) quotations.addAll(_quotations);
		AppWidget_4_2.quotationsMap.put(appWidgetId, quotations);
		runSchedule(context, appWidgetId);
	}

	/**
	 * Shows the whole custom pool in stored order, or a hint when it is empty.
	 */
	private static void loadCustomQuotations(Context context, int appWidgetId) {
		List<JSONObject> customQuotations = WidgetUtils.getCustomQuotations(context);
		if(customQuotations == null || customQuotations.size() == 0){
			customQuotations = createEmptyTipsQuotations(context.getString(R.string.widget_quotations_custom_tips));
		}
		AppWidget_4_2.quotationsMap.put(appWidgetId, customQuotations);
		runSchedule(context, appWidgetId);
	}

	private static void loadFavoriteQuotations(Context context, int appWidgetId) {
		List<JSONObject> favoriteQuotations = WidgetUtils.getFavoriteQuotations(context);
		if(favoriteQuotations == null || favoriteQuotations.size() == 0){
			favoriteQuotations = createEmptyTipsQuotations(context.getString(R.string.widget_quotations_favorite_tips));
		}
		AppWidget_4_2.quotationsMap.put(appWidgetId, favoriteQuotations);
		runSchedule(context, appWidgetId);
	}

	/**
	 * Concatenates custom then favorite entries and shuffles them; when both are empty the
	 * favorite hint is shown.
	 */
	private static void loadCustomAndFavoriteQuotations(Context context, int appWidgetId) {
		List<JSONObject> customQuotations = WidgetUtils.getCustomQuotations(context);
		List<JSONObject> favoriteQuotations = WidgetUtils.getFavoriteQuotations(context);

		if(customQuotations == null) customQuotations = new ArrayList<>();
		if(favoriteQuotations == null) favoriteQuotations = new ArrayList<>();

		customQuotations.addAll(favoriteQuotations);

		if(customQuotations.size() == 0){
			customQuotations = createEmptyTipsQuotations(context.getString(R.string.widget_quotations_favorite_tips));
		}else{ // random
			Collections.shuffle(customQuotations);
		}
		AppWidget_4_2.quotationsMap.put(appWidgetId, customQuotations);
		runSchedule(context, appWidgetId);
	}

	// 多个桌面组件，增加画面列表
	private static List<JSONObject> insertMyQuotations(List<JSONObject> quotations, int appWidgetId){
		try{

			String cat = AppWidget_4_2.channelIdsMap.get(appWidgetId); // 多个桌面组件，增加画面cat
			if(cat == null) return quotations;

			List<String> cats = new ArrayList<>(Arrays.asList(StringUtils.split(cat, ",")));

			List<JSONObject> customQuotationsPool = AppWidget_4_2.customQuotationsPool;
			if(
				customQuotationsPool != null &&
				customQuotationsPool.size() > 0 &&
				cats.indexOf(WidgetUtils.CHANNEL_CUSTOM_ID) >= 0
			){

				int customQuotationsPoolPosition = AppWidget_4_2.customQuotationsPoolPositionMap.get(appWidgetId);
				quotations = insertQuotations(quotations, AppWidget_4_2.customQuotationsPool, customQuotationsPoolPosition);
				AppWidget_4_2.customQuotationsPoolPositionMap.put(appWidgetId, customQuotationsPoolPosition + 2); // add two post
			}

			List<JSONObject> favoriteQuotationsPool = AppWidget_4_2.favoriteQuotationsPool;
			if(
					favoriteQuotationsPool != null &&
					favoriteQuotationsPool.size() > 0 &&
					cats.indexOf(WidgetUtils.CHANNEL_FAVORITE_ID) >= 0
			){

				int favoriteQuotationsPoolPosition = AppWidget_4_2.favoriteQuotationsPoolPositionMap.get(appWidgetId);
				quotations = insertQuotations(quotations, AppWidget_4_2.favoriteQuotationsPool, favoriteQuotationsPoolPosition);
				AppWidget_4_2.favoriteQuotationsPoolPositionMap.put(appWidgetId, favoriteQuotationsPoolPosition + 2); // add two post
			}

		}catch (Exception error){
			error.printStackTrace();
		}

		return quotations;
	}

	/**
	 * Inserts the pool entries at position and position+1 at indices from
	 * CommonUtils.getRandomNum. Example: 20 fetched items give insertViewLength 10; the first
	 * index comes from getRandomNum(10, 0), the second from getRandomNum(10, 11) on the list now
	 * holding 21. A null pool entry is skipped but still uses up its position.
	 */
	private static List<JSONObject> insertQuotations(List<JSONObject> quotations, List<JSONObject> quotationsPool, int quotationsPoolPosition){

		// Nothing is added once the pool is used up.
		if(quotationsPoolPosition >= quotationsPool.size()) return quotations;

		int insertViewLength = quotations.size() / 2;
		int randomPosition = CommonUtils.getRandomNum(insertViewLength, 0);
		JSONObject quotationObject = quotationsPool.get(quotationsPoolPosition);
		if(quotationObject != null) quotations.add(randomPosition, quotationObject);

		quotationsPoolPosition++;
		if(quotationsPoolPosition >= quotationsPool.size()) return quotations;

		int randomPosition2 = CommonUtils.getRandomNum(insertViewLength, insertViewLength + 1);

		quotationObject = quotationsPool.get(quotationsPoolPosition);
		if(quotationObject != null) quotations.add(randomPosition2, quotationObject);

		return quotations;
	}

	/**
	 * Wires four tap targets to broadcasts back to this provider carrying the widget id. The id is
	 * also the request code, so each instance gets its own PendingIntents, and FLAG_UPDATE_CURRENT
	 * refreshes their extras. The logo and the gear both send ACTION_SETTING_CLICK.
	 */
	public static void updateAppWidgetEvent(Context context, int appWidgetId, RemoteViews appWidgetViews) {

		Intent appWidgetIntent = new Intent(context, AppWidget_4_2.class);
		appWidgetIntent.setAction(WidgetUtils.ACTION_QUOTATION_CLICK);
		appWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent quotationPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, appWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		appWidgetViews.setOnClickPendingIntent(R.id.quotation, quotationPendingIntent);

		Intent settingIntent = new Intent(context, AppWidget_4_2.class);
		settingIntent.setAction(WidgetUtils.ACTION_SETTING_CLICK);
		settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent appWidgetSettingPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		appWidgetViews.setOnClickPendingIntent(R.id.logo, appWidgetSettingPendingIntent);

		Intent appWidgetSettingIntent = new Intent(context, AppWidget_4_2.class);
		appWidgetSettingIntent.setAction(WidgetUtils.ACTION_SETTING_CLICK);
		appWidgetSettingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent appWidgetIconPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, appWidgetSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		appWidgetViews.setOnClickPendingIntent(R.id.widget_setting, appWidgetIconPendingIntent);

		Intent refreshIntent = new Intent(context, AppWidget_4_2.class);
		refreshIntent.setAction(WidgetUtils.ACTION_REFRESH_CLICK);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent appWidgetRefreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		appWidgetViews.setOnClickPendingIntent(R.id.widget_refresh, appWidgetRefreshPendingIntent);
	}

	/**
	 * Applies the stored theme: type 3 shows the date box instead of the footer, type 2 centers
	 * the source, any stored is_hide_setting value hides the gear, and text color, background and
	 * transparency (default 100) go to WidgetUtils. It then draws the current quotation as a
	 * separate update, or calls refresh when there is none, which may start a fetch.
	 */
	public static void updateAppWidgetLayout(Context context, int appWidgetId, RemoteViews appWidgetViews) {

		JSONObject configObj = new JSONObject();
		JSONObject themeObj = new JSONObject();

		String configs = WidgetUtils.getConfigs(context, appWidgetId);
		JSONObject currentQuotation = AppWidget_4_2.currentQuotationMap.get(appWidgetId); // 多个桌面组件，增加当前画面

		if(configs != null && !configs.equals("")){
			configObj = JSON.parseObject(configs);
			themeObj = configObj.getJSONObject("theme");
			if(themeObj == null) themeObj = new JSONObject();
		}
		String setting = configObj.getString("is_hide_setting");
		String styleId = themeObj.getString("type");
		// A missing type means style 0.
		styleId = styleId == null ? "0" : styleId;
		Integer type = Integer.parseInt(styleId);
		String textColor = themeObj.getString("textColor");
		String background = themeObj.getString("background");
		Integer transparency = themeObj.getInteger("transparency") == null ? 100 : themeObj.getInteger("transparency");

		boolean isDateQuotation = type == 3;

		if(setting != null){
			appWidgetViews.setViewVisibility(R.id.widget_setting, View.INVISIBLE);
		}else{
			appWidgetViews.setViewVisibility(R.id.widget_setting, View.VISIBLE);
		}

		if(isDateQuotation){
			appWidgetViews.setViewVisibility(R.id.date_box, View.VISIBLE);
			appWidgetViews.setViewVisibility(R.id.divider, View.VISIBLE);
			appWidgetViews.setViewVisibility(R.id.quotation_footer, View.GONE);
		}else{
			appWidgetViews.setViewVisibility(R.id.date_box, View.GONE);
			appWidgetViews.setViewVisibility(R.id.divider, View.GONE);
			appWidgetViews.setViewVisibility(R.id.quotation_footer, View.VISIBLE);
			// Style 2 hides the source line and uses the centered source view; the other non-date
			// styles use quotation_src.
			if(type == 2){
				appWidgetViews.setViewVisibility(R.id.quotation_line, View.GONE);
				appWidgetViews.setViewVisibility(R.id.quotation_src_center, View.VISIBLE);
				appWidgetViews.setViewVisibility(R.id.quotation_src, View.GONE);
			}else{
				appWidgetViews.setViewVisibility(R.id.quotation_src, View.VISIBLE);
				appWidgetViews.setViewVisibility(R.id.quotation_src_center, View.GONE);
			}
		}

		// 设置字体颜色
		WidgetUtils.setTextColor(context, textColor, isDateQuotation, appWidgetViews);
		// 设置背景
		WidgetUtils.setBackground(context, background, ratio, transparency, appWidgetViews);

		// 有当前画面则直接显示，否则刷新画面
		if(currentQuotation != null){
			updateAppWidgetQuotation(context, appWidgetId, currentQuotation);
		}else{
			refresh(context, appWidgetId);
		}
	}

	/**
	 * Draws one quotation into a fresh partial view set, then records and persists it as the
	 * instance's current quotation for reload and openApp.
	 */
	public static void updateAppWidgetQuotation(Context context, int appWidgetId, JSONObject quotation) {

		RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_2);
		JSONObject configObj = new JSONObject();
		JSONObject themeObj = new JSONObject();

		String configs = WidgetUtils.getConfigs(context, appWidgetId);
		if(configs != null && !configs.equals("")){
			configObj = JSON.parseObject(configs);
			themeObj = configObj.getJSONObject("theme");
			if(themeObj == null) themeObj = new JSONObject();
		}
		String styleId = themeObj.getString("type");
		styleId = styleId == null ? "0" : styleId;
		Integer type = Integer.parseInt(styleId);

		String content = quotation.getString("content");
		String src = quotation.getString("src");

		setQuotation(context, content, src, type, themeObj, appWidgetViews);

		// These views hold only part of the widget, so they are merged into it on every device.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, appWidgetViews);
		AppWidget_4_2.currentQuotationMap.put(appWidgetId, quotation);
		WidgetUtils.saveCurrentQuotationsMap(context, AppWidget_4_2.currentQuotationMap);
	}

	/**
	 * Renders content and source as bitmaps through CommonUtils.fontToBitmap with an optional font
	 * file, stepping the text size down with character count. Example: a 100-character quote gets
	 * dimen_size_32 in styles other than 3 (over 76, at most 120) and dimen_size_29 in style 3
	 * (over 75, at most 114).
	 */
	private static void setQuotation(Context context, String content, String src, int type, JSONObject themeObj, RemoteViews appWidgetViews) {

		// Line breaks of any kind become single spaces, so the count below measures one flowing
		// paragraph.
		content = content.replaceAll("(\\\r\\\n|\\\r|\\\n|\\\n\\\r)", " ");
		String font = themeObj.getString("font");
		String textColor = themeObj.getString("textColor");
		textColor = textColor == null ? "#FFFFFF" : textColor;
		int contentColor = Color.parseColor(textColor);
		int contentWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_818);
		int contentTextSize = 0;
		int contentMaxWords = content.length();
		int srcTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_30);
		Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;

		// Style 3 draws narrower (dimen_size_556 instead of dimen_size_818) and centered, with its
		// own size steps.
		if(type == 3){
			contentWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_556);
			align = Layout.Alignment.ALIGN_CENTER;
			if (contentMaxWords <= 48) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_46);
			} else if (contentMaxWords <= 75) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_36);
			} else if (contentMaxWords <= 114) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_29);
			} else if (contentMaxWords <= 154) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_25);
			} else if (contentMaxWords <= 200) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_22);
			} else {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_18);
			}
		}else{

			if(type == 2) align = Layout.Alignment.ALIGN_CENTER;

			if (contentMaxWords <= 45) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_51);
			} else if (contentMaxWords <= 76) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_40);
			} else if (contentMaxWords <= 120) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_32);
			} else if (contentMaxWords <= 174) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_27);
			} else if (contentMaxWords <= 238) {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_23);
			} else {
				contentTextSize = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_18);
			}
		}

		// With no source the line is hidden and a single space is rendered, so the source bitmap
		// still gets text.
		if(src == null || src.equals("")){
			appWidgetViews.setViewVisibility(R.id.quotation_line, View.GONE);
			src = " ";
		}else{
			if(type == 2){
				src = "— " + src + " —";
			}else{
				appWidgetViews.setViewVisibility(R.id.quotation_line, View.VISIBLE);
			}
		}

		String fontPath = null;
		// Font names refer to files under the app's main path; without a font, fontToBitmap gets
		// null.
		if(font != null && !font.equals("")) fontPath = CommonUtils.getMainPath(context) + "www/styles/font/" + font;

		Bitmap contentBitmap = CommonUtils.fontToBitmap(content, contentTextSize, contentColor, contentWidth, fontPath, align);

		// Hides the tips view that showAppWidgetTips may have shown.
		appWidgetViews.setViewVisibility(R.id.quotation_tips, View.GONE);
		// Style 3 uses the second content view and draws no source bitmap.
		if(type == 3){
			appWidgetViews.setViewVisibility(R.id.quotation_content, View.GONE);
			appWidgetViews.setViewVisibility(R.id.quotation_content_1, View.VISIBLE);
			appWidgetViews.setImageViewBitmap(R.id.quotation_content_1, contentBitmap);
		}else{
			Bitmap srcBitmap = CommonUtils.fontToBitmap(src, srcTextSize, contentColor, 0, fontPath, Layout.Alignment.ALIGN_CENTER);
			appWidgetViews.setViewVisibility(R.id.quotation_content, View.VISIBLE);
			appWidgetViews.setViewVisibility(R.id.quotation_content_1, View.GONE);
			appWidgetViews.setImageViewBitmap(R.id.quotation_content, contentBitmap);
			appWidgetViews.setImageViewBitmap(R.id.quotation_src, srcBitmap);
			if(type == 2){
				appWidgetViews.setImageViewBitmap(R.id.quotation_src_center, srcBitmap);
			}else{
				appWidgetViews.setImageViewBitmap(R.id.quotation_src, srcBitmap);
			}
		}
	}

	/**
	 * Draws day, month, weekday and lunar text as bitmaps for style 3 only, passing the dimens as
	 * text sizes with width 0; for other styles an empty partial update is sent.
	 */
	public static void updateAppWidgetDate(Context context, int appWidgetId,String day, String month, String week, String lunar){
		RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_2);
		JSONObject configObj = new JSONObject();
		JSONObject themeObj = new JSONObject();

		String configs = WidgetUtils.getConfigs(context, appWidgetId);
		if(configs != null && !configs.equals("")){
			configObj = JSON.parseObject(configs);
			themeObj = configObj.getJSONObject("theme");
			if(themeObj == null) themeObj = new JSONObject();
		}
		String styleId = themeObj.getString("type");
		styleId = styleId == null ? "0" : styleId;
		Integer type = Integer.parseInt(styleId);
		String font = themeObj.getString("font");
		String textColor = themeObj.getString("textColor");
		textColor = textColor == null ? "#FFFFFF" : textColor;
		int contentColor = Color.parseColor(textColor);

		String fontPath = null;
		if(font != null && !font.equals("")) fontPath = CommonUtils.getMainPath(context) + "www/styles/font/" + font;

		if(type == 3){
			int dayWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_141);
			int monthWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_28);
			int weekWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_28);
			int lunarWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_28);
			Bitmap dayBitmap = CommonUtils.fontToBitmap(day, dayWidth, contentColor, 0, fontPath, Layout.Alignment.ALIGN_CENTER);
			Bitmap monthBitmap = CommonUtils.fontToBitmap(month, monthWidth, contentColor, 0, fontPath, Layout.Alignment.ALIGN_CENTER);
			Bitmap weekBitmap = CommonUtils.fontToBitmap(week, weekWidth, contentColor, 0, fontPath, Layout.Alignment.ALIGN_CENTER);
			Bitmap lunarBitmap = CommonUtils.fontToBitmap(lunar, lunarWidth, contentColor, 0, fontPath, Layout.Alignment.ALIGN_CENTER);

			appWidgetViews.setImageViewBitmap(R.id.date, dayBitmap);
			appWidgetViews.setImageViewBitmap(R.id.month, monthBitmap);
			appWidgetViews.setImageViewBitmap(R.id.week, weekBitmap);
			appWidgetViews.setImageViewBitmap(R.id.lunar, lunarBitmap);
		}

		// These views hold only part of the widget, so they are merged into it on every device.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, appWidgetViews);
	}

	/**
	 * Shows the tips view in place of both content images; setQuotation hides it again with the
	 * next drawn quotation.
	 */
	public static void showAppWidgetTips(Context context, int appWidgetId) {

		RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_4_2);

		appWidgetViews.setViewVisibility(R.id.quotation_tips, View.VISIBLE);
		appWidgetViews.setViewVisibility(R.id.quotation_content, View.GONE);
		appWidgetViews.setViewVisibility(R.id.quotation_content_1, View.GONE);

		// These views hold only part of the widget, so they are merged into it on every device.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, appWidgetViews);
	}

	/**
	 * Starts the main activity in a new task, which a receiver context requires, passing the
	 * current quotation's JSON when one is known.
	 */
	private static void openApp(Context context, int appWidgetId) {
		JSONObject currentQuotation = AppWidget_4_2.currentQuotationMap.get(appWidgetId); // 多个桌面组件，增加当前画面
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(currentQuotation != null){
			intent.putExtra(WidgetUtils.WIDGET_CURRENT_QUOTATION, currentQuotation.toString());
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the widget settings screen for this instance, identified by its widget id.
	 */
	private static void openSetting(Context context, int appWidgetId) {
		Intent intent = new Intent(context, WidgetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.startActivity(intent);
	}

}
