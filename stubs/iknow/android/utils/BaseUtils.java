/*
 * Stand-in for BaseUtils of the video trimmer's utils library (iknow.android.utils, not served by
 * the registries reached here): keeps the app context for code that has none at hand.
 */
package iknow.android.utils;

import android.content.Context;

public class BaseUtils {
    private static Context context;

    public static void init(Context context) {
        BaseUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
