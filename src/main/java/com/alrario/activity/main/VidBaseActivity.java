/*
 * Base for screens that follow the signed-in user. onCreate registers with UserManager, marks the
 * API client as foreground, listens for the home key and starts a two-second timer that calls
 * onSessionReady; onDestroy undoes each of these. Login outcomes arrive through onSocialSuccess
 * and onSocialFailure and account changes through onUserUpdate, which pick the subclass's
 * showUserLogin or showUserLogout. refreshUserAccount fetches the account and hands it to
 * UserManager; logins, the gift post and a matching activity result all call it.
 */
package com.alrario.activity.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.socks.library.KLog;

import com.alrario.App;
import com.alrario.R;
import com.alrario.base.BaseActivity;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.data.network.bean.UserAccount;
import com.alrario.event.UserInfo;
import com.alrario.firebase.PushNotificationHelper;
import com.alrario.phone.AppInstallManager;
import com.alrario.phone.entity.AppVersionInfo;
import com.alrario.social.SocialCallback;
import com.alrario.social.UserManager;
import com.alrario.social.entities.LoginError;
import com.alrario.util.SharedPrefsUtil;

import rx.Subscriber;
import rx.Subscription;

import java.util.concurrent.TimeUnit;

public abstract class VidBaseActivity extends BaseActivity implements SocialCallback, AppInstallManager.InstallListener {
    /**
     * Created in onCreate and set to null in onDestroy; the null checks elsewhere tell whether the
     * activity has been destroyed.
     */
    private AppUpdater appUpdater;
    protected boolean homeKeyRegistered = false;
    /**
     * Held so onDestroy can cancel session setup that has not yet run.
     */
    private Subscription sessionTimer;

    /**
     * Does nothing when no push token is stored. It is called with force true after a login and
     * with false at session setup.
     */
    private void registerPushToken(boolean force) {
        String pushToken = SharedPrefsUtil.getString(this, "app_prefs", "push_token", "");
        if (!TextUtils.isEmpty(pushToken)) {
            PushNotificationHelper.sendPushRegistration(this, pushToken, force);
        }
    }

