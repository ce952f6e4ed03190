/*
 * Stand-in for the Speech library's TextToSpeechCallback (net.gotev:speech, not served by the
 * registries reached here): what happens to one utterance.
 */
package net.gotev.speech;

public interface TextToSpeechCallback {
    void onStart();

    void onCompleted();

    void onError();
}
