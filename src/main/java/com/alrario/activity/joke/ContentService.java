/*
 * Three asynchronous calls: fetch content ids, fetch items for a comma-joined id string, and post
 * one view record.
 */
package com.alrario.activity.joke;

import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.data.network.bean.ContentViewVo;

import rx.Observable;

import java.util.List;

public interface ContentService {
    Observable<List<Integer>> loadContentIds();
    Observable<List<ContentItem>> loadContents(String contentIds);
    Observable<ContentResult> postContentView(ContentViewVo vo);
}
