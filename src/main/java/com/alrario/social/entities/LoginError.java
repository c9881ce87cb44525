package com.alrario.social.entities;

/**
 * Why a sign-in, registration or sign-out failed: a code (Google's status code, -1 for a failed
 * token request, -2 for a missing auth code or token, 101 for sign-out) and a message.
 */
public class LoginError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoginError{code=" + code + ", message=" + message + "}";
    }
}
