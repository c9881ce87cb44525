package com.alrario.data.network.bean;

/**
 * The SafetyNet attestation result (a JWS) posted to the server.
 */
public class SafetyNetVo {
    private String jws;

    public SafetyNetVo(String jws) {
        this.jws = jws;
    }
}
