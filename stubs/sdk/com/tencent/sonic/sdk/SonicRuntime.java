// Stand-in for Sonic's runtime base class, which is not served: the app's runtime hands it the
// application context.
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }
}
