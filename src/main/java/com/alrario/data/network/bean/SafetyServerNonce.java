package com.alrario.data.network.bean;

/**
 * The nonce part the server hands out for one attestation.
 */
public class SafetyServerNonce {
    private String serverNonce;

    public String getServerNonce() {
        return serverNonce;
    }

    @Override
    public String toString() {
        return "SafetyServerNonce{serverNonce=" + serverNonce + "}";
    }
}
