/*
 * Stand-in for the recruiter servers (user API, recruiter API, support desk), which can't be had
 * here: a small HTTPS server on 127.0.0.1:443 for the tests and the start command, seeded from
 * stubs/server/seed.json.
 */
package com.dalmevik.recruiter.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the recruiter servers (user API, recruiter API, support desk), used by the tests and
 * the start command, since the real ones cannot be reached here. One HTTPS server on
 * 127.0.0.1:443 answers by Host header:
 * <pre>
 *   user-api.ENV, recruiter-api.ENV   ENV: prod.example, prod-azure.example, staging-aws.example,
 *                                          staging-azure.example, integration-aws.example,
 *                                          integration-azure.example
 *   support.example, support-stage.example   (POST/GET /api/v2/tickets.json)
 * </pre>
 * Everything it answers comes from the state loaded from seed.json (system property stub.seed,
 * default stubs/server/seed.json under the working directory; its times are written as the time
 * before loading, "-P2DT3H") and changed by the requests; reset() loads the seed again. The TLS
 * key is the PKCS12 file named by stub.keystore (password changeit, one key with the names
 * above). The URL shapes are in StubRecruiter and in userApi.
 * <p>
 * Seed accounts (organization ids go into the recruiter API credentials: "101.11." + email):
 * <pre>
 *   ann@acme.example / annpass1   Acme (id 101, subdomain acme, login email and saml):
 *                                 team Sales (11), admin.
 *                                 Tokens facebook "fb-ann", google "g-ann", SAML "saml-ann" (Acme).
 *   bob@acme.example / bobpass1   Acme Sales (11) reviewer, Acme Support (12) admin with no
 *                                 applications, Oldco (102, expired: 402) Ops (21) admin.
 *   cid@acme.example / cidpass1   no teams.
 *   gus@acme.example / guspass1   Acme Sales (11) observer: may not comment.
 *   facebook token "fb-nobody"    linked to no user.
 *   dee, eve, fay @acme.example   no password: voters, commenters and reviewers in the seed.
 * </pre>
 * Acme Sales has the interviews Developer (201) and Designer (202), seven completed applications
 * (301-307: four with hiring status pending, one each approved, dismissed and hired).
 */
public final class StubServer implements HttpHandler {

    static final List<String> ENVIRONMENTS = Arrays.asList("prod.example", "prod-azure.example",
            "staging-aws.example", "staging-azure.example", "integration-aws.example", "integration-azure.example");

    private static final Map<String, String> PERMISSIONS = new HashMap<>();

    static {
        PERMISSIONS.put("admin", " hire share invite vote comment rate ");
        PERMISSIONS.put("reviewer", " vote comment rate ");
        PERMISSIONS.put("observer", " ");
    }

    private static boolean started;
    private static HttpsServer server;
    static JSONObject state;

    public static void main(String[] args) {
        start(false);
        System.out.println("Stub server listening on https://127.0.0.1:443");
    }

    /**
     * Starts the server once. When the port is taken by a stub this JVM trusts (one in another
     * class loader of this JVM, a test sandbox, or the start command's), that one is used:
     * reset() and state() then go through it. A stub with another key (another build's test run)
     * is waited for until it ends.
     */
    public static void start() {
        start(true);
    }

