// Stands in for the survey service of the in-app survey library (com.talsano.surveys), which can't
// be had here. A plain HTTP server on this machine's loopback interface, all in memory: it offers
// its surveys to each respondent (told apart by their traits) until they have answered, and stores
// the answers it gets after checking them against the survey. The library finds it through the
// system property talsano.service.url or the manifest meta-data com.talsano.surveys.SERVICE_URL
// (http://localhost:<port>/). Start: SurveyServiceStub.start(port), or run main [port].
package com.talsano.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SurveyServiceStub {
    public static final int DEFAULT_PORT = 8731;

    /** One survey with a question of each kind; 3 to 5 stars skip the text question. */
    private static final String SURVEYS = """
            [{"id": 1, "fullScreen": false, "showProgressBar": true, "hideFooter": false,
              "theme": {"answer": "#1E6FD9", "question": "#1B1B1F", "background": "#FFFFFF", "logoUrl": null},
              "messages": {"submitText": "Next", "inputTextPlaceholder": null},
              "eventTriggers": [{"name": "show_survey", "properties": {}, "relation": "AND"}],
              "screenTriggers": [],
              "points": [
                {"id": 11, "type": "date", "title": "When did you last book a car?", "mandatory": true,
                 "settings": {"addComment": true, "commentLabel": "Anything to add?"}},
                {"id": 12, "type": "multiple", "title": "Which vehicles do you use?", "mandatory": true,
                 "answers": [{"id": 121, "possibleAnswer": "Car"}, {"id": 122, "possibleAnswer": "Bike"},
                             {"id": 123, "possibleAnswer": "Kick scooter"}, {"id": 124, "possibleAnswer": "Other", "addingComment": true}]},
                {"id": 13, "type": "shape", "title": "How was your last booking?", "mandatory": true,
                 "answers": [{"id": 131, "possibleAnswer": "1"}, {"id": 132, "possibleAnswer": "2"}, {"id": 133, "possibleAnswer": "3"},
                             {"id": 134, "possibleAnswer": "4"}, {"id": 135, "possibleAnswer": "5"}],
                 "settings": {"shape": "stars", "leftText": "Poor", "rightText": "Great",
                              "logic": [{"answerIds": [133, 134, 135], "nextPointId": 15}]}},
                {"id": 14, "type": "text", "title": "What should we improve?", "mandatory": false},
                {"id": 15, "type": "csat", "title": "How satisfied are you with the app?", "mandatory": true,
                 "answers": [{"id": 151, "possibleAnswer": "Very unhappy"}, {"id": 152, "possibleAnswer": "Unhappy"},
                             {"id": 153, "possibleAnswer": "Neutral"}, {"id": 154, "possibleAnswer": "Happy"},
                             {"id": 155, "possibleAnswer": "Very happy"}]}]}]
            """;

    private final ObjectMapper json = new ObjectMapper();
    private final List<Map<String, Object>> surveys;
    private final List<Map<String, Object>> responses = new ArrayList<>();
    private final HttpServer server;

    private SurveyServiceStub(int port) throws IOException {
        surveys = json.readValue(SURVEYS, new TypeReference<List<Map<String, Object>>>() {});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in; port 0 picks a free port (see getPort). */
    public static SurveyServiceStub start(int port) throws IOException {
        return new SurveyServiceStub(port);
    }

    public static void main(String[] args) throws IOException {
        SurveyServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Survey service stand-in on http://localhost:" + stub.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The responses stored for a survey, in the order they came. */
    public synchronized List<Map<String, Object>> getResponses(long surveyId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> response : responses) {
            if (((Number) response.get("surveyId")).longValue() == surveyId) result.add(response);
        }
        return result;
    }

    // GET  /v1/surveys?<traits>            the surveys the respondent with these traits hasn't answered
    // POST /v1/surveys/{id}/responses      stores {traits, finished, answers: [{pointId, answerIds, …}]}
    // GET  /v1/surveys/{id}/responses      the stored responses
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            if (path.length == 2 && path[0].equals("v1") && path[1].equals("surveys") && method.equals("GET")) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, Map.of("surveys", offeredSurveys(parseQuery(exchange.getRequestURI().getRawQuery()), host)));
            } else if (path.length == 4 && path[0].equals("v1") && path[1].equals("surveys") && path[3].equals("responses")) {
                Map<String, Object> survey = findSurvey(Long.parseLong(path[2]));
                if (survey == null) {
                    send(exchange, 404, Map.of("error", "no survey " + path[2]));
                } else if (method.equals("POST")) {
                    Map<String, Object> response = json.readValue(exchange.getRequestBody(), new TypeReference<Map<String, Object>>() {});
                    send(exchange, 201, storeResponse(survey, response));
                } else {
                    send(exchange, 200, Map.of("responses", getResponses(Long.parseLong(path[2]))));
                }
            } else {
                send(exchange, 404, Map.of("error", "not found: " + method + " " + exchange.getRequestURI()));
            }
        } catch (IllegalArgumentException | ClassCastException | NullPointerException e) {
            send(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private synchronized List<Map<String, Object>> offeredSurveys(Map<String, String> traits, String host) {
        List<Map<String, Object>> offered = new ArrayList<>();
        for (Map<String, Object> survey : surveys) {
            long surveyId = ((Number) survey.get("id")).longValue();
            boolean answered = getResponses(surveyId).stream().anyMatch(response -> traits.equals(response.get("traits")));
            if (answered) continue;
            Map<String, Object> copy = new LinkedHashMap<>(survey);
            copy.put("poweredByUrl", "http://" + host + "/");
            offered.add(copy);
        }
        return offered;
    }

    /** Stores a response once each answer is checked: its point and chosen options must be the survey's. */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> storeResponse(Map<String, Object> survey, Map<String, Object> response) {
        List<Map<String, Object>> answers = (List<Map<String, Object>>) response.get("answers");
        for (Map<String, Object> answer : answers) {
            long pointId = ((Number) answer.get("pointId")).longValue();
            Map<String, Object> point = ((List<Map<String, Object>>) survey.get("points")).stream()
                    .filter(p -> ((Number) p.get("id")).longValue() == pointId).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no point " + pointId + " in survey " + survey.get("id")));
            List<Map<String, Object>> options = (List<Map<String, Object>>) point.getOrDefault("answers", List.of());
            for (Object answerId : (List<Object>) answer.getOrDefault("answerIds", List.of())) {
                if (options.stream().noneMatch(o -> ((Number) o.get("id")).longValue() == ((Number) answerId).longValue())) {
                    throw new IllegalArgumentException("no option " + answerId + " in point " + pointId);
                }
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>(response);
        stored.put("id", responses.size() + 1);
        stored.put("surveyId", survey.get("id"));
        responses.add(stored);
        return Map.of("id", stored.get("id"), "answers", answers.size());
    }

    private Map<String, Object> findSurvey(long surveyId) {
        return surveys.stream().filter(s -> ((Number) s.get("id")).longValue() == surveyId).findFirst().orElse(null);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
