/*
 * Robolectric tests of the video plugin module running real ffmpeg commands, blurring images,
 * clearing its cache folders and driving the select-then-trim activity flow. Each test gets a
 * fresh activity and a module after init, which is expected to create the blur and trim cache
 * folders. It also gets a three-second clip that the host's ffmpeg tool must render. Answers
 * arrive on callbacks that add to results. Work finished off the main thread is awaited with
 * TestSupport.idleUntil, which runs the main looper for up to ten seconds.
 */
package com.melsavan.uniplugin_video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.jaygoo.widget.RangeSeekBar;
import com.melsavan.uniplugin_video.features.select.VideoSelectActivity;
import com.melsavan.uniplugin_video.features.trim.VideoTrimActivity;
import com.melsavan.uniplugin_video.utils.ImageUtils;
import com.melsavan.uniplugin_video.utils.StorageUtil;
import com.syronor.melsavan.MainActivity;
import com.syronor.melsavan.TestSupport;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {
    private MainActivity activity;
    private VideoModule module;
    /**
     * Callback answers in arrival order, so a test waits for size n before reading answer n.
     */
    private final List<Object> results = new ArrayList<>();
    private File video;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = new VideoModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.init();
        video = new File(activity.getCacheDir(), "in.mp4");
        // lavfi's testsrc generates a 320x240 pattern at 10 fps for 3 s, which is 30 frames. -y
        // overwrites a file left by an earlier test.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=10",
                "-pix_fmt", "yuv420p", video.getAbsolutePath()).inheritIO().start();
        // waitFor blocks until ffmpeg exits, and a non-zero exit code, such as from a failed
        // encode, fails every test here.
        assertEquals(0, ffmpeg.waitFor());
    }

    private String cache(String dir) {
        // The path the module is expected to use, built by appending the dir constant to the
        // storage cache dir.
        return StorageUtil.getCacheDir() + dir;
    }

    @Test
    public void ffmpegCommandSavesVideoOrAnswersFalse() throws Exception {
        assertTrue(new File(cache(VideoModule.BLUR_DIR)).isDirectory());
        assertTrue(new File(cache(VideoModule.TRIM_DIR)).isDirectory());

        // The command names no output file. With false, the module is expected to write into the
        // blur folder under a video_cache_ name and answer that path. The command starts at 1 s
        // and stream-copies 1.5 s, so the file is not empty.
        module.runFFmpegRxJava("ffmpeg -y -ss 1 -i " + video + " -t 1.5 -c copy", false, results::add);
        TestSupport.idleUntil(() -> results.size() == 1);
        String saved = (String) results.get(0);
        assertTrue(saved.startsWith(cache(VideoModule.BLUR_DIR) + "/video_cache_"));
        assertTrue(new File(saved).length() > 0);

        // With true, the output is expected in the pictures directory under a video_ name instead.
        module.runFFmpegRxJava("ffmpeg -y -i " + video + " -t 1 -c copy", true, results::add);
        TestSupport.idleUntil(() -> results.size() == 2);
        assertTrue(((String) results.get(1)).startsWith(ImageUtils.getPicturesDirectory() + "/video_"));

        // The input file does not exist, so ffmpeg fails and the answer is Boolean false rather
        // than a path.
        module.runFFmpegRxJava("ffmpeg -y -i " + video + ".missing", false, results::add);
        TestSupport.idleUntil(() -> results.size() == 3);
        assertEquals(false, results.get(2));
    }

    @Test
    public void clearCacheEmptiesBlurAndTrimFolders() throws Exception {
        // One-byte files go in both folders. list() must still return an array afterwards, so
        // clearCache has to empty the folders without removing them.
        Files.write(new File(cache(VideoModule.BLUR_DIR), "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(cache(VideoModule.TRIM_DIR), "b.mp4").toPath(), new byte[]{1});
        module.clearCache();
        assertEquals(0, new File(cache(VideoModule.BLUR_DIR)).list().length);
        assertEquals(0, new File(cache(VideoModule.TRIM_DIR)).list().length);
    }

    @Test
    public void blurImageSavesDocImageAndAnswersNullForBadRadius() throws Exception {
        // blurImage reads from the main path, so the www files are unpacked and a bundled theme
        // image is copied into doc/ for the "_doc/" form of path.
        TestSupport.unpackWww(activity);
        String mainPath = ImageUtils.getMainPath(activity);
        File doc = new File(mainPath + "doc/photo.jpg");
        doc.getParentFile().mkdirs();
        Files.copy(new File(mainPath + "www/static/theme/bg-4.jpg").toPath(), doc.toPath());

        // "_doc/photo.jpg" resolves under mainPath + "doc/", and a path starting with "/" is read
        // from the www files. The third argument becomes the file name prefix.
        String blurred = module.blurImage("_doc/photo.jpg", 10, "photo");
        assertTrue(blurred.startsWith(cache(VideoModule.BLUR_DIR) + "/photo_"));
        assertTrue(new File(blurred).length() > 0);
        assertTrue(new File(module.blurImage("/static/theme/bg-4.jpg", 10, "bg")).exists());
        // Radius 10 gives a file and 30 gives null; only these two values are checked, not where
        // the limit lies.
        assertNull(module.blurImage("_doc/photo.jpg", 30, "photo"));
    }

    @Test
    public void videoTrimmerReturnsTrimmedPathToCallback() throws Exception {
        // openVideoTrimmer starts VideoSelectActivity for result with REQUEST_CODE. The test then
        // builds each started activity itself and passes each result back by hand.
        module.openVideoTrimmer(results::add);
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoModule.REQUEST_CODE, select.requestCode);
        VideoSelectActivity selectActivity = Robolectric.buildActivity(VideoSelectActivity.class, select.intent).setup().get();

        selectActivity.findViewById(R.id.video_select_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(selectActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Plays the file picker's part by answering with the clip's file Uri, after which the
        // select activity starts the trim activity for result.
        shadowOf(selectActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        ShadowActivity.IntentForResult trim = shadowOf(selectActivity).getNextStartedActivityForResult();
        // The shadow retriever only knows metadata registered for a path, so the 3000 ms duration
        // is added before the trim activity reads it.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        VideoTrimActivity trimActivity = Robolectric.buildActivity(VideoTrimActivity.class, trim.intent).setup().get();
        ((RangeSeekBar) trimActivity.findViewById(R.id.video_trim_seek_bar)).setProgress(1f, 2.5f);
        trimActivity.findViewById(R.id.video_trim_save).performClick();
        // Saving trims off the main thread, and the activity finishes once it has set its result.
        TestSupport.idleUntil(trimActivity::isFinishing);

        // The select activity is expected to pass the trim result on as its own result and finish.
        shadowOf(selectActivity).receiveResult(trim.intent, shadowOf(trimActivity).getResultCode(), shadowOf(trimActivity).getResultIntent());
        assertTrue(selectActivity.isFinishing());
        // The module's onActivityResult receives the select activity's result and calls the
        // callback with a file under the trim folder named trim_.
        module.onActivityResult(select.requestCode, shadowOf(selectActivity).getResultCode(), shadowOf(selectActivity).getResultIntent());
        String trimmed = (String) results.get(0);
        assertTrue(trimmed.startsWith(cache(VideoModule.TRIM_DIR) + "/trim_"));
        assertTrue(new File(trimmed).length() > 0);
    }

    @Test
    public void destroyStopsARunningJobBeforeItAnswers() throws Exception {
        // -re reads the generated 30 s input at its native rate, so the job is still running when
        // destroy comes about 300 ms later.
        module.runFFmpegRxJava("ffmpeg -y -re -f lavfi -i testsrc=duration=30:size=320x240:rate=10", false, results::add);
        Thread.sleep(300);
        module.destroy();
        // Twenty rounds of idling and 100 ms sleeps leave about two seconds for a late answer, and
        // none may arrive.
        for (int i = 0; i < 20; i++) {
            TestSupport.idleUntil(() -> true);
            Thread.sleep(100);
        }
        assertTrue(results.isEmpty());
    }
}
