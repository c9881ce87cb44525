// Stand-in for a Mintegral SDK internal (shrunk name kept), which is not served; only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The player event listener.
package com.mintegral.msdk.video.module.a;

public interface a_2 {
    void a(int event, Object data);
}
