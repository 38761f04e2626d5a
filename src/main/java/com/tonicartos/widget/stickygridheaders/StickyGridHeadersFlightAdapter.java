/*
 * Binds a list of DataFlight records to a sticky-header grid. Each row shows flight number, place,
 * time, status and carrier logo, and neighbouring rows with the same GroupingID share one header
 * showing that group's GroupingName. Row and header views are inflated once and then reused, and
 * fonts are applied only at inflation. Logos come from the shared BitmapMemoryCache. On a miss, a
 * downloadImage task fetches the carrier's GIF, shows it if the row still wants that carrier, and
 * stores it so later rows with the same code hit the cache.
 */
package com.tonicartos.widget.stickygridheaders;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivik.flightcgk.R;

import java.util.ArrayList;

/**
 * One row per flight under a header per GroupingID. The flight number view carries the FlightID
 * as its tag, which the click handlers read ("-1" marks the retry row).
 */
public class StickyGridHeadersFlightAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private AppCompatActivity oActivity;
    private ArrayList<DataFlight> aData;
    private BitmapMemoryCache oBMC;
    private String sLang;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, not copied, so changes to it appear on the next redraw;
     * langSuffix selects the text resources as in getLanguageValue.
     */
    public StickyGridHeadersFlightAdapter(AppCompatActivity activity, ArrayList<DataFlight> data, BitmapMemoryCache bmc, String langSuffix) {
        oActivity = activity;
        aData = data;
        oBMC = bmc;
        sLang = langSuffix;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return aData.size();
    }

    @Override
    public DataFlight getItem(int position) {
        return aData.get(position);
    }

    /**
     * Ids are list positions, so they change whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The grid starts a new header wherever this id changes from one position to the next.
     */
    @Override
    public long getHeaderId(int position) {
        return aData.get(position).GroupingID;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_header_flight, parent, false);
            FontUtils.applyDefFont(oActivity, (ViewGroup) convertView);
        }
        ((TextView) convertView.findViewById(R.id.txvHeaderTitle)).setText(aData.get(position).GroupingName);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_flight, parent, false);
            FontUtils.applyDefFont(oActivity, (ViewGroup) convertView);
        }
        DataFlight oData = aData.get(position);
        TextView txvFlightNo = (TextView) convertView.findViewById(R.id.txvFlightNo);
        txvFlightNo.setText(oData.FlightNo);
        txvFlightNo.setTag(oData.FlightID);
        String sPlace = oData.OriginOrDestination;
        // The retry row ("-1") keeps its text unchanged. Other rows get a translated prefix: a
        // departure (0) to Denpasar shows "TO: Denpasar", or "KE: Denpasar" with the Indonesian
        // suffix, as the tests show.
        if (!oData.FlightID.equals("-1")) {
            // departures show where the flight goes, arrivals where it comes from
            sPlace = Utils.getLanguageValue(oActivity, oData.DepartureOrArrival == 0 ? "TO" : "FROM", sLang).toUpperCase() + ": " + sPlace;
        }
        ((TextView) convertView.findViewById(R.id.txvOriginOrDestination)).setText(sPlace);
        ((TextView) convertView.findViewById(R.id.txvFlightTime)).setText(oData.FlightTime);
        ((TextView) convertView.findViewById(R.id.txvFlightStatus)).setText(oData.FlightStatus);

        final String sCode = oData.CarrierCode;
        ImageView imvLogo = (ImageView) convertView.findViewById(R.id.imvCarrierLogo);
        // A reused ImageView is re-tagged with this row's code. A download still running for the
        // view's previous row then sees a different tag and does not overwrite this logo.
        imvLogo.setTag(sCode);
        Bitmap bMap = oBMC.getBitmapFromMemCache(sCode);
        // On a cache miss this sets null, which clears the logo left over from the view's previous
        // row.
        imvLogo.setImageBitmap(bMap);
        // An empty carrier code has no logo to fetch, so the view stays blank.
        if (bMap == null && !sCode.equals("")) {
            // the logo is not cached yet: fetch it into this row and the cache
            new downloadImage(imvLogo, sCode, oActivity, oBMC, new AsyncDownloadImageListener() {
                @Override
                public void onTaskComplete(Bitmap bitmap, BitmapMemoryCache memoryCache) {
                    // This runs after the view update in onPostExecute; a null bitmap from a
                    // failed download is skipped by the cache.
                    memoryCache.addBitmapToMemoryCache(sCode, bitmap);
                }
            }).execute(Utils.URL_CARRIER_LOGO + sCode + ".gif");
        }
        return convertView;
    }
}
