/*
 * Screen that hosts VidJokeFragment below a coin counter. onCreate reads the user's coins, keeps
 * them as the starting value, then shows the fragment built from the enter_mode and ad_ids extras.
 * addCoins adds to the counter and refreshes its text. Leaving through back or through the
 * end-of-content dialog sets result -100 only when the count differs from the starting value, and
 * onDestroy releases the ad manager's ads.
 */
package com.alrario.activity.joke;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import logging.tools.core.AppLog;

import com.alrario.App;
import com.alrario.R;
import com.alrario.activity.h5.AlraRioWebViewActivity;
import com.alrario.base.BaseActivity;
import com.alrario.social.UserManager;

public class VidJokeActivity extends BaseActivity implements View.OnClickListener {

    private TextView counterText;
    int coinCount = 0;
    int enterMode;
    String adIds;
    int initialCoins = 0;

    /**
     * replace swaps out any fragment already in the container; a commit that throws, such as one
     * made after state was saved, is logged instead of crashing.
     */
    private void showFragment(Fragment f) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.container, f);
            transaction.commit();
        } catch (Exception e) {
            AppLog.info(e);
        }
    }

    public void initViews() {
        View root = findViewById(R.id.fragment_container_layout);
        applyThemeColors("statusbar_bg", "navigationbar_bg");
        fitSystemWindows(root);
        applyPadding(root, true, false);
        applyPadding(findViewById(R.id.container), false, true);
        //返回键
        root.findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        //金币结果
        counterText = findViewById(R.id.text_coins);
        counterText.setOnClickListener(this);
    }

    /**
     * Online users see the events prompt and button text; others see only the login title. OK
     * opens the events page only when online, and any dismissal finishes the activity.
     */
    public void showEventDialog() {
        final Dialog dlg = new Dialog(this, R.style.Theme_Dialog);
        dlg.setContentView(R.layout.dialog_no_more_content);
        if (UserManager.getInstance().isUserOnline()) {
            ((TextView) dlg.findViewById(R.id.dlg_title)).setText(R.string.no_more_content_go_event);
            ((TextView) dlg.findViewById(R.id.ok)).setText(R.string.goto_event);
        } else {
            ((TextView) dlg.findViewById(R.id.dlg_title)).setText(R.string.no_more_content_login);
        }
        dlg.findViewById(R.id.ok).setOnClickListener(v -> {
            if (UserManager.getInstance().isUserOnline()) {
                AlraRioWebViewActivity.startFromActivity(VidJokeActivity.this, "https://www.rewards-site.example/events", null);
            }
            dlg.dismiss();
        });
        dlg.show();
        // Registered after show, but it still catches every later dismissal, including the one
        // from the OK button.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (coinCount != initialCoins) {
                    setResult(-100);
                }
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        if (coinCount != initialCoins) {
            setResult(-100);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the coin counter uses this listener; tapping it opens the events page for logged-in
        // users.
        if (v.getId() == R.id.text_coins && UserManager.getInstance().isUserOnline()) {
            AlraRioWebViewActivity.start(this, "https://www.rewards-site.example/events", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidjoke);
        initViews();
        coinCount = UserManager.getInstance().getCurrentUser().getCoins();
        initialCoins = coinCount;
        // addCoins(0) only paints the starting count, and it needs counterText from initViews
        // above.
        addCoins(0);

        // Missing extras give mode 0 and a null ad id string, which are passed on unchanged.
        enterMode = getIntent().getIntExtra("enter_mode", 0);
        adIds = getIntent().getStringExtra("ad_ids");
        showFragment(VidJokeFragment.newInstance(enterMode, adIds));
    }

    @Override
    protected void onDestroy() {
        AppLog.info("onDestroy");
        App.getInstance().getAdManager().releaseAds();
        super.onDestroy();
    }

    /**
     * Example: 120 coins plus addCoins(5) gives 125, shown with a trailing space.
     */
    public void addCoins(int count) {
        coinCount += count;
        counterText.setText(coinCount + " ");
    }
}
