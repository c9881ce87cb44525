// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// A unit's reward-video setting: q() the ready rate and p() the callback type that the playback
// report carries. With no settings fetched from Mintegral, the defaults hold.
package com.mintegral.msdk.videocommon.d;

public class c_2 {
    private final int readyRate;
    private final int cbType;

    public c_2(int readyRate, int cbType) {
        this.readyRate = readyRate;
        this.cbType = cbType;
    }

    public int q() {
        return readyRate;
    }

    public int p() {
        return cbType;
    }
}
