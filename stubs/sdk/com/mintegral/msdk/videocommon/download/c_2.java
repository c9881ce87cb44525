// Stand-in for a Mintegral SDK internal (shrunk name kept), which is not served; only what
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
