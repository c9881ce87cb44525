/*
 * Image variant of the content page: after the base setup it inflates an image view from a stub
 * and loads the item's preview URL, which the base class has already rewritten. The 5900 ms
 * countdown starts only once the preview has loaded and the page has been reported visible. Each
 * path checks the other's flag, so whichever event comes last starts it, and the base guard keeps
 * it from starting twice.
 */
package com.alrario.activity.joke;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;

import logging.tools.core.AppLog;

import com.alrario.R;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.image.ImageLoader;

public class ImageFragment extends ContentFragment {
    ImageView imageView;
    boolean visibleNow = false;
    boolean previewLoaded = false;

    /**
     * Fields are set directly on the new instance before it is attached, so initViews sees them.
     */
    public static ImageFragment newInstance(ContentItem item, String fineAdId, boolean adVisible) {
        ImageFragment fragment = new ImageFragment();
        fragment.item = item;
        fragment.fineAdId = fineAdId;
        fragment.adVisible = adVisible;

        return fragment;
    }

    @Override
    protected void initViews() {
        // super runs first so the preview URL is resolved before it is loaded; with no item the
        // stub is never inflated.
        super.initViews();
        if (item == null) {
            return;
        }
        //使用ViewStub来延迟加载
        ViewStub viewStub = contentView.findViewById(R.id.view_stub_imageview);
        imageView = (ImageView) viewStub.inflate();
        ImageLoader.load(getContext(), imageView, item.getMediaPreviewUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url) {
                AppLog.debug("loadFail");
            }

            @Override
            public void onLoadSucceeded(String url, Object result) {
                AppLog.info("properMediaPreview loadSucessed");
                previewLoaded = true;
                if (visibleNow) {
                    startCountDown(5900);
                }
            }
        }, R.color.grey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String toString() {
        return "ImageFragment :" + item;
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        if (visible) {
            visibleNow = true;
            if (previewLoaded) {
                startCountDown(5900);
            }
        }
    }
}
