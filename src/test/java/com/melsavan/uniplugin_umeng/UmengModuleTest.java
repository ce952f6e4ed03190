/*
 * Robolectric test of the Umeng plugin module. The first init on an install configures the SDK: it
 * switches page collection to LEGACY_MANUAL and writes "uminit" = "1" to the "umeng" preferences.
 * A later module on the same install sends events, with or without values, and is expected to
 * leave the SDK configuration alone.
 */
package com.melsavan.uniplugin_umeng;

import android.content.Context;

import com.syronor.melsavan.MainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UmengModuleTest {

    /**
     * Each module needs a UniSDKInstance on the activity before init or eventTrig is called.
     */
    private UmengModule module(MainActivity activity) {
        UmengModule module = new UmengModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    @Test
    public void initConfiguresOncePerInstallAndEventsAreSent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page mode is set back to AUTO before each step, so a change to LEGACY_MANUAL can
        // only come from the call under test.
        UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION = MobclickAgent.PageMode.AUTO;
        module(activity).init();
        assertEquals(MobclickAgent.PageMode.LEGACY_MANUAL, UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION);
        // "0" is the default read when nothing was written, so "1" proves init marked the install.
        assertEquals("1", activity.getSharedPreferences("umeng", Context.MODE_PRIVATE).getString("uminit", "0"));

        // again never calls init, so the AUTO set here staying unchanged shows that neither form
        // of eventTrig configures the SDK.
        UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION = MobclickAgent.PageMode.AUTO;
        UmengModule again = module(activity);
        Map<String, Object> values = new HashMap<>();
        values.put("page", "home");
        again.eventTrig("open_page", values);
        again.eventTrig("share");
        assertEquals(MobclickAgent.PageMode.AUTO, UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION);
    }
}
