package com.tonicartos.widget.stickygridheaders;

import android.content.Context;

/**
 * Settings and text lookups shared by the list widgets and the screens.
 */
public class Utils {
    public static boolean DEBUG_MODE = false;
    public static String URL_CARRIER_LOGO = com.ralrivik.flightcgk.getFlightData.URL_CARRIER_LOGO;

    /**
     * Returns the string resource named after Text (lower case, spaces and "&" to "_", brackets
     * dropped, as getFlightData builds status names) plus LangSuffix ("" or "_id"), or Text itself
     * when no such resource exists.
     */
    public static String getLanguageValue(Context context, String Text, String LangSuffix) {
        String sName = Text.toLowerCase().replace(" ", "_").replace("&", "_").replace("(", "").replace(")", "") + LangSuffix;
        int iID = context.getResources().getIdentifier(sName, "string", context.getPackageName());
        if (iID == 0) {
            return Text;
        }
        return context.getResources().getString(iID);
    }
}
