package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * A batch of ad events posted to the app server with the user they belong to.
 */
public class FineADInfoListVo {
    private List<FineADInfoVo> adInfos;
    private String userId;

    public FineADInfoListVo(List<FineADInfoVo> adInfos, String userId) {
        this.adInfos = adInfos;
        this.userId = userId;
    }

    public List<FineADInfoVo> getAdInfos() {
        return adInfos;
    }

    public String getUserId() {
        return userId;
    }
}
