package com.alrario.activity.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.tools.core.AppLog;

import com.alrario.R;
import com.alrario.base.BaseFragment;

/**
 * Shows the page named by the "content_url" argument. Links go to shouldOverrideUrlLoading, the
 * page's script reaches this fragment as "android", and handler messages reach handleMessage.
 */
public class WebViewFragment extends BaseFragment {

    protected WebView webView;
    protected ViewGroup bannerLayout;
    protected ViewGroup bannerContainer;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            WebViewFragment.this.handleMessage(msg.what, msg.obj);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = root.findViewById(R.id.web_view);
        // one banner slot: tipsbanner:// fills it and removeBanner empties it
        bannerContainer = root.findViewById(R.id.banner_container);
        bannerLayout = bannerContainer;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewFragment.this.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.addJavascriptInterface(this, "android");
        String url = getArguments() != null ? getArguments().getString("content_url") : null;
        AppLog.debug("loadUrl:" + url);
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * A page opened with openweburl:// (request 1001) that ends with result -100 has changed
     * the coins: this page is loaded again and the result is passed on to this screen's caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == -100) {
            refreshPage();
            if (getActivity() != null) {
                getActivity().setResult(-100);
            }
        }
    }

    /** Messages with no handler in a subclass. */
    void handleMessage(int what, Object obj) {
        AppLog.debug("handleMessage, unhandled:" + what);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void refreshPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Goes back in the page's history; false when there is none left.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Lets the user pick an image; the choice comes back to onActivityResult with request 1005.
     */
    boolean launchUpload() {
        if (!isAdded()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 1005);
            return true;
        } catch (ActivityNotFoundException e) {
            AppLog.debug("launchUpload, no picker:" + e);
            return false;
        }
    }

    /**
     * The picked URIs, or null when the pick was cancelled or gave none.
     */
    Uri[] parseResultUris(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1005 || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : null;
    }

    /**
     * The lucky ad was clicked and closed: the page is told so it can give the reward.
     */
    void onLuckyTaskFinished() {
        if (webView != null) {
            webView.loadUrl("javascript:onLuckyTaskFinished()");
        }
    }
}
