// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The unit's video setting, handed to the listener as it is.
package com.mintegral.msdk.videocommon.b;

public class d_2 {
}
