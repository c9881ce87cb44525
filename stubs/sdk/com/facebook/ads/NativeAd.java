// Stand-in for Facebook Audience Network, whose served 5.6.0 runs from a Dalvik dex in its assets
// (loaded with DexClassLoader/InMemoryDexClassLoader) that a JVM under Robolectric cannot load.
// Every load fills the placement with an ad named after it; the views registered for interaction
// report clicks. Callbacks run on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.UUID;

public class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;
    private String id;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            id = UUID.randomUUID().toString();
            listener.onAdLoaded(this);
            listener.onMediaDownloaded(this);
        });
    }

    public String getId() {
        return id;
    }

    public String getAdHeadline() {
        return id == null ? null : "Ad " + placementId;
    }

    public String getAdBodyText() {
        return id == null ? null : "Sponsored content for " + placementId;
    }

    public String getAdCallToAction() {
        return id == null ? null : "Learn More";
    }

    public String getAdvertiserName() {
        return id == null ? null : "Audience Network";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        List<View> views = clickableViews != null && !clickableViews.isEmpty() ? clickableViews : java.util.Collections.singletonList(view);
        for (View clickable : views) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
