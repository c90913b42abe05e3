// A small replacement of the app's servers (content API, community API, tile server, images and media, usage
// tracing) for running and testing the app here. It works on the small data set in data/ and keeps what it is sent
// in memory. Runs in-process on a loopback port; every request needs the basic-auth login of data/users.json "access".
package replacementserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class ReplacementServer implements HttpHandler {

    private static final long DAY = 86400000L;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String accessUser;
    private final String accessPassword;
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final JsonObject trees = read("trees").getAsJsonObject();
    private final JsonObject regions = read("regions").getAsJsonObject();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> imageIds = new HashSet<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private int nextId;

    private ReplacementServer(int port) throws IOException {
        JsonObject users = read("users").getAsJsonObject();
        accessUser = users.getAsJsonObject("access").get("user").getAsString();
        accessPassword = users.getAsJsonObject("access").get("password").getAsString();
        for (JsonElement u : users.getAsJsonArray("users")) {
            passwords.put(str(u.getAsJsonObject(), "name"), str(u.getAsJsonObject(), "password"));
        }
        JsonObject data = read("objects").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject();
            datesFromAges(o);
            if (o.has("skiresort")) {
                datesFromAges(o.getAsJsonObject("skiresort"));
            }
            objects.put(str(o, "id"), o);
            nextId = Math.max(nextId, Integer.parseInt(str(o, "id")) + 1);
            collectImageIds(o);
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            datesFromAges(e.getAsJsonObject());
            e.getAsJsonObject().addProperty("type", "comment");
            comments.add(e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this).setAuthenticator(new BasicAuthenticator("replacement server") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return accessUser.equals(user) && accessPassword.equals(password);
            }
        });
    }

    /** @param port 0 = a free port */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "host:port/user/password" as the app's testing server setting takes it. */
    public String getTestingServerData() {
        return "127.0.0.1:" + getPort() + "/" + accessUser + "/" + accessPassword;
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonElement read(String name) {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/replacementserver/data/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("data " + name, e);
        }
    }

    /** The data gives ages in days ("daysAgo", "lastSnowfallDaysAgo"); they become dates counted back from now. */
    private static void datesFromAges(JsonObject o) {
        for (String key : new String[] { "daysAgo", "lastSnowfallDaysAgo" }) {
            if (o.has(key)) {
                long date = System.currentTimeMillis() - o.remove(key).getAsLong() * DAY;
                o.addProperty(key.equals("daysAgo") ? "date" : "lastSnowfall", date);
                if (key.equals("daysAgo") && "condition".equals(str(o, "frontendtype"))) {
                    o.addProperty("dayOfInspection", day(date));
                }
            }
        }
    }

    private void collectImageIds(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                JsonObject child = e.getValue().getAsJsonObject();
                if (e.getKey().matches("primaryImage|elevationProfile|favicon")) {
                    imageIds.add(str(child, "id"));
                } else if (e.getKey().equals("images") && child.has("image")) {
                    for (JsonElement image : child.getAsJsonArray("image")) {
                        imageIds.add(str(image.getAsJsonObject(), "id"));
                    }
                } else {
                    collectImageIds(child);
                }
            }
        }
    }

    private static String day(long date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(new Date(date));
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (p[0].equals("api") && p.length > 1) {
                    api(ex, p, query);
                } else if (p[0].equals("img") && p.length == 2 && imageIds.contains(p[1])) {
                    // Every known image id is answered with a plain 320 by 240 PNG in one colour
                    // derived from the key, unlike the app's image server, which returns the
                    // stored picture for that id.
                    send(ex, 200, "image/png", png("img/" + p[1], 320, 240));
                } else if (p[0].equals("tiles") && p.length == 5 && p[4].endsWith(".png")) {
                    int z = Integer.parseInt(p[2]), x = Integer.parseInt(p[3]), y = Integer.parseInt(p[4].replace(".png", ""));
                    boolean inWorld = z >= 0 && z <= 22 && x >= 0 && y >= 0 && x < 1 << z && y < 1 << z;
                    // Each tile of a layer is the same single-colour 256 by 256 square, whatever
                    // its x, y and zoom, unlike a real tile server, which draws the map content of
                    // that square.
                    send(ex, inWorld ? 200 : 404, "image/png", inWorld ? png("tiles/" + p[1], 256, 256) : new byte[0]);
                } else if (p[0].equals("media") && p.length == 3 && mediaKind(p[2]) != null) {
                    // by the kind the data gives the file: the app asks for every file under "audio"
                    boolean audio = mediaKind(p[2]).equals("audio");
                    // Every audio file is the same one-second tone and every video an MP4 with
                    // only a file-type box, unlike the app's media server, which returns the named
                    // file itself.
                    send(ex, 200, audio ? "audio/wav" : "video/mp4", audio ? wav() : mp4());
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String[] p, Map<String, String> query) throws IOException {
        String what = p[1];
        if (what.equals("project") && p.length == 4 && p[2].equals("tree") && p[3].startsWith("cattree-")) {
            // cattree-<type>-<language>; the data set has one language
            String type = p[3].substring(8, p[3].lastIndexOf('-'));
            json(ex, 200, trees.get(type));
        } else if (what.equals("region") && p.length == 4 && p[2].equals("tree")) {
            json(ex, 200, regions.get(p[3]));
        } else if (what.equals("objects")) {
            JsonArray answer = new JsonArray();
            for (String id : query.getOrDefault("ids", "").split(",")) {
                if (objects.containsKey(id)) {
                    answer.add(details(objects.get(id)));
                }
            }
            json(ex, 200, answer);
        } else if (what.equals("search")) {
            // a searched category stands for the category tree that holds it: the search covers the list shown
            String tree = treeOf(query.get("cat"));
            json(ex, 200, idList(tree != null ? select(null, tree, query) : select(query.get("cat"), null, query)));
        } else if (what.equals("category") && p.length == 4 && p[3].equals("ids")) {
            json(ex, 200, idList(select(p[2], query.get("tree"), query)));
        } else if (what.equals("weather") && p.length == 3 && objects.containsKey(p[2])) {
            // The forecast is made up from the object's latitude, longitude, height and the
            // current date rather than taken from any weather data, so a place gets the same
            // answer on every request of the same day.
            json(ex, 200, weather(objects.get(p[2])));
        } else if (what.equals("community") && p.length > 2) {
            community(ex, p, form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        } else if (what.equals("tracing")) {
            // Tracing requests are answered with 204 and their content is dropped, so unlike the
            // app's usage tracing nothing is recorded.
            send(ex, 204, "text/plain", null);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A copy of the object with the comments and current conditions that refer to it. */
    private JsonObject details(JsonObject o) {
        JsonObject copy = o.deepCopy();
        JsonArray commentList = new JsonArray();
        for (JsonObject c : comments) {
            if (str(o, "id").equals(str(c, "relatedObjectId"))) {
                commentList.add(c);
            }
        }
        copy.add("comments", with("comment", commentList));
        JsonArray conditions = new JsonArray();
        for (JsonObject c : objects.values()) {
            if ("condition".equals(str(c, "frontendtype")) && c.has("relatedOOI") && c.getAsJsonArray("relatedOOI").contains(o.get("id"))) {
                JsonObject entry = with("id", c.get("id"));
                entry.add("title", c.get("title"));
                entry.addProperty("type", "condition");
                entry.add("date", c.get("date"));
                conditions.add(entry);
            }
        }
        copy.add("currentConditions", with("conditions", conditions));
        return copy;
    }

    /** The objects of the categories (with sub-categories) that pass the query's filters. */
    private List<JsonObject> select(String categoryIds, String tree, Map<String, String> filter) {
        Set<String> categories = new HashSet<>();
        Set<String> topTypes = new HashSet<>();
        for (Map.Entry<String, JsonElement> t : trees.entrySet()) {
            JsonArray roots = t.getValue().getAsJsonObject().getAsJsonArray(t.getKey().equals("toptip") ? "toptip" : "category");
            if (tree == null || tree.equals(t.getKey())) {
                for (String id : categoryIds == null || categoryIds.isEmpty() ? new String[0] : categoryIds.split(",")) {
                    JsonObject node = find(roots, "category", id);
                    if (node != null) {
                        collect(node, "category", categories, topTypes);
                    }
                }
                for (JsonElement root : categoryIds == null || categoryIds.isEmpty() ? roots : new JsonArray()) {
                    collect(root.getAsJsonObject(), "category", categories, topTypes);
                }
            }
        }
        boolean all = (categoryIds == null || categoryIds.isEmpty()) && tree == null;
        Set<String> regionIds = filter.containsKey("regions") ? new HashSet<>() : null;
        for (String id : regionIds == null ? new String[0] : filter.get("regions").split(",")) {
            for (Map.Entry<String, JsonElement> regionTree : regions.entrySet()) {
                JsonObject node = find(regionTree.getValue().getAsJsonArray(), "region", id);
                if (node != null) {
                    collect(node, "region", regionIds, new HashSet<>());
                }
            }
        }
        List<String> sources = filter.containsKey("sources") ? Arrays.asList(filter.get("sources").split(",")) : null;
        long since = filter.containsKey("days") ? System.currentTimeMillis() - Long.parseLong(filter.get("days")) * DAY : Long.MIN_VALUE;
        final double[] here = filter.containsKey("lat") ? new double[] { Double.parseDouble(filter.get("lat")), Double.parseDouble(filter.get("lon")) } : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : objects.values()) {
            JsonObject labels = o.getAsJsonObject("labels");
            boolean top = labels != null && labels.has("top") && labels.get("top").getAsBoolean();
            JsonObject meta = o.getAsJsonObject("meta");
            if ((all || categories.contains(str(o.getAsJsonObject("category"), "id")) || top && topTypes.contains(str(o, "frontendtype")))
                    && matches(str(o, "title"), filter.get("q")) && (regionIds == null || inRegions(o, regionIds))
                    && (sources == null || meta != null && sources.contains(str(meta.getAsJsonObject("source"), "id")))
                    && (!o.has("date") || o.get("date").getAsLong() >= since) && (here == null || km(here, position(o)) <= 50)) {
                found.add(o);
            }
        }
        if (here != null) {
            found.sort((x, y) -> Double.compare(km(here, position(x)), km(here, position(y))));
        }
        return found;
    }

    /** The name of the category tree that holds the category, null if none does. */
    private String treeOf(String categoryId) {
        for (Map.Entry<String, JsonElement> t : trees.entrySet()) {
            JsonArray roots = t.getValue().getAsJsonObject().getAsJsonArray(t.getKey().equals("toptip") ? "toptip" : "category");
            if (categoryId != null && find(roots, "category", categoryId) != null) {
                return t.getKey();
            }
        }
        return null;
    }

    private static boolean inRegions(JsonObject o, Set<String> regionIds) {
        JsonObject block = o.getAsJsonObject("regions");
        for (JsonElement r : block == null || !block.has("region") ? new JsonArray() : block.getAsJsonArray("region")) {
            if (regionIds.contains(str(r.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Distance in km between two latitude/longitude pairs (flat approximation, fine for a region). */
    private static double km(double[] a, double[] b) {
        double dx = (a[1] - b[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2)) * 111.32;
        return Math.hypot(dx, (a[0] - b[0]) * 110.57);
    }

    /** The node with the id among the nodes and their children (under the key). */
    private static JsonObject find(JsonArray nodes, String key, String id) {
        for (JsonElement e : nodes == null ? new JsonArray() : nodes) {
            JsonObject node = e.getAsJsonObject();
            JsonObject hit = id.equals(str(node, "id")) ? node : find(node.getAsJsonArray(key), key, id);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The node's id with those of its children (under the key); a top-tip node adds the object types it lists. */
    private static void collect(JsonObject node, String key, Set<String> ids, Set<String> topTypes) {
        ids.add(str(node, "id"));
        if (node.has("types")) {
            for (JsonElement type : node.getAsJsonArray("types")) {
                topTypes.add(type.getAsString());
            }
        }
        if (node.has(key)) {
            for (JsonElement child : node.getAsJsonArray(key)) {
                collect(child.getAsJsonObject(), key, ids, topTypes);
            }
        }
    }

    private static boolean matches(String title, String q) {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        String[] words = title.toLowerCase(Locale.GERMAN).split("[^\\p{L}\\p{N}]+");
        for (String part : q.toLowerCase(Locale.GERMAN).split("[^\\p{L}\\p{N}]+")) {
            boolean hit = part.isEmpty();
            for (String word : words) {
                hit |= word.startsWith(part);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject idList(List<JsonObject> list) {
        JsonArray data = new JsonArray();
        for (JsonObject o : list) {
            data.add(with("id", o.get("id")));
        }
        return with("data", data);
    }

    /** A three-day forecast worked out from the object's position and height (0 m where it has none). */
    private JsonObject weather(JsonObject o) {
        double[] pos = position(o);
        JsonObject elevation = o.getAsJsonObject("elevation");
        double height = elevation != null && elevation.has("maxAltitude") ? elevation.get("maxAltitude").getAsDouble() : 0;
        double base = 38 - 0.55 * pos[0] - 0.0065 * height;
        int look = (int) Math.abs(pos[0] * 100 + pos[1] * 10);
        String[] directions = { "N", "NO", "O", "SO", "S", "SW", "W", "NW" };
        String[] skies = { "sonnig", "heiter", "wolkig", "Regenschauer" };
        String[] times = { "Morgens", "Mittags", "Abends" };
        JsonArray days = new JsonArray();
        for (int d = 0; d < 3; d++) {
            Date date = new Date(System.currentTimeMillis() + d * DAY);
            // colder in winter (coldest mid-January)
            double dayBase = base - 10 * Math.cos(2 * Math.PI * (date.getTime() / DAY % 365.25 - 15) / 365.25) - d;
            JsonObject day = new JsonObject();
            day.addProperty("label", d == 0 ? "Heute" : d == 1 ? "Morgen" : new SimpleDateFormat("EEEE", Locale.GERMAN).format(date));
            day.addProperty("date", day(date.getTime()));
            day.addProperty("maxTemperature", Math.round(dayBase + 4) + " °C");
            day.addProperty("minTemperature", Math.round(dayBase - 5) + " °C");
            int wind = (look + d) % 8;
            day.addProperty("windDirection", directions[wind]);
            day.addProperty("windDirectionImageId", wind);
            day.addProperty("windSpeed", (10 + 5 * ((look + d) % 4)) + " km/h");
            int sky = (look + d) % 4;
            day.addProperty("precipitation", (sky == 3 ? 4 : 0) + " mm");
            day.addProperty("snowfall", (sky == 3 && dayBase < 3 ? 5 : 0) + " cm");
            day.addProperty("snowLine", Math.max(0, Math.round((height + dayBase / 0.0065) / 100) * 100) + " m");
            JsonArray periods = new JsonArray();
            for (int t = 0; t < 3; t++) {
                JsonObject period = new JsonObject();
                int periodSky = (sky + t) % 4;
                period.addProperty("timeOfDay", times[t].toLowerCase(Locale.GERMAN));
                period.addProperty("label", times[t]);
                period.addProperty("forecast", skies[periodSky]);
                period.addProperty("imageId", periodSky + 1);
                period.addProperty("precipitation", (periodSky == 3 ? 2 : 0) + " mm");
                period.addProperty("temperature", Math.round(dayBase - 5 + (t == 1 ? 9 : t == 2 ? 4 : 0)) + " °C");
                periods.add(period);
            }
            day.add("periods", periods);
            days.add(day);
        }
        JsonObject answer = with("days", days);
        answer.addProperty("location", str(o, "title"));
        return answer;
    }

    /** Latitude and longitude: the starting point, else the first point of the geometry ("lon,lat[,alt] ..."). */
    private static double[] position(JsonObject o) {
        JsonObject start = o.getAsJsonObject("startingPoint");
        if (start != null) {
            return new double[] { start.get("lat").getAsDouble(), start.get("lon").getAsDouble() };
        }
        String geometry = str(o, "geometry");
        if (geometry == null) {
            return new double[] { 0, 0 };
        }
        String[] c = geometry.trim().split("[,\\s]+");
        return new double[] { Double.parseDouble(c[1]), Double.parseDouble(c[0]) };
    }

    private void community(HttpExchange ex, String[] p, Map<String, String> form) throws IOException {
        String action = p[2];
        if (action.equals("login") && post(ex)) {
            String user = form.get("user");
            if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(form.get("password"))) {
                send(ex, 401, "text/plain", new byte[0]);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            json(ex, 200, with("token", new JsonPrimitive(token)));
            return;
        }
        String user = tokens.get(ex.getRequestHeaders().getFirst("X-Auth-Token"));
        if (user == null) {
            send(ex, 401, "text/plain", new byte[0]);
        } else if (action.equals("user") && p.length == 3) {
            JsonObject answer = with("name", new JsonPrimitive(user));
            for (String kind : new String[] { "tours", "comments", "conditions" }) {
                answer.addProperty(kind, own(user, kind).size());
            }
            json(ex, 200, answer);
        } else if (action.equals("own") && p.length == 4 && p[3].matches("tours|conditions|comments")) {
            json(ex, 200, own(user, p[3]));
        } else if (action.equals("comment") && p.length == 3 && post(ex)) {
            JsonObject c = new JsonObject();
            c.addProperty("id", "c" + nextId++);
            c.addProperty("type", "comment");
            c.addProperty("title", form.getOrDefault("title", ""));
            c.addProperty("text", form.getOrDefault("text", ""));
            c.addProperty("author", user);
            c.addProperty("relatedObjectId", form.get("relatedObjectId"));
            c.addProperty("categoryid", form.get("categoryId"));
            c.addProperty("communityRating", Integer.parseInt(form.getOrDefault("rating", "0")));
            c.addProperty("date", Long.parseLong(form.getOrDefault("date", String.valueOf(System.currentTimeMillis()))));
            comments.add(c);
            json(ex, 201, c);
        } else if (action.equals("condition") && p.length == 3 && post(ex)) {
            json(ex, 201, newCondition(user, form));
        } else if (action.matches("condition|tour") && p.length == 4 && ex.getRequestMethod().equals("DELETE")) {
            JsonObject o = objects.get(p[3]);
            if (o == null || !action.equals(str(o, "frontendtype"))) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (!user.equals(str(o, "author"))) {
                send(ex, 403, "text/plain", new byte[0]);
            } else {
                objects.remove(p[3]);
                send(ex, 204, "text/plain", null);
            }
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static boolean post(HttpExchange ex) {
        return ex.getRequestMethod().equals("POST");
    }

    /** A condition of the condition tree's first category, placed at the object it is about. */
    private JsonObject newCondition(String user, Map<String, String> form) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextId++));
        c.addProperty("frontendtype", "condition");
        c.addProperty("title", form.get("title"));
        c.addProperty("longText", form.get("text"));
        c.addProperty("weatherDescription", form.get("weather"));
        c.addProperty("riskDescription", form.get("risk"));
        long date = Long.parseLong(form.getOrDefault("date", String.valueOf(System.currentTimeMillis())));
        c.addProperty("date", date);
        c.addProperty("dayOfInspection", day(date));
        JsonObject category = trees.getAsJsonObject("condition").getAsJsonArray("category").get(0).getAsJsonObject().deepCopy();
        category.remove("category");
        c.add("category", category);
        JsonObject related = form.get("relatedObjectId") == null ? null : objects.get(form.get("relatedObjectId"));
        if (related != null) {
            double[] pos = position(related);
            c.addProperty("geometry", pos[1] + "," + pos[0]);
            JsonArray relatedIds = new JsonArray();
            relatedIds.add(form.get("relatedObjectId"));
            c.add("relatedOOI", relatedIds);
        }
        c.addProperty("author", user);
        objects.put(str(c, "id"), c);
        return c;
    }

    /** The user's "tours", "conditions" or "comments". */
    private JsonArray own(String user, String kind) {
        JsonArray list = new JsonArray();
        for (JsonObject o : kind.equals("comments") ? comments : objects.values()) {
            if (user.equals(str(o, "author")) && (kind.equals("comments") || kind.equals(str(o, "frontendtype") + "s"))) {
                list.add(o);
            }
        }
        return list;
    }

    /** "audio" or "video" for a media file name of the data, else null. */
    private String mediaKind(String name) {
        for (JsonObject o : objects.values()) {
            for (String kind : new String[] { "audio", "video" }) {
                JsonObject media = o.getAsJsonObject("media");
                for (JsonElement e : media != null && media.has(kind) ? media.getAsJsonArray(kind) : new JsonArray()) {
                    if (name.equals(str(e.getAsJsonObject(), "url"))) {
                        return kind;
                    }
                }
            }
        }
        return null;
    }

    /** A plain picture in one colour per key (a tile layer or an image id). */
    private byte[] png(String key, int width, int height) throws IOException {
        if (!pngs.containsKey(key)) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(key.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            pngs.put(key, out.toByteArray());
        }
        return pngs.get(key);
    }

    /** One second of a 440 Hz tone, 8 kHz mono 8 bit. */
    private static byte[] wav() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return b.array();
    }

    /** An MP4 file with its file-type box only (no playable track). */
    private static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(24);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1;) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** @param body null = 404 */
    private void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** @param body null = no body */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
