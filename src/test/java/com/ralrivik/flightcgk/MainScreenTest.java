/*
 * Drives MainActivity under Robolectric through the AppDriver helpers and checks what the main
 * screen shows and does: the drawer and title at start, the departures and arrivals boards as text
 * lines, the Oops row and message boxes on failed loads, refresh, and opening a flight's detail.
 * Each test launches its own activity, but some change static state that other tests share: the
 * Utils URLs, MainActivity.REFRESH_IN_PROGRESS and CustomMessageBox.showCancel. Those tests set
 * the values back before they end. Board rows read as "flight | place | time | status", and each
 * carrier header starts with "#".
 */
package com.ralrivik.flightcgk;

import static com.ralrivik.flightcgk.AppDriver.lines;
import static com.ralrivik.flightcgk.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The main screen's start, boards, failures and refresh, with the server stand-in behind the proxy. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsTitleDrawerMenuAndOpensDrawerOnFirstRun() {
        MainActivity activity = AppDriver.launchMain().get();
        assertEquals("Departures", AppDriver.title(activity));
        ListView menu = (ListView) activity.findViewById(R.id.menu_left_drawer);
        assertEquals(3, menu.getAdapter().getCount());
        // Positions 1 and 2 of the three-item drawer list are checked here. Position 0 is not
        // read.
        assertEquals("Arrivals", text(menu.getAdapter().getView(1, null, menu), R.id.txtMenuTitle));
        assertEquals("Language", text(menu.getAdapter().getView(2, null, menu), R.id.txtMenuTitle));
        // "Rate this app" and "Share this app" sit in fixed layouts outside the list adapter, so
        // they are read from the first text of each group.
        assertEquals("Rate this app", AppDriver.texts((ViewGroup) activity.findViewById(R.id.lnlMenuStatic02)).get(0));
        assertEquals("Share this app", AppDriver.texts((ViewGroup) activity.findViewById(R.id.lnlMenuStatic04)).get(0));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation, so it must settle before isDrawerOpen can report
        // true.
        AppDriver.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void departuresAreGroupedByCarrierWithLogos() {
        MainActivity activity = AppDriver.launchMain().get();
        AppDriver.loadSlot(activity, "06:00 - 12:00");
        String today = Utils.getSettingValue(activity, Utils.SETTINGS_DATE_TODAY);
        // The subtitle is the stored today value, a space, then the chosen slot.
        assertEquals(today + " 06:00 - 12:00", Utils.getCustomViewWindowSubTitle((AppCompatActivity) activity));
        assertEquals(Arrays.asList("# Garuda Indonesia (GA)",
                "GA 404 | TO: Denpasar | 08:15 AM | Departed",
                "GA 420 | TO: Yogyakarta | 09:30 AM | (Delayed)",
                "# Singapore Airlines (SQ)",
                "SQ 951 | TO: Singapore | 10:20 AM | Scheduled"), lines(activity));
        // The carrier logos arrive after the rows, so the test polls until the image has a
        // drawable and does not assert at once.
        AppDriver.waitFor(() -> {
            ImageView logo = (ImageView) AppDriver.row(activity, "SQ 951").findViewById(R.id.imvCarrierLogo);
            return logo.getDrawable() != null;
        });
    }

    @Test
    public void arrivalsComeFromDrawerItemOneInTheBoardsOrder() {
        MainActivity activity = AppDriver.launchMain().get();
        // Drawer item 1 switches the board to arrivals and starts a new load, which must finish
        // before the title and slot are checked.
        AppDriver.clickDrawerItem(activity, 1);
        AppDriver.waitForLoad(activity);
        assertEquals("Arrivals", AppDriver.title(activity));
        AppDriver.loadSlot(activity, "12:00 - 18:00");
        // sorted by carrier, then by the padded time text: "02:20 PM" comes before "12:40 PM"
        assertEquals(Arrays.asList("# Citilink (QG)",
                "QG 681 | FROM: Surabaya | 04:55 PM | Cancelled",
                "# Garuda Indonesia (GA)",
                "GA 421 | FROM: Yogyakarta | 02:20 PM | (Delayed)",
                "GA 405 | FROM: Denpasar | 12:40 PM | Scheduled"), lines(activity));
    }

    @Test
    public void failedLoadsShowTheOopsRowAndTappingItRetries() {
        MainActivity activity = AppDriver.launchMain().get();
        // The Oops row has four cells like a flight row, and the last two are empty.
        String oops = "Oops! | The flight data could not be loaded. Tap here to try again. |  | ";
        // the data server cannot serve that date: rs "0"
        AppDriver.loadSlot(activity, "nothing");
        assertEquals(Arrays.asList("# Oops", oops), lines(activity));
        // An rs "0" answer gives the Oops row without an open message box. The 404 case below
        // differs: there the latest dialog stays open with its failure text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a data server answering 404: no JSON, and the failed request says so
        String mirror = Utils.URL_MAIN_01;
        // The three mirror URLs are static fields, so they must be put back before the test ends.
        Utils.URL_MAIN_01 = Utils.URL_MAIN_02 = Utils.URL_MAIN_03 = "http://gone.example/letsfly/";
        Utils.setSettingValue(activity, Utils.SETTINGS_DATE_TIME_SELECTED, "");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        AppDriver.waitForLoad(activity);
        assertEquals(Arrays.asList("# Oops", oops), lines(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Failed to download data.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txvMessage));
        Utils.URL_MAIN_01 = Utils.URL_MAIN_03 = mirror;
        // The second mirror is rebuilt from the saved first one by swapping "one" for "two".
        Utils.URL_MAIN_02 = mirror.replace("one", "two");
        // a flight-status page without rows
        String board = Utils.URL_MAIN;
        // The data server lists flights only where airportCode is CGK, so XXX yields a page with
        // no table rows and the load fails.
        Utils.URL_MAIN = board.replace("airportCode=CGK", "airportCode=XXX");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        AppDriver.waitForLoad(activity);
        assertEquals(Arrays.asList("# Oops", oops), lines(activity));
        Utils.URL_MAIN = board;
        // tapping the Oops row asks again
        AppDriver.tap(activity, AppDriver.board(activity).get(1));
        // More than two lines means the Oops header and row were replaced by carrier headers and
        // flights.
        AppDriver.waitFor(() -> lines(activity).size() > 2);
        assertFalse(lines(activity).contains(oops));
        // Tapping the Oops row reloads the board. It must not open a detail screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheMessageBoxAndBringsRefreshBack() {
        MainActivity activity = AppDriver.launchMain().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a null active network makes the app see no connection when the refresh below
        // runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The refresh ends without a load, so the test waits on the static flag and not on a
        // board.
        AppDriver.waitFor(() -> !MainActivity.REFRESH_IN_PROGRESS);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txvPopupTitle);
        assertEquals("No Network", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // with Cancel shown, OK still closes the box
        CustomMessageBox.showCancel = true;
        // showCancel is static, so the finally clears it even if show throws, and later boxes
        // never carry a Cancel button.
        try {
            CustomMessageBox.show();
        } finally {
            CustomMessageBox.showCancel = false;
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh).isVisible());
        // No board was ever loaded without a network, so the grid has no adapter.
        assertNull(AppDriver.grid(activity).getAdapter());
    }

    @Test
    public void refreshReloadsThePage() {
        MainActivity activity = AppDriver.launchMain().get();
        // The view is kept by reference because a refresh replaces the grid view instead of
        // refilling the old one.
        View before = AppDriver.grid(activity);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The flag is already set when the menu click returns, before the load finishes.
        assertTrue(MainActivity.REFRESH_IN_PROGRESS);
        AppDriver.waitForLoad(activity);
        assertTrue(AppDriver.grid(activity) != before);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh).isVisible());
    }

    @Test
    public void tappingAFlightOpensItsDetail() {
        MainActivity activity = AppDriver.launchMain().get();
        AppDriver.loadSlot(activity, "06:00 - 12:00");
        AppDriver.tap(activity, AppDriver.row(activity, "GA 420"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(FlightDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("GA 420", intent.getStringExtra("fno"));
        // The board builds fid as the yyyyMMdd date plus the three-digit row of the flight, so GA
        // 420 from row 4 gives eight digits then 004.
        assertTrue(intent.getStringExtra("fid").matches("\\d{8}004"));
    }
}
