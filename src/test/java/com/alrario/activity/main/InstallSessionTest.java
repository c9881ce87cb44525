/*
 * Checks work that starts without user input. After the home opens: the app-open report, session
 * token, version info, APK download, domain list and app-list report. After an account's
 * motivateType rises: a forced environment check. All traffic goes through a class-wide StubServer
 * proxy; request counts are compared with values taken before each action, and installOf reads the
 * server's install record for a session token to see what was reported.
 */
package com.alrario.activity.main;

import android.app.Application;

import com.alrario.App;
import com.alrario.data.network.bean.UserAccount;
import com.alrario.phone.AppInstallManager;
import com.alrario.phone.entity.AppVersionInfo;
import com.alrario.social.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static com.alrario.phone.InstallTestSupport.http;
import static org.junit.Assert.assertEquals;

/**
 * Job 7's install part: the session setup two seconds after the home opens, and the environment
 * check that follows a level rise.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallSessionTest {
    private static StubServer server;
    private Application app;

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
        app = RuntimeEnvironment.getApplication();
        freshManagers(app);
    }

    @Test
    public void sessionSetupHearsOfTheIdAndVersionThenReports() throws Exception {
        // Baselines taken before the home is built, because earlier tests in the class add to the
        // same counters.
        int opens = count(server, "POST api.videoapp.example/app/open");
        int downloads = count(server, "GET download.videoapp.example/apk/alrario-108.apk");
        int appLists = count(server, "POST api.videoapp.example/app/apps");
        Robolectric.buildActivity(AlraRioActivity.class).setup();
        // the listener hears of the id (the session token): traceEnterApp reports the app open
        await(() -> count(server, "POST api.videoapp.example/app/open") == opens + 1);
        // The session token must equal the id stored under adid_key in adid_settings.
        assertEquals(app.getSharedPreferences("adid_settings", 0).getString("adid_key", null),
                App.getInstance().getSessionToken());
        // and of the version info, which starts the APK download
        AppVersionInfo info = AppInstallManager.getInstance(app).getAppVersionInfo();
        // Version 108 matches the APK file whose download is awaited next.
        assertEquals(108, info.getLatestVersionCode());
        await(() -> count(server, "GET download.videoapp.example/apk/alrario-108.apk") == downloads + 1);
        // the domain list points media at the media host; the install and the app list are reported
        assertEquals("http://media.videoapp-cdn.example/media/a.png", App.getInstance().getDomainConfig().resolve("media/a.png"));
        await(() -> count(server, "POST api.videoapp.example/app/apps") == appLists + 1);
        // The install record keyed by the session token must carry the app's package name.
        JsonObject install = installOf(App.getInstance().getSessionToken());
        assertEquals("com.alrario", install.getAsJsonObject("install").get("packageName").getAsString());
    }

    @Test
    public void levelRiseForcesAnEnvironmentCheck() throws Exception {
        // Waits until start-up has fetched version info before taking the env baseline.
        await(() -> AppInstallManager.getInstance(app).getAppVersionInfo() != null);
        int checks = count(server, "POST api.videoapp.example/app/env");
        // Saving motivateType 0 and then 2 is a level rise, which must post one env check and
        // raise the record's level to 2.
        UserManager.getInstance().saveAccount(app, new Gson().fromJson("{\"motivateType\":0}", UserAccount.class));
        UserManager.getInstance().saveAccount(app, new Gson().fromJson("{\"motivateType\":2}", UserAccount.class));
        await(() -> count(server, "POST api.videoapp.example/app/env") == checks + 1);
        String gaid = App.getInstance().getSessionToken();
        await(() -> installOf(gaid).get("level").getAsInt() == 2);
    }

    /**
     * Fetches the server's installs map (http with a null second argument) and returns the entry
     * for that id; checked exceptions become IllegalStateException so the method can run inside
     * await lambdas.
     */
    private static JsonObject installOf(String gaid) {
        try {
            return JsonParser.parseString(http("http://api.videoapp.example/app/installs", null))
                    .getAsJsonObject().getAsJsonObject(gaid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
