/*
 * Adds rewarded-video playback events to the ad load callbacks.
 */
package com.alsatec.fineadsdk.listener;

public interface RewardedAdListener extends AdListener {
    void onAdStarted();

    void onAdFinished();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}
