/*
 * Builds and posts push notifications from a NotificationMessage using custom RemoteViews layouts.
 * One variant sets an expanded view with title and summary; the other sets a collapsed view whose
 * summary row hides when empty. Both attach a PendingIntent keyed by the message's notificationId
 * and post under that same id, so a later message with an equal id replaces the earlier
 * notification. On Android 8.0+ both register a high-importance channel before posting, because
 * notifications without a valid channel are not shown there.
 */
package com.alrario.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alrario.R;
import com.socks.library.KLog;

/**
 * 加入Notification 8.0支持
 */
public class NotificationBuilder {

    /**
     * notificationId serves as the request code. With FLAG_UPDATE_CURRENT, a second notification
     * with the same id reuses the PendingIntent and replaces its extras, while different ids keep
     * separate intents.
     */
    private static PendingIntent createPendingIntent(Context context, Intent intent, int notificationId, long messageId) {
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 显示大图片
     *
     * @param context
     * @param bean
     */
    public static void showBigContentNotification(Context context, NotificationMessage bean) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_notifications_big);
        KLog.d("showBigImageNotification bitmap:" + bean.getBitmap());

        view.setTextViewText(R.id.big_summary, bean.getSummary());
        view.setTextViewText(R.id.title, bean.getTitle());

        // The "push" channel id given here is replaced by setChannelId below on 8.0+; older
        // versions ignore channels and rely on the MAX priority instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setCustomBigContentView(view)
                .setContentTitle(bean.getTitle())
                .setContentIntent(createPendingIntent(context, bean.getIntent(), bean.getNotificationId(), bean.getMsgId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(bean.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(bean.getIconResId());

        // 设置ChannelId
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not change its importance, so calling
        // this on every notification keeps any settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannels.PUSH_CHANNEL_ID);
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NotificationChannels.PUSH_CHANNEL_ID, "AlraRio", importance);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();

        KLog.d("showBigImageNotification notification:");

        notificationManager.notify(bean.getNotificationId(), notification);
    }

    public static void showContentNotification(Context context, NotificationMessage bean) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_notifications_content);
        KLog.d("showBigImageNotification bitmap:" + bean.getBitmap());

        // An empty or null summary collapses its row with GONE instead of leaving a blank line
        // under the title.
        if (TextUtils.isEmpty(bean.getSummary())) {
            view.setViewVisibility(R.id.summary, View.GONE);
        } else {
            view.setTextViewText(R.id.summary, bean.getSummary());
        }
        view.setTextViewText(R.id.title, bean.getTitle());

        // setContent replaces the whole collapsed view, so title and summary appear only through
        // the RemoteViews filled above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push")
                .setContent(view)
                .setContentIntent(createPendingIntent(context, bean.getIntent(), bean.getNotificationId(), bean.getMsgId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(bean.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(bean.getIconResId());

        // 設置ChannelId
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Posts on a different channel id from the expanded variant, so the two kinds can be
            // configured separately in system settings.
            builder.setChannelId(NotificationChannels.CASH_CHANNEL_ID);
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NotificationChannels.CASH_CHANNEL_ID, "AlraRio", importance);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();

        // No content title is set on this builder; the visible text comes only from the custom
        // layout.
        notificationManager.notify(bean.getNotificationId(), notification);
    }

    /**
     * Channel ids registered by the two show methods. Each must stay stable, since changing one
     * registers a new channel and leaves the old one in settings.
     */
    private static final class NotificationChannels {
        private static final String PUSH_CHANNEL_ID = "1005";
        private static final String CASH_CHANNEL_ID = "1003";
    }
}
