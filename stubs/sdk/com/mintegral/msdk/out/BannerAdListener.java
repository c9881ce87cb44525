// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// The callbacks of a banner (MTGBannerView).
package com.mintegral.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(String message);

    void onLoadSuccessed();

    void onClick();

    void onLeaveApp();

    void onLogImpression();

    void showFullScreen();

    void closeFullScreen();
}
