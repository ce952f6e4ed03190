package com.syronor.melsavan;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.syronor.melsavan.fragment.WidgetFragment;

/**
 * Settings screen of one widget: shows WidgetFragment with this Activity's extras (appWidgetId)
 * as its arguments.
 */
public class WidgetActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            WidgetFragment fragment = new WidgetFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
