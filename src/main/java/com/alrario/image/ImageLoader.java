/*
 * Wraps Glide: load and its aliases show a URL in a view, preload warms the caches, and the file
 * overload delivers a downloaded file through RxJava. listener adapts the optional
 * ImageLoadCallback to Glide's RequestListener and passes the original URL to both callbacks.
 */
package com.alrario.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import logging.tools.core.AppLog;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The app's image loader, on Glide: views get the placeholder while loading and on failure;
 * callbacks hear of both outcomes.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onLoadFailed(String url);

        void onLoadSucceeded(String url, Object result);
    }

    public static void load(Context context, ImageView view, final String url,
                            final ImageLoadCallback callback, int placeholderResId) {
        // One resource fills both placeholder and error, so a failed load leaves the placeholder
        // in place.
        Glide.with(context).load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .listener(listener(url, callback))
                .into(view);
    }

    /**
     * Does the same as load(context, view, url, callback, placeholderResId).
     */
    public static void loadImage(Context context, ImageView view, String url,
                                 ImageLoadCallback callback, int placeholderResId) {
        load(context, view, url, callback, placeholderResId);
    }

    /**
     * Does the same as load(context, view, url, callback, placeholderResId).
     */
    public static void display(Context context, ImageView view, String url,
                               ImageLoadCallback callback, int placeholderResId) {
        load(context, view, url, callback, placeholderResId);
    }

    public static void loadImage(Context context, ImageView view, int resId) {
        // No placeholder and no callback for local resources.
        Glide.with(context).load(resId).into(view);
    }

    /**
     * Fetches the image into Glide's caches without showing it.
     */
    public static void preload(Context context, String url, ImageLoadCallback callback, Priority priority) {
        // With a null callback no listener is attached; results land only in Glide's caches.
        Glide.with(context).load(url).priority(priority).listener(listener(url, callback)).preload();
    }

    /**
     * Downloads the file behind url (or takes it from Glide's disk cache) off the main thread and
     * hands it to onSuccess on the main thread; a non-empty hint is shown while it runs.
     */
    public static void load(final Context context, final String url, String hint,
                            Action1<File> onSuccess, final Action1<Throwable> onError) {
        if (!TextUtils.isEmpty(hint)) {
            // The toast is shown on the caller's thread, so this overload must be called from the
            // main thread.
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
        }
        // Only the application context goes into the background job, so it does not hold on to an
        // activity.
        final Context appContext = context.getApplicationContext();
        // submit().get() blocks the io thread until Glide has the file; a failure there reaches
        // the error action below.
        Observable.fromCallable(() -> Glide.with(appContext).asFile().load(url).submit().get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, throwable -> {
                    AppLog.info("download failed, url:" + url + ", " + throwable);
                    // The failure is logged even when the caller passes no error action.
                    if (onError != null) {
                        onError.call(throwable);
                    }
                });
    }

    private static RequestListener<Drawable> listener(final String url, final ImageLoadCallback callback) {
        // A null listener means Glide reports nothing back.
        if (callback == null) {
            return null;
        }
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                callback.onLoadFailed(url);
                // Returning false lets Glide go on to show the error placeholder on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                callback.onLoadSucceeded(url, resource);
                // Returning false lets Glide still put the drawable into the view.
                return false;
            }
        };
    }
}
