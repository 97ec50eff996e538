// Stand-in for the iFlytek text-to-speech SDK. It plays no sound: it reports its init status to the
// listener on the main thread (0 once SpeechUtility was created, 21001 otherwise), keeps the
// parameters and the text it was last given, and tells the listener that speech began and completed.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    static final int ERROR_NO_UTILITY = 21001;

    private static SpeechSynthesizer sSynthesizer;

    private final Map<String, String> mParameters = new HashMap<>();
    private String mSpokenText;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        sSynthesizer = new SpeechSynthesizer();
        final int status = SpeechUtility.getUtility() == null ? ERROR_NO_UTILITY : 0;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(status);
                }
            });
        }
        return sSynthesizer;
    }

    public static synchronized SpeechSynthesizer getSynthesizer() {
        return sSynthesizer;
    }

    /** "params" with a null value clears every parameter. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParameters.clear();
        } else {
            mParameters.put(key, value);
        }
        return true;
    }

    public synchronized String getParameter(String key) {
        return mParameters.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        synchronized (this) {
            mSpokenText = text;
        }
        // Both callbacks run on the caller's thread before startSpeaking returns, and no progress
        // callback ever comes, unlike the iFlytek SDK, which reports these asynchronously while it
        // speaks.
        if (listener != null) {
            listener.onSpeakBegin();
            listener.onCompleted(null);
        }
        return 0;
    }

    /** The text last given to startSpeaking. */
    public synchronized String getSpokenText() {
        return mSpokenText;
    }
}
