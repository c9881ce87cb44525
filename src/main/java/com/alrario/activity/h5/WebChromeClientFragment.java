/*
 * Exposes native features to the hosted web page through @JavascriptInterface methods: install
 * checks, APK download and launch, reward ads, a "lucky task" ad offer, a screenshot upload for a
 * review task, the contacts permission, analytics events and control of the back button.
 * JavaScript calls run on the WebView's bridge thread, not the main thread. UI work is therefore
 * either posted to the inherited handler or queued as numbered messages (2002, 2005, 2006, 2007)
 * that handleMessage routes on the handler's thread. The lucky task runs through showLuckyTask,
 * then checkLuckyTask, then doShowLuckyTask, and closes in onAdClick and onAdClosed. The upload
 * runs through gpReviewUploadScreenShot, then onActivityResult, then uploadReviewImage, then
 * updateGPReviewRecord, and the page polls the resulting flags.
 */
package com.alrario.activity.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import logging.tools.core.AppLog;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.listener.AdListener;
import com.alsatec.fineadsdk.listener.RewardedAdListener;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.alrario.App;
import com.alrario.R;
import com.alrario.base.BaseActivity;
import com.alrario.data.network.bean.GPReviewRecordVo;
import com.alrario.data.network.bean.LuckyTask;
import com.alrario.data.network.bean.LuckyTaskVo;
import com.alrario.data.network.bean.RewardAdInfoVo;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.data.network.bean.UploadFileInfo;
import com.alrario.download.AppDownloadManager;
import com.alrario.firebase.AnalyticsLogger;
import com.alrario.image.ImageLoader;
import com.alrario.social.UserManager;
import com.alrario.dialog.UpdateDialog;
import com.alrario.util.CommonUtil;
import com.alrario.util.FileUtil;
import com.alrario.util.PermissionConstants;
import com.alrario.util.SharedPrefsUtil;
import com.alrario.util.UriUtils;
import com.alrario.widget.LoadingDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Response;

/**
 * **********************************
 * 这个界面需要增加一个js提供java调用的类
 * *************************************
 */
public class WebChromeClientFragment extends WebViewClientFragment {
    /**
     * Set by loadRewardVideo's onAdLoaded and used by showRewardVideo; dropped when loadNew is
     * requested or the fragment is destroyed.
     */
    private MTGRewardVideoHandler rewardVideoHandler;
    /**
     * Holds either an InterstitialAd or an MTGInterstitialVideoHandler; showRewardSplash and
     * releaseRewardAd branch on its runtime type.
     */
    private Object rewardSplashAd;
    /**
     * Set true when showRewardVideo starts playback and false on a click or load error; the page
     * polls it through isRewardVideoPlay.
     */
    private boolean rewardVideoPlaying = false;
    private boolean rewardSplashShowing = false;
    /**
     * The lucky task loading dialog; its dismiss listener clears this field and marks the round
     * cancelled.
     */
    private Dialog luckyTaskDialog;
    /**
     * When true, checkLuckyTask and doShowLuckyTask drop their result instead of showing anything;
     * set by cancelLuckyTask, by closing the loading dialog and by the try-again and error
     * dialogs.
     */
    private boolean luckyTaskCancelled = false;
    /**
     * Event id of the ad shown as the lucky offer; onAdClosed compares a closing ad's id with it.
     * It is null in click-task mode and after an error.
     */
    private String luckyAdEventId;
    /**
     * Non-null while a try-again or error dialog is on screen, which stops a second such dialog
     * from stacking.
     */
    private Dialog luckyTaskErrorDialog;
    private boolean luckyAdClicked = false;
    /**
     * Counts the try-again dialogs shown for bad server answers; doShowLuckyTask switches to the
     * error dialog at 2 and resets it to 0.
     */
    private int luckyTaskFailCount = 0;
    /**
     * True after the server asks for a click task; the next matching onAdClick posts the click and
     * clears it, so only one click is reported.
     */
    private boolean luckyTaskClickMode = false;
    private boolean screenCaptureEnabled = true;
    /**
     * When false, back presses are handed to the page's own onBackPressed function.
     */
    private boolean canBack = true;
    private LoadingDialog loadingDialog;
    /**
     * Guards against starting a second upload, and gates onActivityResult's handling of request
     * code 1005.
     */
    private boolean uploadingScreenShot = false;
    private boolean gpReviewUploadSuccess = false;
    private String reviewTaskId;

    /**
     * Puts the page address in the arguments bundle under "content_url"; arguments survive
     * fragment recreation, unlike constructor parameters.
     */
    public static WebChromeClientFragment newInstance(String url) {
        WebChromeClientFragment fragment = new WebChromeClientFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page passes false to take over back navigation; see onBackPressed.
     */
    @JavascriptInterface
    public void canBack(boolean canBack) {
        AppLog.debug("canBack " + canBack);
        this.canBack = canBack;
    }

    @JavascriptInterface
    public String canScreenCapture() {
        AppLog.debug("canScreenCapture: " + screenCaptureEnabled);
        return screenCaptureEnabled ? "1" : "0";
    }

    @JavascriptInterface
    public void cancelLuckyTask() {
        // Dismissing the dialog also runs its dismiss listener. The flag is still set here so the
        // round is cancelled even when no dialog is up.
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
        }
        luckyTaskCancelled = true;
    }

