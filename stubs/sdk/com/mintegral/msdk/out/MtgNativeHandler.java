// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// A native load hands back one campaign for the unit; registered views report clicks.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MtgNativeHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private NativeListener.NativeAdListener listener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.unitId = (String) properties.get("unit_id");
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean load() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            Campaign campaign = new Campaign();
            campaign.id = UUID.randomUUID().toString();
            campaign.appName = "Mintegral ad " + unitId;
            campaign.appDesc = "Sponsored app for unit " + unitId;
            campaign.adCall = "Install";
            campaign.packageName = "com.mintegral.ad." + Math.abs(String.valueOf(unitId).hashCode());
            listener.onAdLoaded(Collections.singletonList(campaign), 0);
        });
        return true;
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(campaign);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(1);
            }
        });
    }

    public void release() {
        listener = null;
    }
}
