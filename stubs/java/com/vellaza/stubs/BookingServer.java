package com.vellaza.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the booking server, which is not available here. It serves the calls of the
 * module's BookingApi (and the form pages the form screen loads) over the seed data in
 * stubs/seed.json, computing every answer from that data and from what earlier calls changed:
 * free slots from opening hours, capacity, providers and bookings; bookings, comments, cancel
 * requests and form submissions are kept in memory for the life of the server.
 *
 * Every call needs "Authorization: Token token=...,mobile_number=..." of a seed user (401 otherwise):
 * GET api/v1/facilities?page=&query=, GET api/v1/providers?facility_id=&date=&seats=&duration=,
 * POST api/v1/bookings and api/v1/bookings/pay, GET api/v1/bookings?type=active|past&page=,
 * GET api/v1/booking_detail?booking_id=, POST api/v1/bookings/{id}/cancel, POST api/v1/comments,
 * GET api/v1/tasks?submission_ids=, GET forms/{id} (HTML page), POST forms/{id}/submissions.
 *
 * Run: java -cp ... com.vellaza.stubs.BookingServer [port, default 8087] [seed file, default
 * stubs/seed.json]; it listens on 127.0.0.1 only.
 */
public class BookingServer {

    public static final int DEFAULT_PORT = 8087;
    public static final String DEFAULT_SEED = "stubs/seed.json";
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter REQUEST_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Pattern AUTHORIZATION = Pattern.compile("Token token=([^,]*),mobile_number=(.*)");

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final List<JsonObject> bookings = new ArrayList<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    private int nextId = 1;

    /** A free slot: its start and end and the ids of the providers free for the whole of it. */
    record FreeSlot(LocalDateTime start, LocalDateTime end, List<Integer> providers) {
    }

    /** An answer: HTTP status and a JSON body, or HTML text for a form page. */
    record Reply(int code, Object body) {
    }

