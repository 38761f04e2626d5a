/*
 * Turns an array of ComboBoxList entries into spinner rows, both for the closed spinner and for
 * its drop-down list. A style value fixed at construction picks the row layout: 0 shows only the
 * HTML-rendered name, 1 adds an icon looked up as a drawable by the entry's icon name. Rows are
 * recycled through a holder kept in each view's tag, and the app font is applied once, when a row
 * is first inflated.
 */
package com.ralrivik.flightcgk;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomSpinnerAdapter extends ArrayAdapter<ComboBoxList> {
    private Context context;
    /**
     * getCount and getItem read this array directly rather than the superclass's list, so its
     * length is the row count.
     */
    private ComboBoxList[] values;

    //Custom Spinner Style Selector
    //Style 0 = no icon, 1= with icon
    private int CustomSpinnerStyle = 0;


    /**
     * The context must be an AppCompatActivity because the row builders cast it back for font
     * loading; textViewResourceId only goes to the superclass, since rows are inflated from fixed
     * layouts.
     */
    public CustomSpinnerAdapter(AppCompatActivity context, int textViewResourceId, ComboBoxList[] objects, int SpinnerStyle) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.values = objects;

        // Any style other than 0 or 1 matches no case in the switch, so getView and
        // getDropDownView return convertView untouched, which is null when there is nothing to
        // recycle.
        this.CustomSpinnerStyle = SpinnerStyle;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public ComboBoxList getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids change if the array order changes.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        LayoutInflater vInflater;


        switch (CustomSpinnerStyle) {
            case 0:      //Need Spinner With NO Icon
                holderTextView oHolder;

                vInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Only a freshly inflated row gets the font and a holder; a recycled row already
                // carries both in its tag from its first inflation.
                if (vi == null) {
                    vi = vInflater.inflate(R.layout.custom_spinner, parent, false);

                    oHolder = new holderTextView();
                    oHolder.txvText = (TextView) vi.findViewById(R.id.text1);

                    FontUtils.applyDefFont((AppCompatActivity) this.context, (ViewGroup) oHolder.txvText.getRootView());
                    vi.setTag(oHolder);
                } else {
                    oHolder = (holderTextView) vi.getTag();
                }

                // Html.fromHtml lets the name carry markup and entities, e.g. "A &amp; B" shows as
                // "A & B".
                oHolder.txvText.setText(Html.fromHtml(values[position].getName()));
                break;
            // Reuses the same holder type, this time also filling imvIcon, which stays null in
            // style 0.
            case 1:      //Need Spinner With Icon
                holderTextView oHolderIcon;

                vInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi == null) {
                    vi = vInflater.inflate(R.layout.custom_spinner_with_icon, parent, false);

                    oHolderIcon = new holderTextView();

                    oHolderIcon.txvText = (TextView) vi.findViewById(R.id.text1);
                    oHolderIcon.imvIcon = (ImageView) vi.findViewById(R.id.imvIcon);

                    FontUtils.applyDefFont((AppCompatActivity) this.context, (ViewGroup) oHolderIcon.txvText.getRootView());
                    vi.setTag(oHolderIcon);
                } else {
                    oHolderIcon = (holderTextView) vi.getTag();
                }

                oHolderIcon.txvText.setText(Html.fromHtml(values[position].getName()));

                //Open It For API21 - Lollipop
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // getIdentifier returns 0 when no drawable has the entry's icon name, and
                    // getDrawable(0) then throws Resources.NotFoundException; the themed overload
                    // exists only from API 21, hence the version branch and the deprecated call
                    // below.
                    oHolderIcon.imvIcon.setImageDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier(values[position].getIcon(), "drawable", this.context.getPackageName()), this.context.getTheme()));
                } else {
                    oHolderIcon.imvIcon.setImageDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier(values[position].getIcon(), "drawable", this.context.getPackageName())));
                }
                break;
        }
        return vi;
    }


    @SuppressWarnings("deprecation")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        LayoutInflater vInflater;

        switch (CustomSpinnerStyle) {
            case 0:      //Need Spinner With NO Icon
                holderTextView oHolder;

                vInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi == null) {
                    vi = vInflater.inflate(R.layout.custom_spinner, parent, false);

                    oHolder = new holderTextView();
                    oHolder.txvText = (TextView) vi.findViewById(R.id.text1);

                    FontUtils.applyDefFont((AppCompatActivity) this.context, (ViewGroup) oHolder.txvText.getRootView());
                    vi.setTag(oHolder);
                } else {
                    oHolder = (holderTextView) vi.getTag();
                }

                oHolder.txvText.setText(Html.fromHtml(values[position].getName()));
                break;
            case 1:      //Need Spinner With Icon
                holderTextView oHolderIcon;

                vInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi == null) {
                    vi = vInflater.inflate(R.layout.custom_spinner_with_icon, parent, false);

                    oHolderIcon = new holderTextView();

                    oHolderIcon.txvText = (TextView) vi.findViewById(R.id.text1);
                    oHolderIcon.imvIcon = (ImageView) vi.findViewById(R.id.imvIcon);

                    FontUtils.applyDefFont((AppCompatActivity) this.context, (ViewGroup) oHolderIcon.txvText.getRootView());
                    vi.setTag(oHolderIcon);
                } else {
                    oHolderIcon = (holderTextView) vi.getTag();
                }

                oHolderIcon.txvText.setText(Html.fromHtml(values[position].getName()));

                //Open It For API21 - Lollipop
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Same icon lookup as in getView: an icon name with no matching drawable
                    // throws here as well.
                    oHolderIcon.imvIcon.setImageDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier(values[position].getIcon(), "drawable", this.context.getPackageName()), this.context.getTheme()));
                } else {
                    oHolderIcon.imvIcon.setImageDrawable(this.context.getResources().getDrawable(this.context.getResources().getIdentifier(values[position].getIcon(), "drawable", this.context.getPackageName())));
                }
                break;
        }
        return vi;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; imvIcon is set only for the
     * icon style.
     */
    protected class holderTextView {

        public TextView txvText;
        public ImageView imvIcon;
    }
}
