/*
 * Stands in for CCom, the server of the car library ch.landerel.ccorebtlib (access tokens,
 * reservations, service jobs, log file upload), which can't be had: a small working replacement
 * on the JDK's com.sun.net.httpserver. It listens on 127.0.0.1 only, keeps its data in memory and
 * computes every answer from the requests it gets.
 *
 * API (JSON, dates in epoch milliseconds):
 *   POST /ccom/v1/token            {"userId","appKey"} -> {"accessToken","expiresIn"}; a user keeps
 *                                  the app key it first came with, another key is refused (401)
 *   GET  /ccom/v1/reservations     Bearer token -> the user's reservations that have not ended
 *   GET  /ccom/v1/servicejobs      Bearer token -> the user's service jobs
 *   POST /ccom/v1/logfiles?source=car|library&fileName=...   Bearer token, raw body -> 201 {"id","size"}
 * Administration (what the fleet backend would do; also for tests and the start script):
 *   POST   /ccom/v1/admin/reservations  {"userId","organisationId","vehicleId","start","end"[,"identifier"]} -> 201 {"identifier"}
 *   DELETE /ccom/v1/admin/reservations/{identifier}
 *   POST   /ccom/v1/admin/servicejobs   {"userId","organisationId","vehicleId","description"} -> 201 {"identifier"}
 *   GET    /ccom/v1/admin/logfiles      -> [{"id","userId","source","fileName","size","sha256"}]
 *
 * The library finds it through the manifest meta-data ch.landerel.ccorebtlib.CCOM_URL or the
 * system property ccorebtlib.ccom.url.
 *
 * Start: java ... standins.landerel.CComServer [port]   (default 8090, 0 = free)
 */
