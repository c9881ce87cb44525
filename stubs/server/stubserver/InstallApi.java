package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Install tracking on the app API (AppInstallManager): the environment check answers the published
 * version (with its APK to download) and the media domain list; installs and app lists are kept per
 * advertising id. Also serves the media (/media/...) and APK (/apk/...) files of stubs/data for any
 * host. The first published version and the domains come from stubs/data/install.json; POST
 * /app/version publishes another one.
 */
public class InstallApi {
    private JsonObject published;
    private final String apkBase;
    private final JsonArray domains = new JsonArray();
    private final Map<String, JsonObject> installs = new LinkedHashMap<>();

    public InstallApi(StubServer server) {
        JsonObject data;
        try {
            data = JsonParser.parseString(StubServer.readData("install.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        published = data.getAsJsonObject("version");
        apkBase = data.get("apkBase").getAsString();
        for (JsonElement domain : data.getAsJsonArray("domains")) {
            JsonObject item = new JsonObject();
            item.add("domain", domain);
            domains.add(item);
        }
        server.route("POST", "/app/env", this::env);
        server.route("POST", "/app/install", r -> record(r, "install"));
        server.route("POST", "/app/apps", r -> record(r, r.json().getAsJsonObject().get("motivated").getAsBoolean()
                ? "motivatedApps" : "apps"));
        server.route("POST", "/app/version", this::publish);
        server.route("GET", "/app/installs", r -> StubServer.Response.json(installs()));
        server.routePrefix("GET", "/media/", r -> file("media", r.path, null));
        server.routePrefix("GET", "/apk/", r -> file("apk", r.path, "application/vnd.android.package-archive"));
    }

    /** What is known of one install, made on its first call. */
    private JsonObject install(JsonObject request) {
        return installs.computeIfAbsent(request.get("gaid").getAsString(), gaid -> {
            JsonObject install = new JsonObject();
            install.addProperty("envChecks", 0);
            return install;
        });
    }

    /**
     * The version for the caller's versionCode: the update window only for an older one, the
     * download URL and size of the APK unless it is a store upgrade.
     */
    private synchronized StubServer.Response env(StubServer.Request r) throws IOException {
        JsonObject request = r.json().getAsJsonObject();
        JsonObject install = install(request);
        install.addProperty("envChecks", install.get("envChecks").getAsInt() + 1);
        install.add("level", request.get("level"));
        install.add("loggedIn", request.get("loggedIn"));

        JsonObject version = new JsonObject();
        int latest = published.get("latestVersionCode").getAsInt();
        boolean gpUpgrade = published.get("gpUpgrade").getAsBoolean();
        version.addProperty("latestVersionCode", latest);
        version.add("minAvailableVersion", published.get("minAvailableVersion"));
        version.add("versionDescription", published.get("versionDescription"));
        version.addProperty("gpUpgrade", gpUpgrade);
        version.addProperty("showUpdateWindow", published.get("showUpdateWindow").getAsBoolean()
                && request.get("versionCode").getAsInt() < latest);
        if (!gpUpgrade && published.has("apk")) {
            String apk = published.get("apk").getAsString();
            version.addProperty("downloadUrl", apkBase + apk);
            version.addProperty("size", new File(StubServer.dataDir(), "apk/" + apk).length());
        }
        JsonObject reply = new JsonObject();
        reply.add("version", version);
        reply.add("domains", domains);
        return StubServer.Response.json(reply.toString());
    }

    private synchronized StubServer.Response record(StubServer.Request r, String what) {
        JsonObject request = r.json().getAsJsonObject();
        install(request).add(what, request);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("message", "ok");
        return StubServer.Response.json(reply.toString());
    }

    private synchronized StubServer.Response publish(StubServer.Request r) {
        published = r.json().getAsJsonObject();
        return StubServer.Response.json(published.toString());
    }

    /** Per advertising id: env check count, last level, the install report and app lists. */
    public synchronized Map<String, JsonObject> installs() {
        return new LinkedHashMap<>(installs);
    }

    private static StubServer.Response file(String folder, String path, String contentType) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(new File(StubServer.dataDir(), folder), name);
        if (name.isEmpty() || !file.isFile()) {
            return StubServer.Response.status(404);
        }
        if (contentType == null) {
            contentType = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        return StubServer.Response.file(file, contentType);
    }
}
