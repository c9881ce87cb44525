package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The config of one ad id as the server sends it, with the day's load count (curFrequency) and the
 * last load time in seconds (lastTime) kept beside it.
 */
public class FineAdInfoAdvanced {
    public String fineAdvancedAdId;
    public String place;
    public int showType;
    public int frequency;
    public int timeSpace;
    public long effectiveTime;
    public List<FineAdInfoEx> adInfoExItems;
    public long lastTime;
    public int curFrequency;

    public long getEffectiveTime() {
        return effectiveTime;
    }

    @Override
    public String toString() {
        return "FineAdInfoAdvanced{" + fineAdvancedAdId + ", showType=" + showType + ", frequency=" + frequency
                + ", timeSpace=" + timeSpace + ", curFrequency=" + curFrequency + ", lastTime=" + lastTime + "}";
    }
}
