package com.alrario.data.network.bean;

/**
 * A user action posted to the server, named by action (the lottery posts "reward").
 */
public class BaseUserVo {
    private String action;

    public BaseUserVo(String action) {
        this.action = action;
    }
}
