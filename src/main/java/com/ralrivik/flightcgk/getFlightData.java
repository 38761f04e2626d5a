/*
 * Downloads one page of airport flight listings, copies the rows of its listing table into the
 * local tflight table, and reads that table back as a carrier-sorted, carrier-grouped list for the
 * caller. The constructor fixes the query parameters and status messages. onPreExecute shows
 * progress in the style chosen by iMessageShownAs. doInBackground fetches the page with Jsoup and
 * turns each row's links and time into an SQL insert. It then queries the table into DataFlight
 * objects, starting logo downloads into the shared BitmapMemoryCache on the UI thread, and
 * onPostExecute or onCancelled removes the progress again. The error flag and the message strings
 * are static, so every instance shares them.
 */
package com.ralrivik.flightcgk;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.AsyncDownloadImageListener;
import com.tonicartos.widget.stickygridheaders.BitmapMemoryCache;
import com.tonicartos.widget.stickygridheaders.DataFlight;
import com.tonicartos.widget.stickygridheaders.downloadImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** 
 * An async task to load flight data
 *  from a website.
*/
public class getFlightData extends AsyncTask<String, Integer, ArrayList<DataFlight>> {
    /**
     * Receives the result list and the bitmap cache in onPostExecute, and only while bRunning is
     * still set.
     */
    private AsyncTaskCompleteListenerArray callback;
    /**
     * Set by the constructor and cleared by onCancelled; onPostExecute checks it before showing
     * toasts in mode 2 and before calling back.
     */
    private boolean bRunning = false;
    /**
     * Prefix for carrier logo requests; doInBackground appends the carrier code and ".gif" to it.
     * It is public, static and not final, so any code can change it for all instances.
     */
    public static String URL_CARRIER_LOGO = "http://dem5xqcn61lj8.cloudfront.net/logos/";

    private AppCompatActivity oActivity;

    /**
     * Timestamp to the second, used as the key under which the constructor stores the completion
     * messages and onPostExecute looks them up again.
     */
    private String sMessageID = "";
    /**
     * Read from settings at construction and shown as the window subtitle once the modal dialog is
     * dismissed.
     */
    private String sDepartureArrivalTimeRange = "";
    private String[] aMessage;
    /**
     * Copied onto every DataFlight produced, including placeholder rows.
     */
    private int iDepartureOrArrival = 0;
    private ProgressDialog progressDialog;
    /**
     * Query-string suffix appended to Utils.URL_MAIN, built once in the constructor.
     */
    private String sExtraURLParameters = "";
    /**
     * Selects the progress style: 0 a modal dialog, 2 the action-bar progress bar and title
     * caption, 99 nothing at all.
     */
    private int iMessageShownAs = 0;
    /**
     * Shared logo cache, checked before each logo download and passed on to the callback.
     */
    private BitmapMemoryCache oBMC;

    /**
     * Static, so all instances share it and every new constructor call resets it; doInBackground
     * sets it when fetching or parsing fails.
     */
    private static boolean bError = false;

