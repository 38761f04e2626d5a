/*
 * Runs one or more HTTP POST requests on AsyncTask's background thread, shows progress in the way
 * iMessageShownAs selects, and hands the last response text to an AsyncTaskCompleteListener. The
 * constructor splits the message array into texts and registers the OK and error texts with Utils
 * under a time-stamp key. onPreExecute sets up a dialog or a title caption. doInBackground posts
 * each URL in turn, with the text after '?' choosing the body format, and sets the static bError
 * flag when any request fails. onPostExecute reads bError to take the UI down and pick a message,
 * then calls the listener only while bRunning is still set.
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

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class urlRequest extends AsyncTask<String, Integer, String> {
    /**
     * Read timeout of 45 seconds and connect timeout of 30 seconds, both in milliseconds as
     * HttpURLConnection expects.
     */
    private static final int HTTP_SOCKET_TIMEOUT = 45000;
    private static final int HTTP_CONNECTION_TIMEOUT = 30000;

    /**
     * Cleared by onCancelled and by onPostExecute; once false, refreshStatus stops re-showing the
     * dialog and the callback is not invoked again.
     */
    private boolean bRunning = true;
    /**
     * bError is shared by every instance, and each constructor clears it. The message texts
     * belong to each task.
     */
    private static boolean bError = false;
    private AppCompatActivity oActivity;
    private String[] aMessage;
    private int iMessageShownAs; // 0-Progress Dialog, 1-MessageBar, 2-Custom Window Header, 99-No message
    /**
     * A time stamp to the second, used as the key under which Utils stores and later returns the
     * OK and fail texts for this task; two tasks built within the same second get the same key.
     */
    private String sMessageID = "";
    /**
     * Created only in onPreExecute for mode 0, so it stays null in every other mode.
     */
    private ProgressDialog progressDialog;
    private String sMessageProgress = "";
    private String sMessageCompleteOK = "";
    private String sMessageCompleteError = "";
    private String sMessageTitle = "";
    private String sWindowSubTitle = "";
    /**
     * Holds the title found before the task started, so onPostExecute can put it back in mode 2.
     */
    private String sOriginWindowTitle = "";

    /**
     * Receives the final response text, or an empty string when the result is null.
     */
    private AsyncTaskCompleteListener callback;

    /**
     * ProgressDialogMessage must have at least one entry, because [0] is read unconditionally.
     * Entries past the array's length stay empty.
     */
    public urlRequest(AppCompatActivity activity, String[] ProgressDialogMessage, int MessageShownAs, AsyncTaskCompleteListener cb) {
        oActivity = activity;
        aMessage = ProgressDialogMessage; // [0]: Message in progress
        callback = cb;
        iMessageShownAs = MessageShownAs;

        sMessageID = Utils.getTodaysDate("yyyyMMddHHmmss"); // Create key for each statement

        bError = false;
        bRunning = true;

        // [0]: Message in progress
        // [1]: Complete OK Message
        // [2] => Message Error/FAIL
        // [3]: Popup title
        // [4]: Window sub title
        sMessageProgress = aMessage[0];
        if (aMessage.length>1) {
            sMessageCompleteOK = aMessage[1];
        }
        if (aMessage.length>2) {
            sMessageCompleteError = aMessage[2];
        }
        if (aMessage.length>3) {
            sMessageTitle = aMessage[3];
        }
        if (aMessage.length>4) {
            sWindowSubTitle = aMessage[4];
        }

        // Registers the texts so that onPostExecute in mode 2 can look them up again by
        // sMessageID.
        Utils.setMessageContentForHttpRequest(oActivity, sMessageCompleteOK, sMessageCompleteError, sMessageID);
    }

    @Override
    protected void onPreExecute() {
        // Free memory when available RAM is low
        if (Utils.checkAvailMemory()<=Utils.AMOUNT_OF_REMAINING_RAM_TO_EXECUTE_GC) {
            Runtime.getRuntime().gc();
        }

        if (iMessageShownAs==0) {
            // Loading dialog
            final LayoutInflater oInflater = LayoutInflater.from(oActivity);
            View viewLayout = oInflater.inflate(R.layout.progress_dialog, null);
            TextView txtMessage = (TextView) viewLayout.findViewById(R.id.txvMessage);
            TextView txtTitle = (TextView) viewLayout.findViewById(R.id.txvPopupTitle);
            txtMessage.setText(sMessageProgress);
            txtTitle.setText("" + oActivity.getResources().getString(R.string.app_name));
            progressDialog = new ProgressDialog(new ContextThemeWrapper(oActivity, R.style.CustomDialogTheme02));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // setContentView comes after show() so the custom layout replaces the content the
            // dialog installs when it is first shown.
            progressDialog.show();
            progressDialog.setContentView(viewLayout);

            // Starts from the root view so the custom fonts reach both the title and the message
            // text.
            FontUtils.applyDefFont(oActivity, (ViewGroup) txtMessage.getRootView());
        }

        if (iMessageShownAs==1) {
            // Message on Layout Bar
            String[] SetMessageBarInfo = {sMessageProgress};
        }

        if (iMessageShownAs==2) {
            // Mode 2 turns on the action-bar progress indicator and shows the progress text as the
            // window caption.
            Utils.showHideProgressBarAction(oActivity, true);

            sOriginWindowTitle = Utils.getCustomViewWindowTitle(oActivity);
            Utils.setCustomViewWindowTitleCaption(oActivity,sOriginWindowTitle, sMessageProgress);
        }

        if (iMessageShownAs==99) {
            // Do nothing. Do not show any message
        }
    }

   @Override
   protected String doInBackground(String... aURLAndParam) {
       String sResult = "";

       // The capacity of 2 is only an initial size; the list grows as parameters are added.
       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
       String sParam = "";
       String sParamValue = "";
       boolean bParam = false;
       int iParaType = 0; // 0:plain text, 1: json, 2:multipart 3:DirectURL

       // The progress value is the 1-based URL index. sResult is overwritten for each URL, so an
       // earlier result is lost. Each URL starts with no parameters and the plain text type.
       for (int i = 0, iParamPost = aURLAndParam.length; i < iParamPost; i++) {
           publishProgress(i + 1);

           sParam = "";
           bParam = false;
           iParaType = 0;
           nameValuePairs.clear();
           String sURL = aURLAndParam[i];

           // The parameter part selects the type: 'multipart', 'json' or 'directurl'
           if (sURL.indexOf("?")>0) {
               sParam = sURL.substring(sURL.indexOf("?")+1,sURL.length()).trim();

               if (!sParam.equals("")) {
                   // The checks run in order, so a later match wins: "json={\"k\":\"multipart\"}"
                   // ends as type 1, and any text that contains "directurl" ends as type 3.
                   if (sParam.toLowerCase().indexOf("multipart") >= 0) {
                       iParaType = 2;
                   }

                   if (sParam.toLowerCase().indexOf("json") >= 0) {
                       iParaType = 1;
                   }

                   if (sParam.toLowerCase().indexOf("directurl") >= 0) {
                       iParaType = 3;
                   }
               }
           }

           // Drops the query, leaving only the base address that is posted to.
           if (aURLAndParam[i].indexOf("?") >= 0) {
               sURL = aURLAndParam[i].substring(0,aURLAndParam[i].indexOf("?"));
           }
           if (iParaType == 3) { //directurl
               // Only the text between the first and second '=' is kept: "directurl=x=1" gives
               // "base?x". With no '=', the index throws and the outer catch marks the task as
               // failed, leaving sResult unchanged.
               String[] aParam = sParam.split("=");
               sURL = sURL + "?" + aParam[1];
           }

           // The outer try catches a bad address; the inner one catches connection and stream
           // failures.
           try{
               URL url = new URL(sURL);

               try {
                   HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                   conn.setReadTimeout(HTTP_SOCKET_TIMEOUT /* milliseconds */);
                   conn.setConnectTimeout(HTTP_CONNECTION_TIMEOUT /* milliseconds */);

                   conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

                   // Every request is a POST with output enabled, even when no body is written.
                   conn.setRequestMethod("POST");
                   conn.setDoInput(true);
                   conn.setDoOutput(true);

                   switch (iParaType) {
                       case 1: // json
                           try {
                               if (!sParam.equals("")) {
                                   // Drops the first five characters, which are "json=" when the
                                   // parameter starts with it: "json={\"a\":1}" sends "{\"a\":1}".
                                   // A parameter of exactly "json" makes substring throw; the
                                   // empty catch then leaves bParam false, so no body is sent.
                                   sParamValue = sParam.substring(5);
                                   nameValuePairs.add(new BasicNameValuePair("json", sParamValue));
                                   bParam = true;
                               }
                           } catch (Exception ex) {

                           }
                           break;
                       default:
                           break;
                   }

                   if (!sParam.equals("")) {
                       // Only the plain text type is split into pairs, so multipart and directurl
                       // requests send no body. "a=1&b" gives (a,1) and (b,""), and "a=1=2" keeps
                       // only (a,1).
                       if ((iParaType!=1) && (iParaType!=2) && (iParaType!=3)) {
                           String[] aParam = sParam.split("&");
                           String[] aParamParam;
                           for (int x = 0, iParamParam = aParam.length; x<iParamParam; x++) {
                               aParamParam = aParam[x].split("=");
                               if (aParamParam.length>1) {
                                   nameValuePairs.add(new BasicNameValuePair(aParamParam[0], aParamParam[1]));
                               } else {
                                   nameValuePairs.add(new BasicNameValuePair(aParamParam[0], ""));
                               }
                           }

                           bParam = true;
                       }
                   }

                   if (bParam) {
                       if (iParaType == 1) { //json
                           String sJSONParam = sParamValue;
                           byte[] postData = sJSONParam.getBytes();
                           // Content-Length is the byte count of the encoded JSON text, not its
                           // character count.
                           int postDataLength = postData.length;

                           conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                           conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                           conn.setUseCaches(false);

                           try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                               wr.write( postData );
                           }
                       } else {
                           // Form bodies are URL-encoded by getQuery and written as UTF-8.
                           OutputStream os = conn.getOutputStream();
                           BufferedWriter writer = new BufferedWriter(
                                   new OutputStreamWriter(os, "UTF-8"));
                           writer.write(getQuery(nameValuePairs));
                           writer.flush();
                           writer.close();
                           os.close();
                       }
                   }

                   // Once getOutputStream has run the connection is already open, and this call
                   // has no further effect.
                   conn.connect();

                   // For 4xx/5xx responses getInputStream() throws IOException, so the result
                   // becomes "Error: " plus the message, and the task ends as failed.
                   try (InputStream oInput = conn.getInputStream()) {
                       sResult = IOUtils.toString(oInput);
                   }
               } catch (IOException eIO){
                   bError = true;
                   sResult = "Error: " + eIO.getMessage();
               } catch (Throwable t) {
                   bError = true;
               }
           } catch (MalformedURLException eURL){
               bError = true;
               sResult = "Invalid URL";
           } catch (Throwable t) {
               bError = true;
           }
       }

       return sResult;
   }

    /**
     * Joins the pairs as name=value with '&', URL-encoding both sides in UTF-8: [(a,"x y"),(b,"")]
     * gives "a=x+y&b=". An empty list gives an empty string.
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Re-shows the progress dialog while the task runs. It needs onPreExecute to have created the
     * dialog in mode 0, and any exception from show() is ignored.
     */
    public void refreshStatus() {
        if (iMessageShownAs==0) {
            if (progressDialog.isShowing()) {
                try {
                    if (bRunning) progressDialog.show();
                } catch (Exception e) {

                }
            } else {
                try {
                    if (bRunning) progressDialog.show();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... progress) {
        if (iMessageShownAs==1) {
            // Message on Layout Bar
            String[] SetMessageBarInfo = {sMessageProgress.replace("#i","#"+progress[0])};
        }

        if (iMessageShownAs==0) {
            progressDialog.setMessage(sMessageProgress.replace("#i","#"+progress[0]));
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel(). Clearing bRunning stops
        // refreshStatus from showing the dialog again, and the dialog is taken down here.
        bRunning = false;
        if (iMessageShownAs==0 && progressDialog.isShowing()) progressDialog.dismiss();

    }

    @Override
    protected void onPostExecute(String result) {
        // In mode 0 the error popup appears only if the dialog was still showing; a dialog that
        // was already gone gets just a log line.
        if (iMessageShownAs==0) {
            if (progressDialog.isShowing()) {
                Log.i("log_tag_post_http", "on post showing");
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    Log.i("log_tag_post_http", "on post showing error: " + ex.getMessage());
                }

                // Show error message at Popup only
                if (bError && !sMessageCompleteError.equals("")) {
                    CustomMessageBox.activity = oActivity;
                    CustomMessageBox.popupTitle = sMessageTitle;
                    CustomMessageBox.messageText = sMessageCompleteError;
                    CustomMessageBox.show();
                }
            } else {
                Log.i("log_tag_post_http", "on post NOT showing");
            }
        }

        if (iMessageShownAs==1) {
            if (!bError) {
                String[] SetMessageBarInfo = {sMessageCompleteOK, "progressbar_off"};
            } else {
                // The response becomes the error text when none was given.
                if (sMessageCompleteError.equals("")) sMessageCompleteError = result;

                String[] SetMessageBarInfo = {sMessageCompleteError, "progressbar_off"};
            }
        }

        if (iMessageShownAs==99) {
            boolean bActivityRunning = true;
        }

        // Mode 2 restores the saved title with sWindowSubTitle as its caption, then shows a toast.
        // On error, a non-empty stored fail text for sMessageID allows a toast of
        // sMessageCompleteError; on success, the stored OK text is shown.
        if (iMessageShownAs==2) {
            boolean bActivityRunning = true; // Currently always true; Let show message even close the activity

            if (bActivityRunning) {
                try {
                    oActivity.setProgressBarIndeterminateVisibility(false);
                    Utils.showHideProgressBarAction(oActivity, false);
                    Utils.setCustomViewWindowTitleCaption(oActivity, String.valueOf(sOriginWindowTitle),sWindowSubTitle);
                    if (bError && bRunning) {
                        if (!Utils.getMessageFailContentForHttpRequest(oActivity, sMessageID).equals("")) {
                            Toast.makeText(oActivity, sMessageCompleteError, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String sMessageOk = Utils.getMessageOKContentForHttpRequest(oActivity, sMessageID);
                        if (!sMessageOk.equals("") && bRunning) {
                            Toast.makeText(oActivity, sMessageOk, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (ActivityNotFoundException ex) {

                }
            }
        }

        // Clearing bRunning before the call means the listener runs at most once. A null result is
        // passed on as "", and exceptions thrown by the listener are swallowed.
        try {
            if (bRunning) {
                bRunning = false;

                if (result!=null) {
                    callback.onTaskComplete(result);
                }  else  {
                    callback.onTaskComplete("");
                }
            }
        } catch (Exception ex) {

        }
    }
}
