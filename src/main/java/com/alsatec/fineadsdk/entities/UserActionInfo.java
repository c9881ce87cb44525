package com.alsatec.fineadsdk.entities;

/**
 * A user action on a cross-promotion item, posted by AdConfigFetcher.collectUserAction.
 */
public class UserActionInfo {
    public int actionType;
    public int adId;
    public String packageName;
    public int lang;
    public String deviceId;
}
