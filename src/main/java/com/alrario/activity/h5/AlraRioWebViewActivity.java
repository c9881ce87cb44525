package com.alrario.activity.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import logging.tools.core.AppLog;

import com.alrario.R;
import com.alrario.base.BaseActivity;
import com.alrario.event.UserInfo;
import com.alrario.firebase.AnalyticsLogger;
import com.alrario.social.SocialCallback;
import com.alrario.social.UserManager;
import com.alrario.social.entities.LoginError;
import com.alrario.util.SharedPrefsUtil;

/**
 * Hosts the web page in a WebChromeClientFragment. Started from a screen that wants to hear of a
 * coin change, it reports result -100 (request 1004 from an activity, the caller's code from a
 * fragment).
 */
public class AlraRioWebViewActivity extends BaseActivity implements SocialCallback {

    private WebChromeClientFragment fragment;

    private static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, AlraRioWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * From an activity the page is opened with request 1004, which the home screen answers with an
     * account refresh; from any other context it opens in a new task.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = newIntent(context, url, title);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1004);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * For a caller that is about to close: no result is asked for.
     */
    public static void startFromActivity(Activity activity, String url, String title) {
        activity.startActivity(newIntent(activity, url, title));
    }

    public static void startForResult(Fragment fragment, int requestCode, String url, String title) {
        fragment.startActivityForResult(newIntent(fragment.getContext(), url, title), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        TextView titleView = findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        UserManager.getInstance().registerCallback(this);
        if (savedInstanceState == null) {
            fragment = WebChromeClientFragment.newInstance(getIntent().getStringExtra("url"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (WebChromeClientFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            handlePermissionGrant(requestCode);
        }
    }

    /**
     * The page's applogin:// signs in as a guest; the result comes back through onSocialSuccess.
     */
    public void doLogin() {
        UserManager.getInstance().login(this, 2);
    }

    /**
     * The page tells of a sign-in it completed, on the WebView's bridge thread: the current user
     * becomes a signed-in one on the main thread.
     */
    public void doUserLoginSuccessful() {
        runOnUiThread(() -> UserManager.getInstance().markUserLoggedIn(this));
    }

    /**
     * 108 is the contacts permission asked for by the page: the grant is reported once, then
     * the "contact_post" flag keeps it from being reported again.
     */
    public void handlePermissionGrant(int requestCode) {
        AppLog.debug("handlePermissionGrant, requestCode:" + requestCode);
        if (requestCode == 108 && !SharedPrefsUtil.getBoolean(this, "common_config", "contact_post", false)) {
            AnalyticsLogger.logEvent(this, "GRANT_PERMISSION_CONTACTS", null);
            SharedPrefsUtil.saveBoolean(this, "common_config", "contact_post", true);
        }
    }

    /**
     * Sign-in and sign-out both end here; the page is loaded again to show the new user.
     */
    @Override
    public void onSocialSuccess(UserInfo userInfo) {
        AppLog.debug("onSocialSuccess, user:" + userInfo);
        if (fragment != null) {
            fragment.refreshPage();
        }
    }

    @Override
    public void onSocialFailure(LoginError error) {
        AppLog.debug("onSocialFailure, error:" + error);
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {
        AppLog.debug("onUserUpdate, user:" + userInfo);
    }
}
