package com.alrario.social.entities;

/**
 * What one share sends. The callers name the same values in two ways: the page's url and the
 * home's link are the content (the text a share sends after the title, what "copy link"
 * copies); the home's text is the title; an image URI or URL is the media URL; type is the share
 * type; apk asks for the downloaded APK to go along (multiple streams).
 */
public class ShareContent {
    private String title;
    private String content;
    private String mediaUrl;
    private String thumbUrl;
    private String imageName;
    private int shareType;
    private boolean multiple;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.title = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return content;
    }

    public void setUrl(String url) {
        this.content = url;
    }

    public void setLink(String link) {
        this.content = link;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mediaUrl = imageUrl;
    }

    public void setImageUri(String imageUri) {
        this.mediaUrl = imageUri;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getShareType() {
        return shareType;
    }

    public int getType() {
        return shareType;
    }

    public void setType(int type) {
        this.shareType = type;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setApk(boolean apk) {
        this.multiple = apk;
    }
}
