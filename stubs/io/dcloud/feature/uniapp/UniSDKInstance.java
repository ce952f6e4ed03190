/*
 * Stand-in for the uni-app SDK's instance (the uni-app runtime is a host program that is not
 * rebuilt here). The runtime gives each module its instance; getContext() is the app's Activity.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
