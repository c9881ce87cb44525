// Stand-in for a Mintegral SDK internal (shrunk name kept), which is not served; only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The campaign's video download task, handed to the listener as it is.
package com.mintegral.msdk.videocommon.download;

public class a_2 {
}