package standins.landerel;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CComServer {

    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    /** A reservation as CCom keeps it. */
    public record Reservation(int identifier, String userId, int organisationId, int vehicleId, long start, long end) {}

    /** A service job as CCom keeps it. */
    public record ServiceJob(int identifier, String userId, int organisationId, int vehicleId, String description) {}

    /** An uploaded log file. */
    public record LogFile(int id, String userId, String source, String fileName, byte[] data) {}

    private record Token(String userId, long expires) {}

    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    private final Map<Integer, ServiceJob> serviceJobs = new LinkedHashMap<>();
    private final List<LogFile> logFiles = new ArrayList<>();
    private int nextReservation = 1000;
    private int nextServiceJob = 1;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        CComServer server = new CComServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("CCom stand-in listening on " + server.url());
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ccom/v1/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized int addReservation(String userId, int organisationId, int vehicleId, long start, long end) {
        int identifier = nextReservation++;
        reservations.put(identifier, new Reservation(identifier, userId, organisationId, vehicleId, start, end));
        return identifier;
    }

    public synchronized int addServiceJob(String userId, int organisationId, int vehicleId, String description) {
        int identifier = nextServiceJob++;
        serviceJobs.put(identifier, new ServiceJob(identifier, userId, organisationId, vehicleId, description));
        return identifier;
    }

    public synchronized List<LogFile> logFiles() {
        return new ArrayList<>(logFiles);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            try {
                respond(exchange);
            } catch (RuntimeException | JsonProcessingException e) {
                send(exchange, 400, error(String.valueOf(e.getMessage())));
            }
        }
    }

    private void respond(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            if (path.startsWith("/ccom/v1/admin/")) {
                admin(exchange, method, path.substring("/ccom/v1/admin/".length()), body);
            } else if (path.equals("/ccom/v1/token") && method.equals("POST")) {
                token(exchange, body);
            } else {
                String userId = authorizedUser(exchange);
                if (userId == null) {
                    send(exchange, 401, error("invalid or expired access token"));
                } else if (path.equals("/ccom/v1/reservations") && method.equals("GET")) {
                    send(exchange, 200, reservationsOf(userId));
                } else if (path.equals("/ccom/v1/servicejobs") && method.equals("GET")) {
                    send(exchange, 200, serviceJobsOf(userId));
                } else if (path.equals("/ccom/v1/logfiles") && method.equals("POST")) {
                    upload(exchange, userId, query(uri), body);
                } else {
                    send(exchange, 404, error("no such resource"));
                }
            }
        }
    }

    private void token(HttpExchange exchange, byte[] body) throws IOException {
        JsonNode request = json.readTree(body);
        String userId = request.path("userId").asText("");
        String appKey = request.path("appKey").asText("");
        if (userId.isEmpty() || appKey.isEmpty()) {
            send(exchange, 400, error("userId and appKey are required"));
            return;
        }
        String known = appKeys.putIfAbsent(userId, appKey);
        if (known != null && !known.equals(appKey)) {
            send(exchange, 401, error("app key does not belong to this user"));
            return;
        }
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String token = hex(raw);
        tokens.put(token, new Token(userId, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        ObjectNode response = json.createObjectNode();
        response.put("accessToken", token);
        response.put("expiresIn", TOKEN_LIFETIME_MS / 1000);
        send(exchange, 200, response);
    }

    private String authorizedUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(header.substring("Bearer ".length()));
        if (token == null || token.expires() < System.currentTimeMillis()) {
            return null;
        }
        return token.userId();
    }

    private ArrayNode reservationsOf(String userId) {
        long now = System.currentTimeMillis();
        ArrayNode list = json.createArrayNode();
        for (Reservation reservation : reservations.values()) {
            if (reservation.userId().equals(userId) && reservation.end() > now) {
                ObjectNode item = list.addObject();
                item.put("identifier", reservation.identifier());
                item.put("organisationId", reservation.organisationId());
                item.put("vehicleId", reservation.vehicleId());
                item.put("start", reservation.start());
                item.put("end", reservation.end());
            }
        }
        return list;
    }

    private ArrayNode serviceJobsOf(String userId) {
        ArrayNode list = json.createArrayNode();
        for (ServiceJob job : serviceJobs.values()) {
            if (job.userId().equals(userId)) {
                ObjectNode item = list.addObject();
                item.put("identifier", job.identifier());
                item.put("organisationId", job.organisationId());
                item.put("vehicleId", job.vehicleId());
                item.put("description", job.description());
            }
        }
        return list;
    }

    private void upload(HttpExchange exchange, String userId, Map<String, String> query, byte[] body) throws IOException {
        String source = query.getOrDefault("source", "");
        if (!source.equals("car") && !source.equals("library")) {
            send(exchange, 400, error("source must be car or library"));
            return;
        }
        if (body.length == 0) {
            send(exchange, 400, error("empty log file"));
            return;
        }
        LogFile file = new LogFile(logFiles.size() + 1, userId, source, query.getOrDefault("fileName", "log"), body);
        logFiles.add(file);
        ObjectNode response = json.createObjectNode();
        response.put("id", file.id());
        response.put("size", body.length);
        send(exchange, 201, response);
    }

    private void admin(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        if (path.equals("reservations") && method.equals("POST")) {
            JsonNode request = json.readTree(body);
            int identifier;
            if (request.has("identifier")) {
                identifier = request.get("identifier").asInt();
                nextReservation = Math.max(nextReservation, identifier + 1);
            } else {
                identifier = nextReservation++;
            }
            reservations.put(identifier, new Reservation(identifier, request.path("userId").asText(),
                    request.path("organisationId").asInt(), request.path("vehicleId").asInt(),
                    request.path("start").asLong(), request.path("end").asLong()));
            send(exchange, 201, json.createObjectNode().put("identifier", identifier));
        } else if (path.startsWith("reservations/") && method.equals("DELETE")) {
            Reservation removed = reservations.remove(Integer.parseInt(path.substring("reservations/".length())));
            send(exchange, removed != null ? 200 : 404, json.createObjectNode().put("deleted", removed != null));
        } else if (path.equals("servicejobs") && method.equals("POST")) {
            JsonNode request = json.readTree(body);
            int identifier = addServiceJob(request.path("userId").asText(), request.path("organisationId").asInt(),
                    request.path("vehicleId").asInt(), request.path("description").asText());
            send(exchange, 201, json.createObjectNode().put("identifier", identifier));
        } else if (path.equals("logfiles") && method.equals("GET")) {
            ArrayNode list = json.createArrayNode();
            for (LogFile file : logFiles) {
                ObjectNode item = list.addObject();
                item.put("id", file.id());
                item.put("userId", file.userId());
                item.put("source", file.source());
                item.put("fileName", file.fileName());
                item.put("size", file.data().length);
                item.put("sha256", sha256(file.data()));
            }
            send(exchange, 200, list);
        } else {
            send(exchange, 404, error("no such resource"));
        }
    }

    private Map<String, String> query(URI uri) {
        Map<String, String> result = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private ObjectNode error(String message) {
        return json.createObjectNode().put("error", message);
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
