package com.alrario.data.network.bean;

/**
 * Reports that an offer's app was launched: its package, the offer's active id and the time in
 * milliseconds.
 */
public class AppActiveVo {
    private String packageName;
    private String activeId;
    private long time;

    public AppActiveVo(String packageName, String activeId, long time) {
        this.packageName = packageName;
        this.activeId = activeId;
        this.time = time;
    }
}