    /**
     * These are static like bError. Each constructor overwrites only those it has array entries
     * for and leaves the rest as an earlier task set them, so a message array of length 2 keeps
     * the previous error text, title and subtitle.
     */
    private static String sMessageTitle         = "";
    private static String sWindowSubTitle       = "";
    private static String sOriginWindowTitle    = "";
    private static String sMessageProgress      = "";
    private static String sMessageCompleteOK    = "";
    private static String sMessageCompleteError = "";
    //
    public getFlightData(AppCompatActivity activity, String[] message, int messageShownAs, AsyncTaskCompleteListenerArray cb, int departureOrArrival, String dateValue, int timeIndex, BitmapMemoryCache bmc) {
        oActivity               = activity;
        aMessage                = message;
        callback                = cb;
        iMessageShownAs         = messageShownAs;
        sMessageID              = Utils.getTodaysDate("yyyyMMddHHmmss");
        iDepartureOrArrival     = departureOrArrival;
        oBMC                    = bmc;
        //
        sExtraURLParameters    += "&airportQueryType=" + String.valueOf(departureOrArrival);
        // For departureOrArrival 1 and timeIndex 3 the suffix becomes
        // "&airportQueryType=1&airportQueryDate=" followed by dateValue and then
        // "&airportQueryTimePeriod=3".
        sExtraURLParameters    += "&airportQueryDate=" + dateValue;
        sExtraURLParameters    += "&airportQueryTimePeriod=" + String.valueOf(timeIndex);
        //
        sDepartureArrivalTimeRange  = Utils.getSettingValue(oActivity, Utils.SETTINGS_DATE_TIME_SELECTED);
        //
        bError                  = false;
        // bError is reset before bRunning is set, so a new task starts without an earlier task's
        // failure; onPostExecute reads both.
        bRunning                = true;
        //
        sMessageProgress        = message[0];
        // Message array order: progress text at 0, which must exist or the constructor throws,
        // then OK text, error text, title and window subtitle.
        if (message.length > 1) {
            sMessageCompleteOK      = message[1];
        }
        if (message.length > 2) {
            sMessageCompleteError   = message[2];
        }
        if (message.length > 3) {
            sMessageTitle           = message[3];
        }
        if (message.length > 4) {
            sWindowSubTitle         = message[4];
        }
        // Stores the OK and error texts under sMessageID; in mode 2 onPostExecute reads them back
        // by the same id to decide which toast to show.
        Utils.setMessageContentForHttpRequest(oActivity, sMessageCompleteOK, sMessageCompleteError, sMessageID);
    }
    //
    @Override
    protected void onPreExecute() {
        // Code to run on the UI thread before doInBackground(Params...).
        // Here you can pop a modal progress bar, or show a non-modal one
        // depending on your preference and UI design

        //
        if (Utils.checkAvailMemory() <= Utils.AMOUNT_OF_REMAINING_RAM_TO_EXECUTE_GC)
            Runtime.getRuntime().gc();

        // progress dialog
        if (iMessageShownAs == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(oActivity);
            View v = layoutInflater.inflate(R.layout.progress_dialog, null);
            //
            TextView txtMessage = (TextView) v.findViewById(R.id.txvMessage);
            TextView txtTitle = (TextView) v.findViewById(R.id.txvPopupTitle);
            //
            txtMessage.setText(sMessageProgress);
            txtTitle.setText(oActivity.getResources().getString(R.string.app_name));
            //
            progressDialog = new ProgressDialog(new ContextThemeWrapper(oActivity, R.style.CustomDialogTheme02));
            //
            progressDialog.setIndeterminate(true);
            // Not cancelable, so it stays up until onPostExecute or onCancelled dismisses it.
            progressDialog.setCancelable(false);
            // The custom view is set after show(), since ProgressDialog builds its own layout when
            // first shown and would replace a view set earlier.
            progressDialog.show();
            //
            progressDialog.setContentView(v);
            //
            FontUtils.applyDefFont(oActivity, (ViewGroup)txtMessage.getRootView());
        }
        //
        if (iMessageShownAs == 1) {
            String[] aStatusMessage = new String[]{sMessageProgress};
        }
        //
        if (iMessageShownAs == 2) {
            // The current title is saved first so that onPostExecute and onCancelled can restore
            // it, with sWindowSubTitle as caption, after the progress text has replaced it.
            Utils.showHideProgressBarAction(oActivity, true);
            sOriginWindowTitle  = Utils.getCustomViewWindowTitle(oActivity);
            Utils.setCustomViewWindowTitleCaption(oActivity, sOriginWindowTitle, sMessageProgress);
        }
        //
        if (iMessageShownAs == 99) {
            // nothing to do at this point...
        }
    }

