/*
 * Generic reply of every AdApi call: data carries that call's payload (config list, feed groups or
 * COS list), and status tells whether the call succeeded.
 */
package com.alsatec.fineadsdk.entities;

/**
 * The ad server's reply: status 1 means success.
 */
public class ServerResponse<T> {
    private int status;
    /**
     * Has no getter; only toString shows it.
     */
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServerResponse{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}
