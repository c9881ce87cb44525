// Stand-in for Sonic's engine config and its builder, which are not served.
// The app builds it with the defaults only.
package com.tencent.sonic.sdk;

public class SonicConfig {

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
