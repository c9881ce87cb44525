/*
 * Callbacks the presenter uses to hand ids, content items, post results and load errors back to
 * the screen, plus the inherited network and reload hooks.
 */
package com.alrario.activity.joke;

import com.alrario.base.ContentRefresher;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;

import java.util.List;

public interface ContentView extends ContentRefresher {
    void putContentIds(List<Integer> contentIds);
    void putContentsList(List<ContentItem> contents);
    void putContentResult(ContentResult result);
    void showLoadError();
}
