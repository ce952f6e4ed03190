/*
 * Shared helpers for the home-screen widget. They paint its background, lines and icons into a
 * RemoteViews; store per-widget configs, quotation maps and theme lists in an SPUtils store named
 * "widget"; read app info and quotation lists from the storage returned by
 * CommonUtils.getDCStorage; and convert text to Traditional Chinese for matching locales. Every
 * preferences accessor first calls initSPUtils, which lazily builds one static SPUtils from the
 * first Context passed in. setBackground chooses between setBgColor and setBgImage by the form of
 * its string. Widget ids come from AppWidgetManager for the AppWidget_4_2 provider.
 */
package com.syronor.melsavan.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.liuyueyi.quick.transfer.ChineseUtils;
import com.syronor.melsavan.R;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidgetUtils {
    public static final String SHARED_PREFERENCES_NAME = "widget";
    public static final int VIP = 0;

    // IntentAction
    public static final String ACTION_REFRESH_CLICK = "com.syronor.melsavan.ACTION_REFRESH_CLICK";
    public static final String ACTION_SETTING_CLICK = "com.syronor.melsavan.ACTION_SETTING_CLICK";
    public static final String ACTION_QUOTATION_CLICK = "com.syronor.melsavan.ACTION_QUOTATION_CLICK";
    public static final String ACTION_QUOTATION_ALARM = "com.syronor.melsavan.ACTION_QUOTATION_ALARM";
    public static final String ACTION_UPDATE_CONFIGS = "com.syronor.melsavan.ACTION_UPDATE_CONFIGS";
    /**
     * Preference keys in the "widget" store; they sit beside the per-widget entries that
     * saveConfigs keys by widget id, and cannot clash with them because they are not all digits.
     */
    public static final String QUOTATIONS_MAP = "quotations_map";
    public static final String IS_FIRST = "is_first";
    public static final String CURRENT_QUOTATIONS_MAP = "current_quotations_map";
    // -------- storage key
    public static final String STORAGE_APP_INFO = "storage_app_info";
    /**
     * These STORAGE_ keys are read through CommonUtils.getDCStorage, not from the widget
     * preferences.
     */
    public static final String STORAGE_VIP_TIME = "storage_vip_time";
    public static final String STORAGE_FAVORITE_QUOTATIONS = "storage_favotite_quotations";
    public static final String STORAGE_CUSTOM_QUOTATIONS = "storage_custom_quotations";
    /**
     * Every accessor must call initSPUtils first or this is null.
     */
    private static SPUtils spUtils;

    // appWidgetId
    public static final String APP_WIDGET_ID = "appWidgetId";
    // 类型
    public static final String TYPE = "type";
    // 样式
    public static final String THEME = "theme";
    // 频道
    public static final String CHANNEL = "channel";
    // 透明度
    public static final String TRANSPARENCY = "transparency";
    // 间隔时间
    public static final String INTERVAL = "interval";
    // 背景
    public static final String BACKGROUND = "background";
    // 字体颜色
    public static final String TEXT_COLOR = "textColor";
    // 背景图预览图
    public static final String BACKGROUND_THUMBNAIL = "background_thumbnail";
    // 显示隐藏设置按钮信息
    public static final String IS_HIDE_SETTING = "is_hide_setting";
    // 字体
    public static final String FONT = "font";
    
    // 默认背景色
    public static final String DEFAULT_BG_COLOR = "#18191A";
    public static final String DEFAULT_TEXT_COLOR = "#FFFFFF";

    // 频道名称key
    public static final String CHANNEL_NAMES = "channel_names";
    // 自定义主题列表key
    public static final String CUSTOM_THEME_LIST = "custom_theme_list";
    public static final String OWN_THEME_LIST = "own_theme_list";

    // favorite id
    public static final String CHANNEL_FAVORITE_ID = "-8";
    public static final String CHANNEL_CUSTOM_ID = "-15";

    // 常规id
    public static final String CHANNEL_GENERAL_ID = "0";

    public static final String WIDGET_CURRENT_QUOTATION = "widget_current_quotation";

    // 数组下标
    public static final int NUMFIRST = 0;
    public static final int NUMSECOND = 1;
    public static final int NUMTHREE = 2;
    public static final int NUMFOURTH = 3;
    public static final int NUMFIFTH = 4;

    /**
     * Passed as the fixed size and radius arguments to every rounded-bitmap call in this class.
     */
    public static final int STANDARD_SIZE = 150;
    public static final int STANDARD_RADIUS = 16;

    // ----------------------------------------------------------------
    // 测试服
    public static final String requestBaseUrlDev = "http://203.0.113.1:1141/";
    // 正式服
    public static final String requestBaseUrlProduct = "https://melsavan.example/";



    // 更换域名
    public static final String requestBaseUrl = requestBaseUrlProduct;

    public static final int TYPENUM_ITEM = 5;
    // MD5密钥
    public static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";
    public static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    /**
     * 设置背景位图
     * 
     * @param con
     * @param bgPath
     */
    public static void setBgImage(Context con, String bgPath, int widthScale, int opacity, RemoteViews updateViews) {
        // decodeFile yields null for a missing or unreadable path and that null goes on to
        // roundBitmap; any exception is printed and swallowed, and the bg view is then not set by
        // this call.
        try {
            // 获取传过来的图片
            Bitmap bitmap = BitmapFactory.decodeFile(bgPath);
            int width = 750;

            Bitmap returnBitmap = CommonUtils.roundBitmap(con, bitmap, STANDARD_RADIUS, widthScale, STANDARD_SIZE, opacity,
                    width);

            updateViews.setImageViewBitmap(R.id.bg, returnBitmap);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 设置背景颜色
     * 
     * @param context
     */
    public static void setBgColor(Context context, String bgColor, int widthScale, int opacity, RemoteViews updateViews) {
        try {
            // A null colour falls back to DEFAULT_BG_COLOR; a malformed string makes
            // Color.parseColor throw IllegalArgumentException, which is caught so no background is
            // set.
            bgColor = bgColor == null ? DEFAULT_BG_COLOR : bgColor;
            int color = Color.parseColor(bgColor);
            Bitmap returnBitmap = CommonUtils.roundBgColorBitmap(context, color, STANDARD_RADIUS, widthScale, STANDARD_SIZE,
                    opacity);
            updateViews.setImageViewBitmap(R.id.bg, returnBitmap);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 设置背景
     * 
     * @param bg
     */
    public static void setBackground(Context context, String bg, int widthScale, int opacity, RemoteViews updateViews) {
        try {
            String pakPath = CommonUtils.getMainPath(context);
            // Three forms: a string starting with "#" is a colour; one that CommonUtils.isNumeric
            // accepts names a bundled theme image, e.g. "3" becomes the main path plus
            // "www/static/theme/bg-3.jpg"; anything else is used as a file path. Null or empty
            // falls back to the default colour.
            if (bg != null && !bg.equals("")) {

                if (bg.indexOf("#") == 0) {
                    setBgColor(context, bg, widthScale, opacity, updateViews);
                } else if (CommonUtils.isNumeric(bg)) {
                    setBgImage(context, pakPath + "www/static/theme/bg-" + bg + ".jpg", widthScale, opacity, updateViews);
                } else {
                    setBgImage(context, bg, widthScale, opacity, updateViews);
                }
            } else {
                setBgColor(context, null, widthScale, opacity, updateViews);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 设置字体颜色
     * 
     * @param con
     * @param textColor
     */
    public static void setTextColor(Context con, String textColor, boolean hasData, RemoteViews updateViews) {
        try {
            // One parsed colour tints the app name, a solid rounded bitmap for the quotation line,
            // and recoloured copies of the setting and refresh drawables; width scale 1 and
            // opacity 100 are fixed here.
            textColor = textColor == null ? DEFAULT_TEXT_COLOR : textColor;
            int color = Color.parseColor(textColor);
            Bitmap returnBitmap = CommonUtils.roundBgColorBitmap(con, color, STANDARD_RADIUS, 1, STANDARD_SIZE, 100);

            updateViews.setTextColor(R.id.app_name, color);
            updateViews.setImageViewBitmap(R.id.quotation_line, returnBitmap);
            updateViews.setImageViewBitmap(R.id.widget_setting_icon, CommonUtils
                    .colourBitmap(BitmapFactory.decodeResource(con.getResources(), R.drawable.widget_setting), color));
            updateViews.setImageViewBitmap(R.id.widget_refresh_icon, CommonUtils
                    .colourBitmap(BitmapFactory.decodeResource(con.getResources(), R.drawable.widget_refresh), color));
            // The divider and month/week line bitmaps are set only when hasData is true; otherwise
            // those views keep whatever they had.
            if (hasData) {
                updateViews.setImageViewBitmap(R.id.divider, returnBitmap);
                updateViews.setImageViewBitmap(R.id.month_week_line, returnBitmap);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 保存当前widget样式配置
     * 
     * @param context
     * @param appWidgetId
     * @param configs
     */
    public static void saveConfigs(Context context, int appWidgetId, String configs) {
        // Configs are keyed by the widget id as decimal text, e.g. id 42 is stored under "42", so
        // getConfigs and removeConfigs must be given the same id; getConfigs returns "" when
        // nothing was saved.
        initSPUtils(context);
        spUtils.put(String.valueOf(appWidgetId), configs);
    }

    /**
     * 删除widget的配置信息
     * 
     * @param context
     * @param appWidgetId
     */
    public static void removeConfigs(Context context, int appWidgetId) {
        initSPUtils(context);
        spUtils.remove(String.valueOf(appWidgetId));
    }

    /**
     * 获取样式设置
     * 
     * @param context
     * @param appWidgetId
     */
    public static String getConfigs(Context context, int appWidgetId) {
        initSPUtils(context);
        return (String) spUtils.get(String.valueOf(appWidgetId), "");
    }

    /**
     * 获取是否第一次添加widget
     * 
     * @param context
     */
    public static String getIsFirst(Context context) {
        // Defaults to "1" when never set; the flag is kept as a string, not a boolean.
        initSPUtils(context);
        return (String) spUtils.get(IS_FIRST, "1");
    }

    /**
     * 设置是否第一次添加widget
     * 
     * @param context
     */
    public static void setIsFirst(Context context, String is_first) {
        initSPUtils(context);
        spUtils.put(IS_FIRST, is_first);
    }

    /**
     * 保存语录列表映射
     * 
     * @param context
     * @param quotationsMap
     */
    public static void saveQuotationsMap(Context context, Map<Integer, List> quotationsMap) {
        initSPUtils(context);
        // Saved as fastjson text and read back as that raw text.
        spUtils.put(QUOTATIONS_MAP, JSON.toJSONString(quotationsMap));
    }

    /**
     * 获取语录列表映射
     * 
     * @param context
     */
    public static String getQuotationsMap(Context context) {
        // Returns raw JSON text, "{}" when absent; parsing is left to the caller.
        initSPUtils(context);
        return (String) spUtils.get(QUOTATIONS_MAP, "{}");
    }

    /**
     * 保存当前语录映射
     * 
     * @param context
     * @param currentQuotationsMap
     */
    public static void saveCurrentQuotationsMap(Context context, Map<Integer, JSONObject> currentQuotationsMap) {
        initSPUtils(context);
        spUtils.put(CURRENT_QUOTATIONS_MAP, JSON.toJSONString(currentQuotationsMap));
    }

    /**
     * 获取当前语录映射
     * 
     * @param context
     */
    public static String getCurrentQuotationsMap(Context context) {
        initSPUtils(context);
        return (String) spUtils.get(CURRENT_QUOTATIONS_MAP, "{}");
    }

    /**
     * 获取自有主题信息
     * 
     * @param context
     */
    public static List<JSONObject> getOwnThemeList(Context context) {
        // Unlike getCustomThemeList, the default here is "" rather than "[]", so an unset value
        // reaches the parser as empty text; parse errors are printed and the empty list created
        // above is returned.
        initSPUtils(context);
        List list = new ArrayList<>();
        try {
            list = JSONObject.parseObject((String) spUtils.get(OWN_THEME_LIST, ""), List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 设置自有主题信息
     * 
     * @param context
     */
    public static void setOwnThemeList(Context context, List<JSONObject> list) {
        initSPUtils(context);
        try {
            // If serialising fails the error is printed and the previously stored list stays in
            // place.
            spUtils.put(OWN_THEME_LIST, JSONObject.toJSONString(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自定义主题信息
     * 
     * @param context
     */
    public static List<JSONObject> getCustomThemeList(Context context) {
        initSPUtils(context);
        List list = new ArrayList<>();
        try {
            list = JSONObject.parseObject((String) spUtils.get(CUSTOM_THEME_LIST, "[]"), List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 设置自定义主题信息
     * 
     * @param context
     */
    public static void setCustomThemeList(Context context, List<JSONObject> list) {
        initSPUtils(context);
        try {
            spUtils.put(CUSTOM_THEME_LIST, JSONObject.toJSONString(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有主题信息
     * 
     * @param context
     */
    public static List<JSONObject> getAllThemeList(Context context) {
        // Own themes come first, then the custom list is inserted before the last own theme, e.g.
        // own [A,B,C] and custom [X,Y] give [A,B,X,Y,C]; with no own themes the custom list starts
        // at index 0. The null checks cover a getter returning a null parse result.
        List list = new ArrayList<>();
        List<JSONObject> ownThemeList = WidgetUtils.getOwnThemeList(context);
        List<JSONObject> customThemeList = WidgetUtils.getCustomThemeList(context);
        if (ownThemeList != null) {
            list.addAll(ownThemeList);
        }
        if (customThemeList != null) {
            int position = list.size();
            if (position > 0) {
                position--;
            } else {
                position = 0;
            }
            list.addAll(position, customThemeList);
        }
        return list;
    }

    /**
     * The SPUtils is built once with whatever Context the first caller passed and reused by every
     * later call.
     */
    public static void initSPUtils(Context context) {
        if (spUtils == null) {
            spUtils = new SPUtils(context, SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取widget的所有ids
     * 
     * @param context
     */
    public static int[] getWidgetIds(Context context) {
        // Covers only instances of the AppWidget_4_2 provider.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_4_2.class));
    }

    /**
     * 刷新所有桌面组件
     * 
     * @param context
     */
    public static void reloadAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_4_2.class));
        // Reload is skipped when no instance is placed, so AppWidget_4_2.reload never gets an
        // empty array from here.
        if (ids != null && ids.length > 0) {
            AppWidget_4_2.reload(context, appWidgetManager, ids);
        }
    }

    /**
     * 判断桌面上是否还有组件
     * 
     * @param context Context
     */
    public static boolean hasWidget(Context context) {
        // Uses the application context for both the manager lookup and the component name.
        context = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_4_2.class));
        return ids != null && ids.length > 0;
    }

    /**
     * 获取appInfo
     * 
     * @param context
     */
    public static JSONObject getAppInfo(Context context) {
        // 缓存中appInfo全局配置
        try {
            // The stored value is JSON text whose "data" field holds the app info as JSON text. Bad
            // JSON is caught and gives null.
            JSONObject stored = JSON.parseObject(CommonUtils.getDCStorage(context).get(STORAGE_APP_INFO));
            if (stored == null) {
                return null;
            }
            return JSON.parseObject(stored.getString("data"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取vip到期时间
     * 
     * @param context
     */
    public static String getVipTime(Context context) {
        // 缓存中vipTime
        try {
            // Returns the stored text only when JSON.parseObject throws on it; text that parses,
            // or no stored value, gives null. A non-String value makes the cast throw, which the
            // outer catch also turns into null.
            Object stored = CommonUtils.getDCStorage(context).get(STORAGE_VIP_TIME);
            if (stored == null) {
                return null;
            }
            stored = (String) stored;
            try {
                JSON.parseObject((String) stored);
            } catch (Exception e) {
                e.printStackTrace();
                return (String) stored;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取收藏语录列表
     * 
     * @param context
     */
    public static List<JSONObject> getFavoriteQuotations(Context context) {
        List list = new ArrayList<>();
        try {
            // Three outcomes: null when nothing is stored, the parsed "data" list on success, and
            // an empty list when parsing throws, so callers must handle null apart from empty.
            JSONObject stored = JSON.parseObject(CommonUtils.getDCStorage(context).get(STORAGE_FAVORITE_QUOTATIONS));
            if (stored == null) {
                return null;
            }
            list = JSON.parseObject(stored.getString("data"), List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取自定义语录列表
     * 
     * @param context
     */
    public static List<JSONObject> getCustomQuotations(Context context) {
        List list = new ArrayList<>();
        try {
            // Same envelope and outcomes as getFavoriteQuotations, under the custom-quotations
            // key.
            JSONObject stored = JSON.parseObject(CommonUtils.getDCStorage(context).get(STORAGE_CUSTOM_QUOTATIONS));
            if (stored == null) {
                return null;
            }
            list = JSON.parseObject(stored.getString("data"), List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 识别系统语言是否为繁体
     * 
     * @param context
     */
    public static Boolean isTraditional(Context context) {
        // Builds language-country text that must match one alternative exactly: Taiwan Chinese
        // gives "zh-TW" and matches, "zh-CN" does not, and a locale with no country gives "zh-",
        // which matches none.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage() + "-" + locale.getCountry();
        String reg = "zh-HK|zh-MO|zh-TW|zh_Hant|zh-Hant";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(language);
        return matcher.matches();
    }

    /**
     * 按系统语言转换为繁体
     * 
     * @param context
     */
    public static String toTraditional(Context context, String text) {

        // Text is returned as given unless the locale check passes; only then does
        // ChineseUtils.s2t convert simplified characters to traditional.
        if (!WidgetUtils.isTraditional(context)) {
            return text;
        }
        return ChineseUtils.s2t(text);
    }
}
