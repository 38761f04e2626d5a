/*
 * Downloads one flight's detail page on a background thread, scrapes it with Jsoup into a single
 * DataFlight, and passes the list to an AsyncTaskCompleteListenerArray. The constructor fills the
 * placeholders of Utils.URL_DETAIL and stores the progress and completion texts. onPreExecute
 * shows progress according to iMessageShownAs, and doInBackground walks the page's div elements by
 * class name, with local flags that track whether it is in the departure or arrival section.
 * onPostExecute, or onCancelled after a cancel, removes the progress and reports the outcome; the
 * listener is called only while bRunning is still true. The message strings and the error flag are
 * static, so every instance shares them and the most recently constructed task sets them.
 */
package com.ralrivik.flightcgk;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.BitmapMemoryCache;
import com.tonicartos.widget.stickygridheaders.DataFlight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The String parameters given to execute are not read by doInBackground. The result list holds one
 * DataFlight after a successful fetch and is empty after an IOException.
 */
public class getFlightDetail extends AsyncTask<String, Integer, ArrayList<DataFlight> > {
    /**
     * Called once from onPostExecute, and only while bRunning is true, with the scraped list and
     * oBMC.
     */
    private AsyncTaskCompleteListenerArray callback;
    private AppCompatActivity oActivity;
    private ProgressDialog progressDialog;
    /**
     * Set true by the constructor and cleared by onCancelled; onPostExecute checks it before
     * showing toasts and before calling the listener.
     */
    private boolean bRunning = false;
    /**
     * Static, so its value is shared by every instance. The constructor resets it, doInBackground
     * sets it on an IOException, and onPostExecute reads it to choose between the success and
     * error reporting.
     */
    private static boolean bError = false;
    /**
     * Passed through to the listener as the second argument of onTaskComplete.
     */
    private BitmapMemoryCache oBMC;
    private String[] aMessage;
    /**
     * Selects how progress and results are shown: 0 uses a custom progress dialog plus a message
     * box on error, 2 uses the action-bar progress indicator, a window caption and toasts.
     */
    private int iMessageShownAs;
    /**
     * Key under which the constructor registers the OK and error texts with Utils; onPostExecute
     * in mode 2 looks them up again by this key. It comes from the current time to the second, so
     * two tasks created in the same second get the same key.
     */
    private String sMessageID = "";
    private String sURL = "";
    private static String sMessageTitle = "";
    private static String sWindowSubTitle = "";
    /**
     * Caption captured in onPreExecute mode 2 before the progress text replaces it, and passed
     * back to Utils when progress ends or the task is cancelled.
     */
    private static String sOriginWindowTitle = "";
    private static String sMessageProgress = "";
    private static String sMessageCompleteOK = "";
    /**
     * Like the other static strings above, these keep the value from the last constructor that
     * supplied them, starting from "".
     */
    private static String  sMessageCompleteError = "";

    /**
     * ProgressDialogMessage must be non-null and hold at least one entry, since element 0 is read
     * unconditionally. Entries map by position: 0 progress text, 1 success text, 2 error text, 3
     * message-box title, 4 window subtitle. A shorter array leaves the missing static fields
     * unchanged; a three-entry array, for example, sets progress, OK and error while title and
     * subtitle keep whatever an earlier task stored.
     */
    public getFlightDetail(AppCompatActivity activity, String[] ProgressDialogMessage
                          , int MessageShownAs
                          , AsyncTaskCompleteListenerArray cb, String FlightID, String FlightNo, String CarrierCode
                          ) {
        oActivity = activity;
        aMessage = ProgressDialogMessage;
        callback = cb;
        iMessageShownAs = MessageShownAs;
        sMessageID = Utils.getTodaysDate("yyyyMMddHHmmss");
        sURL = Utils.URL_DETAIL;
        // String.replace substitutes every occurrence of each placeholder; a null FlightID,
        // FlightNo or CarrierCode makes replace throw a NullPointerException here.
        sURL = sURL.replace("(FLIGHT_ID)", FlightID);
        sURL = sURL.replace("(FLIGHT_NO)", FlightNo);
        sURL = sURL.replace("(CARRIER_CODE)", CarrierCode);
        // Reset on each construction because the static flag would otherwise still hold the result
        // of an earlier task.
        bError = false;
        bRunning = true;
        sMessageProgress = aMessage[0];
        if (aMessage.length > 1) {
            sMessageCompleteOK = aMessage[1];
        }
        if (aMessage.length > 2) {
            sMessageCompleteError = aMessage[2];
        }
        if (aMessage.length > 3) {
            sMessageTitle = aMessage[3];
        }
        if (aMessage.length > 4) {
            sWindowSubTitle = aMessage[4];
        }
        // Registers the completion texts under sMessageID so onPostExecute can fetch them by the
        // same key.
        Utils.setMessageContentForHttpRequest(oActivity, sMessageCompleteOK, sMessageCompleteError, sMessageID);
    }

