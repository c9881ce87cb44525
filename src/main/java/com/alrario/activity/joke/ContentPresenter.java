/*
 * Declares the three content requests a screen asks of its presenter.
 */
package com.alrario.activity.joke;

import java.util.List;

public interface ContentPresenter {
    void requestContentIds();
    void postContentView(int contentId, int viewTime);
    void requestContents(List<String> contentIds);
}
