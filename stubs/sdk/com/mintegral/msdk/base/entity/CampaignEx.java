// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The campaign a video plays: impression URLs by play second, video length and URL.
package com.mintegral.msdk.base.entity;

import com.mintegral.msdk.out.Campaign;

import java.util.Map;

public class CampaignEx extends Campaign {
    private Map<Integer, String> advImpList;
    private int videoLength;
    private String videoUrlEncode;

    public Map<Integer, String> getAdvImpList() { return advImpList; }
    public void setAdvImpList(Map<Integer, String> advImpList) { this.advImpList = advImpList; }
    public int getVideoLength() { return videoLength; }
    public void setVideoLength(int videoLength) { this.videoLength = videoLength; }
    public String getVideoUrlEncode() { return videoUrlEncode; }
    public void setVideoUrlEncode(String videoUrlEncode) { this.videoUrlEncode = videoUrlEncode; }
}
