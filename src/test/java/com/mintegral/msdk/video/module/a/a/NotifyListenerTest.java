/*
 * Feeds a fixed sequence of events into an n built from a 40-unit campaign and checks three
 * things: which events reach the callback passed to it, how many of each report land in
 * a_2.reports and in the progress reports of the f from b_2, and that an exception from the
 * callback is logged rather than thrown. Both report lists are static, so they are cleared before
 * the events run.
 */
package com.mintegral.msdk.video.module.a.a;

import android.app.Application;
import android.util.Log;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.f.f;
import com.mintegral.msdk.video.module.MintegralVideoView;
import com.mintegral.msdk.video.module.b.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotifyListenerTest {

    /**
     * Streams the list while holding its monitor.
     */
    private static long count(List<String> reports, String prefix) {
        synchronized (reports) {
            return reports.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    @Test
    public void passesEventsOnAndReportsOnce() {
        List<Integer> passed = new ArrayList<>();
        CampaignEx campaign = new CampaignEx();
        campaign.setVideoLength(40);
        campaign.setVideoUrlEncode("http://media.example/ad.mp4");
        campaign.setAdvImpList(Collections.singletonMap(10, "http://media.example/imp10"));
        // The callback records each event it gets. On event 5 it throws first, so 5 never lands in
        // passed. The call with 5 must still return normally, or the test would fail there.
        n listener = new n(campaign, new com.mintegral.msdk.videocommon.b.d_2(),
                new com.mintegral.msdk.videocommon.download.a_2(), "p1", "unit1", (event, data) -> {
                    if (event == 5) {
                        throw new IllegalStateException("listener broke");
                    }
                    passed.add(event);
                }, 0.75, 1, false);
        // Both report lists outlive a test, so they are emptied before any event is sent.
        a_2.reports.clear();
        f progress = com.mintegral.msdk.base.controller.b_2.a().a(null);
        progress.reports.clear();

        // Four event-7 calls with states 2, 2, 1, 1 are all passed on unchanged.
        for (int state : new int[]{2, 2, 1, 1}) {
            listener.a(7, state);
        }
        listener.a(2, null);
        listener.a(6, null);
        listener.a(16, null);
        // Trace with ratio 0.75 and length 40: 10/40 = 0.25 passes as 15 (twice), 30/40 = 0.75
        // passes as 17, and 35/40 passes as 15 again. So 17 is sent only for the tick that reaches
        // the ratio.
        listener.a(15, new MintegralVideoView.a_2(10, 40));
        listener.a(15, new MintegralVideoView.a_2(10, 40));
        listener.a(15, new MintegralVideoView.a_2(30, 40));
        listener.a(15, new MintegralVideoView.a_2(35, 40));
        listener.a(5, null);

        // 30 of 40 reaches the 0.75 ratio: that tick goes on as 17, later ticks as 15 again
        assertEquals(Arrays.asList(7, 7, 7, 7, 2, 6, 16, 15, 15, 17, 15), passed);
        // The b, c, e and j.d reports each appear once over the whole sequence, even though events
        // repeat.
        assertEquals(1, count(a_2.reports, "b "));
        assertEquals(1, count(a_2.reports, "c "));
        assertEquals(1, count(a_2.reports, "e "));
        assertEquals(1, count(a_2.reports, "j.d "));
        assertEquals(4, count(a_2.reports, "play "));
        assertEquals(1, count(a_2.reports, "start "));
        assertTrue(a_2.reports.contains("imp null unit1 10 http://media.example/imp10"));
        // Four progress reports for the video URL, one per 15 tick. The entry at index 2 is the
        // only stall report, and its flag is true.
        assertEquals(4, count(progress.reports, "progress http://media.example/ad.mp4 "));
        assertEquals(Collections.singletonList("stall http://media.example/ad.mp4 true"),
                progress.reports.subList(2, 3));
        assertEquals(1, count(progress.reports, "stall "));
        // The exception thrown for event 5 appears as an ERROR log under the NotifyListener tag.
        assertTrue(ShadowLog.getLogsForTag("NotifyListener").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.throwable instanceof IllegalStateException));
    }
}
