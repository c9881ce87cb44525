package com.alrario.data.network.bean;

/**
 * Where the server keeps an uploaded file.
 */
public class UploadFileInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "UploadFileInfo{url=" + url + "}";
    }
}
