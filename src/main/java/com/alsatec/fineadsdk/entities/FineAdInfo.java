package com.alsatec.fineadsdk.entities;

/**
 * One ad of a group: which network (sdkType) serves it under which placement. showType,
 * frequency, timeSpace and fineAdIdCard are copied from the group by AdConfigFetcher.
 */
public class FineAdInfo {
    public String fineAdId;
    /** 2 Facebook, 3 InMobi, 8 Mintegral. */
    public int sdkType;
    /** The network's placement (unit) id. */
    public String placementId;
    /** 1 native, 2 banner, 3 interstitial, 4 rewarded video. */
    public int showType;
    public String fineAdIdCard;
    /** Loads allowed a day, 0 for no limit. */
    public int frequency;
    /** Seconds that must pass between two loads, 0 for none. */
    public int timeSpace;

    @Override
    public String toString() {
        return "FineAdInfo{" + fineAdIdCard + ", sdkType=" + sdkType + ", placementId=" + placementId
                + ", showType=" + showType + "}";
    }
}
