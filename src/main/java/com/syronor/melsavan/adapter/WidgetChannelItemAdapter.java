/*
 * Lists one group's channels, puts a check mark on the selected ones, and toggles a channel's id
 * on tap. The selection list that update receives is kept by reference, so select adds or removes
 * ids in the caller's list, and the whole list is then passed to the OnSwapItemClick listener. The
 * item list is static, so every instance shares it, and getDatas returns it.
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

public class WidgetChannelItemAdapter extends RecyclerView.Adapter<WidgetChannelItemAdapter.ItemViewHolder> {
    private static List<JSONObject> channelItemList;
    private Context context;
    protected ItemViewHolder.OnSwapItemClick mOnSwapItemClick;
    /**
     * update replaces this with the caller's list; it starts empty, so a bind before update shows
     * nothing checked.
     */
    private List<String> selectedChannelList = new ArrayList<>();

    public static List<JSONObject> getDatas() {
        return channelItemList;
    }

    public WidgetChannelItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_list_item, parent, false);
        final ItemViewHolder vh = new ItemViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set. After that, the tapped id is toggled
                // and the full current selection is reported.
                if (mOnSwapItemClick != null) {
                    select(vh.data);

                    if (mOnSwapItemClick != null) {
                        mOnSwapItemClick.onItemClick(selectedChannelList);
                    }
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
        return channelItemList == null ? 0 : channelItemList.size();
    }

    public void initViewItem(ItemViewHolder holder, int position) {
        JSONObject item = channelItemList.get(position);
        String id = item.getString("id");

        holder.data = item;
        holder.title.setText(item.getString("name"));

        // INVISIBLE rather than GONE keeps the check mark's space, so checked and unchecked rows
        // have the same layout.
        if (selectedChannelList.indexOf(id) >= 0) {
            holder.checked.setVisibility(View.VISIBLE);
        } else {
            holder.checked.setVisibility(View.INVISIBLE);
        }
    }

    public void update(List<JSONObject> dataArray, List<String> checkedIdList) {
        channelItemList = dataArray;
        selectedChannelList = checkedIdList;

        notifyDataSetChanged();
    }

    public void select(JSONObject item) {
        if (channelItemList == null) {
            return;
        }

        String id = item.getString("id");
        int index = selectedChannelList.indexOf(id);

        if (index >= 0) {
            // This removes by the index found above. Tapping the same row again adds the id back
            // at the end of the list.
            selectedChannelList.remove(index);
        } else {
            selectedChannelList.add(id);
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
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
            void onItemClick(List<String> checkedIdList);
        }

        public ItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.item_title);
            checked = view.findViewById(R.id.event_item_checked);
        }
    }
}
