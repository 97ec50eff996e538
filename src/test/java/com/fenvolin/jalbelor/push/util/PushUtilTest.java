/*
 * Calls SpeakHelper, WDPushData and WDPushLifecycleCallbacks directly, outside the message path.
 * Their effects are checked through the shared SpeechSynthesizer, a Parcel round trip and the
 * SendStatisticsLog record. The log is read as one growing list, so each check takes a start index
 * before its actions and compares only what was added after it.
 */
package com.fenvolin.jalbelor.push.util;

import android.app.Application;
import android.os.Parcel;

import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.push.R;
import com.fenvolin.jalbelor.push.api.WDPushData;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushTestSupport;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 12, 15 and 16: speech, the push data parcel and the lifecycle statistics. */
@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.startPlugin();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns a subList view of the log from start onward; it is read right after the actions
     * under test and compared by list equality.
     */
    private List<Integer> statisticsSince(int start) {
        List<Integer> sent = SendStatisticsLog.getSentEvents();
        return sent.subList(start, sent.size());
    }

    @Test
    public void speechIsSpokenWithItsParametersAndCountedUnlessDisabled() throws Exception {
        // Index taken before speaking, so only this test's statistics are checked.
        int start = SendStatisticsLog.getSentEvents().size();
        SpeakHelper.startPlay(app, "hello");
        PushTestSupport.settle();
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getSynthesizer();
        assertEquals("hello", synthesizer.getSpokenText());
        assertEquals("cloud", synthesizer.getParameter("engine_type"));
        assertEquals("50", synthesizer.getParameter("speed"));
        assertEquals("3", synthesizer.getParameter("stream_type"));
        assertTrue(synthesizer.getParameter("tts_audio_path").endsWith("/msc/tts.wav"));
        // Speaking once sends exactly one statistics event, flurry_880015.
        assertEquals(Collections.singletonList(R.string.flurry_880015), statisticsSince(start));

        // Speaking is switched off for the whole helper, so the finally block switches it back on
        // even if the call throws; otherwise later tests would run with speech disabled.
        SpeakHelper.setSpeakEnabled(false);
        try {
            SpeakHelper.startPlay(app, "quiet");
            PushTestSupport.settle();
        } finally {
            SpeakHelper.setSpeakEnabled(true);
        }
        // Still "hello" and still one event: a disabled call neither speaks nor counts.
        assertEquals("hello", SpeechSynthesizer.getSynthesizer().getSpokenText());
        assertEquals(1, statisticsSince(start).size());
    }

    /**
     * Writes the data into a fresh Parcel and rewinds to position 0 so CREATOR reads from the
     * start; without the rewind it would read past the written data. The parcel is recycled once
     * the copy is built.
     */
    private static WDPushData throughParcel(WDPushData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WDPushData copy = WDPushData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void pushDataComesBackThroughAParcel() {
        WDPushData data = new WDPushData();
        data.setPushType(PushConstants.PushType.HW);
        data.setPushData("{\"t\":\"1\"}");
        data.setHasNotified(true);
        WDPushData copy = throughParcel(data);
        assertEquals(PushConstants.PushType.HW, copy.getPushType());
        assertEquals("{\"t\":\"1\"}", copy.getPushData());
        assertTrue(copy.isHasNotified());

        // A default WDPushData with no type comes back with a null type, and the round trip does
        // not fail on it.
        assertNull(throughParcel(new WDPushData()).getPushType());
    }

    @Test
    public void eachLifecycleEventSendsItsStatisticsEvent() {
        // Each callback below is called once, in a fixed order, so the expected list pairs calls
        // with statistics ids by position; the token error is given a null type.
        WDPushLifecycleCallbacks callbacks = WDPushLifecycleCallbacks.getInstance(app);
        PushConstants.PushType type = PushConstants.PushType.GETUI;
        int start = SendStatisticsLog.getSentEvents().size();
        callbacks.onReceivePushToken(app, type, "t", true);
        callbacks.onReportPushTokenError(app, null, "e");
        callbacks.onPushMessageArrived(app, type, "m", false);
        callbacks.onPushMessageShown(app, type, "m");
        callbacks.onPushMessageClicked(app, type, "m");
        callbacks.onPushMessageDeleted(app, type, "m");
        callbacks.onPushMessageIgnored(app, type, "m");
        callbacks.onReportNoTokenError(app);
        callbacks.onParsePushMessageError(app, type, "m", "e");
        callbacks.onBusinessPushMessageIgnored(type, "m");
        // Ten calls give ten ids in call order, flurry_880001 to flurry_880007, then flurry_880010
        // to flurry_880012; none of these calls sends flurry_880008 or flurry_880009.
        assertEquals(Arrays.asList(R.string.flurry_880001, R.string.flurry_880002, R.string.flurry_880003,
                R.string.flurry_880004, R.string.flurry_880005, R.string.flurry_880006, R.string.flurry_880007,
                R.string.flurry_880010, R.string.flurry_880011, R.string.flurry_880012), statisticsSince(start));
    }
}
