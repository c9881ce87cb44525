// Stand-in for the Mintegral SDK, which is not served: a plain ad network that fills every unit
// asked for. Callbacks run on the main thread, as the SDK's do.
// A native ad as Mintegral hands it back: the advertised app and its texts and images.
package com.mintegral.msdk.out;

public class Campaign {
    String id;
    String appName;
    String appDesc;
    String iconUrl;
    String imageUrl;
    String adCall;
    String packageName;

    public String getId() { return id; }
    public String getAppName() { return appName; }
    public String getAppDesc() { return appDesc; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public String getAdCall() { return adCall; }
    public String getPackageName() { return packageName; }
}
