/*
 * Fans login, logout, registration and user-update outcomes out to registered SocialCallback
 * listeners, and shows a toast for several of them. Google sign-in results enter through
 * onGoogleSignInSuccess or onGoogleSignInFailed. A success carrying a server auth code is
 * exchanged through SocialUtil.getGoogleUserToken for an access token, which is handed to
 * UserManager.registerUser; that method's outcome comes back through notifyRegisterSuccess or
 * notifyRegisterFailure. The listener list is created lazily by registerCallback or
 * unregisterCallback, so each notify method first checks it for null and skips listeners when none
 * were added. Each notify loop locks on the list itself, the same lock that registration and
 * removal hold.
 */
package com.alrario.social;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.socks.library.KLog;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrario.App;
import com.alrario.R;
import com.alrario.event.GoogleUserMapper;
import com.alrario.event.UserInfo;
import com.alrario.data.network.bean.UserTokenOauth;
import com.alrario.social.entities.LoginError;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * Notify login user action
 */
public class CallbackDispatcher {

    /**
     * Stays null until the first register or unregister call, and every notify method treats null
     * as no listeners. It is a CopyOnWriteArrayList, so each loop walks a snapshot and a removal
     * during iteration does not throw.
     */
    private List<SocialCallback> callbacks;
    /**
     * May be null. The failure paths check it before showing toasts, and notifyLogoutSuccess falls
     * back to the application context.
     */
    private Context context;

    public CallbackDispatcher(Context context) {
        this.context = context;
    }

