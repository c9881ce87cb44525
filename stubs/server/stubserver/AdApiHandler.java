package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad SDK's config server (AdApi, under http://ads-server.example/Ads/): ad, feed and COS configs
 * from stubs/data/ads.json, answered for the ids asked (status 0 when none of them is known). It
 * keeps the user actions that AdConfigFetcher.collectUserAction posts and the ad events that the app
 * posts with ApiClient.reportAdInfo.
 */
public class AdApiHandler {
    private final Map<String, JsonObject> ads = new LinkedHashMap<>();
    private final Map<String, JsonArray> feeds = new LinkedHashMap<>();
    private final Map<String, JsonObject> cos = new LinkedHashMap<>();
    private final List<JsonObject> userActions = new ArrayList<>();
    private final List<JsonObject> adEvents = new ArrayList<>();

    public AdApiHandler(StubServer server) {
        JsonObject data;
        try {
            data = JsonParser.parseString(StubServer.readData("ads.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : data.getAsJsonArray("ads")) {
            ads.put(e.getAsJsonObject().get("fineAdvancedAdId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("feeds")) {
            feeds.put(e.getAsJsonObject().get("feedId").getAsString(), e.getAsJsonObject().getAsJsonArray("adIds"));
        }
        for (JsonElement e : data.getAsJsonArray("cos")) {
            cos.put(e.getAsJsonObject().get("fineExAdId").getAsString(), e.getAsJsonObject());
        }
        server.route("GET", "/Ads/config", this::config);
        server.route("GET", "/Ads/feeds", this::feeds);
        server.route("GET", "/Ads/cos", this::cos);
        server.route("POST", "/Ads/action", this::action);
        server.route("POST", "/ad/report", this::report);
        server.route("GET", "/Ads/actions", r -> StubServer.Response.json(userActions()));
        server.route("GET", "/ad/events", r -> StubServer.Response.json(adEvents()));
    }

    private static String[] ids(StubServer.Request r) {
        String ids = r.query.get("ids");
        return ids == null || ids.isEmpty() ? new String[0] : ids.split(",");
    }

    private static StubServer.Response reply(JsonArray data) {
        JsonObject reply = ok();
        if (data.size() == 0) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "no config for these ids");
        }
        reply.add("data", data);
        return StubServer.Response.json(reply.toString());
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("message", "ok");
        return reply;
    }

    private synchronized StubServer.Response config(StubServer.Request r) {
        JsonArray data = new JsonArray();
        for (String id : ids(r)) {
            if (ads.containsKey(id)) {
                data.add(ads.get(id));
            }
        }
        return reply(data);
    }

    private synchronized StubServer.Response feeds(StubServer.Request r) {
        JsonArray data = new JsonArray();
        for (String id : ids(r)) {
            JsonArray adIds = feeds.get(id);
            if (adIds == null) {
                continue;
            }
            JsonArray adInfos = new JsonArray();
            for (JsonElement adId : adIds) {
                adInfos.add(ads.get(adId.getAsString()));
            }
            JsonObject group = new JsonObject();
            group.addProperty("feedId", Integer.parseInt(id));
            group.add("adInfos", adInfos);
            data.add(group);
        }
        return reply(data);
    }

    private synchronized StubServer.Response cos(StubServer.Request r) {
        JsonArray data = new JsonArray();
        for (String id : ids(r)) {
            if (cos.containsKey(id)) {
                data.add(cos.get(id));
            }
        }
        return reply(data);
    }

    private synchronized StubServer.Response action(StubServer.Request r) {
        JsonObject action = r.json().getAsJsonObject();
        action.addProperty("pkg", r.query.get("pkg"));
        userActions.add(action);
        return StubServer.Response.json(ok().toString());
    }

    private synchronized StubServer.Response report(StubServer.Request r) {
        JsonObject batch = r.json().getAsJsonObject();
        for (JsonElement e : batch.getAsJsonArray("adInfos")) {
            JsonObject event = e.getAsJsonObject();
            event.add("userId", batch.get("userId"));
            adEvents.add(event);
        }
        return StubServer.Response.json(ok().toString());
    }

    /** The user actions posted so far, oldest first (also at GET /Ads/actions). */
    public synchronized List<JsonObject> userActions() {
        return new ArrayList<>(userActions);
    }

    /** The ad events posted so far, oldest first, each with the userId of its batch (also at GET /ad/events). */
    public synchronized List<JsonObject> adEvents() {
        return new ArrayList<>(adEvents);
    }
}
