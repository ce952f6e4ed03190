/*
 * Edits the stored settings of one home-screen widget instance and previews the result. The widget
 * id comes from the fragment arguments, its JSON config is loaded into widgetConfigs, and a
 * settings page with a live preview is shown. Theme, channel, interval and custom-theme pages are
 * inflated from ViewStubs on first use and afterwards only shown or hidden, so goBack and confirm
 * decide what to do from whichever page is visible. Choices build up in widgetConfigs until the
 * settings page's confirm button stores it and broadcasts an update to the widget provider.
 * Background pictures from the gallery or camera are copied into the app's files directory, and
 * one worker thread runs copies and deletions in the order they are queued.
 */
package com.syronor.melsavan.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.syronor.melsavan.R;
import com.syronor.melsavan.adapter.WidgetBgAdapter;
import com.syronor.melsavan.adapter.WidgetChannelAdapter;
import com.syronor.melsavan.adapter.WidgetFontAdapter;
import com.syronor.melsavan.adapter.WidgetIntervalAdapter;
import com.syronor.melsavan.adapter.WidgetTextColorAdapter;
import com.syronor.melsavan.adapter.WidgetThemeAdapter;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.utils.FileUtils;
import com.syronor.melsavan.utils.IntentUtils;
import com.syronor.melsavan.utils.RecycleViewDivider;
import com.syronor.melsavan.utils.TextUtils;
import com.syronor.melsavan.view.SettingItem;
import com.syronor.melsavan.widget.AppWidget_4_2;
import com.syronor.melsavan.widget.WidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class WidgetFragment extends Fragment {

    /**
     * Root view, kept so a second onCreateView call returns it instead of inflating again.
     */
    private View mView;
    private ImageView backView;
    private TextView titleView;
    private TextView rightView;
    private View confirmView;
    private Button confirmBtnView;
    /**
     * Each page view stays null until its ViewStub is first inflated, and after that only its
     * visibility changes; goBack and confirm test for non-null and VISIBLE.
     */
    private View settingPageView;
    private View channelPageView;
    private View themePageView;
    private GridView themeListView;
    private WidgetThemeAdapter themeListAdapter;
    private RecyclerView channelListView;
    private WidgetChannelAdapter channelListAdapter;
    private View intervalPageView;
    private RecyclerView intervalListView;
    private WidgetIntervalAdapter intervalListAdapter;
    private View customPageView;

    /**
     * Read from the arguments; it is the key for the stored config and is sent with the update
     * broadcast.
     */
    private int appWidgetId;
    /**
     * Pending config under the keys theme, channel, channel_names, interval and is_hide_setting;
     * it is written to storage only in saveWidgetConfigs.
     */
    private JSONObject widgetConfigs = new JSONObject();
    /**
     * Theme shown on the settings page; an empty object means no theme was stored.
     */
    private JSONObject currentTheme = new JSONObject();
    /**
     * Theme being built on the custom page, under the keys type, font, textColor, background,
     * background_thumbnail and transparency.
     */
    private JSONObject customTheme = new JSONObject();
    /**
     * Ids split from the comma-separated "channel" value, so "3,7" gives ["3", "7"]; these are
     * pre-checked on the channel page.
     */
    private List<String> currentChannelIdList = new ArrayList<>();
    /**
     * Label shown on the channel item until a stored channel_names value replaces it.
     */
    private String currentChannelNames = "推荐语录";
    /**
     * Stays empty until initSettingPage falls back to the first interval entry.
     */
    private JSONObject currentInterval = new JSONObject();
    /**
     * Zero-based index into the full theme list, shown one-based in the theme item's label.
     */
    private int themePosition = 0;
    /**
     * Kept so the divider can be removed before another one is added to the interval list.
     */
    private RecycleViewDivider mRecycleViewDivider = null;

    /**
     * One thread, so file copies and deletions run one at a time in the order they are queued.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Permission request codes come back through onRequestPermissionsResult, and the 20x activity
     * codes come back through onActivityResult.
     */
    private static final int PERMISSION_PIC_WITH_CAMERA = 101;
    private static final int PERMISSION_PIC_WITH_STORAGE = 102;
    private static final int PIC_WITH_CAMERA = 201;
    private static final int PICK_PHOTO = 202;
    /**
     * The current background picture and the one before it; a cancelled camera shot puts the
     * earlier file back, and a new picture lets the earlier one be deleted.
     */
    private File mLastTempPicFile;
    private File mTargetPicFile;
    /**
     * Same pairing for the rounded thumbnail made from the background picture.
     */
    private File mLastTempThumbFile;
    private File mTargetThumbFile;
    /**
     * Bound to the main looper so work finished on the worker thread can touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is requested again, the inflated layout is reused and never inflated a
        // second time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_widget, container, false);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copies and deletes already queued still run; the worker thread ends after them.
        singleThreadPool.shutdown();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in sync with the view the framework hands over, since every later lookup goes
        // through mView.
        mView = view;
        // init must run first because initSettingPage reads the theme, channel and interval that
        // init loads.
        init();
        initSettingPage();
    }

    /**
     * Loads the stored config for the widget id in the arguments into the state fields and wires
     * the back and confirm buttons. A missing or empty config leaves the defaults set on the
     * fields.
     */
    private void init() {
        Bundle args = getArguments();
        // Makes the status bar translucent; the context is cast to Activity, so the fragment must
        // be attached to one.
        QMUIStatusBarHelper.translucent((Activity) getContext());
        if (args != null) {
            appWidgetId = args.getInt(WidgetUtils.APP_WIDGET_ID);
            String configs = WidgetUtils.getConfigs(getContext(), appWidgetId);
            if (configs != null && !configs.equals("")) {
                widgetConfigs = JSON.parseObject(configs);
                // getJSONObject gives null for a missing key; the null checks below put empty
                // objects in place so later size() and getString calls have an object to work on.
                currentTheme = widgetConfigs.getJSONObject("theme");
                String channelIds = widgetConfigs.getString("channel");
                String channelNames = widgetConfigs.getString("channel_names");
                currentInterval = widgetConfigs.getJSONObject("interval");
                if (currentTheme == null) {
                    currentTheme = new JSONObject();
                }
                if (channelIds != null && !channelIds.equals("")) {
                    // StringUtils.split skips empty tokens, so "3,,7" also gives ["3", "7"]; the
                    // ArrayList copy makes the list growable, which the fixed-size Arrays.asList
                    // result is not.
                    currentChannelIdList = new ArrayList<>(Arrays.asList(StringUtils.split(channelIds, ",")));
                }
                if (channelNames != null && !channelNames.equals("")) {
                    currentChannelNames = channelNames;
                }
                if (currentInterval == null) {
                    currentInterval = new JSONObject();
                }
            }
        }

        backView = mView.findViewById(R.id.fragment_widget_back);
        titleView = mView.findViewById(R.id.fragment_widget_title);
        rightView = mView.findViewById(R.id.fragment_widget_right);
        confirmView = mView.findViewById(R.id.fragment_widget_confirm);
        confirmBtnView = mView.findViewById(R.id.fragment_widget_confirm_btn);

        // Both buttons act on whichever page is visible at the time of the click, not on the page
        // that was shown when they were wired.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        confirmBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * The first call inflates the settings page and fills in its items; later calls, made by
     * goBack from a sub-page, only show it again and restore the title, the confirm bar and the
     * button text that sub-pages changed.
     */
    private void initSettingPage() {
        if (settingPageView != null) {
            settingPageView.setVisibility(View.VISIBLE);
            // The theme and interval pages hide the confirm bar and the custom page renames its
            // button, so both are reset here.
            confirmView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.widget_title);
            confirmBtnView.setText(R.string.widget_confirm);
            return;
        }

        ViewStub viewStub = mView.findViewById(R.id.fragment_widget_setting);
        settingPageView = viewStub.inflate();
        // Passing null as the type draws every part of the preview.
        initWidgetPreview(settingPageView, currentTheme, null);

        //主题
        SettingItem themeItem = settingPageView.findViewById(R.id.widget_theme_edit);
        List<JSONObject> ownThemeList = WidgetUtils.getAllThemeList(getContext());
        // indexOf compares JSON objects by their keys and values, so a stored theme matches a list
        // entry with equal content; no match gives -1, which falls back to 0.
        if (currentTheme != null && currentTheme.size() != 0 && ownThemeList != null) {
            themePosition = ownThemeList.indexOf(currentTheme);
            if (themePosition < 0) {
                themePosition = 0;
            }
        }
        // The label number is one-based: a theme at index 2 is shown as number 3.
        themeItem.updateRight(WidgetUtils.toTraditional(getContext(), "主题" + (themePosition + 1)));
        themeItem.updateRight(R.drawable.settings_more);
        themeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initThemePage();
            }
        });

        //频道
        String vipTime = WidgetUtils.getVipTime(getContext());
        SettingItem channelItem = settingPageView.findViewById(R.id.widget_channel_edit);
        channelItem.updateRight(R.drawable.settings_more);
        channelItem.updateRight(WidgetUtils.toTraditional(getContext(), currentChannelNames));
        // A null VIP time shows the lock icon; initChannelPage makes the same check and refuses to
        // open.
        if (vipTime == null) {
            channelItem.findViewById(R.id.lock_icon).setVisibility(View.VISIBLE);
        }
        channelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initChannelPage();
            }
        });

        //换频间隔
        SettingItem intervalItem = settingPageView.findViewById(R.id.widget_interval_edit);
        List<JSONObject> datas = WidgetIntervalAdapter.getDatas(getContext());
        // With no stored interval the first entry of the interval list is used, so the label below
        // has an object to read from.
        if (datas != null && (currentInterval == null || currentInterval.size() == 0)) {
            currentInterval = datas.get(0);
        }
        intervalItem.updateRight(currentInterval.getString("label"));
        intervalItem.updateRight(R.drawable.settings_more);
        intervalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initIntervalPage();
            }
        });

        //是否隐藏设置按钮
        SettingItem hideSettingItem = settingPageView.findViewById(R.id.widget_hide_setting_edit);
        // Only whether the key exists matters; its value is never read.
        String is_hide_setting = widgetConfigs.getString("is_hide_setting");
        if (is_hide_setting == null) {
            hideSettingItem.updateRight(R.drawable.settings_off);
        } else {
            hideSettingItem.updateRight(R.drawable.settings_on);
        }
        // Tapping either the switch icon or the whole row toggles the same setting.
        hideSettingItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchHideSetting();
            }
        });
        hideSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchHideSetting();
            }
        });
    }

    /**
     * Shows the theme grid in place of the settings page; the confirm bar is hidden because
     * picking a theme applies it at once.
     */
    private void initThemePage() {
        settingPageView.setVisibility(View.GONE);
        confirmView.setVisibility(View.GONE);
        titleView.setText(R.string.widget_theme_select);

        // Later visits keep the adapter and its current selection.
        if (themePageView != null) {
            themePageView.setVisibility(View.VISIBLE);
            return;
        }

        ViewStub viewStub = mView.findViewById(R.id.fragment_widget_theme);
        themePageView = viewStub.inflate();
        themeListView = themePageView.findViewById(R.id.theme_list);

        themeListAdapter = new WidgetThemeAdapter(getContext());
        themeListView.setAdapter(themeListAdapter);
        // The adapter loads its list before select, so the index points into the loaded themes.
        themeListAdapter.init();
        themeListAdapter.select(themePosition);
        // A tap picks a theme; a long press offers to remove it.
        themeListAdapter.setOnItemClickListener((theme, position) -> {
            onThemeSelect(theme, position);
        });
        themeListAdapter.setOnItemLongClickListener((theme, position) -> {
            onThemeRemove(theme, position);
        });
    }

    /**
     * Applies a picked theme, or opens the custom editor when the entry has type 4. A regular pick
     * updates the label, stores the theme in widgetConfigs, returns to the settings page through
     * goBack and redraws the whole preview there.
     */
    private void onThemeSelect(JSONObject theme, int position) {
        if (theme.getIntValue("type") == 4) {
            initCustomPage();
            return;
        }

        SettingItem themeItem = settingPageView.findViewById(R.id.widget_theme_edit);
        themeItem.updateRight("主题" + (position + 1));
        currentTheme = theme;
        widgetConfigs.put("theme", theme);
        goBack();
        initWidgetPreview(settingPageView, currentTheme, null);
    }

    /**
     * Asks for confirmation before removing a custom theme from the stored list. Removal matches
     * by equal content, then the adapter reloads; when the removed entry sat before the selected
     * one, the selection moves down one so the same theme stays selected, e.g. selection 5 with
     * entry 2 removed becomes 4.
     */
    private void onThemeRemove(JSONObject theme, int position) {
        ConfirmChangeDialogFragment fragment = new ConfirmChangeDialogFragment();
        fragment.setOnClickListener(new ConfirmChangeDialogFragment.IOnClickListener() {
            @Override
            public void remove() {
                int selectIndex = themeListAdapter.getSelectIndex();
                List<JSONObject> customThemeList = WidgetUtils.getCustomThemeList(getContext());
                customThemeList.remove(theme);
                WidgetUtils.setCustomThemeList(getContext(), customThemeList);
                themeListAdapter.update();
                if (selectIndex > position) {
                    selectIndex--;
                    themeListAdapter.select(selectIndex);
                }
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), "ConfirmChangeDialogFragment");
    }

    /**
     * Without a VIP time a centred toast is shown and the settings page stays visible. Otherwise
     * the channel list opens with the stored ids checked. The confirm bar stays visible here, and
     * confirm routes to onChannelSelect.
     */
    private void initChannelPage() {
        String vipTime = WidgetUtils.getVipTime(getContext());
        if (vipTime == null) {
            Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.widget_vip_tips), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        settingPageView.setVisibility(View.GONE);
        titleView.setText(R.string.widget_channel_select);

        if (channelPageView != null) {
            channelPageView.setVisibility(View.VISIBLE);
            // The top-right action is the select-all toggle and only belongs to this page; goBack
            // hides it again.
            rightView.setVisibility(View.VISIBLE);
            return;
        }

        ViewStub viewStub = mView.findViewById(R.id.fragment_widget_channel);
        channelPageView = viewStub.inflate();
        channelListView = channelPageView.findViewById(R.id.list);
        // Nested scrolling is off, so the list does not take part in nested scroll handling with
        // an outer scrolling view.
        channelListView.setNestedScrollingEnabled(false);
        channelListView.setHasFixedSize(true);
        channelListView.setFocusable(false);
        channelListView.setLayoutManager(new LinearLayoutManager(getContext()));

        channelListAdapter = new WidgetChannelAdapter(getContext());
        channelListView.setAdapter(channelListAdapter);
        // Pre-checks the ids loaded from the stored config.
        channelListAdapter.updateCheckedIdList(currentChannelIdList);
        // The adapter reports whether every channel is now checked, and the action text flips
        // between the select-all and invert labels to match.
        channelListAdapter.setOnSelectAll(new WidgetChannelAdapter.ItemViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(boolean checkedAll) {
                if (checkedAll) {
                    rightView.setText(R.string.widget_channel_select_invert);
                } else {
                    rightView.setText(R.string.widget_channel_select_all);
                }
            }
        });
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelListAdapter.selectAll();
            }
        });
    }

    /**
     * Writes the checked channels into widgetConfigs and returns to the settings page. Names are
     * joined with a full-width semicolon in checked order: ids [3, 7] named A and B give "A；B" and
     * a channel value of "3,7".
     */
    private void onChannelSelect() {
        StringBuilder sb = new StringBuilder();
        SettingItem channelItem = settingPageView.findViewById(R.id.widget_channel_edit);
        Map<String, String> channelIdNameMap = channelListAdapter.getChannelIdNameMap();
        List<String> checkedIdList = channelListAdapter.getCheckedIdList();
        for (String channelId : checkedIdList) {
            String channelName = channelIdNameMap.get(channelId);
            int index = checkedIdList.indexOf(channelId);
            sb.append(channelName);
            // No separator follows the last name.
            if (index != checkedIdList.size() - 1) {
                sb.append("；");
            }
        }

        String channelNames = sb.toString();
        channelItem.updateRight(sb.toString());

        widgetConfigs.put("channel", StringUtils.join(checkedIdList, ","));
        widgetConfigs.put("channel_names", channelNames);

        goBack();
    }

    /**
     * Shows the interval list; an entry is applied as soon as it is tapped, so the confirm bar is
     * hidden on this page.
     */
    private void initIntervalPage() {
        settingPageView.setVisibility(View.GONE);
        titleView.setText(R.string.widget_interval_select);

        if (intervalPageView != null) {
            intervalPageView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            return;
        }

        ViewStub viewStub = mView.findViewById(R.id.fragment_widget_interval);
        intervalPageView = viewStub.inflate();
        intervalListView =  intervalPageView.findViewById(R.id.list);
        intervalListView.setNestedScrollingEnabled(false);
        intervalListView.setHasFixedSize(true);
        intervalListView.setFocusable(false);
        intervalListView.setLayoutManager(new LinearLayoutManager(getContext()));

        intervalListAdapter = new WidgetIntervalAdapter(getContext());
        int bothBorder = getResources().getColor(R.color.colorBorder);
        // Removes any divider added before, so item decorations never stack up on the list.
        if (mRecycleViewDivider != null) {
            intervalListView.removeItemDecoration(mRecycleViewDivider);
        }
        mRecycleViewDivider = new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, bothBorder);
        intervalListView.addItemDecoration(mRecycleViewDivider);
        intervalListView.setAdapter(intervalListAdapter);
        // Marks the interval currently in use.
        intervalListAdapter.select(currentInterval);
        intervalListAdapter.setOnSwapItemClick(new WidgetIntervalAdapter.ItemViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(JSONObject interval, int position) {
                onIntervalSelect(interval, position);
            }
        });
        confirmView.setVisibility(View.GONE);
    }

    /**
     * Stores the tapped interval, shows its label on the settings page and returns there.
     */
    private void onIntervalSelect(JSONObject interval, int position) {
        SettingItem intervalItem = settingPageView.findViewById(R.id.widget_interval_edit);
        intervalItem.updateRight(interval.getString("label"));
        widgetConfigs.put("interval", interval);
        goBack();
    }

    /**
     * Flips the hide-settings flag by adding or removing the key. In the preview, INVISIBLE keeps
     * the setting icon's space, so the layout does not shift when it is hidden.
     */
    private void switchHideSetting() {
        SettingItem hideSettingItem = mView.findViewById(R.id.widget_hide_setting_edit);
        View previewSettingView = settingPageView.findViewById(R.id.widget_preview).findViewById(R.id.widget_setting);
        if (widgetConfigs.getString("is_hide_setting") == null) {
            previewSettingView.setVisibility(View.INVISIBLE);
            hideSettingItem.updateRight(R.drawable.settings_on);
            widgetConfigs.put("is_hide_setting", "1");
        } else {
            hideSettingItem.updateRight(R.drawable.settings_off);
            previewSettingView.setVisibility(View.VISIBLE);
            widgetConfigs.remove("is_hide_setting");
        }
    }

    /**
     * Opens the custom theme editor from the theme page, with the confirm button renamed to save.
     * Each visit starts customTheme again from the first theme in the own-theme list with type 1,
     * draws the full preview, then wires the layout, font, colour, background and transparency
     * controls.
     */
    private void initCustomPage() {
        themePageView.setVisibility(View.GONE);
        confirmView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.widget_theme_custom_title);
        confirmBtnView.setText(R.string.widget_save);

        if (customPageView != null) {
            customPageView.setVisibility(View.VISIBLE);
        } else {
            ViewStub viewStub = mView.findViewById(R.id.fragment_widget_custom);
            customPageView = viewStub.inflate();
        }

        List<JSONObject> themes = WidgetUtils.getOwnThemeList(getContext());
        // The list must have at least one entry, or get(0) throws.
        customTheme = themes.get(0);
        customTheme.put("type", 1);
        initWidgetPreview(customPageView, customTheme, null);
        initTypeListView();
        initFontListView();
        initColorListView();
        initBgListView();
        initRsbView();
    }

    /**
     * Wires the three layout choices. Each click shows its own check mark, hides the other two,
     * stores type 1, 2 or 3 in customTheme and redraws only the layout part of the preview.
     */
    private final void initTypeListView() {
        View type1View = customPageView.findViewById(R.id.type_1);
        View type1CheckedView = type1View.findViewById(R.id.align_left_checked);

        View type2View = customPageView.findViewById(R.id.type_2);
        View type2CheckedView = type2View.findViewById(R.id.align_center_checked);

        View type3View = customPageView.findViewById(R.id.type_3);
        View type3CheckedView = type3View.findViewById(R.id.type_date_checked);

        // initCustomPage has just set type 1, so only its check mark shows.
        type1CheckedView.setVisibility(View.VISIBLE);
        type2CheckedView.setVisibility(View.INVISIBLE);
        type3CheckedView.setVisibility(View.INVISIBLE);

        type1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type1CheckedView.setVisibility(View.VISIBLE);
                type2CheckedView.setVisibility(View.INVISIBLE);
                type3CheckedView.setVisibility(View.INVISIBLE);
                customTheme.put("type", 1);
                initWidgetPreview(customPageView, customTheme, "type");
            }
        });
        type2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type2CheckedView.setVisibility(View.VISIBLE);
                type1CheckedView.setVisibility(View.INVISIBLE);
                type3CheckedView.setVisibility(View.INVISIBLE);
                customTheme.put("type", 2);
                initWidgetPreview(customPageView, customTheme, "type");
            }
        });
        type3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type3CheckedView.setVisibility(View.VISIBLE);
                type1CheckedView.setVisibility(View.INVISIBLE);
                type2CheckedView.setVisibility(View.INVISIBLE);
                customTheme.put("type", 3);
                initWidgetPreview(customPageView, customTheme, "type");
            }
        });
    }

    /**
     * Wires the font strip; a pick stores the font file name and redraws only the text typefaces.
     * In traditional mode the label and strip are hidden but still wired.
     */
    private final void initFontListView() {
        TextView fontLabelView = customPageView.findViewById(R.id.text_font_label);
        RecyclerView fontListView = customPageView.findViewById(R.id.text_font_list);
        if (WidgetUtils.isTraditional(getContext())) {
            fontLabelView.setVisibility(View.GONE);
            fontListView.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontListView.setLayoutManager(layoutManager);

        WidgetFontAdapter fontListAdapter = new WidgetFontAdapter(getContext());
        fontListView.setAdapter(fontListAdapter);
        fontListAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener() {
            @Override
            public void onItemClick(int position, String name) {
                customTheme.put("font", name);
                initWidgetPreview(customPageView, customTheme, "font");
            }
        });
    }

    /**
     * Wires the colour strip; a pick stores the colour string and redraws only the coloured parts
     * of the preview.
     */
    private final void initColorListView() {
        RecyclerView colorListView = customPageView.findViewById(R.id.text_color_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorListView.setLayoutManager(layoutManager);

        WidgetTextColorAdapter colorListAdapter = new WidgetTextColorAdapter(getContext());
        colorListView.setAdapter(colorListAdapter);
        colorListAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener() {
            @Override
            public void onItemClick(int position, String color) {
                customTheme.put("textColor", color);
                initWidgetPreview(customPageView, customTheme, "textColor");
            }
        });
    }

    /**
     * Wires the background strip. Position 0 opens the picture picker; any other item is a preset
     * value, so all four picture files are queued for deletion and the value serves as both the
     * background and its thumbnail.
     */
    private final void initBgListView() {
        RecyclerView bgListView = customPageView.findViewById(R.id.bg_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgListView.setLayoutManager(layoutManager);

        WidgetBgAdapter bgListAdapter = new WidgetBgAdapter(getContext());
        bgListView.setAdapter(bgListAdapter);
        bgListAdapter.setOnCustomItemClickListener(new OnCustomItemClickListener() {
            @Override
            public void onItemClick(int position, String bg) {
                if (position == 0) {
                    selectWallpaperPic();
                } else {
                    deleteFile(mTargetPicFile);
                    deleteFile(mLastTempPicFile);
                    deleteFile(mTargetThumbFile);
                    deleteFile(mLastTempThumbFile);
                    onCustomThemeBgSelect(bg, bg);
                }
            }
        });
    }

    /**
     * An empty value is ignored, so the current background stays.
     */
    private void onCustomThemeBgSelect(String bg, String bgThumbnail) {
        if (!TextUtils.isEmpty(bg)) {
            customTheme.put("background", bg);
            customTheme.put("background_thumbnail", bgThumbnail);
            initWidgetPreview(customPageView, customTheme, "background");
        }
    }

    /**
     * The slider starts at 100, fully opaque. Its left value is cut to an int and stored as a
     * percentage, e.g. 37.8 becomes 37 and the preview alpha becomes 0.37.
     */
    private final void initRsbView() {
        RangeSeekBar rsb = mView.findViewById(R.id.bg_rsb_id);
        rsb.setProgress(100);
        rsb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                customTheme.put("transparency", (int) leftValue);
                initWidgetPreview(customPageView, customTheme, "transparency");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * Adds the edited theme to the theme list and returns to the theme page. The four file fields
     * are then cleared, so a later preset pick does not queue deletion of the files the saved
     * theme points to.
     */
    private final void saveCustomTheme() {
        themeListAdapter.addCustomTheme(customTheme);
        goBack();

        mTargetPicFile = null;
        mLastTempPicFile = null;
        mTargetThumbFile = null;
        mLastTempThumbFile = null;

        Toast.makeText(getContext(), getContext().getResources().getString(R.string.widget_save_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the serialised config under the widget id, then sends an explicit broadcast to the
     * widget provider with the update action and the same id, and closes the activity.
     */
    private void saveWidgetConfigs() {
        WidgetUtils.saveConfigs(getContext(), appWidgetId, widgetConfigs.toString());

        Intent intent = new Intent(getContext(), AppWidget_4_2.class);
        intent.setAction(WidgetUtils.ACTION_UPDATE_CONFIGS);
        intent.putExtra(WidgetUtils.APP_WIDGET_ID, appWidgetId);
        getContext().sendBroadcast(intent);
        getActivity().finish();
    }

    /**
     * Steps back one level from the visible page: settings closes the activity; theme, channel and
     * interval return to settings; custom returns to the theme page. Only one page is visible at a
     * time, so the first match decides.
     */
    private void goBack() {
        if (settingPageView != null && settingPageView.getVisibility() == View.VISIBLE) {
            getActivity().finish();
        } else if (themePageView != null && themePageView.getVisibility() == View.VISIBLE) {
            themePageView.setVisibility(View.GONE);
            initSettingPage();
        } else if (channelPageView != null && channelPageView.getVisibility() == View.VISIBLE) {
            channelPageView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            initSettingPage();
        } else if (intervalPageView != null && intervalPageView.getVisibility() == View.VISIBLE) {
            intervalPageView.setVisibility(View.GONE);
            initSettingPage();
        } else if (customPageView != null && customPageView.getVisibility() == View.VISIBLE) {
            customPageView.setVisibility(View.GONE);
            initThemePage();
        }
    }

    /**
     * Acts for the three pages that show the confirm bar; the theme and interval pages hide it, so
     * they need no branch.
     */
    private void confirm() {
        if (settingPageView != null && settingPageView.getVisibility() == View.VISIBLE) {
            saveWidgetConfigs();
        }else if (channelPageView != null && channelPageView.getVisibility() == View.VISIBLE) {
            onChannelSelect();
        }  else if (customPageView != null && customPageView.getVisibility() == View.VISIBLE) {
            saveCustomTheme();
        }
    }

    /**
     * Redraws the preview inside pageView from a theme. type names the one part to redraw ("type",
     * "font", "textColor", "background", "transparency"), and null redraws all of them; the
     * setting icon's visibility is updated on every call, using widgetConfigs rather than the
     * theme.
     */
    private void initWidgetPreview(View pageView, JSONObject theme, String type) {
        if (pageView == null) {
            return;
        }

        View preview = pageView.findViewById(R.id.widget_preview);
        QMUIRadiusImageView2 bgView = preview.findViewById(R.id.bg);
        TextView appNameView = preview.findViewById(R.id.app_name);
        View settingView = preview.findViewById(R.id.widget_setting);
        ImageView settingIconView = preview.findViewById(R.id.widget_setting_icon);
        ImageView refreshIconView = preview.findViewById(R.id.widget_refresh_icon);
        TextView contentView = preview.findViewById(R.id.quotation_content);
        View footerView = preview.findViewById(R.id.quotation_footer);
        ImageView lineView = preview.findViewById(R.id.quotation_line);
        TextView srcView = preview.findViewById(R.id.quotation_src);
        TextView srcCenterView = preview.findViewById(R.id.quotation_src_center);
        View dateBoxView = preview.findViewById(R.id.date_box);
        ImageView dividerView = preview.findViewById(R.id.divider);

        String typeStr = theme.getString("type");
        // A missing type becomes 0, which falls through to the same layout as type 1.
        Integer themeType = typeStr == null ? 0 : Integer.parseInt(typeStr);
        String font = theme.getString("font");
        String textColor = theme.getString("textColor");
        String background = theme.getString("background");
        Integer transparency = theme.getInteger("transparency");
        String is_hide_setting = widgetConfigs.getString("is_hide_setting");
        // A missing transparency means fully opaque.
        if (transparency == null) {
            transparency = 100;
        }

        String mainPath = CommonUtils.getMainPath(getContext());

        if (type == null || type.equals("type")) {
            // Type 3 shows the date box and divider in place of the quotation footer, with centred
            // content.
            if (themeType == 3) {
                dateBoxView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.GONE);
                contentView.setGravity(Gravity.CENTER);
            } else {
                dateBoxView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);

                // Type 2 centres the content and uses the centred source line without the rule.
                if (themeType == 2) {
                    contentView.setGravity(Gravity.CENTER);
                    lineView.setVisibility(View.GONE);
                    srcView.setVisibility(View.GONE);
                    srcCenterView.setVisibility(View.VISIBLE);
                    srcCenterView.setText("— 席勒 —");
                } else {
                    contentView.setGravity(Gravity.LEFT);
                    contentView.setGravity(Gravity.CENTER_VERTICAL);
                    lineView.setVisibility(View.VISIBLE);
                    srcView.setVisibility(View.VISIBLE);
                    srcView.setText("席勒");
                    srcCenterView.setVisibility(View.GONE);
                }
            }
        }

        if (type == null || type.equals("font")) {
            Typeface typeface = null;
            // A null or empty font leaves the typeface null, which gives the default font;
            // otherwise the file is loaded from the www/styles/font folder under the main path.
            if (font != null && !font.equals("")) {
                typeface = Typeface.createFromFile(mainPath + "www/styles/font/" + font);
            }

            contentView.setTypeface(typeface);
            srcView.setTypeface(typeface);
            srcCenterView.setTypeface(typeface);

            TextView dateView = dateBoxView.findViewById(R.id.date);
            TextView monthView = dateBoxView.findViewById(R.id.month);
            TextView weekView = dateBoxView.findViewById(R.id.week);
            TextView lunarView = dateBoxView.findViewById(R.id.lunar);
            dateView.setTypeface(typeface);
            monthView.setTypeface(typeface);
            weekView.setTypeface(typeface);
            lunarView.setTypeface(typeface);

            // Only BEBAS.ttf turns on fake bold for the content text; other fonts turn it off.
            contentView.getPaint().setFakeBoldText(font != null && font.equals("BEBAS.ttf"));
        }

        if (type == null || type.equals("textColor")) {
            // Only values beginning with '#' are tried; anything else takes the default colour.
            // Color.parseColor throws IllegalArgumentException for a malformed value such as
            // "#12".
            if (textColor == null || textColor.indexOf("#") != 0) {
                textColor = WidgetUtils.DEFAULT_TEXT_COLOR;
            }
            int textColorInt = Color.parseColor(textColor);

            appNameView.setTextColor(textColorInt);
            contentView.setTextColor(textColorInt);
            srcView.setTextColor(textColorInt);
            srcCenterView.setTextColor(textColorInt);
            lineView.setBackgroundColor(textColorInt);
            dividerView.setBackgroundColor(textColorInt);

            TextView dateView = dateBoxView.findViewById(R.id.date);
            TextView monthView = dateBoxView.findViewById(R.id.month);
            TextView weekView = dateBoxView.findViewById(R.id.week);
            ImageView monthWeekLineView = dateBoxView.findViewById(R.id.month_week_line);
            TextView lunarView = dateBoxView.findViewById(R.id.lunar);
            dateView.setTextColor(textColorInt);
            monthView.setTextColor(textColorInt);
            weekView.setTextColor(textColorInt);
            monthWeekLineView.setBackgroundColor(textColorInt);
            lunarView.setTextColor(textColorInt);

            // The setting and refresh icons are decoded again and tinted with the text colour on
            // each colour redraw.
            Bitmap settingBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.widget_setting);
            settingBitmap = CommonUtils.colourBitmap(settingBitmap, textColorInt);
            settingIconView.setImageBitmap(settingBitmap);

            Bitmap refreshBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.widget_refresh);
            refreshBitmap = CommonUtils.colourBitmap(refreshBitmap, textColorInt);
            refreshIconView.setImageBitmap(refreshBitmap);
        }

        if (type == null || type.equals("background")) {
            // The background takes one of three forms: a '#' colour, a number naming a bundled
            // picture (e.g. "12" loads www/static/theme/bg-12.jpg under the main path), or a path
            // to a picture file, which is decoded and rounded.
            if (background == null || background.equals("")) {
                background = WidgetUtils.DEFAULT_BG_COLOR;
            }

            // Clears the previous image first so a plain colour background is not hidden under an
            // old picture.
            bgView.setImageDrawable(null);
            if (background.indexOf("#") == 0) {
                bgView.setBackgroundColor(Color.parseColor(background));
            } else if (CommonUtils.isNumeric(background)) {
                Drawable bgDrawable = Drawable.createFromPath(mainPath + "www/static/theme/bg-" + background + ".jpg");
                bgView.setImageDrawable(bgDrawable);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(background);
                bitmap = CommonUtils.roundBitmap(getContext(), bitmap, WidgetUtils.STANDARD_RADIUS, AppWidget_4_2.ratio, WidgetUtils.STANDARD_SIZE, 100, 750);
                bgView.setImageBitmap(bitmap);
            }
        }

        if (type == null || type.equals("transparency")) {
            // A percentage of 40 gives alpha 0.4; the zero-length animation with fillAfter holds
            // that alpha on the background view only, leaving the text opaque.
            Float value = Float.valueOf(transparency) / 100;
            AlphaAnimation alphaAnimation = new AlphaAnimation(value, value);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            bgView.startAnimation(alphaAnimation);
        }

        if (is_hide_setting == null) {
            settingView.setVisibility(View.VISIBLE);
        } else {
            settingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offers album or camera in a bottom sheet. When the needed permission is missing it is
     * requested instead, and onRequestPermissionsResult starts the action once the user answers.
     */
    private void selectWallpaperPic() {
        BottomDialogFragment fragment = new BottomDialogFragment();
        fragment.setOnClickListener(new BottomDialogFragment.IOnClickListener() {
            @Override
            public void onClickAlbum() {
                if (initStoragePermission(PERMISSION_PIC_WITH_STORAGE)) {
                    selectPicFromPhoto();
                }
            }

            @Override
            public void onClickCamera() {
                if (initCameraPermission(PERMISSION_PIC_WITH_CAMERA)) {
                    startTakePicture();
                }
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), "BottomDialogFragment");
    }

    /**
     * The chosen picture comes back in onActivityResult under PICK_PHOTO.
     */
    private void selectPicFromPhoto() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * Moves the current picture into the last-picture slot and points the camera at a new
     * timestamped file. From Android N on, the file is shared through FileProvider as a content
     * URI, because passing a file URI to another app there raises FileUriExposedException.
     */
    private void startTakePicture() {
        mLastTempPicFile = mTargetPicFile;
        File picFile = initTargetPicFile("bg");
        mTargetPicFile = picFile;

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.syronor.melsavan.FileProvider";
            uri = FileProvider.getUriForFile(getContext(), authority, picFile);
        } else {
            uri = Uri.fromFile(picFile);
        }
        // create intent && open
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PIC_WITH_CAMERA);
    }

    /**
     * Builds a path such as files/cache/widget_bg_123456.jpg from the prefix and the
     * elapsed-realtime clock, creating the cache folder if needed; the file itself is not created
     * here.
     */
    private File initTargetPicFile(String prefix) {
        String targetFilePath = getContext().getFilesDir().getAbsolutePath() + File.separator + "cache" + File.separator;
        File targetFile = new File(targetFilePath, "widget_" + prefix + "_" + SystemClock.elapsedRealtime() + ".jpg");
        if (!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();
        return targetFile;
    }

    /**
     * Returns true only when read and write storage are both granted. Otherwise it requests both,
     * with a toast first if the user has denied before, and returns false so the caller waits for
     * onRequestPermissionsResult.
     */
    private boolean initStoragePermission(int requestCode) {
        String[] permissionArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "用户曾拒绝访问存储空间", Toast.LENGTH_SHORT).show();
                requestPermissions(permissionArr, requestCode);
            } else {
                requestPermissions(permissionArr, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Only the camera grant is checked, though the request asks for camera and both storage
     * permissions.
     */
    private boolean initCameraPermission(int requestCode) {
        String[] permissionArr = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean granted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(getContext(), "用户曾拒绝打开相机权限", Toast.LENGTH_SHORT).show();
                requestPermissions(permissionArr, requestCode);
            } else {
                requestPermissions(permissionArr, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Only the first result is read: camera for the camera request, write storage for the storage
     * request. A grant restarts the pending action; a denial opens the app's detail settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_PIC_WITH_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "用户授权相机权限", Toast.LENGTH_SHORT).show();
                    startTakePicture();
                } else {
                    Toast.makeText(getContext(), "用户拒绝相机权限", Toast.LENGTH_SHORT).show();
                    startActivity(IntentUtils.getAppDetailSettingIntent(getContext()));
                }
                break;
            case PERMISSION_PIC_WITH_STORAGE:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), "用户授权存储空间权限", Toast.LENGTH_SHORT).show();
                    selectPicFromPhoto();
                } else {
                    Toast.makeText(getContext(), "用户拒绝存储空间权限", Toast.LENGTH_SHORT).show();
                    startActivity(IntentUtils.getAppDetailSettingIntent(getContext()));
                }
                break;
        }
    }

    /**
     * Gallery results need both OK and data. A camera OK queues deletion of the previous picture
     * and applies the new one; a cancel points mTargetPicFile back at the previous picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleImageOnKitKat(data);
                }
                break;
            case PIC_WITH_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    deleteFile(mLastTempPicFile);
                    onCustomThemeBgSelect(mTargetPicFile.getAbsolutePath(), getThumbnailPath());
                } else {
                    mTargetPicFile = mLastTempPicFile;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the picked picture into a new target file on the worker thread and then applies it on
     * the main thread. The copy reads straight from the picked URI; the earlier target file is
     * deleted only after the copy finishes.
     */
    private void handleImageOnKitKat(Intent data) {
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getContext(), uri)) {

            //如果是document类型的Uri，通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "image:42"; the part after the colon is the row
                // id.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && android.text.TextUtils.isDigitsOnly(docId)) {
                // Only a numeric id is a row of public_downloads; others (raw:, msf:) are copied as they are.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                getImagePath(contentUri, null);
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            //如果是content类型的Uri，使用普通方式处理
            getImagePath(uri, null);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {

            //如果是file类型Uri，直接获取图片对应的路径即可
            uri.getPath();

        }

        // Run on the worker so the copy is ordered with any queued deletions and stays off the
        // main thread.
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File lastTempPicFile = mTargetPicFile;
                mTargetPicFile = initTargetPicFile("bg");
                FileUtils.copy(getContext(), uri, mTargetPicFile);
                if (lastTempPicFile != null) {
                    lastTempPicFile.delete();
                }

                // The background and thumbnail are applied on the main thread through the handler.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onCustomThemeBgSelect(mTargetPicFile.getAbsolutePath(), getThumbnailPath());
                    }
                });
            }
        });
    }

    /**
     * Makes a smaller rounded thumbnail from the current picture and saves it as a new file,
     * deleting the previous thumbnail first. If the save fails, the full picture path is returned
     * in its place, so callers always get a usable path.
     */
    private String getThumbnailPath() {
        Bitmap source = BitmapFactory.decodeFile(mTargetPicFile.getAbsolutePath());
        source = CommonUtils.roundBitmap(getContext(), source, WidgetUtils.STANDARD_RADIUS, AppWidget_4_2.ratio, WidgetUtils.STANDARD_SIZE, 100, 200);
        mLastTempThumbFile = mTargetThumbFile;
        mTargetThumbFile = initTargetPicFile("thumbnail");
        if (mLastTempThumbFile != null) {
            mLastTempThumbFile.delete();
        }
        boolean saveBitmapSuccess = FileUtils.saveBitmap(source, mTargetThumbFile);
        if (saveBitmapSuccess) {
            return mTargetThumbFile.getAbsolutePath();
        } else {
            return mTargetPicFile.getAbsolutePath();
        }
    }

    /**
     * Posts to the main looper, so the runnable runs later on the main thread even when called
     * from it.
     */
    private void runOnUi(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Returns the DATA column of the first row, or null when there is no cursor, no row or no such column.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContext().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                // Providers without a DATA column give -1; the path then stays null.
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst() && index >= 0) {
                    path = cursor.getString(index);
                }
            } finally {
                // The cursor is closed even when reading the column throws.
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Queued on the worker, so a deletion runs after any copy queued before it; a null file is
     * skipped and the result of delete is ignored.
     */
    private void deleteFile(File deleteFile) {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (deleteFile != null) {
                    deleteFile.delete();
                }
            }
        });
    }

    public interface OnItemClickListener {
        public void onItemClick(JSONObject item, int position);
    }

    /**
     * value is the font file name, the colour string or the background value, depending on the
     * strip that reports the click.
     */
    public interface OnCustomItemClickListener {
        public void onItemClick(int position, String value);
    }
}
