package com.alrario.data.network.bean;

/**
 * How many contents the user has viewed today.
 */
public class UserViewStatus {
    private int todayViewCount;

    public int getTodayViewCount() {
        return todayViewCount;
    }

    @Override
    public String toString() {
        return "UserViewStatus{todayViewCount=" + todayViewCount + "}";
    }
}
