package com.alrario.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Google's OAuth token answer to a server auth code exchange.
 */
public class UserTokenOauth {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
