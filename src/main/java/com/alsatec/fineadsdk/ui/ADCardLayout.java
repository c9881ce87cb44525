/*
 * A RelativeLayout that shows one native ad card. It gets an ad id from XML attributes or
 * setFineAdId, starts an AdLoader with itself as AdListener, and passes each loaded ad to showAd;
 * an entity given to setFineAdEntity takes the same path. showAd picks a layout from adType and
 * the dark flag, inflates it, hands it to the matching binder and makes it the only child. An
 * optional AdDialogListener is told of each shown ad and each click, and both calls carry the id
 * kept in lastAdId. Layout ids and flags must be set before an ad arrives, since showAd reads them
 * only at that moment.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alsatec.fineadsdk.AdInmobiBinder;
import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.AdMintegralBinder;
import com.alsatec.fineadsdk.AdNativeBinder;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.listener.AdListener;

import java.util.List;
import java.util.UUID;

public class ADCardLayout extends RelativeLayout implements AdListener {

    /**
     * Null or empty makes loadAd return at once. TypedArray.getString returns null when the
     * attribute is absent, so a layout without fineAdId leaves this null.
     */
    public String fineAdId = "";
    /**
     * Read only inside showAd, so a change affects the next ad shown, not the one already on
     * screen.
     */
    public boolean dark;

    /**
     * These stay zero until XML attributes or the setters fill them, and each pair must be set
     * before an ad of its type reaches showAd.
     */
    private int facebookDarkLayoutId = 0;
    private int facebookLightLayoutId = 0;
    private int mintegralDarkLayoutId = 0;
    private int mintegralLightLayoutId = 0;
    private int inmobiLightLayoutId = 0;
    private int inmobiDarkLayoutId = 0;

    /**
     * Passed to AdNativeBinder, and only for adType 2; setLayoutIds sets it.
     */
    private int clickGroupId = 0;
    /**
     * The id of the ad last passed to the listener by showAd; onAdClicked writes it onto the
     * clicked ad.
     */
    private String lastAdId;
    private AdDialogListener adDialogListener;

    /**
     * When true, showAd hides the ad_icon view and forces the binder's last argument to false,
     * whatever clickAll says.
     */
    private boolean luckAd = false;
    /**
     * The binder's last argument is !luckAd && clickAll: luckAd=false with clickAll=true gives
     * true, and luckAd=true gives false in both cases.
     */
    private boolean clickAll = true;

    public ADCardLayout(Context context) {
        this(context, null);
    }

    public ADCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /**
     * The one-argument constructor passes null attrs, so nothing is read and no load starts; the
     * caller must then use setFineAdId or setFineAdEntity.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ADCardLayout);
            fineAdId = a.getString(R.styleable.ADCardLayout_fineAdId);
            dark = a.getBoolean(R.styleable.ADCardLayout_isDark, false);

            int admobDarkLayoutId = a.getResourceId(R.styleable.ADCardLayout_admobDarkLayout, R.layout.fine_ad_feed_list_admob_dark);
            int admobLightLayoutId = a.getResourceId(R.styleable.ADCardLayout_admobLightLayout, R.layout.fine_ad_feed_list_admob);

            facebookDarkLayoutId = a.getResourceId(R.styleable.ADCardLayout_facebookDarkLayout, R.layout.fine_ad_feed_list_facebook_dark);
            facebookLightLayoutId = a.getResourceId(R.styleable.ADCardLayout_facebookLightLayout, R.layout.fine_ad_feed_list_facebook);

            mintegralDarkLayoutId = a.getResourceId(R.styleable.ADCardLayout_mintegralDarkLayout, R.layout.fine_ad_feed_list_mintegral_dark);
            mintegralLightLayoutId = a.getResourceId(R.styleable.ADCardLayout_mintegralLightLayout, R.layout.fine_ad_feed_list_mintegral);

            inmobiDarkLayoutId = a.getResourceId(R.styleable.ADCardLayout_inmobiDarkLayout, R.layout.fine_ad_feed_list_inmobi_dark);
            inmobiLightLayoutId = a.getResourceId(R.styleable.ADCardLayout_inmobiLightLayout, R.layout.fine_ad_feed_list_inmobi);

            // Called only after every layout id above is read, so an ad delivered later finds them
            // in place.
            loadAd();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected int getRightPaddingOffset() {
        return super.getRightPaddingOffset();
    }

    /**
     * Clears the children first, so an entity whose adType inflates nothing leaves the card empty
     * instead of showing the old ad.
     */
    public void setFineAdEntity(AdInfoBase entity) {
        removeAllViews();
        showAd(entity);
    }

    /**
     * Must run before the ad is delivered, because showAd reads these fields when it inflates.
     */
    public void setLayoutIds(int facebookDarkLayoutId,
                             int facebookLightLayoutId,
                             int clickGroupId) {
        this.facebookDarkLayoutId = facebookDarkLayoutId;
        this.facebookLightLayoutId = facebookLightLayoutId;

        this.clickGroupId = clickGroupId;
    }

    public void setMintegralLayouts(int mintegralDarkLayoutId, int mintegralLightLayoutId) {
        this.mintegralDarkLayoutId = mintegralDarkLayoutId;
        this.mintegralLightLayoutId = mintegralLightLayoutId;
    }

    // The given layouts are not used.
    public void onLayoutHint(final int darkLayoutId, final int lightLayoutId) {
    }

    public void setAdDialogListener(AdDialogListener adDialogListener) {
        this.adDialogListener = adDialogListener;
    }

    @Override
    public void onAdLoaded(AdInfoBase adInfo) {
        AdUtils.logInfo("onFineAdLoadSuccess");
        showAd(adInfo);
    }

    @Override
    public void onAdLoadError(AdInfoBase adInfo, AdError adError) {
        AdUtils.logDebug("onFineAdLoadError:" + adError);
    }

    @Override
    public void onAdClicked(AdInfoBase adInfo) {
        AdUtils.logDebug("onFineAdClick:");
        if (adDialogListener != null) {
            // The clicked ad gets the id that the last showAd recorded, so the listener can match
            // this click to its onAdLoad call. With no listener, the id is left unchanged.
            adInfo.adId = lastAdId;
            adDialogListener.onAdClick(adInfo);
        }
    }

    /**
     * Only adType 2, 8 and 3 inflate a layout, chosen by dark. Any other type keeps the current
     * children and visibility, yet the listener still gets onAdLoad.
     */
    public void showAd(AdInfoBase adInfo) {
        // A null ad is ignored completely: no view change and no onAdLoad call.
        if (adInfo == null) {
            return;
        }

        ViewGroup view = null;
        if (adInfo.adType == 2) {
            view = (ViewGroup) LayoutInflater.from(getContext())
                    .inflate(dark ? facebookDarkLayoutId : facebookLightLayoutId, null, false);
            AdNativeBinder.bind(view, adInfo, clickGroupId, !luckAd && clickAll);
        } else if (adInfo.adType == 8) {
            view = (ViewGroup) LayoutInflater.from(getContext())
                    .inflate(dark ? mintegralDarkLayoutId : mintegralLightLayoutId, null, false);
            AdMintegralBinder.bind(getContext(), view, adInfo);
        } else if (adInfo.adType == 3) {
            view = (ViewGroup) LayoutInflater.from(getContext())
                    .inflate(dark ? inmobiDarkLayoutId : inmobiLightLayoutId, null, false);
            AdInmobiBinder.bind(getContext(), view, adInfo);
        }

        if (view != null) {
            if (luckAd) {
                View adIconView = view.findViewById(R.id.ad_icon);
                if (adIconView != null) {
                    adIconView.setVisibility(INVISIBLE);
                }
            }
            setVisibility(VISIBLE);

            // Clearing just before adding keeps at most one ad view as a child.
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        if (adDialogListener != null) {
            // An empty id gets a random UUID, so onAdLoad and a later onAdClicked carry the same
            // non-empty id. An id that is already set is kept.
            if (TextUtils.isEmpty(adInfo.adId)) {
                adInfo.adId = UUID.randomUUID().toString();
            }
            lastAdId = adInfo.adId;
            adDialogListener.onAdLoad(adInfo);
        }
    }

    /**
     * Returns early when there is no id or ads are disabled. Otherwise each call builds a new
     * AdLoader with this view as its listener.
     */
    public void loadAd() {

        if (TextUtils.isEmpty(fineAdId)) {
            return;
        }
        AdUtils.logDebug("initFineAdData, fineAdId:" + fineAdId);

        boolean adEnabled = AdUtils.isAdEnabled(getContext());
        if (!adEnabled) {
            AdUtils.logWarning("not show ad");
            return;
        }

        AdLoader adLoader = new AdLoader(getContext(), fineAdId, 0, this,
                1);
        adLoader.loadNetAd();
    }

    public void setLuckAd(boolean luckAd) {
        this.luckAd = luckAd;
    }

    @Override
    public void onAdsLoaded(List<AdInfoBase> adInfoList) {
        // Only the first ad of a non-empty list is shown and the rest are dropped; a null or empty
        // list changes nothing.
        if (adInfoList != null && adInfoList.size() > 0) {
            AdUtils.logDebug("onFineAdLoadSuccess:" + adInfoList.get(0).toString());
            showAd(adInfoList.get(0));
        }
    }

    /**
     * Clears the current ad before loading, so the card stays empty if the new id is empty or ads
     * are disabled.
     */
    public void setFineAdId(String fineAdId) {
        this.fineAdId = fineAdId;
        removeAllViews();
        loadAd();
    }

    public void setClickAll(boolean clickAll) {
        this.clickAll = clickAll;
    }
}
