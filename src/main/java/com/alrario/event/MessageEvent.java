package com.alrario.event;

/**
 * An EventBus message between the feed's pages: an id saying what happened, a text and an
 * object (the content item, or the content id).
 */
public class MessageEvent {
    private int messageId;
    private String message;
    public Object obj;

    public MessageEvent(String message) {
        this.message = message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
