/*
 * Stand-in for the uni-app SDK's UniDestroyableModule (the uni-app runtime is a host program that
 * is not rebuilt here). The runtime sets mUniSDKInstance, forwards its Activity's results to
 * onActivityResult and calls destroy when the page goes away.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniDestroyableModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void destroy();
}
