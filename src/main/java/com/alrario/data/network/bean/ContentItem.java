package com.alrario.data.network.bean;

/**
 * One item of the feed. Content type 5 is a video, -1 an ad page; other types are images.
 * The media URLs may be relative to the media host until ContentFragment resolves them.
 */
public class ContentItem {
    private int id;
    private int contentType;
    private String summary;
    private String mediaUrl;
    private String mediaPreviewUrl;
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getSummary() {
        return summary;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }

    public void setMediaPreviewUrl(String mediaPreviewUrl) {
        this.mediaPreviewUrl = mediaPreviewUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ContentItem{id=" + id + ", type=" + contentType + ", mediaUrl=" + mediaUrl + "}";
    }
}
