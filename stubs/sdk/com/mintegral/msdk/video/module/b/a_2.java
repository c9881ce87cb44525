// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The video event reports: keeps every report it is given, in order, in reports.
package com.mintegral.msdk.video.module.b;

import android.content.Context;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class a_2 {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private static String id(CampaignEx campaign) {
        return campaign == null ? null : campaign.getId();
    }

    public static void b(Context context, CampaignEx campaign) {
        reports.add("b " + id(campaign));
    }

    public static void c(Context context, CampaignEx campaign) {
        reports.add("c " + id(campaign));
    }

    public static void e(Context context, CampaignEx campaign) {
        reports.add("e " + id(campaign));
    }

    public static void a(Context context, CampaignEx campaign, int position, int duration, int type) {
        reports.add("play " + id(campaign) + " " + position + "/" + duration + " " + type);
    }

    public static void a(CampaignEx campaign, Map<Integer, String> impList, String unitId, int position) {
        reports.add("imp " + id(campaign) + " " + unitId + " " + position + " " + (impList == null ? null : impList.get(position)));
    }

    public static void a(CampaignEx campaign, String unitId) {
        reports.add("start " + id(campaign) + " " + unitId);
    }
}
