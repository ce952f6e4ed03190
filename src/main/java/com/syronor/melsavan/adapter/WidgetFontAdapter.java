/*
 * Shows a fixed set of eight font choices as icon tiles and tracks one selected index. Each entry
 * pairs a font file name with an icon file that is read from the app's main path. Binding marks
 * the tile at selectIndex. A tap reports the position and file name to the listener, then moves
 * the selection with select. indexOf and selectFont map a file name back to its position.
 */
package com.syronor.melsavan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.syronor.melsavan.R;
import com.syronor.melsavan.fragment.WidgetFragment;
import com.syronor.melsavan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetFontAdapter extends RecyclerView.Adapter<WidgetFontAdapter.CheckViewHolder> {
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Static and filled once when the class loads. Entry 0 has an empty file name; each of the
     * others names a font file.
     */
    private static List<JSONObject> mArray;

    static {
        mArray = new ArrayList<>();
        mArray.add(JSONObject.parseObject("{ file: '', icon: 'default.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'BEBAS.ttf', icon: 'bold.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'WenCang.ttf', icon: 'WenCang.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'YouSheBiaoTiHei.ttf', icon: 'YouSheBiaoTiHei.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'HappyZcool-2016.ttf', icon: 'HappyZcool-2016.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'xiaowei.otf', icon: 'xiaowei.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'QingSongShouShuTi.ttf', icon: 'ShouShuTi.png' }"));
        mArray.add(JSONObject.parseObject("{ file: 'MaoKenTangYuan.ttf', icon: 'MaoKenTangYuan.png' }"));
    }

    public int indexOf(String file) {
        // Concatenating with an empty string turns null into the text null, which matches no
        // entry, so indexOf(null) returns -1, while indexOf("WenCang.ttf") returns 2.
        String name = file + "";

        // the entries are font objects, so match on their file name
        for (int i = 0; i < mArray.size(); i++) {
            if (name.equals(mArray.get(i).getString("file"))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Index of the marked tile; it starts at 0, the first entry.
     */
    private int selectIndex = 0;
    private WidgetFragment.OnCustomItemClickListener mOnItemClickListener;

    public WidgetFontAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mArray.size();
    }

    @Override
    public void onBindViewHolder(final CheckViewHolder holder, final int position) {
        String mainPath = CommonUtils.getMainPath(mContext);
        JSONObject object = getSelectFont(position);
        String file = object.getString("file");
        // Icons are loaded from disk under the main path. If the file is missing, createFromPath
        // gives null and the tile shows no image.
        String path = mainPath + "www/static/theme-edit/icon-font/" + object.getString("icon");

        holder.checkItemView.setImageDrawable(Drawable.createFromPath(path));
        holder.checkItemView.setVisibility(View.VISIBLE);
        holder.checkView.setSelected(position == selectIndex);
        holder.checkCheckedView.setVisibility(position == selectIndex ? View.VISIBLE: View.GONE);

        // The click handler is attached only if a listener was set before this bind; tiles bound
        // earlier get a handler only when they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(position, file);
                    // The check mark is shown at once, then select redraws every tile so that only
                    // the new index stays marked.
                    holder.checkCheckedView.setVisibility(View.VISIBLE);
                    select(position);
                }
            });
        }
    }

    public void select(int index) {
        selectIndex = index;

        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public JSONObject getSelectFont(int index) {
        return mArray.get(index);
    }

    /**
     * An unknown file name leaves the selection unchanged; unlike indexOf, a null file throws a
     * NullPointerException here.
     */
    public void selectFont(String file) {
        for (int i = 0; i < mArray.size(); i++) {
            if (file.equals(mArray.get(i).getString("file"))) {
                select(i);

                break;
            }
        }
    }

    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout checkView;
        public QMUIRadiusImageView2 checkItemView;
        public ImageView checkCheckedView;

        public CheckViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.root_id);
            checkItemView = itemView.findViewById(R.id.check_item);
            checkCheckedView = itemView.findViewById(R.id.check_checked);
        }
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every tile uses the same layout; getItemCount is fixed by the static list.
        return new CheckViewHolder(mLayoutInflater.inflate(R.layout.widget_check_item, parent, false));
    }

    public void setOnCustomItemClickListener(WidgetFragment.OnCustomItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