    private static synchronized void start(boolean daemon) {
        if (started)
            return;
        load();
        long deadline = System.currentTimeMillis() + 600_000;
        while (server == null) {
            try {
                server = serve(daemon);
            } catch (BindException e) {
                if (!String.valueOf(e.getMessage()).contains("in use") || System.currentTimeMillis() > deadline)
                    throw new IllegalStateException(e);
                if (answers())
                    break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        started = true;
    }

    private static HttpsServer serve(boolean daemon) throws Exception {
        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        httpsServer.createContext("/", new StubServer());
        httpsServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(daemon);
            return thread;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it
        Thread starter = new Thread(httpsServer::start);
        starter.setDaemon(daemon);
        starter.start();
        starter.join();
        return httpsServer;
    }

    private static boolean answers() {
        try {
            control("GET", "state");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Puts the seed state back. */
    public static void reset() {
        if (server == null && started)
            control("POST", "reset");
        else
            load();
    }

    /** A copy of the whole current state, in the shape of seed.json. */
    public static JSONObject state() {
        try {
            if (server == null && started)
                return new JSONObject(control("GET", "state"));
            synchronized (StubServer.class) {
                return new JSONObject(state.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The firebase ids registered for this user's devices. */
    public static List<String> devices(String email) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray devices = user(state().getJSONArray("users"), email).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++)
                ids.add(devices.getJSONObject(i).getString("firebase_id"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }

    /** The support tickets stored so far, as the support desk answered them. */
    public static JSONArray tickets() {
        return state().optJSONArray("tickets");
    }

    private static synchronized void load() {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
            resolveTimes(state, Instant.now().truncatedTo(ChronoUnit.SECONDS));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the seed " + seed, e);
        }
    }

    /** Seed times are written as the time before now, "-P2DT3H": they become ISO times here. */
    private static void resolveTimes(Object json, Instant now) throws JSONException {
        if (json instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) json).length(); i++)
                resolveTimes(((JSONArray) json).get(i), now);
        if (!(json instanceof JSONObject))
            return;
        JSONObject object = (JSONObject) json;
        JSONArray names = object.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            Object value = object.get(names.getString(i));
            if (value instanceof String && ((String) value).startsWith("-P"))
                object.put(names.getString(i), now.plus(Duration.parse((String) value)).toString());
            else
                resolveTimes(value, now);
        }
    }

    private static String control(String method, String what) {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("https://user-api.prod.example/_stub/" + what).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        String path = Objects.requireNonNull(System.getProperty("stub.keystore"),
                "stub.keystore must name the PKCS12 key store of the stub server");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (StubServer.class) {
                response = route(request);
            }
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        response.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0)
            exchange.getResponseBody().write(response.body);
        exchange.close();
    }

    private static Response route(Request request) throws Exception {
        if (request.path.startsWith("/_stub/"))
            return control(request);
        if (request.host.equals("support.example") || request.host.equals("support-stage.example"))
            return support(request);
        int dot = request.host.indexOf('.');
        if (dot < 0 || !ENVIRONMENTS.contains(request.host.substring(dot + 1)))
            return notFound();
        switch (request.host.substring(0, dot)) {
            case "user-api":
                return userApi(request);
            case "recruiter-api":
                return StubRecruiter.route(request);
            default:
                return notFound();
        }
    }

    private static Response control(Request request) throws JSONException {
        if (request.path.equals("/_stub/reset") && request.is("POST")) {
            load();
            return json(200, obj("reset", true));
        }
        if (request.path.equals("/_stub/state") && request.is("GET"))
            return json(200, state);
        return notFound();
    }

    // ---------------------------------------------------------------- user API

    /**
     * GET /  the current user with organizations and teams;
     * POST /user/register-device, /user/unregister-device  (firebase_id, device_platform);
     * GET /organizations/ID/destroy-saml-token?saml_token=T  revokes T;
     * GET /organizations/ID/sso-login  gives the caller a new SAML token for that organization.
     */
    private static Response userApi(Request request) throws Exception {
        Caller caller = authenticate(request, false);
        if (caller.refusal != null)
            return caller.refusal;
        JSONObject user = caller.user;
        String path = request.path;
        if (path.equals("/") && request.is("GET")) {
            return json(200, userRoot(request.base, user));
        }
        if (path.equals("/user/register-device") && request.is("POST")) {
            Map<String, String> form = form(request.body);
            String id = form.getOrDefault("firebase_id", "");
            removeDevice(user, id);
            // An app without a push token yet sends an empty id: accepted, nothing to keep
            if (!id.isEmpty())
                user.getJSONArray("devices").put(obj("firebase_id", id, "device_platform", form.get("device_platform")));
            return json(200, obj("firebase_id", id, "device_platform", form.get("device_platform")));
        }
        if (path.equals("/user/unregister-device") && request.is("POST")) {
            String id = form(request.body).getOrDefault("firebase_id", "");
            removeDevice(user, id);
            return json(200, obj("firebase_id", id));
        }
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("organizations") && request.is("GET")) {
            JSONObject organization = find(state.getJSONArray("organizations"), "id", parts[2]);
            if (organization == null)
                return notFound();
            if (parts[3].equals("destroy-saml-token")) {
                JSONObject token = find(state.getJSONArray("saml_tokens"), "token", request.query.get("saml_token"));
                if (token == null || token.optBoolean("revoked") || !token.getString("organization").equals(parts[2])
                        || !token.getString("user").equalsIgnoreCase(user.getString("email")))
                    return error(404, "saml_token", "SAML token", "was not found");
                token.put("revoked", true);
                return json(200, obj("saml_token", token.getString("token"), "revoked", true));
            }
            if (parts[3].equals("sso-login")) {
                if (!organization.getJSONArray("login_options").toString().contains("saml") || teams(organization, user).length() == 0)
                    return error(403, "organization", "Organization", "has no SAML login for you");
                String token = "saml-" + nextId();
                state.getJSONArray("saml_tokens").put(obj("token", token, "user", user.getString("email"),
                        "organization", parts[2], "revoked", false));
                return json(200, obj("token", token, "organizationID", parts[2]));
            }
        }
        return notFound();
    }

    private static JSONObject userRoot(String base, JSONObject user) throws JSONException {
        JSONArray organizations = new JSONArray();
        JSONArray all = state.getJSONArray("organizations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject organization = all.getJSONObject(i);
            JSONArray teams = teams(organization, user);
            if (teams.length() == 0)
                continue;
            String self = base + "/organizations/" + organization.getString("id");
            organizations.put(obj("id", organization.getString("id"), "name", organization.getString("name"),
                    "subdomain", organization.getString("subdomain"),
                    "login_options", organization.getJSONArray("login_options"),
                    "_links", obj("dalmevik:organization:sso-login", link(self + "/sso-login"),
                            "dalmevik:organization:destroy-saml-token",
                            obj("href", self + "/destroy-saml-token{?saml_token}", "templated", true)),
                    "_embedded", obj("dalmevik:team", teams)));
        }
        JSONObject currentUser = obj("id", user.getString("id"), "email", user.getString("email"),
                "first_name", user.getString("first_name"), "last_name", user.getString("last_name"),
                "_links", obj("self", link(base + "/user"),
                        "dalmevik:user:register-device", link(base + "/user/register-device"),
                        "dalmevik:user:unregister-device", link(base + "/user/unregister-device")),
                "_embedded", obj("dalmevik:organization", organizations));
        return obj("_links", obj("self", link(base), "dalmevik:current-user", link(base + "/user")),
                "_embedded", obj("dalmevik:current-user", currentUser));
    }

    private static JSONArray teams(JSONObject organization, JSONObject user) throws JSONException {
        JSONArray teams = new JSONArray();
        JSONArray all = organization.getJSONArray("teams");
        for (int i = 0; i < all.length(); i++) {
            JSONObject team = all.getJSONObject(i);
            String role = team.getJSONObject("members").optString(user.getString("email"), null);
            if (role != null)
                teams.put(obj("id", team.getString("id"), "name", team.getString("name"), "user_role", role));
        }
        return teams;
    }

    private static void removeDevice(JSONObject user, String firebaseId) throws JSONException {
        JSONArray devices = user.getJSONArray("devices");
        for (int i = devices.length() - 1; i >= 0; i--)
            if (devices.getJSONObject(i).getString("firebase_id").equals(firebaseId))
                devices.remove(i);
    }

    // ---------------------------------------------------------------- support desk

    /**
     * POST /api/v2/tickets.json {"ticket":{"subject","comment":{"body"},"requester","tags"}}
     * answers 201 {"ticket":{...,"id"}}; GET lists this desk's tickets. Both need Basic
     * credentials equal to the desk's entry in the seed's "support".
     */
    private static Response support(Request request) throws JSONException {
        if (!request.path.equals("/api/v2/tickets.json"))
            return json(404, obj("error", "InvalidEndpoint"));
        String credentials = state.getJSONObject("support").getString(request.host);
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(request.header("Authorization"))) {
            Response challenge = json(401, obj("error", "Couldn't authenticate you"));
            challenge.headers.put("WWW-Authenticate", "Basic realm=\"Support\"");
            return challenge;
        }
        JSONArray tickets = state.getJSONArray("tickets");
        String url = request.base + "/api/v2/tickets/";
        if (!request.is("POST"))
            return json(405, obj("error", "MethodNotAllowed"));
        JSONObject ticket;
        try {
            ticket = new JSONObject(request.body).getJSONObject("ticket");
        } catch (JSONException e) {
            return json(400, obj("error", "Unprocessable JSON"));
        }
        JSONObject comment = ticket.optJSONObject("comment");
        String subject = ticket.optString("subject").trim();
        String body = comment == null ? "" : comment.optString("body").trim();
        JSONObject details = new JSONObject();
        if (subject.isEmpty())
            details.put("subject", new JSONArray().put(obj("description", "Subject: cannot be blank")));
        if (body.isEmpty())
            details.put("description", new JSONArray().put(obj("description", "Description: cannot be blank")));
        if (details.length() > 0)
            return json(422, obj("error", "RecordInvalid", "description", "Record validation errors", "details", details));
        String id = nextId();
        JSONObject stored = obj("id", Long.parseLong(id), "url", url + id + ".json", "subject", subject,
                "description", body, "status", "new", "requester", ticket.optJSONObject("requester"),
                "tags", ticket.optJSONArray("tags"), "created_at", now());
        tickets.put(stored);
        return json(201, obj("ticket", stored));
    }

    // ---------------------------------------------------------------- credentials

    /** Who sent a request; for the recruiter API also the organization and team it names. */
    static final class Caller {
        JSONObject user;
        JSONObject organization;
        JSONObject team;
        String role;
        Response refusal;

        boolean may(String action) {
            return role != null && PERMISSIONS.getOrDefault(role, " ").contains(" " + action + " ");
        }
    }

    /**
     * Basic base64(email:password), or on the recruiter API base64(ORG.TEAM.email:password);
     * Token token=PROVIDER:TOKEN, or on the recruiter API Token token=ORG:TEAM:PROVIDER:TOKEN.
     */
    static Caller authenticate(Request request, boolean recruiter) throws JSONException {
        Caller caller = new Caller();
        String header = request.header("Authorization");
        String organizationId = null;
        String teamId = null;
        if (header != null && header.startsWith("Basic ")) {
            String login;
            try {
                login = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                login = "";
            }
            int colon = login.indexOf(':');
            String email = colon < 0 ? login : login.substring(0, colon);
            String password = colon < 0 ? "" : login.substring(colon + 1);
            String[] prefixed = email.split("\\.", 3);
            if (recruiter && prefixed.length == 3 && find(state.getJSONArray("organizations"), "id", prefixed[0]) != null) {
                organizationId = prefixed[0];
                teamId = prefixed[1];
                email = prefixed[2];
            }
            caller.user = user(state.getJSONArray("users"), email);
            if (caller.user == null || !password.equals(caller.user.optString("password", null)))
                caller.refusal = error(401, "email", "Email or password", "is invalid");
        } else if (header != null && header.startsWith("Token token=")) {
            String[] parts = header.substring(12).trim().split(":");
            if (recruiter && parts.length == 4) {
                organizationId = parts[0];
                teamId = parts[1];
            }
            String provider = parts.length >= 2 ? parts[parts.length - 2].toLowerCase(Locale.ROOT) : "";
            String token = parts[parts.length - 1];
            if (provider.equals("saml")) {
                JSONObject saml = find(state.getJSONArray("saml_tokens"), "token", token);
                if (saml != null && !saml.optBoolean("revoked"))
                    caller.user = user(state.getJSONArray("users"), saml.getString("user"));
            } else {
                JSONArray socialTokens = state.getJSONArray("social_tokens");
                for (int i = 0; i < socialTokens.length(); i++) {
                    JSONObject social = socialTokens.getJSONObject(i);
                    if (social.getString("provider").equalsIgnoreCase(provider) && social.getString("token").equals(token)) {
                        if (!social.has("user"))
                            caller.refusal = error(401, "uid", "Account", "is linked to no user");
                        else
                            caller.user = user(state.getJSONArray("users"), social.getString("user"));
                    }
                }
            }
            if (caller.user == null && caller.refusal == null)
                caller.refusal = error(401, "token", "Token", "is invalid or has expired");
        } else {
            caller.refusal = error(401, "email", "Email or password", "is missing");
        }
        if (caller.refusal != null || !recruiter)
            return caller;

        JSONObject organization = find(state.getJSONArray("organizations"), "id", organizationId);
        JSONObject team = organization == null ? null : find(organization.getJSONArray("teams"), "id", teamId);
        String role = team == null ? null : team.getJSONObject("members").optString(caller.user.getString("email"), null);
        if (organizationId == null || teamId == null)
            caller.refusal = error(401, "organization", "Organization", "is missing from the credentials");
        else if (role == null)
            caller.refusal = error(403, "team", "Team", "is not one of yours");
        else if (organization.optBoolean("expired"))
            caller.refusal = error(402, "organization", organization.getString("name"), "has expired");
        caller.organization = organization;
        caller.team = team;
        caller.role = role;
        return caller;
    }

    // ---------------------------------------------------------------- helpers

    static final class Request {
        final String method;
        final String host;
        final String base;
        final String path;
        final Map<String, String> query;
        final String body;
        private final Headers headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String hostHeader = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
            host = hostHeader.contains(":") ? hostHeader.substring(0, hostHeader.indexOf(':')) : hostHeader;
            base = "https://" + host;
            path = exchange.getRequestURI().getPath();
            query = form(exchange.getRequestURI().getRawQuery());
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            headers = exchange.getRequestHeaders();
        }

        boolean is(String name) {
            return method.equals(name);
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        return values;
    }

    static JSONObject obj(Object... namesAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2)
            json.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return json;
    }

