// Stand-in for a Mintegral SDK internal (shrunk name kept), which is not served; only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The unit's video setting, handed to the listener as it is.
package com.mintegral.msdk.videocommon.b;

public class d_2 {
}
