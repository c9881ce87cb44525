/*
 * A DialogFragment that shows an ADCardLayout in an image dialog, with an optional title and
 * summary and a close button that appears only after a countdown. The newInstance factories put
 * the texts, the image id and, in the first form, the ad id into the arguments. The listener, the
 * luck flag and, in the second form, a preset entity are set as plain fields, and onCreate
 * restores only the arguments. onCreateView builds the view, configures the card, starts the load
 * and then the countdown.
 */
package com.alsatec.fineadsdk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.AdInfoBase;

import java.lang.reflect.Field;

public class ImageAdDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static String extraTitle = "extra_title";
    private static String extraSummary = "extra_summary";
    private static String extraTopImageId = "extra_top_image_id";
    private static String extraAdId = "extra_ad_id";

    private String adId;
    private String title;
    private String summary;
    private int topImageId;
    private boolean darkTheme = false;

    private ImageView closeButton;
    private ImageView imageView;
    private TextView closeText;
    private boolean luckAd = false;
    private AdInfoBase adEntity;
    private AdDialogListener listener;
    private CountDownTimer countDownTimer;

    /**
     * The close text replaces the close button until the timer finishes.
     */
    private void startCountdown() {
        closeText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        // The cast applies to millis before the division, so about 5900 ms left shows 5, and each
        // later tick shows one less. After about 5.9 s in total, onFinish brings the button back.
        countDownTimer = new CountDownTimer(5900, 1000) {
            @Override
            public void onTick(long millis) {
                closeText.setText(String.valueOf((int) millis / 1000));
            }

            @Override
            public void onFinish() {
                closeText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * onAdClosed is reported after the dialog closes, and only when a preset entity was given; an
     * ad loaded by id does not trigger it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            if (adEntity != null) {
                listener.onAdClosed(adEntity);
            }
        }
    }

    public void setAdEntity(AdInfoBase adEntity) {
        this.adEntity = adEntity;
    }

    /**
     * Passed to the card as its clickGroupId.
     */
    public int getTitleGroupId() {
        return R.id.ad_title_group_fb;
    }

    /**
     * The dark and light getters return the same layout, so the card looks the same whatever its
     * dark flag.
     */
    public int getFacebookDarkLayoutId() {
        return R.layout.fine_ad_feed_list_facebook;
    }

    public int getFacebookLightLayoutId() {
        return R.layout.fine_ad_feed_list_facebook;
    }

    public int getMintegralDarkLayoutId() {
        return R.layout.fine_ad_feed_list_mintegral;
    }

    public int getMintegralLightLayoutId() {
        return R.layout.fine_ad_feed_list_mintegral;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_ad_close) {
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 drops the dialog title bar and keeps the default dialog
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Without arguments these keep their defaults, so the title and ad id are null and
        // topImageId is 0.
        if (getArguments() != null) {
            title = getArguments().getString(extraTitle);
            summary = getArguments().getString(extraSummary);
            adId = getArguments().getString(extraAdId);
            topImageId = getArguments().getInt(extraTopImageId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so that its callbacks no longer update the views being torn down.
        countDownTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Back presses and outside taps cannot close the dialog, so it closes through the close
        // button that appears when the countdown ends.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Set DialogFragment's private state flags, then commit allowing state loss.
            Field dismissedField = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field shownByMeField = getClass().getSuperclass().getDeclaredField("mShownByMe");

            dismissedField.setAccessible(true);
            shownByMeField.setAccessible(true);

            // These are the same two flags that the standard show sets before it commits.
            // commitAllowingStateLoss lets the add go through even after the manager has saved its
            // state.
            dismissedField.setBoolean(this, false);
            shownByMeField.setBoolean(this, true);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            // If any reflection step throws, the trace is printed and the standard show runs
            // instead.
            super.show(manager, tag);
        }
    }

    /**
     * The ad id goes into the arguments, so createContentView loads by id.
     */
    public static ImageAdDialogFragment newInstance(String adId,
                                                    String title,
                                                    String summary,
                                                    int topImageId,
                                                    boolean luckAd,
                                                    AdDialogListener listener) {
        ImageAdDialogFragment adDialogFragment = new ImageAdDialogFragment();

        Bundle args = new Bundle();
        args.putString(extraAdId, adId);
        args.putString(extraTitle, title);
        args.putString(extraSummary, summary);
        args.putInt(extraTopImageId, topImageId);

        adDialogFragment.setArguments(args);
        adDialogFragment.setDialogListener(listener);
        adDialogFragment.setLuckAd(luckAd);
        return adDialogFragment;
    }

    /**
     * No ad id is stored, so adId stays null and createContentView falls back to the entity kept
     * on the instance.
     */
    public static ImageAdDialogFragment newInstance(AdInfoBase adInfo,
                                                    String title, String summary,
                                                    int topImageId,
                                                    boolean luckAd,
                                                    AdDialogListener listener) {
        ImageAdDialogFragment adDialogFragment = new ImageAdDialogFragment();
        Bundle args = new Bundle();
        args.putString(extraTitle, title);
        args.putString(extraSummary, summary);
        args.putInt(extraTopImageId, topImageId);

        adDialogFragment.setArguments(args);

        adDialogFragment.setAdEntity(adInfo);
        adDialogFragment.setDialogListener(listener);

        adDialogFragment.setLuckAd(luckAd);
        return adDialogFragment;
    }

    /**
     * An empty title selects the image-only layout. With a title but no summary, the title text
     * goes into the summary view; with both, each fills its own view.
     */
    private View createContentView(LayoutInflater inflater) {
        View contentView = null;
        if (TextUtils.isEmpty(title)) {
            contentView = inflater.inflate(R.layout.fine_dialog_image_ad, null);
        } else {
            contentView = inflater.inflate(R.layout.fine_dialog_image_ad_with_title, null);
            if (TextUtils.isEmpty(summary)) {
                ((TextView) contentView.findViewById(R.id.dialog_ad_summary)).setText(title);
            } else {
                ((TextView) contentView.findViewById(R.id.dialog_ad_title)).setText(title);
                ((TextView) contentView.findViewById(R.id.dialog_ad_summary)).setText(summary);
            }
        }
        closeText = contentView.findViewById(R.id.dialog_ad_close_text);
        closeButton = contentView.findViewById(R.id.dialog_ad_close);

        closeButton.setOnClickListener(this);

        imageView = contentView.findViewById(R.id.dialog_ad_image);
        // Zero keeps the image defined in the layout.
        if (topImageId != 0) {
            imageView.setImageResource(topImageId);
        }

        ADCardLayout adLayout = contentView.findViewById(R.id.ad_layout);
        // The dark close icon and the card's dark flag both follow darkTheme.
        if (darkTheme) {
            closeButton.setImageResource(R.drawable.ic_dialog_ad_close_dark);
        }

        // Layouts, listener and luck flag are set before the load below, because showAd reads them
        // when the ad arrives.
        adLayout.setMintegralLayouts(getMintegralDarkLayoutId(), getMintegralLightLayoutId());
        adLayout.setLayoutIds(getFacebookDarkLayoutId(), getFacebookLightLayoutId(), getTitleGroupId());
        adLayout.dark = darkTheme;

        adLayout.setAdDialogListener(listener);
        adLayout.setLuckAd(luckAd);
        // An ad id takes precedence over a preset entity.
        if (!TextUtils.isEmpty(adId)) {
            adLayout.setFineAdId(adId);
        } else if (adEntity != null) {
            adLayout.setFineAdEntity(adEntity);
        }
        // The countdown starts while the view is built, so it runs whether or not an ad arrives.
        startCountdown();
        return contentView;
    }

    public void setDialogListener(AdDialogListener listener) {
        this.listener = listener;
    }

    public void setLuckAd(boolean luckAd) {
        this.luckAd = luckAd;
    }
}
