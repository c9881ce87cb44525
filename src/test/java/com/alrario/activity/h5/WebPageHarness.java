package com.alrario.activity.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrario.R;
import com.alrario.phone.InstallTestSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen opened as the app opens it, with the stub server behind it; links are driven
 * through the WebView's client and the page's script calls through the bridge object.
 */
public abstract class WebPageHarness {
    static final String URL = "https://www.videoapp.example/events";
    static StubServer server;
    ActivityController<AlraRioWebViewActivity> controller;
    AlraRioWebViewActivity activity;
    WebChromeClientFragment page;
    WebView web;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        InstallTestSupport.freshManagers(RuntimeEnvironment.getApplication());
    }

    /** Opens the page as the home does (request 1004) and binds the screen's parts. */
    void open(String title) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        AlraRioWebViewActivity.start(caller, URL, title);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1004, started.requestCode);
        assertSame(started.intent, shadowOf(caller).getNextStartedActivity());
        bind(started.intent);
    }

    void bind(Intent intent) {
        controller = Robolectric.buildActivity(AlraRioWebViewActivity.class, intent).setup();
        activity = controller.get();
        page = (WebChromeClientFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        web = (WebView) activity.findViewById(R.id.web_view);
    }

    boolean go(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    ShadowWebView shadowWeb() {
        return shadowOf(web);
    }

    /** Runs the main looper until the condition holds (10 s at most); the condition is asked once a turn. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle(0);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page's script calls the bridge on the WebView's own thread, not the main one. */
    static <T> T fromBridgeThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

}
