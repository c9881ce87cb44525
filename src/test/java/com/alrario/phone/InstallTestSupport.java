package com.alrario.phone;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alrario.download.AppDownloadManager;
import com.alrario.social.UserManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the install, update, media and sharing tests.
 */
public class InstallTestSupport {
    public static final File STUB_APK = new File(StubServer.dataDir(), "apk/alrario-108.apk");

    /**
     * The managers are process-wide: Robolectric's new App of each test gets fresh ones.
     */
    public static void freshManagers(Application app) throws Exception {
        for (Class<?> type : new Class<?>[]{AppInstallManager.class, AppDownloadManager.class, UserManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps the roots of the first app's folders, and each test's app has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UserManager.getInstance().init(app);
        AppInstallManager.init(app);
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("condition not reached");
    }

    public static int count(StubServer server, String request) {
        return (int) server.requests().stream().filter(request::equals).count();
    }

    /** A GET or POST to a host the app names, through the proxy like the app's own calls. */
    public static String http(String url, String postJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (postJson != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(postJson.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * What the device's package manager reads from the APK at path: the package its manifest names
     * and the certificate it is signed with (Robolectric's parser can't collect certificates, so the
     * JVM's jar verifier reads it). The installed app gets that certificate too when sameSigner.
     */
    public static void registerArchive(Application app, String path, boolean sameSigner) throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(STUB_APK.getPath(), 0);
        Signature signer;
        try (JarFile jar = new JarFile(STUB_APK, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes();
            }
            signer = new Signature(entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0).getEncoded());
        }
        archive.signatures = new Signature[]{signer};
        shadowOf(pm).setPackageArchiveInfo(path, archive);
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{sameSigner ? signer : new Signature("cafe")};
    }
}
