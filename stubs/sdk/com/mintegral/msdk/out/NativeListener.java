// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// Holds the callbacks of a native load (MtgNativeHandler).
package com.mintegral.msdk.out;

import java.util.List;

public class NativeListener {

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onLoggingImpression(int adSourceType);
    }
}
