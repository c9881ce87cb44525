/*
 * Tests the ad card, the bottom-sheet ad dialog, the banner and the image ad dialog fragment,
 * hosted in an AppCompat activity. setUp clears the singletons and stores two one-ad configs: "FB"
 * (sdkType 2) and "IM" (sdkType 3, with a numeric placement). The shared AdDialogListener appends
 * each callback to heard. Each test builds a view or dialog for one of those ids, drives the main
 * looper by idling or advancing its clock, and then checks child views, visibility, texts and the
 * recorded events.
 */
package com.alsatec.fineadsdk;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.ui.ADCardLayout;
import com.alsatec.fineadsdk.ui.AdBottomSheetDialog;
import com.alsatec.fineadsdk.ui.AdDialogListener;
import com.alsatec.fineadsdk.ui.FineAdBanner;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alsatec.fineadsdk.AdTestSupport.await;
import static com.alsatec.fineadsdk.AdTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25: the ad card, the bottom-sheet ad dialog and the image ad dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdViewsTest {
    /**
     * The theme is set before super.onCreate, because AppCompat views need an AppCompat theme
     * applied when the activity creates its window.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private Host host;
    private final List<String> heard = new ArrayList<>();
    /**
     * Load and click events carry the ad's adId, so a test can check that the ad clicked is the ad
     * that was loaded.
     */
    private final AdDialogListener listener = new AdDialogListener() {
        @Override
        public void onAdLoad(AdInfoBase adInfo) {
            heard.add("load:" + adInfo.adId);
        }

        @Override
        public void onAdClick(AdInfoBase adInfo) {
            heard.add("click:" + adInfo.adId);
        }

        @Override
        public void onAdClosed(AdInfoBase adInfo) {
            heard.add("closed");
        }
    };

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSingletons();
        // setup() takes the activity through create, start and resume, so dialogs and fragments
        // can be shown on it.
        host = Robolectric.buildActivity(Host.class).setup().get();
        AdInfoCache cache = AdInfoCache.getInstance(host);
        cache.putAdInfo(config("FB", 1, 0, 2, "fb_card"));
        // A numeric placement, unlike the "not-a-number" one in the loader test, so this config
        // can fill a card instead of failing.
        cache.putAdInfo(config("IM", 1, 0, 3, "1500000099"));
    }

    /**
     * Throws if the id is missing from root (null) or the view is not a TextView
     * (ClassCastException).
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    @Test
    public void cardShowsTheAdsLayoutByTypeAndTheme() {
        // The card is inflated inside the image-ad dialog layout, so it gets that layout's parent
        // and attributes rather than being built bare.
        View dialog = LayoutInflater.from(host).inflate(R.layout.fine_dialog_image_ad, null);
        ADCardLayout card = (ADCardLayout) dialog.findViewById(R.id.ad_layout);
        card.setAdDialogListener(listener);
        card.setFineAdId("FB");
        shadowOf(Looper.getMainLooper()).idle();
        // The card shows the sdkType 2 layout, and its title contains the placement string.
        assertTrue(text(card, R.id.ad_title_fb).toString().contains("fb_card"));
        // heard.get(0) is "load:<adId>", and substring(5) drops the five characters of "load:",
        // leaving the id that was shown.
        String shownId = heard.get(0).substring(5);
        // Clicking the card's first child reports a click with the same id. The looper is idled in
        // case the callback is posted.
        card.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("load:" + shownId, "click:" + shownId), heard);

        // Setting dark before the second id: the card swaps its child (it still has one), uses the
        // sdkType 3 layout, and that child's background is the opaque colour 0xFF212121.
        card.dark = true;
        card.setFineAdId("IM");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, card.getChildCount());
        assertEquals(0xFF212121, ((ColorDrawable) card.getChildAt(0).getBackground()).getColor());
        assertTrue(text(card, R.id.ad_title_inmobi).length() > 0);
    }

    @Test
    public void bottomSheetHidesEmptyTextsLoadsOnceShownAndCloses() throws Exception {
        // Empty title and content strings hide the title and the divider line.
        AdBottomSheetDialog bare = new AdBottomSheetDialog(host, "FB", "", "", 0);
        assertEquals(View.GONE, bare.findViewById(R.id.dialog_title).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.dialog_line).getVisibility());

        AdBottomSheetDialog dialog = new AdBottomSheetDialog(host, "FB", "Title", "", 0);
        // With a title but empty content, only the content view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_content).getVisibility());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ADCardLayout card = (ADCardLayout) dialog.findViewById(R.id.ad_layout);
        // The card stays empty until the dialog is shown, so building the dialog does not load an
        // ad.
        assertEquals(0, card.getChildCount());
        dialog.setDialogListener(listener);
        dialog.show();
        // await idles and sleeps in 20 ms steps until the card has its child, and fails after 5 s.
        await(() -> card.getChildCount() == 1);
        assertNotNull(card.findViewById(R.id.ad_title_fb));
        // Showing the dialog triggers exactly one load event.
        assertEquals(1, heard.size());
        // Clicking the close button dismisses the dialog.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bannerHoldsOnlyTheLatestAdView() {
        FineAdBanner banner = new FineAdBanner(host) {};
        View latest = new View(host);
        // The second setAdView removes the first view, leaving only the latest as the banner's
        // single child.
        banner.setAdView(new View(host));
        banner.setAdView(latest);
        assertEquals(1, banner.getChildCount());
        assertSame(latest, banner.getChildAt(0));
    }

    @Test
    public void imageDialogCountsDownBeforeItsCloseButtonShows() {
        ImageAdDialogFragment fragment = ImageAdDialogFragment.newInstance("FB", "Title", "Summary", 0, false, listener);
        fragment.show(host.getSupportFragmentManager(), "ads");
        // show() commits a fragment transaction, and idling runs it, so getView() is not null on
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();
        View close = root.findViewById(R.id.dialog_ad_close);
        List<String> counts = new ArrayList<>();
        // Each pass checks the close button is still hidden, records the countdown text, then
        // advances the looper clock by one second. The texts run 5, 4, 3, 2, 1.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, close.getVisibility());
            counts.add(text(root, R.id.dialog_ad_close_text).toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), counts);
        // After the sixth second the close button becomes visible, and the summary and ad title
        // are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("Summary", text(root, R.id.dialog_ad_summary).toString());
        assertTrue(text(root, R.id.ad_title_fb).length() > 0);
        // Clicking close dismisses the fragment. After idling it is no longer added to the
        // activity.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }
}
