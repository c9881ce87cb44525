/*
 * Update prompt that either installs an APK already on the device or sends the user to the app's
 * store page. The constructor finds the views, then fills the texts according to whether a local
 * APK path was given. The same path later decides what the action button does. Any click on the
 * action button or the dismiss area closes the dialog.
 */
package com.alrario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.socks.library.KLog;

import com.alrario.R;
import com.alrario.util.FileUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView actionButton;
    private TextView cancelButton;
    private TextView titleText;
    private TextView messageText;
    private View dismissArea;
    private ImageView iconView;
    /**
     * Null or empty means there is no downloaded APK, so the action button opens the store instead
     * of installing.
     */
    private String localApkPath;

    public UpdateDialog(Context context, String updateMessage, String localApkPath) {
        super(context, R.style.Custom_Dialog);
        // initViews must come first, because bindContent writes to the views it looks up.
        // bindContent takes the path as a parameter, so storing the field afterwards is enough for
        // onClick.
        this.initViews();
        this.bindContent(updateMessage, localApkPath);
        this.localApkPath = localApkPath;
    }

    private void bindContent(String updateMessage, String localApkPath) {
        {
            titleText.setText(getContext().getString(R.string.btn_install));
        }
        // The button label uses the same test as onClick, so the "upgrade" label always leads to
        // the store and the "install" label to the local APK.
        if (TextUtils.isEmpty(localApkPath)) {
            actionButton.setText(R.string.upgrade);
        } else {
            actionButton.setText(R.string.btn_install);
        }
        cancelButton.setText(R.string.cancel);

        iconView.setImageResource(R.drawable.app_icon);

        // A null or empty message hides the message view entirely instead of showing a blank line.
        if (updateMessage != null && !updateMessage.equals("")) {
            messageText.setText(updateMessage);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        setContentView(R.layout.update_reward_layout);

        actionButton = findViewById(R.id.id_ok_pop_title);
        cancelButton = findViewById(R.id.id_cancel_pop_btn);
        titleText = findViewById(R.id.id_title_pop_message);
        messageText = findViewById(R.id.id_text_pop_message);
        dismissArea = findViewById(R.id.id_nav_view);
        iconView = findViewById(R.id.id_vc_icon);

        // The same dialog text color is applied to the cancel button, the title and the message.
        int textColor = getContext().getResources().getColor(R.color.dlg_text_color);
        cancelButton.setBackgroundResource(R.drawable.main_button_bg);
        cancelButton.setTextColor(textColor);
        titleText.setTextColor(textColor);
        messageText.setTextColor(textColor);


        this.actionButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // The cancel button is hidden, so clicks come only from the action button and the dismiss
        // area.
        this.cancelButton.setVisibility(View.GONE);
        this.dismissArea.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_ok_pop_title) {
            if (TextUtils.isEmpty(localApkPath)) {
                openMarket();
            } else {
                doLocalUpdate(localApkPath);
            }
        }
        // Runs for every click, including a click on the dismiss area, so the dialog closes
        // whether or not an action was started.
        this.dismiss();
    }

    private void openMarket() {
        String appPkg = getContext().getPackageName();
        Intent intent;
        try {
            // Both intents use this app's package id and the same flags. setPackage binds the
            // first one to the store app, so no other handler can take it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            getContext().startActivity(intent);
        } catch (Exception ex) {
            // no Play Store app: open the store page in the browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg + "&hl=en"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        }
    }

    private void doLocalUpdate(String filePath) {
        // When installApk reports failure, a fixed web page is opened instead; success is only
        // logged.
        boolean installed = FileUtil.installApk(getContext(), filePath);
        if (installed) {
            KLog.w("doLocalUpdate successful! ");
        } else {
            KLog.w("doLocalUpdate fail!");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.rewards.example/gp/app/HomeInvite"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        }
    }
}
