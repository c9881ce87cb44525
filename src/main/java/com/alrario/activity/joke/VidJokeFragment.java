/*
 * Runs a vertical pager of content pages. It fetches candidate ids, keeps those not yet viewed in
 * a pending list, and requests their items in batches of up to 25, which it appends to the
 * adapter. A page change marks the previous item as viewed and posts event 25, which loads the
 * next batch when four pages remain ahead. Auto-advance goes through sendQuizEvent, which after a
 * delay posts event 22 for handleEvent to move one page forward. Viewed ids persist as a JSON list
 * in shared preferences.
 */
package com.alrario.activity.joke;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.socks.library.KLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.alrario.R;
import com.alrario.base.BaseFragment;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.data.network.bean.ContentResult;
import com.alrario.event.MessageEvent;
import com.alrario.social.UserManager;
import com.alrario.util.FileUtil;
import com.alrario.util.SharedPrefsUtil;
import com.alrario.widget.VerticalViewPager;

import rx.Observable;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VidJokeFragment extends BaseFragment implements ContentView{
    private ContentPagerAdapter adapter;
    private VerticalViewPager viewPager;
    private ContentPresenter presenter;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * Ids fetched but not yet turned into pages, kept as strings; putContentsList removes each id
     * once its item arrives, so the head of this list is always the next batch to request.
     */
    private List<String> pendingContentIds = new ArrayList<>();
    /**
     * Ids the user has moved past or been rewarded for; putContentIds skips these when filling the
     * pending list, and the whole list is written to preferences as JSON.
     */
    private List<String> viewedContentIds = new ArrayList<>();
    /**
     * Id of the item on the selected page, with 0 meaning none yet, which putContentsList and
     * onPageSelected both test. Event 24 posts a view only when its item id equals this.
     */
    private int currentContentId = 0;

    /**
     * True from a drag or settle state until the pager is idle again, so the last-page check runs
     * only at the end of a page movement.
     */
    boolean pageScrolling = false;
    /**
     * True between onPause and onResume; a delayed advance that fires in this window is held back
     * rather than posted.
     */
    boolean paused = false;
    /**
     * Records that an advance was held back while paused, so onResume can send it again.
     */
    boolean pauseAutoPage = false;
    boolean backPressed = false;

    //~~ 下一个Page

    private void loadMoreContents() {
        if(presenter == null) {
            return;
        }
        KLog.i("doLoadMore, size:" +pendingContentIds.size());
        // With ids pending, asks for at most the first 25, e.g. 40 pending requests ids 0 to 24;
        // the sublist is copied so later edits to the pending list cannot change the request. With
        // none pending it fetches new ids, and putContentIds calls back here when the adapter
        // count is 1.
        if(pendingContentIds.size() > 0) {
            int toIndex = pendingContentIds.size() > 25 ? 25 : pendingContentIds.size();
            presenter.requestContents(new CopyOnWriteArrayList<>(pendingContentIds.subList(0, toIndex)));
        }else {
            KLog.i("doLoadMore no content");
            presenter.requestContentIds();
        }
    }

    private void showDetailGuide() {
        if (getContext() == null) {
            KLog.i("showDetailGuide content null!");
            return;
        }
        // The preference defaults to true when absent and is read again on every successful batch,
        // since putContentsList calls this each time.
        if (SharedPrefsUtil.getBoolean(getContext(), "app_prefs", "first_content_show", true)) {
            ShowGuideFragment guideFragment = ShowGuideFragment.newInstance();
            guideFragment.setShowsDialog(true);
            guideFragment.setCancelable(false);
            guideFragment.show(getChildFragmentManager(), "detailGuide");
        }
    }
    /**
     * Asks the host activity for its event dialog whenever the adapter exists, but swaps the pager
     * for the empty hint only when the adapter has at most one page, so reaching the end of many
     * pages keeps them visible.
     */
    public void showEmptyState() {
        if(getActivity() != null && adapter != null) {
            ((VidJokeActivity)getActivity()).showEventDialog();
        }
        if(adapter != null && adapter.getCount() <=1) {
            emptyView.setText(getResources().getText(R.string.no_content_hint));
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus handler on the main thread that branches on the message id. Ids 25, 22 and 21 read
     * adapter and viewPager, so they rely on initViews having run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        if (event != null) {
            // video completed
            if(event.getMessageId() == 20) {
                final ContentItem item = (ContentItem) event.obj;
                if(item != null) {
                    // Content type -1 advances after 200 ms with id -1, which skips the item check
                    // in the event 22 handler; other items advance after 2000 ms carrying their
                    // own id.
                    if(item.getContentType() == -1) {
                        sendQuizEvent("AD click", -1, 200);
                    }else {
                        sendQuizEvent("video complete", item.getId(), 2000);
                    }
                }
            }
            // post timeout
            else if(event.getMessageId() == 24) {
                ContentItem contentItem = (ContentItem) event.obj;
                KLog.i("MSG_POST_TIMEOUT, " +contentItem);
                // Acts only in VidJokeActivity and only when the timed-out item is still the
                // selected one, so a late timeout from a page already left posts nothing;
                // unregistered users get no post at all.
                if(getActivity() instanceof VidJokeActivity) {
                    if(presenter == null) {
                        presenter = new ContentPresenterImpl(this, ContentServiceImpl.getInstance());
                    }
                    if(contentItem.getId() == currentContentId) {
                        if(UserManager.getInstance().isUserRegistered()) {
                            presenter.postContentView(contentItem.getId(), 5000);
                        }else {
                            KLog.e("need login");
                        }
                    }else {
                        KLog.e("not same content timeout!, send:"+contentItem.getId()+" current:"+currentContentId);
                    }
                }
            } else if(event.getMessageId() == 25) { // load more
                KLog.w("MSG_POST_LOAD_MORE, page size:" + adapter.getCount()+" current:"+viewPager.getCurrentItem());
                // Loads more only when exactly four pages remain after the current one and ids are
                // pending, e.g. 10 pages at index 5 gives 10 - 5 - 1 = 4.
                if((adapter.getCount() - viewPager.getCurrentItem() - 1)== 4 && pendingContentIds.size() > 0) {
                    loadMoreContents();
                }
            }else if(event.getMessageId() == 22) { // next question
                KLog.i("MSG_QUIZ_NEXT_QUESTION, reason:  " + event.getMessage());
                KLog.w("MSG_QUIZ_NEXT_QUESTION, page size:" + adapter.getCount()+" current:"+viewPager.getCurrentItem());
                int contentId = (int) event.getObj();
                // Advances only if a page exists after the current one, e.g. 6 pages at index 4
                // gives 6 - 4 = 2, which is more than 1.
                if(adapter.getCount() - viewPager.getCurrentItem() > 1) {
                    Fragment primaryFragment = adapter.getPrimaryFragment();
                    if(primaryFragment instanceof ContentFragment) {
                        ContentFragment contentFragment = (ContentFragment) primaryFragment;
                        // A non-negative id that no longer matches the visible page means the user
                        // has already moved on, so the stale advance is dropped; an id of -1 skips
                        // this check.
                        if(contentId >= 0 && contentFragment.getItemId() != contentId) {
                            return;
                        }
                        // A video page advances only after playback has finished on its own; a
                        // later start or click clears that flag and blocks the move.
                        if((primaryFragment instanceof  VideoFragment) && !((VideoFragment) primaryFragment).isAutoCompleted()) {
                            return;
                        }
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    }else if(primaryFragment instanceof ShowADFragment){
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    }
                }
            }else if(event.getMessageId() == 21) { // quiz result
                KLog.w("MSG_POST_QUIZ_RESULT, page size:" + adapter.getCount()+" current:"+viewPager.getCurrentItem());
                showEmptyState();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The viewed list is loaded before any view exists, so the first putContentIds can already
        // filter against it.
        this.viewedContentIds = loadViewedIds(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vid_joke, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Saving here keeps this session's page-change ids, which are not saved as they are added,
        // so the next instance skips them too.
        saveViewedIds(getContext(), viewedContentIds);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        KLog.i("onPause");
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.i("onResume");
        paused = false;
        // Resends an advance that was held back while paused, using 200 ms and id -1 so the event
        // 22 handler skips its item check.
        if(pauseAutoPage && !backPressed) {
            pauseAutoPage = false;
            sendQuizEvent("pauseAutoPage", -1, 200);
        }
    }

    private void initViews(View view) {
        this.viewPager = view.findViewById(R.id.pager);
        // The adapter flag is true only for a user who is both online and registered.
        adapter = new ContentPagerAdapter(getChildFragmentManager(), UserManager.getInstance().isUserOnline() && UserManager.getInstance().isUserRegistered());
        viewPager.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.empty_view);
        // Tapping the empty or reload hint retries: items are requested from pending ids, or new
        // ids are fetched if none remain.
        emptyView.setOnClickListener(v -> {
            if(presenter == null) {
                presenter = new ContentPresenterImpl(this, ContentServiceImpl.getInstance());
            }
            loadMoreContents();
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(adapter != null) {
                    ContentItem contentItem = adapter.getContentItem(position);
                    // lastId keeps the previous page's id before currentContentId is overwritten.
                    int lastId = currentContentId;
                    KLog.d("onPageSelected position:" + position + ", lastViewId:" + lastId+", contentItem:"+contentItem);
                    // Acts only when the page shows a different item, so landing again on the same
                    // item records nothing.
                    if (contentItem != null && currentContentId != contentItem.getId()) {
                        currentContentId = contentItem.getId();
                        // Moving from page 0 to page 1 before any id was set takes lastId from
                        // page 0, so the first item still counts as viewed.
                        if (position == 1 && lastId == 0) {
                            lastId = adapter.getContentItem(0).getId();
                        }
                        // A lastId of 0 means there was no previous item; otherwise it joins the
                        // viewed list and event 25 checks whether another batch is due.
                        if (lastId > 0) {
                            viewedContentIds.add(String.valueOf(lastId));
                            MessageEvent event = new MessageEvent("");
                            event.setMessageId(25);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
                // Any playing video is stopped on every selection, whether or not the item
                // changed.
                JCVideoPlayer.releaseAllVideos();

                KLog.i("onPageSelected, videoPlayer releaseAllVideos");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                KLog.d("onPageScrollStateChanged state:" + state);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When movement ends on the last page, event 21 is posted and its handler
                    // calls showEmptyState.
                    if (pageScrolling && adapter.getCount() == viewPager.getCurrentItem() + 1) {
                        MessageEvent event = new MessageEvent("");
                        event.setMessageId(21);
                        EventBus.getDefault().post(event);
                    }
                    pageScrolling = false;
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    pageScrolling = true;
                }
            }
        });
        if(presenter == null) {
            presenter = new ContentPresenterImpl(this, ContentServiceImpl.getInstance());
        }
        // Loads items from pending ids if there are any, otherwise fetches ids; the pending list
        // starts empty.
        loadMoreContents();
    }

    @Override
    public void putContentsList(List<ContentItem> contents) {
        // A null or empty batch, which includes every load failure, shows the empty hint. A
        // non-empty batch is appended, and each delivered id leaves the pending list so the next
        // request starts after it.
        if(contents != null && !contents.isEmpty()) {
            KLog.d("putContentsList:" + contents.size());
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            adapter.addContents(contents, false);
            for(ContentItem item : contents) {
                String idKey = String.valueOf(item.getId());
                if(pendingContentIds.contains(idKey)) {
                    pendingContentIds.remove(idKey);
                    KLog.d("remove id:"+idKey);
                }
            }
            // Only the first batch sets the current id, from its first item, because ViewPager
            // does not report the initially selected page through onPageSelected.
            if(currentContentId == 0) {
                currentContentId = contents.get(0).getId();
            }
            showDetailGuide();
        }else {
            emptyView.setText(getResources().getText(R.string.no_content_hint));
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadError() {
        if(getContext() != null) {
            Toast.makeText(getContext(), R.string.no_internet_try_later, Toast.LENGTH_SHORT).show();
        }

    }

    private void setAdIds(String adIds) {

    }

    public static VidJokeFragment newInstance(int enterMode,String adIds) {
        VidJokeFragment fragment = new VidJokeFragment();
        fragment.setAdIds(adIds);
        return fragment;
    }

    @Override
    public void putContentIds(List<Integer> contentIds) {
        // An empty or null fetch changes nothing on screen.
        if (contentIds == null || contentIds.size() == 0) {
            KLog.i("putContentIds, empty result! ");
            return;
        }
        // Already viewed ids and ids already pending are filtered out here.
        for (Integer id : contentIds) {
            if(viewedContentIds.contains(String.valueOf(id))) {
                KLog.w("Viewed id: "+id);
                continue;
            }
            if(pendingContentIds.contains(String.valueOf(id))) {
                continue;
            }
            pendingContentIds.add(String.valueOf(id));
        }
        KLog.i("putContentIds, add:"+contentIds.size() + ", old view: "+viewedContentIds.size()+", useful size:"+pendingContentIds.size());
        // No usable ids shows the empty state. Otherwise items are requested only when the adapter
        // count is 1. If the pending list now matches the fetched count, the viewed list is
        // cleared; e.g. 10 fetched with none pending or viewed before leaves 10 pending, so it
        // clears.
        if(pendingContentIds.size() == 0) {
            showEmptyState();
        }else if (adapter.getCount() == 1){
            loadMoreContents();
            if(contentIds.size() == pendingContentIds.size()) {
                viewedContentIds.clear();
                KLog.i("putContentIds, clear old view ids!");
            }
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        // Without network the presenter calls reload().
        return FileUtil.isNetworkAvailable(getContext());
    }

    @Override
    public void reload() {
        emptyView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyView.setText(R.string.click_to_reload);
    }

    @Override
    public void putContentResult(ContentResult result) {
        if(result == null || adapter == null || getContext() == null) {
            return;
        }
        // The reward is shown only if the visible page is the rewarded item; image pages then
        // advance after 2000 ms, while videos advance from their own completion event.
        Fragment primaryFragment = adapter.getPrimaryFragment();
        if(primaryFragment instanceof ContentFragment) {
            ContentFragment contentFragment = (ContentFragment) primaryFragment;
            if(contentFragment.getItemId() == result.getId()) {
                contentFragment.showReward(result);
                if((primaryFragment instanceof  ImageFragment)) {
                    sendQuizEvent("Image Result:", result.getId(), 2000);
                }
            }
        }
        //add new id
        String id = String.valueOf(result.getId());
        // Unlike page-change additions, this id is saved to preferences at once, below.
        if(!viewedContentIds.contains(id)) {
            viewedContentIds.add(id);
        }
        // Coins are added even when the visible page no longer matches the result.
        if(getActivity() != null) {
            ((VidJokeActivity)getActivity()).addCoins(result.getRewardCoin());
        }
        saveViewedIds(getContext(), viewedContentIds);
    }

    /**
     * Waits delay ms, then on the main thread posts event 22 with the reason and content id. If
     * paused at that moment, the advance is held in pauseAutoPage for onResume; if backPressed is
     * set, it is dropped.
     */
    void sendQuizEvent(String reason, int contentId, int delay) {
        Observable.just("").delay(delay, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s -> {
            if(paused) {
                pauseAutoPage = true;
                KLog.i("putQuizItemResult ----pauseAutoPage ");
                return;
            }
            if(backPressed) {
                KLog.i("putQuizItemResult ---backPress--pauseAutoPage ");
                return;
            }
            MessageEvent event =new MessageEvent("");
            event.setMessageId(22);
            event.setObj(contentId);
            event.setMessage(reason);
            EventBus.getDefault().post(event);
        });
    }

    static public List<String> loadViewedIds(Context context) {
        List<String> contentIds = null;

        try {
            String json = SharedPrefsUtil.getString(context, "app_prefs", "view_ids", "");
            if (TextUtils.isEmpty(json)) {
                json = "";
            }
            KLog.w("getLocalUser:" + json);
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            contentIds = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // A missing value or malformed JSON leaves contentIds null, so the result is never null:
        // callers get a new empty list instead.
        contentIds = contentIds == null ? new ArrayList<>() : contentIds;
        KLog.w("getViewContentIds, contentIds:" + contentIds.size());
        return contentIds;
    }

    static public void saveViewedIds(Context context, List<String> contentIds) {
        KLog.w("saveViewContentIds, contentIds:" + contentIds.size());
        try {
            // Overwrites the stored value with the whole list as JSON; any exception is printed
            // and not rethrown.
            SharedPrefsUtil.saveString(context, "app_prefs", "view_ids", new Gson().toJson(contentIds));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
