// Stand-in for the Sonic engine (com.tencent.sonic.sdk, shrunk to g), which is not served: one
// engine per process, created from a runtime and a config.
package com.tencent.sonic.sdk;

public class g {
    private static g instance;

    private final SonicRuntime runtime;
    private final c_2 config;

    private g(SonicRuntime runtime, c_2 config) {
        this.runtime = runtime;
        this.config = config;
    }

    /**
     * Whether the engine has been created.
     */
    public static synchronized boolean g() {
        return instance != null;
    }

    /**
     * Creates the engine on the first call; later calls hand back the same engine.
     */
    public static synchronized g a(SonicRuntime runtime, c_2 config) {
        if (instance == null) {
            instance = new g(runtime, config);
        }
        return instance;
    }
}
