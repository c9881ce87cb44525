package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app's own API (ApiClient, under http://api.videoapp.example/): users and their tokens,
 * coins, today's views and rewards, the new-user gift, the daily check-in and lottery, push
 * tokens, app opens, SafetyNet nonces and attestations, offer launches, lucky tasks, reward ads,
 * uploads and review records, all kept in memory from the calls made; the content catalogue comes
 * from stubs/data/contents.json. Calls that touch an account need "Authorization: Bearer <token>".
 */
public class AppApi {
    static final int GIFT_COINS = 500;
    static final int CHECK_IN_COINS = 20;
    static final int LOTTERY_COINS = 10;
    static final int LUCKY_MONEY = 50;
    static final int CLICK_COINS = 5;
    static final int REWARD_AD_COINS = 15;
    static final String HOST = "http://api.videoapp.example";

    private static AppApi current;

    /** One account. Today's counters restart when the day changes. */
    public static class User {
        public final String accountId;
        public String accessToken;
        public String refreshToken;
        public int motivateType;
        public int coins;
        public boolean giftTaken;
        public String checkInDay;
        public String lotteryDay;
        public String day = today();
        public int todayCoins;
        public int todayViews;
        public boolean clickTaskOpen;
        public final Set<Integer> rewardedContents = new HashSet<>();
        public final Set<String> luckyOffers = new HashSet<>();

        User(String accountId) {
            this.accountId = accountId;
        }

        void rollDay() {
            if (!today().equals(day)) {
                day = today();
                todayCoins = 0;
                todayViews = 0;
            }
        }

        void earn(int amount) {
            rollDay();
            coins += amount;
            todayCoins += amount;
        }
    }

    private final Map<Integer, JsonObject> contents = new LinkedHashMap<>();
    private final Map<String, User> usersByClientToken = new LinkedHashMap<>();
    private final Map<String, User> usersByAccessToken = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Push token by session token. */
    public final Map<String, String> pushTokens = new LinkedHashMap<>();
    public final List<Map<String, String>> appOpens = new ArrayList<>();
    /** Server nonces handed out, by session token. */
    public final Map<String, List<String>> nonces = new LinkedHashMap<>();
    public final List<JsonObject> attestations = new ArrayList<>();
    public final List<JsonObject> offerReports = new ArrayList<>();
    public final List<JsonObject> luckyClicks = new ArrayList<>();
    public final List<JsonObject> rewardReports = new ArrayList<>();
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final List<JsonObject> reviewRecords = new ArrayList<>();

