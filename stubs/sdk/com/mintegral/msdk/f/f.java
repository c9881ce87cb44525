// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The playback report: keeps every progress and stall entry it is given, in order, in reports.
package com.mintegral.msdk.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class f {
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public void a(String videoUrl, int position, int duration, int readyRate, int cbType) {
        reports.add("progress " + videoUrl + " " + position + "/" + duration + " " + readyRate + " " + cbType);
    }

    public void a(String videoUrl, boolean stalled) {
        reports.add("stall " + videoUrl + " " + stalled);
    }
}
