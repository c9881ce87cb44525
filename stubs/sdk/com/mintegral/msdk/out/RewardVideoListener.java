// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// The callbacks of a rewarded video (MTGRewardVideoHandler).
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(String unitId);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String message);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String message);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String unitId);

    void onEndcardShow(String unitId);
}
