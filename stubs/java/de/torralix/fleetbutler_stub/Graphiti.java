/*
 * Stands in for the app's backend server, which can't be had: the Graphiti-style read API
 * (GET /graphiti/[current_user/]{path}) of FleetBackendStub. One generic engine over the in-memory
 * collections: filter[attr]=a,b (OR; booleans; dotted relation attributes such as cars.available,
 * which pick the sideloaded rows when the relation is included, else the rows that have such a
 * related row; filter[attr][eq|not_eq|gt|gte|lt|lte|prefix|match]; bounding_box and center_position JSON),
 * sort=a,-b, page[size|number], fields[type], extra_fields[type], include=rel,rel.sub (inline),
 * stats[name]=count. Answers {"data": ..., "meta": {"stats": ...}}.
 */
package de.torralix.fleetbutler_stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.torralix.fleetbutler_stub.FleetBackendStub.Fail;
import de.torralix.fleetbutler_stub.FleetBackendStub.Req;

import static de.torralix.fleetbutler_stub.FleetBackendStub.M;

final class Graphiti {
    private static final Pattern FILTER = Pattern.compile("filter\\[([^\\]]+)](?:\\[(\\w+)])?");
    private static final Pattern STATS = Pattern.compile("stats\\[(\\w+)]");
    private static final Pattern LEGAL = Pattern.compile("terms_and_conditions/(team|app)/([^/]+)/legal_documents");
    /** Collections that can be listed, read by id and reached through relations. */
    private static final Set<String> RESOURCES = Set.of("bookings", "cars", "parkings", "teams", "organizations",
            "organization_teams", "penalties", "payin_sources", "drivers_logs", "damages");

    private final FleetBackendStub s;

    Graphiti(FleetBackendStub stub) { this.s = stub; }

    record Rel(String type, List<ObjectNode> rows, boolean many) {}

    Object handle(Req r) {
        String path = r.p("rest").replaceAll("/+$", "");
        if (path.startsWith("current_user/")) path = path.substring("current_user/".length());
        Matcher legal = LEGAL.matcher(path);
        if (legal.matches()) {
            String owner = legal.group(1) + ":" + legal.group(2);
            return list(r, "legal_documents", s.all("legal_documents").stream().filter(d -> d.path("_owner").asText().equals(owner)).toList());
        }
        if (path.equals("discovery/pois")) return list(r, "pois", pois(r));
        s.requireUser(r);
        s.requireTeam(r);
        if (path.equals("driver_license_verifications/info")) return single(r, "driver_license_verifications", s.licenseInfo(r));
        String[] seg = path.split("/");
        if (seg.length == 2 && seg[0].equals("coupons")) return single(r, "coupons", s.coupon(r, seg[1]));
        if (!RESOURCES.contains(seg[0]) || seg.length > 2) throw new Fail(404, null, "No such resource: " + path);
        List<ObjectNode> rows = scope(r, seg[0]);
        if (seg.length == 1) return list(r, seg[0], rows);
        return single(r, seg[0], rows.stream().filter(row -> row.path("id").asText().equals(seg[1])).findFirst()
                .orElseThrow(() -> new Fail(404, null, "No such " + seg[0])));
    }

    /** What the signed-in user may read of a collection (in the X-Team-Id team, when one is sent). */
    private List<ObjectNode> scope(Req r, String type) {
        List<String> teams = (r.team != null ? List.of(r.team) : s.teamsOf(r.user)).stream().map(t -> t.get("id").asText()).toList();
        List<String> bookings = s.where("bookings", "user_id", r.user.get("id")).stream().map(b -> s.refresh(b).get("id").asText()).toList();
        return s.all(type).stream().filter(row -> switch (type) {
            case "teams" -> s.member(r.user, row.get("id"));
            case "bookings", "payin_sources" -> row.path("user_id").asInt() == r.userId();
            case "drivers_logs", "damages" -> bookings.contains(row.path("booking_id").asText())
                    || type.equals("damages") && teams.contains(s.get("cars", row.get("car_id")).get("team_id").asText());
            case "cars", "parkings", "penalties" -> teams.contains(row.path("team_id").asText());
            default -> true;
        }).toList();
    }

