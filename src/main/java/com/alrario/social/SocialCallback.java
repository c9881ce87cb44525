package com.alrario.social;

import com.alrario.event.UserInfo;
import com.alrario.social.entities.LoginError;

/**
 * Social callback interface with login user action
 */
public interface SocialCallback {

    /**
     * Also called after logout, carrying the user left current.
     */
    void onSocialSuccess(UserInfo userInfo);

    void onSocialFailure(LoginError error);

    /**
     * Called whenever the current user object is replaced or changed.
     */
    void onUserUpdate(UserInfo userInfo);
}