    @Override
    protected void onPreExecute() {

        // Requests a garbage collection before the page is downloaded when Utils reports available
        // memory at or below its threshold.
        if (Utils.checkAvailMemory() <= Utils.AMOUNT_OF_REMAINING_RAM_TO_EXECUTE_GC) {
            Runtime.getRuntime().gc();
        }
        // Mode 0: the dialog is non-cancelable, so the user cannot close it; it is dismissed in
        // onPostExecute or onCancelled. The custom view is set after show(), replacing the default
        // progress layout.
        if (iMessageShownAs == 0) {
            View viewLayout = LayoutInflater.from(oActivity).inflate(R.layout.progress_dialog, null);
            TextView txtMessage = (TextView) viewLayout.findViewById(R.id.txvMessage);
            TextView txtTitle = (TextView) viewLayout.findViewById(R.id.txvPopupTitle);
            txtMessage.setText(sMessageProgress);
            txtTitle.setText("" + oActivity.getResources().getString(R.string.app_name));

            progressDialog = new ProgressDialog(new ContextThemeWrapper(oActivity, R.style.CustomDialogTheme02));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(viewLayout);

            // Applies the default font to the whole dialog view tree, reached through the root
            // view of the message TextView.
            FontUtils.applyDefFont(oActivity, (ViewGroup) txtMessage.getRootView());

        }
        if (iMessageShownAs == 1) {
            String[] aStatusMessage = new String[]{sMessageProgress};
        }
        // Mode 2: the current caption is stored before the progress text is set, so that it can be
        // given back afterwards.
        if (iMessageShownAs == 2) {
            Utils.showHideProgressBarAction(oActivity, true);
            sOriginWindowTitle = Utils.getCustomViewWindowTitle(oActivity);
            Utils.setCustomViewWindowTitleCaption(oActivity, sOriginWindowTitle, sMessageProgress);
        }
        if (iMessageShownAs == 99) {
        }

    }