    /** Places of every team (also signed out): where its vehicles stand, and how the user relates to it. */
    private List<ObjectNode> pois(Req r) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode parking : s.all("parkings")) {
            ObjectNode team = s.get("teams", parking.get("team_id"));
            List<ObjectNode> cars = s.where("cars", "parking_id", parking.get("id"));
            Instant now = s.now();
            ObjectNode poi = M.createObjectNode().put("id", parking.get("id").asInt()).put("name", parking.path("name").asText())
                    .put("lat", parking.path("center").path("lat").asDouble()).put("lng", parking.path("center").path("lng").asDouble())
                    .put("vehicle_type", cars.isEmpty() ? "car" : cars.get(0).path("vehicle_type").asText())
                    .put("app_relation", s.member(r.user, team.get("id")) ? "native" : "external")
                    .put("team_id", team.get("id").asInt()).put("team_name", team.path("name").asText())
                    .put("allow_organization_registration", team.path("_allow_organization_registration").asBoolean())
                    .put("available_vehicles_count", cars.stream().filter(c -> s.free(c, now, now.plus(Duration.ofMinutes(30)), null)).count());
            out.add(poi);
        }
        return out;
    }

    private ObjectNode single(Req r, String type, ObjectNode row) {
        ObjectNode out = M.createObjectNode();
        out.set("data", render(r, type, row, list(r.query.get("include"))));
        out.putObject("meta");
        return out;
    }

    private ObjectNode list(Req r, String type, List<ObjectNode> rows) {
        List<ObjectNode> hits = new ArrayList<>(rows);
        Map<ObjectNode, Double> distance = null;
        for (Map.Entry<String, String> param : r.query.entrySet()) {
            Matcher m = FILTER.matcher(param.getKey());
            if (!m.matches()) continue;
            String name = m.group(1), op = m.group(2) == null ? "eq" : m.group(2), value = param.getValue();
            if (name.equals("bounding_box")) {
                JsonNode box = json(value);
                hits.removeIf(row -> coordinate(row, "lat") < box.path("sw_lat").asDouble() || coordinate(row, "lat") > box.path("ne_lat").asDouble()
                        || coordinate(row, "lng") < box.path("sw_lng").asDouble() || coordinate(row, "lng") > box.path("ne_lng").asDouble());
            } else if (name.equals("center_position")) {
                JsonNode center = json(value);
                Map<ObjectNode, Double> d = new LinkedHashMap<>();
                hits.forEach(row -> d.put(row, FleetBackendStub.metres(center.path("lat").asDouble(), center.path("lng").asDouble(), coordinate(row, "lat"), coordinate(row, "lng"))));
                distance = d;
            } else if (!isSideloadFilter(r, name)) {
                List<String> wanted = Arrays.asList(value.split(","));
                hits.removeIf(row -> values(r, type, row, name).stream().noneMatch(actual -> wanted.stream().anyMatch(w -> test(actual, w.trim(), op))));
            }
        }
        Comparator<ObjectNode> order = null;
        for (String key : list(r.query.get("sort"))) {
            boolean descending = key.startsWith("-");
            String field = descending ? key.substring(1) : key;
            Comparator<ObjectNode> by = (a, b) -> compare(attr(r, type, a, field), attr(r, type, b, field), descending);
            order = order == null ? by : order.thenComparing(by);
        }
        if (order == null && distance != null) order = Comparator.comparing(distance::get);
        if (order != null) hits.sort(order);
        // Here page[size] above 1000 is clamped to 1000 and below 1 is raised to 1, where Graphiti
        // answers a size over its 1000 maximum with an error.
        int size = Math.min(1000, Math.max(1, number(r, "page[size]", 20))), page = Math.max(1, number(r, "page[number]", 1));
        int from = Math.min(hits.size(), (page - 1) * size), to = Math.min(hits.size(), from + size);
        ArrayNode data = M.createArrayNode();
        List<String> include = list(r.query.get("include"));
        hits.subList(from, to).forEach(row -> data.add(render(r, type, row, include)));
        ObjectNode out = M.createObjectNode();
        out.set("data", data);
        ObjectNode stats = out.putObject("meta").putObject("stats");
        for (Map.Entry<String, String> param : r.query.entrySet()) {
            Matcher m = STATS.matcher(param.getKey());
            // Only the count calculation is answered, so any other calculation in stats[name] is
            // left out of meta without an error, where Graphiti also computes sum, average,
            // maximum and minimum.
            if (m.matches() && list(param.getValue()).contains("count")) stats.putObject(m.group(1)).put("count", hits.size());
        }
        return out;
    }

    /** fields[type] (id always) or all public attributes; then extra_fields[type]; then includes inline. */
    private ObjectNode render(Req r, String type, ObjectNode row, List<String> include) {
        ObjectNode out;
        String fields = r.query.get("fields[" + type + "]");
        if (fields == null) {
            out = FleetBackendStub.pub(row);
            for (String computed : DEFAULTS.getOrDefault(type, List.of())) out.set(computed, attr(r, type, row, computed));
        } else {
            out = M.createObjectNode();
            out.set("id", row.get("id"));
            for (String field : list(fields)) out.set(field, attr(r, type, row, field));
        }
        for (String extra : list(r.query.get("extra_fields[" + type + "]"))) out.set(extra, attr(r, type, row, extra));
        Map<String, List<String>> nested = new LinkedHashMap<>();
        for (String path : include) {
            int dot = path.indexOf('.');
            List<String> sub = nested.computeIfAbsent(dot < 0 ? path : path.substring(0, dot), k -> new ArrayList<>());
            if (dot >= 0) sub.add(path.substring(dot + 1));
        }
        nested.forEach((name, sub) -> {
            Rel rel = relation(type, row, name);
            if (rel.many()) {
                ArrayNode many = out.putArray(name);
                sideloaded(r, name, rel).forEach(x -> many.add(render(r, rel.type(), x, sub)));
            } else {
                out.set(name, rel.rows().isEmpty() ? NullNode.instance : render(r, rel.type(), rel.rows().get(0), sub));
            }
        });
        return out;
    }

    /** A filter on relation.attr where the request includes that relation (by its name or its type). */
    private static boolean isSideloadFilter(Req r, String name) {
        int dot = name.indexOf('.');
        return dot > 0 && list(r.query.get("include")).stream().map(i -> i.split("\\.")[0]).anyMatch(i -> i.equals(name.substring(0, dot))
                || target(i).equals(name.substring(0, dot)));
    }

    /** The rows of a to-many relation that pass the request's filters on it, as Graphiti filters sideloads. */
    private List<ObjectNode> sideloaded(Req r, String name, Rel rel) {
        List<ObjectNode> rows = new ArrayList<>(rel.rows());
        for (Map.Entry<String, String> param : r.query.entrySet()) {
            Matcher m = FILTER.matcher(param.getKey());
            int dot = m.matches() ? m.group(1).indexOf('.') : -1;
            if (dot < 0 || !(m.group(1).substring(0, dot).equals(name) || m.group(1).substring(0, dot).equals(rel.type()))) continue;
            String attr = m.group(1).substring(dot + 1), op = m.group(2) == null ? "eq" : m.group(2);
            List<String> wanted = Arrays.asList(param.getValue().split(","));
            rows.removeIf(row -> values(r, rel.type(), row, attr).stream().noneMatch(actual -> wanted.stream().anyMatch(w -> test(actual, w.trim(), op))));
        }
        return rows;
    }

    private static final Map<String, List<String>> DEFAULTS = Map.of(
            "parkings", List.of("capacity_currently_free"), "penalties", List.of("value"));

    /** The collection (or, with _id, the to-one row) a relation name stands for: current_cars are cars. */
    private static String target(String relation) {
        return relation.equals("current_cars") ? "cars" : relation;
    }

    /**
     * A relation by name: "x" is to-one when the row has x_id (collection "xs"); otherwise a
     * collection whose rows point back with {type singular}_id (current_cars = cars).
     */
    private Rel relation(String type, ObjectNode row, String name) {
        String target = target(name);
        if (row.has(target + "_id") && RESOURCES.contains(target + "s")) {
            ObjectNode one = s.find(target + "s", "id", row.get(target + "_id"));
            return new Rel(target + "s", one == null ? List.of() : List.of(one), false);
        }
        if (RESOURCES.contains(target) && !Set.of("bookings", "payin_sources").contains(target)) {
            String key = type.replaceAll("s$", "") + "_id";
            return new Rel(target, s.all(target).stream().filter(x -> x.path(key).asText().equals(row.path("id").asText())).toList(), true);
        }
        throw new Fail(400, null, "Unknown relation " + name + " of " + type);
    }

    private List<JsonNode> values(Req r, String type, ObjectNode row, String name) {
        int dot = name.indexOf('.');
        if (dot < 0) return List.of(attr(r, type, row, name));
        Rel rel = relation(type, row, name.substring(0, dot));
        List<JsonNode> out = new ArrayList<>();
        rel.rows().forEach(x -> out.addAll(values(r, rel.type(), x, name.substring(dot + 1))));
        return out;
    }

    /** A stored attribute, or a computed one, or a server-side "_name" value offered as extra field. */
    private JsonNode attr(Req r, String type, ObjectNode row, String name) {
        if (name.startsWith("_")) return NullNode.instance;
        if (row.has(name)) return row.get(name);
        Instant now = s.now();
        JsonNode computed = switch (type + "." + name) {
            case "bookings.pricing" -> s.bookingPricing(row);
            case "bookings.started_at_or_from" -> row.has("started_at") ? row.get("started_at") : row.get("from");
            case "bookings.drivers_log_count" -> M.valueToTree(s.where("drivers_logs", "booking_id", row.get("id")).size());
            case "bookings.incomplete_drivers_log_count" -> M.valueToTree(incompleteLogs(row));
            case "bookings.with_incomplete_drivers_logs" -> M.valueToTree(incompleteLogs(row) > 0);
            case "bookings.car_state" -> s.get("cars", row.get("car_id")).get("_car_state");
            case "bookings.device_data" -> s.get("cars", row.get("car_id")).get("_device_data");
            case "teams.sharing_schema" -> row.path("features").get("sharing_schema");
            case "cars.available" -> M.valueToTree(s.free(row, now, now.plus(Duration.ofMinutes(30)), null));
            case "parkings.capacity_currently_free" -> M.valueToTree(Math.max(0,
                    row.path("capacity_max").asInt() - s.where("cars", "parking_id", row.get("id")).size()));
            case "payin_sources.kind" -> row.get("type");
            case "penalties.value" -> FleetBackendStub.money(row.path("value_cents").asLong());
            case "organization_teams.current_user_is_team_member" -> M.valueToTree(s.member(r.user, row.get("team_id")));
            case "organization_teams.current_user_signup_url" -> s.member(r.user, row.get("team_id")) ? NullNode.instance
                    : M.valueToTree("{base}/teams/" + row.get("team_id").asText() + "/sign_up?organization_id=" + row.get("organization_id").asText());
            default -> null;
        };
        if (computed != null) return computed;
        JsonNode hidden = row.get("_" + name);
        // Here a name that is neither stored, computed nor hidden gives null, so a filter or sort
        // on it acts on nulls instead of failing, where Graphiti rejects filters and sorts on
        // attributes it does not declare.
        return hidden == null || name.contains("password") ? NullNode.instance : hidden;
    }

    private long incompleteLogs(ObjectNode booking) {
        return s.where("drivers_logs", "booking_id", booking.get("id")).stream().filter(l -> l.path("incomplete").asBoolean()).count();
    }

    private static boolean test(JsonNode actual, String wanted, String op) {
        if (actual == null || actual.isNull() || actual.isMissingNode()) return wanted.equals("null") && op.equals("eq");
        if (op.equals("prefix")) return actual.asText().toLowerCase().startsWith(wanted.toLowerCase());
        if (op.equals("match")) return actual.asText().toLowerCase().contains(wanted.toLowerCase());
        int c;
        Instant a = FleetBackendStub.tryTime(actual.asText()), w = FleetBackendStub.tryTime(wanted);
        if (actual.isNumber() && wanted.matches("-?\\d+(\\.\\d+)?")) c = Double.compare(actual.asDouble(), Double.parseDouble(wanted));
        else if (a != null && w != null) c = a.compareTo(w);
        else c = actual.asText().compareToIgnoreCase(wanted);
        return switch (op) {
            case "eq" -> c == 0;
            case "not_eq" -> c != 0;
            case "gt" -> c > 0;
            case "gte" -> c >= 0;
            case "lt" -> c < 0;
            case "lte" -> c <= 0;
            // Only eq, not_eq, gt, gte, lt, lte, prefix and match are known here, so Graphiti's
            // other string operators, such as eql, suffix or not_prefix, get a 400 from this stub.
            default -> throw new Fail(400, null, "Unknown filter operator " + op);
        };
    }

    /** Nulls last in either direction. */
    private static int compare(JsonNode a, JsonNode b, boolean descending) {
        boolean an = a == null || a.isNull() || a.isMissingNode(), bn = b == null || b.isNull() || b.isMissingNode();
        if (an || bn) return an == bn ? 0 : an ? 1 : -1;
        Instant x = FleetBackendStub.tryTime(a.asText()), y = FleetBackendStub.tryTime(b.asText());
        int c = a.isNumber() && b.isNumber() ? Double.compare(a.asDouble(), b.asDouble())
                : x != null && y != null ? x.compareTo(y) : a.asText().compareToIgnoreCase(b.asText());
        return descending ? -c : c;
    }

    /** lat or lng of a row: its own, its center's or its location's. */
    private static double coordinate(ObjectNode row, String axis) {
        return (row.has(axis) ? row : row.has("center") ? row.get("center") : row.path("location")).path(axis).asDouble();
    }

    private static JsonNode json(String value) {
        try {
            return M.readTree(value);
        } catch (Exception e) {
            throw new Fail(400, null, "Not JSON: " + value);
        }
    }

    private static List<String> list(String value) {
        return value == null || value.isBlank() ? List.of() : Arrays.stream(value.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private static int number(Req r, String key, int fallback) {
        try {
            return r.query.containsKey(key) ? Integer.parseInt(r.query.get(key)) : fallback;
        } catch (NumberFormatException e) {
            throw new Fail(400, null, key + " must be a number");
        }
    }
}
