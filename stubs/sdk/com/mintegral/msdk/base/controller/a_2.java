// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The SDK controller: the context and app id the SDK was started with (a(Context, String) is the
// SDK's init step).
package com.mintegral.msdk.base.controller;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private Context context;
    private String appId;

    public static a_2 c() {
        return INSTANCE;
    }

    public void a(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public Context g() {
        return context;
    }

    public String i() {
        return appId;
    }
}
