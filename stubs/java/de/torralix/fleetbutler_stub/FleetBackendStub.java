/*
 * Stands in for the app's backend server (BuildConfig.HOST_URL), which can't be had: a small
 * working replacement that answers every call of the app's backend client
 * de.torralix.fleetbutler_sdk.Api. Plain Java 17 (the JDK's com.sun.net.httpserver) and
 * jackson-databind trees; it listens on 127.0.0.1 only, keeps its data in memory (seeded from
 * DemoFleet) and computes every answer from the requests it gets: password check and HMAC-signed
 * JWTs checked on every request, single-use temporary tokens, team scoping by X-Team-Id, the
 * booking state machine, overlap checks and prices from tariffs, and Graphiti reads (Graphiti.java).
 *
 * Start: java ... de.torralix.fleetbutler_stub.FleetBackendStub [port]   (default 8080, 0 = free)
 */
package de.torralix.fleetbutler_stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FleetBackendStub {
    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final Set<String> ACTIVE = Set.of("not_yet_started", "running", "delayed", "needs_approval");
    /** A booking can be started this long before its start. */
    static final Duration START_EARLY = Duration.ofMinutes(15);
    /** Without a connection to the vehicle, a remote unlock needs the client this close (metres). */
    static final double UNLOCK_RADIUS = 300;

    /** PUBLIC: token optional (a bad one counts as none); USER: valid token; TEAM: also X-Team-Id membership. */
    enum Access { PUBLIC, USER, TEAM }

    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String method, Pattern path, Access access, Handler handler) {}

    /** An error answer: status and JSON body {error_message, reason?, errors?, suggested_team?}. */
    static final class Fail extends RuntimeException {
        final int status;
        final ObjectNode body = M.createObjectNode();

        Fail(int status, String reason, String message) {
            super(message);
            this.status = status;
            body.put("error_message", message);
            if (reason != null) body.put("reason", reason);
        }
    }

    /** One request: path groups, query, JSON body, and the signed-in user and team scope. */
    final class Req {
        final String method;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] raw;
        final String contentType;
        final String authorization;
        final String teamHeader;
        JsonNode body = M.createObjectNode();
        Matcher path;
        ObjectNode user;
        ObjectNode team;
        String jti;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            raw = ex.getRequestBody().readAllBytes();
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            teamHeader = ex.getRequestHeaders().getFirst("X-Team-Id");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (pair.isEmpty()) continue;
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            if (raw.length > 0 && contentType.startsWith("application/json")) {
                try {
                    body = M.readTree(raw);
                } catch (IOException e) {
                    throw new Fail(400, null, "The request body is not valid JSON");
                }
            }
        }

        String p(String group) { return path.group(group); }

        /** A parameter from the JSON body, else from the query; null when absent or JSON null. */
        String str(String name) {
            JsonNode v = body.get(name);
            if (v != null) return v.isNull() ? null : v.isValueNode() ? v.asText() : v.toString();
            return query.get(name);
        }

        boolean flag(String name, boolean fallback) {
            String v = str(name);
            return v == null || v.isEmpty() ? fallback : Boolean.parseBoolean(v);
        }

        Integer userId() { return user.get("id").asInt(); }
    }

    private final HttpServer server;
    private final Clock clock;
    private final Duration tokenTtl;
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<ObjectNode>> db = new LinkedHashMap<>();
    private final Set<String> revoked = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final Graphiti graphiti = new Graphiti(this);
    private int nextId = 1000;

    public FleetBackendStub(int port) throws IOException {
        this(port, Clock.systemDefaultZone(), Duration.ofDays(30));
    }

    /** @param clock the server's time (seed times are relative to it); tokenTtl how long a jwt lives */
    public FleetBackendStub(int port, Clock clock, Duration tokenTtl) throws IOException {
        this.clock = clock;
        this.tokenTtl = tokenTtl;
        random.nextBytes(secret);
        try { seed(); } catch (Exception e) { throw new IllegalStateException("The demo fleet cannot be loaded", e); }
        route("POST", "/api/sign_in", Access.PUBLIC, this::signIn);
        route("POST", "/api/sign_in/temporary_token", Access.PUBLIC, this::signInWithTemporaryToken);
        route("DELETE", "/api/sign_out", Access.PUBLIC, this::signOut);
        route("POST", "/api/web_login_url", Access.USER, this::webLoginUrl);
        route("GET", "/api/static_links/{code}", Access.PUBLIC, this::staticLink);
        route("GET", "/api/app_version", Access.PUBLIC, this::appVersion);
        route("GET", "/api/account", Access.USER, r -> userOut(r.user));
        route("PATCH", "/api/account", Access.USER, this::updateAccount);
        route("PATCH", "/api/account/customer", Access.USER, this::updateCustomer);
        route("GET", "/api/account/payment_configuration", Access.TEAM, this::paymentConfiguration);
        route("POST", "/api/account/digital_license_check", Access.TEAM, this::digitalLicenseCheck);
        route("GET", "/api/teams", Access.USER, this::teams);
        route("GET", "/api/teams/search", Access.PUBLIC, this::searchTeams);
        route("GET", "/api/teams/{id}", Access.USER, this::team);
        route("POST", "/api/bookings/preview", Access.TEAM, this::preview);
        route("POST", "/api/bookings", Access.TEAM, this::createBooking);
        route("GET", "/api/bookings", Access.TEAM, this::bookings);
        route("GET", "/api/bookings/{id}", Access.TEAM, r -> bookingOut(ownBooking(r)));
        route("PATCH", "/api/bookings/{id}", Access.TEAM, this::updateBooking);
        route("POST", "/api/bookings/{id}/cancel", Access.TEAM, this::cancel);
        route("POST", "/api/bookings/{id}/start", Access.TEAM, this::start);
        route("POST", "/api/bookings/{id}/intermediate_lock", Access.TEAM, r -> lock(r, true));
        route("POST", "/api/bookings/{id}/intermediate_unlock", Access.TEAM, r -> lock(r, false));
        route("POST", "/api/bookings/{id}/finish", Access.TEAM, this::finish);
        route("POST", "/api/cars/{id}/replay_state", Access.TEAM, this::replayState);
        route("GET", "/api/bookings/{id}/damage_protocol", Access.TEAM, this::damageProtocol);
        route("POST", "/api/bookings/{id}/damages", Access.TEAM, this::createDamage);
        route("POST", "/api/damages/{id}/images", Access.TEAM, this::addDamageImage);
        route("POST", "/api/bookings/{id}/problems", Access.TEAM, this::submitProblem);
        route("POST", "/api/bookings/{id}/cleanliness_rating", Access.TEAM, this::rateCleanliness);
        route("POST", "/api/booking_actions/{id}/execute", Access.TEAM, this::executeBookingAction);
        route("PATCH", "/api/drivers_logs/{id}", Access.TEAM, this::updateDriversLog);
        route("GET", "/api/carpools", Access.TEAM, this::carpools);
        route("GET", "/api/carpools/{id}", Access.TEAM, this::carpool);
        route("GET", "/api/family", Access.TEAM, this::family);
        route("POST", "/api/carpools/{id}/join_requests", Access.TEAM, this::joinCarpool);
        route("POST", "/api/carpools/{id}/join_requests/{userId}/answer", Access.TEAM, this::answerCarpoolRequest);
        route("GET", "/api/cars/{id}", Access.TEAM, this::car);
        route("GET", "/api/cars/{id}/tariff", Access.TEAM, this::carTariff);
        route("GET", "/api/cars/{id}/availability_slots", Access.TEAM, this::availabilitySlots);
        route("GET", "/api/payin_sources", Access.TEAM, this::payinSources);
        route("POST", "/api/payin_sources", Access.TEAM, this::newPayinSource);
        route("PATCH", "/api/payin_sources/{id}", Access.TEAM, this::updatePayinSource);
        route("DELETE", "/api/payin_sources/{id}", Access.TEAM, this::deletePayinSource);
        route("POST", "/api/coupons/wallet", Access.TEAM, this::addCouponToWallet);
        route("GET", "/api/coupons", Access.TEAM, this::walletCoupons);
        route("GET", "/api/coupons/buyable", Access.TEAM, this::buyableCoupons);
        route("POST", "/api/coupons/buyable/{id}/buy", Access.TEAM, this::buyCoupon);
        route("GET", "/api/app_user_notifications", Access.TEAM, this::notifications);
        route("POST", "/api/app_user_notifications/{id}/read", Access.TEAM, this::readNotification);
        route("GET", "/calendar/bookings/{file}", Access.PUBLIC, this::calendarEvent);
        route("GET", "/calendar/users/{file}", Access.PUBLIC, this::userCalendar);
        route("GET", "/graphiti/{rest...}", Access.PUBLIC, graphiti::handle);
        route("GET", "/uploads/{name}", Access.PUBLIC, r -> {
            byte[] image = uploads.get(r.p("name"));
            if (image == null) throw new Fail(404, null, "No such upload");
            return image;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "fleet-backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::dispatch);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** No payment service stands behind this server: charges answer unpaid; only a subclass in test code answers paid. */
    protected boolean paymentsPaid() { return false; }

    /** For test code only: the booking as this server keeps it, with the reports made on it. */
    public synchronized ObjectNode storedBooking(int id) { return find("bookings", "id", id).deepCopy(); }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        for (String arg : args) if (arg.matches("\\d+")) port = Integer.parseInt(arg);
        FleetBackendStub stub = new FleetBackendStub(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + stub.port());
        System.out.println("Demo user: " + DemoFleet.USER_EMAIL + " / " + DemoFleet.USER_PASSWORD);
    }

    // ---- Routing

    private void route(String method, String template, Access access, Handler handler) {
        String regex = template.replaceAll("\\{(\\w+)\\.\\.\\.}", "(?<$1>.+)").replaceAll("\\{(\\w+)}", "(?<$1>[^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), access, handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getPath();
            Route hit = null;
            for (Route route : routes) {
                Matcher m = route.path().matcher(path);
                if (route.method().equals(r.method) && m.matches()) {
                    hit = route;
                    r.path = m;
                    break;
                }
            }
            if (hit == null) throw new Fail(404, null, "No route for " + r.method + " " + path);
            synchronized (this) {
                authenticate(r, hit.access());
                result = hit.handler().handle(r);
            }
        } catch (Fail f) {
            status = f.status;
            result = f.body;
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 400 : 500;
            result = M.createObjectNode().put("error_message", String.valueOf(e));
        }
        if (result instanceof JsonNode json) {
            result = M.writeValueAsString(json).replace("{base}", "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        byte[] bytes = result instanceof byte[] b ? b : ((String) result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", result instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void authenticate(Req r, Access access) {
        if (r.authorization != null) {
            try {
                verify(r);
            } catch (Fail f) {
                if (access != Access.PUBLIC) throw f;
                r.user = null;
            }
        }
        if (access == Access.PUBLIC) return;
        if (r.user == null) throw new Fail(401, "authorization_failed", "Please sign in");
        if (access == Access.TEAM) requireTeam(r);
    }

    /** Sets r.team from X-Team-Id; a team the user is no member of gives 422 must_be_driver. */
    void requireTeam(Req r) {
        if (r.teamHeader == null || r.teamHeader.isEmpty()) return;
        ObjectNode team = find("teams", "id", r.teamHeader);
        if (team == null || !member(r.user, team.get("id"))) {
            Fail f = new Fail(422, "must_be_driver", "You are not a driver of this team");
            List<ObjectNode> own = teamsOf(r.user);
            if (!own.isEmpty()) f.body.set("suggested_team", pub(own.get(0)));
            throw f;
        }
        r.team = team;
    }

    void requireUser(Req r) {
        if (r.user == null) throw new Fail(401, "authorization_failed", "Please sign in");
    }

    // ---- Tokens and passwords

    private String issueJwt(ObjectNode user) throws Exception {
        long now = now().getEpochSecond();
        ObjectNode claims = M.createObjectNode().put("sub", user.get("id").asInt()).put("jti", randomToken())
                .put("iat", now).put("exp", now + tokenTtl.getSeconds());
        String head = b64(M.writeValueAsBytes(M.createObjectNode().put("alg", "HS256").put("typ", "JWT")));
        String signed = head + "." + b64(M.writeValueAsBytes(claims));
        return signed + "." + b64(hmac(signed));
    }

    /** Checks signature, expiry, revocation and the user; any fault is 401 authorization_failed. */
    private void verify(Req r) {
        Fail bad = new Fail(401, "authorization_failed", "The session is not valid, please sign in again");
        String[] parts = r.authorization.startsWith("Bearer ") ? r.authorization.substring(7).split("\\.") : new String[0];
        if (parts.length != 3) throw bad;
        try {
            byte[] expected = hmac(parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) throw bad;
            JsonNode claims = M.readTree(Base64.getUrlDecoder().decode(parts[1]));
            if (now().getEpochSecond() >= claims.path("exp").asLong()) throw bad;
            if (revoked.contains(claims.path("jti").asText())) throw bad;
            r.user = find("users", "id", claims.path("sub").asText());
            r.jti = claims.path("jti").asText();
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw bad;
        }
        if (r.user == null) throw bad;
    }

    private byte[] hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] pbkdf2(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 20000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    private static String hashPassword(String password, byte[] salt) throws Exception {
        return b64(salt) + "$" + b64(pbkdf2(password, salt));
    }

    private static boolean passwordMatches(ObjectNode user, String password) throws Exception {
        if (password == null) return false;
        String[] stored = user.path("_password_hash").asText().split("\\$");
        return stored.length == 2 && MessageDigest.isEqual(Base64.getUrlDecoder().decode(stored[1]),
                pbkdf2(password, Base64.getUrlDecoder().decode(stored[0])));
    }

    private static String b64(byte[] bytes) { return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes); }

    private String randomToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return b64(bytes);
    }

    // ---- Session

    private Object signIn(Req r) throws Exception {
        String email = r.str("email");
        ObjectNode user = all("users").stream().filter(u -> u.path("email").asText().equalsIgnoreCase(email == null ? "" : email.trim()))
                .findFirst().orElse(null);
        if (user == null || !passwordMatches(user, r.str("password"))) throw new Fail(404, null, "Wrong e-mail or password");
        return session(user);
    }

    private Object signInWithTemporaryToken(Req r) throws Exception {
        ObjectNode token = find("temporary_tokens", "token", r.str("temporary_token"));
        if (token == null || token.hasNonNull("used_at") || !now().isBefore(time(token.get("expires_at")))) {
            throw new Fail(404, null, "This link is not valid (any more)");
        }
        token.put("used_at", iso(now()));
        return session(find("users", "id", token.get("user_id").asText()));
    }

    private ObjectNode session(ObjectNode user) throws Exception {
        ObjectNode out = M.createObjectNode().put("jwt", issueJwt(user));
        out.set("current_user", userOut(user));
        out.set("available_teams", array(teamsOf(user)));
        return out;
    }

    private Object signOut(Req r) {
        if (r.jti != null) revoked.add(r.jti);
        return M.createObjectNode();
    }

    private String temporaryToken(ObjectNode user, Duration valid) {
        String token = randomToken();
        all("temporary_tokens").add(M.createObjectNode().put("token", token).put("user_id", user.get("id").asInt())
                .put("expires_at", iso(now().plus(valid))));
        return token;
    }

    private Object webLoginUrl(Req r) {
        String redirect = r.str("redirect");
        if (redirect == null || redirect.isBlank()) throw new Fail(422, null, "A redirect is required");
        String token = temporaryToken(r.user, Duration.ofMinutes(5));
        return M.createObjectNode().put("web_login_url", "{base}/users/token_sign_in?token=" + token
                + "&redirect=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
    }

    private Object staticLink(Req r) {
        ObjectNode link = find("static_links", "code", r.p("code"));
        if (link == null) throw new Fail(404, null, "Unknown code");
        ObjectNode out = M.createObjectNode().put("id", link.get("id").asInt()).put("name", link.path("name").asText())
                .put("title", link.path("title").asText());
        out.set("team_id", link.path("team_id"));
        if (link.has("car_id")) {
            out.set("car_id", link.get("car_id"));
            out.put("url", "{base}/cars/" + link.get("car_id").asText() + "/book?team_id=" + link.path("team_id").asText());
        }
        if (link.has("booking_action_id")) out.set("booking_action", pub(get("booking_actions", link.get("booking_action_id"))));
        return out;
    }

    private Object appVersion(Req r) {
        ObjectNode policy = find("app_versions", "os", r.str("os"));
        if (policy == null) throw new Fail(422, null, "Unknown operating system");
        long version = Long.parseLong(String.valueOf(r.str("version")).trim());
        String action = version < policy.get("min_supported").asLong() ? "force_update"
                : version < policy.get("latest").asLong() ? "suggest_update" : "nothing";
        ObjectNode out = M.createObjectNode().put("recommended_action", action);
        return action.equals("nothing") ? out : out.put("app_update_url", policy.get("url").asText());
    }

    // ---- Account

    ObjectNode userOut(ObjectNode user) { return pub(user); }

    private Object updateAccount(Req r) {
        ObjectNode user = r.user;
        Map<String, String> errors = new LinkedHashMap<>();
        String email = r.str("email"), mobile = r.str("mobile_number");
        if (r.body.has("email") && (email == null || !email.matches(EMAIL))) errors.put("email", "is not a valid e-mail address");
        else if (email != null && all("users").stream().anyMatch(u -> u != user && u.path("email").asText().equalsIgnoreCase(email))) errors.put("email", "is already taken");
        for (String name : List.of("first_name", "last_name")) if (r.body.has(name) && (r.str(name) == null || r.str(name).isBlank())) errors.put(name, "must not be blank");
        if (mobile != null && !mobile.matches("\\+?[0-9 /-]{6,20}")) errors.put("mobile_number", "is not a valid phone number");
        if (!errors.isEmpty()) throw invalid(errors);
        if (email != null && !email.equalsIgnoreCase(user.path("email").asText())) user.put("email", email.trim()).put("confirmed", false);
        for (String name : List.of("first_name", "last_name", "mobile_number")) if (r.body.has(name)) user.put(name, r.str(name) == null ? null : r.str(name).trim());
        String license = r.str("license_number");
        if (r.body.has("license_number")) user.put("license_number", license == null || license.isBlank() ? null : license.trim().toUpperCase(Locale.ROOT));
        if (r.body.has("request_or_keep_newsletter_subscription")) {
            boolean subscribed = user.path("newsletter_subscription_state").asText().equals("subscribed");
            user.put("newsletter_subscription_state", !r.flag("request_or_keep_newsletter_subscription", false) ? "unsubscribed"
                    : subscribed ? "subscribed" : "confirmation_requested");
        }
        return userOut(user);
    }

    private Object updateCustomer(Req r) {
        ObjectNode customer = r.user.has("customer") ? (ObjectNode) r.user.get("customer") : r.user.putObject("customer");
        Map<String, String> errors = new LinkedHashMap<>();
        String postal = r.str("postal_code"), country = r.str("country"), birthday = r.str("birthday");
        if (r.body.has("postal_code") && (postal == null || !postal.matches("[A-Za-z0-9 -]{3,10}"))) errors.put("postal_code", "is not valid");
        if (r.body.has("country") && (country == null || !country.matches("[A-Za-z]{2}"))) errors.put("country", "must be a two-letter country code");
        if (r.str("email") != null && !r.str("email").matches(EMAIL)) errors.put("email", "is not a valid e-mail address");
        if (birthday != null && !birthday.matches("\\d{4}-\\d\\d-\\d\\d")) errors.put("birthday", "is not a date (yyyy-MM-dd)");
        else if (birthday != null && LocalDate.parse(birthday).plusYears(18).isAfter(LocalDate.ofInstant(now(), ZoneId.systemDefault()))) {
            errors.put("birthday", "you must be 18 or older");
        }
        if (!errors.isEmpty()) throw invalid(errors);
        for (String name : List.of("email", "street", "house_number", "postal_code", "town", "region", "address_addition", "tax_id", "birthday")) {
            if (r.body.has(name)) customer.put(name, r.str(name));
        }
        if (country != null) customer.put("country", country.toUpperCase(Locale.ROOT));
        customer.put("street_without_house_number", customer.path("street").asText(null));
        customer.put("town_without_postal_code", customer.path("town").asText(null));
        return customer.deepCopy();
    }

    private ObjectNode teamOrFirst(Req r) {
        if (r.team != null) return r.team;
        List<ObjectNode> own = teamsOf(r.user);
        if (own.isEmpty()) throw new Fail(422, "must_be_driver", "You are not a member of any team");
        return own.get(0);
    }

    private Object paymentConfiguration(Req r) {
        String token = temporaryToken(r.user, Duration.ofMinutes(10));
        return M.createObjectNode().put("href", "{base}/d/" + teamOrFirst(r).get("id").asText() + "/payment_configuration?token=" + token);
    }

    private Object digitalLicenseCheck(Req r) {
        ObjectNode team = teamOrFirst(r);
        if (!team.path("features").path("digital_license_check").asBoolean()) {
            throw new Fail(422, null, "This team does not offer the digital licence check");
        }
        // A check starts (and counts as an attempt) only once the team's consent is given or none
        // is asked; asked again while it waits for the ID verification, the same check answers.
        String consentText = team.path("_license_check_consent_text").asText(null);
        if (r.flag("consent_given", false)) r.user.put("license_check_consent_given_at", iso(now()));
        ObjectNode link = M.createObjectNode().put("consent_required", consentText != null).put("consent_text", consentText)
                .put("consent_given_at", r.user.path("license_check_consent_given_at").asText(null));
        if (consentText != null && link.get("consent_given_at").isNull()) return link;
        ObjectNode info = licenseInfo(r);
        ObjectNode check = all("driver_license_verifications").stream()
                .filter(v -> v.path("user_id").asInt() == r.userId() && v.path("team_id").asInt() == team.get("id").asInt())
                .max(Comparator.comparing(v -> time(v.get("created_at")))).filter(v -> v.path("status").asText().equals("waiting_external") && v.has("_token")).orElse(null);
        if (check == null) {
            if (info.get("remaining_number_of_attempts").asInt() <= 0) throw new Fail(422, "has_not_valid_license", "No licence check attempts are left");
            check = M.createObjectNode().put("id", nextId++).put("user_id", r.userId()).put("team_id", team.get("id").asInt())
                    .put("status", "waiting_external").put("created_at", iso(now())).put("_token", randomToken());
            all("driver_license_verifications").add(check);
        }
        String token = check.get("_token").asText();
        link.put("href", "{base}/license_checks/" + check.get("id").asText() + "?token=" + token);
        link.putObject("sdk_payload").putObject("jumio_kyx").putObject("license_workflow").put("token", token).put("status", "initiated");
        return link;
    }

    /** The licence-check state of the user in the scoped team (Graphiti driver_license_verifications/info). */
    ObjectNode licenseInfo(Req r) {
        ObjectNode team = teamOrFirst(r);
        List<ObjectNode> checks = all("driver_license_verifications").stream()
                .filter(v -> v.path("user_id").asInt() == r.userId() && v.path("team_id").asInt() == team.get("id").asInt())
                .sorted(Comparator.comparing(v -> time(v.get("created_at")))).toList();
        int max = team.path("_max_license_attempts").asInt(3);
        ObjectNode out = M.createObjectNode().put("id", r.userId() + "-" + team.get("id").asText()).put("team_id", team.get("id").asInt())
                .put("latest_driver_license_verification_status", checks.isEmpty() ? null : checks.get(checks.size() - 1).path("status").asText())
                .put("current_driver_license_verification_status", !checks.isEmpty() && checks.get(checks.size() - 1).path("status").asText().equals("approved") ? "valid" : "missing")
                .put("last_action_at", checks.isEmpty() ? null : checks.get(checks.size() - 1).path("created_at").asText())
                .put("remaining_number_of_attempts", Math.max(0, max - checks.size())).put("max_number_of_attempts", max);
        out.set("next_license_check", r.user.path("next_license_check"));
        return out;
    }

    // ---- Teams

    private Object teams(Req r) {
        List<ObjectNode> own = teamsOf(r.user);
        int perPage = Math.max(1, Integer.parseInt(r.query.getOrDefault("per_page", "25"))), page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        int from = Math.min(own.size(), (page - 1) * perPage), to = Math.min(own.size(), from + perPage);
        ObjectNode out = M.createObjectNode();
        out.set("teams", array(own.subList(from, to)));
        out.putObject("pagination").put("current_page", page).set("next_page", to < own.size() ? M.valueToTree(page + 1) : NullNode.instance);
        ObjectNode header = r.teamHeader == null ? null : find("teams", "id", r.teamHeader);
        ObjectNode suggested = header != null && member(r.user, header.get("id")) ? header : own.isEmpty() ? null : own.get(0);
        out.set("suggested_team", suggested == null ? NullNode.instance : pub(suggested));
        return out;
    }

    /**
     * Teams open to sign-up (_allow_organization_registration), also signed out, each with its
     * sign-up page. With lat/lng each gets the distance in metres to its nearest parking (null
     * without parkings); sort=distance orders by it (teams without parkings last), else by name. Paged.
     */
    private Object searchTeams(Req r) {
        Double lat = r.query.containsKey("lat") ? Double.valueOf(r.query.get("lat")) : null;
        Double lng = r.query.containsKey("lng") ? Double.valueOf(r.query.get("lng")) : null;
        if ((lat == null) != (lng == null)) throw new IllegalArgumentException("lat and lng go together");
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode team : all("teams")) {
            if (!team.path("_allow_organization_registration").asBoolean()) continue;
            ObjectNode row = M.createObjectNode().put("id", team.get("id").asInt()).put("name", team.path("name").asText());
            row.set("image", team.path("image").deepCopy());
            row.put("signup_url", "{base}/teams/" + team.get("id").asText() + "/sign_up");
            if (lat != null) {
                OptionalDouble nearest = where("parkings", "team_id", team.get("id")).stream()
                        .mapToDouble(p -> metres(lat, lng, p.path("center").path("lat").asDouble(), p.path("center").path("lng").asDouble())).min();
                row.set("distance", nearest.isPresent() ? M.valueToTree(nearest.getAsDouble()) : NullNode.instance);
            }
            found.add(row);
        }
        Comparator<ObjectNode> byName = Comparator.comparing(t -> t.path("name").asText().toLowerCase(Locale.ROOT));
        if ("distance".equals(r.query.get("sort")) && lat != null) {
            found.sort(Comparator.<ObjectNode>comparingDouble(t -> t.path("distance").isNumber() ? t.path("distance").asDouble() : Double.MAX_VALUE).thenComparing(byName));
        } else {
            found.sort(byName);
        }
        int perPage = Math.max(1, Integer.parseInt(r.query.getOrDefault("per_page", "25"))), page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        int from = Math.min(found.size(), (page - 1) * perPage), to = Math.min(found.size(), from + perPage);
        ObjectNode out = M.createObjectNode();
        out.set("teams", array(found.subList(from, to)));
        out.putObject("pagination").put("current_page", page).set("next_page", to < found.size() ? M.valueToTree(page + 1) : NullNode.instance);
        return out;
    }

    private Object team(Req r) {
        ObjectNode team = find("teams", "id", r.p("id"));
        if (team == null || !member(r.user, team.get("id"))) throw new Fail(404, null, "No such team");
        return pub(team);
    }

    List<ObjectNode> teamsOf(ObjectNode user) {
        if (user == null) return List.of();
        List<ObjectNode> own = new ArrayList<>();
        user.path("_team_ids").forEach(id -> own.add(find("teams", "id", id.asText())));
        return own;
    }

    boolean member(ObjectNode user, JsonNode teamId) {
        if (user == null || teamId == null) return false;
        for (JsonNode id : user.path("_team_ids")) if (id.asText().equals(teamId.asText())) return true;
        return false;
    }

    // ---- Bookings

    /** The user's booking from the path, its state brought up to the clock; others' bookings are 404. */
    private ObjectNode ownBooking(Req r) {
        ObjectNode booking = find("bookings", "id", r.p("id"));
        if (booking == null || booking.path("user_id").asInt() != r.userId()) throw new Fail(404, null, "No such booking");
        return refresh(booking);
    }

    /** The user's bookings (in the X-Team-Id team, when one is sent), optionally of the given states, newest first, paged. */
    private Object bookings(Req r) {
        List<String> states = r.query.containsKey("states") ? Arrays.asList(r.query.get("states").split(",")) : null;
        List<ObjectNode> own = where("bookings", "user_id", M.valueToTree(r.userId())).stream().map(this::refresh)
                .filter(b -> r.team == null || b.path("team_id").asText().equals(r.team.get("id").asText()))
                .filter(b -> states == null || states.contains(b.path("state").asText()))
                .sorted(Comparator.comparing((ObjectNode b) -> time(b.get("from"))).reversed()).toList();
        int perPage = Math.max(1, Integer.parseInt(r.query.getOrDefault("per_page", "25"))), page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        int from = Math.min(own.size(), (page - 1) * perPage), to = Math.min(own.size(), from + perPage);
        ArrayNode out = M.createArrayNode();
        own.subList(from, to).forEach(b -> out.add(bookingOut(b)));
        ObjectNode response = M.createObjectNode();
        response.set("bookings", out);
        response.putObject("pagination").put("current_page", page).set("next_page", to < own.size() ? M.valueToTree(page + 1) : NullNode.instance);
        return response;
    }

    /** Time-driven transitions: not started by its end → expired; running past its end → delayed. */
    ObjectNode refresh(ObjectNode b) {
        Instant until = time(b.get("until"));
        String state = b.path("state").asText();
        if (state.equals("not_yet_started") && !now().isBefore(until)) b.put("state", "expired");
        if (state.equals("running") && now().isAfter(until)) b.put("state", "delayed");
        return b;
    }

    private ObjectNode bookingOut(ObjectNode b) {
        ObjectNode car = get("cars", b.get("car_id"));
        ObjectNode out = pub(b);
        out.set("car", pub(car));
        out.set("car_state", car.get("_car_state").deepCopy());
        out.set("device_data", car.get("_device_data").deepCopy());
        out.set("pickup_location", car.get("location").deepCopy());
        out.set("return_location", car.get("location").deepCopy());
        out.put("startable_at", iso(time(b.get("from")).minus(START_EARLY)));
        out.put("latest_startable_at", b.get("until").asText());
        out.set("pricing", bookingPricing(b));
        if (car.has("_return_requirements")) out.set("return_requirements", car.get("_return_requirements").deepCopy());
        if (Set.of("running", "delayed").contains(b.path("state").asText())) out.set("missing_return_requirements", missingReturnRequirements(car));
        List<ObjectNode> logs = where("drivers_logs", "booking_id", b.get("id"));
        out.put("drivers_log_count", logs.size());
        out.put("incomplete_drivers_log_count", logs.stream().filter(l -> l.path("incomplete").asBoolean()).count());
        out.put("drivers_log_active", get("teams", b.get("team_id")).path("features").path("drivers_log").asBoolean());
        JsonNode damageManagement = get("teams", b.get("team_id")).get("_damage_management_adapter");
        if (damageManagement != null) out.set("damage_management_adapter", damageManagement.deepCopy());
        out.set("booking_actions", array(where("booking_actions", "booking_id", b.get("id"))));
        out.put("can_book_again", Set.of("finished", "cancelled", "expired").contains(b.path("state").asText()));
        out.put("calendar_url", "{base}/calendar/bookings/" + b.get("id").asText() + ".ics");
        return out;
    }

    private Object updateBooking(Req r) {
        ObjectNode b = ownBooking(r);
        String state = b.get("state").asText();
        Instant from = r.body.hasNonNull("from") ? time(r.body.get("from")) : time(b.get("from"));
        Instant until = r.body.hasNonNull("until") ? time(r.body.get("until")) : time(b.get("until"));
        boolean changesFrom = !from.equals(time(b.get("from")));
        if (!Set.of("not_yet_started", "running", "delayed").contains(state)) throw new Fail(422, null, "A " + state + " booking cannot be changed");
        Map<String, String> errors = new LinkedHashMap<>();
        if (changesFrom && !state.equals("not_yet_started")) errors.put("from", "cannot change once the booking has started");
        else if (changesFrom && from.isBefore(now().minus(Duration.ofMinutes(5)))) errors.put("from", "must not be in the past");
        if (!until.isAfter(from)) errors.put("until", "must be after the start");
        else if (!until.isAfter(now())) errors.put("until", "must be in the future");
        ObjectNode car = get("cars", b.get("car_id"));
        if (errors.isEmpty() && !free(car, from, until, b.get("id"))) errors.put("until", "overlaps another booking of this vehicle");
        if (r.body.hasNonNull("is_private")) checkUsage(car, r.flag("is_private", true));
        if (!errors.isEmpty()) throw invalid(errors);
        b.put("from", iso(from)).put("until", iso(until)).put("updated_at", iso(now()));
        if (r.body.hasNonNull("is_private")) b.put("is_private", r.flag("is_private", true));
        return bookingOut(b);
    }

    /** A booking's calendar_url: the booking as an iCalendar event (the link itself is the access, as for a calendar app). */
    private Object calendarEvent(Req r) {
        ObjectNode b = find("bookings", "id", r.p("file").replaceFirst("\\.ics$", ""));
        if (b == null) throw new Fail(404, null, "No such booking");
        return calendar(List.of(b));
    }

    /** A user's calendar_url: the user's bookings but the cancelled ones, one event each, as one calendar. */
    private Object userCalendar(Req r) {
        ObjectNode user = find("users", "id", r.p("file").replaceFirst("\\.ics$", ""));
        if (user == null) throw new Fail(404, null, "No such user");
        return calendar(where("bookings", "user_id", user.get("id")).stream().filter(b -> !b.path("state").asText().equals("cancelled")).toList());
    }

    private String calendar(List<ObjectNode> bookings) {
        DateTimeFormatter ics = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
        List<String> lines = new ArrayList<>(List.of("BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//fleet-backend-stub//EN"));
        for (ObjectNode b : bookings) {
            ObjectNode car = get("cars", b.get("car_id"));
            lines.addAll(List.of("BEGIN:VEVENT", "UID:booking-" + b.get("id").asText() + "@fleet-backend-stub", "DTSTAMP:" + ics.format(now()),
                    "DTSTART:" + ics.format(time(b.get("from"))), "DTEND:" + ics.format(time(b.get("until"))),
                    "SUMMARY:" + car.path("label").asText() + " (" + car.path("license").asText() + ")",
                    "LOCATION:" + car.path("location").path("name").asText(), "END:VEVENT"));
        }
        lines.addAll(List.of("END:VCALENDAR", ""));
        return String.join("\r\n", lines);
    }

    /** The team's late-cancellation penalty that applies to cancelling b now, or null. */
    private ObjectNode cancellationFee(ObjectNode b) {
        Duration toStart = Duration.between(now(), time(b.get("from")));
        return where("penalties", "team_id", b.get("team_id")).stream()
                .filter(p -> p.path("reason").asText().equals("cancelled_booking"))
                .filter(p -> toStart.compareTo(Duration.parse(p.path("_payload").path("maximum_duration_to_start").asText("PT0S"))) < 0)
                .findFirst().orElse(null);
    }

    private Object cancel(Req r) {
        ObjectNode b = ownBooking(r);
        if (!Set.of("not_yet_started", "needs_approval").contains(b.get("state").asText())) {
            throw new Fail(422, null, "A " + b.get("state").asText() + " booking cannot be cancelled");
        }
        ObjectNode fee = cancellationFee(b);
        if (fee != null && !r.flag("confirmation", false)) {
            throw new Fail(422, "confirmation_error", "Cancelling now costs " + money(fee.get("value_cents").asInt()).get("formatted").asText()
                    + ". Do you want to cancel anyway?");
        }
        b.put("state", "cancelled").put("cancelled_at", iso(now())).put("updated_at", iso(now()));
        if (fee != null) b.put("cancellation_fee_cents", fee.get("value_cents").asInt());
        return bookingOut(b);
    }

    private Object start(Req r) {
        ObjectNode b = ownBooking(r);
        if (!b.get("state").asText().equals("not_yet_started")) {
            throw new Fail(422, null, "A " + b.get("state").asText() + " booking cannot be started");
        }
        Instant startable = time(b.get("from")).minus(START_EARLY);
        if (now().isBefore(startable)) throw new Fail(422, null, "This booking can be started from " + iso(startable));
        ObjectNode car = get("cars", b.get("car_id"));
        ObjectNode state = (ObjectNode) car.get("_car_state");
        if (r.body.hasNonNull("mileage")) {
            double mileage = r.body.get("mileage").asDouble();
            if (mileage < state.path("mileage").asDouble()) throw invalid(Map.of("mileage", "is lower than the vehicle's last mileage"));
            state.put("mileage", mileage);
        }
        if (r.body.get("location") instanceof ObjectNode location) b.set("start_location", location);
        state.put("central_lock", "unlocked").put("immobilizer", "unlocked").put("updated_at", iso(now()));
        b.put("state", "running").put("started_at", iso(now())).put("start_mileage", state.path("mileage").asDouble())
                .put("updated_at", iso(now()));
        return bookingOut(b);
    }

    private Object lock(Req r, boolean lock) {
        ObjectNode b = ownBooking(r);
        if (!Set.of("running", "delayed").contains(b.get("state").asText())) {
            throw new Fail(422, null, "Only a running booking can be " + (lock ? "locked" : "unlocked"));
        }
        ObjectNode car = get("cars", b.get("car_id"));
        boolean hasPosition = r.body.hasNonNull("client_lat") && r.body.hasNonNull("client_lng");
        double lat = r.body.path("client_lat").asDouble(), lng = r.body.path("client_lng").asDouble();
        if (!lock && get("teams", b.get("team_id")).path("features").path("requires_client_proximity_for_remote_unlock").asBoolean()
                && !"connected".equals(r.str("client_near_vehicle"))) {
            if (!hasPosition) throw new Fail(422, null, "Your location is needed to unlock the vehicle");
            double distance = metres(lat, lng, car.get("location").path("lat").asDouble(), car.get("location").path("lng").asDouble());
            if (distance > UNLOCK_RADIUS) throw new Fail(422, null, "You are " + Math.round(distance) + " m away from the vehicle; come closer to unlock it");
        }
        String value = lock ? "locked" : "unlocked";
        ObjectNode state = (ObjectNode) car.get("_car_state");
        state.put("central_lock", value).put("immobilizer", value).put("updated_at", iso(now()));
        if (lock && hasPosition) ((ObjectNode) car.get("location")).put("lat", lat).put("lng", lng).put("kind", "last_known");
        b.put("updated_at", iso(now()));
        return bookingOut(b);
    }

    /**
     * Ends a running booking. The car state the app read from the vehicle (car_state) is taken
     * over, and the phone's position when the vehicle told none; unmet return requirements refuse
     * the end (422 return_requirements_not_met), unless the vehicle allows ignoring them and the
     * ignition is not among them. The vehicle is locked with the end.
     */
    private Object finish(Req r) {
        ObjectNode b = ownBooking(r);
        if (!Set.of("running", "delayed").contains(b.get("state").asText())) {
            throw new Fail(422, null, "A " + b.get("state").asText() + " booking cannot be ended");
        }
        ObjectNode car = get("cars", b.get("car_id"));
        takeCarState(car, r.body.get("car_state"));
        if (!r.body.path("car_state").has("location") && r.body.get("location") instanceof ObjectNode location
                && location.hasNonNull("lat") && location.hasNonNull("lng")) {
            ((ObjectNode) car.get("location")).put("lat", location.get("lat").asDouble()).put("lng", location.get("lng").asDouble());
        }
        ArrayNode missing = missingReturnRequirements(car);
        boolean ignorable = car.path("_device_data").path("allow_ignore_return_requirements").asBoolean()
                && r.flag("ignore_return_requirements", false);
        for (JsonNode m : missing) ignorable &= !m.path("name").asText().equals("ignition");
        if (!missing.isEmpty() && !ignorable) {
            throw new Fail(422, "return_requirements_not_met", missing.get(0).path("message").asText());
        }
        ObjectNode state = (ObjectNode) car.get("_car_state");
        state.put("central_lock", "locked").put("immobilizer", "locked").put("updated_at", iso(now()));
        b.put("state", "finished").put("ended_at", iso(now())).put("end_mileage", state.path("mileage").asDouble())
                .put("updated_at", iso(now()));
        if (r.str("parking_number") != null) b.put("parking_number", r.str("parking_number"));
        return bookingOut(b);
    }

    /** The car's return requirements its known state does not meet (unknown values count as met). */
    private ArrayNode missingReturnRequirements(ObjectNode car) {
        JsonNode rules = car.path("_return_requirements");
        JsonNode state = car.path("_car_state");
        ArrayNode missing = M.createArrayNode();
        for (String name : List.of("keyfob", "ignition", "doors", "card_1", "card_2")) {
            String actual = state.path(name).asText("unknown");
            if (rules.hasNonNull(name) && !actual.equals("unknown") && !actual.equals(rules.get(name).asText())) {
                missing.addObject().put("name", name).put("message", "The " + name.replace('_', ' ') + " must be " + rules.get(name).asText())
                        .put("actual_value", actual);
            }
        }
        boolean charging = state.path("ev_charging").asText().equals("on");
        if (rules.hasNonNull("fuel") && state.hasNonNull("fuel") && state.get("fuel").asInt() < rules.get("fuel").asInt() && !charging) {
            missing.addObject().put("name", "min_fuel_level").put("message", "The fuel level must be at least " + rules.get("fuel").asInt() + " %")
                    .put("actual_value", state.get("fuel").asText());
        }
        if (rules.path("must_be_charging").asBoolean() && !charging && state.path("fuel").asInt(100) < 95) {
            missing.addObject().put("name", "must_be_charging").put("message", "The vehicle must be charging")
                    .put("actual_value", state.path("ev_charging").asText("unknown"));
        }
        JsonNode at = car.path("location");
        if (rules.path("areas").size() > 0 && at.hasNonNull("lat") && at.hasNonNull("lng")) {
            boolean inside = false;
            for (JsonNode area : rules.get("areas")) {
                inside |= metres(at.get("lat").asDouble(), at.get("lng").asDouble(), area.path("center").path("lat").asDouble(),
                        area.path("center").path("lng").asDouble()) < area.path("max_distance").asDouble();
            }
            if (!inside) {
                missing.addObject().put("name", "position").put("message", "Return the vehicle to " + rules.get("areas").get(0).path("center").path("name").asText())
                        .put("actual_value", at.get("lat").asText() + ", " + at.get("lng").asText());
            }
        }
        return missing;
    }

    /**
     * Takes over the values of a state read from the vehicle, unless it was read before the state
     * the backend knows; a position read moves the car.
     */
    private void takeCarState(ObjectNode car, JsonNode read) {
        if (!(read instanceof ObjectNode reading)) return;
        ObjectNode state = (ObjectNode) car.get("_car_state");
        Instant readAt = tryTime(reading.path("updated_at").asText(null)), knownAt = tryTime(state.path("updated_at").asText(null));
        if (readAt != null && knownAt != null && readAt.isBefore(knownAt)) return;
        reading.fields().forEachRemaining(f -> { if (!f.getValue().isNull() && !f.getKey().equals("location")) state.set(f.getKey(), f.getValue()); });
        if (reading.path("location").hasNonNull("lat") && reading.path("location").hasNonNull("lng")) {
            ((ObjectNode) car.get("location")).put("lat", reading.get("location").get("lat").asDouble())
                    .put("lng", reading.get("location").get("lng").asDouble()).put("kind", "last_known");
        }
        state.put("updated_at", iso(readAt != null ? readAt : now()));
    }

    /**
     * A car state read on the phone from the vehicle (over Bluetooth), sent with the vehicle's
     * replay secret. An unlocked vehicle starts the booking it names when that one is startable:
     * that is how the backend learns of a start over Bluetooth.
     */
    private Object replayState(Req r) {
        ObjectNode car = visibleCar(r, r.p("id"));
        String secret = car.path("_device_data").path("replay_secret").asText(null);
        if (secret == null || !secret.equals(r.str("replay_secret"))) throw new Fail(422, null, "The replay secret does not match the vehicle");
        takeCarState(car, r.body.get("car_state"));
        ObjectNode b = r.str("booking_id") == null ? null : find("bookings", "id", r.str("booking_id"));
        if (b != null && b.path("user_id").asInt() == r.userId() && b.get("car_id").asText().equals(car.get("id").asText())
                && refresh(b).get("state").asText().equals("not_yet_started") && !now().isBefore(time(b.get("from")).minus(START_EARLY))
                && car.get("_car_state").path("central_lock").asText().equals("unlocked")) {
            b.put("state", "running").put("started_at", iso(now())).put("start_mileage", car.get("_car_state").path("mileage").asDouble())
                    .put("updated_at", iso(now()));
        }
        return M.createObjectNode();
    }

    /**
     * Books a car for [from, until) when no other active booking of it overlaps, checking its use
     * and, where the team takes payments for private bookings, the payment method. A takeover ends
     * the user's running booking of the car now and goes on running from now in the other use.
     */
    private Object createBooking(Req r) {
        ObjectNode car = visibleCar(r, r.str("car_id"));
        ObjectNode team = get("teams", car.get("team_id"));
        boolean priv = r.flag("is_private", team.path("default_booking_mode").asText().equals("private"));
        checkUsage(car, priv);
        ObjectNode takeover = r.str("takeover_booking_id") == null ? null : find("bookings", "id", r.str("takeover_booking_id"));
        if (r.str("takeover_booking_id") != null && (takeover == null || takeover.path("user_id").asInt() != r.userId()
                || !takeover.get("car_id").asText().equals(car.get("id").asText()) || !Set.of("running", "delayed").contains(refresh(takeover).get("state").asText()))) {
            throw new Fail(422, null, "Only your running booking of this vehicle can be taken over");
        }
        Instant from = takeover != null || !r.body.hasNonNull("from") ? now() : time(r.body.get("from"));
        Instant until = r.body.hasNonNull("until") ? time(r.body.get("until"))
                : from.plusSeconds(team.path("suggested_booking_duration").path("seconds").asLong(7200));
        Map<String, String> errors = new LinkedHashMap<>();
        if (from.isBefore(now().minus(Duration.ofMinutes(5)))) errors.put("from", "must not be in the past");
        if (!until.isAfter(from)) errors.put("until", "must be after the start");
        else if (!free(car, from, until, takeover == null ? null : takeover.get("id"))) errors.put("until", "overlaps another booking of this vehicle");
        JsonNode costCenter = null;
        if (r.str("cost_center_id") != null) {
            for (JsonNode c : team.path("cost_centers")) if (c.path("id").asText().equals(r.str("cost_center_id"))) costCenter = c;
            if (costCenter == null) errors.put("cost_center_id", "is not a cost centre of this team");
        }
        if (!errors.isEmpty()) throw invalid(errors);
        ArrayNode extras = chosenExtras(car, r);
        if (priv && team.path("features").path("platform_payment_private").asBoolean()) {
            String sourceId = r.str("payin_source_id");
            ObjectNode source = sourceId != null ? find("payin_sources", "id", sourceId)
                    : where("payin_sources", "user_id", r.user.get("id")).stream().filter(s -> s.path("primary").asBoolean()).findFirst().orElse(null);
            if (source == null || source.path("user_id").asInt() != r.userId()) throw new Fail(422, "has_not_driver_payment_data", "Please add a payment method first");
            if (!source.path("availability").asText().equals("available")) throw new Fail(422, null, "This payment method cannot be used");
        }
        ObjectNode b = M.createObjectNode().put("id", nextId++).put("user_id", r.userId()).put("team_id", car.get("team_id").asInt())
                .put("car_id", car.get("id").asInt()).put("state", "not_yet_started").put("is_private", priv)
                .put("from", iso(from)).put("until", iso(until)).put("updated_at", iso(now()));
        if (r.str("planned_distance") != null) b.put("planned_distance", r.body.path("planned_distance").asDouble());
        if (r.str("customer_reference") != null && !r.str("customer_reference").isBlank()) b.put("customer_reference", r.str("customer_reference").trim());
        if (costCenter != null) b.set("cost_center", costCenter.deepCopy());
        if (!extras.isEmpty()) b.set("booked_extras", extras);
        if (takeover != null) {
            double mileage = car.path("_car_state").path("mileage").asDouble();
            takeover.put("state", "finished").put("ended_at", iso(now())).put("end_mileage", mileage).put("updated_at", iso(now()));
            b.put("state", "running").put("started_at", iso(now())).put("start_mileage", mileage);
        }
        all("bookings").add(b);
        return bookingOut(b);
    }

    private Object preview(Req r) {
        ObjectNode car = visibleCar(r, r.str("car_id"));
        ObjectNode team = get("teams", car.get("team_id"));
        boolean priv = r.flag("is_private", team.path("default_booking_mode").asText().equals("private"));
        checkUsage(car, priv);
        String sourceId = r.str("payin_source_id");
        if (sourceId != null) {
            ObjectNode source = find("payin_sources", "id", sourceId);
            if (source == null || source.path("user_id").asInt() != r.userId()) throw new Fail(422, null, "Unknown payment method");
            if (!source.path("availability").asText().equals("available")) throw new Fail(422, null, "This payment method cannot be used");
        } else if (priv && team.path("features").path("platform_payment_private").asBoolean()
                && where("payin_sources", "user_id", r.user.get("id")).stream().noneMatch(s -> s.path("primary").asBoolean())) {
            throw new Fail(422, "has_not_driver_payment_data", "Please add a payment method first");
        }
        Instant from = r.str("from") != null ? time(M.valueToTree(r.str("from"))) : now();
        Instant until = r.str("until") != null ? time(M.valueToTree(r.str("until")))
                : from.plusSeconds(team.path("suggested_booking_duration").path("seconds").asLong(7200));
        if (!until.isAfter(from)) throw invalid(Map.of("until", "must be after the start"));
        ObjectNode coupon = priv ? where("wallet", "user_id", r.user.get("id")).stream()
                .filter(w -> w.path("leftover_cents").asInt() > 0)
                .filter(w -> now().isBefore(time(find("coupons", "code", w.get("code").asText()).get("valid_until"))))
                .max(Comparator.comparingInt(w -> w.path("leftover_cents").asInt())).orElse(null) : null;
        ObjectNode out = M.createObjectNode();
        out.set("pricing", pricing(car, priv, from, until, r.body.path("planned_distance").asDouble(0), chosenExtras(car, r), coupon));
        return out;
    }

    /** The car's offered extras with the ids of bookable_extra_ids; an id it does not offer is refused. */
    private ArrayNode chosenExtras(ObjectNode car, Req r) {
        ArrayNode out = M.createArrayNode();
        for (JsonNode id : r.body.path("bookable_extra_ids")) {
            JsonNode extra = null;
            for (JsonNode e : car.path("bookable_extras")) if (e.path("id").asText().equals(id.asText())) extra = e;
            if (extra == null) throw new Fail(422, null, "This vehicle does not offer the extra " + id.asText());
            out.add(extra.deepCopy());
        }
        return out;
    }

    // ---- Prices

    static ObjectNode money(long cents) {
        return M.createObjectNode().put("currency", "EUR").put("cents", cents)
                .put("formatted", String.format(Locale.GERMANY, "%.2f €", cents / 100.0)).put("vat_rate", 19);
    }

    private ObjectNode tariff(ObjectNode car, boolean priv) {
        JsonNode id = car.path("_tariffs").get(priv ? "private" : "business");
        if (id == null) throw new Fail(422, null, "This vehicle cannot be booked " + (priv ? "privately" : "for business"));
        return get("tariffs", id);
    }

    private ObjectNode tariffOut(ObjectNode t) {
        ObjectNode out = M.createObjectNode().put("id", t.get("id").asInt()).put("title", t.get("title").asText())
                .put("is_private", t.get("is_private").asBoolean()).put("charge_planned_duration", true)
                .put("detail_description", "Per hour or per day, whichever is cheaper; kilometres beyond the included ones are charged.");
        out.set("base_fee", money(t.get("base_fee").asLong()));
        out.set("to_pay_per_km", money(t.get("per_km").asLong()));
        out.set("minimal_charge_value", money(t.get("minimal").asLong()));
        ArrayNode slots = out.putArray("tariff_slots");
        for (String unit : List.of("hour", "day")) {
            ObjectNode slot = slots.addObject().put("name", unit).put("title", "per " + unit).put("km_included", t.get(unit + "_km").asInt());
            slot.set("to_pay_per_unit", money(t.get(unit).asLong()));
            if (unit.equals("hour")) slot.set("to_pay_per_hour", money(t.get(unit).asLong()));
        }
        return out;
    }

    /**
     * Hours charged per started hour, 24 hours as a day where that is cheaper; base fee; kilometres
     * beyond the included ones; raised to the tariff's minimum; each extra's fee, one detail each;
     * less a wallet coupon's leftover.
     */
    private ObjectNode pricing(ObjectNode car, boolean priv, Instant from, Instant until, double km, JsonNode extras, ObjectNode wallet) {
        ObjectNode t = tariff(car, priv);
        long hours = Math.max(1, (Duration.between(from, until).toMinutes() + 59) / 60);
        long days = hours / 24, rest = hours % 24;
        if (rest * t.get("hour").asLong() >= t.get("day").asLong()) {
            days++;
            rest = 0;
        }
        long included = days * t.get("day_km").asLong() + rest * t.get("hour_km").asLong();
        double kmToCharge = Math.max(0, km - included);
        long kmCharge = Math.round(kmToCharge * t.get("per_km").asLong());
        long total = t.get("base_fee").asLong() + days * t.get("day").asLong() + rest * t.get("hour").asLong() + kmCharge;
        long adjustment = Math.max(0, t.get("minimal").asLong() - total);
        total += adjustment;
        ObjectNode p = M.createObjectNode().put("from", iso(from)).put("until", iso(until)).put("km", km).put("km_to_charge", kmToCharge);
        p.set("km_charge", money(kmCharge));
        p.set("to_pay_per_km", money(t.get("per_km").asLong()));
        p.set("base_fee", money(t.get("base_fee").asLong()));
        p.set("minimal_value_adjustment_charge", money(adjustment));
        ArrayNode details = p.putArray("details");
        if (days > 0) details.addObject().put("title", "Day").put("km_included_per_unit", t.get("day_km").asInt()).put("count", days)
                .set("to_pay_per_unit", money(t.get("day").asLong()));
        if (rest > 0) details.addObject().put("title", "Hour").put("km_included_per_unit", t.get("hour_km").asInt()).put("count", rest)
                .set("to_pay_per_unit", money(t.get("hour").asLong()));
        for (JsonNode extra : extras) {
            long fee = extra.path("tariff").path("base_fee").path("cents").asLong();
            details.addObject().put("title", extra.path("name").asText()).put("km_included_per_unit", 0).put("count", 1)
                    .set("to_pay_per_unit", money(fee));
            total += fee;
        }
        if (wallet != null) {
            long deduction = Math.min(total, wallet.get("leftover_cents").asLong());
            ObjectNode coupon = couponOut(find("coupons", "code", wallet.get("code").asText()), wallet);
            coupon.set("value", money(deduction));
            coupon.set("leftover_value", money(wallet.get("leftover_cents").asLong() - deduction));
            p.set("coupon", coupon);
            total -= deduction;
        }
        p.set("total_to_pay", money(total));
        return p;
    }

    /** A booking's price: driven kilometres once it has them, else its planned distance. */
    ObjectNode bookingPricing(ObjectNode b) {
        ObjectNode car = get("cars", b.get("car_id"));
        double km = b.has("end_mileage") ? b.get("end_mileage").asDouble() - b.path("start_mileage").asDouble()
                : b.has("start_mileage") ? car.path("_car_state").path("mileage").asDouble() - b.get("start_mileage").asDouble()
                : b.path("planned_distance").asDouble(0);
        Instant until = b.has("ended_at") ? time(b.get("ended_at")) : time(b.get("until"));
        return pricing(car, b.path("is_private").asBoolean(), time(b.get("from")), until.isAfter(time(b.get("from"))) ? until : time(b.get("until")), km, b.path("booked_extras"), null);
    }

    // ---- Cars

    /** A car of one of the user's teams; a car of another team than X-Team-Id gives must_be_driver. */
    private ObjectNode visibleCar(Req r, String id) {
        ObjectNode car = id == null ? null : find("cars", "id", id);
        if (car == null || !member(r.user, car.get("team_id"))) throw new Fail(404, null, "No such vehicle");
        if (r.team != null && !r.team.get("id").asText().equals(car.get("team_id").asText())) {
            Fail f = new Fail(422, "must_be_driver", "This vehicle belongs to another team");
            f.body.set("suggested_team", pub(get("teams", car.get("team_id"))));
            throw f;
        }
        return car;
    }

    private static void checkUsage(ObjectNode car, boolean priv) {
        if (!car.path(priv ? "private_bookings_allowed" : "commercial_bookings_allowed").asBoolean()) {
            throw new Fail(422, null, "This vehicle cannot be booked " + (priv ? "privately" : "for business"));
        }
    }

    /** True when no active booking of the car (other than except) overlaps [from, until). */
    boolean free(ObjectNode car, Instant from, Instant until, JsonNode except) {
        return activeBookings(car).stream().noneMatch(b -> (except == null || !b.get("id").asText().equals(except.asText()))
                && time(b.get("from")).isBefore(until) && from.isBefore(time(b.get("until"))));
    }

    private List<ObjectNode> activeBookings(ObjectNode car) {
        return where("bookings", "car_id", car.get("id")).stream().map(this::refresh)
                .filter(b -> ACTIVE.contains(b.get("state").asText())).sorted(Comparator.comparing(b -> time(b.get("from")))).toList();
    }

    private Object car(Req r) {
        ObjectNode car = visibleCar(r, r.p("id"));
        ObjectNode team = get("teams", car.get("team_id"));
        Instant from = r.str("from") != null ? time(M.valueToTree(r.str("from"))) : now();
        Instant until = r.str("until") != null ? time(M.valueToTree(r.str("until")))
                : from.plusSeconds(team.path("suggested_booking_duration").path("seconds").asLong(7200));
        if (!until.isAfter(from)) throw invalid(Map.of("until", "must be after the start"));
        if (r.str("is_private") != null) checkUsage(car, r.flag("is_private", true));
        boolean available = free(car, from, until, null);
        if (!available && !r.flag("include_unavailable_cars", false)) throw new Fail(404, null, "The vehicle is not available in this period");
        ObjectNode out = pub(car).put("available", available);
        if (r.flag("include_next_available_slot", false)) {
            Instant slot = from;
            Duration length = Duration.between(from, until);
            for (ObjectNode b : activeBookings(car)) {
                if (time(b.get("from")).isBefore(slot.plus(length)) && slot.isBefore(time(b.get("until")))) slot = time(b.get("until"));
            }
            out.put("available_from", iso(slot));
        }
        return out;
    }

    /** The car's free and booked periods over the next 14 days, in time order, 25 a page. */
    private Object availabilitySlots(Req r) {
        ObjectNode car = visibleCar(r, r.p("id"));
        if (r.str("is_private") != null) checkUsage(car, r.flag("is_private", true));
        Instant cursor = now(), end = cursor.plus(Duration.ofDays(14));
        List<ObjectNode> slots = new ArrayList<>();
        for (ObjectNode b : activeBookings(car)) {
            Instant from = time(b.get("from")), until = time(b.get("until"));
            if (!until.isAfter(cursor) || !from.isBefore(end)) continue;
            if (from.isAfter(cursor)) slots.add(M.createObjectNode().put("from", iso(cursor)).put("until", iso(from)).put("available", true));
            cursor = until.isBefore(end) ? until : end;
            slots.add(M.createObjectNode().put("from", iso(from.isAfter(now()) ? from : now())).put("until", iso(cursor)).put("available", false));
        }
        if (cursor.isBefore(end)) slots.add(M.createObjectNode().put("from", iso(cursor)).put("until", iso(end)).put("available", true));
        int page = Math.max(1, Integer.parseInt(String.valueOf(r.query.getOrDefault("page", "1"))));
        int from = Math.min(slots.size(), (page - 1) * 25), to = Math.min(slots.size(), from + 25);
        ObjectNode out = M.createObjectNode();
        out.set("availability_slots", array(slots.subList(from, to)));
        out.putObject("pagination").put("current_page", page).set("next_page", to < slots.size() ? M.valueToTree(page + 1) : NullNode.instance);
        return out;
    }

    private Object carTariff(Req r) {
        ObjectNode car = visibleCar(r, r.p("id"));
        boolean priv = r.flag("is_private", get("teams", car.get("team_id")).path("default_booking_mode").asText().equals("private"));
        return tariffOut(tariff(car, priv));
    }

    // ---- Damages, booking actions, drivers' logs, carpools

    private Object damageProtocol(Req r) {
        ObjectNode b = ownBooking(r);
        ObjectNode out = M.createObjectNode();
        out.set("damages", array(where("damages", "car_id", b.get("car_id"))));
        out.set("categories", array(all("damage_categories")));
        return out;
    }

    private Object createDamage(Req r) {
        ObjectNode b = ownBooking(r);
        Map<String, String> errors = new LinkedHashMap<>();
        String title = r.str("title");
        String description = r.str("description");
        if ((title == null || title.isBlank()) && (description == null || description.isBlank())) errors.put("description", "must not be blank");
        ObjectNode location = null;
        if (r.str("location_id") != null) {
            for (ObjectNode category : all("damage_categories")) {
                for (JsonNode l : category.path("locations")) if (l.get("id").asText().equals(r.str("location_id"))) location = (ObjectNode) l;
            }
            if (location == null) errors.put("location_id", "is not a known damage location");
        }
        if (!errors.isEmpty()) throw invalid(errors);
        ObjectNode damage = M.createObjectNode().put("id", nextId++).put("car_id", b.get("car_id").asInt()).put("booking_id", b.get("id").asInt())
                .put("user_id", r.userId()).put("title", title == null ? null : title.trim()).put("description", description)
                .put("kind", r.str("kind") != null ? r.str("kind") : "other").put("created_at", iso(now()))
                .put("reported_at", r.body.hasNonNull("reported_at") ? iso(time(r.body.get("reported_at"))) : iso(now()));
        if (r.str("location") != null) damage.put("location", r.str("location"));
        damage.set("location_record", location == null ? NullNode.instance : location.deepCopy());
        damage.putArray("images");
        all("damages").add(damage);
        return pub(damage);
    }

    private Object addDamageImage(Req r) {
        ObjectNode damage = find("damages", "id", r.p("id"));
        if (damage == null || damage.path("user_id").asInt() != r.userId()) throw new Fail(404, null, "No such damage");
        byte[] image = multipartFile(r);
        if (image == null || image.length == 0) throw invalid(Map.of("file", "must be an image"));
        String name = damage.get("id").asText() + "-" + (damage.get("images").size() + 1) + ".jpg";
        uploads.put(name, image);
        String url = "{base}/uploads/" + name;
        ((ArrayNode) damage.get("images")).addObject().put("url", url).put("medium_url", url).put("thumb_url", url);
        return pub(damage);
    }

    /** A problem with the user's booking in their words, kept with the booking; answers the kept report. */
    private Object submitProblem(Req r) {
        ObjectNode b = ownBooking(r);
        String text = r.str("text");
        if (text == null || text.isBlank()) throw invalid(Map.of("text", "must not be blank"));
        return b.withArrayProperty("_problem_reports").addObject().put("id", nextId++).put("user_id", r.userId())
                .put("scope", r.str("scope")).put("text", text.trim()).put("reported_at", iso(now())).deepCopy();
    }

    /** The user's rating (1 to 5) of how clean the vehicle of their booking is, kept with the booking; answers the kept rating. */
    private Object rateCleanliness(Req r) {
        ObjectNode b = ownBooking(r);
        String rating = r.str("rating");
        if (rating == null || !rating.matches("[1-5]")) throw invalid(Map.of("rating", "must be from 1 to 5"));
        return b.withArrayProperty("_cleanliness_ratings").addObject().put("id", nextId++).put("user_id", r.userId())
                .put("rating", Integer.parseInt(rating)).put("rated_at", iso(now())).deepCopy();
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] multipartFile(Req r) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!r.contentType.startsWith("multipart/form-data") || !boundary.find()) return null;
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).matches("(?is).*content-disposition:[^\r\n]*\\bname=\"file\".*")) continue;
            String data = part.substring(split + 4);
            return (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private Object executeBookingAction(Req r) {
        ObjectNode action = find("booking_actions", "id", r.p("id"));
        ObjectNode b = action == null ? null : find("bookings", "id", action.get("booking_id").asText());
        if (b == null || b.path("user_id").asInt() != r.userId()) throw new Fail(404, null, "No such booking action");
        refresh(b);
        String message = !Set.of("running", "delayed").contains(b.get("state").asText()) ? "The booking is not running"
                : now().isBefore(time(action.get("executable_from"))) ? "Available from " + action.get("executable_from").asText() : null;
        ObjectNode execution = M.createObjectNode().put("id", nextId++).put("booking_action_id", action.get("id").asInt())
                .put("result", message == null ? "succeeded" : "failed").put("message", message == null ? action.get("name").asText() + ": done" : message)
                .put("executed_at", iso(now()));
        all("booking_action_executions").add(execution);
        ObjectNode out = M.createObjectNode();
        out.set("result", execution);
        out.set("booking_action", pub(action));
        out.put("team_id", b.get("team_id").asInt()).put("booking_id", b.get("id").asInt());
        return out;
    }

    private Object updateDriversLog(Req r) {
        ObjectNode log = find("drivers_logs", "id", r.p("id"));
        ObjectNode b = log == null ? null : find("bookings", "id", log.get("booking_id").asText());
        if (b == null || b.path("user_id").asInt() != r.userId()) throw new Fail(404, null, "No such drivers' log");
        String kind = r.str("kind"), purpose = r.str("purpose");
        if (kind == null || !Set.of("official", "personal", "drive_home").contains(kind)) throw invalid(Map.of("kind", "must be official, personal or drive_home"));
        if (kind.equals("official") && (purpose == null || purpose.isBlank())) throw invalid(Map.of("purpose", "is needed for an official trip"));
        log.put("kind", kind).put("purpose", purpose == null || purpose.isBlank() ? null : purpose.trim()).put("incomplete", false);
        return pub(log);
    }

    private Object carpool(Req r) {
        ObjectNode pool = find("carpools", "id", r.p("id"));
        boolean isMember = false;
        if (pool != null) for (JsonNode id : pool.path("_member_ids")) isMember |= id.asInt() == r.userId();
        if (!isMember) throw new Fail(404, null, "No such carpool");
        return carpoolOut(pool, r);
    }

    /** The carpools of the selected team, which its members may ask to join. */
    private Object carpools(Req r) {
        List<ObjectNode> pools = r.team == null ? List.of() : where("carpools", "team_id", r.team.get("id"));
        ObjectNode out = M.createObjectNode();
        out.set("carpools", array(pools.stream().map(pool -> carpoolOut(pool, r)).toList()));
        return out;
    }

    /** Only the driver answers join requests, so only the driver sees them. */
    private ObjectNode carpoolOut(ObjectNode pool, Req r) {
        ObjectNode out = pub(pool);
        if (pool.path("_driver_id").asInt() != r.userId()) out.remove("pending_users");
        return out;
    }

    /** The user's family in the selected team. */
    private Object family(Req r) {
        if (r.team != null) for (ObjectNode family : where("families", "team_id", r.team.get("id"))) {
            for (JsonNode id : family.path("_member_ids")) if (id.asInt() == r.userId()) return pub(family);
        }
        throw new Fail(404, null, "No family");
    }

    /** A user who is not in the carpool asks its driver to be picked up; the request waits in pending_users. */
    private Object joinCarpool(Req r) {
        ObjectNode pool = find("carpools", "id", r.p("id"));
        if (pool == null) throw new Fail(404, null, "No such carpool");
        for (JsonNode id : pool.path("_member_ids")) if (id.asInt() == r.userId()) throw invalid(Map.of("carpool", "is joined already"));
        for (JsonNode pending : pool.path("pending_users")) if (pending.path("id").asInt() == r.userId()) throw invalid(Map.of("request", "is sent already"));
        if (r.str("pickup_lat") == null || r.str("pickup_lng") == null) throw invalid(Map.of("pickup", "is needed"));
        String message = r.str("message");
        ObjectNode request = M.createObjectNode().put("id", r.userId())
                .put("name", (r.user.path("first_name").asText("") + " " + r.user.path("last_name").asText("")).trim())
                .put("phone", r.user.path("mobile_number").asText(null))
                .put("message", message == null || message.isBlank() ? null : message.trim());
        request.putObject("location").put("address", r.str("pickup_address"))
                .put("lat", Double.parseDouble(r.str("pickup_lat"))).put("lng", Double.parseDouble(r.str("pickup_lng")));
        (pool.has("pending_users") ? (ArrayNode) pool.get("pending_users") : pool.putArray("pending_users")).add(request);
        return M.createObjectNode();
    }

    /** The driver accepts (the user becomes a member) or declines a pending request; answers the carpool. */
    private Object answerCarpoolRequest(Req r) {
        ObjectNode pool = find("carpools", "id", r.p("id"));
        if (pool == null || pool.path("_driver_id").asInt() != r.userId()) throw new Fail(404, null, "No such carpool");
        ArrayNode pending = pool.has("pending_users") ? (ArrayNode) pool.get("pending_users") : pool.putArray("pending_users");
        int index = -1;
        for (int i = 0; i < pending.size(); i++) if (pending.get(i).path("id").asText().equals(r.p("userId"))) index = i;
        if (index < 0) throw new Fail(404, null, "No such request");
        if (r.str("accepted") == null) throw invalid(Map.of("accepted", "is needed"));
        JsonNode request = pending.remove(index);
        if (r.flag("accepted", false)) ((ArrayNode) pool.get("_member_ids")).add(request.path("id").asInt());
        return pub(pool);
    }

    // ---- Payment, coupons, notifications

    private Object payinSources(Req r) {
        boolean all = r.flag("include_unavailable", false);
        ObjectNode out = M.createObjectNode();
        out.set("payin_sources", array(where("payin_sources", "user_id", r.user.get("id")).stream()
                .filter(s -> all || s.path("availability").asText().equals("available")).toList()));
        return out;
    }

    private ObjectNode ownPayinSource(Req r) {
        ObjectNode source = find("payin_sources", "id", r.p("id"));
        if (source == null || source.path("user_id").asInt() != r.userId()) throw new Fail(404, null, "No such payment method");
        return source;
    }

    /** Starts adding a payment method: a pending source and the page that completes it. */
    private Object newPayinSource(Req r) {
        ObjectNode source = M.createObjectNode().put("id", nextId++).put("user_id", r.userId()).put("type", "card").put("primary", false)
                .put("availability", "unavailable").put("reason_for_unavailability", "The set-up is not finished yet");
        all("payin_sources").add(source);
        String token = temporaryToken(r.user, Duration.ofMinutes(30));
        return M.createObjectNode().put("id", source.get("id").asInt())
                .put("href", "{base}/d/" + teamOrFirst(r).get("id").asText() + "/payin_sources/" + source.get("id").asText() + "/setup?token=" + token);
    }

    private Object updatePayinSource(Req r) {
        ObjectNode source = ownPayinSource(r);
        if (r.body.hasNonNull("is_primary")) {
            boolean primary = r.flag("is_primary", false);
            if (primary && !source.path("availability").asText().equals("available")) throw new Fail(422, null, "This payment method cannot be used");
            if (primary) where("payin_sources", "user_id", r.user.get("id")).forEach(s -> s.put("primary", false));
            source.put("primary", primary);
        }
        return pub(source);
    }

    private Object deletePayinSource(Req r) {
        ObjectNode source = ownPayinSource(r);
        all("payin_sources").remove(source);
        if (source.path("primary").asBoolean()) {
            where("payin_sources", "user_id", r.user.get("id")).stream().filter(s -> s.path("availability").asText().equals("available"))
                    .findFirst().ifPresent(s -> s.put("primary", true));
        }
        return M.createObjectNode();
    }

    ObjectNode couponOut(ObjectNode coupon, ObjectNode wallet) {
        ObjectNode out = M.createObjectNode().put("code", coupon.get("code").asText()).put("label", coupon.get("label").asText())
                .put("valid_until", coupon.get("valid_until").asText()).put("auto_apply", coupon.path("auto_apply").asBoolean());
        out.set("value", money(coupon.get("value_cents").asLong()));
        if (wallet != null) {
            long leftover = wallet.get("leftover_cents").asLong();
            out.set("leftover_value", money(leftover));
            out.set("lost_value", money(now().isBefore(time(coupon.get("valid_until"))) ? 0 : leftover));
        }
        return out;
    }

    ObjectNode coupon(Req r, String code) {
        ObjectNode coupon = all("coupons").stream().filter(c -> c.get("code").asText().equalsIgnoreCase(code)).findFirst().orElse(null);
        if (coupon == null) throw new Fail(404, null, "Unknown coupon code");
        return couponOut(coupon, wallet(r, coupon));
    }

    private ObjectNode wallet(Req r, ObjectNode coupon) {
        return where("wallet", "user_id", r.user.get("id")).stream().filter(w -> w.get("code").asText().equals(coupon.get("code").asText()))
                .findFirst().orElse(null);
    }

    private Object addCouponToWallet(Req r) {
        String code = r.str("code") == null ? "" : r.str("code").trim();
        ObjectNode coupon = all("coupons").stream().filter(c -> c.get("code").asText().equalsIgnoreCase(code)).findFirst().orElse(null);
        if (coupon == null) throw new Fail(404, null, "Unknown coupon code");
        if (!now().isBefore(time(coupon.get("valid_until")))) throw invalid(Map.of("code", "has expired"));
        if (wallet(r, coupon) != null) throw invalid(Map.of("code", "is already in your wallet"));
        all("wallet").add(M.createObjectNode().put("user_id", r.userId()).put("code", coupon.get("code").asText())
                .put("leftover_cents", coupon.get("value_cents").asInt()).put("added_at", iso(now())));
        return M.createObjectNode();
    }

    /** The coupons in the user's wallet, with what is left of each. */
    private Object walletCoupons(Req r) {
        ObjectNode out = M.createObjectNode();
        out.set("coupons", array(where("wallet", "user_id", r.user.get("id")).stream()
                .map(w -> couponOut(find("coupons", "code", w.get("code").asText()), w)).toList()));
        return out;
    }

    /** The discount codes on sale: the credit each carries and its price. */
    private Object buyableCoupons(Req r) {
        ObjectNode out = M.createObjectNode();
        out.set("buyable_coupons", array(all("buyable_coupons").stream().map(b -> {
            ObjectNode coupon = M.createObjectNode().put("id", b.get("id").asInt()).put("label", b.get("label").asText());
            coupon.set("value", money(b.get("value_cents").asLong()));
            coupon.set("price", money(b.get("price_cents").asLong()));
            return coupon;
        }).toList()));
        return out;
    }

    /**
     * Buys a discount code on sale with the user's default payment method, which must be usable
     * and whose charge must be paid; only then its credit joins the wallet as a new code.
     */
    private Object buyCoupon(Req r) {
        ObjectNode offer = get("buyable_coupons", r.p("id"));
        ObjectNode source = where("payin_sources", "user_id", r.user.get("id")).stream().filter(s -> s.path("primary").asBoolean()).findFirst().orElse(null);
        if (source == null) throw new Fail(422, "has_not_driver_payment_data", "Please add a payment method first");
        if (!source.path("availability").asText().equals("available")) throw new Fail(422, null, "This payment method cannot be used");
        if (!paymentsPaid()) throw new Fail(402, null, "The payment was not completed");
        ObjectNode coupon = M.createObjectNode().put("code", "BOUGHT-" + nextId++).put("label", offer.get("label").asText())
                .put("value_cents", offer.get("value_cents").asInt()).put("valid_until", iso(now().plus(Duration.ofDays(365)))).put("auto_apply", true);
        all("coupons").add(coupon);
        ObjectNode wallet = M.createObjectNode().put("user_id", r.userId()).put("code", coupon.get("code").asText())
                .put("leftover_cents", offer.get("value_cents").asInt()).put("added_at", iso(now()));
        all("wallet").add(wallet);
        all("coupon_purchases").add(M.createObjectNode().put("user_id", r.userId()).put("buyable_coupon_id", offer.get("id").asInt())
                .put("payin_source_id", source.get("id").asInt()).put("price_cents", offer.get("price_cents").asInt())
                .put("code", coupon.get("code").asText()).put("purchased_at", iso(now())));
        return couponOut(coupon, wallet);
    }

    private Object notifications(Req r) {
        ObjectNode out = M.createObjectNode();
        out.set("notifications", array(where("notifications", "user_id", r.user.get("id")).stream()
                .filter(n -> !n.hasNonNull("read_at")).toList()));
        return out;
    }

    private Object readNotification(Req r) {
        ObjectNode n = find("notifications", "id", r.p("id"));
        if (n == null || n.path("user_id").asInt() != r.userId()) throw new Fail(404, null, "No such notification");
        n.put("read_at", iso(now()));
        return pub(n);
    }

    // ---- Store and helpers

    /** Loads DemoFleet: "@+2d+4h" becomes an instant relative to the clock, "_password" a salted PBKDF2 hash. */
    private void seed() throws Exception {
        Pattern offset = Pattern.compile("([+-]\\d+)([smhd])");
        String json = Pattern.compile("\"@((?:[+-]\\d+[smhd])*)\"").matcher(DemoFleet.JSON).replaceAll(token -> {
            Instant at = now();
            for (Matcher m = offset.matcher(token.group(1)); m.find(); ) {
                long n = Long.parseLong(m.group(1));
                at = at.plus(switch (m.group(2)) {
                    case "s" -> Duration.ofSeconds(n);
                    case "m" -> Duration.ofMinutes(n);
                    case "h" -> Duration.ofHours(n);
                    default -> Duration.ofDays(n);
                });
            }
            return "\"" + iso(at) + "\"";
        });
        M.readTree(json).fields().forEachRemaining(c -> c.getValue().forEach(row -> all(c.getKey()).add((ObjectNode) row)));
        for (ObjectNode user : all("users")) {
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            user.put("_password_hash", hashPassword(user.remove("_password").asText(), salt));
        }
    }

    List<ObjectNode> all(String collection) { return db.computeIfAbsent(collection, k -> new ArrayList<>()); }

    ObjectNode find(String collection, String field, Object value) {
        String wanted = value instanceof JsonNode node ? node.asText() : String.valueOf(value);
        for (ObjectNode row : all(collection)) if (row.has(field) && row.get(field).asText().equals(wanted)) return row;
        return null;
    }

    ObjectNode get(String collection, Object id) {
        ObjectNode row = find(collection, "id", id);
        if (row == null) throw new Fail(404, null, "No such " + collection.replaceAll("s$", ""));
        return row;
    }

    List<ObjectNode> where(String collection, String field, JsonNode value) {
        return all(collection).stream().filter(row -> row.path(field).asText().equals(value.asText())).collect(Collectors.toList());
    }

    /** A copy without the server-side ("_"-prefixed) keys. */
    static ObjectNode pub(ObjectNode row) {
        ObjectNode out = row.deepCopy();
        row.fieldNames().forEachRemaining(key -> { if (key.startsWith("_")) out.remove(key); });
        return out;
    }

    static ArrayNode array(List<ObjectNode> rows) {
        ArrayNode out = M.createArrayNode();
        rows.forEach(row -> out.add(pub(row)));
        return out;
    }

    static Fail invalid(Map<String, String> errors) {
        Map.Entry<String, String> first = errors.entrySet().iterator().next();
        Fail f = new Fail(422, null, first.getKey().replace('_', ' ') + " " + first.getValue());
        ArrayNode list = f.body.putArray("errors");
        errors.forEach((attribute, message) -> list.addObject().put("attribute", attribute).putArray("messages").add(message));
        return f;
    }

    Instant now() { return clock.instant(); }

    static String iso(Instant instant) { return ISO.format(instant.atZone(ZoneId.systemDefault()).withNano(0)); }

    static Instant time(JsonNode value) {
        Instant parsed = tryTime(value == null ? null : value.asText());
        if (parsed == null) throw new Fail(422, null, "Not a date and time: " + value);
        return parsed;
    }

    static Instant tryTime(String text) {
        if (text == null || !text.matches("\\d{4}-\\d\\d-\\d\\dT.*")) return null;
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (Exception e) {
            return null;
        }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
