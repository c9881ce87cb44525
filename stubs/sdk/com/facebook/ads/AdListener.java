// Stand-in for Facebook Audience Network, whose served 5.6.0 runs from a Dalvik dex in its assets
// (loaded with DexClassLoader/InMemoryDexClassLoader) that a JVM under Robolectric cannot load.
// The callbacks of an ad: load failed or done, click, impression.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
