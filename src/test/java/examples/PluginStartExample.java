/*
 * Runs the speech, Umeng and video modules in turn against one MainActivity and one
 * UniSDKInstance. The instance field of each module is assigned by hand before init. Results are
 * read from Robolectric shadows, such as the spoken text and started intents, or from callbacks
 * that the test waits for. They are printed, not asserted.
 */
package examples;

import com.melsavan.uniplugin_speech.SpeechModule;
import com.melsavan.uniplugin_umeng.UmengModule;
import com.melsavan.uniplugin_video.VideoModule;
import com.syronor.melsavan.MainActivity;
import com.syronor.melsavan.TestSupport;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-ins' start: does the uni-app runtime's part (an Activity, the instance given to each
 * module) and calls each module's JS methods as JavaScript would, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStartExample {

    @Test
    public void callModules() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);

        SpeechModule speech = new SpeechModule();
        speech.mUniSDKInstance = instance;
        speech.init();
        speech.say("你好\n世界");
        // Reads the text last spoken by the newest TextToSpeech instance the shadow has recorded.
        System.out.println("speech.say spoke: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        speech.startTextToSpeechSettingPage();
        // The settings page is opened with an intent, and only its action is printed.
        System.out.println("speech.startTextToSpeechSettingPage opened: " + shadowOf(activity).getNextStartedActivity().getAction());
        speech.destroy();

        UmengModule umeng = new UmengModule();
        umeng.mUniSDKInstance = instance;
        umeng.init();
        umeng.eventTrig("open_page", Collections.singletonMap("page", "home"));
        umeng.eventTrig("share");
        System.out.println("umeng.init and eventTrig done");

        VideoModule video = new VideoModule();
        video.mUniSDKInstance = instance;
        video.init();
        File input = new File(activity.getCacheDir(), "in.mp4");
        // Makes a 3-second, 320x240, 10 fps test-pattern clip with the ffmpeg found on the PATH.
        // ProcessBuilder.start throws IOException when there is none.
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=10",
                "-pix_fmt", "yuv420p", input.getAbsolutePath()).inheritIO().start().waitFor();
        // A one-element array lets the lambdas store the callback value. It is set back to null
        // between calls so that each wait sees its own answer.
        Object[] answer = new Object[1];
        video.runFFmpegRxJava("ffmpeg -y -ss 1 -i " + input + " -t 1.5 -c copy", false, data -> answer[0] = data);
        TestSupport.idleUntil(() -> answer[0] != null);
        System.out.println("video.runFFmpegRxJava callback: " + answer[0]);
        answer[0] = null;
        // A missing input file must still reach the callback, or the wait below never ends.
        video.runFFmpegRxJava("ffmpeg -y -i missing.mp4", false, data -> answer[0] = data);
        TestSupport.idleUntil(() -> answer[0] != null);
        System.out.println("video.runFFmpegRxJava (bad input) callback: " + answer[0]);
        video.openVideoTrimmer(data -> System.out.println("video.openVideoTrimmer callback: " + data));
        // The trimmer is started for a result, so it is read from the shadow's record of
        // activities started for result.
        System.out.println("video.openVideoTrimmer opened: " + shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        video.clearCache();
        System.out.println("video.clearCache done");
        video.destroy();
    }
}
