/*
 * Base for reward event screens that show a two-column grid of native ads under a tappable title.
 * onCreate reads the coin, count and ad-id extras. loadAds then builds the list and title views
 * and requests ads, and the subclass's setupViews fills in the texts. Each loaded ad is added to
 * the adapter and registered in adEntities with a fresh event id, so clicks can be matched later
 * and pending data flushed on destroy. Title taps call the subclass's performAction, and
 * showMessageDialog shows the result and closes the screen on OK.
 */
package com.alrario.activity.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.socks.library.KLog;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.listener.AdListener;
import com.alrario.App;
import com.alrario.R;
import com.alrario.ads.AdIds;
import com.alrario.base.BaseActivity;
import com.alrario.social.UserManager;
import com.alrario.util.ScreenUtil;
import com.alrario.widget.CustomStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public abstract class EventActivity extends BaseActivity implements AdListener, View.OnClickListener {

    RecyclerView recyclerView;
    protected TextView titleText;
    protected TextView subtitleText;
    protected EventAdAdapter adapter;
    /**
     * Ad placement ids from the "ad_ids" extra, or the primary ids when that extra is empty.
     */
    List<String> adIds = new ArrayList<>();
    /**
     * Every ad registered on this screen. Clicks are looked up here, and a non-empty list triggers
     * a flush in onDestroy.
     */
    List<AdInfoBase> adEntities = new ArrayList<>();
    protected boolean adLoaded = false;
    protected boolean actionInProgress = false;
    /**
     * Coin amount from the "coin" extra, 10 by default; subclasses use it in their texts.
     */
    int coinReward = 0;

    /**
     * Besides requesting ads, this assigns recyclerView, titleText and subtitleText, so it must
     * run before setupViews or any code that touches those views. adPlacementIds must not be
     * empty, because nextInt needs a positive bound.
     */
    private void loadAds(List<String> adPlacementIds, int count) {
        this.recyclerView = this.findViewById(R.id.id_ad_list);
        CustomStaggeredGridLayoutManager layoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Gives each ad tile 2dp left and right, no top and 4dp bottom.
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(ScreenUtil.dpToPx(2.0F), 0, ScreenUtil.dpToPx(2.0F), ScreenUtil.dpToPx(4.0F));
        recyclerView.addItemDecoration(itemSpacingDecoration);

        adapter = new EventAdAdapter(this);
        recyclerView.setAdapter(adapter);

        this.subtitleText = findViewById(R.id.id_unchecked_tip);
        this.titleText = findViewById(R.id.id_first_check);
        this.titleText.setOnClickListener(this);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setFillAfter(true);
        titleText.setVisibility(View.VISIBLE);
        titleText.startAnimation(alphaAnimation);

        // load "count" ads, starting at a random id and wrapping around the list
        int adListSize = adPlacementIds.size();
        int randomIndex = new Random().nextInt(adListSize);
        // With 4 ids, a random start of 3 and count 6, the requested indexes are 3, 0, 1, 2, 3, 0,
        // so ids repeat when count exceeds the list size.
        for (int i = 0; i < count; i++) {
            int index = randomIndex + i;
            if (index >= adListSize) {
                index = index % adListSize;
            }
            KLog.w("initView, position:" + index + ", " + adListSize);
            App.getInstance().getAdManager().loadNetAd(adPlacementIds.get(index), this);
        }
    }

    @Override
    public void onAdsLoaded(List<AdInfoBase> list) {
        KLog.w("onFineAdLoadSuccess, ss, size:" + list.size());
        // Batch results go to registerAds, which queues them through addToBatch instead of
        // recording each ad one by one.
        if (list != null && list.size() > 0) {
            adLoaded = true;
            adapter.addItems(list);
            registerAds(list);
        }
    }

    /**
     * Only an ad that findSameAd matches among those registered on this screen is recorded as a
     * click, with the second argument true. An unmatched ad is only logged.
     */
    void reportAdClick(AdInfoBase fineAdEntity) {
        if (adEntities == null || fineAdEntity == null) {
            KLog.i("sendADInfoItemClick, adInfos null!");
            return;
        }
        AdInfoBase adItem = App.getInstance().getAdManager().findSameAd(fineAdEntity, adEntities);
        if (adItem == null) {
            KLog.i("sendADInfoItemClick, not find! " + fineAdEntity);
        } else {
            App.getInstance().getAdManager().recordClick(adItem, true);
        }
    }

    @Override
    public void onAdClicked(AdInfoBase fineAdEntity) {
        KLog.w("onFineAdClick, fineAdEntity:" + fineAdEntity);
        reportAdClick(fineAdEntity);
    }

    @Override
    public void onAdLoadError(AdInfoBase fineAdEntity, AdError error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UserManager.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_first_check) {
            performAction();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_layout);
        // With the extras absent, the defaults are 10 coins and 6 ad requests.
        this.coinReward = getIntent().getIntExtra("coin", 10);
        int count = getIntent().getIntExtra("count", 6);
        String ids = getIntent().getStringExtra("ad_ids");
        if (TextUtils.isEmpty(ids)) {
            adIds = AdIds.getPrimaryAdIds();
        } else {
            // A value such as "a,b" becomes two ids appended to the list, which starts out empty.
            String[] arr = ids.split(",");
            for (int i = 0; i < arr.length; i++) {
                this.adIds.add(arr[i]);
            }
        }
        KLog.w("onCreate, size:" + adIds.size());
        // Order matters: setupViews writes to the views that loadAds looks up.
        loadAds(adIds, count);
        setupViews();
    }


    @Override
    protected void onDestroy() {
        if (adEntities.size() > 0) {
            App.getInstance().getAdManager().flushPending();
        }
        super.onDestroy();
    }

    /**
     * A single loaded ad gets its own UUID event id and is recorded at once with recordClick(...,
     * false), whereas batches go through addToBatch.
     */
    void registerAd(AdInfoBase fineAdEntity) {
        fineAdEntity.eventId = UUID.randomUUID().toString();
        adEntities.add(fineAdEntity);
        App.getInstance().getAdManager().recordClick(fineAdEntity, false);
    }

    @Override
    public void onAdLoaded(AdInfoBase fineAdEntity) {
        KLog.w("onFineAdLoadSuccess, size:" + fineAdEntity);
        if (fineAdEntity != null) {
            adLoaded = true;
            adapter.addItem(fineAdEntity);
            registerAd(fineAdEntity);
        }
    }

    public abstract void performAction();

    public abstract void setupViews();

    void registerAds(List<AdInfoBase> list) {
        for (AdInfoBase fineAdInfoEntity : list) {
            fineAdInfoEntity.eventId = UUID.randomUUID().toString();
            adEntities.add(fineAdInfoEntity);
        }
        App.getInstance().getAdManager().addToBatch(list);
    }

    /**
     * Skipped once the activity is finishing or destroyed, since network callbacks can arrive
     * after the user leaves. When titleChange is true and title is non-null, the title text is
     * replaced as well. Pressing OK dismisses the dialog and finishes the activity.
     */
    void showMessageDialog(boolean titleChange, String message, String title) {
        if (!isFinishing() && !isDestroyed()) {
            if (titleChange && title != null) {
                titleText.setText(title);
            }

            Dialog dialog = new Dialog(this, R.style.Custom_Dialog);
            dialog.setContentView(R.layout.update_pop_layout);
            TextView textView = dialog.findViewById(R.id.id_title_pop_message);
            textView.setText(message);
            dialog.findViewById(R.id.id_ok_pop_btn).setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });
            dialog.show();
        }
    }
}
