/*
 * Carries a review task's type, task id and screenshot URL, which Gson posts as the JSON body of
 * postGPReviewRecord.
 */
package com.alrario.data.network.bean;

/**
 * Records a review task's uploaded screenshot.
 */
public class GPReviewRecordVo {
    private int type;
    private String taskId;
    private String url;

    public GPReviewRecordVo(int type, String taskId, String url) {
        this.type = type;
        this.taskId = taskId;
        this.url = url;
    }
}
