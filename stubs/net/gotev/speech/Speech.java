/*
 * Stand-in for the Speech library's Speech singleton (net.gotev:speech, not served by the
 * registries reached here). Only text to speech is used, so it hands on to Android's TextToSpeech:
 * init makes the engine, say speaks through it and reports to the callback on the main thread.
 */
package net.gotev.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Speech {
    private static Speech instance;

    private final TextToSpeech textToSpeech;
    private final Map<String, TextToSpeechCallback> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Speech(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> { });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                TextToSpeechCallback callback = callbacks.get(utteranceId);
                if (callback != null) mainHandler.post(callback::onStart);
            }

            @Override
            public void onDone(String utteranceId) {
                TextToSpeechCallback callback = callbacks.remove(utteranceId);
                if (callback != null) mainHandler.post(callback::onCompleted);
            }

            @Override
            public void onError(String utteranceId) {
                TextToSpeechCallback callback = callbacks.remove(utteranceId);
                if (callback != null) mainHandler.post(callback::onError);
            }
        });
    }

    /** Makes the engine; callingPackage names the app asking for it. */
    public static synchronized Speech init(Context context, String callingPackage) {
        // Here callingPackage is ignored, and each call builds a new engine that replaces the held
        // instance. The Speech library instead keeps an instance that already exists and passes
        // callingPackage on to its speech recognition.
        instance = new Speech(context);
        return instance;
    }

    public static synchronized Speech getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Speech is not initialized, call Speech.init first");
        }
        return instance;
    }

    public Speech setTextToSpeechPitch(float pitch) {
        textToSpeech.setPitch(pitch);
        return this;
    }

    public Speech setTextToSpeechRate(float rate) {
        textToSpeech.setSpeechRate(rate);
        return this;
    }

    public void say(String message, TextToSpeechCallback callback) {
        String utteranceId = UUID.randomUUID().toString();
        if (callback != null) callbacks.put(utteranceId, callback);
        if (textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, utteranceId) != TextToSpeech.SUCCESS) {
            callbacks.remove(utteranceId);
            if (callback != null) mainHandler.post(callback::onError);
        }
    }

    public void shutdown() {
        textToSpeech.stop();
        textToSpeech.shutdown();
        callbacks.clear();
        synchronized (Speech.class) {
            if (instance == this) instance = null;
        }
    }
}
