/*
 * STAND-IN, not the real alarm centre: a small HTTP server on the JDK's com.sun.net.httpserver that
 * answers the app's alarm-centre protocol from its own state, so that runs and tests on this machine
 * never reach the real centre. It also plays the cameras (a device, so a plain stand-in): an MJPEG
 * stream of JPEG frames it makes, and PTZ commands that it records. Photos and the update file are
 * served by it too.
 *
 * Start it by itself:  java stubs/AlarmCentre.java PORT
 * then run the app with -Dantrou.centre.url=http://127.0.0.1:PORT/azGuard/springmvc/mobile.do
 *
 * Accounts: admin/123456 with hosts 1001 (connected), 1002 (type "0") and 1003 (not connected);
 * guest/guest with no host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AlarmCentre {

    public static void main(String[] args) throws IOException {
        AlarmCentre centre = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Alarm centre stand-in at " + centre.url());
    }

    /** A host of an account, with its arming parameters and alarm records. */
    static final class Host {
        final String receId, receType, connectStatus, location, receSerial;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Record> records = new ArrayList<Record>();
        final List<String[]> cameras = new ArrayList<String[]>();

        Host(String receId, String receType, String connectStatus, String location, String receSerial) {
            this.receId = receId;
            this.receType = receType;
            this.connectStatus = connectStatus;
            this.location = location;
            this.receSerial = receSerial;
            params.put("is_failure_alarm", "1");
            params.put("is_failure_report", "0");
            params.put("is_intrusion_alarm", "1");
            params.put("is_timing_start", "0");
            params.put("is_on_capture", "1");
            params.put("is_on_buzzer", "0");
            params.put("intrusion_alarm_starttime", "22:00:00");
            params.put("intrusion_alarm_stoptime", "06:00:00");
        }
    }

    /** An alarm record; it counts as pending until a page of records or a cancel has handed it on. */
    static final class Record {
        final String uuid, time, content;
        final int photos;
        boolean seen;

        Record(String uuid, String time, String content, int photos) {
            this.uuid = uuid;
            this.time = time;
            this.content = content;
            this.photos = photos;
        }
    }

    private static final String CAMERA_USER = "admin";
    private static final Pattern TIME = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d");

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<Host>> hostsOf = new HashMap<String, List<Host>>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<String> cameraCommands = Collections.synchronizedList(new ArrayList<String>());
    private int nextOperId = 1;

    private AlarmCentre(HttpServer server) {
        this.server = server;
        passwords.put("admin", "123456");
        passwords.put("guest", "guest");
        List<Host> hosts = new ArrayList<Host>();
        hosts.add(host("1001", "1", "1", "厦门思明店", "AZ1001", 25, 2));
        hosts.add(host("1002", "0", "1", "厦门湖里仓库", "AZ1002", 3, 1));
        hosts.add(host("1003", "1", "0", "厦门集美办公室", "AZ1003", 0, 0));
        hostsOf.put("admin", hosts);
        hostsOf.put("guest", new ArrayList<Host>());
    }

    private static Host host(String receId, String type, String status, String location, String serial, int records, int cameras) {
        Host host = new Host(receId, type, status, location, serial);
        for (int i = 0; i < records; i++) {
            String uuid = UUID.nameUUIDFromBytes((receId + "/" + i).getBytes(StandardCharsets.UTF_8)).toString();
            String time = String.format("2026-12-%02d %02d:%02d:%02d", 15 - i / 24, 23 - i % 24, (i * 7) % 60, (i * 13) % 60);
            host.records.add(new Record(uuid, time, "防区" + (i % 8 + 1) + " 入侵报警", i % 2 == 0 ? 2 : 0));
        }
        for (int i = 1; i <= cameras; i++) {
            host.cameras.add(new String[] { "摄像头" + i, String.valueOf(i), "cam" + receId });
        }
        return host;
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static AlarmCentre start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AlarmCentre centre = new AlarmCentre(server);
        server.createContext("/", centre::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return centre;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return base() + "/azGuard/springmvc/mobile.do";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The PTZ commands that the camera received, in order. */
    public List<String> cameraCommands() {
        return new ArrayList<String>(cameraCommands);
    }

    /** A host's current arming parameter. */
    public synchronized String parameter(String receId, String key) {
        return findHost(receId).params.get(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/mobile.do")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                send(exchange, 200, "application/json; charset=UTF-8", answer(form).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/photo/")) {
                send(exchange, 200, "image/jpeg", jpeg(path.hashCode()));
            } else if (path.startsWith("/download/")) {
                byte[] file = new byte[20000];
                for (int i = 0; i < file.length; i++) {
                    file[i] = (byte) (i * 31);
                }
                send(exchange, 200, "application/vnd.android.package-archive", file);
            } else if (!cameraUser(query)) {
                send(exchange, 401, "text/plain", "wrong user or password".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/decoder_control.cgi")) {
                cameraCommands.add(query.get("command"));
                System.out.println("camera command " + query.get("command"));
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/videostream.cgi")) {
                stream(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized boolean cameraUser(Map<String, String> query) {
        if (!CAMERA_USER.equals(query.get("user"))) {
            return false;
        }
        for (List<Host> hosts : hostsOf.values()) {
            for (Host host : hosts) {
                for (String[] camera : host.cameras) {
                    if (camera[2].equals(query.get("pwd"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** MJPEG: a frame every 100 ms, for at most a minute or until the viewer hangs up. */
    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int frame = 0; frame < 600; frame++) {
                byte[] jpeg = jpeg(frame);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException gone) {
            // the viewer closed the stream
        }
    }

    private static byte[] jpeg(int seed) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect(40 + Math.floorMod(seed * 10, 200), 80, 40, 80);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The answer to one request: {"status": "1" or "0", "value": ...}. */
    private synchronized String answer(Map<String, String> form) {
        String type = String.valueOf(form.get("t"));
        Map<String, String> p = json(form.get("p"));
        if (type.equals("000")) {
            String username = p.get("username");
            if (username == null || !passwords.containsKey(username) || !passwords.get(username).equals(p.get("password"))) {
                return reply("0", str("101"));
            }
            String operId = "op" + nextOperId++;
            sessions.put(operId, username);
            StringBuilder list = new StringBuilder();
            for (Host host : hostsOf.get(username)) {
                list.append(list.length() == 0 ? "" : ",").append(obj("receId", host.receId, "receType", host.receType,
                        "connectStatus", host.connectStatus, "location", host.location, "receSerial", host.receSerial));
            }
            return reply("1", "{\"operId\":" + str(operId) + ",\"receList\":[" + list + "]}");
        }
        if (type.equals("107")) {
            return reply("1", obj("verCode", "2", "verName", "2.0", "verFeature", "报警记录分页加载, 视频云台控制",
                    "verPublishTime", "2026-12-01", "link", base() + "/download/pad-2.0.apk"));
        }
        String user = sessions.get(form.get("o"));
        if (user == null) {
            return reply("0", str("105"));
        }
        List<Host> hosts = hostsOf.get(user);
        if (type.equals("103")) {
            int pending = 0;
            for (Host host : hosts) {
                for (Record record : host.records) {
                    pending += record.seen ? 0 : 1;
                }
            }
            return reply("1", str(String.valueOf(pending)));
        }
        if (type.equals("104")) {
            for (Host host : hosts) {
                for (Record record : host.records) {
                    if (record.uuid.equals(p.get("alarmReportId")) && record.photos > 0) {
                        StringBuilder photos = new StringBuilder();
                        for (int i = 1; i <= record.photos; i++) {
                            photos.append(i == 1 ? "" : ",").append(obj("time", record.time.substring(0, 17) + String.format("%02d", i),
                                    "link", base() + "/photo/" + record.uuid + "/photo" + i + ".jpg"));
                        }
                        return reply("1", "[" + photos + "]");
                    }
                }
            }
            return reply("0", str("104"));
        }
        Host host = null;
        for (Host h : hosts) {
            host = h.receId.equals(p.get("receId")) ? h : host;
        }
        if (host == null) {
            return reply("0", str("104"));
        }
        if (type.equals("101")) {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> e : host.params.entrySet()) {
                params.append(params.length() == 0 ? "" : ",").append(str(e.getKey())).append(':').append(str(e.getValue()));
            }
            return reply("1", "{" + params + "}");
        }
        if (type.equals("102")) {
            return reply102(host, p.get("key"), p.get("value"));
        }
        if (type.equals("105")) {
            int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
            int from = Math.max(0, (Integer.parseInt(p.getOrDefault("pageIndex", "1")) - 1) * size);
            StringBuilder list = new StringBuilder();
            for (int i = from; i < Math.min(from + size, host.records.size()); i++) {
                Record record = host.records.get(i);
                record.seen = true;
                list.append(list.length() == 0 ? "" : ",").append(obj("uuid", record.uuid, "time", record.time, "content", record.content));
            }
            return reply("1", "{\"total\":" + host.records.size() + ",\"list\":[" + list + "]}");
        }
        if (type.equals("106")) {
            StringBuilder list = new StringBuilder();
            for (String[] camera : host.cameras) {
                list.append(list.length() == 0 ? "" : ",").append(obj("camRate", "14", "camResolution", "32", "camName", camera[0],
                        "camNo", camera[1], "camIp", "127.0.0.1", "camPort", String.valueOf(server.getAddress().getPort()),
                        "camUsername", CAMERA_USER, "camPassword", camera[2]));
            }
            return reply("1", "[" + list + "]");
        }
        return reply("0", str("100"));
    }

    /** 102: one parameter; "stop" cancels the host's alarm. The value is a result code, 106 for success. */
    private String reply102(Host host, String key, String value) {
        if ("0".equals(host.connectStatus)) {
            return reply("0", str("110"));
        }
        if ("stop".equals(key)) {
            for (Record record : host.records) {
                record.seen = true;
            }
            return reply("1", str("106"));
        }
        boolean valid = key != null && host.params.containsKey(key) && value != null
                && (key.startsWith("is_") ? value.matches("[01]") : TIME.matcher(value).matches());
        if (!valid) {
            return reply("0", str("100"));
        }
        host.params.put(key, value);
        return reply("1", str("106"));
    }

    private Host findHost(String receId) {
        for (List<Host> hosts : hostsOf.values()) {
            for (Host host : hosts) {
                if (host.receId.equals(receId)) {
                    return host;
                }
            }
        }
        return null;
    }

    private static String reply(String status, String value) {
        return "{\"status\":" + str(status) + ",\"value\":" + value + "}";
    }

    private static String obj(String... keysAndValues) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            s.append(i == 0 ? "" : ",").append(str(keysAndValues[i])).append(':').append(str(keysAndValues[i + 1]));
        }
        return s.append('}').toString();
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A flat JSON object of strings, numbers and booleans, as the app's "p" field is. */
    private static Map<String, String> json(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(text);
            while (m.find()) {
                map.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
            }
        }
        return map;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'u' && i + 4 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    continue;
                }
                c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
            }
            out.append(c);
        }
        return out.toString();
    }
}