    /**
     * Returns one JSON object per package. For example, ["a"] with version code 12 gives
     * [{"app":"a","status":true,"versionCode":12}]. A version code of 0 or less counts as not
     * installed. On a JSONException, the entries built so far are returned.
     */
    @JavascriptInterface
    public String checkInstall(String[] apps) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (String app : apps) {
                int versionCode = CommonUtil.getAppVersionCode(getContext(), app);
                JSONObject object = new JSONObject();
                object.put("app", app);
                object.put("status", versionCode > 0);
                object.put("versionCode", versionCode);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.info("checkInstall: " + jsonArray.toString());
        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getGaid() {
        // The page receives the session token, or an empty string; it never gets null.
        String gaid = App.getInstance().getSessionToken();
        if (!TextUtils.isEmpty(gaid)) {
            AppLog.debug("getGaid " + gaid);
            return gaid;
        } else {
            AppLog.debug("getGaid ");
            return "";
        }
    }

    /**
     * Returns false at once while an upload is running. Otherwise it records the task id and asks
     * the inherited launchUpload to open a picker. The chosen image comes back through
     * onActivityResult, which only handles request code 1005 while uploadingScreenShot is true.
     */
    @JavascriptInterface
    public boolean gpReviewUploadScreenShot(String taskID) {
        if (uploadingScreenShot) {
            return false;
        }
        AppLog.info("gpReviewUploadScreenShot, taskId:" + taskID);
        reviewTaskId = taskID;
        boolean success = launchUpload();
        if (success) {
            // Clears any earlier success so isGPReviewUploadSuccessful cannot report a previous
            // task's result during this upload.
            gpReviewUploadSuccess = false;
            uploadingScreenShot = true;
            return true;
        }
        AppLog.info("gpReviewUploadScreenShot, fail!");
        gpReviewUploadSuccess = false;
        uploadingScreenShot = false;
        return false;
    }

    @JavascriptInterface
    public boolean hasContactsPermission() {
        AppLog.debug("hasContactsPermission, getActivity:" + getActivity());
        return EasyPermissions.hasPermissions(getContext(), PermissionConstants.readContactsPermissions);
    }

    @Override
    public boolean onBackPressed() {
        AppLog.debug("onBackPressed : canBack " + canBack);
        // While the page holds back navigation, the press is consumed at once and the page's
        // onBackPressed() decides asynchronously.
        if (!canBack && webView != null) {
            webView.evaluateJavascript("javascript: onBackPressed()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    AppLog.debug("onReceiveValue  " + s);
                    // evaluateJavascript delivers the page's return value as a JSON string, so
                    // only "true" parses to true; "null", "false" or an empty string leave back
                    // navigation blocked.
                    if (!TextUtils.isEmpty(s) && Boolean.parseBoolean(s)) {
                        // Re-enabled before re-dispatching, so the activity's second press falls
                        // through to super instead of asking the page again in a loop.
                        canBack = true;
                        getActivity().onBackPressed();
                    }
                }
            });
            return true;
        }
        return super.onBackPressed();
    }

    @JavascriptInterface
    public boolean installOffer(String url, String saveName, boolean wifiRequired) {
        AppLog.verbose("installOffer, saveName:" + saveName + ", isWifiRequired:" + wifiRequired + ", url:" + url);
        AppDownloadManager downloadManager = App.getInstance().getDownloadManager();
        if (downloadManager.isDownloaded(url, saveName)) {
            boolean success = FileUtil.installApk(getContext(), downloadManager.getDownloadFile(saveName));
            if (success) {
                traceEvent("APK_Install", saveName);
            }
            return success;
        } else {
            downloadManager.startDownload(url, saveName, wifiRequired);
            // Toast needs the main thread; this method runs on the JavaScript bridge thread.
            handler.post(() -> {
                Toast.makeText(getContext(), getString(R.string.downloading), Toast.LENGTH_SHORT).show();
            });
            traceEvent("APK_SYS_Download", saveName);
        }
        return false;
    }

    @JavascriptInterface
    public boolean isDownload(String url, String saveName) {
        AppLog.verbose("isDownload, saveName:" + saveName + ", url:" + url);
        AppDownloadManager downloadManager = App.getInstance().getDownloadManager();
        return downloadManager.isDownloaded(url, saveName);
    }

    @JavascriptInterface
    public boolean isGPReviewUploadSuccessful(String taskID) {
        AppLog.info("isGPReviewUploadSuccessful");
        // True only when the page asks about the same task id that was last uploaded and the
        // record post has succeeded.
        return !TextUtils.isEmpty(reviewTaskId) && reviewTaskId.equals(taskID) && gpReviewUploadSuccess;
    }

    @JavascriptInterface
    public boolean isRewardSplashShow() {
        AppLog.info("isRewardSplashShow, Show:" + rewardSplashShowing);
        return rewardSplashShowing;
    }

    @JavascriptInterface
    public boolean isRewardVideoPlay() {
        AppLog.info("isRewardVideoPlay,  play:" + rewardVideoPlaying);
        return rewardVideoPlaying;
    }

    @JavascriptInterface
    public boolean isShareToWhatsAppSuccess() {
        // Any host other than BaseActivity reports false.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            boolean shared = ((BaseActivity) getActivity()).isWhatsAppShared();
            AppLog.debug("isShareToWhatsAppSuccess, " + shared);
            return shared;
        } else {
            AppLog.debug("isShareToWhatsAppSuccess 2, false");
            return false;
        }
    }

    @JavascriptInterface
    public void loadRewardSplash(final String unitId, boolean loadNew) {
        AppLog.info("loadRewardSplash,  adId:" + unitId);
        if (TextUtils.isEmpty(unitId) || !isAdded()) {
            return;
        }
        if (loadNew) {
            releaseRewardAd();
        }
        App.getInstance().getAdManager().loadNetAd(unitId, new RewardedAdListener() {
            @Override
            public void onAdsLoaded(List<AdInfoBase> adInfoBaseList) {
                AppLog.debug("onFineAdLoadSuccess " + adInfoBaseList);
            }

            @Override
            public void onAdLoaded(AdInfoBase adInfoBase) {
                AppLog.debug("onFineAdLoadSuccess" + adInfoBase);
                // The ad arrives either as adObject, taken when it is an InterstitialAd, or as
                // adHandler, taken when it is an MTGInterstitialVideoHandler; any other type
                // leaves the field unchanged.
                Object object = adInfoBase.adObject;
                if (object != null && object instanceof InterstitialAd) {
                    rewardSplashAd = object;
                } else {
                    object = adInfoBase.adHandler;
                    if (object != null && object instanceof MTGInterstitialVideoHandler) {
                        rewardSplashAd = object;
                    }
                }
            }

            @Override
            public void onAdClicked(AdInfoBase adInfoBase) {
                AppLog.info("onFineAdClick");
                rewardSplashShowing = false;
            }

            @Override
            public void onAdLoadError(AdInfoBase adInfoBase, AdError adError) {
                AppLog.info("onFineAdLoadError:" + adError);
                rewardSplashShowing = false;
            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onAdFinished() {
                AppLog.info("onInterstitialDismissed");
                rewardSplashShowing = false;
                // Only the InterstitialAd form reports completion to the server, with type 2 and
                // its placement id.
                if (rewardSplashAd != null && rewardSplashAd instanceof InterstitialAd) {
                    postRewardInterstitialComplete(((InterstitialAd) rewardSplashAd).getPlacementId(), 2);
                }
            }
            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoClosed() {

            }
        });
    }

    @JavascriptInterface
    public void loadRewardVideo(final String unitId, boolean loadNew) {
        AppLog.info("loadRewardVideo,  adId:" + unitId);
        if (TextUtils.isEmpty(unitId) || !isAdded()) {
            return;
        }
        if (loadNew && rewardVideoHandler != null) {
            AppLog.info("loadRewardVideo,  clearVideoCache");
            rewardVideoHandler.clearVideoCache();
            rewardVideoHandler = null;
        }
        App.getInstance().getAdManager().loadNetAd(unitId, new AdListener() {
            @Override
            public void onAdsLoaded(List<AdInfoBase> adInfoBaseList) {
                AppLog.debug("onFineAdLoadSuccess " + adInfoBaseList);
            }

            @Override
            public void onAdLoaded(AdInfoBase adInfoBase) {
                AppLog.debug("onFineAdLoadSuccess" + adInfoBase);
                rewardVideoHandler = (MTGRewardVideoHandler) adInfoBase.adHandler;
            }

            @Override
            public void onAdClicked(AdInfoBase adInfoBase) {
                AppLog.info("onFineAdClick");
                rewardVideoPlaying = false;
            }

            @Override
            public void onAdLoadError(AdInfoBase adInfoBase, AdError adError) {
                AppLog.info("onFineAdLoadError:" + adError);
                rewardVideoPlaying = false;            }
        });
        // Logged when the request is issued, whatever its outcome.
        traceEvent("V_REQUEST_N", unitId);
    }

    @JavascriptInterface
    public String loginSuccessful() {
        AppLog.info("loginSuccessful");
        // Only an AlraRioWebViewActivity host is told about the login; the fixed string "login" is
        // returned either way.
        if (getActivity() != null && getActivity() instanceof AlraRioWebViewActivity) {
            ((AlraRioWebViewActivity) getActivity()).doUserLoginSuccessful();
        }
        return "login";
    }

    @Override
    @JavascriptInterface
    public boolean launchOffer(String packageName, String intentUri) {
        boolean launchSuccess = false;
        if (!TextUtils.isEmpty(intentUri)) {
            Intent intent = FileUtil.parseIntentUri(intentUri);
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            AppLog.verbose("launchOffer intent: " + intent);
            if (intent != null) {
                launchSuccess = FileUtil.startActivitySafely(this, intent);
            }
        }
        if (!launchSuccess) {
            Intent intent = CommonUtil.getLaunchIntent(getContext(), packageName);
            AppLog.verbose("launchOffer pkgName, get intent: " + intent);
            if (intent != null) {
                launchSuccess = FileUtil.startActivitySafely(this, intent);
            }
        }
        AppLog.debug("launchOffer, launchResult:" + launchSuccess);
        return launchSuccess;
    }

    @JavascriptInterface
    public void openUrlByBroswer(String url) {
        AppLog.debug("openUrlByBroswer :" + url);
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @JavascriptInterface
    public boolean preDownload(String url, String saveName, boolean wifiRequired) {
        AppLog.verbose("preDownload, saveName:" + saveName + ", url:" + url);
        AppDownloadManager downloadManager = App.getInstance().getDownloadManager();
        if (downloadManager.isDownloaded(url, saveName)) {
            return true;
        } else {
            downloadManager.preDownload(url, saveName, wifiRequired);
            traceEvent("APK_PRE_Download", saveName);
        }
        return false;
    }

    @JavascriptInterface
    public void removeBanner() {
        AppLog.info("removeBanner");
        // Dropping a pending 2005 first collapses repeated calls into a single banner removal.
        handler.removeMessages(2005);
        handler.sendEmptyMessage(2005);
    }

    @JavascriptInterface
    public void removeDownload(String url, String saveName) {
        AppLog.verbose("removeDownload, saveName:" + saveName);
        AppDownloadManager downloadManager = App.getInstance().getDownloadManager();
        // Removal is keyed by url alone; saveName is only logged.
        downloadManager.remove(url);
    }

    @JavascriptInterface
    public void requestContactsPermission() {
        AppLog.debug("requestContactsPermission, getActivity:" + getActivity());
        // The pending request is replaced and delayed by 800 ms, so a burst of calls within that
        // window produces one permission request.
        handler.removeMessages(2007);
        handler.sendEmptyMessageDelayed(2007, 800);
    }

    @JavascriptInterface
    public void setScreenCapture(String url) {
        AppLog.debug("setScreenCapture: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the latest address is kept; it travels as the message object and is handled 100 ms
        // later in updateScreenCapture.
        handler.removeMessages(2002);
        Message message = new Message();
        message.what = 2002;
        message.obj = url;
        handler.sendMessageDelayed(message, 100);
    }

    @JavascriptInterface
    public void setUserCoinUpdate() {
        AppLog.info("setUserCoinUpdate");
        if (getActivity() != null) {
            // Result code -100 reaches whichever activity started this one when it finishes.
            getActivity().setResult(-100);
        }
    }

    @JavascriptInterface
    public void showLuckyTask(final String rootAdUnitId, final int minMoney, int tryCount) {
        AppLog.info("showLuckyTask, id:" + rootAdUnitId);
        App.getInstance().getAdManager().loadNetAds(rootAdUnitId, minMoney, new AdListener() {
            @Override
            public void onAdsLoaded(List<AdInfoBase> adInfoBaseList) {
                AppLog.info("onFineAdLoadSuccess");
                checkLuckyTask(rootAdUnitId, minMoney, adInfoBaseList);
            }

            @Override
            public void onAdLoaded(AdInfoBase adInfoBase) {

            }

            @Override
            public void onAdClicked(AdInfoBase adInfoBase) {
                AppLog.info("onFineAdClick showLuckyTask");
                // Stamping the lucky event id onto the clicked ad lets onAdClosed recognise it. In
                // click-task mode the id is null, which is what lets onAdClick post the click
                // task.
                adInfoBase.adEventId = luckyAdEventId; // must control luckyAdEventId value
                onAdClick(adInfoBase);
                luckyAdClicked = true;
            }

            @Override
            public void onAdLoadError(AdInfoBase adInfoBase, AdError adError) {
                AppLog.info("onFineAdLoadError, showLuckyTask error!");
                // Posted because the error dialog must be built on the main thread.
                handler.post(() -> showLuckyTaskError());
            }
        });
        // Resets all per-round state so flags from an earlier round cannot cancel or finish this
        // one.
        luckyAdClicked = false;
        luckyTaskCancelled = false;
        luckyAdEventId = null;
        luckyTaskErrorDialog = null;
        luckyTaskClickMode = false;
        // Removing a pending 2006 first means only one loading dialog is queued per call.
        handler.removeMessages(2006);
        handler.sendEmptyMessage(2006);
    }

    @JavascriptInterface
    public void showLuckyTaskNew(String rootAdUnitId, int minMoney) {
        showLuckyTask(rootAdUnitId, minMoney, 0);
    }

    @JavascriptInterface
    public boolean showRewardSplash(String accountId, String unitId) {
        AppLog.info("showRewardSplash,  adId:" + unitId + ", accountId: " + accountId);
        if (TextUtils.isEmpty(unitId) || TextUtils.isEmpty(accountId) || !isAdded()) {
            return false;
        }
        if(rewardSplashAd != null) {
            if (rewardSplashAd instanceof InterstitialAd && ((InterstitialAd) rewardSplashAd).isAdLoaded()) {
                ((InterstitialAd) rewardSplashAd).show();
                rewardSplashShowing = true;
                return true;
            } else if (rewardSplashAd instanceof MTGInterstitialVideoHandler && ((MTGInterstitialVideoHandler) rewardSplashAd).isReady()) {
                ((MTGInterstitialVideoHandler) rewardSplashAd).show();
                rewardSplashShowing = true;
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface
    public boolean showRewardVideo(String accountID, String unitID) {
        AppLog.info("showRewardVideo,  adId:" + unitID + ", accountId: " + accountID);
        // Returns false until loadRewardVideo's onAdLoaded has stored a handler, and also when the
        // handler is not ready yet.
        if (TextUtils.isEmpty(unitID) || TextUtils.isEmpty(accountID) || !isAdded() || rewardVideoHandler == null) {
            return false;
        }
        if (rewardVideoHandler.isReady()) {
            rewardVideoHandler.show("1", accountID);
            traceEvent("V_Play_S", unitID);
            rewardVideoPlaying = true;
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void traceEvent(String name, String data) {
        AppLog.debug("traceEvent " + name + " " + data);
        // An empty data string logs the event with no parameters; otherwise data is sent under
        // "event_data".
        if (!TextUtils.isEmpty(data)) {
            Bundle bundle = new Bundle();
            bundle.putString("event_data", data);
            AnalyticsLogger.logEvent(getContext(), name, bundle);
        } else {
            AnalyticsLogger.logEvent(getContext(), name, null);
        }
    }

    @JavascriptInterface
    public boolean updateApp(String versionUrl, final boolean closeAfterDismiss) {
        String apkPath = App.getInstance().getApkPath();
        if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
            handler.post(() -> {
                Dialog dialog = new UpdateDialog(getContext(), versionUrl, apkPath);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (closeAfterDismiss) {
                            getActivity().finish();
                        }
                    }
                });
                dialog.show();
            });
            return true;
        }
        return false;
    }

    @Override
    public void onAdClick(AdInfoBase adInfo) {
        super.onAdClick(adInfo);
        AppLog.verbose("onAdClick, adEventId:" + adInfo.adEventId + ", isLuckyTaskClick:" + luckyTaskClickMode + ", " + luckyAdEventId);
        // Acts only in click-task mode with no lucky event id. The clicked ad is converted and
        // posted as a click task, and the server's reply is only logged.
        if (luckyTaskClickMode && luckyAdEventId == null) {
            FineADInfoVo fineAdEntity = App.getInstance().getAdManager().toAdInfo(adInfo, false);
            LuckyTaskVo.LuckyItemInfo luckyItemInfo = new LuckyTaskVo.LuckyItemInfo(fineAdEntity.getId(), fineAdEntity.getPackageName(), fineAdEntity.getAdvertiserName(), fineAdEntity.getAdHeadline(), fineAdEntity.getSource());
            // Cleared before the post, so later clicks in this round are not reported again.
            luckyTaskClickMode = false;
            AppLog.verbose("onAdClick, postLuckyClickTask: " + luckyItemInfo);
            App.getInstance().getApiClient().postLuckyClickTask(luckyItemInfo).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable loadError) {
                            AppLog.info("postLuckyClickTask, onError:" + loadError.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            AppLog.info("postLuckyClickTask onNext, serverResponse:" + serverResponse);
                        }
                    });
        }
    }

    @Override
    public void onAdClosed(AdInfoBase adInfo) {
        String adEventId = adInfo.adEventId;
        AppLog.verbose("onAdDismiss, " + adEventId);
        if (TextUtils.isEmpty(luckyAdEventId) || TextUtils.isEmpty(adEventId)) {
            return;
        }
        if (luckyAdClicked && luckyAdEventId.equals(adEventId)) {
            onLuckyTaskFinished();
        }
        luckyAdClicked = false;
        luckyAdEventId = null;
    }

    @Override
    void handleMessage(int what, Object obj) {
        switch (what) {
            case 2002:
                String url = (String) obj;
                updateScreenCapture(url);
                break;
            case 2005:
                removeBanners();
                break;
            case 2006:
                showLuckyTaskLoading();
                break;
            case 2007:
                doRequestContactsPermission();
                break;
            default:
                super.handleMessage(what, obj);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardVideoHandler != null) {
            rewardVideoHandler = null;
        }
        releaseRewardAd();
        // Pending screen-capture, banner and loading messages are dropped so they do not touch
        // views after destruction.
        handler.removeMessages(2002);
        handler.removeMessages(2005);
        handler.removeMessages(2006);
    }

    /**
     * Handles the server's answer for the round. A null answer, or one with neither an offer nor a
     * click task, shows the try-again dialog while the fail count is below 2, and otherwise the
     * error dialog. For example, counts 0 and 1 lead to try-again and count 2 leads to an error
     * with a reset to 0.
     */
    void doShowLuckyTask(String rootAdUnitId, int minMoney, LuckyTask serverResponse, Map<FineADInfoVo, AdInfoBase> offerMap) {
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (serverResponse == null || (serverResponse.luckyOffer == null && !serverResponse.getClickTask())) {
            AppLog.info("doShowLuckyTask, luckyOffer bad! luckyTaskFailCount:" + luckyTaskFailCount + ", " + serverResponse);
            if (luckyTaskFailCount < 2) {
                showLuckyTaskTryAgain(rootAdUnitId, minMoney);
            } else {
                showLuckyTaskError();
                luckyTaskFailCount = 0;
            }
            return;
        }
        // Checked after the bad-answer branch, so a cancelled round still sees the try-again or
        // error dialog when the answer is bad.
        if (luckyTaskCancelled) {
            AppLog.info("doShowLuckyTask, cancel by user");
            luckyTaskCancelled = false;
            return;
        }
        AppLog.info("doShowLuckyTask, luckyOffer:" + serverResponse.luckyOffer + " clickCoins:" + serverResponse.clickCoins + ", money:" + serverResponse.money);
        if (serverResponse.luckyOffer != null) {
            String title = getString(R.string.lucky_task_title, serverResponse.money);
            String summary = getString(R.string.lucky_task_summary, serverResponse.money);
            luckyTaskClickMode = false;
            // Finds the loaded ad whose converted FineADInfoVo equals the server's chosen offer;
            // the match relies on FineADInfoVo.equals.
            Set<FineADInfoVo> keySet = offerMap.keySet();
            AdInfoBase luckyAd = null;
            for (FineADInfoVo entry : keySet) {
                AdInfoBase adInfo = offerMap.get(entry);
                if (serverResponse.luckyOffer.equals(entry)) {
                    luckyAd = adInfo;
                    break;
                }
            }
            if (luckyAd == null) {
                AppLog.info("doShowLuckyTask, not fineAdEntity");
                showLuckyTaskError();
                return;
            }
            if (luckyTaskDialog != null) {
                luckyTaskDialog.dismiss();
                luckyTaskDialog = null;
            }
            // Stored so that onAdClosed can recognise this ad's close and call
            // onLuckyTaskFinished.
            luckyAdEventId = luckyAd.adEventId;
            luckyTaskClickMode = false;
            ImageAdDialogFragment.newInstance(luckyAd, title, summary, 0, true, this).show(getFragmentManager(), "ads");
        } else if (serverResponse.getClickTask()) {
            // Click-task branch: the dialog shows an ad from the root unit, and luckyTaskClickMode
            // makes the next onAdClick post the click task.
            String title = getString(R.string.lucky_task_title2);
            String summary = getString(R.string.lucky_task_summary2, serverResponse.getClickCoins());
            luckyAdEventId = null;
            luckyTaskClickMode = true;
            if (luckyTaskDialog != null) {
                luckyTaskDialog.dismiss();
                luckyTaskDialog = null;
            }
            ImageAdDialogFragment.newInstance(rootAdUnitId, title, summary, 0, true, this).show(getFragmentManager(), "ads");
        }
        luckyTaskCancelled = false;
    }

    /**
     * Gives each loaded ad a fresh event id and converts it, skipping ads that convert to null.
     * The list is posted to the server, and the reply plus the same offerMap are passed to
     * doShowLuckyTask on the main thread.
     */
    void checkLuckyTask(final String rootAdUnitId, final int minMoney, List<AdInfoBase> adInfoList) {
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        AppLog.info("checkLuckyTask, adId:" + rootAdUnitId);
        List<LuckyTaskVo.LuckyItemInfo> luckyItems = new ArrayList<>();
        final Map<FineADInfoVo, AdInfoBase> offerMap = new HashMap<>();
        for (AdInfoBase adInfo : adInfoList) {
            // A random UUID per ad keeps event ids distinct, so onAdClosed can tell the chosen ad
            // from the others.
            adInfo.adEventId = UUID.randomUUID().toString();
            FineADInfoVo fineAdEntity = App.getInstance().getAdManager().toAdInfo(adInfo, false);
            if (fineAdEntity != null) {
                // Entries that are equal as keys replace earlier ones in the map, while luckyItems
                // keeps one item per converted ad.
                offerMap.put(fineAdEntity, adInfo);
                LuckyTaskVo.LuckyItemInfo luckyItemInfo = new LuckyTaskVo.LuckyItemInfo(fineAdEntity.getId(), fineAdEntity.getPackageName(), fineAdEntity.getAdvertiserName(), fineAdEntity.getAdHeadline(), fineAdEntity.getSource());
                luckyItems.add(luckyItemInfo);
            }
        }
        // No usable ad means nothing to offer, so the error dialog is shown and no request is
        // sent.
        if (luckyItems.size() == 0) {
            showLuckyTaskError();
            return;
        }
        if (luckyTaskCancelled) {
            AppLog.info("doShowLuckyTask, cancel by user");
            luckyTaskCancelled = false;
            return;
        }
        LuckyTaskVo taskVo = new LuckyTaskVo(luckyItems);
        App.getInstance().getApiClient().postLuckyTask(taskVo)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<LuckyTask>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable loadError) {
                        AppLog.info("postLuckyTask, onError:" + loadError.getLocalizedMessage());
                        showLuckyTaskError();
                    }

                    @Override
                    public void onNext(LuckyTask serverResponse) {
                        AppLog.info("postLuckyTask onNext, serverResponse:" + serverResponse);
                        doShowLuckyTask(rootAdUnitId, minMoney, serverResponse, offerMap);
                    }
                });
    }

    private void postRewardInterstitialComplete(String placementId, int type) {
        AppLog.info("onRewardedVideoCompleted, placementID:" + placementId);
        String accountId = UserManager.getInstance().getUserId();
        // Nothing is posted without a context and a signed-in user id.
        if (getContext() != null && !TextUtils.isEmpty(accountId)) {
            // keep only the tail of long placement ids
            if (placementId.length() > 50) {
                // A placement id of length 60 keeps characters from index 11 on, which is the last
                // 49; a length of exactly 50 is kept whole.
                placementId = placementId.substring(placementId.length() - 49);
            }
            String packageName = getContext().getPackageName();
            String sign;
            try {
                // The signature is a hash of "accountId_packageName_placementId". If hashing is
                // unavailable, the report is skipped.
                sign = CommonUtil.hashString(accountId + "_" + packageName + "_" + placementId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            }
            RewardAdInfoVo vo = new RewardAdInfoVo(sign, placementId, packageName, type);
            AppLog.verbose("postRewordInterstitialComplete: " + vo + ", accountId:" + accountId);
            App.getInstance().getApiClient().postRewardAdInfo(vo)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable loadError) {
                            AppLog.info("postRewordInterstitialComplete, onError:" + loadError.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            AppLog.info("postRewordInterstitialComplete onNext, serverResponse:" + serverResponse);
                        }
                    });
        }
    }

    /**
     * Replaces the loading dialog with a try-again prompt, unless a try-again or error dialog is
     * already up; in that case it returns before the fail count is raised.
     */
    void showLuckyTaskTryAgain(String rootAdUnitId, int minMoney) {
        AppLog.info("showLuckyTaskTryAgain, luckyTaskFailCount:" + luckyTaskFailCount);
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
            luckyTaskDialog = null;
        }
        if (luckyTaskErrorDialog != null) {
            return;
        }
        String title = getString(R.string.lucky_task_try_again);
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.lucky_task_try_again);
        TextView textView = dialog.findViewById(R.id.try_again_content);
        textView.setText(title);
        // Clearing the error dialog and the cancel flag before calling showLuckyTask lets the new
        // round run.
        dialog.findViewById(R.id.close).setOnClickListener(view -> {
            dialog.dismiss();
            luckyTaskErrorDialog = null;
            luckyTaskCancelled = false;
            showLuckyTask(rootAdUnitId, minMoney, 0);
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskErrorDialog = null;
            }
        });
        dialog.show();
        luckyTaskErrorDialog = dialog;
        // Marks the old round cancelled so a late server answer for it is dropped.
        luckyTaskCancelled = true;
        luckyAdEventId = null;
        luckyTaskFailCount += 1;
    }

    void showLuckyTaskError() {
        AppLog.info("showLuckyTaskError");
        // A Dialog needs a live activity window, so nothing is shown once the activity is gone or
        // finishing.
        if (getContext() == null || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            AppLog.info("showLuckyTaskError bad activity!");
            return;
        }
        // Drops a queued loading dialog so it cannot appear on top of the error.
        handler.removeMessages(2006);
        if (luckyTaskDialog != null) {
            luckyTaskDialog.dismiss();
            luckyTaskDialog = null;
        }
        if (luckyTaskErrorDialog != null) {
            return;
        }
        String title = getString(R.string.lucky_task_error);
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.lucky_task_error);
        TextView textView = dialog.findViewById(R.id.content);
        textView.setText(title);
        dialog.findViewById(R.id.close).setBackgroundResource(R.drawable.selector_btn_update);
        dialog.findViewById(R.id.close).setOnClickListener(view -> {
            dialog.dismiss();
            luckyTaskErrorDialog = null;
            luckyTaskCancelled = false;
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskErrorDialog = null;
            }
        });
        dialog.show();
        luckyTaskErrorDialog = dialog;
        // Ends the round: late results are dropped, and no close or click is matched to it
        // anymore.
        luckyTaskCancelled = true;
        luckyAdEventId = null;
        luckyTaskClickMode = false;
    }

    /**
     * The dismiss listener treats any close of the loading dialog, including a user backing out,
     * as cancelling the round.
     */
    void showLuckyTaskLoading() {
        AppLog.info("showLuckyTaskLoading");
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog); // 设置风格关键代码
        dialog.setContentView(R.layout.lucky_task_view);
        ImageLoader.loadImage(getContext(), (ImageView) dialog.findViewById(R.id.single_ad), R.drawable.luck_pic);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                luckyTaskDialog = null;
                luckyTaskCancelled = true;
            }
        });
        luckyTaskDialog = dialog;
    }

    /**
     * Clears the loading dialog and sets the flags the page polls through
     * isGPReviewUploadSuccessful, then shows a message reusing the lucky_task_error layout.
     */
    void showGPReviewUploadSuccess(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        gpReviewUploadSuccess = true;
        uploadingScreenShot = false;
        String title = getString(R.string.gp_review_upload_success);
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.lucky_task_error);
        TextView textView = dialog.findViewById(R.id.content);
        textView.setText(title);
        dialog.findViewById(R.id.close).setBackgroundResource(R.drawable.selector_btn_update);
        dialog.findViewById(R.id.close).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    void showGPReviewUploadFailed(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Leaves uploadingScreenShot false so the page can start another upload.
        gpReviewUploadSuccess = false;
        uploadingScreenShot = false;
        String title = getString(R.string.gp_review_upload_failed);
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.lucky_task_error);
        TextView textView = dialog.findViewById(R.id.content);
        textView.setText(title);
        dialog.findViewById(R.id.close).setBackgroundResource(R.drawable.selector_btn_update);
        dialog.findViewById(R.id.close).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    private void updateScreenCapture(String url) {
        AppLog.debug("updateScreenCapture: " + url);
        // Only the emptiness of url matters. When a window exists, FLAG_SECURE is cleared so the
        // screen can be captured.
        if (!TextUtils.isEmpty(url) && getActivity() != null && getActivity().getWindow() != null) {
            AppLog.debug("updateScreenCapture: ");
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            AppLog.debug("updateScreenCapture null");
        }
    }

    private void removeBanners() {
        if (bannerContainer != null) {
            AppLog.info("doRemoveBanner, size:" + bannerContainer.getChildCount());
            // Each banner view is released separately, and a failure is logged so the remaining
            // views are still released before all children are removed.
            for (int i = 0; i < bannerContainer.getChildCount(); i++) {
                View view = bannerContainer.getChildAt(i);
                if (view instanceof MTGBannerView) {
                    try {
                        ((MTGBannerView) view).release();
                        AppLog.info("removeBanner release");
                    } catch (Exception ex) {
                        AppLog.info("removeBanner error! " + ex.getLocalizedMessage());
                    }
                }
            }
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Frees the splash ad in the way its type requires, and clears the field in every case so
     * showRewardSplash sees no ad.
     */
    private void releaseRewardAd() {
        if (rewardSplashAd != null) {
            if (rewardSplashAd instanceof MTGInterstitialVideoHandler) {
                ((MTGInterstitialVideoHandler) rewardSplashAd).clearVideoCache();
            } else if (rewardSplashAd instanceof InterstitialAd) {
                ((InterstitialAd) rewardSplashAd).destroy();
            }
        }
        rewardSplashAd = null;
    }

    /**
     * With the permission granted and the "contact_post" flag in "common_config" still false, the
     * host activity is told that request code 108 was granted. Without the permission, the user is
     * asked with code 108.
     */
    public void doRequestContactsPermission() {
        AppLog.debug("doRequestContactsPermission, getActivity:" + getActivity());
        if (EasyPermissions.hasPermissions(getContext(), PermissionConstants.readContactsPermissions)) {
            AppLog.debug("doRequestContactsPermission has permission");
            if (!SharedPrefsUtil.getBoolean(getContext(), "common_config", "contact_post", false)) {
                if (getActivity() != null && getActivity() instanceof AlraRioWebViewActivity) {
                    ((AlraRioWebViewActivity) getActivity()).handlePermissionGrant(108);
                } else {
                    AppLog.info("doRequestContactsPermission bad activity, " + getActivity());
                }
            }
        } else {
            traceEvent("REQUEST_PERMISSION_CONTACTS", null);
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.ask_contacts_permission), 108, PermissionConstants.readContactsPermissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode+ ", isUploadScreenShot:"+uploadingScreenShot);

        // screen shot for gp review
        if (requestCode == 1005 && uploadingScreenShot) {
            Uri uri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the inherited parseResultUris decides the result, and only
                // its first URI is uploaded. With no URI, the upload flag is cleared without
                // showing a dialog.
                Uri[] results = parseResultUris(requestCode, resultCode, data);
                AppLog.info("onActivityResultAboveL, " + "results:" + results);
                if (results != null && results.length > 0) {
                    uploadReviewImage(results[0]);
                } else {
                    uploadingScreenShot = false;
                }
            } else {
                uploadReviewImage(uri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadReviewImage(Uri uri) {
        String imagePath = UriUtils.getPath(getContext(), uri);
        AppLog.info("uploadReviewImage, imageUrl:" + uri+", path:"+imagePath);
        if(TextUtils.isEmpty(imagePath)) {
            showGPReviewUploadFailed();
            return;
        }
        final File imageFile = new File(imagePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
        App.getInstance().getApiClient().uploadFile(2, body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ServerResponse<UploadFileInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug("UploadFileInfo onError Throwable:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        showGPReviewUploadFailed();
                    }

                    @Override
                    public void onNext(ServerResponse<UploadFileInfo> response) {
                        AppLog.debug("onNext UploadFileInfo:" + response.getData());
                        if(response.getData() != null) {
                            // Tell back server
                            updateGPReviewRecord(response.getData());
                        }else{
                            showGPReviewUploadFailed();
                        }
                    }
                });
        // Created after subscribing. Results are delivered on the main thread, which is running
        // this method, so they arrive after loadingDialog is set and the success and failure
        // handlers can dismiss it.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
    }

    /**
     * Requires both the task id and the uploaded URL. It posts a record of type 1, and a 200 or
     * 204 reply counts as success while any other code counts as failure.
     */
    private void updateGPReviewRecord(UploadFileInfo fileInfo){
        if(TextUtils.isEmpty(reviewTaskId) || TextUtils.isEmpty(fileInfo.getUrl())) {
            showGPReviewUploadFailed();
            return;
        }
        GPReviewRecordVo vo = new GPReviewRecordVo(1,reviewTaskId, fileInfo.getUrl());
        App.getInstance().getApiClient().postGPReviewRecord(vo)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Response<Void>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug("updateGPReviewRecord onError Throwable:" + e.getLocalizedMessage());
                        showGPReviewUploadFailed();
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        AppLog.debug("onNext updateGPReviewRecord:" + response.code());
                        if(response.code() == 204 || response.code() == 200) {
                            showGPReviewUploadSuccess();
                        }else{
                            showGPReviewUploadFailed();
                        }
                    }
                });
    }
}
