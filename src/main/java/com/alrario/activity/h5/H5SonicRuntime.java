package com.alrario.activity.h5;

import android.content.Context;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * The app's Sonic runtime; App creates the engine with it once per process.
 */
public class H5SonicRuntime extends SonicRuntime {

    public H5SonicRuntime(Context context) {
        super(context);
    }
}
