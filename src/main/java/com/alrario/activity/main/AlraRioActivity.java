/*
 * Runs the home screen that shows either a logged-in panel with avatar, today's balance, points
 * and view count, or a guest panel, plus a motivate card, a closable tip card and ad views.
 * VidBaseActivity's onCreate and initView route the login state into showUserLogin or
 * showUserLogout, which fill these views and call setCardLayoutVisible. Two flags read from
 * app_prefs in onCreate, firstEarnOpen and showTipCard, steer the earn button text, the first-earn
 * dialog and the tip card, and each is written back when cleared. The daily view count is fetched
 * from the server, stored in app_prefs and shown from there by refreshViewCount.
 */
package com.alrario.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;

import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.alsatec.fineadsdk.ui.FineLargeCard;
import com.alrario.App;
import com.alrario.R;
import com.alrario.ads.AdIds;
import com.alrario.activity.h5.AlraRioWebViewActivity;
import com.alrario.activity.joke.VidJokeActivity;
import com.alrario.data.network.bean.UserViewStatus;
import com.alrario.event.UserInfo;
import com.alrario.firebase.AnalyticsLogger;
import com.alrario.image.ImageLoader;
import com.alrario.social.UserManager;
import com.alrario.social.entities.ShareContent;
import com.alrario.util.PermissionConstants;
import com.alrario.util.ScreenUtil;
import com.alrario.util.SharedPrefsUtil;
import com.alrario.widget.AlraRioAdCardLayout;

import rx.Subscriber;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;
import java.util.Random;

public class AlraRioActivity extends VidBaseActivity implements View.OnClickListener {
    private View tipCard;
    private View loggedInView;
    private View loggedOutView;
    private View motivateCard;
    private TextView earnButton;
    private ImageView avatarView;
    private TextView viewCountText;
    private TextView balanceText;
    private TextView pointsText;
    private TextView pointsHintText;
    /**
     * True until the first-earn dialog is confirmed or a user update reports the new-user gift
     * gone; persisted as first_open_earn_center.
     */
    private boolean firstEarnOpen;
    /**
     * True until the user closes the tip card; persisted as show_tip_card.
     */
    private boolean showTipCard;

    /**
     * Returns true only when it actually shows the permission request, which happens if no earlier
     * request is recorded and the contacts permission is missing. The flag is saved on both paths,
     * so the request is made at most once while the pref survives, and a user who already holds
     * the permission is never asked later.
     */
    public static boolean requestContactsPermission(Activity activity) {
        KLog.d("doRequestContactsPermission, getActivity:" + activity);
        boolean requested = SharedPrefsUtil.getBoolean(activity, "common_config", "home_request_contact_perm", false);
        if (!requested && !EasyPermissions.hasPermissions(activity, PermissionConstants.CONTACTS_PERMISSIONS)) {
            AnalyticsLogger.logEvent(activity, "REQUEST_PERMISSION_CONTACTS_HOME", null);
            EasyPermissions.requestPermissions(activity, activity.getResources().getString(R.string.choose_contact_perm_hint),
                    108, PermissionConstants.CONTACTS_PERMISSIONS);
            SharedPrefsUtil.saveBoolean(activity, "common_config", "home_request_contact_perm", true);
            return true;
        } else {
            KLog.d("doRequestContactsPermission hasRequest:" + requested);
            SharedPrefsUtil.saveBoolean(activity, "common_config", "home_request_contact_perm", true);
            return false;
        }
    }

