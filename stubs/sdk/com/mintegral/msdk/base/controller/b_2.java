// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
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
