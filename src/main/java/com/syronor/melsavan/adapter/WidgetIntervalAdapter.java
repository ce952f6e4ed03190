/*
 * Offers a fixed list of refresh intervals, each a localized label paired with a value in
 * milliseconds, and marks one of them as selected. The constructor rebuilds the static list from
 * string resources. A tap selects the tapped entry, looks up its position and passes both to the
 * OnSwapItemClick listener. getDatas lets callers read the intervals without holding an adapter.
 */
package com.syronor.melsavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetIntervalAdapter extends RecyclerView.Adapter<WidgetIntervalAdapter.ItemViewHolder> {
    /**
     * Static, so each new adapter or update replaces the list that getDatas returns to every
     * caller.
     */
    private static List<JSONObject> intervalList;
    private Context context;
    protected ItemViewHolder.OnSwapItemClick mOnSwapItemClick;
    /**
     * Position of the checked row. It becomes -1 when select is given an entry that is not in the
     * list, and then no row is checked.
     */
    private int selectIndex = 0;

    public WidgetIntervalAdapter(Context context) {
        this.context = context;

        intervalList = buildIntervalList(context);
    }

    public static List<JSONObject> getDatas(Context context) {
        if (intervalList == null || intervalList.size() == 0) {
            // When no list has been built yet, a fresh one is returned without being stored.
            return buildIntervalList(context);
        }

        return intervalList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_list_item, parent, false);
        final ItemViewHolder vh = new ItemViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (mOnSwapItemClick != null) {
                    select(vh.data);

                    // The position is found with indexOf in the current list rather than taken
                    // from the holder.
                    int position = intervalList.indexOf(vh.data);

                    mOnSwapItemClick.onItemClick(vh.data, position);
                }
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        initViewItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return intervalList == null ? 0 : intervalList.size();
    }

    private static List<JSONObject> buildIntervalList(Context context) {
        List<JSONObject> array = new ArrayList<>();
        // Values are in milliseconds: 24*60*60*1000 is 86,400,000 for a day, and the list runs
        // down to 60*1000, or 60,000, for a minute. Labels come from string resources and are
        // placed into the JSON text inside single quotes.
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_day) + "', 'value': " + (24 * 60 * 60 * 1000) + " }"));
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_hour_12) + "', 'value': " + (12 * 60 * 60 * 1000) + " }"));
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_hour_6) + "', 'value': " + (6 * 60 * 60 * 1000) + " }"));
        // One hour is 60*60*1000, which is 3,600,000.
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_hour_1) + "', 'value': " + (1 * 60 * 60 * 1000) + " }"));
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_minute_30) + "', 'value': " + (30 * 60 * 1000) + " }"));
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_minute_10) + "', 'value': " + (10 * 60 * 1000) + " }"));
        array.add(JSONObject.parseObject("{ 'label': '" + context.getResources().getString(R.string.widget_interval_minute_1) + "', 'value': " + (60 * 1000) + " }"));

        return array;
    }

    public void initViewItem(ItemViewHolder holder, int position) {
        JSONObject data = intervalList.get(position);

        holder.data = data;
        holder.title.setText(data.getString("label"));

        // Only the row at selectIndex shows the check mark; INVISIBLE keeps the row's layout the
        // same either way.
        if (position == selectIndex) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.INVISIBLE);
        }
    }

    public void update(List<JSONObject> dataArray) {
        // This replaces the shared static list but keeps selectIndex, so the check mark now marks
        // whatever entry sits at that position.
        intervalList = dataArray;

        notifyDataSetChanged();
    }

    public void select(JSONObject data) {
        if (intervalList == null) {
            return;
        }

        // indexOf returns -1 when data is not in the current list.
        selectIndex = intervalList.indexOf(data);

        notifyDataSetChanged();
    }

    public void setOnSwapItemClick(ItemViewHolder.OnSwapItemClick l) {
        this.mOnSwapItemClick = l;
    }

    /**
     * 内部类
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView checked;
        JSONObject data;
        public OnSwapItemClick mOnSwapItemClick;

        public interface OnSwapItemClick {
            void onItemClick(JSONObject object, int position);
        }

        public ItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.item_title);
            checked = view.findViewById(R.id.event_item_checked);
        }
    }
}