    private void showLevelDialog(UserInfo user) {
        String levelDesc = user.getQuizLevelDesc();
        int level = user.getQuizLevel();
        // Without a description there is nothing to show, so no dialog opens.
        if (TextUtils.isEmpty(levelDesc)) {
            return;
        }
        final Dialog standardDialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar);
        standardDialog.setContentView(R.layout.dialog_standard);
        TextView contentView = standardDialog.findViewById(R.id.dialog_title);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        SpannableString spannableString = new SpannableString(levelDesc);
        String levelText = "Level " + level;
        // show the user's current level in bold
        if (levelDesc.contains(levelText)) {
            // Bolds only the first match: with level 3 and the description "You are Level 3",
            // start is 8 and end is 15.
            int start = levelDesc.indexOf(levelText);
            int end = start + levelText.length();
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(spannableString);
        standardDialog.findViewById(R.id.dialog_ok_button).setOnClickListener(view -> standardDialog.dismiss());
        standardDialog.show();
        standardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void onInviteFriends() {
        // When the request was just shown, sharing waits for a later tap; the saved flag makes
        // that later tap go straight to sharing whatever the user answered.
        if (requestContactsPermission(this)) {
            KLog.i("onInviteFriends request permission");
            return;
        }
        ShareContent content = new ShareContent();
        content.setLink("https://www.videoapp.example/gp/VideoApp/HomeInvite");
        // Only online users get an image and image name with the share; others share text and
        // link.
        if (UserManager.getInstance().isUserOnline()) {
            content.setText(getString(R.string.invite_friends_hint_online));
            content.setImageUri("android.resource://2131623936");
            content.setImageName("share_invite.jpg");
        } else {
            content.setText(getString(R.string.invite_friends_hint_offline));
        }
        UserManager.getInstance().shareTo(this, UserManager.WHATS_APP_SHARE, content);
    }

    private void showFirstEarnDialog() {
        // Only the OK button clears firstEarnOpen; closing the dialog any other way leaves it set,
        // so the next openEarnCenter shows the dialog again.
        final Dialog standardDialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar);
        standardDialog.setContentView(R.layout.dialog_standard);
        ImageView iconView = standardDialog.findViewById(R.id.left_icon);
        iconView.setImageResource(R.drawable.bonus);
        TextView contentView = standardDialog.findViewById(R.id.dialog_title);
        contentView.setText(R.string.hi_alrario_user);
        TextView leftButton = standardDialog.findViewById(R.id.dialog_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.new_user_activate_hint);
        TextView rightButton = standardDialog.findViewById(R.id.dialog_ok_button);
        rightButton.setText(R.string.ok_i_get_it);
        standardDialog.findViewById(R.id.dialog_ok_button).setOnClickListener(view -> {
            // Saving first keeps the dialog from returning on later launches, and the button text
            // switches to the regular earn label at once.
            SharedPrefsUtil.saveBoolean(AlraRioActivity.this, "app_prefs", "first_open_earn_center", false);
            firstEarnOpen = false;
            earnButton.setText(R.string.earn_diamonds);
            AlraRioWebViewActivity.start(AlraRioActivity.this, "https://www.videoapp.example/events", null);
            postNewUserGift();
            standardDialog.dismiss();
        });
        standardDialog.show();
        standardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onSocialSuccess(UserInfo user) {
        super.onSocialSuccess(user);
        // Adds a view-count fetch after the base class has shown the logged-in state.
        loadViewStatus();
    }

    @Override
    public void showUserLogin(UserInfo userInfo) {
        loggedOutView.setVisibility(View.GONE);
        loggedInView.setVisibility(View.VISIBLE);
        KLog.i("showUserLogin, user:" + userInfo);
        ImageLoader.loadImage(this, avatarView, userInfo.getPhotoUrl(), null, R.mipmap.default_avatar);
        // The balance shows today's coins, while the points line shows total coins.
        balanceText.setText(String.valueOf(userInfo.getTodayCoins()));
        if (userInfo.getCoins() > 0) {
            pointsText.setText(String.valueOf(userInfo.getCoins()));
            // Integer division: 2500 coins give 2 in the hint. With zero or fewer coins pointsText
            // keeps its previous value and the hint uses 50.
            pointsHintText.setText(getString(R.string.equal_today_diamonds_bonus, (userInfo.getCoins() / 1000)));
        } else {
            pointsHintText.setText(getString(R.string.equal_today_diamonds_bonus, 50));
        }
        setCardLayoutVisible(userInfo.isMotivated(), userInfo.isNewUserGiftAvailable());
        refreshViewCount();
    }

    @Override
    public void showUserLogout(UserInfo userInfo) {
        loggedOutView.setVisibility(View.VISIBLE);
        loggedInView.setVisibility(View.GONE);
        pointsHintText.setText(getString(R.string.equal_today_diamonds_bonus, 50));
        // userInfo may be null here; then isMotivateUser is false and both cards are hidden.
        setCardLayoutVisible(userInfo != null && userInfo.isMotivated(), userInfo != null);
        refreshViewCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.w("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Results of the screen started from onClick with this code; only -101 and -100 do
        // something, and no result for this code reaches the base class.
        if (requestCode == 1003) {
            if (resultCode == -101) {
                showPermissionDeniedDialog();
            } else if (resultCode == -100) {
                refreshUserAccount();
                loadViewStatus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Unregistered users are sent to login instead; registered users open the screen for a
        // result handled in onActivityResult.
        if (id == R.id.alrario_logged_in) {
            if (!UserManager.getInstance().isUserRegistered()) {
                UserManager.getInstance().login(this, 2);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, VidJokeActivity.class);
                startActivityForResult(intent, 1003);
            }
        } else if (id == R.id.alrario_guest) {
            UserManager.getInstance().login(this, 2);
        } else if (id == R.id.earn_diamonds) {
            openEarnCenter();
        } else if (id == R.id.invite_friends) {
            onInviteFriends();
        } else if (id == R.id.level_hint) {
            if (!UserManager.getInstance().isUserRegistered()) {
                UserManager.getInstance().login(this, 2);
            } else {
                showLevelDialog(UserManager.getInstance().getCurrentUser());
            }
        } else if (id == R.id.tip_close) {
            // Persisted so the card stays closed across launches; setCardLayoutVisible reads the
            // field.
            showTipCard = false;
            SharedPrefsUtil.saveBoolean(this, "app_prefs", "show_tip_card", false);
            tipCard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alrario);
        // Both flags must be read before initView, because initView ends in super.initView, which
        // reaches setCardLayoutVisible through showUserLogin or showUserLogout. A fresh install
        // defaults both to true.
        firstEarnOpen = SharedPrefsUtil.getBoolean(this, "app_prefs", "first_open_earn_center", true);
        showTipCard = SharedPrefsUtil.getBoolean(this, "app_prefs", "show_tip_card", true);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLog.i("onDestroy");
    }

    @Override
    public void initView() {
        applyThemeColors("statusbar_bg", "navigationbar_bg");
        avatarView = findViewById(R.id.avatar_image);
        viewCountText = findViewById(R.id.view_count);
        balanceText = findViewById(R.id.balance);
        pointsText = findViewById(R.id.points_value);
        pointsHintText = findViewById(R.id.points_hint);
        loggedInView = findViewById(R.id.alrario_logged_in);
        loggedOutView = findViewById(R.id.alrario_guest);
        earnButton = findViewById(R.id.earn_diamonds);
        motivateCard = findViewById(R.id.alrario_diamond);
        tipCard = findViewById(R.id.tip_card);

        // These clicks go to onClick, which dispatches on the view id.
        loggedInView.setOnClickListener(this);
        loggedOutView.setOnClickListener(this);
        earnButton.setOnClickListener(this);
        findViewById(R.id.invite_friends).setOnClickListener(this);
        findViewById(R.id.level_hint).setOnClickListener(this);
        findViewById(R.id.tip_close).setOnClickListener(this);
        // One backup ad id is picked at random each time the view is set up; it stays null if the
        // backup list is null or empty.
        String backupFineAdId = null;
        List<String> bkAdIds = AdIds.getBackupPrimaryAdIds();
        if (bkAdIds != null && bkAdIds.size() > 0) {
            backupFineAdId = bkAdIds.get(new Random().nextInt(bkAdIds.size()));
        }
        ((AlraRioAdCardLayout) findViewById(R.id.ad_card)).setFineAdId(backupFineAdId);
        FineIcon fineIcon = findViewById(R.id.icon_ad);
        FineLargeCard fineCard = findViewById(R.id.card_ad);
        FineFloatButton fineFloatButton = findViewById(R.id.float_button);
        // Each ad view gets one id for online users and another for the rest; views missing from
        // the layout are skipped.
        if (UserManager.getInstance().isUserOnline()) {
            if (fineIcon != null) {
                fineIcon.setCosId("9001");
            }
            if (fineCard != null) {
                fineCard.setCosId("9002");
            }
            if (fineFloatButton != null) {
                fineFloatButton.setCosId("9003");
            }
        } else {
            if (fineIcon != null) {
                fineIcon.setCosId("9011");
            }
            if (fineCard != null) {
                fineCard.setCosId("9012");
            }
            if (fineFloatButton != null) {
                fineFloatButton.setCosId("9013");
            }
        }
        // keep the float button above a visible navigation bar
        if (ScreenUtil.getVisibleNavigationBarHeight() > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fineFloatButton.getLayoutParams();
            // Adds the bar height to the margin the layout already has rather than replacing it.
            params.bottomMargin = params.bottomMargin + ScreenUtil.getVisibleNavigationBarHeight();
            fineFloatButton.setLayoutParams(params);
        }
        // Only registered users fetch the view count from the server; others see the count cached
        // in app_prefs.
        if (UserManager.getInstance().isUserRegistered()) {
            loadViewStatus();
        }
        // Runs last because the base class calls showUserLogin or showUserLogout, which use the
        // views found above.
        super.initView();
    }

    /**
     * Guests get the login dialog on the first visit and direct login afterwards; registered users
     * get the first-earn dialog while the flag is set and the events page from then on.
     */
    public void openEarnCenter() {
        if (!UserManager.getInstance().isUserRegistered()) {
            if (firstEarnOpen) {
                showLoginDialog();
            } else {
                UserManager.getInstance().login(this, 2);
            }
        } else if (firstEarnOpen) {
            showFirstEarnDialog();
        } else {
            AlraRioWebViewActivity.start(this, "https://www.videoapp.example/events", null);
        }
    }

    void showPermissionDeniedDialog() {
        final Dialog standardDialog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar);
        standardDialog.setContentView(R.layout.dialog_standard);
        TextView tv = standardDialog.findViewById(R.id.dialog_title);
        tv.setText(R.string.without_permission_hint);
        standardDialog.findViewById(R.id.dialog_ok_button).setOnClickListener(view -> standardDialog.dismiss());
        standardDialog.show();
        standardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public void refreshViewCount() {
        // Defaults to 0 when nothing is stored; the view is null until initView has found it.
        int viewCount = SharedPrefsUtil.getInt(this, "app_prefs", "view_count", 0);
        if (viewCountText != null) {
            viewCountText.setText(String.valueOf(viewCount));
        }
    }

    public void loadViewStatus() {
        // Observed on the main thread because onNext touches views.
        App.getInstance().getApiClient().getUserViewStatus().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserViewStatus>() {
            @Override
            public void onError(Throwable e) {
                KLog.d("getUserViewStatus onError:" + e.getMessage());
            }

            @Override
            public void onNext(UserViewStatus userViewStatus) {
                KLog.d("getUserViewStatus onNext:" + userViewStatus);
                // The response can arrive after the activity is gone, so it is stored and shown
                // only while the activity is alive. Errors are only logged and the cached count
                // stays on screen.
                if (userViewStatus != null && !isDestroyed() && !isFinishing()) {
                    SharedPrefsUtil.saveInt(AlraRioActivity.this, "app_prefs", "view_count", userViewStatus.getTodayViewCount());
                    refreshViewCount();
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    void setCardLayoutVisible(boolean isMotivateUser, boolean isNewUserGiftAvailable) {
        KLog.i("setCardLayoutVisible, isMotivateUser:" + isMotivateUser
                + ", isNewUserGiftAvailable:" + isNewUserGiftAvailable
                + ", firstEarnOpen:" + firstEarnOpen
                + ", showTipCard:" + showTipCard);
        // The tip card shows to a motivated user until it is closed. The button offers the quiz only
        // while it is the first open and the gift is available.
        if (isMotivateUser) {
            tipCard.setVisibility(showTipCard ? View.VISIBLE : View.GONE);
            motivateCard.setVisibility(View.VISIBLE);
            if (firstEarnOpen && isNewUserGiftAvailable) {
                earnButton.setText(R.string.start_quiz);
            } else {
                earnButton.setText(R.string.earn_diamonds);
            }
        } else {
            // A non-motivated user has both cards hidden whatever the stored flags say, and the
            // button text is left as it was.
            motivateCard.setVisibility(View.GONE);
            tipCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {
        // Cleared before calling super so that setCardLayoutVisible, reached from there through
        // showUserLogin or showUserLogout, already sees the new value and shows the regular earn
        // label.
        if (firstEarnOpen && !userInfo.isNewUserGiftAvailable()) {
            firstEarnOpen = false;
            SharedPrefsUtil.saveBoolean(AlraRioActivity.this, "app_prefs", "first_open_earn_center", false);
        }
        KLog.i("onUpdateUserInfo, firstEarnOpen:" + firstEarnOpen);
        super.onUserUpdate(userInfo);
    }
}
