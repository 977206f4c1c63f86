// Stand-in for the app's own HTTP server (and the state-records, auth and I-95 servers it names), which
// can't be had here. No part of the app: the tests and the README's start command run it on 127.0.0.1.
// Every answer is computed from seed.json (loaded at start) and the request; every update is applied to it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    static final DateTimeFormatter SLASH_DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    JsonArray users;
    final List<String> log = new ArrayList<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final JsonArray moPhoEvents = new JsonArray();
    HttpServer server;

    public Backend() throws IOException {
        reset();
    }

    /** Loads seed.json afresh and forgets what earlier requests did. */
    public synchronized void reset() throws IOException {
        log.clear();
        photos.clear();
        while (moPhoEvents.size() > 0) moPhoEvents.remove(0);
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            users = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("users");
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonObject v : allVehicles()) {
            for (JsonElement e : v.getAsJsonArray("trips")) {
                JsonObject t = e.getAsJsonObject();
                LocalDateTime start = today.minusDays(t.get("daysAgo").getAsLong()).atTime(LocalTime.parse(t.get("start").getAsString()));
                t.addProperty("startMillis", start.toInstant(ZoneOffset.UTC).toEpochMilli());
                t.addProperty("endMillis", start.plusMinutes(t.get("minutes").getAsLong()).toInstant(ZoneOffset.UTC).toEpochMilli());
            }
        }
    }

    /** Starts on 127.0.0.1 at a free port; returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public synchronized JsonObject user(String email) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The multipart body uploaded for an odometer record (null if none). */
    public synchronized byte[] photo(String recordId) {
        return photos.get(recordId);
    }

    public synchronized JsonObject vehicle(String vehicleId) {
        for (JsonObject v : allVehicles()) {
            if (v.get("vehicleId").getAsString().equals(vehicleId) || v.get("vin").getAsString().equals(vehicleId)) return v;
        }
        return null;
    }

    List<JsonObject> allVehicles() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement u : users) for (JsonElement v : u.getAsJsonObject().getAsJsonArray("vehicles")) all.add(v.getAsJsonObject());
        return all;
    }

    static class Reply extends RuntimeException {
        final int status;
        Reply(int status) { super(null, null, false, false); this.status = status; }
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject json = null;
        if (body.length > 0 && type != null && type.contains("json")) json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        else if (type != null && type.contains("multipart")) photos.put(p.get("recordId"), body);
        else parseForm(new String(body, StandardCharsets.UTF_8), p);
        int status = 200;
        byte[] out;
        synchronized (this) {
            log.add(ex.getRequestMethod() + " " + path);
            try {
                Object answer = route(path, p, json, token(ex.getRequestHeaders().getFirst("Authorization")));
                out = answer instanceof byte[] ? (byte[]) answer : new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            } catch (Reply r) {
                status = r.status;
                out = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    JsonObject token(String header) {
        if (header == null) return null;
        String t = header.startsWith("Basic ") ? new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8) : header;
        for (JsonElement e : users) {
            if (("tok-" + e.getAsJsonObject().get("userId").getAsString()).equals(t)) return e.getAsJsonObject();
        }
        return null;
    }

    Object route(String path, Map<String, String> p, JsonObject json, JsonObject me) {
        if (path.endsWith("/v1/records")) return stateRecords(p.get("email"));
        if (path.endsWith("/v1/token.json") || path.endsWith("/login/token")) return login(p);
        if (path.endsWith("/directions/json")) return directions(p.get("origin"), p.get("destination"), "imperial".equals(p.get("units")));
        if (path.contains("/mopho/")) return mopho(path, p, json);
        if (me == null) throw new Reply(401);
        String vid = p.get("vehicleId");
        if (path.endsWith("/v3/dashboard/view.json")) return wrap("resultFeed", dashboard(me));
        if (path.endsWith("/v1/vehicle/battery/info.json")) return wrap("resultFeed", battery(own(me, vid)));
        if (path.endsWith("/v2/vehicle/associated/get.json")) return wrap("resultFeed", associated(me));
        if (path.endsWith("/dtcDetail.json")) return wrap("serverResponse", dtcs(own(me, vid)));
        if (path.endsWith("/ruc/account/info.json")) return wrap("userAccountFeed", account(me, day(p.get("startDate")), day(p.get("endDate"))));
        if (path.endsWith("/v1/device/lastCommunication/update.json")) {
            me.addProperty("lastCommunication", System.currentTimeMillis());
            return wrap("resultFeed", new JsonObject());
        }
        if (path.endsWith("/v1/vehicle/list.json")) return wrap("vehicleListFeed", vehicleList(me));
        if (path.endsWith("/v2/score/list.json")) return wrap("resultFeed", scoreList(own(me, vid), p.get("timeScale")));
        if (path.endsWith("/v2/trip/overview.json")) return wrap("resultFeed", overview(own(me, vid), stamp(p.get("from")), stamp(p.get("to"))));
        if (path.contains("/v2/score/")) return wrap("resultFeed", scoreTrend(own(me, vid), path.substring(path.lastIndexOf('/') + 1)));
        if (path.endsWith("/v2/trip/stat.json")) return wrap("resultFeed", tripStat(own(me, vid), stamp(p.get("from")), stamp(p.get("to"))));
        if (path.endsWith("/v2/trip/view.json")) return wrap("resultFeed", tripView(own(me, vid), stamp(p.get("from")), stamp(p.get("to"))));
        if (path.endsWith("/v2/trip/points.json")) return wrap("resultFeed", tripPoints(own(me, vid), p.get("tsTime")));
        if (path.endsWith("/v1/achievement/overall.json")) return wrap("overallAchievementFeed", overallAchievement(me));
        if (path.endsWith("/v2/achievement/list.json")) return wrap("achievementResultFeed", achievements(me));
        if (path.endsWith("/v1/achievement/update.json")) {
            me.addProperty("achievementPoints", me.get("achievementPoints").getAsInt() + 10);
            me.addProperty("lastAction", p.get("actionName"));
            return wrap("resultFeed", new JsonObject());
        }
        if (path.endsWith("/v2/das/manualodo/summary.json")) return wrap("manualOdometerSummaryFeed", odometerSummary(me));
        if (path.endsWith("/v2/das/manualodo/records.json")) return wrap("manualOdometerRecordFeed", addOdometer(me, json));
        if (path.endsWith("/v2/das/manualodo/upload.json")) return wrap("resultFeed", new JsonObject());
        if (path.endsWith("/user/profile/picture.image")) return avatar(me);
        if (path.endsWith("/v1/deq/getDEQVehicleList.json")) return wrap("deqServerResponse", deqVehicles(me));
        if (path.endsWith("/v1/deq/enroll.json")) return wrap("enrollVehiclesResponse", enroll(me, json));
        if (path.endsWith("/v1/deq/unEnrollFromDeq.json")) {
            own(me, p.get("vin")).getAsJsonObject("deq").addProperty("enrolled", false);
            return wrap("deqResponse", new JsonObject());
        }
        if (path.endsWith("/v1/deq/sendData.json")) return wrap("deqSendResonseVO", deqSend(own(me, p.get("vin"))));
        if (path.endsWith("/v1/deq/getDEQlogs.json")) return wrap("deqServerResponse", result(deqLogs(own(me, p.get("vin")).getAsJsonObject("deq").getAsJsonArray("logs"))));
        if (path.endsWith("/v1/deq/updateDeqExpiryDate")) {
            own(me, p.get("vin")).getAsJsonObject("deq").addProperty("expiryDate", p.get("expiryDate"));
            return wrap("code", new JsonObject());
        }
        if (path.endsWith("/v1/vehicle/dtcbatteryflag/update.json")) {
            own(me, vid).addProperty("batteryAlert", Boolean.parseBoolean(p.get("active")));
            return wrap("resultFeed", new JsonObject());
        }
        if (path.endsWith("/v1/trip/update/beacon")) return beacon(own(me, vid), p);
        if (path.endsWith("/v1/driver/list.json")) return wrap("driverListFeed", wrap("driverList", me.getAsJsonArray("drivers")));
        if (path.endsWith("/v2/user/list.json")) return wrap("usersFeed", userList(me));
        if (path.endsWith("/v1/trip/business/view.json")) return wrap("driverTripFeed", expense(me, p));
        if (path.endsWith("/geofence/list/get.json")) return wrap("geoFenceFeed", wrap("listGeoFences", me.getAsJsonArray("geofences")));
        if (path.endsWith("/geofence/details/get.json")) return wrap("geoFenceDetailFeed", fenceDetail(me, p.get("fenceId")));
        throw new Reply(404);
    }

    /** Stand-in for the walking directions service: from origin to destination ("lat,lng") along the meridian, then a turn along the parallel; a straight route (split at the midpoint) when they share one. */
    static JsonObject directions(String origin, String destination, boolean imperial) {
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        answer.add("routes", routes);
        if (origin == null || destination == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        }
        // Origin and destination must be "lat,lng" here. The real Directions service also takes
        // place names, which this stub fails to parse.
        String[] o = origin.split(","), d = destination.split(",");
        double[] a = {Double.parseDouble(o[0]), Double.parseDouble(o[1])}, b = {Double.parseDouble(d[0]), Double.parseDouble(d[1])};
        boolean corner = a[0] != b[0] && a[1] != b[1];
        double[] mid = corner ? new double[]{b[0], a[1]} : new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
        double bearing = (Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0])),
                Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0])) - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1])))) + 360) % 360;
        String heading = new String[]{"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"}[(int) Math.round(bearing / 45) % 8];
        JsonArray steps = new JsonArray();
        if (corner) {
            boolean north = b[0] > a[0], east = b[1] > a[1];
            String turn = north == east ? "right" : "left";
            steps.add(step(a, mid, "Head <b>" + (north ? "north" : "south") + "</b>", imperial));
            JsonObject second = step(mid, b, "Turn <b>" + turn + "</b> to your destination", imperial);
            second.addProperty("maneuver", "turn-" + turn);
            steps.add(second);
        } else {
            steps.add(step(a, mid, "Head <b>" + heading + "</b>", imperial));
            steps.add(step(mid, b, "Continue <b>" + heading + "</b> to your destination", imperial));
        }
        JsonObject leg = new JsonObject();
        // Distances here are great-circle lengths of the straight pieces (haversine, Earth radius
        // 6371 km), not lengths along streets as the real service gives.
        leg.add("distance", distance(meters(a, mid) + meters(mid, b), imperial));
        leg.add("start_location", point(a));
        leg.add("end_location", point(b));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject r = new JsonObject();
        r.add("legs", legs);
        // The overview polyline holds only origin and destination, so on a cornered route it cuts
        // straight across. In the real service, the overview follows the route's steps.
        r.add("overview_polyline", wrapText("points", encodePolyline(a, b)));
        routes.add(r);
        answer.addProperty("status", "OK");
        return answer;
    }

    static JsonObject step(double[] from, double[] to, String html, boolean imperial) {
        JsonObject s = new JsonObject();
        s.add("distance", distance(meters(from, to), imperial));
        s.add("start_location", point(from));
        s.add("end_location", point(to));
        s.addProperty("html_instructions", html);
        s.add("polyline", wrapText("points", encodePolyline(from, to)));
        // Every step reports WALKING whatever mode the request names, since this stub reads no
        // mode parameter. The real service reports the requested mode.
        s.addProperty("travel_mode", "WALKING");
        return s;
    }

    static JsonObject wrapText(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject point(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static JsonObject distance(double meters, boolean imperial) {
        JsonObject o = new JsonObject();
        double feet = meters * 3.28084;
        o.addProperty("text", imperial ? (feet < 1000 ? Math.round(feet) + " ft" : String.format(Locale.US, "%.1f mi", meters / 1609.344))
                : (meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000)));
        o.addProperty("value", Math.round(meters));
        return o;
    }

    /** Encoded-polyline text of the given points (5 decimals, deltas, 5-bit chunks + 63). */
    static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - prevLat, lng - prevLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            prevLat = lat;
            prevLng = lng;
        }
        return out.toString();
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject result(JsonElement value) {
        return wrap("result", value);
    }

    JsonObject own(JsonObject me, String vehicleId) {
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("vehicleId").getAsString().equals(vehicleId) || v.get("vin").getAsString().equals(vehicleId)) return v;
        }
        throw new Reply(404);
    }

    JsonObject stateRecords(String email) {
        JsonObject u = email == null ? null : user(email);
        if (u == null) throw new Reply(404);
        JsonObject r = new JsonObject();
        r.addProperty("id", u.get("userId").getAsString());
        r.addProperty("stateId", u.get("stateId").getAsInt());
        r.addProperty("url", u.get("stateUrl").getAsString());
        r.addProperty("email", u.get("email").getAsString());
        r.addProperty("stateName", u.get("stateName").getAsString());
        r.addProperty("deleted", u.has("deleted") && u.get("deleted").getAsBoolean());
        JsonArray a = new JsonArray();
        a.add(r);
        return wrap("feed", wrap("stateRecords", a));
    }

    JsonObject login(Map<String, String> p) {
        JsonObject u = p.get("username") == null ? null : user(p.get("username"));
        if (u == null) throw new Reply(404);
        if (!u.get("password").getAsString().equals(p.get("password"))) throw new Reply(401);
        JsonObject t = new JsonObject();
        t.addProperty("code", 200);
        t.addProperty("token", "tok-" + u.get("userId").getAsString());
        for (String k : new String[] {"userId", "firstName", "lastName", "email", "createdAt", "deviceType", "accountTypeId"}) t.add(k, u.get(k));
        return wrap("tokenFeed", t);
    }

    JsonObject dashboard(JsonObject me) {
        JsonArray vs = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[] {"name", "make", "model", "year", "vin", "serialNum", "vehicleId", "lat", "lon", "deviceId", "deviceType", "beaconMacAddress"}) o.add(k, v.get(k));
            o.addProperty("isVehicleFaulty", v.getAsJsonArray("dtcs").size() > 0);
            o.addProperty("batteryVoltageVal", String.valueOf(v.get("batteryVoltage").getAsDouble()));
            o.addProperty("eventType", batteryState(v));
            double miles = 0, minutes = 0;
            for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) { miles += miles(t); minutes += t.get("minutes").getAsDouble(); }
            o.addProperty("overAllScore", overall(v));
            o.addProperty("distanceTravelled", round(miles));
            o.addProperty("driveTime", round(minutes / 60));
            o.addProperty("milagePerDay", round(miles / 180));
            o.addProperty("fuelCostPerDay", round(miles / v.get("mpg").getAsDouble() * 3.5 / 180));
            vs.add(o);
        }
        return wrap("vehicles", vs);
    }

    static String batteryState(JsonObject v) {
        double volts = v.get("batteryVoltage").getAsDouble();
        return volts <= 11.4 ? "Warning" : volts <= 11.9 ? "Caution" : "Good";
    }

    JsonObject battery(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("batteryVoltageVal", String.valueOf(v.get("batteryVoltage").getAsDouble()));
        o.addProperty("eventType", batteryState(v));
        o.addProperty("lastBatteryEventTime", System.currentTimeMillis() - 86_400_000L);
        o.addProperty("noOfObdEventsCurMonth", String.valueOf(v.get("obdEvents").getAsInt()));
        return o;
    }

    JsonObject associated(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject(), d = new JsonObject(), o = new JsonObject();
            d.add("serialNum", v.get("serialNum"));
            d.add("deviceType", v.get("deviceType"));
            d.add("firmwareVersion", v.get("firmwareVersion"));
            d.add("configVersion", v.get("configVersion"));
            long last = me.has("lastCommunication") ? me.get("lastCommunication").getAsLong() : System.currentTimeMillis() - 3_600_000L;
            d.addProperty("lastContactDate", last);
            d.addProperty("deviceCurrentlyActive", v.get("inactiveDays").getAsInt() < 7);
            d.add("noOfActiveDays", v.get("activeDays"));
            d.add("noOfInActiveDays", v.get("inactiveDays"));
            d.add("dtcBatteryAlert", v.get("batteryAlert"));
            o.add("vehicleId", v.get("vehicleId"));
            o.add("dtcBatteryAlert", v.get("batteryAlert"));
            o.add("device", d);
            list.add(o);
        }
        return wrap("vehicleVOList", list);
    }

    JsonObject dtcs(JsonObject v) {
        JsonArray list = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("dtcs")) {
            JsonObject d = e.getAsJsonObject().deepCopy(), o = new JsonObject();
            long time = System.currentTimeMillis() - d.remove("daysAgo").getAsLong() * 86_400_000L;
            d.addProperty("time", time);
            d.addProperty("protocol", "OBD-II");
            d.addProperty("detailedDesc", d.get("dtcDesc").getAsString());
            o.add("dtcResult", d);
            o.add("dtcCode", d.get("dtcCode"));
            o.addProperty("time", time);
            list.add(o);
        }
        return result(list);
    }

    JsonObject account(JsonObject me, long from, long to) {
        JsonArray infos = new JsonArray();
        double net = 0;
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject(), o = new JsonObject();
            double miles = 0;
            for (JsonObject t : trips(v, from, to + 86_400_000L)) miles += miles(t);
            double gallons = miles / v.get("mpg").getAsDouble();
            double cost = miles * me.get("ratePerMile").getAsDouble(), rebate = gallons * me.get("fuelTaxPerGallon").getAsDouble();
            for (String k : new String[] {"vehicleId", "make", "model", "year", "vin"}) o.add(k, v.get(k));
            o.add("vehicleName", v.get("name"));
            o.addProperty("taxableMiles", round(miles));
            o.addProperty("nonTaxableMiles", 0);
            o.addProperty("fuelConsumed", round(gallons));
            o.addProperty("mileageCost", round(cost));
            o.addProperty("fuelRebate", round(-rebate));
            o.addProperty("fuelCost", round(gallons * 3.5));
            o.addProperty("netRuc", round(cost - rebate));
            net += cost - rebate;
            infos.add(o);
        }
        JsonObject a = new JsonObject();
        a.addProperty("balance", me.get("balance").getAsDouble());
        a.addProperty("netRuc", round(net));
        a.add("listVehicleInfo", infos);
        return wrap("accountData", a);
    }

    JsonObject vehicleList(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[] {"vehicleId", "make", "model", "year", "vin", "name", "serialNum", "fuelType", "beaconMacAddress"}) o.add(k, v.get(k));
            o.add("initialOdometerReading", v.get("odometer"));
            o.add("mileagePerGallon", v.get("mpg"));
            o.add("vehicleWeight", v.get("weight"));
            o.add("transmissionType", v.get("transmission"));
            o.add("createdAt", me.get("createdAt"));
            o.add("vehicleApprovalDate", me.get("createdAt"));
            o.addProperty("managerName", me.get("firstName").getAsString() + " " + me.get("lastName").getAsString());
            list.add(o);
        }
        return wrap("listVehicles", list);
    }

    static int overall(JsonObject v) {
        JsonObject s = v.getAsJsonObject("scores");
        int sum = 0;
        for (String k : s.keySet()) sum += s.get(k).getAsInt();
        return sum / s.size();
    }

    /** timeScale 3 (week) answers the vehicle's weekScores when the seed has them, else its scores. */
    JsonObject scoreList(JsonObject v, String timeScale) {
        JsonObject s = v.getAsJsonObject("3".equals(timeScale) && v.has("weekScores") ? "weekScores" : "scores"), o = new JsonObject();
        int sum = 0;
        for (String k : s.keySet()) sum += s.get(k).getAsInt();
        o.addProperty("avgScoreValue", sum / s.size());
        o.add("avgTodScore", s.get("tod"));
        o.add("avgBrakeScore", s.get("brake"));
        o.add("avgHighSpeedScore", s.get("highSpeed"));
        o.add("avgMileageScore", s.get("mileage"));
        o.add("avgIdlingScore", s.get("idle"));
        o.add("avgAccelerationScore", s.get("accel"));
        return o;
    }

    JsonObject overview(JsonObject v, long from, long to) {
        int trips = 0, events = 0;
        double miles = 0, minutes = 0;
        for (JsonObject t : trips(v, from, to)) {
            trips++;
            events += t.getAsJsonArray("events").size();
            miles += miles(t);
            minutes += t.get("minutes").getAsDouble();
        }
        JsonObject d = new JsonObject();
        d.addProperty("tripsCount", trips);
        d.addProperty("eventsCounts", events);
        d.addProperty("totalTime", String.valueOf(round(minutes / 60)));
        d.addProperty("totalDistance", String.valueOf(round(miles)));
        return wrap("tripDetail", d);
    }

    /** Per-month counts of the trips' events of one type (or trip minutes / miles), over the last six months. */
    JsonObject trend(JsonObject v, String what) {
        JsonObject o = new JsonObject();
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        for (int i = 5; i >= 0; i--) o.addProperty(MONTHS[now.minusMonths(i).getMonthValue() - 1], 0);
        for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) {
            String m = MONTHS[LocalDateTime.ofEpochSecond(t.get("startMillis").getAsLong() / 1000, 0, ZoneOffset.UTC).getMonthValue() - 1];
            if (!o.has(m)) continue;
            double add = 0;
            if (what.equals("miles")) add = round(miles(t));
            else if (what.equals("minutes")) add = t.get("minutes").getAsDouble();
            else for (JsonElement e : t.getAsJsonArray("events")) if (e.getAsJsonObject().get("type").getAsString().equals(what)) add++;
            o.addProperty(m, o.get(m).getAsDouble() + add);
        }
        return o;
    }

    int count(JsonObject v, String type) {
        int n = 0;
        for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) for (JsonElement e : t.getAsJsonArray("events")) if (e.getAsJsonObject().get("type").getAsString().equals(type)) n++;
        return n;
    }

    JsonObject scoreTrend(JsonObject v, String file) {
        JsonObject s = v.getAsJsonObject("scores"), o = new JsonObject();
        double minutes = 0, miles = 0;
        for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) { minutes += t.get("minutes").getAsDouble(); miles += miles(t); }
        switch (file) {
            case "brake.json":
                o.add("avgScoreValue", s.get("brake"));
                o.addProperty("hardBrakingCount", count(v, "HARD_BRAKE"));
                o.addProperty("excessiveBrakingCount", count(v, "EXCESSIVE_BRAKE"));
                o.add("hardBrakingTrend", trend(v, "HARD_BRAKE"));
                o.add("excessiveBrakingTrends", trend(v, "EXCESSIVE_BRAKE"));
                return o;
            case "acceleration.json":
                o.add("avgScoreValue", s.get("accel"));
                o.addProperty("eventCount", count(v, "HARD_ACCELERATION"));
                o.add("eventTrend", trend(v, "HARD_ACCELERATION"));
                return o;
            case "highspeed.json":
                o.add("avgScoreValue", s.get("highSpeed"));
                o.addProperty("totalTripTime", round(minutes));
                o.addProperty("totalHighSpeedTripTime", count(v, "OVER_SPEEDING"));
                o.add("tripTimeTrend", trend(v, "minutes"));
                o.add("highSpeedTripTimeTrend", trend(v, "OVER_SPEEDING"));
                return o;
            case "idle.json":
                o.add("avgScoreValue", s.get("idle"));
                o.addProperty("totalIdleTime", count(v, "IDLING"));
                o.addProperty("totalEventTime", round(minutes));
                o.add("idlingTripTrends", trend(v, "minutes"));
                o.add("idlingEventTrend", trend(v, "IDLING"));
                return o;
            case "mileage.json":
                o.add("avgScoreValue", s.get("mileage"));
                o.addProperty("totalMilesDriven", round(miles));
                o.add("milesTrend", trend(v, "miles"));
                return o;
            case "tod.json":
                o.add("avgScoreValue", s.get("tod"));
                JsonObject low = trend(v, "none"), mid = trend(v, "none"), high = trend(v, "none");
                double lowH = 0, midH = 0, highH = 0;
                for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) {
                    LocalDateTime at = LocalDateTime.ofEpochSecond(t.get("startMillis").getAsLong() / 1000, 0, ZoneOffset.UTC);
                    String m = MONTHS[at.getMonthValue() - 1];
                    double h = t.get("minutes").getAsDouble() / 60;
                    JsonObject bucket = at.getHour() < 5 || at.getHour() >= 22 ? high : at.getHour() >= 16 ? mid : low;
                    if (bucket.has(m)) bucket.addProperty(m, round(bucket.get(m).getAsDouble() + h));
                    if (bucket == high) highH += h; else if (bucket == mid) midH += h; else lowH += h;
                }
                o.addProperty("lowRiskHours", round(lowH));
                o.addProperty("moderateRiskHours", round(midH));
                o.addProperty("highRiskHours", round(highH));
                JsonObject hours = new JsonObject();
                hours.add("lowRiskHourTrends", low);
                hours.add("mediumRiskHourTrends", mid);
                hours.add("highRiskHourTrends", high);
                o.add("hourTrends", hours);
                return o;
            default:
                throw new Reply(404);
        }
    }

    JsonObject tripStat(JsonObject v, long from, long to) {
        JsonArray days = new JsonArray(), eventDays = new JsonArray();
        double miles = 0, minutes = 0;
        int events = 0;
        for (JsonObject t : trips(v, from, to)) {
            int day = LocalDateTime.ofEpochSecond(t.get("startMillis").getAsLong() / 1000, 0, ZoneOffset.UTC).getDayOfMonth();
            JsonArray into = t.getAsJsonArray("events").size() > 0 ? eventDays : days;
            if (!into.contains(new com.google.gson.JsonPrimitive(day))) into.add(day);
            miles += miles(t);
            minutes += t.get("minutes").getAsDouble();
            events += t.getAsJsonArray("events").size();
        }
        JsonObject o = new JsonObject();
        o.add("vehicleId", v.get("vehicleId"));
        o.addProperty("month", LocalDateTime.ofEpochSecond(from / 1000, 0, ZoneOffset.UTC).getMonthValue());
        o.addProperty("totalDistance", String.valueOf(round(miles)));
        o.addProperty("totalDriveTime", String.valueOf(round(minutes / 60)));
        o.addProperty("totalEvents", events);
        o.addProperty("tripWeekDetails", "");
        o.add("tripWithoutEvents", days);
        o.add("tripWithEvents", eventDays);
        return o;
    }

    JsonObject tripView(JsonObject v, long from, long to) {
        JsonArray list = new JsonArray();
        for (JsonObject t : trips(v, from, to)) {
            JsonObject o = new JsonObject();
            LocalDateTime s = at(t.get("startMillis").getAsLong()), e = at(t.get("endMillis").getAsLong());
            JsonArray pts = t.getAsJsonArray("points");
            JsonArray first = pts.get(0).getAsJsonArray(), last = pts.get(pts.size() - 1).getAsJsonArray();
            o.addProperty("date", s.format(SLASH_DAY));
            o.addProperty("startTime", s.format(CLOCK));
            o.addProperty("endTime", e.format(CLOCK));
            o.add("startLatitude", first.get(0));
            o.add("startLongitude", first.get(1));
            o.add("endLatitude", last.get(0));
            o.add("endLongitude", last.get(1));
            o.add("startAddress", t.get("startAddress"));
            o.add("endAddress", t.get("endAddress"));
            o.addProperty("distance", String.valueOf(round(miles(t))));
            o.addProperty("hardCoreBrakingCount", 0);
            o.addProperty("hardBrakingCount", events(t, "HARD_BRAKE"));
            o.addProperty("overSpeedEvents", events(t, "OVER_SPEEDING"));
            o.addProperty("suddenAccelerationCount", events(t, "HARD_ACCELERATION"));
            o.addProperty("idlingEventCount", events(t, "IDLING"));
            o.add("tripId", t.get("tripId"));
            o.addProperty("tsOffset", "0");
            o.addProperty("tsTimeStamp", s.format(STAMP));
            o.addProperty("teTimeStamp", e.format(STAMP));
            o.addProperty("tripTime", t.get("minutes").getAsString());
            o.addProperty("tripSmilyCode", t.getAsJsonArray("events").size() == 0 ? 1 : 2);
            o.addProperty("beaconDetected", t.has("beaconDetected") ? t.get("beaconDetected").getAsString() : "false");
            list.add(o);
        }
        return wrap("trips", list);
    }

    /** tsTime: the trip's startTime as the view gave it (hh:mm a), or its start stamp. */
    JsonObject tripPoints(JsonObject v, String tsTime) {
        for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) {
            LocalDateTime s = at(t.get("startMillis").getAsLong());
            if (!s.format(CLOCK).equals(tsTime) && !s.format(STAMP).equals(tsTime)) continue;
            JsonArray pts = t.getAsJsonArray("points"), out = new JsonArray();
            long step = (t.get("endMillis").getAsLong() - t.get("startMillis").getAsLong()) / Math.max(1, pts.size() - 1);
            for (int i = 0; i < pts.size(); i++) {
                JsonObject o = new JsonObject();
                o.add("lat", pts.get(i).getAsJsonArray().get(0));
                o.add("lon", pts.get(i).getAsJsonArray().get(1));
                o.addProperty("eventTypeId", i == 0 ? 8 : i == pts.size() - 1 ? 9 : 0);
                o.addProperty("eventType", i == 0 ? "TRIP_START" : i == pts.size() - 1 ? "TRIP_END" : "GPS");
                for (JsonElement e : t.getAsJsonArray("events")) {
                    if (e.getAsJsonObject().get("at").getAsInt() == i) {
                        o.add("eventTypeId", e.getAsJsonObject().get("typeId"));
                        o.add("eventType", e.getAsJsonObject().get("type"));
                    }
                }
                o.addProperty("eventTimestamp", t.get("startMillis").getAsLong() + i * step);
                out.add(o);
            }
            JsonObject r = wrap("listGPSPoints", out);
            r.addProperty("deviceOffset", 0);
            return r;
        }
        throw new Reply(404);
    }

    JsonObject overallAchievement(JsonObject me) {
        int points = me.get("achievementPoints").getAsInt();
        String[] levels = {"Bronze", "Silver", "Gold", "Platinum"};
        int level = Math.min(points / 100, levels.length - 1);
        JsonObject o = new JsonObject();
        o.addProperty("currentLevelName", levels[level]);
        o.addProperty("nextLevelName", levels[Math.min(level + 1, levels.length - 1)]);
        o.addProperty("currentTotalPoints", points);
        o.addProperty("nextLevelRequiredPoints", (level + 1) * 100);
        return o;
    }

    JsonObject achievements(JsonObject me) {
        JsonArray driving = new JsonArray(), participating = new JsonArray();
        int trips = 0, clean = 0;
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            for (JsonObject t : trips(e.getAsJsonObject(), 0, Long.MAX_VALUE)) { trips++; if (t.getAsJsonArray("events").size() == 0) clean++; }
        }
        driving.add(achievement("Smooth driver", "achievement.smooth.driver", "Trips without events", clean, 1));
        driving.add(achievement("Road regular", "achievement.rolling.stone", "Trips driven", trips, 3));
        JsonObject pumpkin = achievement("Pumpkin", "achievement.pumpkin", "Drive after midnight", 0, 1);
        pumpkin.addProperty("secret", true);
        driving.add(pumpkin);
        for (JsonElement a : driving) a.getAsJsonObject().addProperty("category", "driving");
        String action = me.has("lastAction") ? me.get("lastAction").getAsString() : "";
        participating.add(achievement("Sharer", "achievement.all.in.the.family", "Shared an achievement", action.endsWith("SHARED") ? 1 : 0, 1));
        participating.add(achievement("Curious", "achievement.just.faqs", "Read the FAQ", action.equals("FAQ_READ") ? 1 : 0, 1));
        JsonObject o = new JsonObject();
        o.add("drivingAchievements", driving);
        o.add("participatingAchievements", participating);
        return o;
    }

    static JsonObject achievement(String name, String key, String description, int done, int perStar) {
        JsonObject a = new JsonObject();
        a.addProperty("achievementName", name);
        a.addProperty("achievementKey", key);
        a.addProperty("description", description);
        a.addProperty("noOfStars", Math.min(3, done / perStar));
        a.addProperty("typeOfStar", "GOLD");
        a.addProperty("pointsGained", done * 10);
        a.addProperty("achievementPoints", 30);
        a.addProperty("secret", false);
        a.addProperty("category", "participation");
        a.addProperty("requiredPointsForNextLevel", Math.max(0, 30 - done * 10));
        a.addProperty("noOfTimesHighestLevelAchieved", done / (perStar * 3));
        a.addProperty("oneTime", perStar == 1);
        a.addProperty("lUpdatedAt", System.currentTimeMillis());
        a.addProperty("sUpdatedAt", LocalDate.now(ZoneOffset.UTC).toString());
        return a;
    }

    JsonObject odometerSummary(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            for (JsonElement r : v.getAsJsonArray("odometerRecords")) list.add(odometerRecord(v, r.getAsJsonObject()));
        }
        return wrap("manualOdometerSummary", wrap("manualOdometerRecords", list));
    }

    JsonObject odometerRecord(JsonObject v, JsonObject r) {
        JsonObject o = new JsonObject();
        long at = r.has("millis") ? r.get("millis").getAsLong() : System.currentTimeMillis() - r.get("daysAgo").getAsLong() * 86_400_000L;
        o.add("id", r.get("id"));
        o.add("vin", v.get("vin"));
        o.add("previousOdometer", r.get("previousOdometer"));
        o.add("currentOdometer", r.get("currentOdometer"));
        o.addProperty("previousOdometerTS", at(at - 30 * 86_400_000L).format(STAMP));
        o.addProperty("currentOdometerTS", at(at).format(STAMP));
        return o;
    }

    JsonObject addOdometer(JsonObject me, JsonObject body) {
        if (body == null) throw new Reply(400);
        JsonObject v = own(me, body.get("vin").getAsString());
        long current = body.get("currentOdometer").getAsLong();
        JsonArray records = v.getAsJsonArray("odometerRecords");
        long last = records.size() == 0 ? v.get("odometer").getAsLong() : records.get(records.size() - 1).getAsJsonObject().get("currentOdometer").getAsLong();
        if (current <= last && records.size() > 0) throw new Reply(409);
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(records.size() + 1));
        r.addProperty("previousOdometer", last);
        r.addProperty("currentOdometer", current);
        r.addProperty("millis", System.currentTimeMillis());
        records.add(r);
        v.addProperty("odometer", current);
        return wrap("manualOdometerRecord", odometerRecord(v, r));
    }

    byte[] avatar(JsonObject me) {
        // A 1x1 PNG whose one pixel is coloured from the user's id.
        int rgb = me.get("userId").getAsString().hashCode() & 0xFFFFFF;
        byte[] raw = {0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
            java.util.zip.Deflater d = new java.util.zip.Deflater();
            d.setInput(raw);
            d.finish();
            byte[] buf = new byte[64];
            chunk(png, "IDAT", java.util.Arrays.copyOf(buf, d.deflate(buf)));
            chunk(png, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    JsonObject deqVehicles(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject(), d = v.getAsJsonObject("deq"), o = new JsonObject();
            for (String k : new String[] {"name", "vin", "make", "model", "year", "vehicleId"}) o.add(k, v.get(k));
            o.add("licensePlateNo", v.get("licensePlate"));
            o.addProperty("deqEnrolled", d.get("enrolled").getAsBoolean() ? "true" : "false");
            o.addProperty("deqEnrolledDate", d.has("enrolledDate") ? d.get("enrolledDate").getAsString() : "");
            o.addProperty("deqExpiryDate", millis(d.get("expiryDate").getAsString()));
            o.addProperty("deqAlert", "false");
            o.add("vinReported", d.get("vinReported"));
            o.add("vehicleProtocolId", d.get("protocolId"));
            JsonArray logs = d.getAsJsonArray("logs");
            o.addProperty("lastDataCollectedOn", logs.size() == 0 ? null : millis(logs.get(logs.size() - 1).getAsJsonObject().get("dataCollectedOn").getAsString()));
            o.addProperty("transmissionWindowStatus", 1);
            o.addProperty("note", "Your vehicle's data can be sent now.");
            list.add(o);
        }
        return result(list);
    }

    /** The app reads DEQ dates as epoch milliseconds; stored dates are MM-dd-yyyy, yyyy-M-d or M/d/yyyy (noon UTC). */
    static String millis(String date) {
        if (date == null || date.isEmpty()) return null;
        if (date.matches("\\d{9,}")) return date;
        for (String f : new String[] {"MM-dd-yyyy", "yyyy-M-d", "M/d/yyyy"}) {
            try {
                return String.valueOf(LocalDate.parse(date, DateTimeFormatter.ofPattern(f)).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
            } catch (java.time.format.DateTimeParseException ignored) {
            }
        }
        throw new Reply(400);
    }

    static JsonArray deqLogs(JsonArray logs) {
        JsonArray out = new JsonArray();
        for (JsonElement e : logs) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("dataCollectedOn", millis(l.get("dataCollectedOn").getAsString()));
            l.addProperty("dataSentOn", millis(l.get("dataSentOn").getAsString()));
            out.add(l);
        }
        return out;
    }

    JsonObject enroll(JsonObject me, JsonObject body) {
        if (body == null) throw new Reply(400);
        for (JsonElement e : body.getAsJsonArray("enrollVehiclesInfo")) {
            JsonObject i = e.getAsJsonObject(), d = own(me, i.get("vin").getAsString()).getAsJsonObject("deq");
            d.addProperty("enrolled", true);
            d.add("expiryDate", i.get("expiryDate"));
            d.addProperty("enrolledDate", LocalDate.now(ZoneOffset.UTC).format(DAY));
        }
        return new JsonObject();
    }

    JsonObject deqSend(JsonObject v) {
        JsonObject d = v.getAsJsonObject("deq"), o = new JsonObject(), entry = new JsonObject();
        boolean ok = d.get("enrolled").getAsBoolean() && trips(v, 0, Long.MAX_VALUE).size() > 0;
        String today = LocalDate.now(ZoneOffset.UTC).format(DAY);
        entry.addProperty("dataCollectedOn", today);
        entry.addProperty("dataSentOn", today);
        entry.addProperty("success", String.valueOf(ok));
        entry.addProperty("responseLog", ok ? "Accepted" : "Vehicle is not enrolled");
        d.getAsJsonArray("logs").add(entry);
        o.addProperty("success", String.valueOf(ok));
        if (!ok) o.addProperty("errorMessage", "Vehicle is not enrolled");
        return o;
    }

    JsonObject beacon(JsonObject v, Map<String, String> p) {
        for (JsonObject t : trips(v, 0, Long.MAX_VALUE)) {
            if (t.get("tripId").getAsString().equals(p.get("tripNumber"))) t.addProperty("beaconDetected", p.get("isBeaconDetected"));
        }
        v.addProperty("lastBeaconTrip", p.get("tripNumber"));
        v.addProperty("lastBeaconDetected", p.get("isBeaconDetected"));
        return wrap("resultFeed", new JsonObject());
    }

    JsonObject userList(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject(), o = new JsonObject();
            o.add("firstName", me.get("firstName"));
            o.add("lastName", me.get("lastName"));
            o.add("emailId", me.get("email"));
            o.add("vehicleName", v.get("name"));
            o.add("deviceSerialNumber", v.get("serialNum"));
            o.addProperty("score", (double) overall(v));
            o.add("vehicleId", v.get("vehicleId"));
            list.add(o);
        }
        return wrap("users", list);
    }

    JsonObject expense(JsonObject me, Map<String, String> p) {
        long from = day(p.get("from")), to = day(p.get("to")) + 86_400_000L;
        String ids = p.get("vehicleIds") == null ? "" : "," + p.get("vehicleIds") + ",";
        JsonArray list = new JsonArray();
        double km = 0, minutes = 0;
        for (JsonElement e : me.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (!ids.isEmpty() && !ids.contains("," + v.get("vehicleId").getAsString() + ",")) continue;
            for (JsonObject t : trips(v, from, to)) {
                JsonObject o = new JsonObject();
                o.add("vehicleName", v.get("name"));
                o.addProperty("startTime", at(t.get("startMillis").getAsLong()).format(STAMP));
                o.addProperty("endTime", at(t.get("endMillis").getAsLong()).format(STAMP));
                o.addProperty("distance", round(miles(t) * 1.609344));
                km += miles(t) * 1.609344;
                minutes += t.get("minutes").getAsDouble();
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalDistanceTravelledInKm", round(km));
        o.addProperty("totalDriveTimeInMin", round(minutes));
        o.add("trips", list);
        return o;
    }

    JsonObject fenceDetail(JsonObject me, String fenceId) {
        for (JsonElement e : me.getAsJsonArray("geofences")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.get("fenceId").getAsString().equals(fenceId)) continue;
            JsonArray list = new JsonArray();
            for (JsonElement id : f.getAsJsonArray("vehicles")) {
                JsonObject o = new JsonObject();
                o.add("vehicleId", id);
                o.add("vehicleName", own(me, id.getAsString()).get("name"));
                list.add(o);
            }
            return wrap("fenceVehicleData", list);
        }
        throw new Reply(404);
    }

    /** The phone trip server: trip events (stored), the device's tracking configuration (from its vehicle's "mophoConfig") and its acknowledgement. */
    JsonObject mopho(String path, Map<String, String> p, JsonObject body) {
        if (path.endsWith("/mopho/config") || path.endsWith("/mopho/config/ack")) {
            for (JsonObject v : allVehicles()) {
                if (!v.get("serialNum").getAsString().equals(p.get("deviceId"))) continue;
                if (path.endsWith("/ack")) v.addProperty("mophoConfigAcked", true);
                return path.endsWith("/ack") ? new JsonObject() : v.getAsJsonObject("mophoConfig");
            }
            throw new Reply(404);
        }
        if (body != null && body.has("dataList")) for (JsonElement e : body.getAsJsonArray("dataList")) moPhoEvents.add(e);
        JsonObject o = new JsonObject();
        o.addProperty("received", body != null && body.has("dataList") ? body.getAsJsonArray("dataList").size() : 0);
        return wrap("resultFeed", o);
    }

    public synchronized JsonArray uploadedTripEvents() {
        return moPhoEvents.deepCopy();
    }

    List<JsonObject> trips(JsonObject v, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : v.getAsJsonArray("trips")) {
            long s = e.getAsJsonObject().get("startMillis").getAsLong();
            if (s >= from && s <= to) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static int events(JsonObject t, String type) {
        int n = 0;
        for (JsonElement e : t.getAsJsonArray("events")) if (e.getAsJsonObject().get("type").getAsString().equals(type)) n++;
        return n;
    }

    static double miles(JsonObject t) {
        JsonArray pts = t.getAsJsonArray("points");
        double m = 0;
        for (int i = 1; i < pts.size(); i++) {
            JsonArray a = pts.get(i - 1).getAsJsonArray(), b = pts.get(i).getAsJsonArray();
            double lat1 = Math.toRadians(a.get(0).getAsDouble()), lat2 = Math.toRadians(b.get(0).getAsDouble());
            double dLat = lat2 - lat1, dLon = Math.toRadians(b.get(1).getAsDouble() - a.get(1).getAsDouble());
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            m += 3958.8 * 2 * Math.asin(Math.sqrt(h));
        }
        return m;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static LocalDateTime at(long millis) {
        return LocalDateTime.ofEpochSecond(millis / 1000, 0, ZoneOffset.UTC);
    }

    static long stamp(String s) {
        if (s == null || s.isEmpty()) return 0;
        String t = s.replace(" UTC", "").trim();
        if (t.length() <= 10) return day(t);
        return LocalDateTime.parse(t, STAMP).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static long day(String s) {
        if (s == null || s.isEmpty()) return 0;
        return LocalDate.parse(s.trim().substring(0, 10), DAY).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Runs the stand-in alone: prints its base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        b.start();
        System.out.println(b.baseUrl());
        Thread.currentThread().join();
    }
}
