/*
 * Gives uni-app JavaScript video and image tools. init makes blur and trim folders under the cache
 * directory, and clearCache empties them. openVideoTrimmer starts VideoSelectActivity, and
 * onActivityResult hands its "respond" string back to the stored callback. runFFmpegRxJava appends
 * an output path to an FFmpeg command and runs it through RxFFmpeg, and MyRxFFmpegSubscriber
 * reports the path or false. blurImage blurs an app image with RenderScript and returns the saved
 * file's path. The callback and save-path fields link each call to its later result, and a new
 * call overwrites them.
 */
package com.melsavan.uniplugin_video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.melsavan.uniplugin_video.features.select.VideoSelectActivity;
import com.melsavan.uniplugin_video.utils.ImageUtils;
import com.melsavan.uniplugin_video.utils.StorageUtil;

import iknow.android.utils.BaseUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

public class VideoModule extends UniDestroyableModule {

    /**
     * Marks results of the activity opened by openVideoTrimmer so onActivityResult can pick them
     * out.
     */
    public static int REQUEST_CODE = 1000;
    /**
     * Subfolder names appended to StorageUtil.getCacheDir(); init creates both and clearCache
     * empties both.
     */
    public static String BLUR_DIR = "/blur";
    public static String TRIM_DIR = "/trim";
    /**
     * Written by runFFmpegRxJava and read by the subscriber when the command ends, so only the
     * latest run's path and callback are reported.
     */
    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;
    private String runFFmpegRxJavaSavePath;
    UniJSCallback runFFmpegRxJavaCallback = null;
    UniJSCallback openVideoTrimmerCallback = null;

    @UniJSMethod(uiThread = true)
    public void init() {
        Context mContext = mUniSDKInstance.getContext();
        BaseUtils.init(mContext);
        String cacheFilePath = StorageUtil.getCacheDir();
        ImageUtils.createDirectory(cacheFilePath + BLUR_DIR);
        ImageUtils.createDirectory(cacheFilePath + TRIM_DIR);

    }

