/*
 * The items of one COS id, from AdApi.getCosInfos; FineCosView picks the least-clicked item and
 * stores this whole object back as JSON.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The cross-promotion config of one COS id.
 */
public class FineCOSInfoEx {
    public String fineExAdId;
    public int adType;
    public List<FineCOSInfo> adItems;

    @Override
    public String toString() {
        return "FineCOSInfoEx{" + fineExAdId + ", adType=" + adType + ", adItems=" + adItems + "}";
    }
}
