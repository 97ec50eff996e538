/*
 * Speaks push text aloud through the iFlytek speech synthesizer, held in static state shared by
 * all callers. startPlay checks the enabled flag, then either speaks at once with the ready
 * synthesizer or sets up the speech utility and a new synthesizer whose init callback speaks the
 * text and marks setup done. Each utterance first reapplies engine, voice, rate and volume
 * settings in setParam, then starts speaking with one shared listener that only logs, and sends a
 * statistics log.
 */
package com.fenvolin.jalbelor.push.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.push.R;
import com.qualator.framework.Framework;

public final class SpeakHelper {


    private SpeakHelper() {

    }

    private static final Logger logger = LoggerFactory.getLogger("speak");


    private static final String APP_ID_XUNFEI = "YOUR_XUNFEI_APP_ID";

    private static SpeechSynthesizer mTts;
    private static String mVoicer = "";


    /**
     * Set only after a successful init callback; until then each startPlay call builds a new
     * synthesizer.
     */
    private static boolean isInitSucceed = false;
    /**
     * Checked only at the start of startPlay, so disabling does not stop speech already playing.
     */
    private static boolean isSpeakEnabled = true;


    public static void setSpeakEnabled(boolean enabled) {
        isSpeakEnabled = enabled;
    }


    public static void startPlay(final Context context, final String text) {

        if (!isSpeakEnabled) {
            return;
        }

        // Both checks are needed because mTts is assigned before its init callback reports
        // success.
        if (null != mTts && isInitSucceed) {
            speakText(text);
        } else {
            // The utility is created with the app id before createSynthesizer; it takes the
            // application context while the synthesizer takes the caller's context.
            SpeechUtility.createUtility(Framework.appContext(), "appid=" + APP_ID_XUNFEI);
            mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {

                @Override
                public void onInit(int status) {
                    // 0 means the synthesizer initialized successfully
                    if (status != 0) {
                        // On failure isInitSucceed stays false, so the next startPlay call repeats
                        // the whole setup.
                        logger.e("speak init error, error code:" + status);
                    } else {
                        speakText(text);
                        isInitSucceed = true;
                    }
                }
            });
        }
    }

    private static void speakText(final String body) {
        // Settings are reapplied before every utterance so the volume follows the current ring
        // level.
        setParam();
        mTts.startSpeaking(body, mTtsListener);
        SendStatisticsLog.sendUserLog(LogModule.PUSH, true, true, R.string.flurry_880015, null, null);
    }


    /**
     * Logging only; none of its callbacks change any state.
     */
    private static SynthesizerListener mTtsListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            logger.d("speak begin");
        }


        @Override
        public void onSpeakPaused() {
            logger.d("speak paused");
        }


        @Override
        public void onSpeakResumed() {
            logger.d("speak resumed");
        }


        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            logger.d("on buffer progress, percent:" + percent);
        }


        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            logger.d("on speak progress, percent:" + percent);

        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means the utterance finished normally.
            if (error == null) {
                logger.d("speak completed");
            } else {
                logger.e("speak completed but occur error:" + error.getPlainDescription(true));
            }

        }


        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            // 20001 is the session id event
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                logger.d("speak session id:" + sid);
            }
        }
    };


    private static void setParam() {

        mTts.setParameter("params", null);
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("voice_name", mVoicer);
        mTts.setParameter("speed", "50");
        mTts.setParameter("pitch", "50");

        AudioManager am = (AudioManager) Framework.appContext().getSystemService(Context.AUDIO_SERVICE);
        int audioMax = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        int audioCurrent = am.getStreamVolume(AudioManager.STREAM_RING);


        // Scales the ring volume to a 0 to 100 value with integer division, e.g. current 5 of max
        // 7 gives 500 / 7 = 71.
        mTts.setParameter("volume", audioCurrent * 100 / audioMax + "");


        // Speech plays on the music stream while its loudness follows the ring stream above.
        mTts.setParameter("stream_type", String.valueOf(AudioManager.STREAM_MUSIC));
        mTts.setParameter("request_audio_focus", "true");


        mTts.setParameter("audio_format", "wav");
        // Synthesized audio is written as a wav file to msc/tts.wav under the app's external DCIM
        // files directory.
        mTts.setParameter("tts_audio_path", Framework.appContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/msc/tts.wav");
    }

}
