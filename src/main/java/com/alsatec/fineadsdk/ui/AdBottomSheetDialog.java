/*
 * A bottom-sheet dialog that hosts an ADCardLayout under an optional title, summary and top image.
 * The constructor builds the views, and show() schedules loadAds on the main thread 50 ms later.
 * loadAds sets the card's layouts and listener, then loads by ad id or from a preset entity.
 * dismiss() reports onAdClosed for a preset entity, detaches the loader and listener, and cancels
 * the pending load. When ads are disabled, loadAds shows the content layout and close button
 * instead.
 */
package com.alsatec.fineadsdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.AdInfoBase;

import rx.Subscriber;

import java.util.concurrent.TimeUnit;

public class AdBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * When non-empty this takes precedence over adEntity in loadAds.
     */
    private String adId;
    /**
     * Set in dismiss before super.dismiss, so canShow returns false from that point.
     */
    private boolean dismissed = false;
    private View contentLayout;
    private boolean shown = false;
    private View closeButton;
    private ADCardLayout adLayout;

    private int admobLayoutId = R.layout.fine_ad_dialog_bottom_admob;
    private int facebookLayoutId = R.layout.fine_ad_dialog_bottom_facebook;
    private int mediaGroupId = R.id.ad_media_group_fb;
    private int mintegralLayoutId = R.layout.fine_ad_dialog_bottom_mintegral;

    private AdLoader adLoader;
    private rx.Subscription loadSubscription;

    private AdDialogListener listener;
    private AdInfoBase adEntity;

    public AdBottomSheetDialog(Context context, String adId, String title, String summary, int topImageId) {
        super(context, R.style.BottomSheetDialog);
        this.adId = adId;
        dismissed = false;
        setupViews(title, summary, topImageId);
        AdUtils.logDebug("create dialog, adID: " + adId);
    }

    public void setDialogListener(AdDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Needs all three: not marked shown, not dismissed, and the window is still showing.
     */
    public boolean canShow() {
        return !shown && !dismissed && isShowing();
    }

    /**
     * Each layout pair gets the same id for dark and light, so the card shows the same layout
     * whatever its dark flag. The listener is handed to the card before loading so that onAdLoad
     * reaches it.
     */
    void loadAds() {
        boolean adEnabled = AdUtils.isAdEnabled(getContext());
        if (adEnabled) {
            adLayout.onLayoutHint(admobLayoutId, admobLayoutId);
            adLayout.setLayoutIds(facebookLayoutId, facebookLayoutId, mediaGroupId);
            adLayout.setMintegralLayouts(mintegralLayoutId, mintegralLayoutId);
            adLayout.setAdDialogListener(listener);
            if (!TextUtils.isEmpty(adId)) {
                adLayout.setFineAdId(adId);
            } else if (adEntity != null) {
                adLayout.setFineAdEntity(adEntity);
            }
        } else {
            // contentLayout and closeButton are made visible only on this path; when ads are
            // enabled, their visibility is left as the layout defines it.
            AdUtils.logWarning("not show ad");
            contentLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {

        // onAdClosed fires only when a preset entity exists, and it runs before the listener is
        // cleared below.
        if (listener != null) {
            if (adEntity != null) {
                listener.onAdClosed(adEntity);
            }
        }

        dismissed = true;
        if (adLoader != null) {
            adLoader.clearListener();
        }
        adLoader = null;
        // The delayed load in show is cancelled, so loadAds does not run after dismiss.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // With the listener cleared, a second dismiss reports nothing more.
        listener = null;
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            this.dismiss();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void show() {
        // super.show runs first so the window and its design_bottom_sheet view exist before their
        // background is changed.
        super.show();
        Window window = getWindow();
        // Makes the sheet container transparent, so only the inflated layout's own background
        // shows.
        if (window != null && window.findViewById(R.id.design_bottom_sheet) != null) {
            (window.findViewById(R.id.design_bottom_sheet)).setBackgroundResource(android.R.color.transparent);
        }

        // Load the ads 50 ms after the dialog is shown.
        loadSubscription = rx.Observable.just("")
                .delay(50L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        AdUtils.logInfo("loadAds");
                        loadAds();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AdUtils.logInfo("loadAds onError:" + throwable.getLocalizedMessage());
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * A positive imageId selects the image layout and sets that image; zero or a negative value
     * uses the plain layout. If both texts are empty, both views and the divider are hidden and
     * the content background is cleared; if only one is empty, only that view is hidden.
     */
    private void setupViews(String title, String summary, int imageId) {
        if (imageId > 0) {
            setContentView(R.layout.fine_dialog_image_native_ad_bottom);
            ((ImageView) findViewById(R.id.dialog_ad_image)).setImageResource(imageId);
        } else {
            setContentView(R.layout.fine_dialog_native_ad_bottom);
        }
        TextView contentTextView = findViewById(R.id.dialog_content);
        TextView titleTextView = findViewById(R.id.dialog_title);

        setCanceledOnTouchOutside(false);

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary)) {
            findViewById(R.id.dialog_content_layout).setBackgroundColor(Color.TRANSPARENT);

            contentTextView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            findViewById(R.id.dialog_line).setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
            contentTextView.setText(summary);
        } else if (TextUtils.isEmpty(summary)) {
            contentTextView.setVisibility(View.GONE);
            titleTextView.setText(title);
        } else {
            titleTextView.setText(title);
            contentTextView.setText(summary);
        }

        // These lookups need the setContentView call above, and loadAds and dismiss use the views
        // found here.
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        contentLayout = findViewById(R.id.content_layout);
        adLayout = findViewById(R.id.ad_layout);
    }
}
