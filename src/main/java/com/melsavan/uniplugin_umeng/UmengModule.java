/*
 * Sends analytics events from uni-app JavaScript to the Umeng SDK. init configures the SDK only
 * while a SharedPreferences flag is unset, then marks this instance ready. eventTrig runs init on
 * first use, turns its values into a map through JSON text, and reports the event with or without
 * attributes.
 */
package com.melsavan.uniplugin_umeng;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.HashMap;
import java.util.Map;

public class UmengModule extends UniDestroyableModule {

    boolean isInit = false;

    @UniJSMethod(uiThread = true)
    public void init() {
        Context mContext = mUniSDKInstance.getContext();
        if (mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            SharedPreferences sp = mActivity.getSharedPreferences("umeng", Context.MODE_PRIVATE);
            // The "uminit" flag persists across launches, so after the first setup later init
            // calls, in any run, skip configuration and only set isInit.
            if (sp.getString("uminit", "0").equals("0")) {
                UMConfigure.init(mActivity, UMConfigure.DEVICE_TYPE_PHONE, "");
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
                UMConfigure.setProcessEvent(true);
                // commit writes the flag synchronously before init continues.
                sp.edit().putString("uminit", "1").commit();
            }

            isInit = true;
        }
    }


    @UniJSMethod(uiThread = true)
    public void eventTrig(String eventId, Object  values) {
        Context mContext = mUniSDKInstance.getContext();
        // The values round-trip through fastjson text: a JS object {"a":1} becomes the map {a=1}
        // and goes to onEventObject, and a null parse result sends the bare event.
        String content = JSONObject.toJSONString(values);
        if (!isInit)
            init();

        try {
            Map<String, Object> valueMap = JSONObject.parseObject(content, HashMap.class);
            if (valueMap == null) {
                MobclickAgent.onEvent(mContext, eventId);
            } else {
                MobclickAgent.onEventObject(mContext, eventId, valueMap);
            }
        } catch (Exception e) {
            // When the text cannot be parsed into a map, the JSON text itself is sent as the event
            // label.
            if (content != null) {
                MobclickAgent.onEvent(mContext, eventId, content);
            }
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void eventTrig(String eventId) {
        // An empty map serializes to {} and parses back to an empty map, so this overload still
        // reports through onEventObject.
        eventTrig(eventId, new HashMap<>());
    }

    /**
     * Nothing is released here; the SDK setup and the stored flag both outlive the module.
     */
    @Override
    public void destroy() {

    }
}
