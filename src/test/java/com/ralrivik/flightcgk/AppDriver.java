package com.ralrivik.flightcgk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Drives the app as the host does: stand-in servers up, MainActivity launched, looper stepped. */
public class AppDriver {

    /** The host's part: SoLoader in test mode (for Fresco) and the server stand-in behind the proxy. */
    public static void host() {
        SoLoader.setInTestMode();
        StandInServer.start();
    }

    public static ActivityController<MainActivity> launchMain() {
        host();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLoad(controller.get());
        return controller;
    }

    /** Steps the main looper until the page load ends (background tasks run on their own threads). */
    public static void waitForLoad(MainActivity activity) {
        waitFor(() -> !MainActivity.REFRESH_IN_PROGRESS && grid(activity) != null && grid(activity).getAdapter() != null);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Loads the current page for today's slot, as the picker's OK does. */
    public static void loadSlot(MainActivity activity, String slot) {
        Utils.setSettingValue(activity, Utils.SETTINGS_DATE_TIME_SELECTED, Utils.getSettingValue(activity, Utils.SETTINGS_DATE_TODAY) + " " + slot);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForLoad(activity);
    }

    public static void clickDrawerItem(MainActivity activity, int position) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_left_drawer);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** Robolectric does not draw: steps the drawer's settling with the clock. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    public static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.stvData);
    }

    /** The board as the screen shows it: a header view (the filler's tag) or a row, in order. */
    public static List<View> board(Activity activity) {
        GridView grid = grid(activity);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        List<View> board = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.getTag() instanceof View) board.add((View) child.getTag());
            else if (child.findViewById(R.id.txvFlightNo) != null) board.add(child);
        }
        return board;
    }

    /** One line a header ("# name") or row ("no | place | time | status"). */
    public static List<String> lines(Activity activity) {
        List<String> lines = new ArrayList<>();
        for (View v : board(activity)) {
            if (v.findViewById(R.id.txvHeaderTitle) != null) lines.add("# " + text(v, R.id.txvHeaderTitle));
            else lines.add(text(v, R.id.txvFlightNo) + " | " + text(v, R.id.txvOriginOrDestination) + " | "
                    + text(v, R.id.txvFlightTime) + " | " + text(v, R.id.txvFlightStatus));
        }
        return lines;
    }

    /** The board row whose flight number is flightNo. */
    public static View row(Activity activity, String flightNo) {
        for (View v : board(activity)) {
            if (v.findViewById(R.id.txvFlightNo) != null && text(v, R.id.txvFlightNo).equals(flightNo)) return v;
        }
        throw new AssertionError("no row " + flightNo);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a row of the board as the grid hands a tap on. */
    public static void tap(Activity activity, View row) {
        GridView grid = grid(activity);
        while (row.getParent() != grid) row = (View) row.getParent();
        int position = grid.getPositionForView(row);
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
    }

    public static String title(Activity activity) {
        return Utils.getCustomViewWindowTitle((android.support.v7.app.AppCompatActivity) activity);
    }

    public static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) out.addAll(texts((ViewGroup) v));
            else if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }
}
