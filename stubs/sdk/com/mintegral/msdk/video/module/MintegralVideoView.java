// Stand-in for an internal class of the Mintegral SDK, under the SDK's own name; not served. Only what
// com.mintegral.msdk.video.module.a.a.n uses.
// The SDK's video view; only its play-progress event data (a_2).
package com.mintegral.msdk.video.module;

public class MintegralVideoView {

    /**
     * Play progress: a is the position, b the duration, in seconds.
     */
    public static class a_2 {
        public int a;
        public int b;

        public a_2(int position, int duration) {
            this.a = position;
            this.b = duration;
        }
    }
}
