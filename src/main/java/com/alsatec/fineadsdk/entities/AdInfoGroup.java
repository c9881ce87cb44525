/*
 * Holds the ad configs of one feed as returned by AdApi.getFeedAdInfos. feedId has only a getter
 * in this class, while adInfos can be replaced.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The ad configs of one feed.
 */
public class AdInfoGroup {
    private int feedId;
    private List<FineAdInfoAdvanced> adInfos;

    public int getFeedId() {
        return feedId;
    }

    public List<FineAdInfoAdvanced> getAdInfos() {
        return adInfos;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show here.
     */
    public void setAdInfos(List<FineAdInfoAdvanced> adInfos) {
        this.adInfos = adInfos;
    }

    @Override
    public String toString() {
        return "AdInfoGroup{feedId=" + feedId + ", adInfos=" + adInfos + "}";
    }
}
