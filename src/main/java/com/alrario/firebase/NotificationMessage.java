/*
 * Holds one push message's display data. It derives a non-negative int notification id from the
 * long message id and turns any message type above 3 into 0.
 */
package com.alrario.firebase;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alrario.R;

/**
 * 推送消息封裝類
 */

public class NotificationMessage {

    private Long msgId = -1L;
    private int notificationId;
    private Bitmap bitmap = null;
    private Intent intent;
    private int msgType;
    private String summary;
    private String title;
    private int iconResId;
    private String icon;

    public NotificationMessage(long msgId, int msgType, Intent intent, String title, String summary, String icon) {
        // Negative ids are negated, then the cast keeps the low 32 bits. For example, -42 gives
        // 42, while 4294967297 (2^32 + 1) gives 1, so ids 2^32 apart share one notification slot.
        notificationId = (int) (msgId < 0 ? -msgId : msgId);
        this.msgId = msgId;
        this.msgType = msgType;
        this.intent = intent;
        this.title = title;
        this.icon = icon;
        this.summary = summary;
        // Every message uses the same small icon resource; the icon string is used only to look up
        // a bitmap.
        iconResId = R.mipmap.icon;

        // Types above 3 become 0, which showByType ignores; negative types are left as they are.
        if (this.msgType > 3) {
            this.msgType = 0;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getIcon() {
        return icon;
    }


    public int getNotificationId() {
        return notificationId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getMsgType() {
        return msgType;
    }


    public int getIconResId() {
        return iconResId;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "NFMessage{" +
                "id=" + notificationId +
                ", msgType=" + msgType +
                ", title='" + title + '\'' +
                ", intent='" + intent + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }

    public Long getMsgId() {
        return msgId;
    }
}
