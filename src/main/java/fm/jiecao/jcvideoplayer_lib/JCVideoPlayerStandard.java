/*
 * Adds the standard control layer to the base video player view: the overlays, progress strips,
 * gesture dialogs, ad slot and end-of-video layout. The base class reports player state through
 * the onState* callbacks. Each callback picks a changeUiTo* layout, and every layout is applied
 * through setAllControlsVisible, which reads the shared fields currentState, currentScreen,
 * isFullScreen and isGif. A shared static Timer hides the controls 2.5 seconds after
 * startDismissTimer. Touch, seek and click handlers restart or cancel that timer, and clicks on
 * the added views are forwarded to videoListener. setUp resets the stored duration, and
 * onScreenChanged recomputes isFullScreen before anything lays out for the new screen.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * currentScreen 2 counts as full screen throughout (isFullScreen, setUpScreen, the wifi dialog).
 * Values 0 and 1 are the normal screens, and 3 is a mode in which setUpScreen hides every control
 * and the dismiss task leaves bottomProgress alone.
 */
public class JCVideoPlayerStandard extends fm.jiecao.jcvideoplayer_lib.JCVideoPlayer {
    /**
     * Static, so every instance shares it. startDismissTimer cancels whatever timer is stored here
     * before replacing it, so one player starting its timer also cancels another player's pending
     * hide.
     */
    protected static Timer dismissTimer;
    /**
     * These views live inside the seek dialog and stay null until showProgressDialog first
     * inflates it.
     */
    protected TextView currentTimeText, durationText;
    protected ProgressBar durationProgressBar;
    protected ImageView volumeImageTip, durationImageTip;
    /**
     * The hide task scheduled by this instance. It is cancelled along with the timer so that a
     * stale task can't run later.
     */
    protected DismissControlTask dismissTask;
    public ProgressBar bottomProgress;
    public TextView titleView;
    public ImageView thumbImage, batteryLevel;
    public ProgressBar loadingProgress;
    public TextView currentTimeView;
    public LinearLayout batteryTimeLayout;
    public View videoEndLayout;
    public View replayButton;
    /**
     * When true, the complete state shows videoEndLayout instead of a plain start button, and
     * onClickUiToggle ignores taps in state 6 so that layout stays put.
     */
    private boolean showReplayShare = true;
    public View shareWhatsappView;
    public View shareFbView;
    public RelativeLayout adLayout;
    public FrameLayout adContainer;
    public View adPlayButton;

    /**
     * The three gesture dialogs are created on first use and then reused. The dismiss*Dialog
     * methods check for null because a gesture may never have happened.
     */
    protected Dialog progressDialog;
    protected Dialog volumeDialog;
    protected ProgressBar volumeProgressBar;
    protected TextView volumeText;
    /**
     * Set only in onScreenChanged, as currentScreen == 2. setAllControlsVisible reads it to force
     * the bottom views GONE, and onTouch reads it to choose between onEvent(102) and a UI toggle.
     */
    public boolean isFullScreen = false;
    /**
     * Keeps updateClockAndBattery from registering twice and the receiver from unregistering
     * twice.
     */
    private boolean batteryReceiverRegistered = false;