    //
    /** The system calls this to perform work in a worker thread and
      * delivers it the parameters given to AsyncTask.execute() */
    @Override
    protected ArrayList<DataFlight> doInBackground(String... para) {
        String sSQL;
        //
        ArrayList<DataFlight> aData = new ArrayList<>();
        //
        int iRecreateTable  = 1;
        boolean bReIndex    = true;
        boolean bDataFound  = false;
        //
        String sLang = Utils.getCurLang(oActivity,1);
        //
        SQLiteDatabase oDB = oActivity.openOrCreateDatabase(DB.DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // Opens or creates the database and lets DB.checkDB prepare it, with the recreate flag 1
        // and reindexing on, before any insert; the connection is closed at the end of this
        // method.
        DB.checkDB(oDB, iRecreateTable, bReIndex);

        //
        String sURL = Utils.URL_MAIN + sExtraURLParameters;
        //
        try {
            // Blocking network fetch, allowed here because doInBackground runs off the UI thread;
            // an IOException jumps to the catch below.
            Document doc = Jsoup.connect(sURL).get();
            Elements eTable = doc.getElementsByTag("table");
            //
            for (Element eTbl : eTable) {
                // Only the first table whose class attribute equals "tablelistingtable", ignoring
                // case, is read; the break after its rows ends the search.
                if (eTbl.hasAttr("class")) {
                    if (eTbl.attr("class").toLowerCase().equals("tablelistingtable")) {
                        Elements eTRs = eTbl.getElementsByTag("tr");
                        //
                        boolean bTableHeader = true;
                        for (Element eTR : eTRs) {

                            // The first tr is taken as the header and skipped. Every later row
                            // needs at least five cells, with a link in the first and third, or
                            // child() throws IndexOutOfBoundsException and parsing stops at that
                            // row.
                            if (bTableHeader) {
                                bTableHeader = false;
                            } else {
                                String sAirPort = "";
                                String sFlightID = "";
                                String sCarrierCode = "";
                                //
                                sAirPort = eTR.child(2).child(0).attr("href").toLowerCase();
                                //
                                if (sAirPort.indexOf("airportcode=") >= 0) {
                                    if (sAirPort.indexOf("&") >= 0) {

                                        // The airport code is the text between "airportcode=" and
                                        // the first "&", upper-cased: "...airportcode=abc&x=1"
                                        // slices to "AIRPORTCODE=ABC", and the part after "="
                                        // gives "ABC". If either marker is missing, the whole
                                        // lower-cased href is kept.
                                        sAirPort = sAirPort.substring(sAirPort.indexOf("airportcode="), sAirPort.indexOf("&")).toUpperCase();
                                        sAirPort = sAirPort.substring(sAirPort.indexOf("=") + 1);
                                    }
                                }
                                // flightid
                                sFlightID = eTR.child(0).child(0).attr("href").toLowerCase();
                                //
                                if (sFlightID.indexOf("id=") >= 0) {
                                    if (sFlightID.indexOf("&") >= 0) {
                                        //
                                        sFlightID = sFlightID.substring(sFlightID.indexOf("id="), sFlightID.indexOf("&"));
                                        sFlightID = sFlightID.substring(sFlightID.indexOf("=") + 1);
                                    }
                                }

                                // carrier
                                sCarrierCode = eTR.child(0).child(0).attr("href").toLowerCase();
                                // The carrier code lies between "airlinecode=" and
                                // "&flightnumber", so "...airlinecode=xy&flightnumber=12" gives
                                // "XY". If "&flightnumber" is absent, the whole lower-cased href
                                // stays as the code.
                                if (sCarrierCode.indexOf("airlinecode=") >= 0) {
                                    if (sCarrierCode.indexOf("&flightnumber") >= 0) {
                                        //
                                        sCarrierCode = sCarrierCode.substring(sCarrierCode.indexOf("airlinecode="), sCarrierCode.indexOf("&flightnumber")).toUpperCase();
                                        sCarrierCode = sCarrierCode.substring(sCarrierCode.indexOf("=") + 1);
                                    }
                                } else {
                                    // if there was no airline code shown in the link
                                    String[] aCC = sCarrierCode.split("/");
                                    if (aCC.length >= 5) {
                                        sCarrierCode = aCC[4].toUpperCase().trim();
                                    }
                                    if (aCC.length >= 10) {
                                        sFlightID = aCC[9].trim();
                                        if (sFlightID.indexOf("?") > 0) {
                                            sFlightID = sFlightID.split("\\?")[0];
                                        }
                                    }
                                }
                                // compute the time range to display with the flight time.
                                String sTimeRange = "";
                                // 12-hour schedule times such as "9:30 AM" get a display range;
                                // times without AM or PM leave sTimeRange empty.
                                String sTimeSchedule = eTR.child(3).text();
                                String sPaddingTime = "";

                                //
                                if (sTimeSchedule.indexOf("AM") >= 0 || sTimeSchedule.indexOf("PM") >= 0) {
                                    // The suffix becomes "PM" only when " PM" with its leading
                                    // space is found.
                                    String sTimeSuffix = "AM";
                                    if (sTimeSchedule.indexOf(" PM") >= 0) {
                                        sTimeSuffix = "PM";
                                    }
                                    //
                                    String sFlightTimeStart = sTimeSchedule.replace(" " + sTimeSuffix, "");
                                    // right handed
                                    if (sFlightTimeStart.trim().length() <= 4) {
                                        // A time of four characters or fewer, such as "9:30", gets
                                        // a leading "0" in the stored flighttime ("09:30 AM"), so
                                        // the text sort on flighttime below puts it before "10:00
                                        // AM".
                                        sPaddingTime = "0";
                                    }

                                    //
                                    int nTimeRangeStart = Integer.valueOf(sFlightTimeStart.split(":")[0]);
                                    //
                                    if (nTimeRangeStart == 12 && sTimeSuffix == "AM") {
                                        // The 12 AM hour is handled apart: exactly "12:00 AM"
                                        // gives "12:00 AM - 12:59 AM", and any other 12 AM time
                                        // such as "12:30 AM" gives "11:00 PM - 12:00 AM".
                                        if (sTimeSchedule.equals("12:00 AM")) {
                                            sTimeRange = "12:00 AM - 12:59 AM";
                                        } else {
                                            sTimeRange = "11:00 PM - 12:00 AM";
                                        }

                                    } else {
                                        //
                                        int nTimeRangeEnd = nTimeRangeStart;
                                        String sTimeRangeEndSuffix = sTimeSuffix;
                                        // By default the range runs from the flight's own hour to
                                        // :59 of that hour.
                                        String sMinsTimeRangeEnd = "59";
                                        //
                                        if ((nTimeRangeEnd + 1) % 3 == 0) {
                                            // For hours 2, 5, 8 and 11 the range ends on the next
                                            // full hour instead: "2:45 PM" gives "02:00 PM - 03:00
                                            // PM". Other hours stay within the hour, so "9:30 AM"
                                            // gives "09:00 AM - 09:59 AM".
                                            nTimeRangeEnd++;
                                            sMinsTimeRangeEnd = "00";
                                            //
                                            if (nTimeRangeEnd == 12) {
                                                // Comparing with == works here because sTimeSuffix
                                                // only ever holds one of the interned literals.
                                                // "11:15 AM" reaches 12 and flips to "11:00 AM -
                                                // 12:00 PM".
                                                if (sTimeSuffix == "AM") {
                                                    sTimeRangeEndSuffix = "PM";
                                                } else {
                                                    sTimeRangeEndSuffix = "AM";
                                                }
                                            }
                                        } else {
                                            // Hours above 12 are folded into 12-hour form.
                                            if (nTimeRangeEnd > 12) {
                                                nTimeRangeEnd -= 12;
                                            }
                                        }
                                        // %02d zero-pads both hours, and the start minutes are
                                        // always ":00".
                                        sTimeRange = String.format("%02d", nTimeRangeStart) + ":00 " + sTimeSuffix + " - " + String.format("%02d", nTimeRangeEnd) + ":" + sMinsTimeRangeEnd + " " + sTimeRangeEndSuffix;
                                    }
                                }
    
                                //
                                sSQL = "INSERT INTO tflight (flightid, flightno, carriercode, carrier, airportcode, originordestination, flightstatus, flighttime, flighttimerange)";
                                // Each value passes through Utils.parseJSONStringForSQL, with "0"
                                // as second argument for id, number and time and "" for the rest,
                                // before being quoted. The cells map as: first (with "^" removed)
                                // to number, second to carrier, third to origin or destination,
                                // fourth (with padding) to time, fifth to status.
                                sSQL += " VALUES ('" + Utils.parseJSONStringForSQL(sFlightID, "0") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(eTR.child(0).text().replace("^", ""), "0") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(sCarrierCode, "") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(eTR.child(1).text(), "") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(sAirPort, "") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(eTR.child(2).text(), "") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(eTR.child(4).text(), "") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(sPaddingTime + eTR.child(3).text(), "0") + "'";
                                sSQL += ", '" + Utils.parseJSONStringForSQL(sTimeRange, "") + "' )";

                                // Each row is inserted as soon as it is parsed, so rows before a
                                // failing row stay in the table.
                                oDB.execSQL(sSQL);

                                //
                                bDataFound  = true;
                            }
                        }
                        //
                        break;
                    }
                }
            }
            //
            if (!bDataFound) {
                // Reached when no listing table or no data row was found. FlightID "-1" and
                // GroupingID 0 set the placeholder apart from real rows, whose grouping ids start
                // at 1.
                DataFlight oData = new DataFlight();
                oData.DepartureOrArrival = iDepartureOrArrival;
                oData.FlightID = "-1";
                oData.FlightNo = oActivity.getResources().getString(R.string.message_oops);
                oData.OriginOrDestination = oActivity.getResources().getString(R.string.message_oops_line_2);
                oData.Carrier = oActivity.getResources().getString(R.string.oops);
                oData.GroupingName = oActivity.getResources().getString(R.string.oops);
                oData.GroupingID = 0;
                //
                aData.add(oData);
            }

        } catch (IOException | IndexOutOfBoundsException e) {
            // A network or parse failure in Jsoup, or a row without the expected cells or links,
            // yields the same placeholder row and ends the task as failed. The stored rows are
            // then still read below.
            bError = true;
            DataFlight oData = new DataFlight();
            oData.DepartureOrArrival = iDepartureOrArrival;
            oData.FlightID = "-1";
            oData.FlightNo = oActivity.getResources().getString(R.string.message_oops);
            oData.OriginOrDestination = oActivity.getResources().getString(R.string.message_oops_line_2);
            oData.Carrier = oActivity.getResources().getString(R.string.oops);
            oData.GroupingName = oActivity.getResources().getString(R.string.oops);
            oData.GroupingID = 0;
            //
            aData.add(oData);
        }

        //
        sSQL = "SELECT * FROM tflight ORDER BY carrier, flighttime, flightno";
        // Reads the whole tflight table, not only this run's inserts, and also runs after a
        // failure, so the result can hold the placeholder followed by stored rows. Sorting by
        // carrier first keeps each carrier's rows contiguous for the grouping below.
        Cursor cursor = oDB.rawQuery(sSQL, null);
        //
        if (cursor != null) {
            int iLength = cursor.getCount();
            int iFirstBlock = 0;
            int iIndex = 0;
            long lGroupingID = 0;
            String sGroupingCheck = "";
            //
            if (iLength > 0) {
                Random r = new Random();
                if (iLength >= 50) {
                    iFirstBlock = (int) Math.floor(iLength / 2);
                    iIndex = r.nextInt(iFirstBlock - 1) + 1;
                    iIndex = r.nextInt(iLength - (iFirstBlock + 1)) + (iFirstBlock + 1);
                } else if (iLength > 10) {
                    iIndex = r.nextInt(iLength - 1) + 1;
                }
                //
                cursor.moveToFirst();
                //
                for (int i = 0; i < iLength; i++) {
                    // A fresh local per row, so the Runnable below captures this row's carrier
                    // code rather than a later one.
                    DataFlight oData = new DataFlight();
                    oData.DepartureOrArrival = iDepartureOrArrival;
                    oData.FlightID = cursor.getString(cursor.getColumnIndex("flightid"));
                    oData.FlightNo = cursor.getString(cursor.getColumnIndex("flightno"));
                    oData.CarrierCode = cursor.getString(cursor.getColumnIndex("carriercode"));
                    oData.Carrier = cursor.getString(cursor.getColumnIndex("carrier"));
                    oData.OriginOrDestination = cursor.getString(cursor.getColumnIndex("originordestination"));
                    oData.AirportCode = cursor.getString(cursor.getColumnIndex("airportcode"));
                    oData.FlightTime = cursor.getString(cursor.getColumnIndex("flighttime"));
                    //
                    if (oBMC.getBitmapFromMemCache(oData.CarrierCode) == null) {
                        // The download is started through runOnUiThread because AsyncTask.execute
                        // must be called on the main thread. The row is returned without waiting
                        // for its logo.
                        oActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new downloadImage(null, oData.CarrierCode, oActivity, oBMC, new AsyncDownloadImageListener() {
                                    @Override
                                    public void onTaskComplete(Bitmap bMap, BitmapMemoryCache bmc) {
                                        // Stores the bitmap under the carrier code, the key that
                                        // is checked before later downloads.
                                        bmc.addBitmapToMemoryCache(oData.CarrierCode, bMap);
                                    }
                                }).execute(new String[]{URL_CARRIER_LOGO + oData.CarrierCode + ".gif"});
                            }
                        });
                    }
                    //
                    String sFlightStatus = cursor.getString(cursor.getColumnIndex("flightstatus"));

                    //
                    if (sLang.equals("")) {
                        // With sLang empty the English text is kept, and only "Delayed" is
                        // wrapped, becoming "(Delayed)".
                        sFlightStatus = sFlightStatus.replace("Delayed", "(Delayed)");
                    } else {
                        try {
                            // Otherwise the status becomes a resource name: lower-cased, spaces
                            // and "&" changed to "_", parentheses dropped and sLang appended, so
                            // "En Route" becomes "en_route" plus sLang. An unknown name yields
                            // identifier 0, getString then throws, and the English text stays.
                            sFlightStatus = oActivity.getResources().getString(oActivity.getResources().getIdentifier(sFlightStatus.toLowerCase().replace(" ", "_").replace("&", "_").replace("(", "").replace(")", "") + sLang, "string", oActivity.getPackageName()));
                        } catch (Exception e) {
                            // nothing to do here, sFlightStatus will stay in English.
                        }
                    }
                    oData.FlightStatus = sFlightStatus;
                    // For example, a carrier name with code XY gives "Name (XY)".
                    oData.GroupingName = cursor.getString(cursor.getColumnIndex("carrier")) + " (" + cursor.getString(cursor.getColumnIndex("carriercode")) + ")";
                    //
                    if (!cursor.getString(cursor.getColumnIndex("carrier")).equals(sGroupingCheck)) {
                        // A new group id starts whenever the carrier name differs from the
                        // previous row, so carriers A, A, B get ids 1, 1, 2.
                        sGroupingCheck = cursor.getString(cursor.getColumnIndex("carrier"));
                        lGroupingID++;
                    }
                    //
                    oData.GroupingID = lGroupingID;
                    //
                    aData.add(oData);
                    //
                    cursor.moveToNext();
                }
            }
        }

        // Closes the cursor and then the database; any failure here is ignored so the list is
        // still returned.
        try {
            cursor.close();
            oDB.close();
        } catch (Exception e) {
            //
        } catch (Throwable e) {
            //
        }

        //
        return aData;
    }

    @Override
    protected void onCancelled() {
        // Clearing bRunning on cancel suppresses the toasts and the callback in onPostExecute. The
        // progress shown in onPreExecute is taken down here, since onPostExecute does not run.
        bRunning = false;
        // progressDialog exists only in mode 0, which is why the mode is tested before isShowing.
        if (iMessageShownAs == 0 && progressDialog.isShowing()) progressDialog.dismiss();
        if (iMessageShownAs == 2) {
            Utils.showHideProgressBarAction(oActivity, false);
            Utils.setCustomViewWindowTitleCaption(oActivity, String.valueOf(sOriginWindowTitle), sWindowSubTitle);
        }
    }

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground()
     */
    @Override
    protected void onPostExecute(ArrayList<DataFlight> aResult) {
        // remove progress messages.
        if (iMessageShownAs == 0) {
            // If the dialog is no longer showing, neither the subtitle nor the error box is set.
            if (progressDialog.isShowing()) {
                Log.i("log", "on post showing");
                //
                try {
                    // Dismissal and the subtitle share one try, so a failure in either is only
                    // logged and the error box below still runs.
                    progressDialog.dismiss();
                    //
                    Utils.setCustomViewWindowSubTitle(oActivity, sDepartureArrivalTimeRange);
                } catch (Exception ex) {
                    Log.i("log", "on post showing error: " + ex.getMessage());
                }

                // The error box appears only after a failure and only when an error text was
                // given.
                if (bError && !sMessageCompleteError.equals("")) {
                    CustomMessageBox.activity = oActivity;
                    CustomMessageBox.popupTitle = sMessageTitle;
                    CustomMessageBox.messageText = sMessageCompleteError;
                    CustomMessageBox.show();
                }
            } else {
                Log.i("log", "on post NOT showing");
            }
        }
        //
        if (iMessageShownAs == 1) {
            if (!bError) {
                String[] aStatusMessage = new String[]{sMessageCompleteOK, "progressbar_off"};
            } else {
                if (sMessageCompleteError.equals("")) {
                   sMessageCompleteError = "";
                }
                String[] aStatusMessage = new String[]{sMessageCompleteError, "progressbar_off"};
            }
        }
        //
        if (iMessageShownAs == 99) {
            boolean bActivityRunning = true;
        }
        //
        if (iMessageShownAs == 2) {
            boolean bActivityRunning = true;

            //
            if (bActivityRunning) {
                try {
                    // In mode 2 the progress indicators are turned off and the saved title is
                    // restored with sWindowSubTitle before any toast.
                    oActivity.setProgressBarIndeterminateVisibility(false);
                    Utils.showHideProgressBarAction(oActivity, false);
                    Utils.setCustomViewWindowTitleCaption(oActivity, String.valueOf(sOriginWindowTitle), sWindowSubTitle);
                    //
                    if (bError && bRunning) {
                        // The error toast shows sMessageCompleteError only when the stored fail
                        // message for sMessageID is non-empty. The OK toast shows the stored OK
                        // text instead, and neither appears after cancellation.
                        if (!Utils.getMessageFailContentForHttpRequest(oActivity, sMessageID).equals("")) {
                            Toast.makeText(oActivity, sMessageCompleteError, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String sMessageOk = Utils.getMessageOKContentForHttpRequest(oActivity, sMessageID);
                        if (!sMessageOk.equals("") && bRunning) {
                            Toast.makeText(oActivity, sMessageOk, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    //
                }
            }
        }

        try {
            // The callback receives the list even when bError is set, with the placeholder row
            // marking the failure; an exception thrown by the callback is swallowed.
            if (bRunning)
                callback.onTaskComplete(aResult, oBMC);
        } catch (Exception e) {
            //
        }
    }
}
