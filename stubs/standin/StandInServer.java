/*
 * Stand-in for the three servers the app talks to, none of which is reachable here: the app's data
 * server (mirror-one.example, mirror-two.example: POST /letsfly/data), the flight-status site
 * (www.flightstats.com: the airport board /go/weblet and the detail page
 * /go/Mobile/flightStatusByFlightExtendedDetails.do) and the carrier-logo host
 * (dem5xqcn61lj8.cloudfront.net: /logos/<CODE>.gif). It is not the real service: it answers from
 * the made-up schedule in flights.tsv and today's date in Asia/Jakarta, in the shapes the app's
 * callers (urlRequest, MainActivity.MenuFragment, getFlightData, getFlightDetail) read.
 * The app's URLs stay as they are: the JVM's proxy properties (http.proxyHost, http.proxyPort)
 * send every request here, and the answer is chosen by the host of the absolute request URI (or
 * the Host header) and the path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    /** The time slots, in the order and text of the app's R.array.selection_hour_array. */
    static final String[] SLOTS = {"00:00 - 06:00", "06:00 - 12:00", "12:00 - 18:00", "18:00 - 24:00"};
    static final ZoneId CGK = ZoneId.of("Asia/Jakarta");
    static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter ID_DATE = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ENGLISH);
    static final DateTimeFormatter PAGE_DATE = DateTimeFormatter.ofPattern("EEE MMM-dd-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);
    static final String DETAIL_PATH = "/go/Mobile/flightStatusByFlightExtendedDetails.do";
    static final int TAXI_OUT = 12, TAXI_IN = 6;
    static final int[] LOGO_COLOURS = {0x1B5EA8, 0xD71920, 0xE31837, 0xF2A900, 0x6A1B9A, 0x2E7D32, 0x00838F, 0x5D4037};

    private static HttpServer server;
    private static List<Flight> flights = new ArrayList<Flight>();
    private static Map<String, byte[]> logos = new HashMap<String, byte[]>();

    /** One line of flights.tsv. Times are at CGK, in Asia/Jakarta. */
    static class Flight {
        int row;
        boolean departure;
        String carrier, airline, number, airport, city, status, gate, terminal, farGate, farTerminal, belt,
                equipment, actualEquipment;
        ZoneId zone;
        LocalTime time;
        int minutes, delay;
    }

    public static synchronized int start() {
        if (server != null) return server.getAddress().getPort();
        String sPort = System.getProperty("http.proxyPort", "").trim();
        try {
            load(System.getProperty("standin.data", "stubs/standin/flights.tsv"));
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", sPort.isEmpty() ? 0 : Integer.parseInt(sPort)), 0);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so a
            // daemon starter keeps the server from holding the JVM open.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    static void load(String path) throws IOException {
        List<Flight> list = new ArrayList<Flight>();
        Map<String, byte[]> gifs = new HashMap<String, byte[]>();
        boolean header = true;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            if (header) {
                header = false;
                continue;
            }
            String[] c = line.split("\t", -1);
            if (c.length < 18) throw new IOException("bad line in " + path + ": " + line);
            Flight f = new Flight();
            f.row = list.size() + 1;
            f.departure = c[0].trim().equalsIgnoreCase("D");
            f.carrier = c[1].trim();
            f.airline = c[2].trim();
            f.number = c[3].trim();
            f.airport = c[4].trim();
            f.city = c[5].trim();
            f.zone = ZoneId.of(c[6].trim());
            f.time = LocalTime.parse(c[7].trim());
            f.minutes = Integer.parseInt(c[8].trim());
            f.status = c[9].trim();
            f.delay = Integer.parseInt(c[10].trim());
            f.gate = c[11].trim();
            f.terminal = c[12].trim();
            f.farGate = c[13].trim();
            f.farTerminal = c[14].trim();
            f.belt = c[15].trim();
            f.equipment = c[16].trim();
            f.actualEquipment = c[17].trim();
            list.add(f);
            // The logo for each carrier in the schedule is a flat 32 by 32 square in one colour.
            // Colours follow the order in which carriers first appear and wrap after eight, so the
            // ninth new carrier gets the first colour again. Any carrier code not in the schedule
            // gets a 404 from the logo host.
            if (!gifs.containsKey(f.carrier)) gifs.put(f.carrier, gif(LOGO_COLOURS[gifs.size() % LOGO_COLOURS.length]));
        }
        flights = list;
        logos = gifs;
    }

    static byte[] gif(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getPath();
            if ((host.equals("mirror-one.example") || host.equals("mirror-two.example")) && path.equals("/letsfly/data")) {
                if (!ex.getRequestMethod().equals("POST")) {
                    send(ex, 405, "text/plain", "POST only");
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", dataReply(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
            } else if (host.equals("www.flightstats.com") && path.equals("/go/weblet")) {
                String page = board(query(uri.getRawQuery()));
                send(ex, page == null ? 400 : 200, "text/html; charset=UTF-8", page == null ? "<html><body>Bad request</body></html>" : page);
            } else if (host.equals("www.flightstats.com") && path.equals(DETAIL_PATH)) {
                String page = detail(query(uri.getRawQuery()));
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", page == null ? "<html><body>Flight not found</body></html>" : page);
            } else if (host.equals("dem5xqcn61lj8.cloudfront.net") && path.startsWith("/logos/") && path.endsWith(".gif")
                    && logos.containsKey(path.substring(7, path.length() - 4))) {
                byte[] b = logos.get(path.substring(7, path.length() - 4));
                ex.getResponseHeaders().set("Content-Type", "image/gif");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // ---- the data server ----

    /** Answers {"data":{"req":"jzflight","da":"0|1","hr":slot or "","dt":date or ""}}. */
    static String dataReply(String body) {
        LocalDate today = LocalDate.now(CGK);
        try {
            JSONObject d = new JSONObject(body).getJSONObject("data");
            String hr = d.optString("hr"), dt = d.optString("dt"), da = d.optString("da");
            if (!"jzflight".equals(d.optString("req")) || !(da.equals("0") || da.equals("1")) || hr.isEmpty() != dt.isEmpty()) {
                return "[{\"rs\":\"0\"}]";
            }
            LocalDate date = today;
            int slot = LocalTime.now(CGK).getHour() / 6;
            if (!hr.isEmpty()) {
                date = null;
                for (int i = -1; i <= 1; i++) {
                    if (today.plusDays(i).format(APP_DATE).equals(dt)) date = today.plusDays(i);
                }
                slot = java.util.Arrays.asList(SLOTS).indexOf(hr);
                if (date == null || slot < 0) return "[{\"rs\":\"0\"}]";
            }
            return new JSONArray().put(new JSONObject().put("rs", "1").put("tm", date.format(APP_DATE) + " " + SLOTS[slot])
                    .put("d1", today.minusDays(1).format(APP_DATE)).put("d2", today.format(APP_DATE))
                    .put("d3", today.plusDays(1).format(APP_DATE)).put("d4", date.format(APP_DATE))
                    .put("d5", date.format(QUERY_DATE)).put("ti", String.valueOf(slot))).toString();
        } catch (JSONException | RuntimeException e) {
            return "[{\"rs\":\"0\"}]";
        }
    }

    // ---- the flight-status site ----

    /** The airport board: the flights of one direction whose scheduled CGK time is in the slot. */
    static String board(Map<String, String> q) {
        String type = q.get("airportQueryType"), period = q.get("airportQueryTimePeriod");
        LocalDate date;
        try {
            date = LocalDate.parse(String.valueOf(q.get("airportQueryDate")), QUERY_DATE);
        } catch (RuntimeException e) {
            return null;
        }
        if (!("0".equals(type) || "1".equals(type)) || period == null || !period.matches("[0-3]")) return null;
        boolean departures = type.equals("0");
        int slot = Integer.parseInt(period);
        List<Flight> list = new ArrayList<Flight>();
        for (Flight f : flights) {
            // Only flights whose airportCode is CGK are listed. Any other airport code gives the
            // same page with its "No flights found" paragraph.
            if (f.departure == departures && f.time.getHour() / 6 == slot && "CGK".equalsIgnoreCase(q.get("airportCode"))) list.add(f);
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        String title = "Jakarta (CGK) " + (departures ? "Departures" : "Arrivals");
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(title).append("</title></head><body>\n")
                .append("<h1>").append(title).append("</h1>\n<div class=\"airportQueryInfo\">")
                .append(date.format(PAGE_DATE)).append(", ").append(SLOTS[slot]).append(" (local time)</div>\n");
        if (list.isEmpty()) {
            return h.append("<p class=\"noResults\">No flights found for this time period.</p>\n</body></html>\n").toString();
        }
        h.append("<table class=\"tableListingTable\">\n<tr class=\"tableHeader\"><th>Flight</th><th>Airline</th><th>")
                .append(departures ? "Destination" : "Origin").append("</th><th>").append(departures ? "Departure" : "Arrival")
                .append("</th><th>Status</th></tr>\n");
        for (Flight f : list) {
            String id = date.format(ID_DATE) + String.format("%03d", f.row);
            h.append("<tr class=\"tableListingRow\"><td><a href=\"").append(DETAIL_PATH).append("?id=").append(id)
                    .append("&amp;airlineCode=").append(esc(f.carrier)).append("&amp;flightNumber=").append(esc(f.number)).append("\">")
                    .append(esc(f.carrier)).append(' ').append(esc(f.number)).append("</a></td><td>").append(esc(f.airline))
                    .append("</td><td><a href=\"/go/weblet?airportCode=").append(esc(f.airport))
                    .append("&amp;weblet=status&amp;action=AirportFlightStatus\">").append(esc(f.city)).append("</a></td><td>")
                    .append(f.time.format(TIME)).append("</td><td>").append(esc(f.status)).append("</td></tr>\n");
        }
        return h.append("</table>\n</body></html>\n").toString();
    }

    /** The detail page of the flight named by id (yyyyMMdd + 3-digit row of flights.tsv), or null. */
    static String detail(Map<String, String> q) {
        Matcher m = Pattern.compile("(\\d{8})(\\d{3})").matcher(String.valueOf(q.get("id")));
        if (!m.matches()) return null;
        int row = Integer.parseInt(m.group(2));
        if (row < 1 || row > flights.size()) return null;
        Flight f = flights.get(row - 1);
        if (!f.carrier.equalsIgnoreCase(String.valueOf(q.get("airlineCode"))) || !f.number.equals(q.get("flightNumber"))) return null;
        LocalDate date;
        try {
            date = LocalDate.parse(m.group(1), ID_DATE);
        } catch (RuntimeException e) {
            return null;
        }
        // Gate times: the CGK side is the scheduled time of the file, the other side follows from
        // the duration, each in its own airport's zone.
        ZonedDateTime atCgk = date.atTime(f.time).atZone(CGK);
        // Runway times are not in the schedule but are fixed offsets from the gate times:
        // departure runway is gate plus TAXI_OUT, arrival runway is gate minus TAXI_IN. For
        // example, a departure at 08:00 with a 90-minute duration shows runway times of 08:12 and,
        // at the far end, 09:24 in that airport's zone.
        ZonedDateTime depGate = f.departure ? atCgk : atCgk.minusMinutes(f.minutes).withZoneSameInstant(f.zone);
        ZonedDateTime arrGate = f.departure ? atCgk.plusMinutes(f.minutes).withZoneSameInstant(f.zone) : atCgk;
        String status = f.status.toLowerCase(Locale.ROOT);
        boolean cancelled = status.contains("cancel");
        boolean departed = status.contains("departed") || status.contains("arrived");
        boolean arrived = status.contains("arrived");
        String punctuality = cancelled ? "Cancelled" : f.delay > 0 ? "Delayed by " + f.delay + " minutes" : "On-time";
        String cgkPlace = "Jakarta (CGK)", farPlace = f.city + " (" + f.airport + ")";
        // The "Last updated" time is the current clock in Asia/Jakarta at the time of the request,
        // not a time stored with the flight. The WIB label is fixed text.
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(esc(f.carrier)).append(' ')
                .append(esc(f.number)).append(" Flight Status</title></head><body>\n<div class=\"whiteContentBox\">\n")
                .append("<div class=\"flightTitle\">(").append(esc(f.carrier)).append(") ").append(esc(f.airline)).append(' ')
                .append(esc(f.number)).append("</div>\n<div class=\"flightRoute\">")
                .append(esc(f.departure ? cgkPlace : farPlace)).append(" to ").append(esc(f.departure ? farPlace : cgkPlace))
                .append("</div>\n<div><span class=\"flightStatusType\">").append(esc(f.status))
                .append("</span> <span class=\"flightStatusDelay\">").append(punctuality).append("</span></div>\n")
                .append("<div class=\"flightLastUpdated\">Last updated: ")
                .append(ZonedDateTime.now(CGK).format(DateTimeFormatter.ofPattern("MMM-dd-yyyy h:mm a", Locale.ENGLISH)))
                .append(" WIB</div>\n</div>\n<div class=\"whiteContentBox whiteContentBoxLink\">\n");
        side(h, true, depGate, depGate.plusMinutes(TAXI_OUT), f.departure ? cgkPlace : farPlace,
                f.departure ? f.gate : f.farGate, f.departure ? f.terminal : f.farTerminal, null, departed, cancelled, f.delay);
        side(h, false, arrGate, arrGate.minusMinutes(TAXI_IN), f.departure ? farPlace : cgkPlace,
                f.departure ? f.farGate : f.gate, f.departure ? f.farTerminal : f.terminal, f.belt, arrived, cancelled, f.delay);
        return h.append("</div>\n<div class=\"whiteContentBox\">\n<div class=\"extendedDetailsMoreInfoLabel\">Duration</div>")
                .append("<div class=\"extendedDetailsMoreInfoValue\">").append(f.minutes / 60).append("h ").append(f.minutes % 60)
                .append("m</div>\n<div class=\"extendedDetailsMoreInfoLabel\">Equipment</div><div class=\"extendedDetailsMoreInfoValue\">")
                .append(esc(f.equipment)).append(" (Scheduled)<br>").append(esc(f.actualEquipment))
                .append(" (Actual)</div>\n</div>\n</body></html>\n").toString();
    }

    /**
     * One side of the flight in the link box: the header with the date, the place, gate and
     * terminal (and baggage on the arrival side), then the Scheduled row and an Actual or
     * Estimated row of gate and runway times. Each row is a classless div whose header comes
     * before a classless div holding the two values.
     */
    static void side(StringBuilder h, boolean departs, ZonedDateTime gate, ZonedDateTime runway, String place,
                     String gateNo, String terminal, String belt, boolean actual, boolean cancelled, int delay) {
        h.append("<div class=\"whiteContentBoxLinkInnerDiv\">\n<div class=\"flightDepArrHeader\">").append(departs ? "Departs " : "Arrives ")
                .append(gate.format(PAGE_DATE)).append("</div>\n<div class=\"arrowOuterDiv\">").append(esc(place))
                .append("</div>\n<div class=\"extendedDetailsGateTerminalDiv\">\n");
        gateTerminal(h, departs ? "Departure Gate" : "Arrival Gate", gateNo);
        gateTerminal(h, "Terminal", terminal);
        if (belt != null) gateTerminal(h, "Baggage Claim", belt);
        h.append("</div>\n<div class=\"extendedDetailsGateRunwayTitle\">Gate / Runway</div>\n");
        timeRow(h, "Scheduled", gate.format(TIME), runway.format(TIME));
        // The Actual or Estimated row is the scheduled gate and runway times shifted by the
        // flight's delay column. For cancelled flights, both values are empty strings.
        timeRow(h, actual ? "Actual" : "Estimated", cancelled ? "" : gate.plusMinutes(delay).format(TIME),
                cancelled ? "" : runway.plusMinutes(delay).format(TIME));
        h.append("</div>\n");
    }

    static void gateTerminal(StringBuilder h, String label, String value) {
        h.append("<div class=\"contentDiv50PercentWidth\"><div class=\"extendedDetailsGateTerminalLabel\">").append(label)
                .append("</div><div class=\"extendedDetailsGateTerminalValue\">").append(esc(value)).append("</div></div>\n");
    }

    static void timeRow(StringBuilder h, String header, String gate, String runway) {
        h.append("<div><div class=\"extendedDetailsGateRunwayHeader\">").append(header).append("</div><div>")
                .append("<div class=\"extendedDetailsGateRunwayValue\">").append(gate).append("</div>")
                .append("<div class=\"extendedDetailsGateRunwayValue\">").append(runway).append("</div></div></div>\n");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
