/*
 * withAccount and withToken never change the user passed in. They copy it, overwrite the server's
 * values and stamp updateTime with the current time. The Google fields are set through setters
 * during sign-in.
 */
package com.alrario.event;

import com.alrario.data.network.bean.UserAccount;
import com.alrario.data.network.bean.UserToken;

/**
 * The app's user: a guest or a Google user, with the server's tokens once registered and the
 * account values of the last refresh. updateTime (ms) is 0 until the server has answered for it.
 */
public class UserInfo {
    private String accountId;
    private String googleId;
    private String serverAuthCode;
    private String photoUrl;
    private String accessToken;
    private String refreshToken;
    private int motivateType;
    private boolean newUserGiftAvailable;
    private int coins;
    private int todayCoins;
    private int quizLevel;
    private String quizLevelDesc;
    /**
     * Milliseconds since the epoch, set by withAccount and withToken from
     * System.currentTimeMillis.
     */
    private long updateTime;

    /**
     * Lists every field by hand; a new field left out here is silently dropped by withAccount and
     * withToken.
     */
    private UserInfo copy() {
        UserInfo user = new UserInfo();
        user.accountId = accountId;
        user.googleId = googleId;
        user.serverAuthCode = serverAuthCode;
        user.photoUrl = photoUrl;
        user.accessToken = accessToken;
        user.refreshToken = refreshToken;
        user.motivateType = motivateType;
        user.newUserGiftAvailable = newUserGiftAvailable;
        user.coins = coins;
        user.todayCoins = todayCoins;
        user.quizLevel = quizLevel;
        user.quizLevelDesc = quizLevelDesc;
        user.updateTime = updateTime;
        return user;
    }

    /**
     * The user with the account's values; a null user gives one holding only them.
     */
    public static UserInfo withAccount(UserAccount account, UserInfo user) {
        // account must not be null, because its getters are called unguarded.
        UserInfo result = user == null ? new UserInfo() : user.copy();
        // A null account id keeps the id the user already had; the values below are copied even
        // when they are 0 or null.
        if (account.getAccountId() != null) {
            result.accountId = account.getAccountId();
        }
        result.coins = account.getCoins();
        result.todayCoins = account.getTodayCoins();
        result.motivateType = account.getMotivateType();
        result.newUserGiftAvailable = account.isNewUserGiftAvailable();
        result.quizLevel = account.getQuizLevel();
        result.quizLevelDesc = account.getQuizLevelDesc();
        result.updateTime = System.currentTimeMillis();
        return result;
    }

    /**
     * The user registered under the server's tokens.
     */
    public static UserInfo withToken(UserToken token, UserInfo user) {
        // user must not be null, because copy is called on it directly.
        UserInfo result = user.copy();
        // These three values come straight from the token, nulls included, replacing the user's
        // earlier ones.
        result.accountId = token.getAccountId();
        result.accessToken = token.getAccessToken();
        result.refreshToken = token.getRefreshToken();
        result.updateTime = System.currentTimeMillis();
        return result;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public void setServerAuthCode(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public void setMotivateType(int motivateType) {
        this.motivateType = motivateType;
    }

    /**
     * A user with a motivate type above 0 takes part in the rewards.
     */
    public boolean isMotivated() {
        return motivateType > 0;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
        this.newUserGiftAvailable = newUserGiftAvailable;
    }

    public int getCoins() {
        return coins;
    }

    public int getTodayCoins() {
        return todayCoins;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        // The registered flag shows only whether a refresh token is set; the token values
        // themselves are not printed.
        return "UserInfo{accountId=" + accountId + ", googleId=" + googleId + ", registered="
                + (refreshToken != null) + ", motivateType=" + motivateType + ", coins=" + coins
                + ", todayCoins=" + todayCoins + ", updateTime=" + updateTime + "}";
    }
}
