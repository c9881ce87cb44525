/*
 * Receives Firebase Cloud Messaging callbacks. Data payloads are parsed into a NotificationMessage
 * that PushNotificationHelper displays. Each new registration token is passed on for upload with
 * forceUpdate set.
 */
package com.alrario.firebase;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import com.socks.library.KLog;

/**
 * 接收Push推送消息
 */
public class AlraRioFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        KLog.d("AlraRioFirebaseMessagingService From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            KLog.d("FCMMessageTool data payload: " + message.getData());
            handleShortLivedTask();

            showNotificationMsg(message.getData());
        }
    }

    private void handleShortLivedTask() {
        KLog.d("Short lived task is done.");
    }

    /**
     * 将token发送给服务器
     *
     * @param token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // forceUpdate true makes sendPushRegistration upload even when this token equals the
        // stored one.
        PushNotificationHelper.sendPushRegistration(this, token, true);
    }

    /**
     * 显示RFMessage
     *
     * @param data
     */
    public void showNotificationMsg(Map<String, String> data) {
        KLog.i("sendNotificationMsg " + data);

        String msgId = data.get("msgId");
        String msgType = data.get("msgType");
        String title = data.get("title");
        String summary = data.get("summary");
        String action = data.get("action");
        String icon = data.get("icon");
        // msgId and msgType are required; the other four keys may be missing and then pass through
        // as null.
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(msgType)) {
            KLog.i("bad message Id or message type!");
            return;
        }

        // Both values must be decimal numbers, otherwise valueOf throws NumberFormatException,
        // which nothing in this method catches.
        long messageId = Long.valueOf(msgId);
        int messageType = Integer.valueOf(msgType);

        KLog.i("action:" + action);

        Intent intent = PushNotificationHelper.createIntent(action, messageId);

        NotificationMessage message = new NotificationMessage(messageId, messageType, intent, title, summary, icon);
        PushNotificationHelper.sendAppNotification(this, message);
    }
}
