package com.alrario.data.network.bean;

/**
 * Reports that a content was viewed for viewTime milliseconds.
 */
public class ContentViewVo {
    private int contentId;
    private int viewTime;

    public ContentViewVo(int contentId, int viewTime) {
        this.contentId = contentId;
        this.viewTime = viewTime;
    }
}
