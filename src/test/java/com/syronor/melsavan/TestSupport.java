package com.syronor.melsavan;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.widget.AppWidget_4_2;
import com.syronor.melsavan.widget.WidgetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the uni-app runtime's part for the tests (its storage database, its unpacked www files)
 * and clears the static state that outlives one Robolectric test.
 */
public class TestSupport {

    /** A fresh app as the uni-app runtime leaves it: app info without VIP, www files unpacked. */
    public static Application startApp() throws Exception {
        reset();
        Application context = RuntimeEnvironment.getApplication();
        putAppInfo(context);
        unpackWww(context);
        return context;
    }

    public static void reset() throws Exception {
        for (Field field : AppWidget_4_2.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Timer) {
                ((Timer) value).cancel();
            }
            if (field.getName().equals("timerMap")) {
                for (Object timer : ((Map<?, ?>) value).values()) ((Timer) timer).cancel();
            }
            if (field.getType() == Map.class) {
                field.set(null, new HashMap<>());
            }
        }
        setStatic(WidgetUtils.class, "spUtils", null);
        setStatic(AppWidget_4_2.class, "appInfo", null);
        setStatic(AppWidget_4_2.class, "okHttpClient", null);
        AppWidget_4_2.refreshDay = "";
        AppWidget_4_2.refreshCount = 0;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Writes one entry of the uni-app storage (table DC_storage of database DCStorage). */
    public static void putStorage(Context context, String key, String value) {
        SQLiteDatabase db = context.openOrCreateDatabase("DCStorage", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS DC_storage (key TEXT PRIMARY KEY, value TEXT)");
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insertWithOnConflict("DC_storage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** Stores a value the way the app's JavaScript does: {"data": value}. */
    public static void putData(Context context, String key, Object value) {
        JSONObject stored = new JSONObject();
        stored.put("data", value);
        putStorage(context, key, stored.toJSONString());
    }

    /** App info as the app writes it after start, without VIP. */
    public static void putAppInfo(Context context) {
        JSONObject info = new JSONObject();
        info.put("channel", "store");
        info.put("device", "phone");
        info.put("language", "zh-CN");
        info.put("system", "android");
        info.put("platform", "android");
        info.put("uuid", "test-uuid");
        info.put("version", "1.0.0");
        putData(context, WidgetUtils.STORAGE_APP_INFO, info.toJSONString());
    }

    /** Copies the bundled www files to the main path, as the uni-app runtime unpacks them. */
    public static void unpackWww(Context context) throws Exception {
        copyAssets(context.getAssets(), "apps/__UNI__APPID00/www", new File(CommonUtils.getMainPath(context) + "www"));
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws Exception {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
