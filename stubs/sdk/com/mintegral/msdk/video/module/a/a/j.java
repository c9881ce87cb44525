// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// Base of the player event listeners: holds the campaign, the download task, the setting, the
// two ids and the wrapped listener, and passes every event on. Its report steps record their name
// in com.mintegral.msdk.video.module.b.a_2.reports.
package com.mintegral.msdk.video.module.a.a;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.video.module.a.a_2;

public class j implements a_2 {
    /**
     * Set when there is a campaign and a unit id to report for.
     */
    protected boolean a;
    protected CampaignEx b;
    protected com.mintegral.msdk.videocommon.download.a_2 c;
    protected com.mintegral.msdk.videocommon.b.d_2 d;
    protected String e;
    /**
     * The unit id.
     */
    protected String f;
    protected a_2 h;
    protected int i_2;
    protected boolean l;

    public j(CampaignEx campaignEx, com.mintegral.msdk.videocommon.download.a_2 downloadTask,
             com.mintegral.msdk.videocommon.b.d_2 setting, String firstId, String unitId, a_2 listener,
             int type, boolean flag) {
        this.b = campaignEx;
        this.c = downloadTask;
        this.d = setting;
        this.e = firstId;
        this.f = unitId;
        this.h = listener;
        this.i_2 = type;
        this.l = flag;
        this.a = campaignEx != null && unitId != null && !unitId.isEmpty();
    }

    @Override
    public void a(int event, Object data) {
        h.a(event, data);
    }

    private void report(String step) {
        com.mintegral.msdk.video.module.b.a_2.reports.add("j." + step + " " + (b == null ? null : b.getId()));
    }

    protected void a(String error) { report("a " + error); }
    protected void b() { report("b"); }
    protected void c() { report("c"); }
    protected void d() { report("d"); }
    protected void e() { report("e"); }
    protected void f() { report("f"); }
    protected void g() { report("g"); }
    protected void h() { report("h"); }
}
