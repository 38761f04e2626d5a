package com.ralrivik.flightcgk;

import static com.ralrivik.flightcgk.AppDriver.text;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric, the host here, with the server stand-in
 * behind the proxy, and prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = AppDriver.launchMain().get();
        System.out.println("Title:    " + AppDriver.title(activity));
        System.out.println("Subtitle: " + Utils.getCustomViewWindowSubTitle((AppCompatActivity) activity));
        ListView menu = (ListView) activity.findViewById(R.id.menu_left_drawer);
        System.out.print("Drawer:  ");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.print(" [" + text(menu.getAdapter().getView(i, null, menu), R.id.txtMenuTitle) + "]");
        }
        for (int id : new int[]{R.id.lnlMenuStatic02, R.id.lnlMenuStatic04}) {
            System.out.print(" [" + AppDriver.texts((ViewGroup) activity.findViewById(id)).get(0) + "]");
        }
        System.out.println();
        for (String line : AppDriver.lines(activity)) {
            System.out.println(line.startsWith("#") ? line : "    " + line);
        }
    }
}