    @UniJSMethod(uiThread = true)
    public void clearCache() {
        // Failures while deleting are printed and then ignored, so JavaScript gets no error.
        try {
            // 临时存储文件目录
            String cacheFilePath = StorageUtil.getCacheDir();
            StorageUtil.delFiles(cacheFilePath + BLUR_DIR);
            StorageUtil.delFiles(cacheFilePath + TRIM_DIR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void openVideoTrimmer(UniJSCallback callback) {
        this.openVideoTrimmerCallback = callback;
        // The cast needs an Activity context to call startActivityForResult; the result comes back
        // through onActivityResult.
        Context mContext = mUniSDKInstance.getContext();
        Intent intent = new Intent(mContext, VideoSelectActivity.class);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
    }


    @UniJSMethod(uiThread = true)
    public void runFFmpegRxJava(String cmd, Boolean save2Pictures, UniJSCallback callback) {
        this.runFFmpegRxJavaCallback = callback;
        Context mContext = mUniSDKInstance.getContext();
        // The default target is the pictures folder, such as .../video_52341987.mp4, stamped with
        // milliseconds since boot.
        String savePath = ImageUtils.getPicturesDirectory() + "/video_" + SystemClock.elapsedRealtime() + ".mp4";
        // false or no flag writes to the blur cache instead of the pictures folder.
        if (!Boolean.TRUE.equals(save2Pictures))
            savePath = StorageUtil.getCacheDir() + BLUR_DIR + "/video_cache_" + SystemClock.elapsedRealtime() + ".mp4";

        runFFmpegRxJavaSavePath = savePath;
        // Outside an Activity the path is stored but no command runs, so the callback is never
        // invoked.
        if (mContext instanceof Activity) {
            cmd = cmd + " " + savePath;
            // The output path becomes the last argument and the line is then split on single
            // spaces: "-i in.mp4 -vf boxblur=5" gives five arguments ending with the path, and an
            // argument that holds a space is split apart.
            String[] commands = cmd.split(" ");
            // destroy disposes only the subscriber kept here, which is the one from the latest
            // call.
            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
            RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(myRxFFmpegSubscriber);
        }


    }


    /**
     * Runs off the UI thread and returns the saved file's path, or null outside an Activity or on
     * any exception.
     */
    @UniJSMethod(uiThread = false)
    public String blurImage(String imgUrl, float radius, String currentName) {
        Context mContext = mUniSDKInstance.getContext();
        if (mContext instanceof Activity) {
            RenderScript rs = null;
            try {
                String DOC_PATH = "www";
                String mainPath = ImageUtils.getMainPath(mContext);
                Bitmap mBitmap;
                Bitmap mBlurBgBmp;
                String strBlurBgFile = null;
                String image = mainPath;
                // "_doc/a.png" resolves to mainPath + "doc/a.png"; any other path, such as
                // "/static/a.png", resolves under www as mainPath + "www/static/a.png".
                if (imgUrl.indexOf("_doc") >= 0) {
                    image += imgUrl.replace("_doc", "doc");
                } else {
                    image += DOC_PATH + imgUrl;
                }
                mBitmap = BitmapFactory.decodeFile(image);
                // The blur writes into this mutable copy because the decoded bitmap is recycled
                // after use.
                mBlurBgBmp = mBitmap.copy(mBitmap.getConfig(), true);
                rs = RenderScript.create(mContext);
                Allocation overlayAllocation = Allocation.createFromBitmap(rs, mBitmap,
                        Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
                Allocation outAllocation = Allocation.createTyped(rs, overlayAllocation.getType());
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // ScriptIntrinsicBlur accepts radii above 0 up to 25; other values throw, and the
                // catch turns that into a null result.
                script.setRadius(radius);
                script.setInput(overlayAllocation);
                script.forEach(outAllocation);
                outAllocation.copyTo(mBlurBgBmp);
                overlayAllocation.destroy();
                outAllocation.destroy();
                script.destroy();
                mBitmap.recycle();
                // The name joins currentName and a boot-time stamp, such as
                // cover_52341987_bg_blur.jpg in the blur folder.
                String fileName = StorageUtil.getCacheDir() + BLUR_DIR + "/" + currentName + "_" + SystemClock.elapsedRealtime() + "_bg_blur.jpg";
                // strBlurBgFile stays null when saving fails, so the caller gets null.
                if (ImageUtils.saveBitmap(mBlurBgBmp, new File(fileName), Bitmap.CompressFormat.PNG)) {
                    strBlurBgFile = fileName;
                }

                return strBlurBgFile;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Destroying the context also releases what was made with it when a step failed.
                if (rs != null) rs.destroy();
            }
        }

        return null;
    }


    /**
     * Passes the RxFFmpeg outcome to the JS callback: the output path on finish, false on cancel
     * or error; progress is only logged.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        @Override
        public void onFinish() {
            Log.e("MyRxFFmpegSubscriber", "onFinish：" + runFFmpegRxJavaSavePath);
            if (null != runFFmpegRxJavaCallback)
                runFFmpegRxJavaCallback.invoke(runFFmpegRxJavaSavePath);
            // The media-scanner broadcast asks the gallery to index the new file, and it is sent
            // for cache output too.
            if (runFFmpegRxJavaSavePath != null) {
                Context mContext = mUniSDKInstance.getContext();
                // 最后通知图库更新
                mContext.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + runFFmpegRxJavaSavePath)));
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            Log.e("MyRxFFmpegSubscriber", "onProgress:" + progress);
        }

        @Override
        public void onCancel() {
            Log.e("MyRxFFmpegSubscriber", "onCancel");
            if (null != runFFmpegRxJavaCallback)
                runFFmpegRxJavaCallback.invoke(false);
        }

        @Override
        public void onError(String message) {
            Log.e("MyRxFFmpegSubscriber", "onError:" + message);
            if (null != runFFmpegRxJavaCallback)
                runFFmpegRxJavaCallback.invoke(false);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this module's request with a "respond" extra goes to the trimmer callback; any
        // other result goes to the superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e("VideoModule", "原生页面返回----" + data.getStringExtra("respond"));
            openVideoTrimmerCallback.invoke(data.getStringExtra("respond"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void destroy() {
        // Disposing ends the latest FFmpeg subscription, so its callbacks no longer fire after the
        // module is gone.
        if (null != myRxFFmpegSubscriber) {
            myRxFFmpegSubscriber.dispose();
        }

    }
}
