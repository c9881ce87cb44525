package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;

/**
 * The player base: a FrameLayout that plays one URL of its map with Android's MediaPlayer on a
 * TextureView. It keeps the state and calls the state hooks that a subclass (JCVideoPlayerStandard)
 * overrides to change its controls; the subclass calls super first.
 *
 * States (currentState): 0 normal, 1 preparing, 3 playing, 4 buffering, 5 paused, 6 auto
 * complete, 7 error.
 * Screens (currentScreen): 0 normal, 1 list, 2 full screen, 3 tiny.
 * Events given to onEvent: 0 start icon, 1 start from error, 2 start after completion, 3 pause,
 * 4 resume, 5 seek bar, 6 auto complete, 7 enter full screen, 8 quit full screen, 11 volume
 * gesture, 12 position gesture; the Standard adds 101 thumb start and 102 blank tap.
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener, TextureView.SurfaceTextureListener {

    public static final String TAG = "JieCaoVideoPlayer";
    public static final String URL_KEY_DEFAULT = "URL_KEY_DEFAULT";
    /** Gestures start after the finger moved this many pixels. */
    private static final int THRESHOLD = 80;

    /** Set once the user agreed to play over mobile data: the question is not asked again. */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;
    /** The one player that holds a MediaPlayer: starting another releases it. */
    private static JCVideoPlayer current;

    /** Listener of the page that hosts the player. */
    public interface VideoListener {
        void a();

        /** The duration, once known after each start. */
        void onDurationUpdate(int duration);

        /** A share button of the end layout: 1 Facebook, 4 WhatsApp, 7 Messenger, 8 Instagram. */
        void onShare(int type);

        void b();

        /** Playback started. */
        void onStartPlay();

        /** Playback failed. */
        void onPlayError();

        /** Playback reached the end. */
        void onAutoComplete();

        /** The user asked to play (start button, replay). */
        void onClickPlay();

        /** A view to show over the paused or finished video, or null. */
        View getAdView(ViewGroup parent);

        void g();
    }

    public int currentState = -1;
    public int currentScreen = -1;
    /** Set when the first frame is on the screen. */
    public boolean isVideoRenderingStarted;
    /** The current gesture changes the volume, the position. */
    public boolean changeVolume;
    public boolean changePosition;
    /** A gif-like clip: no controls, the thumb stays until the first frame. */
    public boolean isGif;
    /** The position the position gesture points at. */
    public int seekTimePosition;
    public LinkedHashMap urlMap;
    public int currentUrlMapIndex;
    public VideoListener videoListener;
    /** Video width and height, used to fit the picture in the player. */
    public int videoWidth;
    public int videoHeight;

    /** Start button, full screen button, top and bottom bars and thumb. */
    public ImageView startButton;
    public ImageView fullscreenButton;
    public View topContainer;
    public View bottomContainer;
    public ImageView thumbImageView;
    protected SeekBar progressBar;
    protected TextView positionView, durationView;
    protected ViewGroup surfaceContainer;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean touchingProgressBar;
    private boolean changeBrightness;
    private float downX, downY;
    private int downPosition, downVolume;
    private float downBrightness;
    private ViewGroup normalParent;
    private int normalIndex, normalScreen;
    private ViewGroup.LayoutParams normalParams;

    /** Every 300 ms while playing, buffering or paused: position, duration and progress. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && (currentState == 3 || currentState == 4 || currentState == 5)) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = getDuration();
                setProgressAndText(position * 100 / (duration == 0 ? 1 : duration), position, duration);
                handler.postDelayed(this, 300);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /** Inflates the layout and finds the views the base drives. */
    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        startButton = findViewById(R.id.start);
        fullscreenButton = findViewById(R.id.fullscreen);
        topContainer = findViewById(R.id.layout_top);
        bottomContainer = findViewById(R.id.layout_bottom);
        thumbImageView = findViewById(R.id.thumb);
        progressBar = findViewById(R.id.bottom_seek_progress);
        positionView = findViewById(R.id.current);
        durationView = findViewById(R.id.total);
        surfaceContainer = findViewById(R.id.surface_container);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setOnTouchListener(this);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
    }

    /** One URL; gif marks a gif-like clip. */
    public void setUp(String url, boolean gif, int screen, Object... objects) {
        LinkedHashMap map = new LinkedHashMap();
        map.put(URL_KEY_DEFAULT, url);
        isGif = gif;
        setUp(map, 0, screen, objects);
    }

    /** Sets the sources, the one to play and the screen; the player goes to its normal state. */
    public void setUp(LinkedHashMap urlMap, int defaultUrlMapIndex, int screen, Object... objects) {
        this.urlMap = urlMap;
        currentUrlMapIndex = defaultUrlMapIndex;
        currentScreen = screen;
        isVideoRenderingStarted = false;
        onStateNormal();
    }

    /** Starts playback as the app asks for it, without the mobile-data question. */
    public void startVideo() {
        onEvent(0);
        prepareVideo();
    }

    /** Releases any other player, then prepares this one's URL; it plays once prepared. */
    public void prepareVideo() {
        releaseAllVideos();
        current = this;
        isVideoRenderingStarted = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                onStatePlaying(false);
                if (videoListener != null) {
                    videoListener.onStartPlay();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onAutoCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error(what, extra);
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && currentState == 3) {
                    onStatePlayingBuffering();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == 4) {
                    onStatePlaying(false);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onVideoRenderingStart();
                }
                return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                setBufferProgress(percent);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (width > 0 && height > 0) {
                    videoWidth = width;
                    videoHeight = height;
                    fitTexture();
                }
            }
        });
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fitTexture();
        onStatePreparing();
        try {
            mediaPlayer.setDataSource(JCUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setDataSource", e);
            error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Resumes a paused video. */
    public void resumeVideo() {
        if (mediaPlayer != null) {
            onEvent(4);
            mediaPlayer.start();
            onStatePlaying(true);
        }
    }

    /** Back to the start state: the media player is released, thumb and start button show. */
    public void reset() {
        release();
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    /** User actions. */
    public void onEvent(int type) {
        Log.d(TAG, "onEvent " + type + " state " + currentState + " screen " + currentScreen);
    }

    public int getDuration() {
        if (mediaPlayer == null || currentState < 3) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setShareVisible(int visibility) {
    }

    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) {
            progressBar.setSecondaryProgress(bufferProgress);
        }
    }

    /** Progress 0..100, position and duration in ms, from the progress task. */
    public void setProgressAndText(int progress, int position, int duration) {
        if (!touchingProgressBar && progress != 0) {
            progressBar.setProgress(progress);
        }
        if (position != 0) {
            positionView.setText(time(position));
        }
        durationView.setText(time(duration));
    }

    // ---- state hooks ----

    /** Normal: set up, nothing playing. */
    public void onStateNormal() {
        currentState = 0;
        handler.removeCallbacks(progressTask);
    }

    /** Preparing. */
    public void onStatePreparing() {
        currentState = 1;
        resetProgressAndTime();
    }

    /** Playing; showControls shows the controls (resume), else they stay hidden. */
    public void onStatePlaying(boolean showControls) {
        currentState = 3;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** The first frame is on the screen. */
    public void onVideoRenderingStart() {
        isVideoRenderingStarted = true;
    }

    /** Buffering while playing. */
    public void onStatePlayingBuffering() {
        currentState = 4;
    }

    /** Paused. */
    public void onStatePause() {
        currentState = 5;
    }

    /** Error. */
    public void onStateError() {
        currentState = 7;
        handler.removeCallbacks(progressTask);
    }

    /** Finished. */
    public void onStateAutoComplete() {
        currentState = 6;
        handler.removeCallbacks(progressTask);
        progressBar.setProgress(100);
        positionView.setText(durationView.getText());
    }

    /** Progress and times back to zero. */
    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        positionView.setText(time(0));
        durationView.setText(time(0));
    }

    /** The video played to its end; a full-screen player goes back to its place first. */
    public void onAutoCompletion() {
        onEvent(6);
        quitFullscreen();
        onStateAutoComplete();
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        if (videoListener != null) {
            videoListener.onAutoComplete();
        }
    }

    /** Releases the media player and leaves full screen; the player goes back to its normal state. */
    public void release() {
        if (current == this) {
            current = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            surfaceContainer.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        quitFullscreen();
        onStateNormal();
    }

    private void error(int what, int extra) {
        Log.e(TAG, "onError " + what + " " + extra);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        onStateError();
        if (videoListener != null) {
            videoListener.onPlayError();
        }
    }

    /** The question before playing over mobile data; action is the event that asked. */
    public void showWifiDialog(int action) {
    }

    // ---- gesture dialogs, shown by the subclass ----

    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    public void showVolumeDialog(float deltaY, int volumePercent) {
    }

    public void showBrightnessDialog(int brightnessPercent) {
    }

    /** Dismiss the brightness, progress and volume dialogs. */
    public void dismissBrightnessDialog() {
    }

    public void dismissProgressDialog() {
    }

    public void dismissVolumeDialog() {
    }

    // ---- full screen: the player moves into the activity's content view ----

    private void startFullscreen() {
        Activity activity = activity();
        if (activity == null || getParent() == null) {
            return;
        }
        onEvent(7);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = currentScreen;
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentScreen = 2;
        fullscreenButton.setImageResource(R.drawable.jc_shrink);
        onScreenChanged();
    }

    /** Leaves full screen: the player goes back where it was. */
    public void quitFullscreen() {
        if (currentScreen != 2 || normalParent == null) {
            return;
        }
        onEvent(8);
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        Activity activity = activity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        currentScreen = normalScreen;
        fullscreenButton.setImageResource(R.drawable.jc_enlarge);
        onScreenChanged();
    }

    /** Full screen was entered or left: currentScreen is the new screen. */
    protected void onScreenChanged() {
    }

    // ---- input ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            String url = JCUtils.getCurrentUrlFromMap(urlMap, currentUrlMapIndex);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == 0 || currentState == 7) {
                if (!url.startsWith("file") && !url.startsWith("/") && !onWifi() && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog(0);
                    return;
                }
                onEvent(currentState == 7 ? 1 : 0);
                if (videoListener != null) {
                    videoListener.onClickPlay();
                }
                prepareVideo();
            } else if (currentState == 3) {
                onEvent(3);
                mediaPlayer.pause();
                onStatePause();
            } else if (currentState == 5) {
                resumeVideo();
            } else if (currentState == 6) {
                onEvent(2);
                if (videoListener != null) {
                    videoListener.onClickPlay();
                }
                prepareVideo();
            }
        } else if (id == R.id.fullscreen) {
            if (currentState == 6) {
                return;
            }
            if (currentScreen == 2) {
                quitFullscreen();
            } else {
                startFullscreen();
            }
        }
    }

    /**
     * In full screen a horizontal drag on the picture seeks, a vertical one changes the brightness
     * (left half) or the volume (right half). Lifting the finger closes the dialogs and seeks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.surface_container) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchingProgressBar = true;
                downX = x;
                downY = y;
                changeVolume = false;
                changePosition = false;
                changeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentScreen != 2) {
                    break;
                }
                float deltaX = x - downX;
                float deltaY = y - downY;
                int width = getWidth() == 0 ? 1 : getWidth();
                int height = getHeight() == 0 ? 1 : getHeight();
                if (!changePosition && !changeVolume && !changeBrightness
                        && (Math.abs(deltaX) > THRESHOLD || Math.abs(deltaY) > THRESHOLD)) {
                    if (Math.abs(deltaX) >= THRESHOLD) {
                        if (currentState != 7) {
                            changePosition = true;
                            downPosition = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
                        }
                    } else if (downX < width * 0.5f) {
                        changeBrightness = true;
                        downBrightness = brightness();
                    } else {
                        changeVolume = true;
                        downVolume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (changePosition) {
                    int duration = getDuration();
                    seekTimePosition = (int) (downPosition + deltaX * duration / width);
                    seekTimePosition = Math.max(0, Math.min(seekTimePosition, duration));
                    showProgressDialog(deltaX, time(seekTimePosition), seekTimePosition, time(duration), duration);
                }
                if (changeVolume) {
                    AudioManager audio = audio();
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                            downVolume + (int) (-deltaY * max * 3 / height), 0);
                    showVolumeDialog(-deltaY, (int) (downVolume * 100f / (max == 0 ? 1 : max) - deltaY * 300 / height));
                }
                if (changeBrightness) {
                    float level = downBrightness - deltaY * 3 / height;
                    Activity activity = activity();
                    if (activity != null) {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.screenBrightness = Math.max(0.01f, Math.min(1f, level));
                        activity.getWindow().setAttributes(lp);
                    }
                    showBrightnessDialog((int) (level * 100));
                }
                break;
            case MotionEvent.ACTION_UP:
                touchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (changePosition && mediaPlayer != null) {
                    onEvent(12);
                    mediaPlayer.seekTo(seekTimePosition);
                    int duration = getDuration();
                    progressBar.setProgress(seekTimePosition * 100 / (duration == 0 ? 1 : duration));
                }
                if (changeVolume) {
                    onEvent(11);
                }
                break;
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = true;
        handler.removeCallbacks(progressTask);
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = false;
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            p.requestDisallowInterceptTouchEvent(false);
        }
        if (currentState == 3 || currentState == 5) {
            onEvent(5);
            mediaPlayer.seekTo(seekBar.getProgress() * getDuration() / 100);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            positionView.setText(time(progress * getDuration() / 100));
        }
    }

    // ---- picture ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Keeps the video's aspect (videoWidth x videoHeight) inside the surface container. */
    private void fitTexture() {
        int width = surfaceContainer.getWidth();
        int height = surfaceContainer.getHeight();
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        if ((long) videoWidth * height > (long) videoHeight * width) {
            lp.width = width;
            lp.height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            lp.height = height;
            lp.width = (int) ((long) height * videoWidth / videoHeight);
        }
        textureView.setLayoutParams(lp);
    }

    // ---- helpers ----

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The window's brightness 0..1, or the system's when the window follows it. */
    private float brightness() {
        Activity activity = activity();
        float level = activity == null ? -1 : activity.getWindow().getAttributes().screenBrightness;
        if (level < 0) {
            level = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        return level;
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** 65000 ms -> "01:05", 3725000 ms -> "1:02:05". */
    private static String time(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
