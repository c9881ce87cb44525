package com.alrario.social;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alrario.R;
import com.alrario.event.UserInfo;
import com.alrario.util.SharedPrefsUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.UUID;

import com.socks.library.KLog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user's local store and the Google sign-in steps behind UserManager: sign-in start and
 * result, the skipped sign-in (a guest), sign-out, and the exchange of Google's server auth code
 * for an OAuth token.
 */
public class SocialUtil {

    /** Request code of the Google sign-in screen. */
    public static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final String TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";
    private static final String PREFS = "user_prefs";
    private static final String KEY_USER = "user_info";

    private static GoogleSignInClient signInClient;
    private static OkHttpClient httpClient;

    /**
     * The saved user; when none is saved, an empty user (updateTime 0) if orEmpty, else null.
     */
    public static UserInfo getLocalUser(Context context, boolean orEmpty) {
        String json = SharedPrefsUtil.getString(context, PREFS, KEY_USER, "");
        UserInfo user = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                user = new Gson().fromJson(json, UserInfo.class);
            } catch (JsonSyntaxException e) {
                KLog.d("getLocalUser bad json " + e);
            }
        }
        return user == null && orEmpty ? new UserInfo() : user;
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPrefsUtil.saveString(context, PREFS, KEY_USER, new Gson().toJson(userInfo));
    }

    public static void deleteUserInfo(Context context) {
        SharedPrefsUtil.saveString(context, PREFS, KEY_USER, "");
    }

    /**
     * A new guest: its own random token stands for it until the server registers it.
     */
    public static UserInfo createGuestUser(Context context) {
        UserInfo guest = new UserInfo();
        guest.setAccessToken("guest-" + UUID.randomUUID());
        return guest;
    }

    /**
     * Makes sure the Google sign-in client exists, so a later sign-in or sign-out has one to act on.
     */
    public static void reconnectSocialClient(Context context, UserInfo userInfo) {
        if (signInClient == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestProfile()
                    .requestServerAuthCode(context.getString(R.string.google_server_client_id))
                    .build();
            signInClient = GoogleSignIn.getClient(context.getApplicationContext(), options);
        }
        KLog.i("reconnectSocialClient, user:" + userInfo);
    }

    /**
     * Opens Google's sign-in screen; its result comes back through handleSignInResult.
     */
    public static void startGoogleSignIn(Context context, CallbackDispatcher dispatcher) {
        reconnectSocialClient(context, null);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(signInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
        } else {
            // only an activity can receive the sign-in result
            dispatcher.onGoogleSignInFailed(new Status(CommonStatusCodes.DEVELOPER_ERROR));
        }
    }

    public static void handleSignInResult(int requestCode, int resultCode, android.content.Intent data,
                                          CallbackDispatcher dispatcher) {
        if (requestCode != RC_GOOGLE_SIGN_IN || dispatcher == null) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        KLog.i("handleSignInResult, resultCode:" + resultCode + ", result:" + result);
        if (result != null && result.isSuccess()) {
            dispatcher.onGoogleSignInSuccess(result);
        } else {
            // a result without Google's status (no data) counts as an internal error
            dispatcher.onGoogleSignInFailed(result != null ? result.getStatus() : new Status(CommonStatusCodes.INTERNAL_ERROR));
        }
    }

    /**
     * Signing in is skipped: the current user, a guest, is registered with the server.
     */
    public static void onSignInSkipped(Context context, CallbackDispatcher dispatcher) {
        UserManager.getInstance().registerUser(context, UserManager.getInstance().getUserInfo(context));
    }

    public static void signOutGoogle(Context context, CallbackDispatcher dispatcher) {
        reconnectSocialClient(context, null);
        signInClient.signOut().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                dispatcher.notifyLogoutSuccess();
            } else {
                dispatcher.notifyLogoutFailure();
            }
        });
    }

    /**
     * A guest has nothing to sign out of.
     */
    public static void onSignOutSkipped(Context context, CallbackDispatcher dispatcher) {
        dispatcher.notifyLogoutSuccess();
    }

    /**
     * Exchanges the server auth code at Google's token endpoint. The callback hears on the main
     * thread: the response body, or the failure (a status other than 2xx included).
     */
    public static void getGoogleUserToken(Context context, String serverAuthCode, final StringCallback callback) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", context.getString(R.string.google_server_client_id))
                .add("client_secret", context.getString(R.string.google_server_client_secret))
                .add("redirect_uri", "")
                .add("code", serverAuthCode)
                .build();
        final Handler main = new Handler(Looper.getMainLooper());
        httpClient.newCall(new Request.Builder().url(TOKEN_URL).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callback.onResponse(text, 0));
                    } else {
                        main.post(() -> callback.onError(call, new IOException("HTTP " + response.code()), 0));
                    }
                } catch (IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }
}
