package com.alrario.activity.joke;

import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.data.network.bean.ContentViewVo;

import d.c_2;

import java.util.List;

/**
 * Source of id lists, content for a comma-separated id string, and view reports.
 */
public interface ContentService {
    c_2<List<Integer>> loadContentIds();
    c_2<List<ContentItem>> loadContents(String contentIds);
    c_2<ContentResult> postContentView(ContentViewVo vo);
}
