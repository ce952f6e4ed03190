/*
 * Robolectric tests of the home-screen widget settings screen, driven through WidgetActivity for a
 * widget placed on the shadow AppWidgetManager. Each test starts from TestSupport.startApp, so
 * uni-app storage holds app info without VIP and the www theme images are unpacked. The helpers
 * click views, idle the main looper so posted work and fragment transactions run, lay out
 * RecyclerViews so their rows exist, and read this widget's saved config back as JSON. The tests
 * move between the settings, theme, custom theme editor, channel and interval pages. They check
 * titles, toasts, the saved config, the stored custom themes and the broadcast sent on confirm.
 */
package com.syronor.melsavan.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.R;
import com.syronor.melsavan.TestSupport;
import com.syronor.melsavan.WidgetActivity;
import com.syronor.melsavan.adapter.WidgetChannelAdapter;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.widget.AppWidget_4_2;
import com.syronor.melsavan.widget.WidgetUtils;

import example.quotes.QuotationServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetFragmentTest {
    private Application context;
    /**
     * Id of the widget placed by open(); saved() reads the config stored for it.
     */
    private int id;
    private WidgetActivity activity;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.startApp();
    }

    /** Places a widget and opens its settings, as the widget's setting tap does. */
    private void open() {
        // The widget gets the real widget_4_2 layout, so its placed view can later be searched for
        // R.id.widget_setting.
        id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(AppWidget_4_2.class, R.layout.widget_4_2);
        Intent intent = new Intent(context, WidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start and resume, so the settings page is on
        // screen when open() returns.
        activity = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // A click often posts work or commits a fragment change, so the looper is idled before
        // anything is checked.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) view(R.id.fragment_widget_title)).getText().toString();
    }

    private String right(int row) {
        return ((TextView) view(row).findViewById(R.id.right_text)).getText().toString();
    }

    private JSONObject saved() {
        return JSON.parseObject(WidgetUtils.getConfigs(context, id));
    }

    private static View item(RecyclerView list, int position) {
        // A RecyclerView creates view holders only in layout, so the list is measured 1080 px wide
        // with up to 5000 px of height and laid out before the row is fetched. A row outside that
        // area has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View theme(int position) {
        GridView grid = view(R.id.theme_list);
        // Builds the item view straight from the grid's adapter, without laying out the grid;
        // positions count from 0.
        return grid.getAdapter().getView(position, null, grid);
    }

    private <T extends DialogFragment> T dialog(String tag) {
        // Idles first so a dialog shown by the last click has been committed before it is looked
        // up by tag.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the editor's album/camera entry and then one option of the sheet it shows. */
    private void chooseInSheet(int optionId) {
        // Row 0 of the background list is the album/camera entry that opens the bottom sheet.
        item(view(R.id.bg_list), 0).performClick();
        ((DialogFragment) dialog("BottomDialogFragment")).getDialog().findViewById(optionId).performClick();
        idle();
    }

    private Fragment fragment() {
        // Pages sit in android.R.id.content, so this is the current page, used to feed permission
        // and activity results straight to it.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsPageConfirmSavesBroadcastsAndFinishes() {
        open();
        // Defaults before any change: the first theme and a daily interval.
        assertEquals("小组件设置", title());
        assertEquals("主题1", right(R.id.widget_theme_edit));
        assertEquals("每天", right(R.id.widget_interval_edit));
        click(R.id.fragment_widget_confirm_btn);
        // Confirming untouched settings saves channel "0". The first broadcast carries
        // ACTION_UPDATE_CONFIGS with this widget's id, and the activity finishes.
        assertEquals("0", saved().getString("channel"));
        Intent sent = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(WidgetUtils.ACTION_UPDATE_CONFIGS, sent.getAction());
        assertEquals(id, sent.getIntExtra("appWidgetId", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmedHiddenSettingIsAppliedByThePlacedWidget() throws Exception {
        open();
        View previewSetting = view(R.id.widget_preview).findViewById(R.id.widget_setting);
        // Each tap toggles the flag and the preview's setting icon with it, so the third tap
        // leaves it hidden.
        click(R.id.widget_hide_setting_edit);
        assertEquals(View.INVISIBLE, previewSetting.getVisibility());
        click(R.id.widget_hide_setting_edit);
        assertEquals(View.VISIBLE, previewSetting.getVisibility());
        click(R.id.widget_hide_setting_edit);
        click(R.id.fragment_widget_confirm_btn);
        assertEquals("1", saved().getString("is_hide_setting"));
        // The placed view comes from the shadow manager, where MergingAppWidgetManagerShadow
        // applies partial updates. This checks that the confirmed flag reached the widget on
        // screen.
        assertEquals(View.INVISIBLE, shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.widget_setting).getVisibility());
    }

    @Test
    public void backFromEachPageReturnsAndFromSettingsFinishes() {
        open();
        // Settings page, then theme list, then editor. Each back steps one page up, and back on
        // the settings page finishes the activity.
        openEditor();
        assertEquals("自定义主题", title());
        click(R.id.fragment_widget_back);
        assertEquals("选择主题", title());
        click(R.id.fragment_widget_back);
        assertEquals("小组件设置", title());
        // After entering and leaving the interval page, the settings rows and the confirm text
        // must be back as before.
        click(R.id.widget_interval_edit);
        click(R.id.fragment_widget_back);
        assertEquals(View.VISIBLE, view(R.id.widget_theme_edit).getVisibility());
        assertEquals("确定", ((TextView) view(R.id.fragment_widget_confirm_btn)).getText().toString());
        assertFalse(activity.isFinishing());
        click(R.id.fragment_widget_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAThemeShowsItAndConfirmSavesIt() {
        open();
        click(R.id.widget_theme_edit);
        // Position 2 is the third default theme. Its saved colours, #18191A text on #FFFFFF, come
        // from the default list.
        theme(2).performClick();
        idle();
        assertEquals("主题3", right(R.id.widget_theme_edit));
        click(R.id.fragment_widget_confirm_btn);
        assertEquals("#18191A", saved().getJSONObject("theme").getString("textColor"));
        assertEquals("#FFFFFF", saved().getJSONObject("theme").getString("background"));
    }

    /** Opens the custom theme editor through the theme page's last entry, "add". */
    private void openEditor() {
        click(R.id.widget_theme_edit);
        // The last grid entry is "add", so count - 1 reaches the editor however many themes exist.
        theme(((GridView) view(R.id.theme_list)).getAdapter().getCount() - 1).performClick();
        idle();
    }

    /** Sets each option in the editor and saves. */
    private void addCustomTheme(String preset) {
        openEditor();
        // Chooses layout type 3, the second font, the fourth text colour and, when asked, the
        // second background row. It then sets transparency 60 and saves.
        click(R.id.type_3);
        item(view(R.id.text_font_list), 1).performClick();
        item(view(R.id.text_color_list), 3).performClick();
        // preset is only checked for null; its value does not pick the background.
        if (preset != null) item(view(R.id.bg_list), 1).performClick();
        ((com.jaygoo.widget.RangeSeekBar) view(R.id.bg_rsb_id)).setProgress(60);
        idle();
        click(R.id.fragment_widget_confirm_btn);
    }

    @Test
    public void customThemeEditorSavesTheChosenTheme() {
        open();
        addCustomTheme("#18191A");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("选择主题", title());
        List<JSONObject> custom = WidgetUtils.getCustomThemeList(context);
        // The one stored custom theme holds the choices made in addCustomTheme: type 3, BEBAS.ttf,
        // #FFF6F7 text and the #18191A background from row 1.
        assertEquals(1, custom.size());
        JSONObject theme = custom.get(0);
        assertEquals(3, theme.getIntValue("type"));
        assertEquals("BEBAS.ttf", theme.getString("font"));
        assertEquals("#FFF6F7", theme.getString("textColor"));
        assertEquals("#18191A", theme.getString("background"));
        assertEquals(60, theme.getIntValue("transparency"));
        // The 8 entries are six defaults, the new custom theme and "add".
        assertEquals(8, ((GridView) view(R.id.theme_list)).getAdapter().getCount());
    }

    @Test
    public void editorPreviewFollowsTheLayoutType() {
        open();
        openEditor();
        // The preview is looked up beside the transparency bar so that the editor's own preview is
        // the one checked.
        View preview = ((View) view(R.id.bg_rsb_id).getParent()).findViewById(R.id.widget_preview);
        click(R.id.type_3);
        // Type 3 shows the date box and hides the quotation footer. Type 2 hides the date, shows
        // the source centred, and moves the checks from date to centre alignment.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.date_box).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.quotation_footer).getVisibility());
        click(R.id.type_2);
        assertEquals(View.GONE, preview.findViewById(R.id.date_box).getVisibility());
        assertEquals("— 席勒 —", ((TextView) preview.findViewById(R.id.quotation_src_center)).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.type_date_checked).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.align_center_checked).getVisibility());
    }

    @Test
    public void longPressRemovesCustomThemesButNotDefaultOrCurrentOnes() {
        open();
        // The two custom themes take positions 6 and 7 after the six defaults, and "add" moves to
        // 8.
        addCustomTheme("#18191A");
        addCustomTheme("#18191A");
        click(R.id.fragment_widget_back);
        click(R.id.widget_theme_edit);
        // A default theme refuses removal with a toast. Theme 7 is then made current and is
        // refused too.
        theme(2).performLongClick();
        assertEquals("默认主题不能删除", ShadowToast.getTextOfLatestToast());
        theme(7).performClick();
        idle();
        click(R.id.widget_theme_edit);
        theme(7).performLongClick();
        assertEquals("当前使用的主题不能删除", ShadowToast.getTextOfLatestToast());
        // Position 6 is neither default nor current, so a ConfirmChangeDialogFragment asks first.
        // After removal the former 7 moves to 6, the count drops back to 8, and its check mark
        // shows it is still current.
        theme(6).performLongClick();
        DialogFragment confirm = dialog("ConfirmChangeDialogFragment");
        confirm.getDialog().findViewById(R.id.remove_id).performClick();
        idle();
        assertEquals(1, WidgetUtils.getCustomThemeList(context).size());
        GridView grid = view(R.id.theme_list);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, theme(6).findViewById(R.id.theme_item_check).getVisibility());

        // Making default theme 1 current frees the last custom theme for removal, and the check
        // stays on theme 1.
        theme(1).performClick();
        idle();
        click(R.id.widget_theme_edit);
        theme(6).performLongClick();
        ((DialogFragment) dialog("ConfirmChangeDialogFragment")).getDialog().findViewById(R.id.remove_id).performClick();
        idle();
        assertEquals(0, WidgetUtils.getCustomThemeList(context).size());
        assertEquals(View.VISIBLE, theme(1).findViewById(R.id.theme_item_check).getVisibility());
    }

    @Test
    public void albumPickBecomesBackgroundAndPresetDropsPickedFiles() throws Exception {
        open();
        openEditor();
        chooseInSheet(R.id.take_from_album_id);
        // Request code 102 is the storage permission step of the album path. Granting it makes the
        // page start a GET_CONTENT picker.
        fragment().onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.GET_CONTENT", pick.getAction());

        File photo = new File(CommonUtils.getMainPath(context) + "www/static/theme/bg-4.jpg");
        // 202 is the album result. The picked file is expected to give two files named widget_ in
        // filesDir/cache.
        fragment().onActivityResult(202, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File cache = new File(context.getFilesDir(), "cache");
        // The copy finishes off the main thread, so the test waits until exactly two files exist.
        TestSupport.idleUntil(() -> cache.list() != null && cache.list().length == 2);
        File[] picked = cache.listFiles();
        for (File file : picked) assertTrue(file.getName().startsWith("widget_"));

        // Row 5 comes after the album entry at row 0, so it is preset "4". Choosing it deletes the
        // picked files, and confirming saves "4" as the background.
        item(view(R.id.bg_list), 5).performClick();
        TestSupport.idleUntil(() -> cache.list().length == 0);
        click(R.id.fragment_widget_confirm_btn);
        assertEquals("4", WidgetUtils.getCustomThemeList(context).get(0).getString("background"));
    }

    /** A gallery app's provider: rows without a DATA column, the photo through openFile. */
    public static class PhotoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row has only DISPLAY_NAME, so a caller asking for a file path column finds none
            // and has to read the image through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"bg-4.jpg"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the unpacked bundled theme image read-only, whatever the Uri or mode.
            File photo = new File(CommonUtils.getMainPath(getContext()) + "www/static/theme/bg-4.jpg");
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void albumPicksFromAProviderWithoutDataColumnAndFromDownloadsAreCopied() throws Exception {
        // The provider is also registered under the downloads documents authority. A resolve entry
        // for DocumentsContract.PROVIDER_INTERFACE is added with that authority, so
        // DocumentsContract can treat the second Uri below as a document Uri.
        String downloads = "com.android.providers.downloads.documents";
        Robolectric.setupContentProvider(PhotoProvider.class, "photos.example");
        Robolectric.setupContentProvider(PhotoProvider.class, downloads);
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = downloads;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        open();
        openEditor();
        File cache = new File(context.getFilesDir(), "cache");
        // A plain content Uri and a downloads document Uri must each produce two files in the
        // cache folder. Files from the previous round are deleted first, so each count starts from
        // zero.
        for (Uri picked : new Uri[]{Uri.parse("content://photos.example/photo/1"), DocumentsContract.buildDocumentUri(downloads, "msf:42")}) {
            File[] earlier = cache.listFiles();
            for (int i = 0; earlier != null && i < earlier.length; i++) earlier[i].delete();
            fragment().onActivityResult(202, Activity.RESULT_OK, new Intent().setData(picked));
            TestSupport.idleUntil(() -> cache.list() != null && cache.list().length == 2);
        }
    }

    @Test
    public void cameraCaptureBecomesBackgroundAndDeniedCameraOpensAppSettings() throws Exception {
        open();
        openEditor();
        chooseInSheet(R.id.take_from_camera_id);
        // 101 is the camera permission step. When it is denied, the page opens this app's details
        // settings.
        fragment().onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With CAMERA granted, the sheet's camera option starts ACTION_IMAGE_CAPTURE straight
        // away.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        chooseInSheet(R.id.take_from_camera_id);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's last segment names the target file in filesDir/cache. Copying an image
        // there plays the camera's part.
        File target = new File(new File(context.getFilesDir(), "cache"), output.getLastPathSegment());
        Files.copy(new File(CommonUtils.getMainPath(context) + "www/static/theme/bg-24.jpg").toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Result 201 carries no intent, so the page must use the output file it chose. The saved
        // background is that file's absolute path, with a widget_thumbnail_ thumbnail.
        fragment().onActivityResult(201, Activity.RESULT_OK, null);
        idle();
        click(R.id.fragment_widget_confirm_btn);
        JSONObject theme = WidgetUtils.getCustomThemeList(context).get(0);
        assertEquals(target.getAbsolutePath(), theme.getString("background"));
        assertTrue(theme.getString("background_thumbnail").contains("widget_thumbnail_"));
    }

    @Test
    public void channelPageNeedsVip() {
        open();
        // Without VIP, the channel row shows a centred toast, keeps its lock icon and stays on the
        // settings page.
        click(R.id.widget_channel_edit);
        assertEquals("开通会员后可选择频道", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertEquals(View.VISIBLE, view(R.id.widget_channel_edit).findViewById(R.id.lock_icon).getVisibility());
        assertEquals("小组件设置", title());
    }

    @Test
    public void channelPageTogglesGroupsItemsAndAllThenSavesIdsAndNames() throws Exception {
        // A VIP time far ahead unlocks channels. The groups come from a local QuotationServer,
        // which is stopped in finally so a failed assertion leaves no server running.
        TestSupport.putStorage(context, WidgetUtils.STORAGE_VIP_TIME, "2099-12-31");
        QuotationServer server = QuotationServer.start();
        try {
            open();
            click(R.id.widget_channel_edit);
            RecyclerView groups = view(R.id.list);
            // The groups load off the main thread, so the test waits until three are listed.
            TestSupport.idleUntil(() -> groups.getAdapter().getItemCount() == 3);
            WidgetChannelAdapter adapter = (WidgetChannelAdapter) groups.getAdapter();
            // The row's header must turn VISIBLE again when position 1 is bound into a holder
            // first bound for position 0.
            WidgetChannelAdapter.ItemViewHolder row = adapter.onCreateViewHolder(groups, 0);
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1); // the nameless group's row recycled for a named one
            assertEquals(View.VISIBLE, row.header.getVisibility());
            TextView selectAll = view(R.id.fragment_widget_right);
            assertEquals(View.VISIBLE, selectAll.getVisibility());

            // The right-hand text toggles select-all, so two taps leave nothing selected.
            click(R.id.fragment_widget_right);
            assertEquals("取消全选", selectAll.getText().toString());
            click(R.id.fragment_widget_right);
            assertEquals("全选", selectAll.getText().toString());

            // A tap on group row 1, then on item 1 inside group row 2, yields ids "0,1,2,4" with
            // names joined by full-width semicolons. Group row 2 still offers select-all, as not
            // all its items are chosen.
            item(groups, 1).performClick();
            idle();
            View second = item(groups, 2);
            assertEquals("全选", ((TextView) second.findViewById(R.id.item_check)).getText().toString());
            RecyclerView items = second.findViewById(R.id.list);
            item(items, 1).performClick();
            idle();
            click(R.id.fragment_widget_confirm_btn);
            assertEquals("推荐语录；论语；诗词；谚语", right(R.id.widget_channel_edit));
            // Reopening the channel page and backing out hides the select-all text again and keeps
            // the choice already confirmed.
            click(R.id.widget_channel_edit);
            click(R.id.fragment_widget_back);
            assertEquals(View.GONE, selectAll.getVisibility());
            assertEquals("小组件设置", title());
            click(R.id.fragment_widget_confirm_btn);
            assertEquals("0,1,2,4", saved().getString("channel"));
            assertEquals("推荐语录；论语；诗词；谚语", saved().getString("channel_names"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void intervalPageChoiceIsShownAndSaved() {
        open();
        click(R.id.widget_interval_edit);
        assertEquals("选择换频间隔", title());
        assertEquals(View.GONE, view(R.id.fragment_widget_confirm).getVisibility());
        // The page has no confirm button, so a tap alone sets the interval. Row 3 is one hour,
        // saved as 3600000 ms.
        item(view(R.id.list), 3).performClick();
        idle();
        assertEquals("1小时", right(R.id.widget_interval_edit));
        click(R.id.fragment_widget_confirm_btn);
        assertEquals(3600000, saved().getJSONObject("interval").getIntValue("value"));
    }

    @Test
    public void hideSettingFlagIsPresentOrAbsent() {
        open();
        // Two toggles turn the flag back off, and the saved config then has no is_hide_setting key
        // at all.
        click(R.id.widget_hide_setting_edit);
        click(R.id.widget_hide_setting_edit);
        click(R.id.fragment_widget_confirm_btn);
        assertNull(saved().getString("is_hide_setting"));
    }
}
