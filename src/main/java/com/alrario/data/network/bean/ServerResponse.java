package com.alrario.data.network.bean;

/**
 * The server's common reply: a status (1 is success), a message and the data of the call.
 */
public class ServerResponse<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerResponse{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}
