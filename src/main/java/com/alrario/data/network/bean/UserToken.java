package com.alrario.data.network.bean;

/**
 * The server's tokens for a registered user, with the account they belong to.
 */
public class UserToken {
    private String accountId;
    private String accessToken;
    private String refreshToken;

    public String getAccountId() {
        return accountId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "UserToken{accountId=" + accountId + "}";
    }
}
