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
 * States (b): 0 normal, 1 preparing, 3 playing, 4 buffering, 5 paused, 6 auto complete, 7 error.
 * Screens (c): 0 normal, 1 list, 2 full screen, 3 tiny.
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
    public static boolean S = false;
    /** The one player that holds a MediaPlayer: starting another releases it. */
    private static JCVideoPlayer current;

    /** Listener of the page that hosts the player. */
    public interface c_2 {
        void a();

        /** The duration, once known after each start. */
        void b(int duration);

        /** A share button of the end layout: 1 Facebook, 4 WhatsApp, 7 Messenger, 8 Instagram. */
        void a(int type);

        void b();

        /** Playback started. */
        void c();

        /** Playback failed. */
        void d();

        /** Playback reached the end. */
        void e();

        /** The user asked to play (start button, replay). */
        void f();

        /** A view to show over the paused or finished video, or null. */
        View a(ViewGroup parent);

        void g();
    }

    public int b = -1;
    public int c = -1;
    /** Set when the first frame is on the screen. */
    public boolean a;
    /** The current gesture changes the volume (z), the position (A). */
    public boolean z;
    public boolean A;
    /** A gif-like clip: no controls, the thumb stays until the first frame. */
    public boolean G;
    /** The position the position gesture points at. */
    public int F;
    public LinkedHashMap I;
    public int J;
    public c_2 K;
    /** Video width and height, used to fit the picture in the player. */
    public int L;
    public int M;

    /** Start button (h), full screen button (j), top and bottom bars (n, o) and thumb (e0). */
    public ImageView h;
    public ImageView j;
    public View n;
    public View o;
    public ImageView e0;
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
            if (mediaPlayer != null && (b == 3 || b == 4 || b == 5)) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = getDuration();
                a(position * 100 / (duration == 0 ? 1 : duration), position, duration);
                handler.postDelayed(this, 300);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        super(context);
        a(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context);
    }

    public abstract int getLayoutId();

    /** Inflates the layout and finds the views the base drives. */
    public void a(Context context) {
        View.inflate(context, getLayoutId(), this);
        h = (ImageView) findViewById(R.id.start);
        j = (ImageView) findViewById(R.id.fullscreen);
        n = findViewById(R.id.layout_top);
        o = findViewById(R.id.layout_bottom);
        e0 = (ImageView) findViewById(R.id.thumb);
        progressBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        positionView = (TextView) findViewById(R.id.current);
        durationView = (TextView) findViewById(R.id.total);
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        h.setOnClickListener(this);
        j.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setOnTouchListener(this);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
    }

    /** One URL; gif marks a gif-like clip. */
    public void a(String url, boolean gif, int screen, Object... objects) {
        LinkedHashMap map = new LinkedHashMap();
        map.put(URL_KEY_DEFAULT, url);
        G = gif;
        a(map, 0, screen, objects);
    }

    /** Sets the sources, the one to play and the screen; the player goes to its normal state. */
    public void a(LinkedHashMap urlMap, int defaultUrlMapIndex, int screen, Object... objects) {
        I = urlMap;
        J = defaultUrlMapIndex;
        c = screen;
        a = false;
        o();
    }

    /** Starts playback as the app asks for it, without the mobile-data question. */
    public void startVideo() {
        onEvent(0);
        A();
    }

    /** Releases any other player, then prepares this one's URL; it plays once prepared. */
    public void A() {
        releaseAllVideos();
        current = this;
        a = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                a(false);
                if (K != null) {
                    K.c();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                j();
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
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && b == 3) {
                    q();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && b == 4) {
                    a(false);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    s();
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
                    L = width;
                    M = height;
                    fitTexture();
                }
            }
        });
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fitTexture();
        r();
        try {
            mediaPlayer.setDataSource(JCUtils.getCurrentUrlFromMap(I, J));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setDataSource", e);
            error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Resumes a paused video. */
    public void u() {
        if (mediaPlayer != null) {
            onEvent(4);
            mediaPlayer.start();
            a(true);
        }
    }

    /** Back to the start state: the media player is released, thumb and start button show. */
    public void U() {
        k();
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.k();
        }
    }

    /** User actions. */
    public void onEvent(int type) {
        Log.d(TAG, "onEvent " + type + " state " + b + " screen " + c);
    }

    public int getDuration() {
        if (mediaPlayer == null || b < 3) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setVideoListener(c_2 listener) {
        K = listener;
    }

    public void setShareVisible(int visibility) {
    }

    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) {
            progressBar.setSecondaryProgress(bufferProgress);
        }
    }

    /** Progress 0..100, position and duration in ms, from the progress task. */
    public void a(int progress, int position, int duration) {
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
    public void o() {
        b = 0;
        handler.removeCallbacks(progressTask);
    }

    /** Preparing. */
    public void r() {
        b = 1;
        y();
    }

    /** Playing; showControls shows the controls (resume), else they stay hidden. */
    public void a(boolean showControls) {
        b = 3;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** The first frame is on the screen. */
    public void s() {
        a = true;
    }

    /** Buffering while playing. */
    public void q() {
        b = 4;
    }

    /** Paused. */
    public void p() {
        b = 5;
    }

    /** Error. */
    public void n() {
        b = 7;
        handler.removeCallbacks(progressTask);
    }

    /** Finished. */
    public void m() {
        b = 6;
        handler.removeCallbacks(progressTask);
        progressBar.setProgress(100);
        positionView.setText(durationView.getText());
    }

    /** Progress and times back to zero. */
    public void y() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        positionView.setText(time(0));
        durationView.setText(time(0));
    }

    /** The video played to its end; a full-screen player goes back to its place first. */
    public void j() {
        onEvent(6);
        d();
        m();
        f();
        g();
        e();
        if (K != null) {
            K.e();
        }
    }

    /** Releases the media player and leaves full screen; the player goes back to its normal state. */
    public void k() {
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
        d();
        o();
    }

    private void error(int what, int extra) {
        Log.e(TAG, "onError " + what + " " + extra);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        n();
        if (K != null) {
            K.d();
        }
    }

    /** The question before playing over mobile data; action is the event that asked. */
    public void b(int action) {
    }

    // ---- gesture dialogs, shown by the subclass ----

    public void a(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    public void a(float deltaY, int volumePercent) {
    }

    public void a(int brightnessPercent) {
    }

    /** Dismiss the brightness (e), progress (f) and volume (g) dialogs. */
    public void e() {
    }

    public void f() {
    }

    public void g() {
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
        normalScreen = c;
        normalParent.removeView(this);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        c = 2;
        j.setImageResource(R.drawable.jc_shrink);
        onScreenChanged();
    }

    /** Leaves full screen: the player goes back where it was. */
    public void d() {
        if (c != 2 || normalParent == null) {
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
        c = normalScreen;
        j.setImageResource(R.drawable.jc_enlarge);
        onScreenChanged();
    }

    /** Full screen was entered or left: c is the new screen. */
    protected void onScreenChanged() {
    }

    // ---- input ----

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            String url = JCUtils.getCurrentUrlFromMap(I, J);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            if (b == 0 || b == 7) {
                if (!url.startsWith("file") && !url.startsWith("/") && !onWifi() && !S) {
                    b(0);
                    return;
                }
                onEvent(b == 7 ? 1 : 0);
                if (K != null) {
                    K.f();
                }
                A();
            } else if (b == 3) {
                onEvent(3);
                mediaPlayer.pause();
                p();
            } else if (b == 5) {
                u();
            } else if (b == 6) {
                onEvent(2);
                if (K != null) {
                    K.f();
                }
                A();
            }
        } else if (id == R.id.fullscreen) {
            if (b == 6) {
                return;
            }
            if (c == 2) {
                d();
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
                z = false;
                A = false;
                changeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (c != 2) {
                    break;
                }
                float deltaX = x - downX;
                float deltaY = y - downY;
                int width = getWidth() == 0 ? 1 : getWidth();
                int height = getHeight() == 0 ? 1 : getHeight();
                if (!A && !z && !changeBrightness
                        && (Math.abs(deltaX) > THRESHOLD || Math.abs(deltaY) > THRESHOLD)) {
                    if (Math.abs(deltaX) >= THRESHOLD) {
                        if (b != 7) {
                            A = true;
                            downPosition = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
                        }
                    } else if (downX < width * 0.5f) {
                        changeBrightness = true;
                        downBrightness = brightness();
                    } else {
                        z = true;
                        downVolume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (A) {
                    int duration = getDuration();
                    F = (int) (downPosition + deltaX * duration / width);
                    F = Math.max(0, Math.min(F, duration));
                    a(deltaX, time(F), F, time(duration), duration);
                }
                if (z) {
                    AudioManager audio = audio();
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                            downVolume + (int) (-deltaY * max * 3 / height), 0);
                    a(-deltaY, (int) (downVolume * 100f / (max == 0 ? 1 : max) - deltaY * 300 / height));
                }
                if (changeBrightness) {
                    float level = downBrightness - deltaY * 3 / height;
                    Activity activity = activity();
                    if (activity != null) {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.screenBrightness = Math.max(0.01f, Math.min(1f, level));
                        activity.getWindow().setAttributes(lp);
                    }
                    a((int) (level * 100));
                }
                break;
            case MotionEvent.ACTION_UP:
                touchingProgressBar = false;
                f();
                g();
                e();
                if (A && mediaPlayer != null) {
                    onEvent(12);
                    mediaPlayer.seekTo(F);
                    int duration = getDuration();
                    progressBar.setProgress(F * 100 / (duration == 0 ? 1 : duration));
                }
                if (z) {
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
        if (b == 3 || b == 5) {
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

    /** Keeps the video's aspect (L x M) inside the surface container. */
    private void fitTexture() {
        int width = surfaceContainer.getWidth();
        int height = surfaceContainer.getHeight();
        if (textureView == null || L <= 0 || M <= 0 || width == 0 || height == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        if ((long) L * height > (long) M * width) {
            lp.width = width;
            lp.height = (int) ((long) width * M / L);
        } else {
            lp.height = height;
            lp.width = (int) ((long) height * L / M);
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
        int h = seconds / 3600;
        return h > 0 ? String.format("%d:%02d:%02d", h, seconds / 60 % 60, seconds % 60)
                : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
