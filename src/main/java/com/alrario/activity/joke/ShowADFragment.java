/*
 * Full-page ad slot placed among the content items. onCreate asks the ad loader for one network ad
 * when an ad id is set and ads are available. The loader calls back into this fragment, which
 * inflates a layout that matches the ad type into the banner container and reports the showing.
 * The request id used for that report is kept so that the click report carries the same id. The
 * close button posts message 20 with the item on the default EventBus.
 */
package com.alrario.activity.joke;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import logging.tools.core.AppLog;

import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.AdMintegralBinder;
import com.alsatec.fineadsdk.AdNativeBinder;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.listener.AdListener;
import com.alrario.App;
import com.alrario.R;
import com.alrario.base.BaseContentFragment;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.UUID;

public class ShowADFragment extends BaseContentFragment implements AdListener, View.OnClickListener {
    private String adId;
    private RelativeLayout adContainer;
    ContentItem item;
    /**
     * Request id of the last rendered ad, copied onto the ad in onAdClicked.
     */
    private String adRequestId;

    public static ShowADFragment newInstance(ContentItem item, String adId) {
        ShowADFragment fragment = new ShowADFragment();
        fragment.item = item;
        fragment.setAdId(adId);
        return fragment;
    }

    @Override
    public void onAdLoaded(AdInfoBase ad) {
        AppLog.info("onFineAdLoadSuccess");
        renderAd(ad);
    }

    @Override
    public void onAdLoadError(AdInfoBase ad, AdError error) {
        // Failures are only logged; the container stays empty.
        AppLog.info("onFineAdLoadError:" + error);
    }

    @Override
    public void onAdsLoaded(List<AdInfoBase> ads) {
        // Only the first ad of a batch is shown; a null or empty list changes nothing.
        if (ads != null && ads.size() > 0) {
            AppLog.info("onFineAdLoadSuccess:" + ads.get(0).toString());
            renderAd(ads.get(0));
        }
    }

    @Override
    public void onAdClicked(AdInfoBase ad) {
        AppLog.info("onFineAdClick:");
        // 这样可以带回之前的 requestId
        ad.requestId = adRequestId;
        // true marks this report as the click, against false when the ad is rendered.
        App.getInstance().getAdManager().reportAdEvent(ad, true);
    }

    public void renderAd(AdInfoBase ad) {
        // Returns before reporting when the ad arrives before initViews found the container, or
        // after the fragment has lost its context.
        if (ad == null || getContext() == null || adContainer == null) {
            return;
        }
        int adType = ad.adType;
        int layoutId = 0;
        ViewGroup view = null;
        // Types 2 and 8 each have their own layout and binder; any other type inflates nothing and
        // leaves the container as it was, yet it is still reported below.
        if (adType == 2) {
            layoutId = R.layout.layour_ad_native;
            view = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutId, null, false);
            AdNativeBinder.bind(view, ad, R.id.text_ad_card_title, true);
        } else if (adType == 8) {
            layoutId = R.layout.layout_ad_native_mintegral;
            view = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutId, null, false);
            AdMintegralBinder.bind(getContext(), ad, view);
        }

        if (view != null) {
            // Clears any earlier ad so that a second load replaces it rather than stacking on top.
            adContainer.removeAllViews();
            adContainer.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // An id is generated only when the ad has none. adRequestId keeps the ad's id for the click.
        if (TextUtils.isEmpty(ad.requestId)) {
            ad.requestId = UUID.randomUUID().toString();
        }
        adRequestId = ad.requestId;

        App.getInstance().getAdManager().reportAdEvent(ad, false);
    }

    @Override
    protected void initViews() {
        adContainer = contentView.findViewById(R.id.banner_container);
        contentView.findViewById(R.id.fab_neg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppLog.info("onClick: " + item);
        // Only the close button is wired here; message 20 carries the item so the handler knows
        // which page to act on.
        if (v.getId() == R.id.fab_neg) {
            MessageEvent msg = new MessageEvent("");
            msg.setMessageId(20);
            msg.setObj(item);
            EventBus.getDefault().post(msg);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load starts in onCreate, before the views exist; a callback that comes before
        // initViews is dropped by renderAd's container check.
        if (getContext() != null && !TextUtils.isEmpty(adId) && AdUtils.isAdAvailable(getContext())) {
            AdLoader adLoader = new AdLoader(getContext(), adId, 0, this, 1);
            adLoader.loadNetAd();
        } else {
            AppLog.info("not show ad");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info("onDestroy");
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_ad;
    }

    @Override
    protected void onUserVisible(boolean visible) {
        AppLog.verbose("onFragmentVisibleChange" + visible);
        super.onUserVisible(visible);
    }
}
