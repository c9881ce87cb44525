// Stand-in for Facebook Audience Network, whose served 5.6.0 runs from a Dalvik dex in its assets
// (loaded with DexClassLoader/InMemoryDexClassLoader) that a JVM under Robolectric cannot load.
// The interface of every ad: its placement id, load and destroy.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
