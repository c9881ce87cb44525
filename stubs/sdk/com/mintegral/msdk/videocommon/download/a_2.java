// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The campaign's video download task, handed to the listener as it is.
package com.mintegral.msdk.videocommon.download;

public class a_2 {
}
