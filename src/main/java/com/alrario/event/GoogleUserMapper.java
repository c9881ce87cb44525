/*
 * Copies the Google id, server auth code and photo URL into a new UserInfo, leaving all other
 * fields at their defaults.
 */
package com.alrario.event;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Turns a Google sign-in account into the app's user.
 */
public class GoogleUserMapper {

    public static UserInfo fromGoogleAccount(GoogleSignInAccount account) {
        UserInfo userInfo = new UserInfo();
        // A null account yields an empty user rather than an exception.
        if (account != null) {
            userInfo.setGoogleId(account.getId());
            userInfo.setServerAuthCode(account.getServerAuthCode());
            if (account.getPhotoUrl() != null) {
                userInfo.setPhotoUrl(account.getPhotoUrl().toString());
            }
        }
        return userInfo;
    }
}
