/*
 * Static helpers shared by the app's activities. They format flight statuses, times, dates and
 * numbers; read and write string and int values in one private SharedPreferences file named after
 * the package; and drive the title, subtitle and progress bar inside the support action bar's
 * custom view. They also check network, free heap and external storage. Because every preference
 * helper uses that same file, getURLMain, getCurLang and the HTTP message helpers keep state
 * between calls through keys such as "url", "lang", "mid", "msg" and "msf".
 */
package com.ralrivik.flightcgk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static String URL_MAIN = "http://www.flightstats.com/go/weblet?guid=YOUR_FLIGHTSTATS_GUID&weblet=status&action=AirportFlightStatus&airportCode=CGK";
    public static String URL_DETAIL = "http://www.flightstats.com/go/Mobile/flightStatusByFlightExtendedDetails.do?id=(FLIGHT_ID)&airlineCode=(CARRIER_CODE)&flightNumber=(FLIGHT_NO)";
    public static String URL_MAIN_01 = "http://mirror-one.example/letsfly/";
    public static String URL_MAIN_02 = "http://mirror-two.example/letsfly/";
    public static String URL_MAIN_03 = "http://mirror-one.example/letsfly/";
    /**
     * LANGUAGE_SETTING is the preference key that getCurLang reads through getSettingValue; the
     * other short string constants are plain key or option names, and DEFAULT_TIMEZONE is a
     * TimeZone ID.
     */
    public static String LANGUAGE_SETTING = "lang";
    public static long AMOUNT_OF_REMAINING_RAM_TO_EXECUTE_GC = 200000;
    public static String SETTINGS_LISTVIEW_GROUP_BY = "gby";
    public static String SETTINGS_DATE_YESTERDAY = "dt1";
    public static String SETTINGS_DATE_TODAY = "dt2";
    public static String SETTINGS_DATE_TOMORROW = "dt3";
    public static String SETTINGS_DATE_SELECTED = "dt4";
    public static String SETTINGS_DATE_TIME_SELECTED = "dt5";
    public static String DEFAULT_TIMEZONE = "Asia/Jakarta";
    public static String OPTION_LOAD_FULL = "full";
    public static String SETTING_FIRST_TIME = "ft";
    public static String SETTING_AD_TYPE = "adtp";

    /**
     * Matching is case-sensitive and on substrings, so FlightStatus must already be uppercase.
     * Each English phrase is replaced by the uppercased getLanguageValue result for its key and
     * LangID, and the replacements run in sequence on the growing result.
     */
    public static String getStatusInLang(AppCompatActivity activity, String LangID, String FlightStatus) {
        String sResult = FlightStatus.replace("DELAYED BY", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "delayed_by", LangID).toUpperCase());
        sResult = sResult.replace("ON-TIME", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "on_time", LangID).toUpperCase());
        sResult = sResult.replace("CANCELLED", com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(activity, "cancelled", LangID).toUpperCase());
        return sResult;
    }

    public static String getWeekdayNameInLang(String DateValue) {
        // Replacements are case-sensitive and on substrings, so "Sun" is left untouched and
        // "MONDAY" becomes "SENINDAY".
        String sResult = DateValue.replace("SUN", "MINGGU").replace("MON", "SENIN").replace("TUE", "SELASA").replace("WED", "RABU").replace("THU", "KAMIS").replace("FRI", "JUMAT").replace("SAT", "SABTU");

        return sResult;
    }

    /**
     * With ResultType 1 the result is a suffix ("_id", or "" for English); with any other value it
     * is a code ("id" or "en"). An empty stored setting counts as English.
     */
    public static String getCurLang(AppCompatActivity activity, int ResultType) {

        String sLanguage = getSettingValue(activity, Utils.LANGUAGE_SETTING);
        String sResult = "en";
        // Any stored value other than the English language ID and the empty string selects the
        // non-English branch.
        if (!sLanguage.equalsIgnoreCase(activity.getResources().getString(R.string.language_english_id)) && !sLanguage.equals("")) {
            // bahasa indonesia
            if (ResultType == 1) {
                sResult = "_id";
            } else {
                sResult = "id";
            }
        } else {
            if (ResultType == 1) {
                sResult = "";
            }
        }

        return sResult;
    }

    /**
     * The manufacturer string is uppercased before matching, so only "SONY" in any case picks the
     * Sony resource; every other maker falls to the default resource.
     */
    public static String getAdMobDeviceID(AppCompatActivity act) {
        String sResult = "";
        String sBrand = Build.MANUFACTURER.toUpperCase();

        switch (sBrand) {
            case "SONY": {
                sResult = act.getResources().getString(R.string.ad_mob_test_device_sony);
                break;
            }
            default: {
                sResult = act.getResources().getString(R.string.ad_mob_test_device_lg_g2);
                break;
            }
        }

        return sResult;
    }

    public static String showFormattedValueWithDefaultNA(AppCompatActivity activity, String TimeValue) {
        String sResult = TimeValue;
        // A value that is blank or whitespace-only is replaced; any other value is returned
        // untrimmed. A null TimeValue throws NullPointerException.
        if (sResult.trim().equals("")) {
            sResult = activity.getResources().getString(R.string.default_na);
        }
        return sResult;
    }

    /**
     * Uppercases the value and turns an empty string into "N/A". When " AM" or " PM" is present
     * and splitting on spaces gives at least three parts, the second and third parts swap and any
     * later parts are dropped: "08:15 PM GMT" becomes "08:15 GMT PM".
     */
    public static String formatTimeSchedule(String TimeValue) {
        String sResult = TimeValue.toUpperCase();
        if (sResult.equals("") || sResult.equals("N/A")) {
            if (sResult.equals(""))
                sResult = "N/A";
        } else {
            if (sResult.indexOf(" AM") >= 0 || sResult.indexOf(" PM") >= 0) {
                String[] aResult = sResult.split(" ");
                if (aResult.length >= 3) {
                    sResult = aResult[0] + " " + aResult[2].trim() + " " + aResult[1].trim();
                }
            }
        }
        return sResult;
    }

    /**
     * Rotates through the mirror URLs, one step per call, and persists the next step under "url".
     * A stored "" or "01" returns URL_MAIN_02 and saves "02"; "02" returns URL_MAIN_03 and saves
     * "03"; any other value returns URL_MAIN_01 and saves "01".
     */
    public static String getURLMain(Context context) {
        String sResult = Utils.URL_MAIN_01;

        String sCurSetting = getSettingValue(context, "url");
        Log.i("log", "flight: cur setting: " + sCurSetting);
        String sSaveCurSetting = "";
        if (sCurSetting.equals("") || sCurSetting.equals("01")) {
            sResult = Utils.URL_MAIN_02;
            sSaveCurSetting = "02";
        } else if (sCurSetting.equals("02")) {
            sResult = Utils.URL_MAIN_03;
            sSaveCurSetting = "03";
        } else {
            sSaveCurSetting = "01";
        }
        // The next step is committed before returning, so the following call returns the next
        // mirror even if this request fails.
        Utils.setSettingValue(context, "url", sSaveCurSetting);


        return sResult;
    }

    /**
     * A trimmed value of "null" (any case) or "" yields DefaultValue unchanged. Any other value is
     * trimmed and each single quote is doubled for an SQL string literal, so "O'Hare" becomes
     * "O''Hare".
     */
    public static String parseJSONStringForSQL(String Value, String DefaultValue) {
        String sResult = "";
        if (Value.trim().toLowerCase().equals("null") || Value.trim().toLowerCase().equals("")) {
            sResult = DefaultValue;
        } else {
            sResult = Value.trim().replace("'", "''");
        }

        return sResult;
    }

    public static String getAppVersion(Context context) {
        String sVersion = "";
        try {
            // Any lookup failure is swallowed, and the method then returns "".
            sVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return sVersion;
    }

    public static int getSelectedMenu(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // Returns 0 when no menu has been saved yet.
        int iMenuSelected = prefs.getInt("menu", 0);
        return iMenuSelected;
    }

    public static void saveSelectedMenu(Context context, int Value) {
        SharedPreferences saveprefs = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(),
                context.MODE_PRIVATE);
        // commit() writes synchronously, so a following getSelectedMenu sees the value.
        saveprefs.edit().putInt("menu", Value).commit();
    }

    public static String getTodaysDate(String dateFormat) {
        final java.util.Date now = new java.util.Date();
        java.text.SimpleDateFormat sDateFormat = new java.text.SimpleDateFormat(
                dateFormat, Locale.getDefault());
        // The formatter is set to the device's default zone, so the result is the local wall-clock
        // time in the given pattern.
        sDateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        String sNow = sDateFormat.format(now);
        return sNow;
    }

    public static void setCustomViewWindowTitleCaption(
            AppCompatActivity oActivity, String newTitle, String subTitle) {

        // Needs the action bar's custom view to contain txtTitle and txtSubTitle. Any exception,
        // such as no action bar or a missing view, is swallowed and the title is left as it was.
        try {
            View vCustomView = oActivity.getSupportActionBar()
                    .getCustomView();
            TextView txtTitle = (TextView) vCustomView
                    .findViewById(R.id.txtTitle);
            TextView txtSubTitle = (TextView) vCustomView
                    .findViewById(R.id.txtSubTitle);

            txtTitle.setText(newTitle);
            // An empty subtitle hides the view with GONE, so the title takes the freed space; a
            // non-empty one makes it visible again.
            if (subTitle.equals("")) {
                txtSubTitle.setVisibility(View.GONE);
            } else {
                txtSubTitle.setVisibility(View.VISIBLE);
                txtSubTitle.setText(subTitle);
            }

            // The default font is applied to the whole root view, not only to the title.
            FontUtils.applyDefFont(oActivity, (ViewGroup) txtTitle.getRootView());

        } catch (Exception ex) {
        }
    }

    public static void setCustomViewWindowSubTitle(
            AppCompatActivity oActivity, String subTitle) {

        // Same contract as setCustomViewWindowSubTitle's sibling: errors are swallowed, and an
        // empty subTitle hides the view.
        try {
            View vCustomView = oActivity.getSupportActionBar()
                    .getCustomView();
            TextView txtSubTitle = (TextView) vCustomView
                    .findViewById(R.id.txtSubTitle);

            if (subTitle.equals("")) {
                txtSubTitle.setVisibility(View.GONE);
            } else {
                txtSubTitle.setVisibility(View.VISIBLE);
                txtSubTitle.setText(subTitle);
            }

            FontUtils.applyDefFont(oActivity, (ViewGroup) txtSubTitle.getRootView());

        } catch (Exception ex) {
        }
    }

    public static void setCustomViewMainWindowTitleCaption(
            AppCompatActivity oActivity, String newTitle) {

        // Changes only the title and leaves the subtitle's visibility untouched; failures are
        // swallowed.
        try {
            View vCustomView = oActivity.getSupportActionBar()
                    .getCustomView();
            TextView txtTitle = (TextView) vCustomView
                    .findViewById(R.id.txtTitle);
            txtTitle.setText(newTitle);

            FontUtils.applyDefFont(oActivity, (ViewGroup) txtTitle.getRootView());

        } catch (Exception ex) {
        }
    }

    public static String getCustomViewWindowSubTitle(
            AppCompatActivity oActivity) {

        String s = "";

        // Returns "" when the action bar, custom view or txtSubTitle is absent.
        try {
            View vCustomView = oActivity.getSupportActionBar()
                    .getCustomView();
            TextView txtTitle = (TextView) vCustomView
                    .findViewById(R.id.txtSubTitle);
            s = txtTitle.getText().toString();

        } catch (Exception ex) {
        }

        return s;
    }

    public static String getCustomViewWindowTitle(
            AppCompatActivity oActivity) {

        String s = "";

        // Returns "" when the action bar, custom view or txtTitle is absent.
        try {
            View vCustomView = oActivity.getSupportActionBar()
                    .getCustomView();
            TextView txtTitle = (TextView) vCustomView
                    .findViewById(R.id.txtTitle);
            s = txtTitle.getText().toString();

        } catch (Exception ex) {
        }

        return s;
    }

    public static void showHideProgressBarAction(
            AppCompatActivity oActivity, boolean showHide) {
        // Hiding uses GONE, not INVISIBLE, so the bar takes no layout space; failures are
        // swallowed.
        try {
            View vCustomView = oActivity.getSupportActionBar()
                    .getCustomView();
            ProgressBar prgBar = (ProgressBar) vCustomView
                    .findViewById(R.id.pbHeaderProgress);
            if (showHide) {
                prgBar.setVisibility(View.VISIBLE);
            } else {
                prgBar.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
        }
    }

    public static void setSettingValue(Context context, String SettingName,
                                       String Value) {
        // Each call commits synchronously. getSettingValue reads the same file, because both names
        // resolve to the package name.
        SharedPreferences saveprefs = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        saveprefs.edit().putString(SettingName, Value).commit();
    }

    public static String getSettingValue(Context context, String SettingName) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        // A missing key reads as "", which callers such as getURLMain and getCurLang treat as "not
        // set".
        String sValue = prefs.getString(SettingName, "");

        return sValue;
    }

    public static String getMessageOKContentForHttpRequest(Activity oActivity,
                                                           String compareStringID) {

        // Returns the stored "msg" only when the stored "mid" is non-empty and equals
        // compareStringID; otherwise it returns "". This means a message saved with an empty ID
        // can never be read back.
        SharedPreferences prefs = oActivity.getSharedPreferences(
                oActivity.getPackageName(), Context.MODE_PRIVATE);
        String sCurrentMessageID = prefs.getString("mid", "");

        if (!sCurrentMessageID.equals("")) {
            if (sCurrentMessageID.equals(compareStringID))
                return prefs.getString("msg", "");
            else
                return "";
        } else {
            return "";
        }

    }

    public static void setMessageContentForHttpRequest(Activity oActivity,
                                                       String MessageOKContent, String MessageFailContent,
                                                       String MessageID) {

        SharedPreferences saveprefs = oActivity.getSharedPreferences(
                oActivity.getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);
        // The three keys are committed separately, so a reader running between commits could see
        // the new text with the old "mid".
        saveprefs.edit().putString("msg", MessageOKContent).commit();
        saveprefs.edit().putString("msf", MessageFailContent).commit();
        saveprefs.edit().putString("mid", MessageID).commit();
    }

    public static String getMessageFailContentForHttpRequest(Activity oActivity,
                                                             String compareStringID) {

        // Mirrors getMessageOKContentForHttpRequest but returns the "msf" value.
        SharedPreferences prefs = oActivity.getSharedPreferences(
                oActivity.getPackageName(), Context.MODE_PRIVATE);
        String sCurrentMessageID = prefs.getString("mid", "");

        if (!sCurrentMessageID.equals("")) {
            if (sCurrentMessageID.equals(compareStringID))
                return prefs.getString("msf", "");
            else
                return "";
        } else {
            return "";
        }

    }

    /**
     * Expects a digit string laid out by position. Characters 0–1 are copied, 2–3 are a month
     * number turned into a three-letter name, 4–7 are copied, and 8–9 and 10–11 are joined with a
     * colon. For example, month "04" becomes "Apr". With withSecond, characters 12–13 are
     * appended, so the input must have 14 characters; shorter input throws
     * StringIndexOutOfBoundsException.
     */
    public static String formatDataDate(String dataDate, boolean withSecond) {

        String sResult = "";

        if (!dataDate.equals("")) {
            sResult = dataDate.substring(0, 2)
                    + "/"
                    + Utils.getMonthName(Integer.valueOf(dataDate.substring(2,
                    4)), true) + "/" + dataDate.substring(4, 8)
                    + " " + dataDate.substring(8, 10) + ":"
                    + dataDate.substring(10, 12);
            if (withSecond)
                sResult = sResult + ":" + dataDate.substring(12, 14);
        }

        return sResult;
    }

    /**
     * Parses dataDate with the sourceDate pattern and reformats it with resultFormatDate, both in
     * the default locale and zone. Any parse or format failure is swallowed and returns "".
     */
    public static String formatDate(String dataDate, String sourceDate, String resultFormatDate) {

        String sResult = "";
        String sDate = dataDate;
        SimpleDateFormat dtFormat = new SimpleDateFormat(sourceDate);
        try {
            Date dt = dtFormat.parse(sDate);
            SimpleDateFormat rstFormat = new SimpleDateFormat(resultFormatDate);
            sResult = rstFormat.format(dt);
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        return sResult;
    }

    public static long getCurrentMilliSeconds() {
        java.util.Date now = new java.util.Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        long startTime = calendar.getTimeInMillis();
        String sTemp = String.valueOf(startTime);
        // Replaces the last three digits with zeros to truncate to whole seconds, so 1234567
        // becomes 1234000.
        sTemp = sTemp.substring(0, sTemp.length() - 3) + "000";
        return Long.valueOf(sTemp);
    }

    public static String timeZone() {
        final Calendar calendar = Calendar.getInstance(
                TimeZone.getTimeZone("GMT"), Locale.getDefault());
        // A SimpleDateFormat formats in its own default zone, not the Calendar's GMT zone, so the
        // offset is the device's. For example, "+0700" is reshaped to "+07:00".
        final String timeZone = new SimpleDateFormat("Z").format(calendar
                .getTime());

        return timeZone.substring(0, 3) + ":" + timeZone.substring(3, 5);
    }

    /**
     * Months outside 1–12 give "". With abbreviate set, that empty string makes substring(0, 3)
     * throw StringIndexOutOfBoundsException.
     */
    public static String getMonthName(int iMonth, boolean abbreviate) {
        String sResult = "";
        switch (iMonth) {
            case 1: {
                sResult = "January";
                break;
            }
            case 2: {
                sResult = "February";
                break;
            }
            case 3: {
                sResult = "March";
                break;
            }
            case 4: {
                sResult = "April";
                break;
            }
            case 5: {
                sResult = "May";
                break;
            }
            case 6: {
                sResult = "June";
                break;
            }
            case 7: {
                sResult = "July";
                break;
            }
            case 8: {
                sResult = "August";
                break;
            }
            case 9: {
                sResult = "September";
                break;
            }
            case 10: {
                sResult = "October";
                break;
            }
            case 11: {
                sResult = "November";
                break;
            }
            case 12: {
                sResult = "December";
                break;
            }
            default: {
                break;
            }
        }

        if (abbreviate) {
            sResult = sResult.substring(0, 3);
        }

        return sResult;
    }

    public static String getDateDataTimeOnly(String dataDate) {

        String sResult = "";

        // Uses the same positional layout as formatDataDate, where characters 8–11 become "HH:mm";
        // input shorter than 12 characters throws.
        if (!dataDate.equals("")) {
            sResult = dataDate.substring(8, 10) + ":"
                    + dataDate.substring(10, 12);
        }

        return sResult;
    }

    /**
     * A value that does not parse as a double is formatted as 0. For example, in an English
     * locale, "1234.5" with "#,##0.00" gives "1,234.50", and "abc" gives "0.00".
     */
    public static String numberFormat(String Value, String formatNumber) {
        DecimalFormat formatter = new DecimalFormat(formatNumber);
        String s;
        try {
            double amount = Double.parseDouble(Value);

            s = formatter.format(amount);
        } catch (Exception ex) {
            s = formatter.format(0);
        }
        return s;
    }

    public static boolean isNetworkConnected(AppCompatActivity activity, boolean showAlertWhenFalse) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the presence of an active network is checked, not whether it is actually connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            if (showAlertWhenFalse) {
                // CustomMessageBox is configured through static fields, so activity, title and
                // text must all be set before show().
                CustomMessageBox.activity = activity;
                CustomMessageBox.popupTitle = activity.getResources().getString(R.string.title_no_network_error);
                CustomMessageBox.messageText = activity.getResources().getString(R.string.message_no_network);
                CustomMessageBox.show();
            }
            return false;
        } else
            return true;
    }

    public static String toTitleCase(String s) {
        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character
        // following to be capitalized
        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        // Characters are lowercased unless they follow a delimiter or start the string, so
        // "o'neil-smith" becomes "O'Neil-Smith". The test uses the character after case
        // conversion, which does not change the delimiters.
        for (char c : s.toCharArray()) {
            c = (capNext) ? Character.toUpperCase(c) : Character.toLowerCase(c);
            sb.append(c);
            capNext = (ACTIONABLE_DELIMITERS.indexOf((int) c) >= 0);
        }
        return sb.toString();
    }

    // fast method to check available memories (without call gc())
    public static long checkAvailMemory() {

        Runtime runtime = Runtime.getRuntime();
        // Reports free bytes within the heap the VM has already claimed, not the remaining room up
        // to the maximum heap size.
        return runtime.freeMemory();
    }

    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // Visible rows are returned as the ListView's own child. Other positions get a fresh view
        // from the adapter that is not attached to the list, so changing it does not update the
        // screen.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public static boolean isNumeric(String value) {
        boolean bResult = false;

        try {
            // Whatever Double.parseDouble accepts counts as numeric, including "NaN", "1e3" and
            // surrounding whitespace. A null value throws NullPointerException, which is not
            // caught.
            double dVal = Double.parseDouble(value);
            bResult = true;
        } catch (NumberFormatException numEx) {

        }

        return bResult;
    }

    /* Checks if external storage is available for read and write */
    private static int checkExternalMedia(){
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // The return code is 1 for readable and writable, 2 for read-only, and 0 for unavailable.
        if(mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
            return 1;
        }
        else if(mExternalStorageAvailable == true && mExternalStorageWriteable == false) {
            return 2;
        }
        else {
            return 0;
        }
    }

    /* To store data in external storage */
    public static String getAppDir(Context context) {
        String tempFolder;
        if(checkExternalMedia() == 1) {
            // Mounted writable storage gives an absolute path under the external storage root.
            // Otherwise the path is built from the DIRECTORY_DOWNLOADS name alone, so it is
            // relative.
            tempFolder = Environment.getExternalStorageDirectory()+"/"+context.getResources().getString(R.string.app_dir)+"/";
        }
        else {
            tempFolder = Environment.DIRECTORY_DOWNLOADS+"/"+context.getResources().getString(R.string.app_dir)+"/";
        }

        File tempdir = new File(tempFolder);
        if(!tempdir.exists()){
            try {
                tempdir.mkdirs();
            }
            catch (Exception e) {
            }
        }
        // Returns "" when the folder still is not a directory after mkdirs; on success the path
        // ends with "/".
        if(tempdir.isDirectory()==false){
            tempFolder = "";
        }
        return tempFolder;
    }
}
