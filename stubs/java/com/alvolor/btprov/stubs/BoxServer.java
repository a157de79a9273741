// Stand-in for the box's HTTP(S) API server (not project code): serves, with in-memory state, the
// endpoints that HTTPManager calls. Its TLS key and certificate are in stubs/box-server.p12, signed
// by the CA of src/main/assets/alvolor-root-ca.crt (key: stubs/alvolor-root-ca.key), made with openssl:
// both issued by `openssl ca -startdate 20261210000000Z -enddate 20461210000000Z` (valid from a week
// before they were made, so that a clock a little behind still accepts them), the CA self-signed
// (-selfsign), the server's from its key + CSR (CN=localhost) with the extensions CA:FALSE,
// serverAuth, subjectAltName=IP:127.0.0.1,DNS:localhost; then `openssl pkcs12 -export
// -name box-server -certfile alvolor-root-ca.crt -passout pass:boxserver`.
package com.alvolor.btprov.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BoxServer {
    /** Relative to the working directory (the project root). */
    public static final String KEYSTORE = "stubs/box-server.p12";
    private static final char[] KEYSTORE_PASSWORD = "boxserver".toCharArray();
    private static final Pattern DELETED = Pattern.compile("/api/v1/devices/repeaters/deleted/([^/]+)/([^/]+)");
    private static final Pattern BLE_ID = Pattern.compile("/api/v1/devices/ble/([^/]+)");
    private static final Map<Integer, String> REASONS = Map.of(400, "Bad Request", 401, "Unauthorized",
            404, "Not Found", 405, "Method Not Allowed", 409, "Conflict", 500, "Internal Server Error");

    /** A device the box knows: a mesh node (unicastAddress set) or a BLE device (bleId set). */
    public static class Node {
        public String macAddress, name, unicastAddress, lastOnlineDate;
        public int bleId;
        public double battery = 100;
        /** Unicast address (hex) of the friend node of a low power node, or null. */
        public String friendUnicastAddress;
        public boolean deleted;
    }

    private static class Fault extends Exception {
        final int status;

        Fault(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String authorization;
    private final Map<Integer, Node> meshNodes = new HashMap<>();
    private final Map<Integer, Node> bleDevices = new HashMap<>();
    private long configVersion;
    private byte[] config;
    private HttpServer http;
    private HttpsServer https;

    /** Without username and password (null) every request is accepted; with them Basic auth is required. */
    public BoxServer(String username, String password) {
        authorization = username == null ? null : "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Listens on 127.0.0.1; port 0 picks a free port. */
    public void start(int httpPort, int httpsPort) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** A profile address for plain HTTP ("host:port"). */
    public String httpAddress() {
        return "127.0.0.1:" + httpPort();
    }

    /** A profile address for HTTPS. */
    public String httpsAddress() {
        return "https://127.0.0.1:" + httpsPort();
    }

    public synchronized long configVersion() {
        return configVersion;
    }

    public synchronized byte[] config() {
        return config;
    }

    /** Stores a configuration package as if another phone had uploaded it. */
    public synchronized void setConfig(long version, byte[] data) {
        configVersion = version;
        config = data;
    }

    /** The record with that MAC address, a live one before a deleted one, or null. */
    public synchronized Node device(String macAddress) {
        Node found = null;
        for (Map<Integer, Node> nodes : List.of(meshNodes, bleDevices)) {
            for (Node node : nodes.values()) {
                if (macAddress.equalsIgnoreCase(node.macAddress) && (found == null || found.deleted)) found = node;
            }
        }
        return found;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            String request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (authorization != null
                    && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"box\"");
                throw new Fault(401, "Bad credentials");
            }
            Object answer = route(method, path, query(exchange.getRequestURI().getRawQuery()), request);
            body = answer == null ? null : gson.toJson(answer);
        } catch (Fault e) {
            status = e.status;
            body = error(status, e.getMessage(), path);
        } catch (RuntimeException e) {
            status = 500;
            body = error(status, String.valueOf(e), path);
        }
        System.out.println("box: " + method + " " + exchange.getRequestURI() + " -> " + status);
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private String error(int status, String message, String path) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("timestamp", Instant.now().toString());
        e.put("status", status);
        e.put("error", REASONS.get(status));
        e.put("message", message);
        e.put("path", path);
        return gson.toJson(e);
    }

    private Object route(String method, String path, Map<String, String> query, String body) throws Fault {
        switch (method + " " + path) {
            case "GET /api/v1/mobile/configuration":
                return getConfiguration(query.get("version"));
            case "PUT /api/v1/mobile/configuration":
                return putConfiguration(json(body));
            case "GET /api/v1/devices/repeaters":
                return repeaters();
            case "POST /api/v1/devices/repeaters/deviceName":
                return rename(json(body));
            case "POST /api/v1/internal-api/callback/provisioning":
                return provisioned(json(body));
            case "POST /api/v1/internal-api/callback/node-removed":
                return nodeRemoved(json(body));
            case "PUT /api/v1/devices/ble":
                return putBle(json(body));
            case "GET /api/v1/devices":
                return listDevices(query.get("transmissionType"));
        }
        Matcher m;
        if ((m = DELETED.matcher(path)).matches() && method.equals("GET")) {
            return deletionStatus(m.group(1), m.group(2));
        }
        if ((m = BLE_ID.matcher(path)).matches() && method.equals("DELETE")) {
            return deleteBle(m.group(1));
        }
        if (path.matches("/api/v1/(mobile/configuration|devices(/repeaters(/deviceName)?|/ble(/[^/]+)?)?"
                + "|internal-api/callback/(provisioning|node-removed)|devices/repeaters/deleted/[^/]+/[^/]+)")) {
            throw new Fault(405, "Request method '" + method + "' is not supported");
        }
        throw new Fault(404, "No endpoint " + method + " " + path);
    }

    private Object getConfiguration(String version) throws Fault {
        long known;
        try {
            known = Long.parseLong(version);
        } catch (NumberFormatException e) {
            throw new Fault(400, "Parameter 'version' must be a number");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("version", configVersion);
        // The package goes along only when the caller's version is older.
        if (config != null && configVersion > known) {
            answer.put("config", Base64.getEncoder().withoutPadding().encodeToString(config));
        }
        return answer;
    }

    private Object putConfiguration(JsonObject o) throws Fault {
        long version;
        byte[] data;
        try {
            version = o.get("version").getAsLong();
            data = Base64.getDecoder().decode(text(o, "config"));
        } catch (RuntimeException e) {
            throw new Fault(400, "Fields 'version' (number) and 'config' (Base64) are required");
        }
        if (version < configVersion) {
            throw new Fault(409, "Configuration version " + version + " is older than " + configVersion);
        }
        setConfig(version, data);
        return null;
    }

    private Object repeaters() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Node node : meshNodes.values()) {
            if (node.deleted) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("deviceName", node.name);
            info.put("battery", node.battery);
            info.put("lastOnlineDate", node.lastOnlineDate);
            info.put("macAddress", node.macAddress);
            if (node.friendUnicastAddress != null) {
                Node friend = meshNodes.get(Integer.parseInt(node.friendUnicastAddress, 16));
                Map<String, Object> sub = new LinkedHashMap<>();
                sub.put("unicastAddress", node.unicastAddress);
                sub.put("associated", friend != null && !friend.deleted);
                sub.put("friendDeviceName", friend == null ? "" : friend.name);
                sub.put("friendUnicastAddress", node.friendUnicastAddress);
                info.put("friendSubscription", sub);
            }
            list.add(info);
        }
        return list;
    }

    private Object rename(JsonObject o) throws Fault {
        int address = unicast(text(o, "unicastAddress"));
        String name = text(o, "deviceName");
        Node node = meshNodes.get(address);
        if (node == null || node.deleted) {
            throw new Fault(404, "No device with unicast address " + text(o, "unicastAddress"));
        }
        if (name.isBlank()) throw new Fault(400, "Device name must not be empty");
        node.name = name;
        return null;
    }

    private Object provisioned(JsonObject o) throws Fault {
        if (!"PROVISIONING_CONFIGURATION_FINISHED".equals(text(o, "status"))) {
            throw new Fault(400, "Unsupported provisioning status " + text(o, "status"));
        }
        if (!o.has("device") || !o.get("device").isJsonObject()) throw new Fault(400, "Field 'device' is required");
        JsonObject d = o.getAsJsonObject("device");
        Node node = new Node();
        int address = unicast(text(d, "unicastAddress"));
        node.unicastAddress = String.format("%04x", address);
        node.macAddress = text(d, "macAddress");
        node.name = text(d, "name");
        node.lastOnlineDate = Instant.now().toString();
        // A device provisioned again under another address leaves its old record behind.
        meshNodes.values().removeIf(old -> node.macAddress.equalsIgnoreCase(old.macAddress));
        meshNodes.put(address, node);
        return null;
    }

    private Object nodeRemoved(JsonObject o) throws Fault {
        int address = unicast(text(o, "unicastAddress"));
        Node node = meshNodes.get(address);
        if (node == null) {
            // Remembered all the same, so that the deletion status query answers true.
            node = new Node();
            node.unicastAddress = String.format("%04x", address);
            meshNodes.put(address, node);
        }
        node.deleted = true;
        return null;
    }

    private Object deletionStatus(String type, String id) throws Fault {
        Node found = null;
        if (type.equals("mesh")) {
            found = meshNodes.get(unicast(id));
        } else if (type.equals("ble")) {
            // The app asks by MAC address; a device added again has a live record besides the deleted one.
            for (Node node : bleDevices.values()) {
                if (id.equalsIgnoreCase(node.macAddress) && (found == null || found.deleted)) found = node;
            }
        } else {
            throw new Fault(400, "Unknown device variant " + type);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("deviceId", id);
        answer.put("deleted", found != null && found.deleted);
        return answer;
    }

    private Object putBle(JsonObject o) throws Fault {
        String mac = text(o, "macAddress");
        Node node = null;
        for (Node old : bleDevices.values()) {
            if (mac.equalsIgnoreCase(old.macAddress) && !old.deleted) node = old;
        }
        if (node == null) {
            node = new Node();
            node.bleId = bleDevices.size() + 1;
            node.macAddress = mac;
            bleDevices.put(node.bleId, node);
        }
        node.name = text(o, "deviceName");
        node.lastOnlineDate = Instant.now().toString();
        o.addProperty("id", node.bleId);
        return o;
    }

    private Object deleteBle(String id) throws Fault {
        Node node;
        try {
            node = bleDevices.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw new Fault(400, "Invalid device id " + id);
        }
        if (node == null || node.deleted) throw new Fault(404, "No BLE device with id " + id);
        node.deleted = true;
        return null;
    }

    private Object listDevices(String transmissionType) throws Fault {
        if (transmissionType == null) throw new Fault(400, "Parameter 'transmissionType' is required");
        List<String> macs = new ArrayList<>();
        if (transmissionType.equals("bluetooth")) {
            for (Map<Integer, Node> nodes : List.of(meshNodes, bleDevices)) {
                for (Node node : nodes.values()) {
                    if (!node.deleted) macs.add(node.macAddress);
                }
            }
        }
        return macs;
    }

    private static JsonObject json(String body) throws Fault {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new Fault(400, "Malformed JSON request");
    }

    private static String text(JsonObject o, String name) throws Fault {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) throw new Fault(400, "Field '" + name + "' is required");
        return e.getAsString();
    }

    private static int unicast(String hex) throws Fault {
        try {
            int address = Integer.parseInt(hex, 16);
            if (address > 0 && address < 0x8000) return address;
        } catch (NumberFormatException ignored) {
        }
        throw new Fault(400, "Invalid unicast address " + hex);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    /** Arguments: [httpPort [httpsPort [username password]]]; ports default to 0 (any free port). */
    public static void main(String[] args) throws Exception {
        BoxServer server = new BoxServer(args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("http  " + server.httpAddress());
        System.out.println("https " + server.httpsAddress());
    }
}
