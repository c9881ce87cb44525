// Stand-in for Sonic's engine config (shrunk to c_2) and its builder b_2, which are not served.
// The app builds it with the defaults only.
package com.tencent.sonic.sdk;

public class c_2 {

    public static class b_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
