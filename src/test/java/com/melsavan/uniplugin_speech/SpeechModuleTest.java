/*
 * Robolectric test of the speech plugin module through one life cycle. init builds a TextToSpeech
 * whose params take the system's default pitch and rate. say hands text to that engine,
 * startTextToSpeechSettingPage starts an activity, and destroy shuts the engine down. Each module
 * is given a UniSDKInstance built on the activity before any call.
 */
package com.melsavan.uniplugin_speech;

import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.syronor.melsavan.MainActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechModuleTest {

    @Test
    public void initSaySettingsPageAndDestroy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These secure settings are written before init, so the values 150 and 80 can only reach
        // the engine's params if init reads them from here.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.TTS_DEFAULT_PITCH, 150);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE, 80);
        SpeechModule module = new SpeechModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);

        module.init();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's parameter bundle is read by reflection from its mParams field.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        // A "\r\n" pair and a lone "\n" must each become one full-width comma, so the three lines
        // are spoken as one text and the pair does not give two commas.
        module.say("第一行\r\n第二行\n第三行");
        assertEquals("第一行，第二行，第三行", shadowOf(tts).getLastSpokenText());

        module.startTextToSpeechSettingPage();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        module.destroy();
        assertTrue(shadowOf(tts).isShutdown());

        // init never runs on this module, so destroy meets a module with no engine and passes only
        // if it does not throw.
        SpeechModule silent = new SpeechModule(); // a page that never spoke is closed
        silent.mUniSDKInstance = new UniSDKInstance(activity);
        silent.destroy();
    }
}
