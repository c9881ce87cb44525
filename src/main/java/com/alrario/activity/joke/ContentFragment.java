/*
 * Base page for one content item that shows its media, an ad card and, when ads are on, a
 * countdown ring. Subclasses fill item, fineAdId and adVisible before the views are set up.
 * initViews then sizes the media box to the screen and rewrites the item's media URLs in place, so
 * later loads see full addresses. startCountDown drives the progress bar through the shared timer
 * field, and when time runs out it posts message 24 carrying the item on the default EventBus.
 * onDestroy cancels any running timer.
 */
package com.alrario.activity.joke;

import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import logging.tools.core.AppLog;

import com.alrario.App;
import com.alrario.R;
import com.alrario.base.BaseContentFragment;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.domain.UrlCipher;
import com.alrario.event.MessageEvent;
import com.alrario.util.ScreenUtil;
import com.alrario.widget.RoundProgressBar;
import com.alrario.widget.AlraRioAdCardLayout;

import org.greenrobot.eventbus.EventBus;

public abstract class ContentFragment extends BaseContentFragment implements View.OnClickListener {
    /**
     * Filled by subclass factory methods; resolveMediaUrls and resizeMediaGroup do nothing while
     * item is null.
     */
    ContentItem item;
    String fineAdId;
    boolean adVisible = false;
    private RoundProgressBar progressBar;
    private ViewGroup mediaGroup;
    private Rect mediaRect;
    /**
     * The timer stays non-null after it finishes, so startCountDown runs at most once until
     * cancelTimer clears it.
     */
    CountDownTimer timer;
    private TextView rewardText;

    /**
     * Posts message id 24 with the item as payload, so whoever handles 24 on the default bus
     * learns which item's countdown ran out.
     */
    private void sendTimeoutResult() {
        AppLog.debug("sendTimeoutResult, id:" + item.getId());
        MessageEvent msg = new MessageEvent("");
        msg.setMessageId(24);
        msg.setObj(item);
        EventBus.getDefault().post(msg);
    }

    //指定媒体的URL资源。
    private void resolveMediaUrls() {
        if (item == null) {
            return;
        }

        UrlCipher domainConfig = App.getInstance().getDomainConfig();
        boolean ciphered = false;
        // The original paths are read before the try so that the fallback below prefixes untouched
        // values, even if the first setter ran before the second resolve threw.
        String mediaUrl = item.getMediaUrl();
        String mediaPreviewUrl = item.getMediaPreviewUrl();

        if (domainConfig != null) {
            try {
                //重新赋值MediaUrl和MediaPreviewUrl
                item.setMediaUrl(domainConfig.resolve(mediaUrl));
                item.setMediaPreviewUrl(domainConfig.resolve(mediaPreviewUrl));
                // Set only when both paths resolved without an exception.
                ciphered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //解析失败时直接拼接默认地址
        if (!ciphered) {
            // Empty or null paths are left unchanged rather than turned into the bare host.
            String host = "http://media.cdn-host.example/";
            //TextUtils.isEmpty：判断字符串是否为空
            if (!TextUtils.isEmpty(mediaUrl)) {
                item.setMediaUrl(host + mediaUrl);
            }
            if (!TextUtils.isEmpty(mediaPreviewUrl)) {
                item.setMediaPreviewUrl(host + mediaPreviewUrl);
            }
        }
    }

    @Override
    protected void initViews() {
        progressBar = contentView.findViewById(R.id.round_progress_bar);
        rewardText = contentView.findViewById(R.id.text_reward);
        mediaGroup = contentView.findViewById(R.id.image_group);

        AlraRioAdCardLayout adCard = contentView.findViewById(R.id.ad_card);
        // The ad card receives the ad id whether or not ads are visible.
        adCard.setFineAdId(fineAdId);

        View negativeBtn = contentView.findViewById(R.id.icon_negative);
        negativeBtn.setOnClickListener(this);
        // INVISIBLE keeps the icon's space in the layout, so the page does not shift when ads are
        // off.
        if (!adVisible) {
            negativeBtn.setVisibility(View.INVISIBLE);
        }
        // Sizing needs mediaGroup from the lookups above, so it must come after them.
        resizeMediaGroup();

        resolveMediaUrls();
    }

    public int getItemId() {
        return item.getId();
    }

    @Override
    public void onClick(View v) {

    }

    //重新给定媒体窗口。
    //使用设备宽度，并且ContentItem对象自带真实的宽、高信息，resize整体宽、高
    public void resizeMediaGroup() {
        if (item == null) {
            return;
        }
        int width = ScreenUtil.getDeviceWidth();
        if (mediaRect == null) {
            mediaRect = new Rect();
        }
        mediaRect.set(0, 0, item.getWidth(), item.getHeight());
        // Portrait items get a square box; otherwise height follows the aspect ratio, e.g. a 1080
        // px screen and a 1920x1080 item give 1080*1080/1920 = 607. Math.min below caps the height
        // at the screen width.
        int h = width;
        if (item.getHeight() > item.getWidth()) {
            h = width;
        } else {
            h = (int) (ScreenUtil.getDeviceWidth() * 1.0f * mediaRect.height() / mediaRect.width());
        }

        ViewGroup.LayoutParams layoutParams = mediaGroup.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = Math.min(h, width);
        AppLog.debug("resizeMediaGroup : width :" + layoutParams.width + "  height :" + layoutParams.height);
        mediaGroup.setLayoutParams(layoutParams);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.verbose("onDestroy");
        // Cancelling stops pending ticks so onFinish cannot post the timeout after the fragment is
        // destroyed.
        cancelTimer();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content_video;
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        AppLog.info("onFragmentVisibleChange, videoPlayer, isVisible:" + visible + ", " + ContentFragment.this);
    }

    public void showReward(ContentResult result) {
        rewardText.setText("+" + result.getRewardCoin());
        // 0xFFFFFF has a zero alpha byte, so the background is fully transparent.
        rewardText.setBackgroundColor(0xFFFFFF);
    }

    /**
     * Does nothing if a timer already exists or ads are hidden. Example: with 5900 ms and 3900 ms
     * left, a tick sets the progress to 2000 out of 5900.
     */
    protected void startCountDown(int timeoutMs) {
        if (timer != null) {
            return;
        }
        if (!adVisible) {
            return;
        }
        progressBar.setMax(timeoutMs);
        // Ticks every 100 ms; the bar's max is the whole timeout, so it fills from empty to full.
        timer = new CountDownTimer(timeoutMs, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress counts up from 0 toward timeoutMs as the remaining time falls.
                progressBar.setProgress(timeoutMs - (int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Forces the bar to full because the last tick can land before zero, then reports
                // the timeout.
                progressBar.setProgress(timeoutMs);
                sendTimeoutResult();
            }
        }.start();
    }
}
