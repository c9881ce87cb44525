/*
 * Starts Facebook's Audience Network SDK if it is not initialized yet, and logs the result message
 * from its init callback.
 */
package com.alrario.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import logging.tools.core.AppLog;

public class FbAdsInitializer implements AudienceNetworkAds.InitListener {
  public static void initialize(Context context) {
    // Calls made after initialization do nothing.
    if (!AudienceNetworkAds.isInitialized(context)) {
      AudienceNetworkAds.buildInitSettings(context)
          .withInitListener(new FbAdsInitializer())
          .initialize();
    }
  }

  @Override
  public void onInitialized(AudienceNetworkAds.InitResult result) {
    AppLog.logInfo("FBAudienceNetwork, message: " + result.getMessage());
  }
}
