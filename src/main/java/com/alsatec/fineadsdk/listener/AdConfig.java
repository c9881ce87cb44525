package com.alsatec.fineadsdk.listener;

import android.content.Context;
import android.widget.ImageView;

/**
 * What the app supplies to the SDK (AdInfoCache.setAdConfig): image loading, the device id, the
 * user agent and the ad server's base URL.
 */
public interface AdConfig {
    void loadImage(ImageView imageView, String url);

    String getDeviceId(Context context);

    String getUserAgent(Context context);

    String getBaseUrl();

    String getExtra(Context context);
}
