/*
 * A lazily created single instance forwards each ContentService call to the application's API
 * client. It hands back that client's Observable as it is, so the caller decides threading and
 * when to subscribe.
 */
package com.alrario.activity.joke;

import com.alrario.App;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.data.network.bean.ContentViewVo;

import rx.Observable;

import java.util.List;

public class ContentServiceImpl implements ContentService {
    private static ContentServiceImpl instance;

    private ContentServiceImpl() {

    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static ContentServiceImpl getInstance(){
        if(instance == null) {
            instance = new ContentServiceImpl();
        }
        return instance;
    }


    @Override
    public Observable<List<Integer>> loadContentIds() {
        return App.getInstance().getApiClient().getContentIds();
    }

    @Override
    public Observable<List<ContentItem>> loadContents(String contentIds) {
        return App.getInstance().getApiClient().getContents(contentIds);
    }

    @Override
    public Observable<ContentResult> postContentView(ContentViewVo vo) {
        return App.getInstance().getApiClient().postContentView(vo);
    }

}
