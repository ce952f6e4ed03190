package com.melsavan.uniplugin_video.utils;

import android.content.Context;

import java.io.File;

import iknow.android.utils.BaseUtils;

/**
 * The module's cache folder, under the app context that BaseUtils keeps.
 */
public class StorageUtil {

    /**
     * The external cache dir, or the internal one when there is no external storage.
     */
    public static String getCacheDir() {
        Context context = BaseUtils.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes everything inside the folder, and keeps the folder itself. False when something
     * could not be deleted.
     */
    public static boolean delFiles(String path) {
        File[] files = new File(path).listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleted &= delFiles(file.getAbsolutePath());
                }
                deleted &= file.delete();
            }
        }
        return deleted;
    }
}