    /**
     * An empty server auth code fails at once with code -2 and makes no network call. Otherwise
     * the code is exchanged for tokens: a network error reports -1, and an unparsable or empty
     * body reports -2. A parsed token sets the access token on userInfo and passes the user to
     * UserManager.registerUser, which may report back later through the register notifications.
     */
    private void handleLoginSuccess(final UserInfo userInfo) {
        KLog.d("SocialCallBack", "onLoginSuccess  userInfo: " + userInfo);
        if (TextUtils.isEmpty(userInfo.getServerAuthCode())) {
            LoginError error = new LoginError();
            error.setMessage("ServerAuthCode null");
            error.setCode(-2);
            notifyLoginFailure(error);
        } else {
            SocialUtil.getGoogleUserToken(context, userInfo.getServerAuthCode(), new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    KLog.d("SocialCallBack", "getGoogleUserToken  onError: " + e.getLocalizedMessage());
                    LoginError error = new LoginError();
                    error.setMessage(e.getLocalizedMessage());
                    error.setCode(-1);
                    notifyLoginFailure(error);
                }

                @Override
                public void onResponse(String response, int id) {
                    // the response carries OAuth tokens, so only its arrival is logged
                    KLog.v("SocialCallBack", "getGoogleUserToken,  onResponse received");
                    UserTokenOauth userToken = null;
                    try {
                        // A malformed body throws JsonSyntaxException, which is caught here.
                        // userToken then stays null and the -2 branch below runs.
                        userToken = new Gson().fromJson(response, UserTokenOauth.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (userToken != null) {
                        userInfo.setAccessToken(userToken.getAccessToken());
                        UserManager.getInstance().registerUser(context, userInfo);
                    } else {
                        LoginError error = new LoginError();
                        error.setMessage("UserTokenOauth null");
                        error.setCode(-2);
                        notifyLoginFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the dispatcher so that two first registrations cannot each create a list and
     * lose one of them.
     */
    private synchronized void ensureCallbacks() {
        KLog.d("checkCallbacksNotNull " + callbacks);
        if (this.callbacks == null) {
            this.callbacks = new CopyOnWriteArrayList<>();
        }
    }


    /**
     * Passes UserManager's current user to each listener. The success toast shows only when that
     * user has a non-empty Google id.
     */
    public void notifyRegisterSuccess() {
        KLog.i("onRegisterSuccess");
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this.callbacks) {
                for (SocialCallback callBack : callbacks) {
                    KLog.i("onRegisterSuccess callBack.onSocialSuccess: " + callBack);
                    callBack.onSocialSuccess(UserManager.getInstance().getCurrentUser());
                }
            }
        }

        //游客注册成功,不提示
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().getGoogleId())) {
            Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the signed-in account to a UserInfo and starts the token exchange in
     * handleLoginSuccess.
     */
    public void onGoogleSignInSuccess(GoogleSignInResult result) {
        KLog.v("Google+ login onSuccess: " + result.getStatus());
        handleLoginSuccess(GoogleUserMapper.fromGoogleAccount(result.getSignInAccount()));
    }

    /**
     * Copies the Google status code and message into the LoginError. A
     * SIGN_IN_CURRENTLY_IN_PROGRESS status therefore still reaches listeners, but
     * notifyLoginFailure does not toast it.
     */
    public void onGoogleSignInFailed(Status status) {
        KLog.v("Google+ login failed: " + status);

        LoginError error = new LoginError();
        error.setMessage(status.getStatusMessage());
        error.setCode(status.getStatusCode());
        notifyLoginFailure(error);
    }

    /**
     * Clears the stored user through SocialUtil, then calls UserManager.updateUserInfo with null,
     * which swaps in the locally stored user or a new guest. Listeners therefore receive that
     * replacement user, not the one who logged out.
     */
    public void notifyLogoutSuccess() {
        Context c = context != null ? context :
                App.getInstance().getApplicationContext();

        SocialUtil.deleteUserInfo(c);
        UserManager.getInstance().updateUserInfo(c, null);

        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this.callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialSuccess(UserManager.getInstance().getCurrentUser());
                }
            }
        }
        Toast.makeText(c, R.string.logout_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Listeners get the error even when it is null, as UserManager.login passes when offline. The
     * toast is skipped for a null error, for a missing context or resources, and for the
     * in-progress sign-in status code.
     */
    public void notifyLoginFailure(final LoginError error) {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this.callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialFailure(error);
                }
            }
        }

        if (context != null && context.getResources() != null
                && error != null && error.getCode() != GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
            Toast.makeText(context, R.string.login_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the list if needed, so calling this before any registration only leaves an empty
     * list. A listener that is not in the list is ignored.
     */
    public void unregisterCallback(SocialCallback callback) {
        ensureCallbacks();
        synchronized (this.callbacks) {
            if (callbacks.contains(callback)) {
                KLog.d("unregisterCallback " + callback);
                callbacks.remove(callback);
                for (SocialCallback callBack : callbacks) {
                    if (callBack == callback) {
                        callbacks.remove(callBack);
                    }
                }
            }
        }
    }

    /**
     * Sends listeners a fixed error with code 101. The logout-error toast shows whenever a context
     * is present, even when there are no listeners.
     */
    public void notifyLogoutFailure() {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this.callbacks) {
                LoginError error = new LoginError();
                error.setMessage("logout failed, unkown error");
                error.setCode(101);
                for (SocialCallback callBack : callbacks) {
                    callBack.onSocialFailure(error);
                }
            }
        }

        if (context != null) {
            Toast.makeText(context, R.string.logout_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only informs listeners; unlike the other notify methods, it shows no toast.
     */
    public void notifyUserChanged(UserInfo userInfo) {
        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this.callbacks) {
                for (SocialCallback callBack : callbacks) {
                    callBack.onUserUpdate(userInfo);
                }
            }
        }

    }

    /**
     * Listeners get the error unchanged. The toast uses the same login-error text as a login
     * failure and shows whenever a context is present.
     */
    public void notifyRegisterFailure(final LoginError error, UserInfo baseUserInfo) {

        if (callbacks != null && !callbacks.isEmpty()) {
            synchronized (this.callbacks) {
                for (SocialCallback callback : callbacks) {
                    callback.onSocialFailure(error);
                }
            }
        }

        if (context != null) {
            Toast.makeText(context, R.string.login_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Duplicates are caught by the equals-based contains check, so registering the same listener
     * twice still delivers each event to it once.
     */
    public void registerCallback(SocialCallback callback) {
        ensureCallbacks();
        synchronized (this.callbacks) {
            if (!callbacks.contains(callback)) {
                KLog.d("registerCallback: " + callback);
                callbacks.add(callback);
            }
        }
    }

}
