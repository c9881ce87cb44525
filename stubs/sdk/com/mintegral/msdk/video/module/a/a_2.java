// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The player event listener.
package com.mintegral.msdk.video.module.a;

public interface a_2 {
    void a(int event, Object data);
}
