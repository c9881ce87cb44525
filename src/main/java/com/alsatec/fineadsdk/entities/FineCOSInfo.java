package com.alsatec.fineadsdk.entities;

/**
 * One cross-promotion item (icon, card or float button): what it shows and the page it opens.
 */
public class FineCOSInfo {
    public String fineAdId;
    public int adType;
    public String fineAdIdCard;
    public String title;
    public String iconUrl;
    public String imageUrl;
    public String url;
    public long updateTime;
    public int clickCount;

    @Override
    public String toString() {
        return "FineCOSInfo{" + fineAdIdCard + ", title=" + title + ", clickCount=" + clickCount + "}";
    }
}
