/*
 * Connects a hosted web page to native features by catching custom URL schemes in
 * shouldOverrideUrlLoading and running a native action for each one. Every handled scheme returns
 * true so the WebView does not load it, and any other URL returns false. Follow-up work runs
 * through handler messages: a launched offer is reported under 2003, which then queues 2004 to
 * refresh coins through page JavaScript 500 ms later. A lunchbackrefresh launch sets
 * pendingRefresh, so the next onResume posts 2001 and the page reloads once. The adDialog field is
 * shared by loadNativeAd, the dialog's dismiss listener, its 15-second timer and onDestroy.
 */
package com.alrario.activity.h5;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.listener.AdListener;
import com.alsatec.fineadsdk.ui.AdBottomSheetDialog;
import com.alsatec.fineadsdk.ui.AdDialogListener;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.alrario.App;
import com.alrario.ads.AdIds;
import com.alrario.api.ApiClient;
import com.alrario.base.BaseActivity;
import com.alrario.data.network.bean.AppActiveVo;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.image.ImageLoader;
import com.alrario.social.entities.ShareContent;
import com.alrario.social.UserManager;
import com.alrario.util.FileUtil;
import com.alrario.util.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.socks.library.KLog;

public class WebViewClientFragment extends WebViewFragment implements AdDialogListener {

    private boolean pendingRefresh = false;