    protected Dialog brightnessDialog;
    protected ProgressBar brightnessProgressBar;
    protected TextView brightnessText;
    /**
     * Zero means no total has been reported since the last setUp. Once it is positive,
     * setProgressAndText stops notifying the listener.
     */
    private int duration;
    public View shareMessengerView;
    public View shareInsView;
    /**
     * Sets the battery icon from a single broadcast, then unregisters itself and nulls this field.
     * Because updateClockAndBattery checks the field for null, later calls don't register again,
     * so the icon keeps that first reading while the clock keeps refreshing.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing level defaults to 0, which lands in the lowest band. A missing scale
                // defaults to 100, so the level is read as a percentage.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer division truncates. For example, level 149 of scale 200 gives 14900 /
                // 200 = 74, the 70 icon, and level 37 of scale 100 gives 37, the 30 icon.
                int percentage = 100 * level / scale;
                // The bands are below 15, 15–39, 40–59, 60–79, 80–94 and 95–100. Negative values
                // fall in the first band, and values above 100 match none, leaving the icon
                // unchanged.
                if (percentage < 15) {
                    batteryLevel.setBackgroundResource(R.drawable.jc_battery_level_10);
                } else if (percentage >= 15 && percentage < 40) {
                    batteryLevel.setBackgroundResource(R.drawable.jc_battery_level_30);
                } else if (percentage >= 40 && percentage < 60) {
                    batteryLevel.setBackgroundResource(R.drawable.jc_battery_level_50);
                } else if (percentage >= 60 && percentage < 80) {
                    batteryLevel.setBackgroundResource(R.drawable.jc_battery_level_70);
                } else if (percentage >= 80 && percentage < 95) {
                    batteryLevel.setBackgroundResource(R.drawable.jc_battery_level_90);
                } else if (percentage >= 95 && percentage <= 100) {
                    batteryLevel.setBackgroundResource(R.drawable.jc_battery_level_100);
                }
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
                // value right away. One reading is therefore enough for the icon, and the receiver
                // removes itself here.
                if (batteryReceiverRegistered &&  batteryReceiver != null) {
                    batteryReceiverRegistered = false;
                    try {
                        // If unregistering throws, the error is only printed. The finally block
                        // still drops the receiver, so it is never registered again.
                        getContext().unregisterReceiver(batteryReceiver);
                    } catch (Exception e) {//BroadcastReceiver not registered
                        e.printStackTrace();
                    } finally {
                        batteryReceiver = null;
                    }
                }
            }
        }
    };

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    /**
     * Both the shared timer and this instance's task are cancelled. A cancelled Timer can't
     * schedule again, which is why startDismissTimer builds a new one each time.
     */
    public void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        if (dismissTask != null) {
            dismissTask.cancel();
        }
    }

    /**
     * Used by resetUiAfterGesture, onClickUiToggle and onStateAutoComplete. It leads to the same
     * result as changeUiToCompleteShow.
     */
    public void restoreCompleteUi() {
        changeUiToCompleteShow();
    }

    /**
     * Every changeUiTo* method acts only when currentScreen is 0, 1 or 2. Any other value, such as
     * 3, leaves the controls as they are.
     */
    public void changeUiToCompleteShow() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                showVideoCompleteUi();
                break;
        }
    }

    /**
     * Shows the start button and thumbnail and hides the loading spinner and bottom strip.
     * updatePlayPauseIcon then chooses the error icon only when currentState is 7.
     */
    public void changeUiToError() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                updatePlayPauseIcon();
                break;
        }
    }

    /**
     * Unlike the changeUiTo* methods, this runs on every screen. onStatePlaying uses it when it is
     * told not to show controls.
     */
    public void hideAllControls() {
        setAllControlsVisible(View.INVISIBLE, View.INVISIBLE,
                View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    /**
     * The idle layout: top container, start button and thumbnail shown, with the bottom strip
     * hidden.
     */
    public void changeUiToNormal() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                updatePlayPauseIcon();
                break;
        }
    }

    /**
     * Hides everything, including the thin bottom strip, and leaves the start icon as it is.
     */
    public void changeUiToPauseClear() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE,View.INVISIBLE,View.INVISIBLE,View.INVISIBLE);
                break;
        }
    }

    /**
     * Only the non-ad path is limited to screens 0–2. With an ad view, the container is filled and
     * adLayout shown on any screen, with the start button hidden so the ad's own play view
     * (adPlayButton) handles resuming.
     */
    public void changeUiToPauseShow() {
        View adView = null;
        if (videoListener != null) {
            adView = videoListener.getAdView(adContainer);
        }
        if (adView != null) {
            // Clearing the container first keeps exactly one ad view inside it.
            adContainer.removeAllViews();
            adContainer.addView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adLayout.setVisibility(VISIBLE);
            setAllControlsVisible(VISIBLE, VISIBLE,
                    View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE);
        } else {
            switch (currentScreen) {
                case 0:
                case 1:
                case 2:
                    setAllControlsVisible(VISIBLE, VISIBLE,
                            VISIBLE, INVISIBLE, INVISIBLE,
                            INVISIBLE, INVISIBLE);
                    updatePlayPauseIcon();
                    break;
            }
        }
    }

    /**
     * Hides the controls but keeps the loading spinner and the thin bottom strip, so buffering
     * stays visible.
     */
    public void changeUiToPlayingBufferingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                updatePlayPauseIcon();
                break;
        }
    }

    /**
     * Shows the top and bottom containers with the spinner. The start icon isn't refreshed here.
     */
    public void changeUiToPlayingBufferingShow() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.INVISIBLE,View.INVISIBLE, View.INVISIBLE);
                break;
        }
    }

    /**
     * Only the thin bottom progress strip remains visible.
     */
    public void changeUiToPlayingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(INVISIBLE, INVISIBLE,
                        INVISIBLE, INVISIBLE,
                        INVISIBLE,
                        INVISIBLE,
                        VISIBLE);
                break;
        }
    }

    /**
     * adLayout is hidden before the screen check, so on every screen an ad left over from the
     * paused state goes away once playing controls are shown.
     */
    public void changeUiToPlayingShow() {
        Log.d("JieCaoVideoPlayer", "changeUiToPlayingShow ");
        adLayout.setVisibility(GONE);

        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(VISIBLE, VISIBLE,
                        VISIBLE, INVISIBLE, INVISIBLE,
                        INVISIBLE, INVISIBLE);
                updatePlayPauseIcon();
                break;
        }
    }

    /**
     * The Clear and Show variants for preparing pass identical values, so toggling during
     * preparation doesn't change the layout.
     */
    public void changeUiToPreparingClear() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(VISIBLE, INVISIBLE,
                        INVISIBLE, VISIBLE, VISIBLE,
                        VISIBLE, INVISIBLE);
                break;
        }
    }

    /**
     * Same layout as changeUiToPreparingClear: top, loading spinner and thumbnail visible, start
     * button and bottom strip hidden.
     */
    public void changeUiToPreparingShow() {
        switch (currentScreen) {
            case 0:
            case 1:
            case 2:
                setAllControlsVisible(VISIBLE, INVISIBLE,
                        INVISIBLE, VISIBLE, VISIBLE,
                        VISIBLE, INVISIBLE);
                break;
        }
    }

    /**
     * Called after each gesture dialog update. It reapplies the layout for the current state, but only
     * while bottomContainer is visible.
     */
    public void resetUiAfterGesture() {
        // Each state maps to the same *Clear method that onClickUiToggle uses when hiding: 1
        // preparing, 3 playing, 5 paused, 6 complete, 4 buffering. Other states change nothing.
        if (currentState == 1) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPreparingClear();
            }
        } else if (currentState == 3) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPlayingClear();
            }
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPauseClear();
            }
        } else if (currentState == 6) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                restoreCompleteUi();
            }
        } else if (currentState == 4) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPlayingBufferingClear();
            }
        }
    }

    /**
     * Flips between the *Show and *Clear layouts of the current state, using bottomContainer's
     * visibility to tell whether the controls are currently up.
     */
    public void onClickUiToggle() {
        Log.d("JieCaoVideoPlayer", "onClickUiToggle currentState: " + currentState);

        // The clock and battery are refreshed only when the controls are about to be shown.
        if (bottomContainer.getVisibility() != VISIBLE) {
            updateClockAndBattery();
        }
        if (currentState == 1) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPreparingClear();
            } else {
                changeUiToPreparingShow();
                updateClockAndBattery();
            }
        } else if (currentState == 3) {
            // In full screen, setAllControlsVisible keeps bottomContainer GONE, so its visibility
            // can't tell whether controls are showing. startButton is checked there instead.
            View currentTopContainer = isFullScreen ? startButton : bottomContainer;
            if (currentTopContainer.getVisibility() == VISIBLE) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        } else if (currentState == 6) {
            // Both branches end in the complete layout, because restoreCompleteUi delegates to
            // changeUiToCompleteShow.
            if (!showReplayShare) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    restoreCompleteUi();
                } else {
                    changeUiToCompleteShow();
                }
            }
        } else if (currentState == 4) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPlayingBufferingClear();
            } else {
                changeUiToPlayingBufferingShow();
            }
        }
    }

    /**
     * The clock is set only when this is called and doesn't tick on its own. A call at 14:05 shows
     * "14:05" until the next call.
     */
    public void updateClockAndBattery() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        currentTimeView.setText(sdf.format(new Date()));
        // Registers only if nothing is registered and the receiver hasn't already consumed its one
        // broadcast.
        if (!batteryReceiverRegistered &&  batteryReceiver != null) {
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryReceiverRegistered = true;
        }
    }

    /**
     * Three outcomes, in priority order: an ad view from videoListener, then the replay/share
     * layout, then a plain start button with the play icon.
     */
    public void showVideoCompleteUi() {
        // Every branch passes VISIBLE for the thumbnail, so the last frame is covered by the
        // thumbnail image whichever end layout appears.
        View adView = null;
        if (videoListener != null) {
            adView = videoListener.getAdView(adContainer);
        }
        Log.d("JieCaoVideoPlayer", "showVideoCompleteUI adView: " + adView);
        if (adView != null) {
            // The container is emptied first so that repeated completions don't stack ad views.
            adContainer.removeAllViews();
            adContainer.addView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adLayout.setVisibility(VISIBLE);

            setAllControlsVisible(View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE);
        } else if (showReplayShare) {
            setAllControlsVisible(View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE);
            videoEndLayout.setVisibility(VISIBLE);
        } else {
            setAllControlsVisible(View.INVISIBLE, View.INVISIBLE,
                    View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                    View.INVISIBLE, View.INVISIBLE);
            updatePlayPauseIcon();
        }
    }

    /**
     * The layout resource must contain every id that init looks up. findViewById returns null for
     * a missing id, and the setOnClickListener calls in init would then throw.
     */
    @Override
    public int getLayoutId() {
        return R.layout.jc_layout_standard;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        batteryTimeLayout = findViewById(R.id.battery_time_layout);
        bottomProgress = findViewById(R.id.bottom_progress);
        titleView = findViewById(R.id.title);
        thumbImage = findViewById(R.id.thumb);
        loadingProgress = findViewById(R.id.loading);
        batteryLevel = findViewById(R.id.battery_level);
        currentTimeView = findViewById(R.id.video_current_time);
        videoEndLayout = findViewById(R.id.video_end_layout);
        replayButton = findViewById(R.id.video_replay);
        replayButton.setOnClickListener(this);
        shareWhatsappView = findViewById(R.id.video_share_whatsapp);
        shareWhatsappView.setOnClickListener(this);
        shareFbView = findViewById(R.id.video_share_fb);
        shareFbView.setOnClickListener(this);
        shareMessengerView = findViewById(R.id.video_share_messenger);
        shareMessengerView.setOnClickListener(this);
        shareInsView = findViewById(R.id.video_share_ins);
        shareInsView.setOnClickListener(this);
        adLayout = findViewById(R.id.video_ad_layout);
        adContainer = findViewById(R.id.video_ad_container);
        adPlayButton = findViewById(R.id.video_ad_play);
        adPlayButton.setOnClickListener(this);
        thumbImage.setOnClickListener(this);
    }

    @Override
    public void setUp(LinkedHashMap linkedHashMap, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(linkedHashMap, defaultUrlMapIndex, screen, objects);
        if (objects.length == 0) {
            return;
        }
        titleView.setText(objects[0].toString());
        setUpScreen();
        // Reset so that setProgressAndText(int, int, int) records a fresh first value for the new
        // source.
        duration = 0;
    }

    /** Full screen entered or left: set up for the new screen, the controls laid out for it. */
    @Override
    protected void onScreenChanged() {
        // This must run before setAllControlsVisible below, which reads isFullScreen to force the
        // bottom views GONE.
        isFullScreen = currentScreen == 2;
        setUpScreen();
        // The current visibilities are passed back for the top container, start button, spinner,
        // thumbnail and ad layout so the state survives the switch. bottomCon is VISIBLE, which
        // becomes GONE in full screen, and the bottom strip is hidden.
        setAllControlsVisible(topContainer.getVisibility(), VISIBLE, startButton.getVisibility(), loadingProgress.getVisibility(),
                thumbImage.getVisibility(), adLayout.getVisibility(), INVISIBLE);
    }

    /** The screen's part of the set-up: button icon and sizes, the battery and clock row. */
    private void setUpScreen() {
        // Only screen 2 shows the battery and clock row and uses the larger start button. Screen 3
        // hides all controls without resizing, and other values change nothing here.
        if (currentScreen == 2) {
            fullscreenButton.setImageResource(R.drawable.jc_shrink);
            batteryTimeLayout.setVisibility(View.VISIBLE);
            setStartButtonSize((int) getResources().getDimension(R.dimen.jc_start_button_w_h_fullscreen));
        } else if (currentScreen == 0 || currentScreen == 1) {
            fullscreenButton.setImageResource(R.drawable.jc_enlarge);
            setStartButtonSize((int) getResources().getDimension(R.dimen.jc_start_button_w_h_normal));
            batteryTimeLayout.setVisibility(View.GONE);
        } else if (currentScreen == 3) {
            setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.INVISIBLE,View.INVISIBLE, View.INVISIBLE);
            batteryTimeLayout.setVisibility(View.GONE);
        }
        // Runs for every screen value, so the clock is refreshed and, if still possible, the
        // battery receiver registered.
        updateClockAndBattery();
    }

    @Override
    public void onStatePlaying(boolean showControls) {
        super.onStatePlaying(showControls);
        Log.d("JieCaoVideoPlayer", "onStatePlaying show:" + showControls);

        videoEndLayout.setVisibility(View.GONE);

        if (showControls) {
            changeUiToPlayingShow();
        } else {
            hideAllControls();
        }
        startDismissTimer();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        changeUiToError();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        changeUiToNormal();

        // While the end layout is up, startButton stays hidden under it even in the paused state.
        if (videoEndLayout.getVisibility() == View.VISIBLE) {
            startButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        changeUiToPauseShow();
        cancelDismissTimer();
    }

    @Override
    public void onStatePlayingBuffering() {
        super.onStatePlayingBuffering();
        changeUiToPlayingBufferingShow();
    }

    @Override
    public void onStatePreparing() {
        // The timer is started so the preparing layout is cleared after 2.5 seconds.
        super.onStatePreparing();
        changeUiToPreparingShow();
        startDismissTimer();
    }

    @Override
    public void onVideoRenderingStart() {
        super.onVideoRenderingStart();

        if (!isGif)
            setAllControlsVisible(VISIBLE,
                    INVISIBLE,
                    INVISIBLE,
                    INVISIBLE,
                    INVISIBLE,
                    INVISIBLE,
                    VISIBLE);

        startDismissTimer();
    }

    @Override
    public void setProgressAndText(int progress, int position, int totalDuration) {
        super.setProgressAndText(progress, position, totalDuration);
        // Zero progress is not written, so a 0 report leaves the bar where it was.
        // resetProgressAndTime() is the path that clears it.
        if (progress != 0 && !isGif) bottomProgress.setProgress(progress);

        // Stores the first positive third argument seen after setup and passes it to
        // videoListener.onDurationUpdate once. Later calls never overwrite it.
        if (duration == 0 && totalDuration > 0) {
            duration = totalDuration;
            if (videoListener != null) {
                videoListener.onDurationUpdate(duration);
            }
        }
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        if (bufferProgress != 0 && !isGif)
            bottomProgress.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
    }

    /**
     * Only thumbImg and the last argument, which drives bottomProgress, reach their views as
     * given. In full screen, bottomContainer and bottomProgress are forced to GONE, and startButton
     * is GONE whenever currentState is 3.
     */
    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
                                      int thumbImg, int adContainer, int bottomPro) {
        // With isGif set, isVideoRenderingStarted not set, and currentScreen neither 2 nor 3, the
        // thumbnail stays visible whatever the caller passed.
        if (isGif && !isVideoRenderingStarted && currentScreen != 2 && currentScreen != 3) {
            // The caller's thumbImg is overridden here, and the log shows the value that was
            // passed.
            Log.d("JieCaoVideoPlayer", "setAllControlsVisible set thumbImg still VISIBLE : " + thumbImg);
            thumbImg = VISIBLE;//still visible
        }
        Log.d("JieCaoVideoPlayer", "setAllControlsVisible thumbImg: " + thumbImg + " isGif:" + isGif);
        // With isGif set, every argument except thumbImg is ignored and the player controls stay
        // hidden.
        if (isGif) {
            topContainer.setVisibility(GONE);
            bottomContainer.setVisibility(INVISIBLE);
            startButton.setVisibility(INVISIBLE);
            loadingProgress.setVisibility(INVISIBLE);
            thumbImage.setVisibility(thumbImg);
            bottomProgress.setVisibility(INVISIBLE);
        } else {
            // In the non-gif path, bottomCon and bottomPro apply only outside full screen, and
            // startBtn applies only when currentState isn't 3.
            bottomContainer.setVisibility(isFullScreen ? GONE : bottomCon);
            startButton.setVisibility(currentState == 3 ? GONE : startBtn);
            loadingProgress.setVisibility(loadingPro);
            thumbImage.setVisibility(thumbImg);
            bottomProgress.setVisibility(isFullScreen ? GONE : bottomPro);
        }
    }

    @Override
    public void setShareVisible(int visibility){
        shareWhatsappView.setVisibility(visibility);
        shareFbView.setVisibility(visibility);
    }

    /**
     * The flag is read the next time showVideoCompleteUi or onClickUiToggle runs, so changing it
     * doesn't redraw a complete screen already showing.
     */
    public void setShowReplayShare(boolean isReplaceReplay) {
        showReplayShare = isReplaceReplay;
    }

    @Override
    public void showWifiDialog(int action) {
        super.showWifiDialog(action);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On confirm, onEvent(101) is sent and preparation starts before the
                        // shared static WIFI_TIP_DIALOG_SHOWED flag is set.
                        onEvent(101);
                        prepareVideo();
                        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining only calls quitFullscreen() when currentScreen is 2. Otherwise the
                // dialog just closes.
                if (currentScreen == 2) {
                    dialog.dismiss();
                    quitFullscreen();
                }
            }
        });

        // Backing out of the dialog acts like the negative button: it leaves full screen when
        // currentScreen is 2.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (currentScreen == 2) {
                    dialog.dismiss();
                    quitFullscreen();
                }
            }
        });

        builder.create().show();
    }

    @Override
    public void release() {
        super.release();
        cancelDismissTimer();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        cancelDismissTimer();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
        if (volumeDialog != null) volumeDialog.dismiss();
    }

    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
        if (brightnessDialog != null) brightnessDialog.dismiss();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        Log.d("JieCaoVideoPlayer", "onStateAutoComplete: ");
        restoreCompleteUi();
        cancelDismissTimer();
        bottomProgress.setProgress(100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.d("JieCaoVideoPlayer", "onClick: " + v.getId());
        if (v.getId() == R.id.thumb) {
            // With no urlMap, or an empty value from
            // JCUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex), only a toast is shown and
            // nothing starts.
            if (this.urlMap == null || TextUtils.isEmpty(JCUtils.getCurrentUrlFromMap(this.urlMap, this.currentUrlMapIndex))) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            // Starts from state 0 only. In state 6 it toggles the end UI, and other states ignore the
            // tap here.
            if (currentState == 0) {
                onEvent(101);
                prepareVideo();
            } else if (currentState == 6) {
                onClickUiToggle();
            }
        } else if (v.getId() == R.id.surface_container) {
            // A click on the video surface restarts the 2.5-second hide countdown.
            startDismissTimer();
        } else if (v.getId() == R.id.video_replay) {

            // The end layout is hidden and the listener told before preparation starts again.
            videoEndLayout.setVisibility(View.GONE);
            if (videoListener != null) {
                videoListener.onClickPlay();
            }
            prepareVideo();
        } else if (v.getId() == R.id.video_share_whatsapp) {
            if (videoListener != null) {
                videoListener.onShare(4);
            }
        } else if (v.getId() == R.id.video_share_fb) {
            if (videoListener != null) {
                videoListener.onShare(1);
            }
        } else if (v.getId() == R.id.video_ad_play) {

            // The ad is hidden in either branch, and only the paused state resumes instead of
            // preparing again.
            adLayout.setVisibility(GONE);
            // When currentState is 5, resumeVideo() is called instead of prepareVideo().
            if (currentState == 5) {
                resumeVideo();
            } else {
                prepareVideo();
            }
        } else if (v.getId() == R.id.video_share_ins) {
            if (videoListener != null) {
                videoListener.onShare(8);
            }
        } else if (v.getId() == R.id.video_share_messenger) {
            if (videoListener != null) {
                videoListener.onShare(7);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        cancelDismissTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        startDismissTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            // On finger lift over the surface, the hide timer restarts. After a seek drag, the
            // strip jumps to the target: 30000 of 120000 gives 25, and a zero duration is divided
            // by 1.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                startDismissTimer();
                if (changePosition) {
                    int totalTimeDuration = getDuration();
                    bottomProgress.setProgress(seekTimePosition * 100 / (totalTimeDuration == 0 ? 1 : totalTimeDuration));
                }
                // A lift that changed neither position nor volume counts as a tap. In full screen
                // it sends onEvent(102), and otherwise it toggles the controls.
                if (!changePosition && !changeVolume) {
                    if (isFullScreen) {
                        onEvent(102);
                    } else {
                        onClickUiToggle();
                    }
                }

            }
        } else if (v.getId() == R.id.bottom_seek_progress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissTimer();
                    break;
            }
        }
        // The base onTouch always runs as well, and its result is returned.
        return super.onTouch(v, event);
    }

    /**
     * Cancelling first leaves at most one pending hide for the shared timer. The task fires once,
     * 2500 ms later.
     */
    public void startDismissTimer() {
        cancelDismissTimer();
        dismissTimer = new Timer();
        dismissTask = new DismissControlTask();
        dismissTimer.schedule(dismissTask, 2500);
    }

    /**
     * The pause icon appears only in state 3 and the error icon only in state 7. Every other state
     * gets the play icon, and gif content leaves the icon untouched.
     */
    public void updatePlayPauseIcon() {
        if (!isGif) {
            if (currentState == 3) {
                startButton.setImageResource(R.drawable.jc_click_pause_selector);
            } else if (currentState == 7) {
                startButton.setImageResource(R.drawable.jc_click_error_selector);
            } else if (currentState == 6) {
                startButton.setImageResource(R.drawable.jc_click_play_selector);
            } else {
                startButton.setImageResource(R.drawable.jc_click_play_selector);
            }
        }
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (progressDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jc_dialog_progress, null);
            this.durationProgressBar = localView.findViewById(R.id.duration_progressbar);
            this.currentTimeText = localView.findViewById(R.id.tv_current);
            this.durationText = localView.findViewById(R.id.tv_duration);
            this.durationImageTip = localView.findViewById(R.id.duration_image_tip);

            this.progressDialog = createProgressDialog(localView);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        currentTimeText.setText(seekTime);
        durationText.setText(" / " + totalTime);
        durationProgressBar.setProgress(totalTimeDuration <= 0 ? 0 : seekTimePosition * 100 / totalTimeDuration);
        // Only a positive deltaX shows the forward icon. Zero or a negative value shows backward.
        if (deltaX > 0) {
            durationImageTip.setBackgroundResource(R.drawable.jc_forward_icon);
        } else {
            durationImageTip.setBackgroundResource(R.drawable.jc_backward_icon);
        }

        resetUiAfterGesture();
    }

    @Override
    public void showVolumeDialog(float deltaY, int volume) {
        super.showVolumeDialog(deltaY, volume);

        if (volumeDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jc_dialog_volume, null);
            volumeImageTip = localView.findViewById(R.id.volume_image_tip);
            volumeText = localView.findViewById(R.id.tv_volume);
            volumeProgressBar = localView.findViewById(R.id.volume_progressbar);

            volumeDialog = createProgressDialog(localView);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        if (volume <= 0) {
            volumeImageTip.setBackgroundResource(R.drawable.jc_close_volume);
        } else {
            volumeImageTip.setBackgroundResource(R.drawable.jc_add_volume);
        }
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        volumeText.setText(volume + "%");
        volumeProgressBar.setProgress(volume);

        resetUiAfterGesture();
    }

    @Override
    public void showBrightnessDialog(int curBrightness) {
        super.showBrightnessDialog(curBrightness);

        if (brightnessDialog == null) {

            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jc_dialog_brightness, null);
            brightnessText = localView.findViewById(R.id.tv_brightness);
            brightnessProgressBar = localView.findViewById(R.id.brightness_progressbar);

            brightnessDialog = createProgressDialog(localView);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (curBrightness > 100) {
            curBrightness = 100;
        } else if (curBrightness < 0) {
            curBrightness = 0;
        }
        brightnessText.setText(curBrightness + "%");
        brightnessProgressBar.setProgress(curBrightness);

        resetUiAfterGesture();
    }

    /**
     * Edits the existing LayoutParams objects in place, giving the start button and loading
     * spinner the same square size.
     */
    public void setStartButtonSize(int size) {
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = size;
        lp.width = size;
        ViewGroup.LayoutParams lp2 = loadingProgress.getLayoutParams();
        lp2.height = size;
        lp2.width = size;
    }

    /**
     * The window flags stop the dialog from taking focus or touches, so the ongoing gesture keeps
     * reaching the player beneath it while the dialog is shown.
     */
    public Dialog createProgressDialog(View contentView) {
        Dialog dialog = new Dialog(getContext(), R.style.jc_style_dialog_progress);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        return dialog;
    }


    /**
     * Runs on the Timer's background thread, so the view changes are posted to the UI thread. If
     * the context isn't an Activity, nothing is hidden.
     */
    public class DismissControlTask extends TimerTask {

        @Override
        public void run() {
            // Controls stay up when currentState is 0, 7 or 6.
            if (currentState != 0
                    && currentState != 7
                    && currentState != 6) {
                if (getContext() != null && getContext() instanceof Activity) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The top container goes GONE while the bottom container and start
                            // button go INVISIBLE, matching what changeUiToPlayingClear leaves.
                            bottomContainer.setVisibility(View.INVISIBLE);
                            topContainer.setVisibility(View.GONE);
                            startButton.setVisibility(View.INVISIBLE);
                            // The bottom progress bar takes the place of the hidden controls,
                            // except when currentScreen is 3 or isGif is set.
                            if (currentScreen != 3 && !isGif)
                                bottomProgress.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
