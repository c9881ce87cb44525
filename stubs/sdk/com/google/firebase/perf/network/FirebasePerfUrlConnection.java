// Stand-in for Firebase Performance's URL wrapper, which is not served: no timing is collected,
// so the connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
