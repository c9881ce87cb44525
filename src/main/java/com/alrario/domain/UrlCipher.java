package com.alrario.domain;

import android.text.TextUtils;

/**
 * Resolves the relative media paths of content items against one domain of the server's list.
 */
public class UrlCipher {
    private final String domain;

    UrlCipher(String domain) {
        this.domain = domain.endsWith("/") ? domain : domain + "/";
    }

    String getDomain() {
        return domain;
    }

    /**
     * Puts the domain in front of a media path. An empty path cannot be resolved and throws.
     */
    public String resolve(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("empty media path");
        }
        return domain + (path.startsWith("/") ? path.substring(1) : path);
    }
}
