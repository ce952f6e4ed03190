package com.syronor.melsavan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syronor.melsavan.widget.WidgetUtils;

/**
 * The app's launcher Activity. In the full app the uni-app runtime (a host program, not rebuilt
 * here) shows its pages in it; this plain stand-in shows the quotation the widget opened it with
 * (extra widget_current_quotation), or the app's name.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.app_name);
        String quotation = getIntent().getStringExtra(WidgetUtils.WIDGET_CURRENT_QUOTATION);
        if (quotation != null) {
            JSONObject object = JSON.parseObject(quotation);
            textView.setText(object.getString("content"));
        }
        setContentView(textView);
    }
}
