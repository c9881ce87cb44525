/*
 * Holds the process-wide current user and drives Google sign-in, sign-out, backend registration
 * and sharing. init is expected first: it creates the CallbackDispatcher with the application
 * context and loads the stored user, or a guest, through SocialUtil. Login and logout hand off to
 * SocialUtil together with the dispatcher, whose results lead back into registerUser. registerUser
 * exchanges the Google access token for a server token and saves the resulting user.
 * updateUserInfo with a user, and a successful registration, both save that user through
 * SocialUtil and notify listeners through the dispatcher.
 */
package com.alrario.social;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.socks.library.KLog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrario.App;
import com.alrario.R;
import com.alrario.api.ApiClient;
import com.alrario.event.UserInfo;
import com.alrario.data.network.bean.UserAccount;
import com.alrario.data.network.bean.UserToken;
import com.alrario.phone.AppInstallManager;
import com.alrario.social.entities.LoginError;
import com.alrario.social.entities.ShareContent;
import com.alrario.util.CommonUtil;
import com.alrario.util.FileUtil;
import com.alrario.util.SharedPrefsUtil;

/**
 * 1.manager user login & logout
 * 2.user service
 */
public class UserManager {

    /**
     * Share target ids for shareTo. WHATS_APP_SHARE and SHARE_TO_ALL are also the mediaType values
     * that ShareHelper.shareMedia compares against.
     */
    public static final int WHATS_APP_SHARE = 4;
    public static final int SHARE_TO_ALL = 7;
    public static final int SHARE_TO_OTHERS = 5;
    public static final int SHARE_LINK = 6;
    private static UserManager instance;
    /**
     * Created by init, login or logout. Until then, notifications are skipped and listener
     * registration only logs.
     */
    private CallbackDispatcher callbackDispatcher;
    private UserInfo currentUser;
    /**
     * Blocks a second registerUser request while one is in flight. It is set before the network
     * call and cleared in both the success and the error handler.
     */
    private boolean registering = false;

    private UserManager() {
    }

    /**
     * Logs AppFirstOpen only while the first_open flag in common_config is true, which is its
     * default. It then stores false, so later successful registrations skip the event.
     */
    private void trackFirstOpen(Context context, UserInfo baseUser) {
        if (SharedPrefsUtil.getBoolean(context,
                "common_config", "first_open", true)) {

            Bundle bundle = new Bundle();
            bundle.putString("uuid", "uuid");
            bundle.putString("account_id", baseUser.getGoogleId());
            bundle.putString("versionCode", "V1.0.7");
            bundle.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
            bundle.putString("content_type", "AppFirstOpen");
            FirebaseAnalytics.getInstance(context).logEvent("AppFirstOpen", bundle);
            SharedPrefsUtil.saveBoolean(context, "common_config", "first_open", false);
        }

    }

    /**
     * First reads the stored user with getLocalUser(context, false). If that user has a server
     * auth code, the social client is reconnected with it. Otherwise the user is reread with true
     * and kept when its update time is positive; only when that time is zero or less is a guest
     * created.
     */
    private void initUserInfo(Context context) {

        currentUser = SocialUtil.getLocalUser(context, false);
        KLog.i("initUserInfo, mUserInfo:" + currentUser);
        if (hasServerAuthCode(context)) {
            //已经登录成功
            SocialUtil.reconnectSocialClient(context, currentUser);
        } else {

            currentUser = SocialUtil.getLocalUser(context, true);
            if (currentUser.getUpdateTime() > 0) {
                //有保存上次用户登录信息
            } else {
                currentUser = SocialUtil.createGuestUser(context);
            }
        }
    }

