package com.melsavan.uniplugin_video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The shared Pictures folder, made when missing.
     */
    public static String getPicturesDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        createDirectory(dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }

    /**
     * Where the uni-app runtime unpacks this app: apps/__UNI__APPID00/ beside the external files
     * dir, ending in a separator.
     */
    public static String getMainPath(Context context) {
        String path = context.getExternalFilesDir("").getAbsolutePath();
        return path.replace("files", "apps/__UNI__APPID00/");
    }

    /**
     * Writes the bitmap in the given format, making the file's folder when missing. False for a
     * null bitmap or a failed write.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        createDirectory(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
