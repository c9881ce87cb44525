// Stand-in for InMobi's native ad (com.inmobi.ads.InMobiNative), which is not served: an ad service
// that hands back one ad for the placement asked, answering on the main thread as the real SDK does.
// Only the members the ad SDK's AdInmobiBinder calls.
package com.inmobi.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

public final class InMobiNative {
    private static int served;

    private final Context context;
    private final long placementId;
    private NativeAdEventListener listener;
    private String creativeId;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                creativeId = placementId + "-" + (++served);
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdTitle() {
        return creativeId == null ? null : "InMobi ad " + creativeId;
    }

    public String getAdDescription() {
        return creativeId == null ? null : "Sponsored content for placement " + placementId;
    }

    public String getAdCtaText() {
        return creativeId == null ? null : "Learn more";
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getAdLandingPageUrl() {
        return creativeId == null ? null : "https://www.inmobi.com/?creative=" + creativeId;
    }

    /**
     * The ad's main creative: a plain coloured view as wide as asked, 16:9.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        View view = convertView != null ? convertView : new View(context);
        view.setBackgroundColor(Color.rgb(0x30, 0x60, 0x90));
        int w = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(w, width > 0 ? width * 9 / 16 : ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (creativeId == null) {
            return;
        }
        if (listener != null) {
            listener.onAdClicked(this);
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAdLandingPageUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // no browser: the click is still reported
        }
    }

    public void destroy() {
        listener = null;
        creativeId = null;
    }
}