    /** A request the server refuses with the given status. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BookingServer(int port, String seedPath) throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            loadSeedBooking(e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BookingServer server = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Booking server stand-in listening on " + server.baseUrl());
    }

    public static BookingServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static BookingServer start(int port, String seedPath) throws IOException {
        return new BookingServer(port, seedPath);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            JsonObject user = userFor(ex.getRequestHeaders().getFirst("Authorization"));
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (user == null) {
                reply = new Reply(401, failure("unauthorized"));
            } else if (route.equals("GET /api/v1/facilities")) {
                reply = facilities(query);
            } else if (route.equals("GET /api/v1/providers")) {
                reply = providers(facility(intParam(query, "facility_id", 0)), query);
            } else if (route.equals("POST /api/v1/bookings")) {
                reply = createBooking(user, body(ex), false);
            } else if (route.equals("POST /api/v1/bookings/pay")) {
                reply = createBooking(user, body(ex), true);
            } else if (route.equals("GET /api/v1/bookings")) {
                reply = bookingHistory(user, query);
            } else if (route.equals("GET /api/v1/booking_detail")) {
                reply = new Reply(200, bookingDetail(booking(user, intParam(query, "booking_id", 0))));
            } else if ((m = match("POST /api/v1/bookings/(\\d+)/cancel", route)) != null) {
                reply = cancel(booking(user, Integer.parseInt(m.group(1))));
            } else if (route.equals("POST /api/v1/comments")) {
                reply = postComment(user, body(ex));
            } else if (route.equals("GET /api/v1/tasks")) {
                reply = tasks(user, query);
            } else if ((m = match("GET /forms/(\\d+)", route)) != null) {
                reply = new Reply(200, formPage(form(Integer.parseInt(m.group(1))), ex.getRequestHeaders().getFirst("Authorization")));
            } else if ((m = match("POST /forms/(\\d+)/submissions", route)) != null) {
                reply = submitForm(user, form(Integer.parseInt(m.group(1))), body(ex));
            } else {
                reply = new Reply(404, failure("not found"));
            }
        } catch (Refused r) {
            reply = new Reply(r.code, failure(r.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(400, failure("bad request"));
        }
        boolean html = reply.body instanceof String;
        byte[] bytes = (html ? (String) reply.body : gson.toJson((JsonElement) reply.body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The seed user whose token and mobile number the "Token token=...,mobile_number=..." value names, or null. */
    private JsonObject userFor(String authorization) {
        Matcher m = authorization == null ? null : AUTHORIZATION.matcher(authorization.trim());
        if (m == null || !m.matches()) {
            return null;
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("token").getAsString().equals(m.group(1)) && u.get("mobile_number").getAsString().equals(m.group(2))) {
                return u;
            }
        }
        return null;
    }

    // ---- facilities and slots ----

    private Reply facilities(Map<String, List<String>> query) {
        int page = Math.max(1, intParam(query, "page", 1));
        String search = param(query, "query");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("facilities")) {
            JsonObject f = e.getAsJsonObject();
            if (search == null || f.get("name").getAsString().toLowerCase().contains(search.trim().toLowerCase())) {
                found.add(clientFacility(f));
            }
        }
        JsonObject out = labels();
        out.add("facilities", page(found, page));
        out.add("pagination", pagination(found.size(), page));
        out.addProperty("has_facility", seed.getAsJsonArray("facilities").size() > 0);
        return new Reply(200, out);
    }

    private Reply providers(JsonObject facility, Map<String, List<String>> query) {
        LocalDate day = parseDay(param(query, "date"));
        int seats = intParam(query, "seats", 1);
        int duration = intParam(query, "duration", firstDuration(facility));
        List<FreeSlot> free = freeSlots(facility, day, seats, duration);
        List<Integer> providerIds = ints(setup(facility).getAsJsonArray("service_provider_ids"));

        JsonArray slots = new JsonArray();
        JsonObject providerSlots = new JsonObject();
        for (int id : providerIds) {
            providerSlots.add("" + id, new JsonArray());
        }
        for (FreeSlot s : free) {
            JsonObject slot = slotJson(s);
            slot.add("service_providers", gson.toJsonTree(s.providers));
            slots.add(slot);
            for (int id : s.providers) {
                providerSlots.getAsJsonArray("" + id).add(slotJson(s));
            }
        }
        JsonArray providers = new JsonArray();
        for (int id : providerIds) {
            providers.add(provider(id));
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", !free.isEmpty());
        out.addProperty("facility_label", seed.get("facility_label").getAsString());
        out.addProperty("provider_label", seed.get("service_provider_label").getAsString());
        out.add("facility", clientFacility(facility));
        out.add("slots", slots);
        out.add("service_providers", providers);
        out.add("service_provider_slots", providerSlots);
        out.add("interlinks", interlinks(facility));
        return new Reply(200, out);
    }

    /**
     * The slots of a facility on a day that can still take the seats for the duration: starts from
     * opening time every slot_step minutes (default the duration) while the slot ends by closing
     * time (a closing time not after the opening time is on the next day); a slot is free when the
     * seats of the overlapping bookings plus these fit the capacity and, where the facility has
     * providers, one of them has no overlapping booking. Nothing before now or past the advance
     * booking days is offered.
     */
    private List<FreeSlot> freeSlots(JsonObject facility, LocalDate day, int seats, int duration) {
        List<FreeSlot> free = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        JsonObject setup = setup(facility);
        JsonElement advance = facility.get("advance_booking_days");
        if (duration <= 0 || (advance != null && !advance.isJsonNull() && day.isAfter(now.toLocalDate().plusDays(advance.getAsInt())))) {
            return free;
        }
        LocalDateTime opening = day.atTime(LocalTime.parse(setup.get("opening_time").getAsString()));
        LocalDateTime closing = day.atTime(LocalTime.parse(setup.get("closing_time").getAsString()));
        if (!closing.isAfter(opening)) {
            closing = closing.plusDays(1);
        }
        int step = setup.has("slot_step") ? setup.get("slot_step").getAsInt() : duration;
        int capacity = setup.get("capacity").getAsInt();
        List<Integer> providerIds = ints(setup.getAsJsonArray("service_provider_ids"));
        for (LocalDateTime start = opening; !start.plusMinutes(duration).isAfter(closing); start = start.plusMinutes(step)) {
            LocalDateTime end = start.plusMinutes(duration);
            if (start.isBefore(now)) {
                continue;
            }
            int taken = 0;
            List<Integer> freeProviders = new ArrayList<>(providerIds);
            for (JsonObject b : bookings) {
                if (b.get("facility_id").getAsInt() == facility.get("id").getAsInt() && !isCancelled(b)
                        && start(b).isBefore(end) && end(b).isAfter(start)) {
                    taken += b.get("number_of_seats").getAsInt();
                    if (!b.get("service_provider_id").isJsonNull()) {
                        freeProviders.remove(Integer.valueOf(b.get("service_provider_id").getAsInt()));
                    }
                }
            }
            if (taken + seats <= capacity && (providerIds.isEmpty() || !freeProviders.isEmpty())) {
                free.add(new FreeSlot(start, end, freeProviders));
            }
        }
        return free;
    }

    private JsonObject slotJson(FreeSlot s) {
        JsonObject slot = new JsonObject();
        slot.addProperty("start_time", TIME.format(s.start));
        slot.addProperty("end_time", TIME.format(s.end));
        slot.addProperty("booking_end_date", DAY.format(s.end));
        return slot;
    }

    // ---- bookings ----

    /**
     * Books the slot starting at start_time when it is still free for the seats and duration (422
     * otherwise), with the chosen provider or, where the facility has providers and none was
     * chosen, the first free one. The paid path gets a payment id; the booking stays unpaid until
     * a payment is confirmed, which nothing here does.
     */
    private Reply createBooking(JsonObject user, JsonObject body, boolean pay) {
        JsonObject req = body.getAsJsonObject("booking");
        JsonObject facility = facility(req.get("facility_id").getAsInt());
        LocalDate day = parseDay(req.get("booking_date").getAsString());
        int seats = req.get("number_of_seats").getAsInt();
        int duration = req.get("duration").getAsInt();
        JsonElement chosen = req.get("service_provider_id");
        FreeSlot slot = null;
        for (FreeSlot s : freeSlots(facility, day, seats, duration)) {
            if (TIME.format(s.start).equals(req.get("start_time").getAsString())
                    && (chosen == null || chosen.isJsonNull() || s.providers.contains(chosen.getAsInt()))) {
                slot = s;
            }
        }
        if (slot == null) {
            throw new Refused(422, "slot not available");
        }
        Integer provider = chosen != null && !chosen.isJsonNull() ? Integer.valueOf(chosen.getAsInt())
                : slot.providers.isEmpty() ? null : slot.providers.get(0);
        Integer price = null;
        if (facility.get("has_price").getAsBoolean()) {
            for (JsonElement d : facility.getAsJsonArray("duration_map_list")) {
                if (d.getAsJsonObject().get("duration").getAsInt() == duration) {
                    price = d.getAsJsonObject().get("price").getAsInt() * (facility.get("is_price_per_person").getAsBoolean() ? seats : 1);
                }
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", nextId++);
        b.addProperty("user", user.get("mobile_number").getAsString());
        b.addProperty("facility_id", facility.get("id").getAsInt());
        b.addProperty("service_provider_id", provider);
        b.addProperty("start", STAMP.format(slot.start));
        b.addProperty("end", STAMP.format(slot.end));
        b.addProperty("number_of_seats", seats);
        b.addProperty("price", price);
        b.addProperty("payment_status", "false");
        b.addProperty("payment_id", pay ? "pay_" + b.get("id").getAsInt() : null);
        b.addProperty("status", "Confirmed");
        b.addProperty("created_at", STAMP.format(LocalDateTime.now()));
        b.add("submission_ids", req.has("submission_ids") && !req.get("submission_ids").isJsonNull() ? req.get("submission_ids") : new JsonArray());
        b.add("comments", new JsonArray());
        bookings.add(b);

        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("id", b.get("id").getAsInt());
        out.addProperty("display_id", displayId(b));
        out.add("payment_id", b.get("payment_id"));
        return new Reply(201, out);
    }

    /** The user's bookings of one type: active (not yet ended, soonest first) or past (latest first), paged. */
    private Reply bookingHistory(JsonObject user, Map<String, List<String>> query) {
        String type = param(query, "type");
        if (!"active".equals(type) && !"past".equals(type)) {
            throw new Refused(422, "type must be active or past");
        }
        int page = Math.max(1, intParam(query, "page", 1));
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : bookings) {
            if (b.get("user").getAsString().equals(user.get("mobile_number").getAsString()) && end(b).isAfter(now) == type.equals("active")) {
                found.add(bookingJson(b));
            }
        }
        Comparator<JsonObject> byStart = Comparator.comparing(b -> b.get("booking_date").getAsString() + b.get("start_time").getAsString());
        found.sort(type.equals("active") ? byStart : byStart.reversed());
        JsonObject out = new JsonObject();
        out.add("bookings", page(found, page));
        out.add("pagination", pagination(found.size(), page));
        return new Reply(200, out);
    }

    private JsonObject bookingDetail(JsonObject b) {
        JsonObject facility = facility(b.get("facility_id").getAsInt());
        JsonObject out = labels();
        out.add("booking", bookingJson(b));
        out.add("facility", clientFacility(facility));
        out.add("service_provider", b.get("service_provider_id").isJsonNull() ? null : provider(b.get("service_provider_id").getAsInt()));
        out.add("interlinks", interlinks(facility));
        out.add("submission_list_map", submissionMap(b.get("user").getAsString(), ints(b.getAsJsonArray("submission_ids"))));
        out.add("comments", b.get("comments"));
        return out;
    }

    /** Records a cancel request on a booking that is neither cancelled nor over. */
    private Reply cancel(JsonObject b) {
        if (isCancelled(b) || !end(b).isAfter(LocalDateTime.now())) {
            throw new Refused(422, "booking can no longer be cancelled");
        }
        b.addProperty("request_to_cancel", true);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return new Reply(200, out);
    }

    private Reply postComment(JsonObject user, JsonObject body) {
        JsonObject comment = body.getAsJsonObject("comment");
        if (!"booking".equals(comment.get("resource_type").getAsString())) {
            throw new Refused(404, "unknown resource");
        }
        JsonObject b = booking(user, comment.get("resource_id").getAsInt());
        String text = comment.get("text").getAsString();
        if (text.trim().isEmpty()) {
            throw new Refused(422, "blank comment");
        }
        JsonObject c = new JsonObject();
        c.addProperty("text", text);
        c.addProperty("commented_by", user.get("name").getAsString());
        c.addProperty("created_at", STAMP.format(LocalDateTime.now()));
        b.getAsJsonArray("comments").add(c);
        JsonObject out = new JsonObject();
        out.add("comments_list", b.get("comments"));
        return new Reply(201, out);
    }

    /** The booking as the list and detail screens read it; status, cancellability and counts are computed. */
    private JsonObject bookingJson(JsonObject b) {
        JsonObject facility = facility(b.get("facility_id").getAsInt());
        boolean over = !end(b).isAfter(LocalDateTime.now());
        JsonObject out = new JsonObject();
        out.addProperty("id", b.get("id").getAsInt());
        out.addProperty("display_id", displayId(b));
        out.addProperty("facility_name", facility.get("name").getAsString());
        out.addProperty("booking_date", DAY.format(start(b)));
        out.addProperty("booking_end_date", DAY.format(end(b)));
        out.addProperty("start_time", TIME.format(start(b)));
        out.addProperty("end_time", TIME.format(end(b)));
        out.addProperty("number_of_seats", b.get("number_of_seats").getAsInt());
        out.addProperty("has_price", facility.get("has_price").getAsBoolean());
        out.add("price", b.get("price"));
        out.add("payment_status", b.get("payment_status"));
        out.addProperty("booking_status", isCancelled(b) ? "Cancelled" : over ? "Completed" : b.get("status").getAsString());
        out.addProperty("comment_count", b.getAsJsonArray("comments").size());
        out.addProperty("created_at", b.get("created_at").getAsString());
        out.addProperty("booking_cancellable", !isCancelled(b) && !over);
        out.addProperty("request_to_cancel", b.has("request_to_cancel") && b.get("request_to_cancel").getAsBoolean());
        return out;
    }

    /** Seed bookings give their day as an offset from today, so the seed keeps active and past bookings. */
    private void loadSeedBooking(JsonObject s) {
        LocalDateTime start = LocalDate.now().plusDays(s.get("day_offset").getAsInt()).atTime(LocalTime.parse(s.get("start_time").getAsString()));
        JsonObject b = s.deepCopy();
        b.remove("day_offset");
        b.remove("start_time");
        b.addProperty("start", STAMP.format(start));
        b.addProperty("end", STAMP.format(start.plusMinutes(s.get("duration").getAsInt())));
        b.addProperty("created_at", STAMP.format(start.minusDays(1)));
        for (String key : new String[]{"service_provider_id", "price", "payment_status", "payment_id"}) {
            if (!b.has(key)) {
                b.add(key, null);
            }
        }
        if (!b.has("submission_ids")) {
            b.add("submission_ids", new JsonArray());
        }
        if (!b.has("comments")) {
            b.add("comments", new JsonArray());
        }
        nextId = Math.max(nextId, b.get("id").getAsInt() + 1);
        bookings.add(b);
    }

    // ---- forms and submissions ----

    /** The form's page: its questions and a submit button whose script posts the answers with the caller's Authorization and hands the result to the app. */
    private String formPage(JsonObject form, String authorization) {
        JsonArray questions = form.getAsJsonArray("questions");
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < questions.size(); i++) {
            fields.append("<p><label for=\"q").append(i).append("\">").append(html(questions.get(i).getAsString()))
                    .append("</label><br><textarea id=\"q").append(i).append("\" rows=\"2\" cols=\"30\"></textarea></p>\n");
        }
        Gson script = new Gson(); // escapes <, >, & and quotes, so the values are safe inside the script element
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(form.get("name").getAsString()) + "</title></head><body>\n"
                + "<h3>" + html(form.get("name").getAsString()) + "</h3><p>" + html(form.get("description").getAsString()) + "</p>\n"
                + "<form id=\"form\">\n" + fields + "<button type=\"submit\" id=\"submit\">Submit</button></form><p id=\"status\"></p>\n"
                + "<script>\nvar questions = " + script.toJson(questions) + ";\nvar authorization = " + script.toJson(authorization) + ";\n"
                + "document.getElementById('form').onsubmit = function (event) {\n"
                + "  event.preventDefault();\n"
                + "  var answers = questions.map(function (q, i) { return {name: q, description: document.getElementById('q' + i).value}; });\n"
                + "  var xhr = new XMLHttpRequest();\n"
                + "  xhr.open('POST', '" + form.get("id").getAsInt() + "/submissions');\n"
                + "  xhr.setRequestHeader('Authorization', authorization);\n"
                + "  xhr.setRequestHeader('Content-Type', 'application/json');\n"
                + "  xhr.onload = function () {\n"
                + "    if (xhr.status != 201) { document.getElementById('status').textContent = 'Could not submit (' + xhr.status + ')'; return; }\n"
                + "    var result = JSON.parse(xhr.responseText);\n"
                + "    document.getElementById('status').textContent = 'Submitted';\n"
                + "    if (window.Android) window.Android.onFormSubmitted(result.form_submission_id, result.prapatra_id);\n"
                + "  };\n"
                + "  xhr.send(JSON.stringify({answers: answers}));\n"
                + "};\n</script>\n</body></html>\n";
    }

    private Reply submitForm(JsonObject user, JsonObject form, JsonObject body) {
        JsonArray answers = body.getAsJsonArray("answers");
        if (answers == null) {
            throw new Refused(422, "answers missing");
        }
        JsonObject s = new JsonObject();
        s.addProperty("form_submission_id", submissions.size() + 1);
        s.addProperty("prapatra_id", form.get("id").getAsInt());
        s.addProperty("submitted_at", STAMP.format(LocalDateTime.now()));
        s.addProperty("submitted_by", user.get("name").getAsString());
        s.add("answers", answers);
        s.addProperty("user", user.get("mobile_number").getAsString());
        submissions.add(s);
        JsonObject out = new JsonObject();
        out.add("form_submission_id", s.get("form_submission_id"));
        out.add("prapatra_id", s.get("prapatra_id"));
        return new Reply(201, out);
    }

    private Reply tasks(JsonObject user, Map<String, List<String>> query) {
        List<Integer> ids = new ArrayList<>();
        for (String value : query.getOrDefault("submission_ids", new ArrayList<>())) {
            for (String id : value.split(",")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("submission_list_map", submissionMap(user.get("mobile_number").getAsString(), ids));
        return new Reply(200, out);
    }

    /** The given user's submissions among the ids, grouped by form (prapatra) id. */
    private JsonObject submissionMap(String mobile, List<Integer> ids) {
        JsonObject map = new JsonObject();
        for (JsonObject s : submissions) {
            if (ids.contains(s.get("form_submission_id").getAsInt()) && s.get("user").getAsString().equals(mobile)) {
                String key = "" + s.get("prapatra_id").getAsInt();
                if (!map.has(key)) {
                    map.add(key, new JsonArray());
                }
                JsonObject copy = s.deepCopy();
                copy.remove("user");
                map.getAsJsonArray(key).add(copy);
            }
        }
        return map;
    }

    /** The facility's form links, one group. */
    private JsonArray interlinks(JsonObject facility) {
        JsonArray items = new JsonArray();
        for (int id : ints(setup(facility).getAsJsonArray("forms"))) {
            JsonObject form = form(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("name", form.get("name"));
            item.add("description", form.get("description"));
            item.addProperty("url", "forms/" + id);
            items.add(item);
        }
        JsonArray links = new JsonArray();
        if (items.size() > 0) {
            JsonObject link = new JsonObject();
            link.addProperty("title", "Forms");
            link.add("items", items);
            links.add(link);
        }
        return links;
    }

    // ---- look-ups and helpers ----

    private JsonObject facility(int id) {
        return find("facilities", id, "unknown facility");
    }

    private JsonObject provider(int id) {
        return find("service_providers", id, "unknown service provider");
    }

    private JsonObject form(int id) {
        return find("forms", id, "unknown form");
    }

    private JsonObject find(String list, int id, String message) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new Refused(404, message);
    }

    /** The user's own booking with that id; 404 for any other. */
    private JsonObject booking(JsonObject user, int id) {
        for (JsonObject b : bookings) {
            if (b.get("id").getAsInt() == id && b.get("user").getAsString().equals(user.get("mobile_number").getAsString())) {
                return b;
            }
        }
        throw new Refused(404, "unknown booking");
    }

    /** The facility as the app reads it: the seed entry without its server-side "setup" block. */
    private JsonObject clientFacility(JsonObject facility) {
        JsonObject copy = facility.deepCopy();
        copy.remove("setup");
        return copy;
    }

    private static JsonObject setup(JsonObject facility) {
        return facility.getAsJsonObject("setup");
    }

    private static int firstDuration(JsonObject facility) {
        JsonArray durations = facility.getAsJsonArray("duration_map_list");
        return durations.size() > 0 ? durations.get(0).getAsJsonObject().get("duration").getAsInt() : 0;
    }

    private JsonObject labels() {
        JsonObject out = new JsonObject();
        out.add("facility_label", seed.get("facility_label"));
        out.add("service_provider_label", seed.get("service_provider_label"));
        return out;
    }

    private static boolean isCancelled(JsonObject b) {
        return b.get("status").getAsString().equalsIgnoreCase("Cancelled");
    }

    private static LocalDateTime start(JsonObject b) {
        return LocalDateTime.parse(b.get("start").getAsString(), STAMP);
    }

    private static LocalDateTime end(JsonObject b) {
        return LocalDateTime.parse(b.get("end").getAsString(), STAMP);
    }

    private static String displayId(JsonObject b) {
        return String.format("bk%05d", b.get("id").getAsInt());
    }

    private static JsonArray page(List<JsonObject> all, int page) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonObject pagination(int total, int page) {
        JsonObject p = new JsonObject();
        p.addProperty("total_count", total);
        p.addProperty("current_page", page);
        return p;
    }

    private static JsonObject failure(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("message", message);
        return out;
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    private static LocalDate parseDay(String text) {
        try {
            return LocalDate.parse(text, REQUEST_DAY);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Refused(400, "date must be year-month-day");
        }
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        return gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Matcher match(String regex, String route) {
        Matcher m = Pattern.compile(regex).matcher(route);
        return m.matches() ? m : null;
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String param(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> query, String key, int fallback) {
        String value = param(query, key);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