    private void reportLaunchOffer(String pkgNameAndActiveId) {
        // Drops any other queued report so a burst of launches does not send the same report
        // again.
        handler.removeMessages(2003);
        if (getActivity() != null && FileUtil.isNetworkAvailable(getActivity()) && !getActivity().isFinishing()) {
            String pkgName = pkgNameAndActiveId.split("___")[0];
            String activeId = pkgNameAndActiveId.split("___")[1];
            // The report carries the current time in milliseconds.
            AppActiveVo activeVo = new AppActiveVo(pkgName, activeId, new Date().getTime());
            // The request runs on the io scheduler and its result comes back on the main thread,
            // where it is only logged.
            ApiClient.getInstance().reportAppActive(activeVo)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<ServerResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    KLog.i("sendLaunchOfferResult, onError:" + throwable.getLocalizedMessage());
                }

                @Override
                public void onNext(ServerResponse response) {
                    KLog.i("sendLaunchOfferResult onNext, serverResponse:" + response);
                }
            });
        }
        KLog.w("sendLaunchOfferResult, refreshUserCoins");
        // Removing before sending keeps at most one pending coin refresh, 500 ms after the latest
        // report.
        handler.removeMessages(2004);
        handler.sendEmptyMessageDelayed(2004, 500L);

    }

    /**
     * Asks the page to update its coin display by calling its refreshUserCoins JavaScript
     * function. Clearing 2004 first drops a duplicate that may still be queued.
     */
    private void refreshUserCoins() {
        handler.removeMessages(2004);
        if (webView != null) {
            webView.loadUrl("javascript:refreshUserCoins()");
        }
    }

    protected void loadBannerAd(String adId) {
        KLog.i("loadBannerAd,  adId:" + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // Clearing hideBanner lets onAdLoaded place the loaded view.
        hideBanner = false;
        App.getInstance().getAdManager().loadNetAd(adId, new AdListener() {

            @Override
            public void onAdClicked(AdInfoBase adInfoBase) {

            }

            @Override
            public void onAdLoaded(AdInfoBase adInfoBase) {
                KLog.d("onFineAdLoadSuccess: " + adInfoBase + ", hideBanner: " + hideBanner);
                // The banner is placed only while the layout exists, hideBanner is false and the
                // ad actually carries a view.
                if (bannerLayout != null && !hideBanner && adInfoBase != null && adInfoBase.adView != null) {
                    bannerLayout.removeAllViews();
                    ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
                    // Sets the container to 50 dp before the ad view is added, so the banner
                    // always gets that height.
                    params.height = ScreenUtil.dpToPx(50.0F);
                    bannerLayout.setLayoutParams(params);
                    bannerLayout.addView(adInfoBase.adView);
                }
            }

            @Override
            public void onAdLoadError(AdInfoBase adInfoBase, AdError error) {
                KLog.i("onFineAdLoadError:" + error);
            }

            @Override
            public void onAdsLoaded(List<AdInfoBase> list) {
                KLog.d("onFineAdLoadSuccess " + list);
            }
        });
    }

    /**
     * Shows the ad as soon as it loads. Only a Facebook InterstitialAd object or a Mintegral
     * interstitial video handler is shown, and any other ad type is ignored.
     */
    protected void loadSplashAd(String adId) {
        KLog.i("loadSplashAd,  adId:" + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        hideBanner = false;
        App.getInstance().getAdManager().loadNetAd(adId, new AdListener() {

            @Override
            public void onAdClicked(AdInfoBase adInfoBase) {

            }

            @Override
            public void onAdLoaded(AdInfoBase adInfoBase) {
                KLog.d("onFineAdLoadSuccess, splash: " + adInfoBase);
                if (adInfoBase.adObject != null && adInfoBase.adObject instanceof InterstitialAd) {
                    ((InterstitialAd) adInfoBase.adObject).show();
                } else if (adInfoBase.adHandler != null && adInfoBase.adHandler instanceof MTGInterstitialVideoHandler) {
                    ((MTGInterstitialVideoHandler) adInfoBase.adHandler).show();
                }
            }

            @Override
            public void onAdLoadError(AdInfoBase adInfoBase, AdError error) {
                KLog.i("onFineAdLoadError:" + error);
            }

            @Override
            public void onAdsLoaded(List<AdInfoBase> list) {
                KLog.d("onFineAdLoadSuccess list,  splash" + list);
            }
        });
    }

    /**
     * Dismisses the bottom-sheet ad and drops pending report and coin-refresh messages, so they do
     * not run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.i("onDestroy");
        if (adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }
        handler.removeMessages(2003);
        handler.removeMessages(2004);
    }

    @Override
    public void onPause() {
        super.onPause();
        KLog.d("onPause ");
        // Drops a pending page refresh while paused. pendingRefresh stays true, so the next
        // onResume schedules it again.
        handler.removeMessages(2001);

    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.d("onResume ");
        // When a refresh is owed, this drops 2000, which the superclass handles, and posts 2001
        // after 200 ms.
        if (pendingRefresh) {
            handler.removeMessages(2000);
            handler.sendEmptyMessageDelayed(2001, 200L);
        }
    }

    @Override
    void handleMessage(int what, Object data) {
        if (2003 == what) {
            reportLaunchOffer((String) data);
        } else if (2004 == what) {
            refreshUserCoins();
        } else if (2001 == what) {
            // The flag is checked again and cleared before reloading, so a second 2001 that was
            // already queued does nothing.
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshPage();
            }
        } else {
            super.handleMessage(what, data);
        }
    }

    /**
     * Reports the event to the ad manager as an impression by passing false. onAdClick passes true
     * to report a click.
     */
    @Override
    public void onAdLoad(AdInfoBase entity) {
        KLog.i("onAdLoad");
        App.getInstance().getAdManager().reportAdEvent(entity, false);
    }

    @Override
    public void onAdClick(AdInfoBase entity) {
        KLog.i("onAdClick");
        App.getInstance().getAdManager().reportAdEvent(entity, true);
    }

    @Override
    public void onAdClosed(AdInfoBase entity) {

    }

    /**
     * Prefixes are tested in order and the first match wins. Each one runs its native action and
     * returns true; an unmatched URL returns false and the WebView loads it normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        KLog.w("doShouldOverrideUrlLoading, url:" + url);
        if (url.startsWith("share://")) {
            shareFromUri(Uri.parse(url));
            return true;
        }
        if (url.startsWith("applogin://")) {
            if (getActivity() != null) {
                ((AlraRioWebViewActivity) (getActivity())).doLogin();
            }
            return true;
        }
        if (url.startsWith("applogout://")) {
            UserManager.getInstance().logout(getContext(), 2);
            return true;
        }
        if (url.startsWith("webexit://")) {
            getActivity().finish();
            return true;
        }
        if (url.startsWith("openweburl://")) {
            Uri uri = Uri.parse(url);
            String pageUrl = uri.getQueryParameter("url");
            String title = uri.getQueryParameter("title");
            // Opens the given page in a new web activity started for result with request code
            // 1001.
            AlraRioWebViewActivity.startForResult(this, 1001, pageUrl, title);
            return true;
        }
        // The rest of the URL after the prefix is parsed as an intent URI and launched.
        // pendingRefresh is set whether or not the parse or launch worked, so returning to this
        // screen reloads the page.
        if (url.startsWith("lunchbackrefresh://")) {
            String intentUri = url.substring("lunchbackrefresh://".length());
            Intent intent = FileUtil.parseIntentUri(intentUri);
            if(intent!=null&&intent.getAction()== Intent.ACTION_VIEW){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            KLog.w("launch intent: " + intent);
            if (intent != null) {
                FileUtil.startActivitySafely(this, intent);
            }
            pendingRefresh = true;
            return true;
        }
        if (url.startsWith("lunchintent://")) {
            String intentUri = url.substring("lunchintent://".length());
            Intent intent = FileUtil.parseIntentUri(intentUri);
            if(intent!=null&&intent.getAction()== Intent.ACTION_VIEW){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            KLog.w("launch intent: " + intent);
            if (intent != null) {
                FileUtil.startActivitySafely(this, intent);
            }
            return true;
        }
        // Needs both pkgName and activeId. The report is queued 100 ms later only when launchOffer
        // returns true; otherwise the URL is just logged.
        if (url.startsWith("launchoffer://")) {
            Uri uri = Uri.parse(url);
            String pkgName = uri.getQueryParameter("pkgName");
            String activeId = uri.getQueryParameter("activeId");
            String intentUri = uri.getQueryParameter("intent");
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(activeId)) {
                KLog.w("launch offer intent: " + intentUri);
                if(launchOffer(pkgName, intentUri)) {
                    handler.removeMessages(2003);
                    Message message = new Message();
                    message.what = 2003;
                    // Packs both values as "pkg___id", which reportLaunchOffer splits apart again.
                    message.obj = pkgName + "___" + activeId;
                    handler.sendMessageDelayed(message, 100L);
                }else{
                    KLog.w("launch offer intent: " + intentUri);
                }
            } else {
                KLog.w("launch offer bad param");
            }
            return true;
        }
        //refresh://
        if (url.startsWith("refresh://")) {
            refreshPage();
            return true;
        }
        if (url.startsWith("refreshupperlayer://")) {
            if (getActivity() != null) {
                // Sets result code -100 for the activity that started this one.
                getActivity().setResult(-100);
            }
            return true;
        }
        // The host part of the URL is run as JavaScript in this same WebView.
        if (url.startsWith("appexecute://")) {
            final Uri uri = Uri.parse(url);
            String script = uri.getHost();
            webView.loadUrl("javascript:" + script);
            return true;
        }
        if (url.startsWith("preload://")) {
            String imageUrl = url.substring("preload://".length());
            KLog.i("preload imageUrl1:" + imageUrl);
            try {
                imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
                KLog.i("preload imageUrl:" + imageUrl);
                ImageLoader.preload(getContext(), imageUrl, null, com.bumptech.glide.Priority.NORMAL);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (url.startsWith("homepage://")) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        // Opens a native ad dialog using title, summary and type from the page. The icon name is
        // mapped to a placeholder drawable resource id.
        if (url.startsWith("tips://")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            String title = uri.getQueryParameter("title");
            String summary = uri.getQueryParameter("summary");
            String iconStr = uri.getQueryParameter("icon");
            String type = uri.getQueryParameter("type");
            loadNativeAd(id, type, title, summary, FileUtil.getPlaceholderIcon(iconStr));
            return true;
        }

        if (url.startsWith("tipsbanner://")) {
            Uri uri = Uri.parse(url);
            String adId = uri.getQueryParameter("id");
            // An id the ad manager rejects becomes "", so loadBannerAd returns without loading
            // anything.
            adId = App.getInstance().getAdManager().isValidAdId(adId) ? adId : "";
            loadBannerAd(adId);
            return true;
        }

        if (url.startsWith("tipssplash://")) {
            Uri uri = Uri.parse(url);
            String adId = uri.getQueryParameter("id");
            adId = App.getInstance().getAdManager().isValidAdId(adId) ? adId : "";
            loadSplashAd(adId);
            return true;
        }

        // Passes the page's url, title and icon to showQRCodeDialog.
        if (url.startsWith("qrshare://")) {
            Uri uri = Uri.parse(url);
            String shareUrl = uri.getQueryParameter("url");
            String title = uri.getQueryParameter("title");
            String icon = uri.getQueryParameter("icon");
            showQRCodeDialog(shareUrl, title, icon);
            return true;
        }
        return false;
    }

    public boolean launchOffer(String packageName, String intentUri) {
        return false;

    }

    /**
     * The URI host picks the platform: google gives 2, facebook gives 1, whatsapp gives
     * WHATS_APP_SHARE, and any other host gives SHARE_TO_ALL. Values equal to the literal text
     * "null" count as absent, and apk is true only for the exact text "true".
     */
    private void shareFromUri(Uri uri) {
        String title = "";
        String apk = "";
        String url = "";
        String img = "";
        int platform = UserManager.SHARE_TO_ALL;

        String host = uri.getHost();
        title = uri.getQueryParameter("title");
        img = uri.getQueryParameter("thumb");
        url = uri.getQueryParameter("url");
        apk = uri.getQueryParameter("apk");
        switch (host) {
            case "google":
                platform = 2;
                break;
            case "facebook":
                platform = 1;
                break;
            case "whatsapp":
                platform = UserManager.WHATS_APP_SHARE;
                break;
            default:
                platform = UserManager.SHARE_TO_ALL;
                break;
        }
        ShareContent shareContent = new ShareContent();
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            shareContent.setUrl(url);
        }
        if (!TextUtils.isEmpty(title) && !title.equals("null")) {
            shareContent.setTitle(title);
        }
        if (!TextUtils.isEmpty(img) && !img.equals("null")) {
            shareContent.setImageUrl(img);
            shareContent.setThumbUrl(img);
        }
        if (!TextUtils.isEmpty(apk) && apk.equals("true")) {
            shareContent.setApk(true);
        } else {
            shareContent.setApk(false);
        }
        // The content type is always 1 for shares that come from the page.
        shareContent.setType(1);
        // Resets the activity's WhatsApp-shared flag before each share starts.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setWhatsAppShared(false);
        }
        KLog.w("doShare, apk:" + apk + ", url:" + url + ", plat:" + platform + ", " + title + ", type:" + shareContent.getType());
        if (getActivity() != null) {
            UserManager.getInstance().shareTo(getActivity(), platform, shareContent);
        }

    }

    /**
     * The bottom-sheet ad currently shown, or null. It is cleared by its dismiss listener, by
     * loadNativeAd before a new one is shown, and by onDestroy.
     */
    private AdBottomSheetDialog adDialog;

    /**
     * Returns early when the fragment is detached or its activity is destroyed, and an empty id is
     * replaced by a random primary id. Type "center" shows an image dialog fragment that is not
     * kept in adDialog; any other type shows a bottom sheet that closes itself after 15 seconds.
     */
    protected void loadNativeAd(String adId, String type, String title, String summary, int placeholderResId) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        // Keeps at most one bottom-sheet ad on screen at a time.
        if (adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }
        if (TextUtils.isEmpty(adId)) {
            adId = AdIds.randomPrimaryAdId();
        }
        KLog.i("loadNativeAd,  adId:" + adId);
        if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "center")) {
            ImageAdDialogFragment.newInstance(adId, title, summary, placeholderResId, false,this).show(getFragmentManager(), "ads");
        } else {
            adDialog =
                    new AdBottomSheetDialog(getContext(), adId, title, summary, placeholderResId);
            adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss lets the timer see that this dialog is already
                    // gone.
                    adDialog = null;
                }
            });
            adDialog.setDialogListener(this);
            adDialog.show();
            // Dismiss the dialog automatically after 15 seconds if it is still showing
            final AdBottomSheetDialog shown = adDialog;
            rx.Observable.just("").delay(15L, TimeUnit.SECONDS).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(
                    tick -> {
                        KLog.d("try dismiss adsDialog");
                        if (adDialog == shown && adDialog!=null&&adDialog.canShow() && adDialog.isShowing() && getActivity() !=null
                                && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                            adDialog.dismiss();
                        }
                    },
                    error -> KLog.d("onError :" + error)
            );
        }
    }

    /**
     * Returns without action when there is no context or the share url is empty; otherwise it logs
     * the url.
     */
    private void showQRCodeDialog(String shareUrl, String title, String icon) {
        if (getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        KLog.i("showQRCodeDialog, shareUrl:" + shareUrl);
    }

    /**
     * Both ad loaders reset this to false, and a loaded banner is added only while it is false.
     */
    private boolean hideBanner = false;
}
