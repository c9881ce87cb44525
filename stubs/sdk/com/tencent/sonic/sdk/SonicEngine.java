// Stand-in for the Sonic engine (com.tencent.sonic.sdk), which is not served: one
// engine per process, created from a runtime and a config.
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;

    private final SonicRuntime runtime;
    private final SonicConfig config;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    /**
     * Whether the engine has been created.
     */
    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    /**
     * Creates the engine on the first call; later calls hand back the same engine.
     */
    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine(runtime, config);
        }
        return instance;
    }
}
