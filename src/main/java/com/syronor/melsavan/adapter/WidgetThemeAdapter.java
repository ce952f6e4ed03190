/*
 * Backs a list of widget themes stored as fastjson objects with type, font, textColor,
 * background_thumbnail and transparency keys. init rebuilds seven built-in themes into the static
 * own list, saves them through WidgetUtils, then reloads the combined list. getView reads that
 * list to pick one of five layouts by "type", and initView styles the result. A click selects the
 * item unless its type is 4 and then notifies the click listener. A long click is refused for
 * built-in positions and for the selected item; otherwise the long-click listener receives the
 * item.
 */
package com.syronor.melsavan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.syronor.melsavan.R;
import com.syronor.melsavan.fragment.WidgetFragment;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetThemeAdapter extends BaseAdapter {

    private WidgetFragment.OnItemClickListener mOnItemClickListener;
    private WidgetFragment.OnItemClickListener mOnItemLongClickListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Built-in themes rebuilt by init; because it is static, every adapter instance shares it. Its
     * size also decides which positions refuse a long click.
     */
    private static List<JSONObject> mOwnThemeList = new ArrayList<>();
    /**
     * Combined list the adapter displays, replaced as a whole from WidgetUtils by update and
     * addCustomTheme; it is static, so every adapter instance shares it.
     */
    private static List<JSONObject> mAllThemeList = new ArrayList<>();

    private int selectIndex = 0;

    @Override
    public int getViewTypeCount() {
        // Matches the five layouts getView picks for "type" values 0 to 4.
        return 5;
    }

    public int getItemViewType(int position) {
        // addOwnTheme stores "type" as text, so it is turned back into an int through toString; a
        // non-numeric value throws NumberFormatException.
        return Integer.parseInt(mAllThemeList.get(position).get("type").toString());
    }

    public WidgetThemeAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mAllThemeList.size();
    }

    public Object getItem(int position) {
        return mAllThemeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        int itemType = Integer.parseInt(mAllThemeList.get(position).get("type").toString());
        // A new holder is built on every call and is not stored on the view. The source, day and
        // divider views are null in layouts that lack them, and initView checks for that.
        ViewHolder viewHolder = new ViewHolder();
        // Each call inflates the layout for the item's type; a type outside 0 to 4 leaves
        // convertView as it was passed in.
        switch (itemType) {
            case 0:
                convertView = inflater.inflate(R.layout.widget_theme_item_default, null);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.widget_theme_item_normal, null);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.widget_theme_item_center, null);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.widget_theme_item_date, null);
                break;
            case 4:
                convertView = inflater.inflate(R.layout.widget_theme_item_add, null);
                break;
        }
        viewHolder.itemView = convertView.findViewById(R.id.theme_item);
        viewHolder.itemBgView = convertView.findViewById(R.id.theme_item_bg);
        viewHolder.itemContentView = convertView.findViewById(R.id.theme_item_content);
        viewHolder.itemSrcView = convertView.findViewById(R.id.theme_item_src);
        viewHolder.itemDayView = convertView.findViewById(R.id.theme_item_day);
        viewHolder.itemDividerView = convertView.findViewById(R.id.theme_item_divider);
        viewHolder.itemCheckView = convertView.findViewById(R.id.theme_item_check);
        this.initView(position, viewHolder);
        return convertView;
    }

    private void initView(int position, ViewHolder viewHolder) {
        // Any failure while styling, such as an unparsable color or a transparency that is not an
        // Integer, is caught and printed. Every later step of this method is then skipped,
        // including attaching the click handlers.
        try {
            final JSONObject item = mAllThemeList.get(position);
            String font = (String) item.get("font");
            String textColor = (String) item.get("textColor");
            String background = (String) item.get("background_thumbnail");
            int transparency = (int) item.get("transparency");
            String mainPath = CommonUtils.getMainPath(this.context);
            // Fonts are loaded from files under the app's main path; an empty or missing name
            // keeps the layout's own typeface.
            if (font != null && !font.equals("")) {
                Typeface typeface = Typeface.createFromFile(mainPath + "www/styles/font/" + font);
                viewHolder.itemContentView.setTypeface(typeface);
                if (viewHolder.itemSrcView != null) {
                    viewHolder.itemSrcView.setTypeface(typeface);
                }
                if (viewHolder.itemDayView != null) {
                    viewHolder.itemDayView.setTypeface(typeface);
                }
                // Only this font also gets fake bold, and only on the main text view.
                if (font.equals("BEBAS.ttf")) {
                    viewHolder.itemContentView.getPaint().setFakeBoldText(true);
                }
            }
            // Only values starting with '#' are applied; the same color also tints the check icon
            // by recoloring the theme_checked bitmap.
            if (textColor != null && textColor.indexOf("#") == 0) {
                int color = Color.parseColor(textColor);
                viewHolder.itemContentView.setTextColor(color);
                if (viewHolder.itemSrcView != null) {
                    viewHolder.itemSrcView.setTextColor(color);
                }
                if (viewHolder.itemDayView != null) {
                    viewHolder.itemDayView.setTextColor(color);
                }
                if (viewHolder.itemDividerView != null) {
                    viewHolder.itemDividerView.setBackgroundColor(color);
                }
                Bitmap srcBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.theme_checked);
                Bitmap colorBitmap = CommonUtils.colourBitmap(srcBitmap, color);
                viewHolder.itemCheckView.setImageBitmap(colorBitmap);
            }
            // Three forms are handled: a '#' value fills the background, and a numeric id maps to
            // a bundled thumbnail. For example, "4" becomes mainPath +
            // "www/static/theme/thumbnail-4.jpg". Any other value is used as a file path.
            if (background != null && !background.equals("")) {
                if (background.indexOf("#") == 0) {
                    int color = Color.parseColor(background);
                    viewHolder.itemBgView.setBackgroundColor(color);
                } else {
                    if (CommonUtils.isNumeric(background)) {
                        String backgroundUrl = mainPath + "www/static/theme/thumbnail-" + background + ".jpg";
                        viewHolder.itemBgView.setImageDrawable(Drawable.createFromPath(backgroundUrl));
                    } else {
                        viewHolder.itemBgView.setImageDrawable(Drawable.createFromPath(background));
                    }
                }
            }
            // Values below 100 fade the background; for example, 80 gives an alpha of 0.8. A
            // zero-length AlphaAnimation with fillAfter keeps that alpha after it ends, and 100 or
            // more leaves the background opaque.
            if (transparency < 100) {
                Float opacity = transparency / 100f;
                AlphaAnimation alpha = new AlphaAnimation(opacity, opacity);
                alpha.setDuration(0);
                alpha.setFillAfter(true);
                viewHolder.itemBgView.startAnimation(alpha);
            }

            viewHolder.itemCheckView.setVisibility(position == selectIndex ? View.VISIBLE : View.GONE);
            viewHolder.itemView.setOnClickListener(view -> {
                // Type 4 items do not take the selection but still reach the click listener.
                if (item.getIntValue("type") != 4) {
                    this.select(position);
                }
                this.mOnItemClickListener.onItemClick(item, position);
            });
            viewHolder.itemView.setOnLongClickListener(view -> {
                // With the seven entries init creates, positions 0 to 5 show the default-theme tip
                // instead of reaching the listener.
                if (position < mOwnThemeList.size() - 1) {
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.widget_default_theme_delete_tips), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The selected theme is not passed on either; returning true in every branch
                // consumes the long click.
                if (position == selectIndex) {
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.widget_current_theme_delete_tips), Toast.LENGTH_SHORT).show();
                    return true;
                }
                this.mOnItemLongClickListener.onItemClick(item, position);
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void select(int index) {
        // Not range-checked; notifyDataSetChanged redraws all items so the check mark moves.
        this.selectIndex = index;
        notifyDataSetChanged();
    }

    /**
     * 获取选择的索引
     *
     * @return int
     */
    public int getSelectIndex() {
        return this.selectIndex;
    }


    public void init() {

        // Cleared first so repeated calls do not duplicate the built-in entries.
        mOwnThemeList.clear();
        this.addOwnTheme(0, "0", "", "#FFFFFF", "#18191A", 100);
        this.addOwnTheme(1, "1", "", "#FFFFFF", "#18191A", 80);
        this.addOwnTheme(2, "1", "", "#18191A", "#FFFFFF", 80);
        this.addOwnTheme(3, "1", "", "#18191A", "#F2F7FA", 100);
        // The fifth built-in theme uses WenCang.ttf unless WidgetUtils.isTraditional is true, in
        // which case its font is empty.
        this.addOwnTheme(4, "2", WidgetUtils.isTraditional(this.context) ? "" : "WenCang.ttf", "#FFFFFF", "4", 100);
        this.addOwnTheme(5, "3", "", "#FFFFFF", "24", 100);
        this.addOwnTheme(6, "4", "", "#18191A", "#0D18191A", 100);

        // Saved before update so the reload through getAllThemeList includes the rebuilt entries.
        WidgetUtils.setOwnThemeList(this.context, mOwnThemeList);

        this.update();
    }

    public void update() {
        mAllThemeList = WidgetUtils.getAllThemeList(this.context);
        this.notifyDataSetChanged();
    }


    /**
     * Inserts at index, which must lie between 0 and the current size. The background value is
     * stored under both "background" and "background_thumbnail", and initView reads only the
     * latter.
     */
    public void addOwnTheme(int index, String type, String font, String textColor, String background, int transparency) {
        JSONObject theme = new JSONObject();

        theme.put("type", type);
        theme.put("font", font);
        theme.put("textColor", textColor);
        theme.put("background", background);
        theme.put("background_thumbnail", background);
        theme.put("transparency", transparency);

        mOwnThemeList.add(index, theme);
    }

    public void addCustomTheme(JSONObject theme) {
        // Null or empty themes are ignored, with nothing saved or refreshed.
        if (theme == null || theme.size() == 0) {
            return;
        }
        // Appends to the stored custom list, saves it, then reloads the combined list; selectIndex
        // is left unchanged.
        List<JSONObject> customThemeList = WidgetUtils.getCustomThemeList(this.context);
        customThemeList.add(theme);

        WidgetUtils.setCustomThemeList(this.context, customThemeList);
        mAllThemeList = WidgetUtils.getAllThemeList(this.context);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(WidgetFragment.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(WidgetFragment.OnItemClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Holds one item's views for initView; the main, background and check views are used without
     * null checks.
     */
    public class ViewHolder {
        protected View itemView;
        protected QMUIRadiusImageView2 itemBgView;
        protected ImageView itemCheckView;
        protected TextView itemContentView;
        protected TextView itemSrcView;
        protected TextView itemDayView;
        protected View itemDividerView;
    }
}
