/*
 * Base view for cross-promotion items. setCosId reads the COS config from AdInfoCache, picks the
 * item with the fewest clicks, inflates the subclass layout and loads its image through the app's
 * AdConfig. While no config is cached, it listens to the "cos_configs" preferences and reruns
 * setCosId when that id's key changes. A click raises the item's count, writes the whole config
 * back to the same preferences, opens the item's URL and posts a click action. Subclasses only
 * choose the layout and which image URL to show.
 */
package com.alsatec.fineadsdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.listener.AdConfig;
import com.alsatec.fineadsdk.request.AdConfigFetcher;
import com.google.gson.Gson;

/**
 * A cross-promotion view filled from the COS config of its id: it shows the item clicked least so
 * far, and a click opens the item, counts it and reports it to the ad server.
 */
public abstract class FineCosView extends FrameLayout implements View.OnClickListener {
    static final int ACTION_CLICK = 1;

    private FineCOSInfoEx cosInfoEx;
    private FineCOSInfo cosInfo;
    /** Kept here: the preferences hold their listeners weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener configListener;

    public FineCosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    protected abstract int getLayoutId();

    protected abstract String getImageUrl(FineCOSInfo cosInfo);

    /**
     * Hidden while the COS config of cosId holds no item. A config not fetched yet is shown once it
     * is stored.
     */
    public void setCosId(String cosId) {
        // Clears the previous item's views so that repeat calls don't stack layouts.
        removeAllViews();
        cosInfoEx = AdInfoCache.getInstance(getContext()).getCosInfo(cosId);
        SharedPreferences configs = getContext().getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        // Drops the listener of an earlier call, so that one view never holds two; a config that
        // is found needs none.
        if (configListener != null) {
            configs.unregisterOnSharedPreferenceChangeListener(configListener);
            configListener = null;
        }
        if (cosInfoEx == null) {
            // Reacts only to this id's key. The rerun unregisters this listener and registers a
            // new one only if the config is still missing.
            configListener = (prefs, key) -> {
                if (cosId.equals(key)) {
                    setCosId(cosId);
                }
            };
            configs.registerOnSharedPreferenceChangeListener(configListener);
        }
        cosInfo = null;
        // Keeps the first item with the lowest clickCount: with counts 3, 1, 1 the second item
        // wins, because a tie doesn't replace it.
        if (cosInfoEx != null && cosInfoEx.adItems != null) {
            for (FineCOSInfo item : cosInfoEx.adItems) {
                if (cosInfo == null || item.clickCount < cosInfo.clickCount) {
                    cosInfo = item;
                }
            }
        }
        AdUtils.logDebug("setCosId " + cosId + ": " + cosInfo);
        // A null or empty item list hides the view; its old layout was already removed above.
        if (cosInfo == null) {
            setVisibility(GONE);
            return;
        }
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        TextView text = findViewById(R.id.fine_icon_text);
        // The text view is optional in a layout; without it only the image shows.
        if (text != null) {
            text.setText(cosInfo.title);
        }
        AdConfig config = AdInfoCache.getAdConfig();
        String url = getImageUrl(cosInfo);
        // Without an AdConfig or an image URL, the image view keeps its layout default.
        if (config != null && !TextUtils.isEmpty(url)) {
            config.loadImage((ImageView) findViewById(R.id.fine_icon_image), url);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (cosInfo == null) {
            return;
        }
        Context context = getContext();
        // Counting and storing the click is what lets a later setCosId favor items clicked fewer
        // times.
        cosInfo.clickCount++;
        // The key is the config's own id, the whole config with all its items is saved as JSON,
        // and apply writes asynchronously.
        context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).edit()
                .putString(cosInfoEx.fineExAdId, new Gson().toJson(cosInfoEx)).apply();
        if (!TextUtils.isEmpty(cosInfo.url)) {
            try {
                // NEW_TASK lets a context that is not an activity start it; when no app handles
                // the URL, only a warning is logged.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cosInfo.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                AdUtils.logWarn("no app opens " + cosInfo.url);
            }
        }
        AdConfig config = AdInfoCache.getAdConfig();
        if (config != null) {
            // Reported only when the app set an AdConfig; the click is counted and stored even
            // without one.
            AdConfigFetcher.collectUserAction(context, config.getBaseUrl(), config.getUserAgent(context),
                    config.getDeviceId(context), context.getPackageName(), cosInfo,
                    AdInfoCache.getInstance(context).getCosLang(), ACTION_CLICK);
        }
    }
}
