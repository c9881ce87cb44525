/*
 * Plays one content item in a pager page. initViews inflates the player from a view stub and wires
 * its listener. The first time the page becomes visible with autoPlay on, playback starts after a
 * 200 ms delay. Whichever of start or duration report comes first runs startCountDown(5900) once.
 * On natural completion event 20 is posted and autoCompleted is set, which VidJokeFragment checks
 * before auto-advancing.
 */
package com.alrario.activity.joke;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.socks.library.KLog;

import com.alrario.R;
import com.alrario.data.network.bean.ContentItem;
import com.alrario.event.MessageEvent;
import com.alrario.image.ImageLoader;

import rx.Observable;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class VideoFragment extends ContentFragment {
    private JCVideoPlayerStandard videoPlayer;
    /**
     * Keeps startCountDown to one run per fragment, whichever of onStartPlay or onDurationUpdate
     * fires first.
     */
    private boolean durationKnown = false;
    /**
     * Set once playback is scheduled, so becoming visible again does not restart it.
     */
    private boolean videoStarted = false;
    private boolean autoPlay = true;
    /**
     * Set when playback finishes on its own. Cleared by start, click and onDestroy. Read through
     * isAutoCompleted.
     */
    private boolean autoCompleted = false;

    private void resolveMediaUrls() {
        // With autoPlay off nothing is started here, leaving playback to the user.
        if(!autoPlay) {
            return;
        }
        // The 200 ms wait runs on the io scheduler, and startVideo is called from onCompleted on
        // the main thread; if onDestroy has nulled the player by then, nothing starts.
        Observable.just("").delay(200L, TimeUnit.MILLISECONDS).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String content) {

            }

            @Override
            public void onCompleted() {
                if(videoPlayer != null) {
                    videoPlayer.startVideo();
                    KLog.i("startVideo, videoPlayer, " + this);
                }
            }
        });
    }

    private void initVideoPlayer() {
        videoPlayer.setVideoListener(new JCVideoPlayer.VideoListener() {
            @Override
            public void a() {
            }

            @Override
            public void onDurationUpdate(int duration) {
                KLog.d("updateDuration"+ durationKnown);
                if(!durationKnown) {
                    startCountDown(5900);
                    durationKnown = true;
                }
                autoCompleted = false;
            }

            @Override
            public void onShare(int type) {
            }

            @Override
            public void b() {
            }

            @Override
            public void onStartPlay() {
                KLog.d("startPlayVideo, "+ durationKnown);
                if(!durationKnown) {
                    startCountDown(5900);
                    durationKnown = true;
                }
                autoCompleted = false;
            }

            @Override
            public void onClickPlay() {
                KLog.d("clickPlayVideo");
                autoCompleted = false;
            }

            @Override
            public View getAdView(ViewGroup parent) {
                return null;
            }

            @Override
            public void g() {

            }

            @Override
            public void onPlayError() {
                videoPlayer.reset();
            }

            @Override
            public void onAutoComplete() {
                KLog.i("autoComplete");
                // Event 20 is posted before the flag is set. The handler waits 2000 ms before
                // advancing, and by then isAutoCompleted returns true.
                sendTimeoutResult();
                autoCompleted = true;
            }

        });
        videoPlayer.setShowReplayShare(false);
        videoPlayer.videoWidth = item.getWidth();
        videoPlayer.videoHeight = item.getHeight();
        String mediaUrl = item.getMediaUrl();
        KLog.i("initVideoPlayer, mediaUrl: "+mediaUrl);
        // A path such as /sdcard/x.mp4 plays as is; any other url, including file paths outside
        // these prefixes, is rewritten through the proxy cache first.
        if(!mediaUrl.startsWith("/storage") && !mediaUrl.startsWith("file:///storage") && !mediaUrl.startsWith("/sdcard")) {
            mediaUrl = VideoProxyCache.getProxyUrl(getContext(), mediaUrl);
        }else {
            KLog.i("play local file");
        }
        videoPlayer.setUp(mediaUrl, false, 0, item.getSummary());
        ImageLoader.display(getContext(), videoPlayer.thumbImageView, item.getMediaPreviewUrl(), null, 0);
    }

    private void sendTimeoutResult() {
        KLog.d("sendTimeoutResult, id:"+item.getId());
        MessageEvent event = new MessageEvent("");
        event.setMessageId(20);
        event.setObj(item);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(item == null) {
            return;
        }
        ViewStub stub = contentView.findViewById(R.id.viewstub_video);
        // If the stub is absent or already inflated, the exception is logged and the page stays
        // without a player, which the null checks in onUserVisible and onDestroy then skip.
        try {
            videoPlayer = (JCVideoPlayerStandard) stub.inflate();
        }catch (Exception e) {
            KLog.i(e);
            return;
        }


        initVideoPlayer();
    }

    public boolean isAutoCompleted() {
        return autoCompleted;
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        // Starts only on the first visible transition that has a player; videoStarted is set even
        // when autoPlay is off, so later visits do not auto-start either.
        if(visible && videoPlayer != null && !videoStarted) {
            resolveMediaUrls();
            videoStarted = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        autoCompleted = false;
        // Clearing the listener stops callbacks into this fragment after destroy, and nulling the
        // player makes a still-pending delayed start do nothing.
        if(videoPlayer != null) {
            videoPlayer.setVideoListener(null);
            videoPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing all players here stops playback whenever this page's host pauses.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String toString() {
        return "VideoFragment :"+ item;
    }

    public static VideoFragment newInstance(ContentItem item, String fineAdId, boolean adVisible, boolean autoPlay) {
        VideoFragment fragment = new VideoFragment();
        fragment.item = item;
        fragment.fineAdId = fineAdId;
        fragment.adVisible = adVisible;
        fragment.autoPlay = autoPlay;
        return fragment;
    }
}
