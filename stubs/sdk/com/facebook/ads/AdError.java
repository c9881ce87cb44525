// Stand-in for Facebook Audience Network, whose served 5.6.0 runs from a Dalvik dex in its assets
// (loaded with DexClassLoader/InMemoryDexClassLoader) that a JVM under Robolectric cannot load.
// Why a load failed: Audience Network's error code and message.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