    static JSONObject link(String href) throws JSONException {
        return obj("href", href);
    }

    static Response json(int status, JSONObject json) {
        return new Response(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The error body APIException reads. */
    static Response error(int status, String attributeKey, String attribute, String message) throws JSONException {
        return json(status, obj("dalmevik:error", new JSONArray().put(
                obj("attribute_key", attributeKey, "attribute", attribute, "message", message))));
    }

    static Response notFound() throws JSONException {
        return error(404, "path", "Resource", "was not found");
    }

    static JSONObject find(JSONArray array, String name, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getJSONObject(i).optString(name).equals(value))
                return array.getJSONObject(i);
        return null;
    }

    static JSONObject user(JSONArray users, String email) throws JSONException {
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email))
                return users.getJSONObject(i);
        return null;
    }

    /** Email and names of anyone the state knows, or of a bare address. */
    static JSONObject person(String email) throws JSONException {
        JSONObject user = user(state.getJSONArray("users"), email);
        String first = user == null ? "" : user.getString("first_name");
        String last = user == null ? "" : user.getString("last_name");
        return obj("email", email, "first_name", first, "last_name", last, "full_name", (first + " " + last).trim());
    }

    static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static String nextId() throws JSONException {
        int id = state.getInt("next_id");
        state.put("next_id", id + 1);
        return String.valueOf(id);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** "3 days ago", "1 hour ago", ... */
    static String ago(String time) {
        long seconds = Math.max(0, Duration.between(Instant.parse(time), Instant.now()).getSeconds());
        long[] units = {86400, 3600, 60, 1};
        String[] names = {"day", "hour", "minute", "second"};
        int unit = 0;
        while (unit < 3 && seconds < units[unit])
            unit++;
        long count = seconds / units[unit];
        return count + " " + names[unit] + (count == 1 ? "" : "s") + " ago";
    }

    /** An 8x8 PNG of one colour. */
    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A tiny MP4 stream: a file type box and a free box carrying the name. */
    static byte[] video(String name) {
        byte[] tag = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(32 + tag.length);
        buffer.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(8 + tag.length).put("free".getBytes(StandardCharsets.US_ASCII)).put(tag);
        return buffer.array();
    }
}
