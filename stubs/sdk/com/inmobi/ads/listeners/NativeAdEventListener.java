// Stand-in for InMobi's native ad listener (com.inmobi.ads.listeners.NativeAdEventListener), which is
// not served. Only the callbacks the ad SDK's AdInmobiBinder overrides.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

public abstract class NativeAdEventListener {
    public void onAdLoadSucceeded(InMobiNative ad) {
    }

    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
    }

    public void onAdClicked(InMobiNative ad) {
    }
}
