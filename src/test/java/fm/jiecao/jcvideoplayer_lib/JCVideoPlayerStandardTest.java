/*
 * Tests the standard player UI, inflated from the app's layout_content_video into a plain
 * Activity. ShadowMediaPlayer reports a 3000 ms duration with no preparation delay, so preparing
 * finishes on the next idle and playback ends once the looper clock passes 3 s. The listener
 * records share, start, duration, error, complete and click into calls. Tests drive setUp,
 * startVideo, clicks, touches and the looper, then check currentState, visibility, progress and
 * drawable resource ids. The states the assertions expect are: 0 before start, 1 while preparing,
 * 3 playing, 5 paused, 6 completed and 7 failed.
 */
package fm.jiecao.jcvideoplayer_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player's own UI, hosted as the feed hosts it: the app's layout_content_video. */
@RunWith(RobolectricTestRunner.class)
public class JCVideoPlayerStandardTest {
    /**
     * The same string is the data source that failingSourceShowsErrorButton registers its
     * IOException for.
     */
    private static final String URL = "http://media.cdn-host.example/v/1.mp4";
    private Activity activity;
    private JCVideoPlayerStandard player;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // The flag is static and mobileDataAsksBeforePlaying sets it, so it is reset here for the
        // tip dialog to appear again.
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
        // MediaInfo(duration 3000 ms, preparation delay 0).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Throws ClassCastException if the layout's root is not a JCVideoPlayerStandard.
        player = (JCVideoPlayerStandard) LayoutInflater.from(activity)
                .inflate(com.alrario.R.layout.layout_content_video, null);
        activity.setContentView(player);
        player.setVideoListener(new JCVideoPlayer.VideoListener() {
            public void a() { }
            public void onDurationUpdate(int duration) { calls.add("duration " + duration); }
            public void onShare(int type) { calls.add("share " + type); }
            public void b() { }
            public void onStartPlay() { calls.add("start"); }
            public void onPlayError() { calls.add("error"); }
            public void onAutoComplete() { calls.add("complete"); }
            public void onClickPlay() { calls.add("click"); }
            public View getAdView(ViewGroup parent) { return null; }
            public void g() { }
        });
    }

    @After
    public void tearDown() {
        // Both calls clean up static and timer state that would otherwise carry into the next
        // test's player.
        JCVideoPlayer.releaseAllVideos();
        player.cancelDismissTimer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resId(ImageView view) {
        // Compares which drawable resource an ImageView was given, since Drawables cannot be
        // compared directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesAndEndsWithReplayAndShare() {
        player.setUp(URL, false, 0, "A video");
        player.startVideo();
        // Right after startVideo the player is preparing (1), with the loading spinner and the
        // thumbnail still shown.
        assertEquals(1, player.currentState);
        assertEquals(View.VISIBLE, player.loadingProgress.getVisibility());
        assertEquals(View.VISIBLE, player.thumbImage.getVisibility());

        // Idling completes the zero-delay preparation, and playback starts (3).
        idle();
        assertEquals(3, player.currentState);
        assertEquals(View.INVISIBLE, player.thumbImage.getVisibility());
        assertEquals(View.GONE, player.startButton.getVisibility());
        // onStartPlay comes before onDurationUpdate, which carries the 3000 ms given to the
        // shadow.
        assertEquals("[start, duration 3000]", calls.toString());

        // A click while playing pauses (5) and shows the bottom bar and the play icon. A second
        // click resumes (3).
        player.startButton.performClick();
        assertEquals(5, player.currentState);
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());
        assertEquals(View.VISIBLE, player.startButton.getVisibility());
        assertEquals(R.drawable.jc_click_play_selector, resId(player.startButton));
        player.startButton.performClick();
        assertEquals(3, player.currentState);

        // 3100 ms is past the 3000 ms duration, so playback completes. The progress bar ends at
        // 100 and the end layout shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(6, player.currentState);
        assertEquals(100, player.bottomProgress.getProgress());
        assertEquals(View.VISIBLE, player.videoEndLayout.getVisibility());
        assertTrue(calls.contains("complete"));

        // calls now holds start, duration 3000 and complete, so these three calls land at indexes
        // 3 to 5. The two share views report types 4 and 1. Replay hides the end layout and goes
        // back to preparing (1).
        player.shareWhatsappView.performClick();
        player.shareFbView.performClick();
        player.replayButton.performClick();
        assertEquals(View.GONE, player.videoEndLayout.getVisibility());
        assertEquals(1, player.currentState);
        assertEquals("[share 4, share 1, click]", calls.subList(3, 6).toString());
    }

    @Test
    public void failingSourceShowsErrorButton() {
        // The shadow makes setting this URL as the source throw, so startVideo ends at 7 without
        // idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("gone"));
        player.setUp(URL, false, 0, "A video");
        player.startVideo();
        assertEquals(7, player.currentState);
        assertEquals(View.VISIBLE, player.startButton.getVisibility());
        assertEquals(R.drawable.jc_click_error_selector, resId(player.startButton));
        assertEquals(View.INVISIBLE, player.loadingProgress.getVisibility());
        // Only onPlayError fires; onStartPlay never does.
        assertEquals("[error]", calls.toString());
    }

    @Test
    public void tapTogglesControlsThatHideAfterTwoAndAHalfSeconds() throws InterruptedException {
        player.setUp(URL, false, 0, "A video");
        player.startVideo();
        idle();
        // Once playing, the controls start hidden (INVISIBLE).
        assertEquals(View.INVISIBLE, player.bottomContainer.getVisibility());

        View surface = player.findViewById(R.id.surface_container);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and point make a tap with no movement, which shows the
        // bottom bar.
        player.onTouch(surface, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.onTouch(surface, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());

        // Real sleeps rather than idleFor: the hide is expected to follow wall-clock time. It is
        // checked at 2 s (still shown) and 3 s (hidden), either side of 2.5 s.
        Thread.sleep(2000);
        idle();
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());
        Thread.sleep(1000);
        idle();
        assertEquals(View.INVISIBLE, player.bottomContainer.getVisibility());
        // Once the bar hides, the thin bottom progress bar is shown in its place.
        assertEquals(View.VISIBLE, player.bottomProgress.getVisibility());
    }

    @Test
    public void thumbTapWithoutUrlShowsToast() {
        // With an empty URL, tapping the thumbnail only shows the no_url toast, and the state
        // stays 0.
        player.setUp("", false, 0, "No source");
        player.thumbImage.performClick();
        assertEquals(activity.getString(R.string.no_url), ShadowToast.getTextOfLatestToast());
        assertEquals(0, player.currentState);
    }

    @Test
    public void gestureDialogsClampToZeroToHundred() {
        player.setUp(URL, false, 0, "A video");
        // 45000 of 180000 ms gives 45000 * 100 / 180000 = 25 on the progress bar. The text shows "
        // / " plus the total time.
        player.showProgressDialog(1f, "00:45", 45000, "03:00", 180000);
        assertEquals(25, player.durationProgressBar.getProgress());
        assertEquals(" / 03:00", player.durationText.getText().toString());
        assertTrue(player.progressDialog.isShowing());

        // Volume is clamped: 130 shows 100%, and -20 shows 0% with an empty bar and the muted
        // icon.
        player.showVolumeDialog(1f, 130);
        assertEquals("100%", player.volumeText.getText().toString());
        player.showVolumeDialog(-1f, -20);
        assertEquals("0%", player.volumeText.getText().toString());
        assertEquals(0, player.volumeProgressBar.getProgress());
        assertEquals(R.drawable.jc_close_volume, shadowOf(player.volumeImageTip.getBackground()).getCreatedFromResId());

        // Brightness is clamped the same way: 140 shows 100%, and -8 gives an empty bar.
        player.showBrightnessDialog(140);
        assertEquals("100%", player.brightnessText.getText().toString());
        player.showBrightnessDialog(-8);
        assertEquals(0, player.brightnessProgressBar.getProgress());
    }

    @Test
    public void batteryIconFollowsLevelAndClockShows() {
        // Level 7 of scale 50 is 14%, which the player shows with jc_battery_level_10. The
        // broadcast is sticky, so a receiver registered later during setUp still gets it.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 7);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        activity.sendStickyBroadcast(battery);
        player.setUp(URL, false, 0, "A video");
        idle();
        assertEquals(R.drawable.jc_battery_level_10, shadowOf(player.batteryLevel.getBackground()).getCreatedFromResId());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), player.currentTimeView.getText().toString());
    }

    @Test
    public void fullScreenShowsBatteryAndClockWithoutTheBottomBarUntilLeft() {
        // The player is moved into a FrameLayout, so the test can check it returns to that same
        // parent after full screen ends.
        FrameLayout page = new FrameLayout(activity);
        ((ViewGroup) player.getParent()).removeView(player);
        page.addView(player);
        activity.setContentView(page);
        player.setUp(URL, false, 0, "A video");
        player.startVideo();
        idle();
        // In full screen (screen 2), the battery and clock row shows, both bottom bars are gone
        // and the button shows the shrink icon.
        player.fullscreenButton.performClick();
        assertEquals(2, player.currentScreen);
        assertTrue(player.isFullScreen);
        assertEquals(View.VISIBLE, player.batteryTimeLayout.getVisibility());
        assertEquals(View.GONE, player.bottomContainer.getVisibility());
        assertEquals(View.GONE, player.bottomProgress.getVisibility());
        assertEquals(R.drawable.jc_shrink, resId(player.fullscreenButton));

        // Leaving full screen restores screen 0, the bottom bar and the enlarge icon, and playback
        // keeps going (3).
        player.fullscreenButton.performClick();
        assertEquals(0, player.currentScreen);
        assertEquals(false, player.isFullScreen);
        assertEquals(View.GONE, player.batteryTimeLayout.getVisibility());
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());
        assertEquals(R.drawable.jc_enlarge, resId(player.fullscreenButton));
        assertEquals(3, player.currentState);

        // Entering full screen again and letting playback end (3100 ms) returns the player to
        // page. Screen goes back to 0 and the window's FLAG_FULLSCREEN is cleared.
        player.fullscreenButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(6, player.currentState);
        assertEquals(page, player.getParent());
        assertEquals(0, player.currentScreen);
        assertEquals(false, player.isFullScreen);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void mobileDataAsksBeforePlaying() {
        player.setUp(URL, false, 0, "A video");
        // Tapping start without startVideo first shows the tips_not_wifi dialog, and the player
        // stays at 0.
        player.startButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, player.currentState);
        assertEquals(activity.getString(R.string.tips_not_wifi), shadowOf(dialog).getMessage().toString());

        // The positive button starts playback, which reaches 3 after idling, and sets the static
        // flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, player.currentState);
        assertTrue(JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED);
    }
}
