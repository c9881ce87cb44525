// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// The size a banner is asked for in: its type, width and height.
package com.mintegral.msdk.out;

public class BannerSize {
    public static final int STANDARD_TYPE = 4;

    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
