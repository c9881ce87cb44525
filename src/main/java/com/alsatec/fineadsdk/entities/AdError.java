package com.alsatec.fineadsdk.entities;

/**
 * A failed ad load. A not-fill (the network had no ad for the placement) lets AdLoader try the
 * next ad of the group.
 */
public class AdError {
    private final boolean notFill;
    private final String message;

    public AdError(String message) {
        this(false, message);
    }

    public AdError(boolean notFill, String message) {
        this.notFill = notFill;
        this.message = message;
    }

    public boolean isNotFill() {
        return notFill;
    }

    @Override
    public String toString() {
        return "AdError{notFill=" + notFill + ", message=" + message + "}";
    }
}