    @Override
    public void onSocialFailure(LoginError error) {
        KLog.i("onSocialError, error: " + error);
        // A failed login falls back to the logged-out view with whatever user UserManager still
        // holds.
        showUserLogout(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public void onSocialSuccess(UserInfo user) {
        KLog.i("onSocialSuccess, user: " + user);
        showUserLogin(user);
        // Motivated users get the motivated app list refreshed, others the regular one.
        if (user.isMotivated()) {
            AppInstallManager.getInstance(this).refreshMotivatedApps(this);
        } else {
            AppInstallManager.getInstance(this).refreshApps(this);
        }
        AppInstallManager.getInstance(this).setUserLoggedIn(true);
        // Keyed by the subclass's canonical class name, so each screen reports its own visibility.
        AppInstallManager.getInstance(this).setActivityVisible(this.getClass().getCanonicalName(), true);
        registerPushToken(true);
        refreshUserAccount();
        traceEnterApp(true);
    }

    /**
     * Runs from the two-second timer started in onCreate. onDestroy cancels that timer.
     */
    public void onSessionReady() {
        registerPushToken(false);
        SafetyNetHelper.checkSafetyNet(this);
        // Registers this activity as the install listener before refreshing the app list.
        AppInstallManager.getInstance(this).setInstallListener(this);
        AppInstallManager.getInstance(this).refreshApps(this);
        // appUpdater is null once onDestroy has run.
        if (appUpdater != null) {
            appUpdater.checkAppUpdate();
        }
        traceEnterApp(false);
    }

    protected void postNewUserGift() {
        App.getInstance().getApiClient().postNewUserGift().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
            @Override
            public void onError(Throwable e) {
                KLog.i("postNewUserGift onError:" + e);
            }

            @Override
            public void onNext(ServerResponse response) {
                KLog.d("postNewUserGift onNext:" + response);
                // A successful gift post refreshes the account before the toast; errors are only
                // logged and show no message.
                refreshUserAccount();
                Toast.makeText(VidBaseActivity.this, getString(R.string.you_have_received_a_gift), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.w("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Only this code with result -100 is handled here and kept from the framework and
        // UserManager; every other result goes to both, so UserManager sees each of them.
        if (requestCode == 1004 && resultCode == -100) {
            refreshUserAccount();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            UserManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUpdater = new AppUpdater(this);
        UserManager.getInstance().registerCallback(this);
        UserManager.getInstance().init(this);
        App.getInstance().getApiClient().setInBackground(false);
        HomeKeyReceiverHelper.registerHomeKeyReceiver(this, new HomeKeyReceiverHelper.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                KLog.i("homeKey");
                // Pressing home releases ads even though the activity stays alive.
                App.getInstance().getAdManager().releaseAds();
            }
        });
        homeKeyRegistered = true;
        // finish session setup two seconds after creation
        sessionTimer = rx.Observable.just("").delay(2L, TimeUnit.SECONDS).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // The single item is ignored; completion arrives on the main thread after the
                // two-second delay and finishes setup there, and errors are dropped.
                onSessionReady();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().getAdManager().releaseAds();
        // Cancels the timer so onSessionReady does not run after destruction when the two seconds
        // have not yet passed.
        sessionTimer.unsubscribe();
        // The flag keeps the home-key receiver from being unregistered twice.
        if (homeKeyRegistered) {
            HomeKeyReceiverHelper.unregisterHomeKeyReceiver(this);
            homeKeyRegistered = false;
        }
        UserManager.getInstance().unregisterCallback(this);
        // appUpdater is non-null here because onCreate always creates it.
        appUpdater.releaseContext();
        // Cleared so onSessionReady and onAppVersionInfo skip the update check after destruction.
        appUpdater = null;
    }

    /**
     * The views that showUserLogin and showUserLogout use must exist before this runs. Registered
     * users also get a fresh account fetch.
     */
    public void initView() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        KLog.w("initView, userInfo:" + userInfo);
        if (UserManager.getInstance().isUserRegistered()) {
            showUserLogin(userInfo);
            refreshUserAccount();
        } else {
            showUserLogout(userInfo);
        }
    }

    public abstract void showUserLogin(UserInfo userInfo);

    public abstract void showUserLogout(UserInfo userInfo);

    protected void showLoginDialog() {
        final Dialog standardDialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar);
        standardDialog.setContentView(R.layout.dialog_standard);
        ImageView iconView = standardDialog.findViewById(R.id.left_icon);
        iconView.setImageResource(R.drawable.bonus);
        TextView contentView = standardDialog.findViewById(R.id.dialog_title);
        contentView.setText(R.string.hi_alrario_user);
        TextView leftButton = standardDialog.findViewById(R.id.dialog_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.login_get_gift_hint);
        TextView rightButton = standardDialog.findViewById(R.id.dialog_ok_button);
        rightButton.setText(R.string.sign_in_with_facebook);
        // Dismisses before starting login; closing the dialog any other way only hides it.
        standardDialog.findViewById(R.id.dialog_ok_button).setOnClickListener(view -> {
            standardDialog.dismiss();
            UserManager.getInstance().login(this, 2);
        });
        standardDialog.show();
        standardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    void refreshUserAccount() {
        // Unlike loadViewStatus, the result is saved without checking whether the activity is
        // alive, and through the application context rather than this activity.
        App.getInstance().getApiClient().getUserAccount().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserAccount>() {
            @Override
            public void onError(Throwable e) {
                KLog.i("getUserAccount onError:" + e);
            }

            @Override
            public void onNext(UserAccount account) {
                KLog.d("getUserAccount onNext:" + account);
                UserManager.getInstance().saveAccount(App.getInstance().getApplicationContext(), account);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {
        KLog.i("onUpdateUserInfo, user:" + userInfo);
        // Picks the view from the registration state in UserManager, not from the given userInfo.
        if (UserManager.getInstance().isUserRegistered()) {
            showUserLogin(userInfo);
        } else {
            showUserLogout(userInfo);
        }
    }

    @Override
    public void onAppVersionInfo(AppVersionInfo versionInfo) {
        // After onDestroy appUpdater is null, so a late callback does nothing.
        if (appUpdater != null) {
            appUpdater.checkAppUpdate();
        }
    }

    @Override
    public void onGaidReady() {
        KLog.i("onUpdateGaid");
        // Repeats the enter-app trace with false when this callback fires.
        traceEnterApp(false);
    }
}
