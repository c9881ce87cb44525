package com.alsatec.fineadsdk.entities;

/**
 * An ad event as reported to the app server: which ad was shown or clicked. Two events are equal
 * when they name the same offer (id, package and source), whatever their event id and click flag,
 * so the server's lucky offer finds the ad it was picked from.
 */
public class FineADInfoVo {
    private String id;
    private String placementId;
    private String packageName;
    private String advertiserName;
    private String adHeadline;
    private String source;
    private String eventId;
    private boolean click;

    public FineADInfoVo(String id, String placementId, String packageName, String advertiserName,
                        String adHeadline, String source, String eventId, boolean click) {
        this.id = id;
        this.placementId = placementId;
        this.packageName = packageName;
        this.advertiserName = advertiserName;
        this.adHeadline = adHeadline;
        this.source = source;
        this.eventId = eventId;
        this.click = click;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public String getSource() {
        return source;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FineADInfoVo)) {
            return false;
        }
        FineADInfoVo other = (FineADInfoVo) o;
        return java.util.Objects.equals(id, other.id) && java.util.Objects.equals(packageName, other.packageName)
                && java.util.Objects.equals(source, other.source);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, packageName, source);
    }

    @Override
    public String toString() {
        return "FineADInfoVo{id=" + id + ", placementId=" + placementId + ", source=" + source + ", headline="
                + adHeadline + ", eventId=" + eventId + ", click=" + click + "}";
    }
}