    public AppApi(StubServer server) {
        try {
            for (JsonElement e : JsonParser.parseString(StubServer.readData("contents.json")).getAsJsonArray()) {
                contents.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route("POST", "/user/token", this::register);
        server.route("GET", "/user/account", r -> withUser(r, this::account));
        server.route("GET", "/user/view_status", r -> withUser(r, this::viewStatus));
        server.route("POST", "/user/gift", r -> withUser(r, this::gift));
        server.route("POST", "/user/check_in", r -> withUser(r, this::checkIn));
        server.route("POST", "/user/lottery", r -> withUser(r, this::lottery));
        server.route("GET", "/content/ids", r -> StubServer.Response.json(new ArrayList<>(contents.keySet())));
        server.route("GET", "/content/list", this::contentList);
        server.route("POST", "/content/view", r -> withUser(r, this::contentView));
        server.route("POST", "/push/token", this::pushToken);
        server.route("POST", "/app/open", this::appOpen);
        server.route("POST", "/safety/nonce", this::nonce);
        server.route("POST", "/safety/attest", this::attest);
        server.route("POST", "/offer/active", this::offerActive);
        server.route("POST", "/lucky/task", r -> withUser(r, this::luckyTask));
        server.route("POST", "/lucky/click", r -> withUser(r, this::luckyClick));
        server.route("POST", "/reward/ad", r -> withUser(r, this::rewardAd));
        server.route("POST", "/file/upload", this::upload);
        server.routePrefix("GET", "/uploads/", this::uploaded);
        server.route("POST", "/review/record", this::reviewRecord);
        current = this;
    }

    /** The API of the server started last. */
    public static AppApi current() {
        return current;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    interface UserCall {
        StubServer.Response handle(StubServer.Request request, User user) throws Exception;
    }

    private synchronized StubServer.Response withUser(StubServer.Request r, UserCall call) throws Exception {
        String auth = r.header("Authorization");
        User user = auth == null ? null : usersByAccessToken.get(auth.replaceFirst("^Bearer ", ""));
        if (user == null) {
            return reply(401, 0, "not signed in", null);
        }
        user.rollDay();
        return call.handle(r, user);
    }

    /** {"status":..,"message":..,"data":..} with that HTTP status. */
    static StubServer.Response reply(int httpStatus, int status, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.add("data", StubServer.GSON.toJsonTree(data));
        return new StubServer.Response(httpStatus, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static StubServer.Response ok(Object data) {
        return reply(200, 1, "ok", data);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The same client token (a guest's own, or Google's) always maps to the same account; tokens are new each time. */
    private synchronized StubServer.Response register(StubServer.Request r) {
        Map<String, String> form = r.form();
        String token = form.get("token");
        if (empty(token)) {
            return reply(400, 0, "token missing", null);
        }
        User user = usersByClientToken.get(token);
        if (user == null) {
            user = new User("u" + (users.size() + 1));
            users.put(user.accountId, user);
            usersByClientToken.put(token, user);
        } else {
            usersByAccessToken.remove(user.accessToken);
        }
        user.motivateType = Math.max(user.motivateType, Integer.parseInt(form.getOrDefault("motivateType", "0")));
        user.accessToken = UUID.randomUUID().toString();
        user.refreshToken = UUID.randomUUID().toString();
        usersByAccessToken.put(user.accessToken, user);
        JsonObject json = new JsonObject();
        json.addProperty("accountId", user.accountId);
        json.addProperty("accessToken", user.accessToken);
        json.addProperty("refreshToken", user.refreshToken);
        return StubServer.Response.json(json);
    }

    private StubServer.Response account(StubServer.Request r, User user) {
        int level = 1 + user.coins / 1000;
        JsonObject json = new JsonObject();
        json.addProperty("accountId", user.accountId);
        json.addProperty("coins", user.coins);
        json.addProperty("todayCoins", user.todayCoins);
        json.addProperty("motivateType", user.motivateType);
        json.addProperty("newUserGiftAvailable", !user.giftTaken);
        json.addProperty("quizLevel", level);
        json.addProperty("quizLevelDesc", "You are at Level " + level + ". Earn " + (level * 1000 - user.coins)
                + " more coins to reach Level " + (level + 1) + ".");
        return StubServer.Response.json(json);
    }

    private StubServer.Response viewStatus(StubServer.Request r, User user) {
        JsonObject json = new JsonObject();
        json.addProperty("todayViewCount", user.todayViews);
        return StubServer.Response.json(json);
    }

    private StubServer.Response gift(StubServer.Request r, User user) {
        if (user.giftTaken) {
            return reply(409, 0, "gift already taken", null);
        }
        user.giftTaken = true;
        user.earn(GIFT_COINS);
        return ok(GIFT_COINS);
    }

    /** Once a day; a second check-in answers 0 coins. */
    private StubServer.Response checkIn(StubServer.Request r, User user) {
        if (today().equals(user.checkInDay)) {
            return reply(200, 0, "already checked in today", 0);
        }
        user.checkInDay = today();
        user.earn(CHECK_IN_COINS);
        return ok(CHECK_IN_COINS);
    }

    /** Once a day, for the "reward" action. */
    private StubServer.Response lottery(StubServer.Request r, User user) {
        JsonElement body = r.json();
        if (body == null || !body.getAsJsonObject().has("action")
                || !"reward".equals(body.getAsJsonObject().get("action").getAsString())) {
            return reply(400, 0, "unknown action", null);
        }
        if (today().equals(user.lotteryDay)) {
            return reply(409, 0, "lottery already taken today", null);
        }
        user.lotteryDay = today();
        user.earn(LOTTERY_COINS);
        return ok(LOTTERY_COINS);
    }

    /** The known items of "ids" (comma-separated), in that order. */
    private synchronized StubServer.Response contentList(StubServer.Request r) {
        JsonArray items = new JsonArray();
        String ids = r.query.get("ids");
        for (String id : empty(ids) ? new String[0] : ids.split(",")) {
            JsonObject item = id.trim().matches("\\d+") ? contents.get(Integer.parseInt(id.trim())) : null;
            if (item != null) {
                items.add(item);
            }
        }
        return StubServer.Response.json(items);
    }

    /** Every view counts for today; each content rewards its coins once per account. */
    private StubServer.Response contentView(StubServer.Request r, User user) {
        JsonObject body = r.json().getAsJsonObject();
        int id = body.get("contentId").getAsInt();
        JsonObject item = contents.get(id);
        if (item == null) {
            return reply(404, 0, "no such content", null);
        }
        user.todayViews++;
        int reward = user.rewardedContents.add(id) ? item.get("rewardCoin").getAsInt() : 0;
        user.earn(reward);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("rewardCoin", reward);
        return StubServer.Response.json(json);
    }

    private synchronized StubServer.Response pushToken(StubServer.Request r) {
        Map<String, String> form = r.form();
        if (empty(form.get("sessionToken")) || empty(form.get("pushToken"))) {
            return reply(400, 0, "session or push token missing", null);
        }
        pushTokens.put(form.get("sessionToken"), form.get("pushToken"));
        return ok(null);
    }

    private synchronized StubServer.Response appOpen(StubServer.Request r) {
        Map<String, String> form = r.form();
        if (empty(form.get("sessionToken"))) {
            return reply(400, 0, "session token missing", null);
        }
        appOpens.add(form);
        return ok(appOpens.size());
    }

    private synchronized StubServer.Response nonce(StubServer.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        String session = body.has("sessionToken") ? body.get("sessionToken").getAsString() : null;
        if (empty(session)) {
            return reply(400, 0, "session token missing", null);
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.computeIfAbsent(session, k -> new ArrayList<>()).add(nonce);
        JsonObject json = new JsonObject();
        json.addProperty("serverNonce", nonce);
        return StubServer.Response.json(json);
    }

    /**
     * Keeps the JWS; it is verified when its payload's nonce ("package.session.serverNonce")
     * carries a server nonce handed out for that session, which is then used up.
     */
    private synchronized StubServer.Response attest(StubServer.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        String jws = body.has("jws") ? body.get("jws").getAsString() : null;
        if (empty(jws)) {
            return reply(400, 0, "jws missing", null);
        }
        boolean verified = false;
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jws.split("\\.")[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String[] parts = new String(Base64.getDecoder().decode(payload.get("nonce").getAsString()),
                    StandardCharsets.UTF_8).split("\\.");
            List<String> issued = nonces.get(parts[1]);
            verified = parts.length == 3 && issued != null && issued.remove(parts[2]);
        } catch (RuntimeException e) {
            // not a JWS with a nonce: kept unverified
        }
        JsonObject record = new JsonObject();
        record.addProperty("jws", jws);
        record.addProperty("verified", verified);
        attestations.add(record);
        return ok(verified);
    }

    private synchronized StubServer.Response offerActive(StubServer.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        if (!body.has("packageName") || !body.has("activeId")) {
            return reply(400, 0, "package or active id missing", null);
        }
        offerReports.add(body);
        return ok(null);
    }

    private static String offerKey(JsonObject offer) {
        return offer.get("id") + "|" + offer.get("packageName") + "|" + offer.get("source");
    }

    /** Picks the first offer not picked for this account before; with none left it sets a click task. */
    private StubServer.Response luckyTask(StubServer.Request r, User user) {
        JsonObject body = r.json().getAsJsonObject();
        JsonArray offers = body.has("offers") ? body.getAsJsonArray("offers") : new JsonArray();
        if (offers.size() == 0) {
            return reply(400, 0, "no offers", null);
        }
        JsonObject task = new JsonObject();
        for (JsonElement e : offers) {
            if (user.luckyOffers.add(offerKey(e.getAsJsonObject()))) {
                task.add("luckyOffer", e);
                task.addProperty("money", LUCKY_MONEY);
                return StubServer.Response.json(task);
            }
        }
        user.clickTaskOpen = true;
        task.addProperty("clickTask", true);
        task.addProperty("clickCoins", CLICK_COINS);
        return StubServer.Response.json(task);
    }

    /** Pays an open click task once. */
    private StubServer.Response luckyClick(StubServer.Request r, User user) {
        luckyClicks.add(r.json().getAsJsonObject());
        if (!user.clickTaskOpen) {
            return reply(200, 0, "no click task", 0);
        }
        user.clickTaskOpen = false;
        user.earn(CLICK_COINS);
        return ok(CLICK_COINS);
    }

    /** The sign must be the MD5 hex of "accountId_packageName_placementId". */
    private StubServer.Response rewardAd(StubServer.Request r, User user) throws Exception {
        JsonObject body = r.json().getAsJsonObject();
        String expected = md5(user.accountId + "_" + body.get("packageName").getAsString() + "_"
                + body.get("placementId").getAsString());
        if (!expected.equals(body.get("sign").getAsString())) {
            return reply(403, 0, "bad sign", null);
        }
        rewardReports.add(body);
        user.earn(REWARD_AD_COINS);
        return ok(REWARD_AD_COINS);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Keeps the multipart "file" part and answers where it can be read back. */
    private synchronized StubServer.Response upload(StubServer.Request r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return reply(400, 0, "not multipart", null);
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"")
                    .matcher(head < 0 ? "" : part.substring(0, head));
            if (fileName.find() && part.contains("name=\"file\"")) {
                String data = part.substring(head + 4, part.length() - 2);
                String key = (uploads.size() + 1) + "-" + fileName.group(1);
                uploads.put(key, data.getBytes(StandardCharsets.ISO_8859_1));
                JsonObject info = new JsonObject();
                info.addProperty("url", HOST + "/uploads/" + key);
                return ok(info);
            }
        }
        return reply(400, 0, "no file part", null);
    }

    private synchronized StubServer.Response uploaded(StubServer.Request r) {
        byte[] data = uploads.get(r.path.substring("/uploads/".length()));
        return data == null ? StubServer.Response.status(404)
                : new StubServer.Response(200, "application/octet-stream", data);
    }

    /** Records a review task's screenshot, which must be one uploaded here. */
    private synchronized StubServer.Response reviewRecord(StubServer.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        String url = body.has("url") ? body.get("url").getAsString() : "";
        if (!url.startsWith(HOST + "/uploads/") || !uploads.containsKey(url.substring((HOST + "/uploads/").length()))
                || !body.has("taskId")) {
            return reply(400, 0, "unknown upload or task", null);
        }
        reviewRecords.add(body);
        return StubServer.Response.status(204);
    }
}
