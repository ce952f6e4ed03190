package com.syronor.melsavan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.syronor.melsavan.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Background picker. Position 0 is the entry for a photo from the album or the camera; the others
 * are presets in the forms the preview reads: "#colour", or a number naming
 * www/static/theme/bg-N.jpg, shown here by its thumbnail-N.jpg.
 */
public class WidgetBgAdapter extends RecyclerView.Adapter<WidgetBgAdapter.CheckViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private WidgetFragment.OnCustomItemClickListener mOnItemClickListener;

    private int selectIndex = -1;

    private static List<String> mArray = Arrays.asList("", "#18191A", "#FFFFFF", "#F2F7FA", "#2F54EB", "4", "24");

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

    public WidgetBgAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mArray.size();
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int position) {
        final String bg = mArray.get(position);

        Drawable drawable;
        if (position == 0) {
            // The album/camera entry is drawn as its own picture on a light tile.
            drawable = mContext.getResources().getDrawable(R.drawable.widget_bg_album);
            holder.checkItemView.setBackgroundColor(Color.parseColor("#F5F6F7"));
        } else if (bg.indexOf("#") == 0) {
            BitmapDrawable colorDrawable = QMUIDrawableHelper.createDrawableWithSize(mContext.getResources(), 50, 50, 0, Color.parseColor(bg));
            drawable = colorDrawable;
        } else {
            drawable = Drawable.createFromPath(CommonUtils.getMainPath(mContext) + "www/static/theme/thumbnail-" + bg + ".jpg");
        }
        holder.checkItemView.setImageDrawable(drawable);
        holder.checkView.setSelected(position == selectIndex);
        holder.checkCheckedView.setVisibility(position == selectIndex ? View.VISIBLE : View.GONE);

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position, bg);
                    // The album/camera entry is not kept as the selection: its photo may still
                    // be cancelled.
                    if (position != 0) {
                        select(position);
                    }
                }
            });
        }
    }

    public void select(int index) {
        this.selectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(mLayoutInflater.inflate(R.layout.widget_check_item, parent, false));
    }

    public void setOnCustomItemClickListener(WidgetFragment.OnCustomItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
