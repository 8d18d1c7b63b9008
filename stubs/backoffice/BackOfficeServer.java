// Stand-in for the back office (the real service is not to be had here): a small HTTP server on localhost
// answering the app's SOAP operations (namespace http://absws4mobile.webservices.absgroup/) and its REST
// upload from the plain ';'-separated files in a data folder, which it reads on every call and appends to.
// Usage: java backoffice.BackOfficeServer [port, default 8099] [data folder, default stubs/backoffice/data]
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackOfficeServer {
    static final String NS = "http://absws4mobile.webservices.absgroup/";
    static final String OK = "OK";

    private final Path dir;

    BackOfficeServer(Path dataDir) {
        this.dir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backoffice/data");
        HttpServer s = start(port, data);
        System.out.println("Back-office stand-in on http://localhost:" + s.getAddress().getPort() + "/ with data in " + data.toAbsolutePath());
    }

    /** Starts the server on localhost (port 0: any free port); stop it with stop(0). */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackOfficeServer bo = new BackOfficeServer(dataDir);
        server.createContext("/", bo::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only");
            } else if (type.contains("xml")) {
                soap(ex, body, type.contains("soap+xml"));
            } else if (type.contains("json") && ex.getRequestURI().getPath().endsWith("/uploadRouteData")) {
                Object json;
                try {
                    json = new Json(body).parse();
                } catch (RuntimeException e) {
                    send(ex, 400, "text/plain", "Bad JSON: " + e.getMessage());
                    return;
                }
                send(ex, 200, "text/plain; charset=utf-8", restUpload(json));
            } else {
                send(ex, 404, "text/plain", "No such service: " + ex.getRequestURI());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Server error: " + e);
        }
    }

    // ---- SOAP ----

    private void soap(HttpExchange ex, String body, boolean v12) throws IOException {
        String env = v12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
        Element op;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            env = root.getNamespaceURI();
            op = child(child(root, "Body"), null);
        } catch (Exception e) {
            op = null;
        }
        String inner;
        try {
            if (op == null || !NS.equals(op.getNamespaceURI())) throw new IllegalArgumentException("No operation of " + NS + " in the request");
            inner = answer(op.getLocalName(), op);
        } catch (IllegalArgumentException e) {
            fault(ex, env, true, e.getMessage());
            return;
        } catch (Exception e) {
            fault(ex, env, false, e.toString());
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + env + "\"><S:Body><ns2:" + op.getLocalName()
                + "Response xmlns:ns2=\"" + NS + "\">" + inner + "</ns2:" + op.getLocalName() + "Response></S:Body></S:Envelope>";
        send(ex, 200, (env.contains("2003") ? "application/soap+xml" : "text/xml") + "; charset=utf-8", xml);
    }

    private void fault(HttpExchange ex, String env, boolean client, String msg) throws IOException {
        boolean v12 = env.contains("2003");
        String f = v12
                ? "<S:Code><S:Value>S:" + (client ? "Sender" : "Receiver") + "</S:Value></S:Code><S:Reason><S:Text xml:lang=\"en\">" + esc(msg) + "</S:Text></S:Reason>"
                : "<faultcode>S:" + (client ? "Client" : "Server") + "</faultcode><faultstring>" + esc(msg) + "</faultstring>";
        send(ex, 500, (v12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + env + "\"><S:Body><S:Fault>" + f + "</S:Fault></S:Body></S:Envelope>");
    }

    /** The content of the operation's ...Response element. */
    private String answer(String op, Element req) throws IOException {
        switch (op) {
            case "testConnection":
                return el("testConnectionResponse", Files.isReadable(dir.resolve("settings.properties")) ? OK : "1000");
            case "downloadAllData":
                return downloadAllData(text(req, "arg1"), text(req, "arg2"), text(req, "arg3"), text(req, "arg4"), text(req, "arg5"));
            case "uploadRouteData":
                return el("uploadRouteDataResponse", uploadRouteData(req));
            case "markRoutesAsExportedToPDA":
                return el("markRoutesAsExportedToPDAResponse", markRoutes(req));
            case "loadMatCarryUnitAsExtraUnit":
                return loadMatCarryUnit(child(req, "arg1"));
            case "synchronizeDeliveryPointImages":
                return syncImages(child(req, "arg1"));
            default:
                throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private String downloadAllData(String appVersion, String device, String user, String password, String plant) throws IOException {
        String code = login(appVersion, user, password, plant, device);
        if (!OK.equals(code)) return "<downloadAllDataResponse EC=\"" + code + "\"/>";
        Map<String, String> u = find("users.csv", "user", user), d = find("devices.csv", "code", device);
        StringBuilder b = new StringBuilder("<downloadAllDataResponse").append(attrs(new String[] {"EC", OK, "ID", d.get("id"), "MC", device,
                "PC", plant, "MU", user, "SU", u.get("id"), "SV", settings().getProperty("serverVersion", "")})).append('>');
        b.append("<departmentList>");
        for (Map<String, String> r : rows("departments.csv")) {
            b.append("<department").append(attrs(new String[] {"ID", r.get("id"), "CU", r.get("customer"), "NR", r.get("number"),
                    "DE", r.get("description"), "AC", r.get("active"), "RD", r.get("serviceDays")})).append("/>");
        }
        b.append("</departmentList><custSBCHistList>");
        for (Map<String, String> r : rows("sbc-history.csv")) {
            b.append("<custSBCHist").append(attrs(new String[] {"CU", r.get("customer"), "FF", r.get("prefix")})).append("/>");
        }
        b.append("</custSBCHistList><emblemTemplateList>");
        for (Map<String, String> r : rows("emblem-templates.csv")) {
            b.append("<emblemTemplate").append(attrs(new String[] {"ID", r.get("id"), "CU", r.get("customer"), "CO", r.get("code"),
                    "DE", r.get("description"), "AC", r.get("active")})).append("/>");
        }
        return b.append("</emblemTemplateList></downloadAllDataResponse>").toString();
    }

    private String uploadRouteData(Element req) throws IOException {
        String systemUser = text(req, "arg1");
        if (systemUser.isEmpty()) return "ERR_LOGIN_001";
        if (find("users.csv", "id", systemUser) == null) return "ERR_LOGIN_006";
        String minVersion = settings().getProperty("minAppVersion", "");
        if (!minVersion.isEmpty() && compareVersions(text(req, "arg5"), minVersion) < 0) return "998";
        for (Element t : children(req, "arg6")) {
            Map<String, Object> tx = new LinkedHashMap<>();
            for (int i = 0; i < t.getAttributes().getLength(); i++) tx.put(t.getAttributes().item(i).getNodeName(), t.getAttributes().item(i).getNodeValue());
            storeTransaction("soap", "systemUser=" + systemUser + ",route=" + text(req, "arg3"), tx);
        }
        return OK;
    }

    private String markRoutes(Element req) throws IOException {
        String code = login(text(req, "arg1"), text(req, "arg3"), text(req, "arg4"), text(req, "arg5"), text(req, "arg2"));
        if (!OK.equals(code)) return code;
        List<String> routes = new ArrayList<>();
        for (Element r : children(req, "arg6")) {
            Map<String, String> route = find("routes.csv", "id", r.getAttribute("rID"));
            if (route == null || !route.get("plant").equals(text(req, "arg5"))) return "ERR_ROUTE_002";
            routes.add(r.getAttribute("rID"));
        }
        for (String r : routes) append("exported-routes.csv", "time;device;user;route", LocalDateTime.now() + ";" + text(req, "arg2") + ";" + text(req, "arg3") + ";" + r);
        return OK;
    }

    private String loadMatCarryUnit(Element a) throws IOException {
        String code = login(a.getAttribute("AV"), a.getAttribute("MU"), a.getAttribute("PW"), a.getAttribute("PC"), a.getAttribute("MC"));
        Map<String, String> u = OK.equals(code) ? find("carry-units.csv", "idCode", a.getAttribute("IDC")) : null;
        if (OK.equals(code)) {
            if (u == null) code = "ERR_MAT_CARRY_UNIT_001";
            else if (!"MCU".equals(u.get("kind"))) code = "ERR_MAT_CARRY_UNIT_002";
            else if (!"true".equals(u.get("active"))) code = "ERR_MAT_CARRY_UNIT_004";
            else if (!u.get("route").isEmpty() && !u.get("route").equals(a.getAttribute("RCID"))) code = "ERR_MAT_CARRY_UNIT_003";
        }
        if (!OK.equals(code)) return "<loadMatCarryUnitAsExtraUnit" + attrs(new String[] {"EC", code, "IDC", a.getAttribute("IDC")}) + "/>";
        return "<loadMatCarryUnitAsExtraUnit" + attrs(new String[] {"EC", OK, "ID", u.get("id"), "IDC", u.get("idCode"), "KD", u.get("kind"),
                "DE", u.get("description"), "RC", u.get("route").isEmpty() ? a.getAttribute("RCID") : u.get("route"), "AC", u.get("active")}) + "/>";
    }

    private String syncImages(Element a) throws IOException {
        String code = login(a.getAttribute("AV"), a.getAttribute("MU"), a.getAttribute("PW"), a.getAttribute("PC"), a.getAttribute("MC"));
        if (!OK.equals(code)) return "<synchronizeDeliveryPointImages EC=\"" + code + "\"/>";
        Set<String> routes = new HashSet<>(), onDevice = new HashSet<>();
        for (Element rc : children(child(a, "RCL"), "RC")) routes.add(rc.getTextContent().trim());
        for (Element di : children(child(a, "DIL"), "DI")) onDevice.add(di.getTextContent().trim());
        StringBuilder b = new StringBuilder("<synchronizeDeliveryPointImages EC=\"OK\">");
        for (Map<String, String> r : rows("dp-images.csv")) {
            if (!routes.contains(r.get("route"))) continue;
            String image = onDevice.contains(r.get("id")) ? null : Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve("images").resolve(r.get("file"))));
            b.append("<deliveryPointImage").append(attrs(new String[] {"ID", r.get("id"), "RC", r.get("route"), "CU", r.get("customer"),
                    "DP", r.get("deliveryPoint"), "NA", r.get("name"), "DE", r.get("description"), "IM", image})).append("/>");
        }
        return b.append("</synchronizeDeliveryPointImages>").toString();
    }

    // ---- REST ----

    @SuppressWarnings("unchecked")
    private String restUpload(Object json) throws IOException {
        if (!(json instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        Map<String, Object> req = (Map<String, Object>) json;
        String plant = String.valueOf(req.get("plantCode")), device = String.valueOf(req.get("mobileDeviceCode"));
        String code = deviceCheck(String.valueOf(req.get("appVersion")), plant, device);
        if (!OK.equals(code)) return code;
        Object list = req.get("transactions");
        if (list instanceof List) {
            for (Object tx : (List<Object>) list) storeTransaction("rest", "plant=" + plant + ",device=" + device, tx);
        }
        return OK;
    }

    private void storeTransaction(String via, String from, Object tx) throws IOException {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("receivedAt", LocalDateTime.now().toString());
        line.put("via", via);
        line.put("from", from);
        line.put("transaction", tx);
        append("uploaded-transactions.jsonl", null, Json.write(line));
    }

    // ---- login and data ----

    /** OK or the ErrorCodesEnum code of the first failing check. */
    private String login(String appVersion, String user, String password, String plant, String device) throws IOException {
        if (user == null || user.trim().isEmpty()) return "ERR_LOGIN_001";
        String code = deviceCheck(appVersion, plant, device);
        if (!OK.equals(code)) return code;
        Map<String, String> u = find("users.csv", "user", user);
        if (u == null || !u.get("password").equals(password) || !u.get("plant").equals(plant)) return "ERR_LOGIN_006";
        return "true".equals(u.get("active")) ? OK : "ERR_LOGIN_012";
    }

    private String deviceCheck(String appVersion, String plant, String device) throws IOException {
        String minVersion = settings().getProperty("minAppVersion", "");
        if (!minVersion.isEmpty() && compareVersions(appVersion, minVersion) < 0) return "998";
        if (find("plants.csv", "code", plant) == null) return "ERR_LOGIN_002";
        Map<String, String> d = find("devices.csv", "code", device);
        if (d == null) return "ERR_LOGIN_003";
        return d.get("plant").equals(plant) && "true".equals(d.get("setUp")) ? OK : "ERR_LOGIN_004";
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private Properties settings() throws IOException {
        Properties p = new Properties();
        Path f = dir.resolve("settings.properties");
        if (Files.exists(f)) try (var r = Files.newBufferedReader(f)) {
            p.load(r);
        }
        return p;
    }

    /** The rows of a ';'-separated file with a header line (blank lines and '#' lines skipped). */
    private List<Map<String, String>> rows(String file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        Path f = dir.resolve(file);
        if (!Files.exists(f)) return rows;
        String[] header = null;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split(";", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    private Map<String, String> find(String file, String column, String value) throws IOException {
        for (Map<String, String> r : rows(file)) if (r.get(column) != null && r.get(column).equals(value)) return r;
        return null;
    }

    private void append(String file, String header, String line) throws IOException {
        Path f = dir.resolve(file);
        String text = (header != null && !Files.exists(f) ? header + "\n" : "") + line + "\n";
        Files.writeString(f, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- XML and HTTP helpers ----

    private static Element child(Element parent, String localName) {
        if (parent != null) for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> l = new ArrayList<>();
        if (parent != null) for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) l.add((Element) n);
        }
        return l;
    }

    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? "" : e.getTextContent();
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    /** name="value" pairs; null values are left out. */
    private static String attrs(String[] pairs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i + 1] != null) b.append(' ').append(pairs[i]).append("=\"").append(esc(pairs[i + 1])).append('"');
        return b.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A small JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            if (skip() < s.length()) throw new IllegalArgumentException("text after the JSON value at " + i);
            return v;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private boolean eat(char c) {
            if (skip() < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("'" + c + "' expected at " + i);
        }

        private Object value() {
            if (skip() >= s.length()) throw new IllegalArgumentException("value expected at " + i);
            char c = s.charAt(i);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    skip();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : Arrays.asList("true", "false", "null")) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            return new BigDecimal(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        static String write(Object o) {
            if (o instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) j.add(quote(e.getKey()) + ":" + write(e.getValue()));
                return j.toString();
            }
            if (o instanceof List) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                for (Object v : (List<Object>) o) j.add(write(v));
                return j.toString();
            }
            return o instanceof String ? quote((String) o) : String.valueOf(o);
        }

        private static String quote(String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
