/*
 * Turns parsed push data into visible notifications and keeps the device's push token registered
 * with the server. sendAppNotification moves work to an io thread. showNotification then tries to
 * get a bitmap for the message, first a bundled drawable named after the icon URL and otherwise a
 * Glide download, and showByType picks the builder by message type. sendPushRegistration stores
 * the token in app_prefs and uploads it when forced, changed, never stored or older than seven
 * days, judging by the saved upload time. createIntent builds the tap target that both builders
 * wrap in a PendingIntent.
 */
package com.alrario.firebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.alrario.App;
import com.alrario.R;
import com.alrario.activity.joke.VidJokeActivity;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.util.SharedPrefsUtil;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import com.socks.library.KLog;

/**
 * 推送消息处理
 */
public class PushNotificationHelper {


    /**
     * Display runs on an io thread, so the resource decoding in showWithIcon stays off the
     * caller's thread. Exceptions thrown while showing reach the empty onError and are dropped.
     */
    public static void sendAppNotification(Context context, NotificationMessage bean) {
        KLog.i("sendAppNotificationMessage,  " + bean);

        Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        showNotification(context, bean);
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String data) {
                        KLog.d("sendAppNotificationMessage end");
                    }
                });
    }

    static void showByType(Context context, NotificationMessage bean) {
        KLog.i("showNFMessage, type:" + bean.getMsgType());

        // Type 1 gives the collapsed content notification and type 2 the expanded one; 0, 3 and
        // any negative type show nothing.
        switch (bean.getMsgType()) {
            case 1:
                NotificationBuilder.showContentNotification(context, bean);
                break;
            case 2:
                NotificationBuilder.showBigContentNotification(context, bean);
                break;
            default:
                break;
        }
    }

    public static void showNotification(Context context, NotificationMessage bean) {
        KLog.w("showNotificationMessage, icon:" + bean.getIcon());

        // Without an icon, no bitmap lookup happens and the message goes straight to showByType.
        if (TextUtils.isEmpty(bean.getIcon())) //图片为空
        {
            showByType(context,bean);
        }
        else
        {
            showWithIcon(context, bean, bean.getIcon());
        }
    }

    /**
     * 异步加载图片
     *
     * @param url
     * @return
     */
    private static Observable<Bitmap> loadBitmap(Context context, String url) {

        return Observable
                .create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        try {
                            // get() blocks this io thread until the request ends, and timeoutOf
                            // gives the load 20000 ms. Failures thrown by get() land in the catch
                            // and are passed to onError as well.
                            Glide.with(context)
                                    .asBitmap()
                                    .apply(RequestOptions.timeoutOf(20000))
                                    .load(url)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            subscriber.onError(new Throwable());
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            KLog.d("onResourceReady : " + resource);
                                            // A null bitmap counts as a failure, so onNext here
                                            // only receives a non-null bitmap.
                                            if (resource != null) {
                                                subscriber.onNext(resource);
                                                subscriber.onCompleted();
                                            } else {
                                                subscriber.onError(new Throwable());
                                            }
                                            return true;
                                        }
                                    })
                                    .submit()
                                    .get();
                        } catch (Exception ex) {
                            subscriber.onError(ex);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 將token發送給服務器
     *
     * @param token
     */
    public static void sendPushRegistration(final Context context, final String token, boolean forceUpdate) {
        // Empty or null tokens are neither uploaded nor stored.
        if (TextUtils.isEmpty(token)) {
            KLog.i("bad token! ");
            return;
        }

        // When nothing has been stored yet, these defaults (no last token, time 0) make the check
        // below choose to upload.
        String lastToken = SharedPrefsUtil.getString(context, "app_prefs", "push_token", "");
        long lastUpdateTime = SharedPrefsUtil.getLong(context, "app_prefs", "push_update_time", 0);

        KLog.d("sendPushRegistrationToServer, sendFcmId Token, token:" + token + ", lastToken:" + lastToken);

        // 强制更新、从未更新、token变化或间隔超过7天时才上报
        if (forceUpdate || TextUtils.isEmpty(lastToken) || !token.equals(lastToken)
                || (System.currentTimeMillis() - lastUpdateTime) > 7 * 24 * 60 * 60 * 1000) {

            // The interval is 604800000 ms (7 × 24 × 60 × 60 × 1000), which fits in an int. A
            // stored time of 0 always exceeds it, so a reset time forces the next upload.
            KLog.i("sendFcmId Token, update token:" + token);

            String sessionToken = App.getInstance().getSessionToken();
            final String packageName = context.getPackageName();

            // The server call needs the session token from App; when that token is empty, the else
            // branch runs instead.
            if (!TextUtils.isEmpty(sessionToken)) {
                // just("") only moves the uploadPushToken call onto the main thread. The request
                // and its result are asynchronous, so this method returns before the upload ends.
                Observable
                        .just("")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(String data) {
                                App
                                        .getInstance()
                                        .getApiClient()
                                        .uploadPushToken(sessionToken, token, packageName)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<ServerResponse>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                KLog.i("sendFcmId onError:" + e);

                                                Context appContext = App.getInstance().getApplicationContext();

                                                if (appContext != null) {
                                                    // Only the time is reset on failure. The token was
                                                    // already saved at the end of sendPushRegistration,
                                                    // so it is this zero time that triggers the retry.
                                                    SharedPrefsUtil.saveLong(appContext, "app_prefs", "push_update_time", 0);
                                                }
                                            }

                                            @Override
                                            public void onNext(ServerResponse data) {
                                                KLog.d("sendFcmId onNext:" + data);

                                                Context appContext = App.getInstance().getApplicationContext();

                                                if (appContext != null) {
                                                    // The token and the time are saved together only
                                                    // after the server answered, which restarts the
                                                    // seven-day window from now.
                                                    SharedPrefsUtil.saveString(appContext, "app_prefs", "push_token", token);

                                                    SharedPrefsUtil.saveLong(appContext, "app_prefs", "push_update_time", System.currentTimeMillis());
                                                }
                                            }
                                        });
                            }
                        });
            } else {
                // Nothing was sent, so the next call sends the saved token.
                SharedPrefsUtil.saveLong(context, "app_prefs", "push_update_time", 0);
            }
        }

        // Runs for every non-empty token, whether or not an upload happened or succeeded, so the
        // comparison above sees this token on the next call.
        SharedPrefsUtil.saveString(context, "app_prefs", "push_token", token);
    }

    public static Intent createIntent(String action, long messageId) {

        Intent intent = null;

        // action is parsed as an intent URI. A syntax error leaves intent null, and the default
        // screen is used instead.
        if (!TextUtils.isEmpty(action)) {
            try {
                intent = Intent.parseUri(action, 0);

                // A parsed intent without an action is given VIEW. A launcher MAIN intent also
                // gets RESET_TASK_IF_NEEDED, the flag a launcher uses when it opens an app.
                if (intent.getAction() == null) {
                    intent.setAction(Intent.ACTION_VIEW);
                } else if (intent.getAction().equals(Intent.ACTION_MAIN) && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }

                // NEW_TASK is added to parsed intents only; the fallback intent below is built
                // without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        if (intent == null) {
            intent = new Intent(App.getInstance().getApplicationContext(), VidJokeActivity.class);
        }

        // Both kinds of intent carry these extras, so the opened screen can tell that it came from
        // a push and which message id it was.
        intent.putExtra("enter_mode", 1);
        intent.putExtra("fcm_msg_id", messageId);

        return intent;
    }

    /**
     * 显示icon
     *
     * @param url
     */
    public static void showWithIcon(final Context context, final NotificationMessage bean, String url) {

        // For example, a url ending in "/img/banner.png" gives "banner.png", then "pbanner.png",
        // and getDrawableId looks up R.drawable.pbanner.
        String lastPath = getLastPathSegment(url); //先加载本地图片
        int drawableId = getDrawableId(context, "p" + lastPath); //带p的前级
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // A bundled drawable under that name skips the download. When the lookup returns 0 or
        // decoding yields no bitmap, Glide loads the url instead.
        if (bitmap != null) {
            bean.setBitmap(bitmap);
            showByType(context, bean);
            return;
        }

        loadBitmap(context, url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.d(" onError " + e);
                        // A failed download still shows the notification, just without a bitmap
                        // set on the message.
                        showByType(context, bean); ///图片加载失败,显示通用的内容
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        KLog.d(" onNext :" + bitmap);
                        bean.setBitmap(bitmap);

                        showByType(context, bean);
                    }
                });
    }


    //使用/分割,获取最后一截
    public static String getLastPathSegment(String path) {
        if (path != null) {
            String segments[] = path.split("/");
            // split drops trailing empty strings, so "a/b/" gives "b". "/" gives an empty array,
            // so the guard returns the path unchanged, and null input returns null.
            return segments.length >= 1 ? segments[segments.length - 1] : path;
        }
        return null;
    }

    public static int getDrawableId(Context context, String fileName) {

        Class drawableClass = R.drawable.class;
        int drawableId = 0;
        String fieldName = fileName;
        // Everything from the first dot on is dropped, so "p1.2.png" becomes "p1". A name made
        // only of dots splits to nothing and is kept whole.
        if (fileName.contains(".")) {
            String parts[] = fileName.split("\\.");
            if (parts.length > 0) {
                fieldName = parts[0];
            }
        }
        try {
            // getField finds a public field of R.drawable by name through reflection. A missing
            // name throws NoSuchFieldException, which is caught below, and 0 is returned.
            Field field = drawableClass.getField(fieldName);
            drawableId = Integer.parseInt(field.get(null).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return drawableId;
    }
}
