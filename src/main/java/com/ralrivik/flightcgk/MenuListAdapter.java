/*
 * Supplies the rows of a navigation drawer list, turning each String array in the data list into
 * an inflated drawer_list_item row with a title and an icon. Each row array is read by fixed
 * index. A value of "-1" at index 3 makes the row a divider that shows index 1 as its text. Other
 * rows use index 0 as the title's tag, index 2 as its text and index 1 as a drawable name. On
 * every getView call the adapter asks Utils.getSelectedMenu for the current menu position and
 * paints that row with the selected background, and it caches child views in a Holder stored on
 * the row under an orientation-specific tag.
 */
package com.ralrivik.flightcgk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter{

    private AppCompatActivity activity;
    /**
     * Static, so one inflater is shared by every adapter instance and is replaced each time a
     * constructor runs; getView relies on it having been set.
     */
    private static LayoutInflater inflater = null;
    /**
     * Held by reference, so getCount follows the caller's list as it changes; each entry needs at
     * least four strings because getView reads indexes 0 to 3 unchecked.
     */
    private ArrayList<String[]> data;
    /**
     * Takes the first optional constructor argument, or stays 0 when none is passed.
     */
    private int listStyle = 0;
    private int[] colors;

    /**
     * The varargs let callers omit the style; any values after the first are ignored.
     */
    public MenuListAdapter(AppCompatActivity a, ArrayList<String[]> array, int... iStyle)
    {
        this.activity = a;
        this.data = array;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (iStyle.length > 0)
            listStyle = iStyle[0];
    }

    @Override
    public int getCount() {
        // Divider rows are counted along with menu rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the row array, so callers needing the row
        // must look it up in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Background for unselected menu rows; colorSel below marks the selected one, and dividers
        // use a separate gradient.
        final int colorPos = R.drawable.menu_left_list_item_background;
        final int colorSel = R.drawable.selected_background_list;
        // Get the data item for this position
        String[] rowData = data.get(position);

        // A fresh Holder is made on each call, then filled from a new inflation or replaced by the
        // one cached on a recycled view.
        Holder oHolder = new Holder();

        // A negative result is treated as 0, so for example -1 highlights position 0, unless that
        // row is a divider.
        int iCurSelPos =  Utils.getSelectedMenu(activity);
        if (iCurSelPos < 0)
            iCurSelPos = 0;

        // The holder is stored under an orientation-specific tag, so views from the other orientation get rebuilt.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            oHolder.txtMenuTitle = (TextView)convertView.findViewById(R.id.txtMenuTitle);
            oHolder.imvMenuIcon = (ImageView)convertView.findViewById(R.id.imvMenuIcon);
            // Runs only when a row is inflated, so recycled rows keep the font they already had.
            FontUtils.applyDefFont(activity, (ViewGroup)oHolder.txtMenuTitle.getRootView());

            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                convertView.setTag(R.string.screen_orientation_portrait, oHolder);
            } else {
                convertView.setTag(R.string.screen_orientation_landscape, oHolder);
            }
        }
        else
        {
            // A recycled view without a holder under the current orientation's key is dropped and
            // a new row is inflated in its place.
            boolean bRecreate = false;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if (convertView.getTag(R.string.screen_orientation_portrait) == null)
                    bRecreate = true;
            } else {
                if (convertView.getTag(R.string.screen_orientation_landscape) == null)
                    bRecreate = true;
            }

            if (bRecreate) {
                convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
                oHolder.txtMenuTitle = (TextView)convertView.findViewById(R.id.txtMenuTitle);
                oHolder.imvMenuIcon = (ImageView)convertView.findViewById(R.id.imvMenuIcon);
                FontUtils.applyDefFont(activity, (ViewGroup)oHolder.txtMenuTitle.getRootView());

                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    convertView.setTag(R.string.screen_orientation_portrait, oHolder);
                } else {
                    convertView.setTag(R.string.screen_orientation_landscape, oHolder);
                }
            }
            else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Reuses the cached child views; the Holder created above is discarded.
                oHolder = (Holder) convertView.getTag(R.string.screen_orientation_portrait);
            }
            else
            {
                oHolder = (Holder) convertView.getTag(R.string.screen_orientation_landscape);
            }
        }

        if (rowData[3].equals("-1"))  // -1 marks a divider.
        {
            // Divider text comes from index 1, and the title tag is an empty string instead of the
            // row's index 0 value.
            oHolder.imvMenuIcon.setImageDrawable(null);
            oHolder.imvMenuIcon.setVisibility(View.GONE);
            oHolder.txtMenuTitle.setTag("");
            oHolder.txtMenuTitle.setText(rowData[1]);
        }
        else
        {
            // Index 0 travels with the title view as its tag, for code that reads the view later.
            oHolder.txtMenuTitle.setTag(rowData[0]);
            oHolder.txtMenuTitle.setText(rowData[2]);
            // An empty icon name falls back to the folder drawable, looked up by name in this
            // package.
            if (rowData[1].equals(""))
            {
                // Visibility must be reset because a recycled view may come from a divider row,
                // which set the icon to GONE.
                oHolder.imvMenuIcon.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    oHolder.imvMenuIcon.setImageDrawable(activity.getApplicationContext().getResources().getDrawable
                            (activity.getApplicationContext().getResources().getIdentifier("ic_folder_open_black_48dp", "drawable", activity.getApplicationContext().getPackageName()), activity.getTheme()));
                else
                    oHolder.imvMenuIcon.setImageDrawable(activity.getApplicationContext().getResources().getDrawable
                            (activity.getApplicationContext().getResources().getIdentifier("ic_folder_open_black_48dp", "drawable", activity.getApplicationContext().getPackageName())));
            }
            else
            {
                oHolder.imvMenuIcon.setVisibility(View.VISIBLE);
                // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                // throws Resources.NotFoundException; the theme-aware overload is used from
                // Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    oHolder.imvMenuIcon.setImageDrawable(activity.getApplicationContext().getResources().getDrawable
                            (activity.getApplicationContext().getResources().getIdentifier(rowData[1], "drawable", activity.getApplicationContext().getPackageName()), activity.getTheme()));
                else
                    oHolder.imvMenuIcon.setImageDrawable(activity.getApplicationContext().getResources().getDrawable
                            (activity.getApplicationContext().getResources().getIdentifier(rowData[1], "drawable", activity.getApplicationContext().getPackageName())));
            }
        }
        // A background is set on every call in every branch, so a recycled row never keeps a
        // previous row's highlight.
        if (!rowData[3].equals("-1")) {
            // setBackground exists from Jelly Bean; older releases fall back to
            // setBackgroundDrawable without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Compares against the clamped selection, so exactly one non-divider row at most
                // gets colorSel.
                if (iCurSelPos == position) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(colorSel, activity.getTheme()));
                    else
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(colorSel));
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(colorPos, activity.getTheme()));
                    else
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(colorPos));
                }
            } else {
                if (iCurSelPos == position)
                    convertView.setBackgroundDrawable(activity.getApplicationContext().getResources().getDrawable(colorSel));
                else
                    convertView.setBackgroundDrawable(activity.getApplicationContext().getResources().getDrawable(colorPos));
            }
        }
        else
        {
            // Divider rows get the same darker gradient whether or not their position matches the
            // selected one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (iCurSelPos == position)  ////// selected
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.darker_gradient_list_item, activity.getTheme()));
                    else
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.darker_gradient_list_item, activity.getTheme()));
                }
                else
                {
                    if (iCurSelPos == position)  ////// selected
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.darker_gradient_list_item));
                    else
                        convertView.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.darker_gradient_list_item));
                }
            }
            else
            {
                if (iCurSelPos == position)
                    convertView.setBackgroundDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.darker_gradient_list_item));
                else
                    convertView.setBackgroundDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.darker_gradient_list_item));
            }
        }

        // May be a different view from the convertView passed in, when the row was rebuilt for the
        // current orientation.
        return convertView;
    }

     /**
      * Caches the title and icon views so that recycled rows skip findViewById.
      */
     private static class Holder
    {
        public TextView txtMenuTitle;
        public ImageView imvMenuIcon;
    }
}
