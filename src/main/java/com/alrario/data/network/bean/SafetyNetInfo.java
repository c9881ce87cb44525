package com.alrario.data.network.bean;

/**
 * Asks the server for a SafetyNet nonce bound to the session token and the package.
 */
public class SafetyNetInfo {
    private String sessionToken;
    private String packageName;

    public SafetyNetInfo(String sessionToken, String packageName) {
        this.sessionToken = sessionToken;
        this.packageName = packageName;
    }
}
