// Stand-in for a Mintegral SDK internal (shrunk name kept), which is not served; only what
// com.mintegral.msdk.video.module.a.a.n uses.
// Hands out the process's playback report.
package com.mintegral.msdk.base.controller;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final com.mintegral.msdk.f.f report = new com.mintegral.msdk.f.f();

    public static b_2 a() {
        return INSTANCE;
    }

    public com.mintegral.msdk.f.f a(Context context) {
        return report;
    }
}
