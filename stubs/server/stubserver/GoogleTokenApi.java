package stubserver;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Google's OAuth token endpoint (POST https://www.googleapis.com/oauth2/v4/token), the form that
 * SocialUtil.getGoogleUserToken sends: a server auth code gets one access token; the same code again,
 * or a form without a code or client id, gets a 400 with an OAuth error, as Google answers. The codes
 * already used are kept in memory.
 */
public class GoogleTokenApi {
    private final Set<String> usedCodes = new HashSet<>();

    public GoogleTokenApi(StubServer server) {
        server.route("POST", "/oauth2/v4/token", this::token);
    }

    private synchronized StubServer.Response token(StubServer.Request r) {
        Map<String, String> form = r.form();
        String code = form.get("code");
        if (code == null || code.isEmpty()) {
            return error("invalid_request", "Missing required parameter: code");
        }
        String clientId = form.get("client_id");
        if (clientId == null || clientId.isEmpty()) {
            return error("invalid_request", "Could not determine client ID from request.");
        }
        if (!usedCodes.add(code)) {
            return error("invalid_grant", "Bad Request");
        }
        JsonObject json = new JsonObject();
        json.addProperty("access_token", "ya29." + UUID.randomUUID());
        json.addProperty("expires_in", 3599);
        json.addProperty("scope", "openid profile");
        json.addProperty("token_type", "Bearer");
        return StubServer.Response.json(json);
    }

    private static StubServer.Response error(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        StubServer.Response response = StubServer.Response.json(json);
        return new StubServer.Response(400, response.contentType, response.body);
    }
}
