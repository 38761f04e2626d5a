package com.ralrivik.flightcgk;

import static com.ralrivik.flightcgk.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's dialogs, language, ads and back key, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The spinner's list is filled only after the dialog shows, so this steps the looper until it
     * has an adapter.
     */
    static Dialog openPicker(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_select_datetime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spnLeague);
        AppDriver.waitFor(() -> spinner.getAdapter() != null);
        return dialog;
    }

    @Test
    public void pickerHasNoDataBeforeAReply() {
        // All three mirrors point at an unreachable host so no reply can arrive. The finally block
        // resets these static fields because later tests in the same JVM read them.
        Utils.URL_MAIN_01 = Utils.URL_MAIN_02 = Utils.URL_MAIN_03 = "http://gone.example/letsfly/";
        try {
            MainActivity activity = AppDriver.launchMain().get();
            Dialog dialog = openPicker(activity);
            Spinner spinner = (Spinner) dialog.findViewById(R.id.spnLeague);
            // Without a reply the picker holds one placeholder item, and OK is hidden so there is
            // nothing to load.
            assertEquals(1, spinner.getAdapter().getCount());
            assertEquals("No data found", ((ComboBoxList) spinner.getAdapter().getItem(0)).getName());
            assertEquals(View.GONE, dialog.findViewById(R.id.btnOK).getVisibility());
        } finally {
            Utils.URL_MAIN_01 = Utils.URL_MAIN_03 = "http://mirror-one.example/letsfly/";
            Utils.URL_MAIN_02 = "http://mirror-two.example/letsfly/";
        }
    }

    @Test
    public void pickerListsTheSlotsAroundTodayAndOkLoadsTheChosenOne() {
        MainActivity activity = AppDriver.launchMain().get();
        // Loads today's 06:00 - 12:00 slot first, so the picker has a current slot to mark.
        AppDriver.loadSlot(activity, "06:00 - 12:00");
        String yesterday = Utils.getSettingValue(activity, Utils.SETTINGS_DATE_YESTERDAY);
        String today = Utils.getSettingValue(activity, Utils.SETTINGS_DATE_TODAY);
        String tomorrow = Utils.getSettingValue(activity, Utils.SETTINGS_DATE_TOMORROW);
        Dialog dialog = openPicker(activity);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spnLeague);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) ids.add(((ComboBoxList) spinner.getAdapter().getItem(i)).getID());
        List<String> slots = Arrays.asList("00:00 - 06:00", "06:00 - 12:00", "12:00 - 18:00", "18:00 - 24:00");
        // Ten ids in all: yesterday's last two slots, today's four, then tomorrow's four. Today
        // 06:00 - 12:00 is therefore index 3 (2 from yesterday + 1).
        List<String> expected = new ArrayList<>(Arrays.asList(yesterday + " 12:00 - 18:00", yesterday + " 18:00 - 24:00"));
        for (String slot : slots) expected.add(today + " " + slot);
        for (String slot : slots) expected.add(tomorrow + " " + slot);
        assertEquals(expected, ids);
        assertEquals(3, spinner.getSelectedItemPosition());
        // The loaded slot's name ends with the check mark entity, and its neighbours' names do
        // not.
        assertTrue(((ComboBoxList) spinner.getAdapter().getItem(3)).getName().endsWith("&#10004;"));
        assertFalse(((ComboBoxList) spinner.getAdapter().getItem(4)).getName().contains("&#10004;"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnOK).getVisibility());

        // Index 7 is 2 + 4 + 1, tomorrow's second slot, 06:00 - 12:00, which the subtitle then
        // shows.
        spinner.setSelection(7);
        dialog.findViewById(R.id.btnOK).performClick();
        AppDriver.waitForLoad(activity);
        assertEquals(tomorrow + " 06:00 - 12:00", Utils.getCustomViewWindowSubTitle((AppCompatActivity) activity));
        assertTrue(AppDriver.lines(activity).contains("GA 404 | TO: Denpasar | 08:15 AM | Departed"));
    }

    @Test
    public void languageDialogSwitchesToIndonesianAndCancelKeepsIt() {
        MainActivity activity = AppDriver.launchMain().get();
        // Drawer item 2 opens the language dialog, with radio01 (English) checked at first.
        AppDriver.clickDrawerItem(activity, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio01)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio02)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        // OK stores "id" and reloads the page, so the drawer, title and board come back in
        // Indonesian.
        assertEquals("id", Utils.getSettingValue(activity, Utils.LANGUAGE_SETTING));
        AppDriver.waitForLoad(activity);
        ListView menu = (ListView) activity.findViewById(R.id.menu_left_drawer);
        assertEquals("Kedatangan", text(menu.getAdapter().getView(1, null, menu), R.id.txtMenuTitle));
        assertEquals("Keberangkatan", AppDriver.title(activity));
        AppDriver.loadSlot(activity, "06:00 - 12:00");
        // Headers keep the carrier names. The place prefix and statuses are translated, such as
        // "KE:" and "Berangkat".
        assertEquals(Arrays.asList("# Garuda Indonesia (GA)",
                "GA 404 | KE: Denpasar | 08:15 AM | Berangkat",
                "GA 420 | KE: Yogyakarta | 09:30 AM | Tertunda",
                "# Singapore Airlines (SQ)",
                "SQ 951 | KE: Singapore | 10:20 AM | Terjadwal"), AppDriver.lines(activity));

        AppDriver.tap(activity, AppDriver.row(activity, "GA 420"));
        // The detail screen reads the stored language too; only the minutes in the punctuality
        // line stay English.
        FlightDetailActivity detail = FlightDetailTest.start(shadowOf(activity).getNextStartedActivity());
        assertEquals("BERANGKAT", FlightDetailTest.shown(detail, R.id.txvDepartureTitle));
        assertEquals("GERBANG", FlightDetailTest.shown(detail, R.id.txvGateTitle));
        assertEquals("TERTUNDA", FlightDetailTest.shown(detail, R.id.txvFlightStatus));
        assertEquals("TERTUNDA 25 MINUTES", FlightDetailTest.shown(detail, R.id.txvFlightStatusPunctuality));
        assertTrue(FlightDetailTest.shown(detail, R.id.txvDepartureDate).matches("(MINGGU|SENIN|SELASA|RABU|KAMIS|JUMAT|SABTU) .*"));

        AppDriver.clickDrawerItem(activity, 2);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio02)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio01)).setChecked(true);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("id", Utils.getSettingValue(activity, Utils.LANGUAGE_SETTING));
    }

    @Test
    public void rateOpensTheStoreOrToastsAndCancelCloses() {
        MainActivity activity = AppDriver.launchMain().get();
        // lnlMenuStatic02 opens the rate dialog. OK starts a VIEW intent for the store page of
        // this package.
        activity.findViewById(R.id.lnlMenuStatic02).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", ((TextView) dialog.findViewById(R.id.txvPopupTitle)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ralrivik.flightcgk", market.getDataString());

        // With checkActivities on, Robolectric's startActivity fails for an intent nothing
        // resolves, so the app falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.lnlMenuStatic02).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("Unable to open the store app.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.lnlMenuStatic02).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareAppSendsTheMessageAndStoreAddress() {
        MainActivity activity = AppDriver.launchMain().get();
        // lnlMenuStatic04 starts a chooser wrapping the send intent. Its text is two newlines, the
        // share message and the store address.
        activity.findViewById(R.id.lnlMenuStatic04).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\n\n" + activity.getString(R.string.share_app_msg) + activity.getString(R.string.google_play_app_address),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Only the What's New dialog has a txvHeaderTitle view. This picks it out of every dialog
     * shown during the test.
     */
    static List<Dialog> whatsNewDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.txvHeaderTitle) != null) shown.add(d);
        return shown;
    }

    @Test
    public void whatsNewShowsOnceAfterAVersionChange() {
        // A first launch on fresh settings shows nothing.
        AppDriver.launchMain();
        assertEquals(0, whatsNewDialogs().size());
        // A stored "wnew" of "0.9" differs from the running version, so the next launch shows the
        // dialog for 1.0.
        Utils.setSettingValue(RuntimeEnvironment.getApplication(), "wnew", "0.9");
        AppDriver.launchMain();
        assertEquals(1, whatsNewDialogs().size());
        Dialog whatsNew = whatsNewDialogs().get(0);
        assertTrue(whatsNew.isShowing());
        assertEquals("What's New (Ver: 1.0)", ((TextView) whatsNew.findViewById(R.id.txvHeaderTitle)).getText().toString());
        whatsNew.findViewById(R.id.imvClose).performClick();
        assertFalse(whatsNew.isShowing());
        // After it is closed, another launch adds no dialog: the count stays at 1.
        AppDriver.launchMain();
        assertEquals(1, whatsNewDialogs().size());
    }

    @Test
    public void adTypeFlipsOnEachRunAndAFailedInterstitialKeepsTheScreen() {
        // The ad type setting flips on each launch, from "1" after the first to "0" after the
        // second. waitFor polls because the write comes later.
        MainActivity first = AppDriver.launchMain().get();
        AppDriver.waitFor(() -> Utils.getSettingValue(first, Utils.SETTING_AD_TYPE).equals("1"));
        MainActivity second = AppDriver.launchMain().get();
        AppDriver.waitFor(() -> Utils.getSettingValue(second, Utils.SETTING_AD_TYPE).equals("0"));
        // On the second run the screen must stay open.
        assertFalse(second.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerThenFinishesAndOtherKeysPassOn() {
        MainActivity activity = AppDriver.launchMain().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is open at launch; settle moves its animation to the end so isDrawerOpen
        // reads the final state.
        AppDriver.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer. Other keys are not consumed (false), and a second
        // back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