    /**
     * Takes the lock on every call, not only the first, so the instance is created once even under
     * concurrent first use.
     */
    public static UserManager getInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
        }
        return instance;
    }

    /**
     * When offline, the toast shows and listeners receive a null error, but only if a dispatcher
     * already exists. A user that already holds both an access token and a refresh token returns
     * silently. Type 1 starts Google sign-in and type 2 takes the skipped-sign-in path; any other
     * value does nothing.
     */
    public void login(Context context, int loginType) {
        if (!FileUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            if (callbackDispatcher != null) {
                callbackDispatcher.notifyLoginFailure(null);
            }
            return;
        }
        if (isUserRegistered()) {
            return;
        }

        ensureCallbackDispatcher(context);
        switch (loginType) {
            case 1:
                SocialUtil.startGoogleSignIn(context, callbackDispatcher);
                break;
            case 2:
                SocialUtil.onSignInSkipped(context, callbackDispatcher);
                break;
        }
    }

    /**
     * Uses the application context, so the dispatcher, which lives as long as this singleton,
     * holds no Activity. Only the first call creates the dispatcher, but every call reloads the
     * user.
     */
    public void init(Context context) {
        final Context appContext = context.getApplicationContext();
        ensureCallbackDispatcher(appContext);
        initUserInfo(appContext);
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * A missing user counts as offline; otherwise the result is the user's isMotivated flag.
     */
    public boolean isUserOnline() {

        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return false;
        }

        return userInfo.isMotivated();
    }

    /**
     * Acts only on a user that is not yet motivated. It sets motivate type 1 and the new-user gift
     * flag, saves the user and notifies listeners, so repeated calls change nothing.
     */
    public void markUserLoggedIn(Context context) {

        if (currentUser != null && !currentUser.isMotivated()) {

            currentUser.setMotivateType(1);
            currentUser.setNewUserGiftAvailable(true);
            SocialUtil.saveUserInfo(context, currentUser);
            if (callbackDispatcher != null) {
                callbackDispatcher.notifyUserChanged(currentUser);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls from init, login and logout share one
     * dispatcher. Later calls keep the existing dispatcher and its original context.
     */
    private synchronized void ensureCallbackDispatcher(Context context) {
        if (callbackDispatcher == null) {
            callbackDispatcher = new CallbackDispatcher(context);
        }
    }

    /**
     * When offline, listeners receive the fixed logout failure. Otherwise the social client is
     * reconnected and the debug flag is cleared before sign-out starts. Type 1 signs out of Google
     * and type 2 takes the skipped path.
     */
    public void logout(Context context, int loginType) {

        if (!FileUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            if (callbackDispatcher != null) {
                callbackDispatcher.notifyLogoutFailure();
            }
            return;
        }

        if (currentUser != null) {
            SocialUtil.reconnectSocialClient(context, currentUser);
        }
        CommonUtil.debugMode = false;
        ensureCallbackDispatcher(context);
        switch (loginType) {
            case 1:
                SocialUtil.signOutGoogle(context, callbackDispatcher);
                break;
            case 2:
                SocialUtil.onSignOutSkipped(context, callbackDispatcher);
                break;
        }
    }

    /**
     * Both the access token and the refresh token must be non-empty for the user to count as
     * registered.
     */
    public boolean isUserRegistered() {
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return false;
        }
        KLog.w(userInfo);

        return !TextUtils.isEmpty(userInfo.getAccessToken())
                && !TextUtils.isEmpty(userInfo.getRefreshToken());
    }

    /**
     * A null activity or content returns before any share or event. An unknown id shares nothing
     * and passes Unknown as the share type. SHARE_LINK copies the content text to the clipboard.
     */
    public void shareTo(final Activity activity, int id, final ShareContent shareContent) {

        if (activity == null || shareContent == null) {
            return;
        }

        String shareType = "Unknown";
        switch (id) {

            case WHATS_APP_SHARE:
                ShareHelper.shareByWhatsApp(activity, shareContent);
                shareType = "Whatsapp";
                break;
            case SHARE_TO_ALL:
                ShareHelper.shareToAll(activity, shareContent);
                shareType = "All";
                break;
            case SHARE_TO_OTHERS:
                ShareHelper.shareToOthers(activity, shareContent);
                shareType = "Other";
                break;
            case SHARE_LINK:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, shareContent.getContent());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.copy_link_success, Toast.LENGTH_SHORT).show();
                shareType = "copy_link";
                break;
        }

        logShareEvent(activity, shareType, shareContent);
    }

    public boolean hasServerAuthCode(Context context) {
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return false;
        }

        return !TextUtils.isEmpty(userInfo.getServerAuthCode());
    }

    public String getAccountId() {
        if (currentUser == null) {
            return null;
        }
        return currentUser.getAccountId();
    }

    /**
     * A non-null user replaces the current user, is saved, and is announced to listeners. Null,
     * which is sent on logout, reloads the stored user. If that user has no server auth code, a
     * new guest replaces it, is announced, and is registered with the backend; otherwise the
     * reloaded user is announced as it is.
     */
    public void updateUserInfo(Context context, final UserInfo userInfo) {

        if (userInfo != null) {
            currentUser = userInfo;
            SocialUtil.saveUserInfo(context, userInfo);
            if (callbackDispatcher != null) {
                callbackDispatcher.notifyUserChanged(userInfo);
            }
        } else {// 发送登出消息时，传入的UserInfo为null，注销之后变成游客吧
            currentUser = SocialUtil.getLocalUser(context, true);
            if (!hasServerAuthCode(context)) { // 当前账号为游客
                UserInfo guestUser = SocialUtil.createGuestUser(context);
                currentUser = guestUser;
                if (callbackDispatcher != null) {
                    callbackDispatcher.notifyUserChanged(guestUser);
                }
                registerUser(context, currentUser);
            } else {
                if (callbackDispatcher != null) {
                    callbackDispatcher.notifyUserChanged(currentUser);
                }
            }
        }
    }

    /**
     * Loads the stored or guest user through initUserInfo on first use when none is held yet.
     */
    public UserInfo getUserInfo(Context context) {
        if (currentUser == null) {
            KLog.i("getUserInfo, not register User!");
            initUserInfo(context);
        }
        return currentUser;
    }

    /**
     * Maps both a missing user and an empty account id to null, whereas getAccountId returns the
     * stored value as it is.
     */
    public String getUserId() {
        if (currentUser == null) {
            return null;
        }
        String userId = currentUser.getAccountId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return userId;
    }

    /**
     * Reads the level before the update so that a rise can be detected. For example, level 0
     * before and motivate type 1 after makes AppInstallManager force an environment check; an
     * equal or lower level does not.
     */
    public void saveAccount(Context context, UserAccount account) {

        int userLevel = getUserLevel();
        UserInfo newUserInfo = UserInfo.withAccount(account, currentUser);
        updateUserInfo(context, newUserInfo);
        if (userLevel < newUserInfo.getMotivateType()) {
            AppInstallManager.getInstance(context).forceCheckAppEnv(context);
        }
    }

    public int getUserLevel() {
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getMotivateType();
    }

    /**
     * Skips a null user and any call made while a registration is in flight. The base user first
     * takes the current user's motivate type, which is sent along with the access token, package
     * name, referrer channel, session token and locale. Results are observed on the main thread,
     * and a failed request is retried once before the error handler runs. On success, the new user
     * is built from the token response, saved, announced, and passed to trackFirstOpen.
     */
    public void registerUser(Context context, final UserInfo baseUser) {
        KLog.d("registerUser registering:" + registering + " localUser:" + baseUser);
        if (baseUser == null || registering) {
            return;
        }
        registering = true;
        baseUser.setMotivateType(currentUser.getMotivateType());

        ApiClient apiClient = App.getInstance().getApiClient();
        String refer = AppInstallManager.getInstance(context).getReferrerChannel(context);

        KLog.i("registerUser, baseUser:" + baseUser + " refer:" + refer);
        rx.Observable<UserToken> observable = apiClient.convertGoogleToken(baseUser.getAccessToken(),
                context.getPackageName(), baseUser.getMotivateType(), refer,
                App.getInstance().getSessionToken(), CommonUtil.getUserLocale(context));

        observable
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).retry(1L)
                .subscribe(userToken -> {
                            KLog.i("registerUserAccountToServer success , user:" + userToken);
                            currentUser = UserInfo.withToken(userToken, baseUser);
                            SocialUtil.saveUserInfo(context, currentUser);// 保存用户token数据
                            registering = false;
                            if (callbackDispatcher != null) {
                                callbackDispatcher.notifyRegisterSuccess();
                            }
                            KLog.i("registerUserAccountToServer success , end");
                            trackFirstOpen(context, currentUser);

                        }, throwable -> {
                            KLog.i("registerUserAccountToServer failed " + throwable);
                            registering = false;
                            if (callbackDispatcher != null) {
                                LoginError error = new LoginError();
                                error.setMessage(throwable.getMessage());
                                callbackDispatcher.notifyRegisterFailure(error, baseUser);
                            }
                        }

                );
    }

    private void logShareEvent(Context context, String shareType, ShareContent shareContent) {
    }

    /**
     * Without a dispatcher there is nothing to remove, so the call only logs.
     */
    public void unregisterCallback(SocialCallback callback) {
        if (callbackDispatcher != null) {
            callbackDispatcher.unregisterCallback(callback);
        } else {
            KLog.d("registerCallback error mCallBackWrapper is null");
        }
    }

    /**
     * Forwards every activity result to SocialUtil along with the dispatcher; the request code is
     * not checked here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialUtil.handleSignInResult(requestCode, resultCode, data, callbackDispatcher);
    }

    /**
     * Takes effect only after init, login or logout has created the dispatcher. Earlier calls are
     * logged and the listener is not kept.
     */
    public void registerCallback(SocialCallback callback) {
        if (callbackDispatcher != null) {
            callbackDispatcher.registerCallback(callback);
        } else {
            KLog.d("registerCallback error mCallBackWrapper is null");
        }
    }

}
