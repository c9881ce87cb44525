/*
 * Connects a ContentView to a ContentService. Each request returns at once if either is null. The
 * two loads fall back to view.reload() when the view reports no network, and otherwise subscribe
 * to the service's Observable. Results are handed to the matching view callback on the Android
 * main thread. The view and service are set once in the constructor and kept for the presenter's
 * lifetime.
 */
package com.alrario.activity.joke;

import com.socks.library.KLog;

import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.data.network.bean.ContentViewVo;

import java.util.List;

public class ContentPresenterImpl implements ContentPresenter {
    private ContentService service;
    private ContentView view;

    public ContentPresenterImpl(ContentView view, ContentService service) {
        this.service = service;
        this.view = view;
    }

    @Override
    public void requestContentIds() {
        if(view == null || service == null) {
            return;
        }
        // When offline no request is made; the view's reload() puts it into its tap-to-reload
        // state instead.
        if(!view.isNetworkAvailable()) {
            view.reload();
            return;
        }
        // observeOn only moves the callbacks to the main thread so they may touch views; which
        // thread performs the request is left to the Observable the service returns.
        service.loadContentIds().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<Integer>>() {
            @Override
            public void onError(Throwable e) {
                KLog.d("requestContentIds onError:"+e.getMessage());
                e.printStackTrace();
                // As for contents, a failure shows the empty hint, whose tap tries again.
                if(view != null) {
                    view.putContentsList(null);
                }
            }

            @Override
            public void onNext(List<Integer> contentIds) {
                KLog.d("requestContentIds onNext:"+contentIds);
                if(view != null) {
                    view.putContentIds(contentIds);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public void requestContents(List<String> contentIds) {
        if(view == null || service == null) {
            return;
        }
        if(!view.isNetworkAvailable()) {
            view.reload();
            return;
        }
        // Joins the ids into one comma-separated string, e.g. ["12","7","30"] becomes "12,7,30";
        // an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<contentIds.size(); i++) {
            if(i>0) {
                sb.append(",");
            }
            sb.append(String.valueOf(contentIds.get(i)));
        }
        service.loadContents(sb.toString()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<ContentItem>>() {
            @Override
            public void onError(Throwable e) {
                KLog.d("requestContentsList onError:"+e.getMessage());
                e.printStackTrace();
                if(view != null) {
                    view.putContentsList(null);
                }
            }

            @Override
            public void onNext(List<ContentItem> content) {
                KLog.d("requestContentsList onNext:"+content.size());
                if(view != null) {
                    view.putContentsList(content);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public void postContentView(int contentId, int viewTime) {
        if(view == null || service == null) {
            return;
        }
        // Unlike the two loads, this post has no network check, and its failure only shows a toast
        // via showLoadError, so the pager and its pages stay as they are.
        service.postContentView(new ContentViewVo(contentId ,viewTime)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<ContentResult>() {
            @Override
            public void onError(Throwable e) {
                KLog.d("postContentView onError:"+e.getMessage());
                if(view != null) {
                    view.showLoadError();
                }
            }

            @Override
            public void onNext(ContentResult result) {
                KLog.d("postContentView onNext:"+result);
                // A result without an id is dropped, since the view matches a result to the
                // visible page by its id.
                if(view != null && result != null && result.getId() != null) {
                    view.putContentResult(result);
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }
}
