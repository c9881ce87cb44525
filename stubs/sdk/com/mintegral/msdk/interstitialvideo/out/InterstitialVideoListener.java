// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// The callbacks of an interstitial video (MTGInterstitialVideoHandler).
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess(String unitId);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String message);

    void onAdShow();

    void onAdClose(boolean isCompleteView);

    void onShowFail(String message);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String unitId);

    void onEndcardShow(String unitId);
}
