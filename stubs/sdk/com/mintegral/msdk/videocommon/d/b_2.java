// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The settings manager: one setting per app id and unit id, created with the defaults.
package com.mintegral.msdk.videocommon.d;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Map<String, c_2> settings = new HashMap<>();

    public static b_2 a() {
        return INSTANCE;
    }

    public synchronized c_2 a(String appId, String unitId, boolean interstitial) {
        String key = appId + "_" + unitId + "_" + interstitial;
        c_2 setting = settings.get(key);
        if (setting == null) {
            setting = new c_2(100, 0);
            settings.put(key, setting);
        }
        return setting;
    }
}