    /**
     * Fills one DataFlight from the whole page. Jsoup's getElementsByTag searches the element
     * itself and all its descendants, so nested divs are visited by several of the loops below,
     * and fields matched more than once are overwritten or guarded by the found flags.
     */
    @Override
    protected ArrayList<DataFlight> doInBackground(String... para) {

        ArrayList<DataFlight> aData = new ArrayList<DataFlight>();

        try {
            // Blocking network call; an IOException from here skips straight to the catch, and the
            // list stays empty.
            Document doc = Jsoup.connect(sURL).get();
            Elements eTable = doc.getElementsByTag("div");
            // Compared with "_id" below to decide whether weekday names are converted through
            // Utils.getWeekdayNameInLang.
            String sLang = Utils.getCurLang(oActivity, 1);
            // True until a date header containing "arrive" is seen. After that, matched values go
            // into the arrival fields, and later "whitecontentbox whitecontentboxlink" blocks are
            // skipped entirely by the check on bDeparture.
            boolean bDeparture = true;
            // 0 means scheduled, 1 actual and 2 estimated. It is set by the most recent
            // gate/runway header and selects which time field the next value fills; it persists
            // across blocks and starts as scheduled.
            int iScheduledActual = 0;
            boolean bGateFound = false;
            boolean bTerminalFound = false;
            boolean bBaggageFound = false;
            // 0 gate, 1 terminal, 2 baggage, taken from the latest label div and used to route the
            // following value div.
            int iGateTerminalBaggage = 0;
            // -1 means no pending label, 0 duration, 1 equipment. A label sets it and the next
            // value div consumes it.
            int iDurationEquipment = -1;

            // A single object receives every field found anywhere on the page.
            DataFlight oData = new DataFlight();
            for (Element eTbl : eTable) {
                if (eTbl.hasAttr("class")) {
                    // Exact match after lowercasing, so only a div whose whole class attribute is
                    // this one word enters this branch; the two-class link box is handled
                    // separately below.
                    if (eTbl.attr("class").toLowerCase().equals("whitecontentbox")) {

                        Elements eDivHeader = eTbl.getElementsByTag("div");
                        for (Element eDivH : eDivHeader) {
                            if (eDivH.hasAttr("class")) {
                                // Each matching div overwrites the previous value, so the last one
                                // on the page wins.
                                if (eDivH.attr("class").toLowerCase().equals("flightlastupdated")) {
                                    oData.DataLastUpdated = eDivH.text();
                                }

                                // A "Duration" label followed by a value div stores that value in
                                // FlightDuration and resets the state to -1. A second value div
                                // without a new label is therefore ignored, and any other label
                                // text also resets to -1.
                                if (eDivH.attr("class").toLowerCase().equals("extendeddetailsmoreinfolabel")) {
                                    if (eDivH.text().toLowerCase().trim().equals("duration")) {
                                        iDurationEquipment = 0;
                                    } else if (eDivH.text().toLowerCase().trim().equals("equipment")) {
                                        iDurationEquipment = 1;
                                    } else {
                                        iDurationEquipment = -1;
                                    }
                                }
                                if (eDivH.attr("class").toLowerCase().equals("extendeddetailsmoreinfovalue")) {
                                    if (iDurationEquipment == 0 || iDurationEquipment == 1) {
                                        if (iDurationEquipment == 0) { // duration
                                            oData.FlightDuration = eDivH.text();
                                        }
                                        if (iDurationEquipment == 1) { // equipment
                                            oData.PlaneType = eDivH.text();
                                        }
                                        iDurationEquipment = -1;
                                    }
                                }

                            } else {
                                // Divs without a class attribute are searched for the status and
                                // delay spans; as with the other fields, the last match wins.
                                Elements eSpans = eDivH.getElementsByTag("span");
                                for (Element eSpan : eSpans) {
                                    if (eSpan.hasAttr("class")) {
                                        if (eSpan.attr("class").toLowerCase().equals("flightstatustype")) {
                                            oData.FlightStatus = eSpan.text();
                                        }
                                        if (eSpan.attr("class").toLowerCase().equals("flightstatusdelay")) {
                                            oData.FlightStatusPunctuality = eSpan.text();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Exact match on the full two-class string, and only while still on the
                    // departure side, so no link box after the one that held the arrival header is
                    // parsed.
                    if (eTbl.attr("class").toLowerCase().equals("whitecontentbox whitecontentboxlink") && bDeparture) {
                        // outer div content
                        Elements eTRs = eTbl.getElementsByTag("div");
                        for (Element eTR : eTRs) {
                            if (eTR.hasAttr("class")) {
                                if (eTR.attr("class").toLowerCase().equals("whitecontentboxlinkinnerdiv")) {
                                    Elements eDivChildrens = eTR.getElementsByTag("div");
                                    // Starts at 0 for each inner div and toggles after every
                                    // gate/runway value, so values alternate gate time, runway
                                    // time, gate time, and so on.
                                    int iGateOrRunway = 0;
                                    for (Element eDivC : eDivChildrens) {
                                        if (eDivC.hasAttr("class")) {
                                            /** find date and time **/
                                            if (eDivC.attr("class").toLowerCase().indexOf("flightdeparrheader") >= 0) {
                                                // On the arrival header the side switches, and the
                                                // found flags are cleared so gate, terminal and
                                                // baggage can be captured again for arrival.
                                                if (eDivC.text().toLowerCase().indexOf("arrive") >= 0) {
                                                    bDeparture = false;
                                                    bGateFound = false;
                                                    bTerminalFound = false;
                                                    bBaggageFound = false;
                                                }
                                                if (bDeparture) {
                                                    // date and time
                                                    oData.FlightTime = eDivC.text().replace("Departs", "");
                                                    // The empty check keeps substring(4) from running on
                                                    // an empty string. The first four characters are
                                                    // dropped, and the rest is parsed as MMM-dd-yyyy and
                                                    // reformatted as weekday, day, month and year, then
                                                    // uppercased.
                                                    if (!oData.FlightTime.equals("")) {
                                                        oData.FlightTime = Utils.formatDate(oData.FlightTime.substring(4).trim(),"MMM-dd-yyyy", "EEE dd-MMM-yyyy").toUpperCase();
                                                        // For this language, the weekday in the formatted
                                                        // string is converted by Utils.getWeekdayNameInLang.
                                                        if (sLang.equals("_id")) {
                                                            // day name
                                                            oData.FlightTime = Utils.getWeekdayNameInLang(oData.FlightTime);
                                                        }
                                                    }
                                                } else {
                                                    // date and time
                                                    oData.FlightArrival = eDivC.text().replace("Arrives", "");
                                                    // Same conversion as the departure time, applied to
                                                    // the text left after "Arrives" is removed.
                                                    if (!oData.FlightArrival.equals("")) {
                                                        oData.FlightArrival = Utils.formatDate(oData.FlightArrival.substring(4).trim(),"MMM-dd-yyyy", "EEE dd-MMM-yyyy").toUpperCase();
                                                        if (sLang.equals("_id")) {
                                                            // day name
                                                            oData.FlightArrival = Utils.getWeekdayNameInLang(oData.FlightArrival);
                                                        }
                                                    }
                                                }
                                            }
                                            // The airport text goes to DepartsFrom or ArrivesAt
                                            // depending on which side is being parsed.
                                            if (eDivC.attr("class").toLowerCase().indexOf("arrowouterdiv") >= 0) {
                                                if (bDeparture) {
                                                    oData.DepartsFrom = eDivC.text();
                                                } else {
                                                    oData.ArrivesAt = eDivC.text();
                                                }
                                            }
                                            /**** gate, terminal information start here ***/
                                            if (eDivC.attr("class").toLowerCase().indexOf("extendeddetailsgateterminaldiv") >= 0) {
                                                // Each descendant div of the gate/terminal container
                                                // is taken as a gate block; the first element
                                                // returned by getElementsByTag is the block itself,
                                                // and its descendants are then scanned.
                                                Elements eDivGates = eDivC.getElementsByTag("div");
                                                for (Element eDivGate : eDivGates) {
                                                    Elements eDivGateInfos = eDivGate.getElementsByTag("div");
                                                    // only the first div of each gate block is examined
                                                    Iterator<Element> iterator = eDivGateInfos.iterator();
                                                    if (iterator.hasNext()) {
                                                        Element eDivGateInfo = iterator.next();
                                                        // Once gate, terminal and baggage are all found for
                                                        // the current side, the remaining blocks are
                                                        // skipped.
                                                        if (bGateFound && bTerminalFound && bBaggageFound) continue;
                                                        Elements eDivGateDetails = eDivGateInfo.getElementsByTag("div");
                                                        for (Element eDivGateDetail : eDivGateDetails) {
                                                            if (eDivGateDetail.hasAttr("class")) {
                                                                // The label checks run in order and a later one
                                                                // wins, so a label containing both "terminal" and
                                                                // "baggage" ends as 2. The gate check needs a space
                                                                // before "gate"; for example "Departure Gate"
                                                                // lowercases to contain " gate" and sets 0.
                                                                if (eDivGateDetail.attr("class").toLowerCase().indexOf("contentdiv50percentwidth") >= 0) {
                                                                    if (eDivGateDetail.text().toLowerCase().indexOf(" gate") >= 0) {
                                                                        iGateTerminalBaggage = 0;
                                                                    }
                                                                    if (eDivGateDetail.text().toLowerCase().indexOf("terminal") >= 0) {
                                                                        iGateTerminalBaggage = 1;
                                                                    }
                                                                    if (eDivGateDetail.text().toLowerCase().indexOf("baggage") >= 0) {
                                                                        iGateTerminalBaggage = 2;
                                                                    }

                                                                }
                                                                // Only the first value of each kind is stored per
                                                                // side, because its flag is set here and checked
                                                                // afterwards. Baggage is stored only on the arrival
                                                                // side; on the departure side the flag is still set,
                                                                // which counts toward the early exit.
                                                                if (eDivGateDetail.attr("class").toLowerCase().indexOf("extendeddetailsgateterminalvalue") >= 0) {
                                                                    if (!bGateFound && iGateTerminalBaggage == 0) {
                                                                        bGateFound = true;
                                                                        if (bDeparture) {
                                                                            oData.DepartureGate = eDivGateDetail.text();
                                                                        } else {
                                                                            oData.ArrivalGate = eDivGateDetail.text();
                                                                        }
                                                                    }
                                                                    if (!bTerminalFound && iGateTerminalBaggage == 1) {
                                                                        bTerminalFound = true;
                                                                        if (bDeparture) {
                                                                            oData.DepartureTerminal = eDivGateDetail.text();
                                                                        } else {
                                                                            oData.ArrivalTerminal = eDivGateDetail.text();
                                                                        }
                                                                    }
                                                                    if (!bBaggageFound && iGateTerminalBaggage == 2) {
                                                                        bBaggageFound = true;
                                                                        if (!bDeparture) {
                                                                            oData.ArrivalBaggage = eDivGateDetail.text();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Stops scanning this block once all three values
                                                            // are known for the current side.
                                                            if (bGateFound && bTerminalFound && bBaggageFound)
                                                                break;
                                                        }
                                                    }

                                                }
                                            }

                                        } else {
                                            // Divs without a class are searched for gate/runway
                                            // headers and values; the time fields come only from
                                            // here.
                                            Elements eDivDets = eDivC.getElementsByTag("div");
                                            for (Element eDivDt : eDivDets) {
                                                if (eDivDt.hasAttr("class")) {
                                                    // Three choices pick the field: bDeparture picks D
                                                    // or A, iGateOrRunway picks Gate or Runway,
                                                    // iScheduledActual picks Actual, Estimated or
                                                    // Scheduled. For example, after an "Actual" header
                                                    // on the departure side, the first value sets
                                                    // DGateActual, the toggle moves to 1, the next value
                                                    // sets DRunwayActual, and the toggle returns to 0.
                                                    if (eDivDt.attr("class").toLowerCase().indexOf("extendeddetailsgaterunwayvalue") >= 0) {
                                                        // gate and runway time
                                                        if (bDeparture) { // departure data
                                                            if (iGateOrRunway == 0) {
                                                                // gate time information here
                                                                switch (iScheduledActual) {
                                                                    case 1:
                                                                        oData.DGateActual = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    case 2:
                                                                        oData.DGateEstimated = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    default:
                                                                        oData.DGateScheduled = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                }
                                                            } else {
                                                                // runway time information here
                                                                switch (iScheduledActual) {
                                                                    case 1:
                                                                        oData.DRunwayActual = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    case 2:
                                                                        oData.DRunwayEstimated = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    default:
                                                                        oData.DRunwayScheduled = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                }
                                                            }
                                                        } else { // arrival data
                                                            if (iGateOrRunway == 0) {
                                                                // gate time information here
                                                                switch (iScheduledActual) {
                                                                    case 1:
                                                                        oData.AGateActual = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    case 2:
                                                                        oData.AGateEstimated = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    default:
                                                                        oData.AGateScheduled = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                }
                                                            } else {
                                                                // runway time information here
                                                                switch (iScheduledActual) {
                                                                    case 1:
                                                                        oData.ARunwayActual = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    case 2:
                                                                        oData.ARunwayEstimated = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                    default:
                                                                        oData.ARunwayScheduled = Utils.formatTimeSchedule(eDivDt.text());
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                        // Alternates between gate time and runway time for
                                                        // the next value div.
                                                        if (iGateOrRunway == 0) iGateOrRunway = 1;
                                                        else iGateOrRunway = 0;
                                                    }
                                                    // "actual" is tested before "scheduled" and
                                                    // "estimated", so a header containing several of
                                                    // these words becomes 1. The break ends the scan of
                                                    // this classless div's descendants as soon as a
                                                    // header is recognised; a header matching none of
                                                    // the words changes nothing and does not stop the
                                                    // scan.
                                                    if (eDivDt.attr("class").toLowerCase().indexOf("extendeddetailsgaterunwayheader") >= 0) {
                                                        // runway header (scheduled, actual, estimated)
                                                        if (eDivDt.text().toLowerCase().indexOf("actual") >= 0) {
                                                            iScheduledActual = 1;
                                                            break;
                                                        } else if (eDivDt.text().toLowerCase().indexOf("scheduled") >= 0) {
                                                            iScheduledActual = 0;
                                                            break;
                                                        } else if (eDivDt.text().toLowerCase().indexOf("estimated") >= 0) {
                                                            iScheduledActual = 2;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                        }

                    }


                }
            }

            // Added even when no field matched, so a successful download always yields a list of
            // exactly one element.
            aData.add(oData);
        } catch (IOException ioex) {
            // On a network or HTTP failure the list is returned empty, and the task ends as
            // failed.
            bError = true;
            // Only the message is logged; the error is reported to the user in onPostExecute.
            Log.i("log", "flight: jsoup error: " + ioex.getMessage());
        }
        // Returns an empty list when the download failed.
        return aData;
    }

    @Override
    protected void onCancelled() {
        // Clearing bRunning suppresses the toasts and the callback in onPostExecute. The progress
        // shown in onPreExecute is taken down here, since onPostExecute does not run.
        bRunning = false;
        // The dialog only exists in mode 0, which is why the mode is checked before isShowing().
        if (iMessageShownAs == 0 && progressDialog.isShowing()) progressDialog.dismiss();
        if (iMessageShownAs == 2) {
            Utils.showHideProgressBarAction(oActivity, false);
            // Gives the caption saved in onPreExecute and the subtitle back to Utils, as
            // onPostExecute does after a normal completion.
            Utils.setCustomViewWindowTitleCaption(oActivity, String.valueOf(sOriginWindowTitle), sWindowSubTitle);
        }
    }

    /**
     * Removes the progress display for the chosen mode, reports success or failure, and then hands
     * the result to the listener unless the task was cancelled.
     */
    @Override
    protected void onPostExecute(ArrayList <DataFlight> aResult) {

        if (iMessageShownAs == 0) {
            // The error message box appears only when the dialog was still showing and a non-empty
            // error text was supplied.
            if (progressDialog.isShowing()) {
                Log.i("log", "on post showing");
                try {
                    // An exception from dismiss is logged and does not stop the reporting or the
                    // callback below.
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    Log.i("log", "on post showing error: " + ex.getMessage());
                }
                if (bError && (!sMessageCompleteError.equals(""))) {
                    // CustomMessageBox is configured through static fields, which must be set
                    // before show() is called.
                    CustomMessageBox.activity = oActivity;
                    CustomMessageBox.popupTitle = sMessageTitle;
                    CustomMessageBox.messageText = sMessageCompleteError;
                    CustomMessageBox.show();
                }
            } else {
                Log.i("log", "on post NOT showing");
            }
        }

        if (iMessageShownAs == 1) {
            if (!bError) {
                String[] aStatusMessage = new String[]{sMessageCompleteOK, "progressbar_off"};
            } else {
                if (sMessageCompleteError.equals("")) sMessageCompleteError = "";
                String[] aStatusMessage = new String[]{sMessageCompleteError, "progressbar_off"};
            }
        }
        if (iMessageShownAs == 99) {
            boolean bActivityRunning = true;
        }
        // Mode 2: the progress indicator is turned off and the caption restored, then a toast is
        // shown if one applies.
        if (iMessageShownAs == 2) {
            boolean bActivityRunning = true;
            if (bActivityRunning) {
                try {
                    oActivity.setProgressBarIndeterminateVisibility(false);
                    Utils.showHideProgressBarAction(oActivity, false);
                    Utils.setCustomViewWindowTitleCaption(oActivity, String.valueOf(sOriginWindowTitle), sWindowSubTitle);
                    // On failure, the stored failure text for sMessageID only decides whether a
                    // toast appears; the toast shows sMessageCompleteError.
                    if (bError && bRunning) {
                        if (!Utils.getMessageFailContentForHttpRequest(oActivity, sMessageID).equals("")) {
                            Toast.makeText(oActivity, sMessageCompleteError, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // On success, the OK text registered in the constructor is looked up by
                        // sMessageID and shown only if non-empty and the task was not cancelled.
                        String sMessageOk = Utils.getMessageOKContentForHttpRequest(oActivity, sMessageID);
                        if ((!sMessageOk.equals("")) && bRunning) {
                            Toast.makeText(oActivity, sMessageOk, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (ActivityNotFoundException ex) {
                }
            }
        }

        // Any exception thrown by the listener is caught and discarded, so it does not propagate
        // out of onPostExecute.
        try {
            if (bRunning) {
                // aResult is empty after a failed download and holds one DataFlight otherwise.
                callback.onTaskComplete(aResult, oBMC);
            }
        } catch (Exception ex) {
        }
    }

}
