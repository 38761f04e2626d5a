package com.ralrivik.flightcgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/** The flight detail screen, opened from the board as a user does, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightDetailTest {

    /** Opens the board (0 departures, 1 arrivals) at today's slot, taps the flight, waits for its detail. */
    static FlightDetailActivity open(int menu, String slot, String flightNo) {
        // Switching to arrivals triggers its own load, which must finish before loadSlot changes
        // the slot.
        MainActivity main = AppDriver.launchMain().get();
        if (menu == 1) {
            AppDriver.clickDrawerItem(main, 1);
            AppDriver.waitForLoad(main);
        }
        AppDriver.loadSlot(main, slot);
        AppDriver.tap(main, AppDriver.row(main, flightNo));
        // Robolectric records the tap's intent instead of starting the activity, so the detail
        // screen is built here from that intent.
        return start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * setup() runs the activity through create, start and resume. The load that starts then is
     * awaited through the static flag.
     */
    static FlightDetailActivity start(Intent intent) {
        FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, intent).setup().get();
        AppDriver.waitFor(() -> !FlightDetailActivity.REFRESH_IN_PROGRESS);
        return detail;
    }

    static String shown(FlightDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(FlightDetailActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startsWithExtrasInflatingEveryLayoutWithTheFonts() throws Exception {
        AppDriver.host();
        Intent intent = new Intent().putExtra("fid", "1").putExtra("fno", "GA 123");
        FlightDetailActivity detail = start(intent.setClassName("com.ralrivik.flightcgk", FlightDetailActivity.class.getName()));
        assertEquals(" (GA 123)", AppDriver.title(detail));
        // the site has no such flight: its failed page brings the failed-download box
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Failed to download data.", AppDriver.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txvMessage));
        // Inflates every file in the layout directory through the R.layout field of the same name.
        // The path is relative, so the test must run from the module directory.
        for (String layout : new File("src/main/res/layout").list()) {
            int id = R.layout.class.getField(layout.replace(".xml", "")).getInt(null);
            assertNotNull(layout, LayoutInflater.from(detail).inflate(id, null));
        }
        assertNotNull(FontUtils.getAppFont(detail, 0));
        assertNotNull(FontUtils.getAppFont(detail, 1));
    }

    /**
     * Departed flight: the departure side shows actual times and the arrival side still shows
     * estimates.
     */
    @Test
    public void departedFlightShowsEveryDetailWithActualDepartureTimes() {
        FlightDetailActivity a = open(0, "06:00 - 12:00", "GA 404");
        assertEquals("Garuda Indonesia (GA 404)", AppDriver.title(a));
        assertEquals("DEPARTED", shown(a, R.id.txvFlightStatus));
        assertEquals("ON-TIME", shown(a, R.id.txvFlightStatusPunctuality));
        assertEquals("JAKARTA (CGK)", shown(a, R.id.txvDepartureFrom));
        assertTrue(shown(a, R.id.txvDepartureDate).matches("[A-Z]{3} \\d{2}-[A-Z]{3}-\\d{4}"));
        assertEquals("8:15 AM", shown(a, R.id.txvGateScheduled));
        assertEquals("8:27 AM", shown(a, R.id.txvRunwayScheduled));
        assertTrue(visible(a, R.id.lnlGateRunwayActualValue) && !visible(a, R.id.lnlGateRunwayEstimatedValue));
        assertEquals("8:15 AM", shown(a, R.id.txvGateActual));
        assertEquals("D7", shown(a, R.id.txvDepartureGate));
        assertEquals("3", shown(a, R.id.txvDepartureTerminal));
        assertEquals("DENPASAR (DPS)", shown(a, R.id.txvArrivalAt));
        assertEquals("11:05 AM", shown(a, R.id.txvArrivalGateScheduled));
        // the arrival side turns to actual times only once the flight has arrived
        assertTrue(visible(a, R.id.lnlArrivalGateRunwayEstimatedValue) && !visible(a, R.id.lnlArrivalGateRunwayActualValue));
        assertEquals("10:59 AM", shown(a, R.id.txvArrivalRunwayEstimated));
        assertEquals("6", shown(a, R.id.txvArrivalGateNo));
        assertEquals("D", shown(a, R.id.txvArrivalTerminal));
        assertEquals("3", shown(a, R.id.txvArrivalBaggage));
        assertEquals("1H 50M", shown(a, R.id.txvAdditionalInfoDuration));
        assertEquals("BOEING 737-800", shown(a, R.id.txvAdditionalInfoEquipmentScheduled));
        assertEquals("BOEING 737 MAX 8", shown(a, R.id.txvAdditionalInfoEquipmentActual));
        // The carrier logo arrives through a separate download, so the test waits for a drawable
        // rather than reading it at once.
        AppDriver.waitFor(() -> ((ImageView) a.findViewById(R.id.imvFlightLogo)).getDrawable() != null);
    }

    /**
     * Opened from the arrivals board (menu 1), where GA 401 has landed, so both sides switch to
     * actual titles.
     */
    @Test
    public void arrivedFlightShowsActualTimesOnBothSides() {
        FlightDetailActivity a = open(1, "06:00 - 12:00", "GA 401");
        assertEquals("ARRIVED", shown(a, R.id.txvFlightStatus));
        assertTrue(visible(a, R.id.lnlGateRunwayActualTitle) && !visible(a, R.id.lnlGateRunwayEstimatedTitle));
        assertTrue(visible(a, R.id.lnlArrivalGateRunwayActualTitle) && !visible(a, R.id.lnlArrivalGateRunwayEstimatedTitle));
        assertEquals("7:50 AM", shown(a, R.id.txvArrivalGateActual));
        assertEquals("7:44 AM", shown(a, R.id.txvArrivalRunwayActual));
        assertEquals("JAKARTA (CGK)", shown(a, R.id.txvArrivalAt));
        assertEquals("D3", shown(a, R.id.txvArrivalGateNo));
        assertEquals("8", shown(a, R.id.txvArrivalBaggage));
    }

    /**
     * A delay of 25 minutes gives estimated times 25 minutes after the scheduled ones. A cancelled
     * flight shows N/A where a time would be.
     */
    @Test
    public void delayedFlightShowsEstimatesAndCancelledOneShowsNA() {
        FlightDetailActivity a = open(0, "06:00 - 12:00", "GA 420");
        assertEquals("DELAYED BY 25 MINUTES", shown(a, R.id.txvFlightStatusPunctuality));
        assertTrue(visible(a, R.id.lnlGateRunwayEstimatedValue) && !visible(a, R.id.lnlGateRunwayActualValue));
        assertEquals("9:55 AM", shown(a, R.id.txvGateEstimated));
        assertEquals("10:07 AM", shown(a, R.id.txvRunwayEstimated));
        // The second open launches a fresh MainActivity and loads another slot for today.
        FlightDetailActivity c = open(0, "12:00 - 18:00", "QZ 7510");
        assertEquals("CANCELLED", shown(c, R.id.txvFlightStatus));
        assertEquals("N/A", shown(c, R.id.txvGateEstimated));
        assertEquals("N/A", shown(c, R.id.txvArrivalRunwayEstimated));
    }

    @Test
    public void shareSendsTheTextOnScreen() {
        FlightDetailActivity a = open(0, "06:00 - 12:00", "GA 404");
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("FLIGHT: Garuda Indonesia (GA 404)", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        for (String line : new String[]{"STATUS: DEPARTED (ON-TIME)", "FROM: JAKARTA (CGK)", "GATE ACTUAL: 8:15 AM",
                "RUNWAY ACTUAL: 8:27 AM", "GATE NO: D7", "TO: DENPASAR (DPS)", "GATE ESTIMATED: 11:05 AM", "BAGGAGE: 3",
                "DURATION: 1H 50M", "EQUIPMENT ACTUAL: BOEING 737 MAX 8"}) {
            // Each line must end with a newline, so a field cannot match only as part of a longer
            // line.
            assertTrue(line + " in " + body, body.contains(line + "\n"));
        }
    }

    @Test
    public void refreshFetchesAgainAndBackOrUpFinish() throws Exception {
        // SQ 951 starts as scheduled, with estimates on the departure side.
        FlightDetailActivity a = open(0, "06:00 - 12:00", "SQ 951");
        assertEquals("SCHEDULED", shown(a, R.id.txvFlightStatus));
        assertTrue(visible(a, R.id.lnlGateRunwayEstimatedValue) && !visible(a, R.id.lnlGateRunwayActualValue));
        // the flight lands before the refresh: a relay hands on the site's page with the new status
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            try (InputStream in = new URL("http://www.flightstats.com" + ex.getRequestURI()).openStream()) {
                RulesTest.reply(ex, RulesTest.read(in).replace(">Scheduled</span>", ">Arrived</span>"));
            }
        });
        relay.start();
        String site = Utils.URL_DETAIL;
        // Only the host part of URL_DETAIL is swapped for the relay. The finally block restores it
        // and stops the relay, even if the refresh times out.
        Utils.URL_DETAIL = site.replace("http://www.flightstats.com", "http://127.0.0.1:" + relay.getAddress().getPort());
        try {
            shadowOf(a).clickMenuItem(R.id.action_refresh);
            AppDriver.waitFor(() -> !FlightDetailActivity.REFRESH_IN_PROGRESS);
        } finally {
            Utils.URL_DETAIL = site;
            relay.stop(0);
        }
        assertEquals("ARRIVED", shown(a, R.id.txvFlightStatus));
        assertTrue(visible(a, R.id.lnlGateRunwayActualTitle) && !visible(a, R.id.lnlGateRunwayEstimatedTitle));
        assertTrue(visible(a, R.id.lnlArrivalGateRunwayActualValue) && !visible(a, R.id.lnlArrivalGateRunwayEstimatedValue));
        // The up button (home) finishes the activity. A second screen built from the same intent
        // shows that the back key finishes as well.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        FlightDetailActivity b = start(a.getIntent());
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
    }
}
