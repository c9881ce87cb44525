// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The video download manager: b(boolean) switches downloading on or off.
package com.mintegral.msdk.videocommon.download;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private volatile boolean downloading = true;

    public static c_2 getInstance() {
        return INSTANCE;
    }

    public void b(boolean downloading) {
        this.downloading = downloading;
    }
}
