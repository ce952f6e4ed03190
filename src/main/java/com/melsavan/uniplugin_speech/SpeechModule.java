/*
 * Gives uni-app JavaScript text-to-speech through the Speech library. init sets up the shared
 * engine with the system's default pitch and rate. say speaks text and runs init on first use, and
 * startTextToSpeechSettingPage opens the system TTS settings screen. The isInit flag links these
 * calls and tells destroy whether there is an engine to shut down.
 */
package com.melsavan.uniplugin_speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import net.gotev.speech.Speech;
import net.gotev.speech.TextToSpeechCallback;

public class SpeechModule extends UniDestroyableModule {
    /**
     * Set only after init has found an Activity context and built the engine; each module instance
     * has its own flag.
     */
    boolean isInit = false;

    @UniJSMethod(uiThread = true)
    public void init() {
        Context mContext = mUniSDKInstance.getContext();
        if (mContext instanceof Activity) {
            // A repeated init shuts down the engine it built last time before Speech.init makes a
            // new one.
            if (isInit) {
                Speech.getInstance().shutdown();
            }
            Speech.init(mContext, mContext.getPackageName());
            // The secure settings store pitch and rate as percentages, so 100 gives 1.0f and 150
            // gives 1.5f; 100 is used when a setting is absent.
            Float pitch = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.TTS_DEFAULT_PITCH, 100) / 100.0f;
            Float rate = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE, 100) / 100.0f;

            Speech.getInstance().setTextToSpeechPitch(pitch);
            Speech.getInstance().setTextToSpeechRate(rate);
            isInit = true;
        }
    }


    @UniJSMethod(uiThread = true)
    public void say(String content) {
        Context mContext = mUniSDKInstance.getContext();
        // When the context is not an Activity, init leaves isInit false, so every later say tries
        // init again.
        if (!isInit)
            init();

        // Each line break becomes a full-width comma, so the text is spoken as one run; CRLF is
        // tried first, so "a\r\nb" gives "a，b" with a single comma.
        content = content.replaceAll("(\\\r\\\n|\\\r|\\\n|\\\n\\\r)", "\uff0c");
        Speech.getInstance().say(content, new TextToSpeechCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            // Only a failure reaches the user, as a short toast with the speech_fail string; start
            // and completion do nothing.
            @Override
            public void onError() {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.speech_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @UniJSMethod(uiThread = true)
    public void startTextToSpeechSettingPage() {

        Context mContext = mUniSDKInstance.getContext();
        Intent intent = new Intent();
        // Opens the system TTS settings screen by its action name; FLAG_ACTIVITY_NEW_TASK lets the
        // start work from a context that is not an Activity.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void destroy() {
        // Releases the engine when the module is destroyed, if init made one.
        if (isInit)
            Speech.getInstance().shutdown();
    }
}
