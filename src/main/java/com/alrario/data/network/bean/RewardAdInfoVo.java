/*
 * Posted as JSON through postRewardAdInfo; the server can check sign against the account, package
 * and placement it names.
 */
package com.alrario.data.network.bean;

/**
 * Reports a finished reward ad. sign is the hash of "accountId_packageName_placementId".
 */
public class RewardAdInfoVo {
    private String sign;
    private String placementId;
    private String packageName;
    private int type;

    public RewardAdInfoVo(String sign, String placementId, String packageName, int type) {
        this.sign = sign;
        this.placementId = placementId;
        this.packageName = packageName;
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves sign out of the log line.
        return "RewardAdInfoVo{placementId=" + placementId + ", packageName=" + packageName + ", type=" + type + "}";
    }
}
