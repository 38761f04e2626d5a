/*
 * Checks the rules behind the board and detail screens against a local HttpServer that records
 * what the app sends. The Utils URLs are pointed at that server for the first test and restored in
 * a finally. Further tests cancel each request task to confirm its progress dialog closes, and
 * call the language and formatting helpers of both Utils classes with fixed inputs. read and reply
 * are the small HTTP helpers that the server handlers use.
 */
package com.ralrivik.flightcgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the board and the detail screen rest on: the data request, the board's reading of its page, texts and formats. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The rows are deliberately out of board order: 9:05 PM, 12:30 PM, 9:00 AM. Padded to "09:05
     * PM" and compared as text, GA 7 lands before GA 5, even though 12:30 PM comes earlier in the
     * day.
     */
    static final String BOARD = "<table class='tableListingTable'><tr><th>Flight</th></tr>"
            // flight id and carrier from the query; the airport code is the first parameter
            + "<tr><td><a href='/go/x.do?id=111&airlineCode=GA&flightNumber=7'>GA 7</a></td><td>Garuda</td>"
            + "<td><a href='/a?airportCode=SIN&b=1'>Singapore</a></td><td>9:05 PM</td><td>Delayed</td></tr>"
            // no airline code in the link: carrier and id from the path; "^" marks dropped from the number
            + "<tr><td><a href='http://www.flightstats.com/go/ga/5/2026/12/17/222?x=1'>GA^ 5</a></td><td>Garuda</td>"
            + "<td><a href='/a?airportCode=DPS&b=1'>Denpasar</a></td><td>12:30 PM</td><td>Scheduled</td></tr>"
            + "<tr><td><a href='/go/x.do?id=333&airlineCode=QG&flightNumber=1'>QG 1</a></td><td>Citilink</td>"
            + "<td><a href='/a?airportCode=SUB&b=1'>Surabaya</a></td><td>9:00 AM</td><td>Departed</td></tr></table>";

    @Test
    public void dataRequestAndBoardPageFollowTheirRules() throws Exception {
        // The handlers append to these lists in request order, so index 2 is the third request.
        List<String> bodies = new ArrayList<>();
        List<String> boardQueries = new ArrayList<>();
        // A one-element array lets the handler lambda serve a page the test can swap later, since
        // a captured local must be effectively final.
        String[] board = {BOARD};
        // Port 0 asks the system for any free port, and the real port is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The data handler answers the same fixed JSON whatever it receives, so the assertions
        // check only what the app sent.
        server.createContext("/letsfly/data", ex -> {
            bodies.add(read(ex.getRequestBody()));
            // The d5 date and the ti slot return in the board query asserted below, as
            // airportQueryDate=2026-12-17 and airportQueryTimePeriod=3.
            reply(ex, "[{\"rs\":\"1\",\"tm\":\"17-Dec-2026 18:00 - 24:00\",\"d1\":\"16-Dec-2026\",\"d2\":\"17-Dec-2026\","
                    + "\"d3\":\"18-Dec-2026\",\"d4\":\"17-Dec-2026\",\"d5\":\"2026-12-17\",\"ti\":\"3\"}]");
        });
        server.createContext("/board", ex -> {
            boardQueries.add(ex.getRequestURI().getQuery());
            reply(ex, board[0]);
        });
        server.start();
        // All four URLs are static and shared by every test in the run, so the old values are kept
        // for the finally.
        String[] saved = {Utils.URL_MAIN, Utils.URL_MAIN_01, Utils.URL_MAIN_02, Utils.URL_MAIN_03};
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // All three mirrors point at the same path, so every data request reaches this server
        // whichever mirror is used.
        Utils.URL_MAIN_01 = Utils.URL_MAIN_02 = Utils.URL_MAIN_03 = base + "/letsfly/";
        // Only guid and airportCode are given here. The board query asserted below shows the app
        // appending the type, date and period.
        Utils.URL_MAIN = base + "/board?guid=g&airportCode=CGK";
        try {
            MainActivity activity = AppDriver.launchMain().get();
            AppDriver.clickDrawerItem(activity, 1);
            AppDriver.waitForLoad(activity);
            AppDriver.loadSlot(activity, "18:00 - 24:00");
            // Three data requests are expected: the launch, the switch to arrivals and the slot
            // choice.
            assertEquals(3, bodies.size());
            JSONObject data = new JSONObject(bodies.get(2)).getJSONObject("data");
            assertEquals("jzflight", data.getString("req"));
            // da is "1" after the switch to arrivals, matching airportQueryType=1 in the board
            // query.
            assertEquals("1", data.getString("da"));
            assertEquals("18:00 - 24:00", data.getString("hr"));
            assertEquals("17-Dec-2026", data.getString("dt"));
            // The launch request sends an empty hr, since no slot has been chosen yet.
            assertEquals("", new JSONObject(bodies.get(0)).getJSONObject("data").getString("hr"));
            assertEquals("guid=g&airportCode=CGK&airportQueryType=1&airportQueryDate=2026-12-17&airportQueryTimePeriod=3", boardQueries.get(2));
            // sorted by carrier, then by the padded time text; a header per carrier
            assertEquals(Arrays.asList("# Citilink (QG)",
                    "QG 1 | FROM: Surabaya | 09:00 AM | Departed",
                    "# Garuda (GA)",
                    "GA 7 | FROM: Singapore | 09:05 PM | (Delayed)",
                    "GA 5 | FROM: Denpasar | 12:30 PM | Scheduled"), AppDriver.lines(activity));
            AppDriver.tap(activity, AppDriver.row(activity, "GA 5"));
            // GA 5's link has no airlineCode, so its fid is the last path segment, 222.
            assertEquals("222", shadowOf(activity).getNextStartedActivity().getStringExtra("fid"));
            AppDriver.tap(activity, AppDriver.row(activity, "GA 7"));
            // GA 7's fid is the id query parameter, 111.
            assertEquals("111", shadowOf(activity).getNextStartedActivity().getStringExtra("fid"));
            // a row without the cells it reads ends the load as failed, with the Oops row
            board[0] = BOARD.replace("</table>", "<tr><td colspan='5'>More flights</td></tr></table>");
            AppDriver.loadSlot(activity, "18:00 - 24:00");
            assertEquals("# Oops", AppDriver.lines(activity).get(0));
            // This failure also leaves the message box open, along with the Oops row.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Utils.URL_MAIN = saved[0];
            Utils.URL_MAIN_01 = saved[1];
            Utils.URL_MAIN_02 = saved[2];
            Utils.URL_MAIN_03 = saved[3];
            server.stop(0);
        }
    }

    @Test
    public void cancelledTasksTakeTheirProgressDialogDown() {
        MainActivity activity = AppDriver.launchMain().get();
        String[] message = {"Loading"};
        // Each callback calls fail(), so a task delivering a result after cancel would break the
        // test.
        List<AsyncTask<String, Integer, ?>> tasks = Arrays.asList(
                new urlRequest(activity, message, 0, result -> fail()),
                new getFlightDetail(activity, message, 0, (result, cache) -> fail(), "1", "1", "GA"),
                new getFlightData(activity, message, 0, (result, cache) -> fail(), 0, "2026-12-17", 0, null));
        for (AsyncTask<String, Integer, ?> task : tasks) {
            task.execute("http://mirror-one.example/letsfly/data?json={}");
            // execute shows the progress dialog at once, so it is the latest dialog before any
            // network work.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // cancel(false) does not interrupt the background work. Once it ends, AsyncTask runs
            // onCancelled in place of onPostExecute, and that path must dismiss the dialog.
            task.cancel(false);
            AppDriver.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void languageRulesPickTextsBySuffix() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // Mode 1 gives the resource suffix and mode 0 the bare code. With no stored language,
        // English gives "" and "en".
        assertEquals("", Utils.getCurLang(activity, 1));
        assertEquals("en", Utils.getCurLang(activity, 0));
        // An empty suffix returns the status unchanged.
        assertEquals("DELAYED BY 25 MINUTES", Utils.getStatusInLang(activity, "", "DELAYED BY 25 MINUTES"));
        Utils.setSettingValue(activity, Utils.LANGUAGE_SETTING, "EN");
        // A stored "EN" still counts as English and gives an empty suffix.
        assertEquals("", Utils.getCurLang(activity, 1));
        Utils.setSettingValue(activity, Utils.LANGUAGE_SETTING, "id");
        assertEquals("_id", Utils.getCurLang(activity, 1));
        assertEquals("id", Utils.getCurLang(activity, 0));
        // Only the "DELAYED BY" part is translated. The leading space, the parentheses, the number
        // and "MINUTES" are kept.
        assertEquals(" (TERTUNDA 25 MINUTES)", Utils.getStatusInLang(activity, "_id", " (DELAYED BY 25 MINUTES)"));
        assertEquals("TEPAT WAKTU", Utils.getStatusInLang(activity, "_id", "ON-TIME"));
        assertEquals("DIBATALKAN", Utils.getStatusInLang(activity, "_id", "CANCELLED"));
        // Weekday abbreviations are replaced wherever they occur in the text, and the rest stays
        // as it is.
        assertEquals("KAMIS 17-DEC-2026", Utils.getWeekdayNameInLang("THU 17-DEC-2026"));
        assertEquals("SABTU MINGGU", Utils.getWeekdayNameInLang("SAT SUN"));
        assertEquals("No Gerbang", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "GATE NO", "_id"));
        assertEquals("Mendarat", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "Arrived", "_id"));
        // no such text: the text itself
        assertEquals("GATE NO", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "GATE NO", ""));
        // A key with no Indonesian text falls back to the key itself, as with an empty suffix.
        assertEquals("Gate Open", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "Gate Open", "_id"));
    }

    @Test
    public void formattingRulesForTimesDatesAndStoredTexts() {
        // The input is upper-cased and the weekday moved before the meridiem: "08:15 am thu"
        // becomes "08:15 THU AM".
        assertEquals("08:15 THU AM", Utils.formatTimeSchedule("08:15 am thu"));
        // No zero padding happens here, so "8:15 AM" stays as it is.
        assertEquals("8:15 AM", Utils.formatTimeSchedule("8:15 AM"));
        assertEquals("N/A", Utils.formatTimeSchedule(""));
        assertEquals("THU 17-DEC-2026", Utils.formatDate("Dec-17-2026", "MMM-dd-yyyy", "EEE dd-MMM-yyyy").toUpperCase());
        // Text that does not fit the input pattern gives "" rather than an exception.
        assertEquals("", Utils.formatDate("17.12.2026", "MMM-dd-yyyy", "EEE dd-MMM-yyyy"));
        // The value is trimmed and each single quote doubled for SQL. "NULL" gives the supplied
        // default.
        assertEquals("O''Hare", Utils.parseJSONStringForSQL(" O'Hare ", ""));
        assertEquals("0", Utils.parseJSONStringForSQL("NULL", "0"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // Blank text, even whitespace only, shows as "N/A".
        assertEquals("N/A", Utils.showFormattedValueWithDefaultNA(activity, "  "));
        assertTrue(Utils.showFormattedValueWithDefaultNA(activity, "D7").equals("D7"));
    }

    /**
     * transferTo copies the whole body until end of stream, and the bytes are then decoded as
     * UTF-8.
     */
    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * The exact byte length is sent as the content length. Closing the body stream ends the
     * exchange.
     */
    static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
