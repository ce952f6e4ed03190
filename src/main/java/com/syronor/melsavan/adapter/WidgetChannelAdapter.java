/*
 * Shows a two-level channel picker: each outer row is a channel group, and its inner list is a
 * WidgetChannelItemAdapter. The selected channel ids live in one list that is shared with those
 * inner adapters. The constructor calls getCats, which fetches groups over HTTP with a signed
 * query; on success, a Handler on the constructing thread calls update. update puts a fixed group
 * first, runs the JSON text through WidgetUtils.toTraditional, and rebuilds the id list and name
 * map. A tap on a group row, an inner item or selectAll changes the selection; then
 * checkIsSelectedAll reports the full-or-not state to the OnSwapItemClick listener and every row
 * redraws.
 */
package com.syronor.melsavan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.R;
import com.syronor.melsavan.utils.CommonUtils;
import com.syronor.melsavan.utils.RecycleViewDivider;
import com.syronor.melsavan.utils.security.MD5;
import com.syronor.melsavan.widget.WidgetUtils;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WidgetChannelAdapter extends RecyclerView.Adapter<WidgetChannelAdapter.ItemViewHolder> {
    private OkHttpClient okHttpClient;
    private Context context;
    /**
     * Groups as parsed by update, each with a name and a data array of channels carrying id and
     * name. It is null until the first update, so getItemCount gives 0 and select and selectAll
     * return early.
     */
    private List<JSONObject> channelList;
    /**
     * Raw group list that the network callback writes on OkHttp's thread and that the Handler
     * passes to update.
     */
    private List<JSONObject> cats;
    /**
     * Selected channel ids. The same list object is handed to each row's inner adapter, whose taps
     * add and remove ids in it directly. updateCheckedIdList and selectAll may replace it with a
     * different list object.
     */
    private List<String> selectedChannelIdList = new ArrayList<>();
    /**
     * Every id across all groups, rebuilt by update; checkIsSelectedAll compares the selection's
     * size against its size.
     */
    private List<String> allChannelIdList = new ArrayList<>();
    /**
     * Id to display name, filled by update; entries are only added here, and update does not
     * remove old ones.
     */
    private Map<String, String> channelIdNameMap = new HashMap<>();
    protected ItemViewHolder.OnSwapItemClick mOnSelectAll;
    protected WidgetChannelItemAdapter channelItemAdapter;
    private RecycleViewDivider mRecycleViewDivider = null;
    /**
     * Stops getCats from starting a second request while one is in flight: it is set before
     * enqueue and reset in the callbacks.
     */
    private boolean loading = false;

    public WidgetChannelAdapter(Context context) {
        this.context = context;

        // The fetch starts at once, so if WidgetUtils.getAppInfo returns null for this context,
        // nothing loads.
        getCats();
    }

    public Map<String, String> getChannelIdNameMap() {
        return channelIdNameMap;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_tree_list, parent, false);
        final ItemViewHolder vh = new ItemViewHolder(view);

        // Tapping a group row toggles the whole group through select, using the group object
        // stored on the holder at bind time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(vh.data);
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
        return channelList == null ? 0 : channelList.size();
    }

    public void initViewItem(ItemViewHolder holder, int position) {
        JSONObject item = channelList.get(position);
        String name = item.getString("name");
        // A group's channels are kept as a JSON array string under data and are parsed again on
        // every bind.
        List<JSONObject> data = JSONObject.parseObject(item.getString("data"), List.class);
        // The button reads invert when every channel of the group is already selected: with group
        // ids 0, -8 and -15 all in the selection it shows invert, and one missing id switches it
        // to select all.
        boolean hasSelectedAll = true;

        holder.data = item;

        // The fixed first group from update has an empty name, so its header is hidden. A recycled
        // row shows it again for a named group.
        if (name == null || name.equals("")) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.title.setText(name);
        }

        for (JSONObject channel : data) {
            String id = channel.getString("id");
            int index = selectedChannelIdList.indexOf(id);

            if (index < 0) {
                hasSelectedAll = false;
            }
        }

        if (hasSelectedAll) {
            holder.checked.setText(R.string.widget_channel_select_invert);
        } else {
            holder.checked.setText(R.string.widget_channel_select_all);
        }

        initItemAdapter(holder);
    }

    protected void initItemAdapter(ItemViewHolder holder){
        if (holder.data == null) {
            return;
        }

        List<JSONObject> data = JSONObject.parseObject(holder.data.getString("data"), List.class);

        holder.list.setNestedScrollingEnabled(false);
        holder.list.setHasFixedSize(true);
        holder.list.setFocusable(false);
        holder.list.setLayoutManager(new LinearLayoutManager(context));

        // Each bind makes a new inner adapter; this field keeps only the one bound last.
        channelItemAdapter = new WidgetChannelItemAdapter(context);

        int color = context.getResources().getColor(R.color.colorBorder);

        // Each bind adds a divider. The row's own earlier one is removed first so rebinding does
        // not stack decorations.
        while (holder.list.getItemDecorationCount() > 0) {
            holder.list.removeItemDecorationAt(0);
        }

        mRecycleViewDivider = new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, color);
        holder.list.addItemDecoration(mRecycleViewDivider);
        holder.list.setAdapter(channelItemAdapter);
        // The shared selection list is passed in, so the inner adapter's toggles change
        // selectedChannelIdList in place before its callback runs.
        channelItemAdapter.update(data, selectedChannelIdList);
        channelItemAdapter.setOnSwapItemClick(new WidgetChannelItemAdapter.ItemViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(List<String> checkedIdList) {
                // Each inner tap hands the list back and redraws the whole outer list, which
                // rebinds every row.
                updateCheckedIdList(checkedIdList);
            }
        });
    }

    public void update(List<JSONObject> dataArray) {
        if (dataArray == null) {
            return;
        }

        List<JSONObject> cats = new ArrayList<>();
        // The fixed group always comes before the server groups and holds three fixed ids.
        JSONObject fixedGroup = JSONObject.parseObject("{ name: '', data: [{ id: '0', name: '推荐语录' }, { id: '-8', name: '我喜欢的' }, { id: '-15', name: '我的语录' }] }");

        cats.add(fixedGroup);
        cats.addAll(dataArray);

        // The whole list is serialized, converted as text by WidgetUtils.toTraditional, and parsed
        // back.
        String jsonDataString = WidgetUtils.toTraditional(context, JSONObject.toJSONString(cats));

        channelList = JSONObject.parseObject(jsonDataString, List.class);
        // Only the id list is reset here. Ids from every group, the fixed three included, are
        // added again in order, so an id that appears in two groups is counted twice.
        allChannelIdList.clear();

        for (JSONObject item : channelList) {
            String dataString = item.getString("data");

            // Each group's data string is converted again before its ids and names are read, so
            // the name map receives converted names.
            dataString = WidgetUtils.toTraditional(context, dataString);

            List<JSONObject> data = JSONObject.parseObject(dataString, List.class);

            for (JSONObject channel : data) {
                String id = channel.getString("id");
                String name = channel.getString("name");

                allChannelIdList.add(id);
                channelIdNameMap.put(id, name);
            }
        }

        // Reports the select-all state against the new totals before the redraw.
        checkIsSelectedAll();

        notifyDataSetChanged();
    }

    public void updateCheckedIdList(List<String> list) {
        if (list == null) {
            return;
        }

        // An empty list is replaced by a one-item list holding WidgetUtils.CHANNEL_GENERAL_ID, so
        // deselecting the last channel falls back to that id. Any other list becomes the selection
        // as given.
        if (list.size() == 0) {
            List<String> channelIdList = new ArrayList<>();
            channelIdList.add(WidgetUtils.CHANNEL_GENERAL_ID);
            selectedChannelIdList = channelIdList;
        } else {
            selectedChannelIdList = list;
        }

        checkIsSelectedAll();

        notifyDataSetChanged();
    }

    public List<String> getCheckedIdList() {
        return selectedChannelIdList;
    }

    public void select(JSONObject item) {
        if (channelList == null) {
            return;
        }

        List<JSONObject> data = JSONObject.parseObject(item.getString("data"), List.class);
        // Two passes: the first checks whether every channel of the group is selected. The second
        // removes them all in that case, or otherwise adds only the missing ones. Example: a group
        // of 0, -8 and -15 with only -8 selected adds 0 and -15.
        boolean deleteAll = true;

        for (JSONObject channel : data) {
            String id = channel.getString("id");
            int index = selectedChannelIdList.indexOf(id);

            if (index < 0) {
                deleteAll = false;
            }
        }

        for (JSONObject channel : data) {
            String id = channel.getString("id");
            int index = selectedChannelIdList.indexOf(id);

            if (deleteAll && index >= 0) {
                // remove with a String argument removes by value, not by index.
                selectedChannelIdList.remove(id);
            } else if (!deleteAll && index < 0) {
                selectedChannelIdList.add(id);
            }
        }

        checkIsSelectedAll();

        notifyDataSetChanged();
    }

    public void selectAll() {
        if (channelList == null) {
            return;
        }

        // The selection counts as full when its size equals the total, so a second selectAll
        // clears it down to the general id alone. Otherwise the selection becomes a new list of
        // every id, made by a JSON round trip, so later toggles leave allChannelIdList unchanged.
        boolean delete = (selectedChannelIdList.size() == allChannelIdList.size());

        if (delete) {
            selectedChannelIdList.clear();
            selectedChannelIdList.add(WidgetUtils.CHANNEL_GENERAL_ID);
        } else {
            selectedChannelIdList = JSONObject.parseObject(JSONObject.toJSONString(allChannelIdList), List.class);
        }

        checkIsSelectedAll();

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void checkIsSelectedAll() {
        if (selectedChannelIdList == null || allChannelIdList == null) {
            return;
        }

        // Only sizes are compared: with 3 fixed ids plus 5 server ids, any 8 selected ids report
        // true, and an empty selection reports false.
        boolean all = (selectedChannelIdList.size() > 0 && selectedChannelIdList.size() == allChannelIdList.size());

        if (mOnSelectAll != null) {
            mOnSelectAll.onItemClick(all);
        }
    }

    public void setOnSelectAll(ItemViewHolder.OnSwapItemClick l) {
        mOnSelectAll = l;
    }

    private void getCats() {
        try {
            JSONObject appInfo = WidgetUtils.getAppInfo(context);

            if (appInfo == null || this.loading) {
                return;
            }

            this.loading = true;

            // TreeMap keeps the parameters in key order, so the query string, and the signature
            // computed over it, come out the same for the same app info.
            Map<String, String> params = new TreeMap<>();

            params.put("channel", appInfo.getString("channel"));
            params.put("device", appInfo.getString("device"));
            params.put("lang", appInfo.getString("language"));
            params.put("os", appInfo.getString("system"));
            params.put("platform", appInfo.getString("platform"));
            params.put("uuid", appInfo.getString("uuid"));
            params.put("version", appInfo.getString("version"));
            params.put("vip", String.valueOf(0));

            String query = CommonUtils.queryParams(params);
            String key = "SIGNING_SALT_PLACEHOLDER";
            // The token is the MD5 of the query followed by a fixed key, and it is sent as tk.
            String token = MD5.encode(query + key);
            String getCatsUrl = "https://api.quotes.example/get_cats?" + query + "&tk=" + token;

            if (this.okHttpClient == null) {
                this.okHttpClient = new OkHttpClient();
            }

            Request request = new Request.Builder()
                    .url(getCatsUrl)
                    .build();
            Call call = this.okHttpClient.newCall(request);
            // Built with no Looper argument, the Handler binds to the thread that runs the
            // constructor, so update and notifyDataSetChanged run there and not on OkHttp's
            // callback thread.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1) { // 加载成功
                        update(cats);
                    }
                }
            };

            call.enqueue(new dc.squareup.okhttp3.Callback(){
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("getQuotations", "onFailure: ",e);

                    loading = false;
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // body().string() reads the whole response; an empty body skips parsing and
                    // leaves loading set.
                    String result = response.body().string();

                    if (!result.isEmpty()) {
                        try {
                            JSONObject object = JSON.parseObject(result);
                            String data = object.getString("data");

                            // The data field is parsed as a list of group objects and stored in
                            // cats before the Handler message is sent.
                            cats = JSONObject.parseObject(data, List.class);

                            Message msg = new Message();
                            msg.what = 1;
                            // A what value of 1 is the only message the Handler acts on.
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        loading = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部类
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View header;
        public TextView title;
        public TextView checked;
        public RecyclerView list;

        /**
         * Group object last bound to this row; the row click listener and initItemAdapter read it
         * back.
         */
        JSONObject data;
        public OnSwapItemClick mOnSwapItemClick;

        /**
         * Receives true when the selection is full; the outer adapter calls it through
         * setOnSelectAll.
         */
        public interface OnSwapItemClick {
            void onItemClick(boolean all);
        }

        public ItemViewHolder(View view) {
            super(view);

            header = view.findViewById(R.id.item_header);
            title = view.findViewById(R.id.item_title);
            checked = view.findViewById(R.id.item_check);
            list = view.findViewById(R.id.list);
        }
    }
}
