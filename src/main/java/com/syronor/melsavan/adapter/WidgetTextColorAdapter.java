/*
 * Shows a fixed palette of hex color strings as swatches in a RecyclerView and tracks which one is
 * selected. onBindViewHolder paints each swatch from the shared static list and shows the check
 * mark on the item at selectIndex. On tap it reports the position and hex string to the listener,
 * then moves the selection with select, which redraws every item. selectColor and indexOf map a
 * hex string back to its position. The palette is static and shared by all instances, while the
 * selection belongs to each instance.
 */
package com.syronor.melsavan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.syronor.melsavan.R;
import com.syronor.melsavan.fragment.WidgetFragment;

import java.util.Arrays;
import java.util.List;

public class WidgetTextColorAdapter extends RecyclerView.Adapter<WidgetTextColorAdapter.CheckViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private WidgetFragment.OnCustomItemClickListener mOnItemClickListener;

    /**
     * Position of the selected swatch; it starts at the first entry and is not range-checked when
     * set through select.
     */
    private int selectIndex = 0;

    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout checkView;
        public QMUIRadiusImageView2 checkItemView;
        public ImageView checkCheckedView;

        public CheckViewHolder(View view) {
            super(view);
            this.checkView = view.findViewById(R.id.root_id);
            this.checkItemView = view.findViewById(R.id.check_item);
            this.checkCheckedView = view.findViewById(R.id.check_checked);
        }
    }

    /**
     * List order defines the positions used by select, getSelectColor and indexOf; lookups compare
     * exact strings, so letter case and the leading '#' must match.
     */
    private static List<String> mArray = Arrays.asList("#FFFFFF", "#000000", "#FFF0F7", "#FFF6F7", "#FFF2F2", "#FFD6E7", "#FF99E0", "#FFADD2", "#FF00CC", "#FFCCC7", "#FF85C0", "#FFE7BA", "#FFF1B8", "#FFFFB8", "#FFCB98", "#FFDA77", "#FF7875", "#FFC069", "#FFD666", "#FFF566", "#FFA940", "#FFC53D", "#FFEC3D", "#FFBF2A", "#FF1B1B", "#FF561B", "#FF8800", "#FFD700", "#FFE400", "#FEF3AD", "#FEED85", "#FAFAFA", "#FA8C16", "#FAAD14", "#F5222D", "#EFDBFF", "#EDFF9A", "#EB2F96", "#E8E8E8", "#E3608F", "#D9F7BE", "#D7110D", "#D6E4FF", "#D46B08", "#D48806", "#D4B106", "#CF1322", "#C41D7F", "#C2C2C2", "#BAE7FF", "#B5F5EC", "#B37FEB", "#A8071A", "#A200FF", "#95DE64", "#9254DE", "#873800", "#874D00", "#876800", "#85A5FF", "#820014", "#780650", "#777777", "#722ED1", "#6C6C6C", "#69C0FF", "#5CDBD3", "#597EF7", "#531DAB", "#52C41A", "#47FF2F", "#40A9FF", "#3B1910", "#389E0D", "#2FA6FF", "#2FC7FF", "#2F54EB", "#2FFFC2", "#295AD1", "#237804", "#22075E", "#1D39C4", "#1890FF", "#13C2C2", "#13282D", "#135200", "#08979C", "#0684BD", "#061178", "#04794B", "#0050B3", "#003A8C", "#006D75", "#00474F");

    public int indexOf(String v) {
        // Returns -1 when the value is absent; a null argument becomes the text "null" through
        // String.valueOf, so it also gives -1 instead of throwing.
        return mArray.indexOf(String.valueOf(v));
    }

    public WidgetTextColorAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mArray.size();
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int position) {

        final String color = this.getSelectColor(position);

        int colorInt = Color.parseColor(color);

        // The parsed #RRGGBB value fills a 50 by 50 bitmap that becomes the swatch image.
        BitmapDrawable bitmapDrawable = QMUIDrawableHelper.createDrawableWithSize(mContext.getResources(), 50, 50, 0, colorInt);
        holder.checkItemView.setImageDrawable(bitmapDrawable);

        // Only the first swatch gets a border; the width is reset to 0 for other positions because
        // a recycled holder could keep the border from position 0.
        if (position == 0) {
            holder.checkItemView.setBorderWidth(1);
        } else {
            holder.checkItemView.setBorderWidth(0);
        }
        holder.checkItemView.setVisibility(View.VISIBLE);
        holder.checkView.setSelected(position == this.selectIndex);
        holder.checkCheckedView.setVisibility(position == this.selectIndex ? View.VISIBLE : View.GONE);

        // With no listener set, no click handler is attached, so the selection changes only
        // through select or selectColor.
        if (this.mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position, color);

                    // Shows the check at once; select then rebinds all items, which hides the
                    // check on the previously selected swatch.
                    holder.checkCheckedView.setVisibility(View.VISIBLE);

                    select(position);
                }
            });
        }
    }

    /**
     * 更新选中
     *
     * @param index 选择索引
     */
    public void select(int index) {
        this.selectIndex = index;
        // Both the old and new selected positions need redrawing, so every item is rebound.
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

    /**
     * 获取当前选择的色值
     *
     * @param index 索引
     * @return String
     */
    public String getSelectColor(int index) {
        // Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
        return mArray.get(index);
    }

    public void selectColor(String color) {

        // Linear search that stops at the first exact match; a color not in the palette leaves the
        // selection and display unchanged, and a null color throws when equals is called on it.
        for (int i = 0; i < mArray.size(); i++) {
            if (color.equals(mArray.get(i))) {
                this.select(i);
                break;
            }
        }
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(mLayoutInflater.inflate(R.layout.widget_check_item, parent, false));
    }

    public void setOnCustomItemClickListener(WidgetFragment.OnCustomItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
