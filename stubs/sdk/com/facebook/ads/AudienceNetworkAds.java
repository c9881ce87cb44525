// Stand-in for Facebook Audience Network, whose served 5.6.0 runs from a Dalvik dex in its assets
// (loaded with DexClassLoader/InMemoryDexClassLoader) that a JVM under Robolectric cannot load.
// Initialisation succeeds at once and reports through the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    private static boolean initialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            final InitListener target = listener;
            if (target != null) {
                new Handler(Looper.getMainLooper()).post(() -> target.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "Initialized";
                    }
                }));
            }
        }
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
