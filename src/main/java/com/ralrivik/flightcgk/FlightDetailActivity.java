/*
 * Shows the detail of one flight, starting from intent extras that carry a flight id and a
 * combined carrier-and-number string. onCreate splits that string and reads the carrier name from
 * the local SQLite table tflight for the title. It then starts the ad load and calls doGetDetail,
 * whose getFlightDetail callback passes the result list to doShowData to fill the departure,
 * arrival and additional-info views. The static REFRESH_IN_PROGRESS flag ties these steps to the
 * menu: it is set before each fetch and cleared at the end of doShowData, and onCreateOptionsMenu
 * hides share and refresh while it is set. shareThisFlight rebuilds a plain-text summary from the
 * views as currently shown, so it reflects the last data doShowData wrote.
 */
package com.ralrivik.flightcgk;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tonicartos.widget.stickygridheaders.AsyncDownloadImageListener;
import com.tonicartos.widget.stickygridheaders.BitmapMemoryCache;
import com.tonicartos.widget.stickygridheaders.DataFlight;
import com.tonicartos.widget.stickygridheaders.downloadImage;

import java.util.ArrayList;

public class FlightDetailActivity extends AppCompatActivity {
	/**
	 * Id taken from the "fid" extra; this class only passes it on to getFlightDetail.
	 */
	private String sFlightID = "";
	/**
	 * Holds the whole "fno" extra only until onCreate splits it; after that it keeps just the part
	 * after the first space, the flight number.
	 */
	private String sFlightNo = "";
	/**
	 * Part of "fno" before the first space; it keys the tflight lookup, the logo URL, the title
	 * and the shared subject.
	 */
	private String sCarrierCode = "";
	/**
	 * Carrier name read from tflight; it stays empty when no row matches, so the title and the
	 * shared subject then start with a blank name.
	 */
	private String sCarrier = "";
	
	private Toolbar toolbar;
	/**
	 * Assigned on the UI thread inside loadAd, not directly in onCreate.
	 */
	private AdView adView;
   
   /**
    * Static, so every instance of this activity in the process shares it. It is true from onCreate
    * or a refresh click until doShowData finishes. onCreateOptionsMenu reads it to hide share and
    * refresh, so each change must be followed by a menu rebuild to take effect.
    */
   public static boolean REFRESH_IN_PROGRESS = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_detail);

		// setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = getWindow();
		    // change the status bar color
		    window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.primary_dark));
		}

        // Set before the menu is first inflated, so share and refresh stay hidden until the first
        // result reaches doShowData; sharing earlier would read views not yet filled with flight
        // data.
        REFRESH_IN_PROGRESS = true;
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The custom title below is set on the support action bar, so one must come from this
		// toolbar or from the theme.
		if (toolbar != null) {setSupportActionBar(toolbar);}
		//Window Title Custom
		final View customView = getLayoutInflater().inflate(R.layout.window_title_no_sub, null);
		// The custom view spans the bar's width. DISPLAY_SHOW_CUSTOM together with
		// DISPLAY_HOME_AS_UP shows it next to an up arrow, whose click reaches
		// onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM| ActionBar.DISPLAY_HOME_AS_UP);
		TextView txvDepartureFrom = (TextView) findViewById(R.id.txvDepartureFrom);
		// getRootView returns the window's top view, so the default font is applied to the whole
		// inflated hierarchy, not just this TextView.
		FontUtils.applyDefFont(FlightDetailActivity.this, (ViewGroup) txvDepartureFrom.getRootView());
		//get bundle extras
		
		Bundle oBundle = getIntent().getExtras();
		// Expects the extras bundle to be present with both "fid" and "fno" set, since "fno" is
		// split straight away.
		sFlightID = oBundle.getString("fid");
		sFlightNo = oBundle.getString("fno");
		sCarrierCode = "";
		// "fno" must hold the carrier code and the number separated by a space. For example, "XY
		// 123" gives sCarrierCode "XY" and sFlightNo "123". Anything after a second space is
		// dropped, and a value with no space has no index 1, so reading it throws
		// ArrayIndexOutOfBoundsException.
		String[] aFlight = sFlightNo.split(" ");
		sCarrierCode = aFlight[0];
		sFlightNo = aFlight[1];
		
		//add carrier name to title
		int i=0;
		boolean bReIndex = false;
		SQLiteDatabase oDB = openOrCreateDatabase(
				DB.DB_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// checkDB receives the open database with zero and false before any query on tflight runs.
		DB.checkDB(oDB, i , bReIndex);
		// The carrier code is bound as a query parameter, and LIMIT 1 means only the first
		// matching row is read.
		Cursor cursor = oDB.rawQuery("SELECT * FROM tflight WHERE carriercode = ? LIMIT 1", new String[] {sCarrierCode});
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// getColumnIndex finds the column by name, so the column order of SELECT * does not
			// matter.
			sCarrier = cursor.getString(cursor.getColumnIndex("carrier"));
		}
		// Errors while closing are swallowed, so they cannot stop the title, ad load and fetch
		// that follow.
		try {
			cursor.close();
			oDB.close();
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		
		// The title is the name followed by the code and number in parentheses, e.g. "Name (XY
		// 123)", or " (XY 123)" when tflight had no row.
		Utils.setCustomViewMainWindowTitleCaption(this, sCarrier +" ("+sCarrierCode+" "+sFlightNo+")");

        loadAd();

	    // Starts the fetch after the title and ad are set up; the result arrives later through the
	    // callback built in doGetDetail.
	    doGetDetail();
	}

    /**
     * The worker thread only posts a Runnable back with runOnUiThread. The view lookup and loadAd
     * therefore run on the UI thread, and at the earliest after onCreate returns.
     */
    private void loadAd() {
        //show ads
        new Thread(
                new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                //ADS
                                adView = (AdView) findViewById(R.id.adView);
                                // In debug mode the request registers this device as a test device
                                // using its AdMob id; otherwise a plain request is built.
                                if (com.tonicartos.widget.stickygridheaders.Utils.DEBUG_MODE) {
                                    //For testing on real devices
                                    AdRequest adRequest = new AdRequest.Builder()
                                            .addTestDevice(Utils.getAdMobDeviceID(FlightDetailActivity.this))
                                            .build();
                                    adView.loadAd(adRequest);
                                }else{
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    adView.loadAd(adRequest);
                                }
                            }
                        });
                    }
                }).start();
    }
	
	@Override
	public void onBackPressed() {
		// The Back button ends the activity with finish instead of the default handling.
		finish();
	}
	
	/**
	 * Back finishes the activity directly; every other key goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}	


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_detail, menu);

        // This method runs again on each invalidateOptionsMenu, so this branch is where
        // REFRESH_IN_PROGRESS takes effect: both items are hidden during a fetch and shown
        // afterwards. menu_detail must contain both ids, because findItem returns null for an id
        // that is missing.
        if (FlightDetailActivity.REFRESH_IN_PROGRESS == true) {
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_refresh).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    //Perform action when a menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case returns true to consume the click; only other ids go to the
        // superclass.
        boolean bResult = false;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives with this id and finishes the activity just
            // as Back does.
            case android.R.id.home: {
                finish();
                bResult = true;
            }
            break;
            case R.id.action_share: {
                shareThisFlight();
                bResult = true;
            }
            break;
            case R.id.action_refresh: {
                // The order is flag, then invalidate to hide share and refresh, then fetch.
                // doShowData later clears the flag and invalidates again, which brings the items
                // back.
                REFRESH_IN_PROGRESS = true;
                invalidateOptionsMenu();
                doGetDetail();
                bResult = true;
            }
            break;
            default:
                bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }

    /**
     * Builds the shared text from the views' current text, not from the fetched list, and opens a
     * chooser for an ACTION_SEND intent of type text/plain. Any exception along the way ends the
     * method without showing the chooser.
     */
    public void shareThisFlight() {
        //share flight through a chooser
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            // Language code from getCurLang with argument 1; every label below is looked up in
            // that language through getLanguageValue and then upper-cased.
            String sLang = Utils.getCurLang(this, 1);
            // Subject line: the translated "FLIGHT" label, then the carrier name, code and number,
            // e.g. "<LABEL>: Name (XY 123)".
            String sFlightTitle = com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "FLIGHT", sLang).toUpperCase() +": "+ this.sCarrier +" (" + this.sCarrierCode + " " + this.sFlightNo + ")";
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, sFlightTitle);
            //read content shown on the interface
            TextView txvDepartureFrom = (TextView) findViewById(R.id.txvDepartureFrom);
            TextView txvFlightStatus = (TextView) findViewById(R.id.txvFlightStatus);
            TextView txvFlightStatusPunctuality = (TextView) findViewById(R.id.txvFlightStatusPunctuality);
            TextView txvDataLastUpdated = (TextView) findViewById(R.id.txvDataLastUpdated);
            TextView txvDepartureDate = (TextView) findViewById(R.id.txvDepartureDate);
            TextView txvGateScheduled = (TextView) findViewById(R.id.txvGateScheduled);
            TextView txvRunwayScheduled = (TextView) findViewById(R.id.txvRunwayScheduled);
            TextView txvGateActual = (TextView) findViewById(R.id.txvGateActual);
            TextView txvRunwayActual = (TextView) findViewById(R.id.txvRunwayActual);
            TextView txvGateEstimated = (TextView) findViewById(R.id.txvGateEstimated);
            TextView txvRunwayEstimated = (TextView) findViewById(R.id.txvRunwayEstimated);
            TextView txvDepartureGate = (TextView) findViewById(R.id.txvDepartureGate);
            TextView txvDepartureTerminal = (TextView) findViewById(R.id.txvDepartureTerminal);
            TextView txvArrivalGateScheduled = (TextView) findViewById(R.id.txvArrivalGateScheduled);
            TextView txvArrivalRunwayScheduled = (TextView) findViewById(R.id.txvArrivalRunwayScheduled);
            TextView txvArrivalAt = (TextView) findViewById(R.id.txvArrivalAt);
            TextView txvArrivalDate = (TextView) findViewById(R.id.txvArrivalDate);
            TextView txvArrivalGateActual = (TextView) findViewById(R.id.txvArrivalGateActual);
            TextView txvArrivalRunwayActual = (TextView) findViewById(R.id.txvArrivalRunwayActual);
            TextView txvArrivalGateEstimated = (TextView) findViewById(R.id.txvArrivalGateEstimated);
            TextView txvArrivalRunwayEstimated = (TextView) findViewById(R.id.txvArrivalRunwayEstimated);
            TextView txvArrivalGateNo = (TextView) findViewById(R.id.txvArrivalGateNo);
            TextView txvArrivalTerminal = (TextView) findViewById(R.id.txvArrivalTerminal);
            TextView txvArrivalBaggage = (TextView) findViewById(R.id.txvArrivalBaggage);
            TextView txvAdditionalInfoDuration = (TextView) findViewById(R.id.txvAdditionalInfoDuration);
            TextView txvAdditionalInfoEquipmentScheduled = (TextView) findViewById(R.id.txvAdditionalInfoEquipmentScheduled);
            TextView txvAdditionalInfoEquipmentActual = (TextView) findViewById(R.id.txvAdditionalInfoEquipmentActual);
            //combine into the shared text
            String sContent = "";
            sContent += "STATUS: " + txvFlightStatus.getText().toString();
            // Punctuality is appended only when its view is non-empty. It is wrapped in
            // parentheses, passed through getStatusInLang and upper-cased, giving e.g. "STATUS:
            // <status> (<punctuality>)".
            if (!txvFlightStatusPunctuality.getText().toString().equals("")) {
                sContent += Utils.getStatusInLang(this, sLang, " ("+txvFlightStatusPunctuality.getText().toString()+")").toUpperCase();
            }
            sContent += "\n\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "DEPARTURE", sLang).toUpperCase() + ":\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "FROM", sLang).toUpperCase() + ": " + txvDepartureFrom.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "DATE", sLang).toUpperCase() + ": " + txvDepartureDate.getText().toString() +"\n";
            sContent += "TERMINAL: " + txvDepartureTerminal.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE SCHEDULED", sLang).toUpperCase() + ": " + txvGateScheduled.getText().toString() +"\n";
            // This test reads the displayed status, which doShowData has already translated and
            // upper-cased, so it lower-cases it again and checks for four substrings: "arrived",
            // "departed" and two further words. If none occurs the estimated departure gate is
            // shared, otherwise the actual one.
            if ((txvFlightStatus.getText().toString().toLowerCase().indexOf("arrived")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("darat")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("berangkat")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("departed")<0)) {
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE ESTIMATED", sLang).toUpperCase() + ": " + txvGateEstimated.getText().toString() + "\n";
            }else{
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE ACTUAL", sLang).toUpperCase() + ": " + txvGateActual.getText().toString() + "\n";
            }
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE NO", sLang).toUpperCase() + ": " + txvDepartureGate.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "RUNWAY SCHEDULED", sLang).toUpperCase() + ": " + txvRunwayScheduled.getText().toString() +"\n";
            // The same four-substring test chooses between the estimated and the actual departure
            // runway; this line also closes the departure block with a blank line.
            if ((txvFlightStatus.getText().toString().toLowerCase().indexOf("arrived")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("darat")<0)&&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("berangkat")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("departed")<0)) {
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "RUNWAY ESTIMATED", sLang).toUpperCase() + ": " + txvRunwayEstimated.getText().toString() + "\n\n";
            }else{
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "RUNWAY ACTUAL", sLang).toUpperCase() + ": " + txvRunwayActual.getText().toString() + "\n\n";
            }
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "ARRIVAL", sLang).toUpperCase() + ":\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "TO", sLang).toUpperCase() + ": " + txvArrivalAt.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "DATE", sLang).toUpperCase() + ": " + txvArrivalDate.getText().toString() + "\n";
            sContent += "TERMINAL: " + txvArrivalTerminal.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "RUNWAY SCHEDULED", sLang).toUpperCase() + ": " + txvArrivalRunwayScheduled.getText().toString() + "\n";
            // The arrival block tests only "arrived" and "darat", so a flight matched only by
            // "departed" still shares its estimated arrival values.
            if ((txvFlightStatus.getText().toString().toLowerCase().indexOf("arrived")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("darat")<0)){
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "RUNWAY ESTIMATED", sLang).toUpperCase() + ": " + txvArrivalRunwayEstimated.getText().toString() + "\n";
            }else{
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "RUNWAY ACTUAL", sLang).toUpperCase() + ": " + txvArrivalRunwayActual.getText().toString() + "\n";
            }
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE SCHEDULED", sLang).toUpperCase() + ": " + txvArrivalGateScheduled.getText().toString() +"\n";
            // The same two-substring arrival test, applied to the arrival gate.
            if ((txvFlightStatus.getText().toString().toLowerCase().indexOf("arrived")<0) &&
                    (txvFlightStatus.getText().toString().toLowerCase().indexOf("darat")<0)) {
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE ESTIMATED", sLang).toUpperCase() + ": " + txvArrivalGateEstimated.getText().toString() + "\n";
            }else{
                sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE ACTUAL", sLang).toUpperCase() + ": " + txvArrivalGateActual.getText().toString() + "\n";
            }
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "GATE NO", sLang).toUpperCase() + ": " + txvArrivalGateNo.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "BAGGAGE", sLang).toUpperCase() + ": " + txvArrivalBaggage.getText().toString() + "\n\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "ADDITIONAL INFO", sLang).toUpperCase() + ":\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "DURATION", sLang).toUpperCase() + ": " + txvAdditionalInfoDuration.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "EQUIPMENT SCHEDULED", sLang).toUpperCase() + ": " + txvAdditionalInfoEquipmentScheduled.getText().toString() + "\n";
            sContent += com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, "EQUIPMENT ACTUAL", sLang).toUpperCase() + ": " + txvAdditionalInfoEquipmentActual.getText().toString() + "\n";
            // The body is the subject line, the assembled content, then the store prompt and the
            // app address taken from a string resource.
            i.putExtra(Intent.EXTRA_TEXT, sFlightTitle + "\n" + sContent + "\n\nDonwload this app at Google Play Store:\n" + getResources().getString(R.string.google_play_app_address));
            
            // The chooser title comes from share_popup_title, and the user picks the target app
            // from it.
            startActivity(Intent.createChooser(i, getResources().getString(R.string.share_popup_title)));
        }catch (Exception e){
            
        }
    }

    private void doGetDetail() {
    	// The progress indicator shown here is hidden again at the end of doShowData.
    	Utils.showHideProgressBarAction(FlightDetailActivity.this, true);
		// Three messages in this order: downloading, an empty string, and failed; getFlightDetail
		// receives them together with 0.
		String[] aMsg = new String [] {
				getResources().getString(R.string.message_downloading_data), 
				"",
				getResources().getString(R.string.message_download_data_failed) 
		};
		// The callback passes the result list on to doShowData, which fills the views and ends the
		// refresh state.
		getFlightDetail oGetFlightDetail = new getFlightDetail(FlightDetailActivity.this, aMsg, 0, 
				new AsyncTaskCompleteListenerArray() {
					public void onTaskComplete(ArrayList<DataFlight> aResult, BitmapMemoryCache oBMC) {
						doShowData(aResult);
					}
				},
				sFlightID, sFlightNo, sCarrierCode);
		// execute("") starts the fetch; the id, number and carrier code reach it through the
		// constructor, not as execute arguments.
		oGetFlightDetail.execute("");
    }

    private void doShowData(ArrayList<DataFlight> aResult) {
    	TextView txvDepartureFrom = (TextView) findViewById(R.id.txvDepartureFrom);
		// Only the first element of the list is displayed. With an empty list no view changes, but
		// the flag is still cleared, the progress hidden and the menu rebuilt, so the earlier
		// values stay on screen and refresh becomes available again.
		if (aResult.size()>0) {
			String sLang = Utils.getCurLang(FlightDetailActivity.this, 1);
			txvDepartureFrom.setText(aResult.get(0).DepartsFrom.toUpperCase());
			//Download Carrier Logo Picture
			final ImageView imvFlightLogo = (ImageView) findViewById(R.id.imvFlightLogo);
			// A new cache is created on each call; the download callback stores the bitmap under
			// the carrier code, e.g. key "XY", before showing it.
			BitmapMemoryCache oBMC = new BitmapMemoryCache();
			final String sc = sCarrierCode;
			// The logo URL is URL_CARRIER_LOGO followed by the code and ".gif", e.g. the base plus
			// "XY.gif"; the image view is set only when the download callback runs.
			new downloadImage(null, sCarrierCode, this,oBMC, new AsyncDownloadImageListener() {
					@Override
					public void onTaskComplete(Bitmap bitmap, BitmapMemoryCache bmc) {
						bmc.addBitmapToMemoryCache(sc, bitmap);
						imvFlightLogo.setImageBitmap(bitmap);
					}
				}
			).execute(com.tonicartos.widget.stickygridheaders.Utils.URL_CARRIER_LOGO +sCarrierCode +".gif");
			
			
			TextView txvFlightStatus = (TextView) findViewById(R.id.txvFlightStatus);
			TextView txvFlightStatusPunctuality = (TextView) findViewById(R.id.txvFlightStatusPunctuality);			
			TextView txvDataLastUpdated = (TextView) findViewById(R.id.txvDataLastUpdated);
			TextView txvDepartureDate = (TextView) findViewById(R.id.txvDepartureDate);
			TextView txvGateScheduled = (TextView) findViewById(R.id.txvGateScheduled);
			TextView txvRunwayScheduled = (TextView) findViewById(R.id.txvRunwayScheduled);
			TextView txvGateActual = (TextView) findViewById(R.id.txvGateActual);
			TextView txvRunwayActual = (TextView) findViewById(R.id.txvRunwayActual);
			TextView txvGateEstimated = (TextView) findViewById(R.id.txvGateEstimated);
			TextView txvRunwayEstimated = (TextView) findViewById(R.id.txvRunwayEstimated);
			TextView txvDepartureGate = (TextView) findViewById(R.id.txvDepartureGate);
			TextView txvDepartureTerminal = (TextView) findViewById(R.id.txvDepartureTerminal);
			LinearLayout lnlGateRunwayEstimatedTitle = (LinearLayout) findViewById(R.id.lnlGateRunwayEstimatedTitle);
			LinearLayout lnlGateRunwayEstimatedValue = (LinearLayout) findViewById(R.id.lnlGateRunwayEstimatedValue);
			LinearLayout lnlGateRunwayActualTitle = (LinearLayout) findViewById(R.id.lnlGateRunwayActualTitle);
			LinearLayout lnlGateRunwayActualValue = (LinearLayout) findViewById(R.id.lnlGateRunwayActualValue);

            TextView txvDepartureRunwayTitle = (TextView) findViewById(R.id.txvRunwayTitle);
            TextView txvDepartureGateTitle = (TextView) findViewById(R.id.txvGateTitle);
            TextView txvDepartureRunwayScheduledTitle = (TextView) findViewById(R.id.txvRunwayScheduledTitle);
            TextView txvDepartureGateScheduledTitle = (TextView) findViewById(R.id.txvGateScheduledTitle);
            TextView txvDepartureRunwayEstimatedTitle = (TextView) findViewById(R.id.txvRunwayEstimatedTitle);
            TextView txvDepartureGateEstimatedTitle = (TextView) findViewById(R.id.txvGateEstimatedTitle);
            TextView txvDepartureRunwayActualTitle = (TextView) findViewById(R.id.txvRunwayActualTitle);
            TextView txvDepartureGateActualTitle = (TextView) findViewById(R.id.txvGateActualTitle);
            TextView txvDepartureGateNoTitle = (TextView) findViewById(R.id.txvDepartureGateTitle);
            // Section titles pass the English string resource as a key into getLanguageValue and
            // are then upper-cased; runway and gate reuse the same scheduled, estimated and actual
            // keys.
            txvDepartureRunwayTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_runway), sLang).toUpperCase());
            txvDepartureGateTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_gate), sLang).toUpperCase());
            txvDepartureRunwayScheduledTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_scheduled), sLang).toUpperCase());
            txvDepartureGateScheduledTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_scheduled), sLang).toUpperCase());
            txvDepartureRunwayEstimatedTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_estimated), sLang).toUpperCase());
            txvDepartureGateEstimatedTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_estimated), sLang).toUpperCase());
            txvDepartureRunwayActualTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_actual), sLang).toUpperCase());
            txvDepartureGateActualTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_actual), sLang).toUpperCase());
            txvDepartureGateNoTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_gate_no), sLang).toUpperCase());

			TextView txvDepartureTitle = (TextView) findViewById(R.id.txvDepartureTitle);
            txvDepartureTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_departs), sLang).toUpperCase());
			
			txvDepartureDate.setText(aResult.get(0).FlightTime);
			// The status is shown translated and upper-cased. That is why shareThisFlight
			// lower-cases it before its substring tests, while this method tests the raw
			// FlightStatus.
			txvFlightStatus.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, aResult.get(0).FlightStatus, sLang).toUpperCase());
			// Here punctuality is upper-cased before getStatusInLang, whereas the share text
			// upper-cases it afterwards.
			txvFlightStatusPunctuality.setText(Utils.getStatusInLang(this, sLang, aResult.get(0).FlightStatusPunctuality.toUpperCase()));
			txvDataLastUpdated.setText(aResult.get(0).DataLastUpdated);
			// The scheduled departure gate and runway are written on every call, whatever the
			// status.
			txvGateScheduled.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DGateScheduled));
			txvRunwayScheduled.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DRunwayScheduled));


			// Departure shows the actual gate and runway rows once the raw status contains
			// "arrived" or "departed", and the estimated rows otherwise. Each branch shows its own
			// group again, so a refresh in which the status changes swaps the groups.
			if ((aResult.get(0).FlightStatus.toLowerCase().indexOf("arrived") < 0)&&
					(aResult.get(0).FlightStatus.toLowerCase().indexOf("departed") < 0)) {
                lnlGateRunwayActualTitle.setVisibility(View.GONE);
				lnlGateRunwayActualValue.setVisibility(View.GONE);
				lnlGateRunwayEstimatedTitle.setVisibility(View.VISIBLE);
				lnlGateRunwayEstimatedValue.setVisibility(View.VISIBLE);
				// Only the visible group's values are written; the text views of the hidden group
				// keep whatever an earlier call put in them.
				txvGateEstimated.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DGateEstimated));
				txvRunwayEstimated.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DRunwayEstimated));
			}else{
				lnlGateRunwayEstimatedTitle.setVisibility(View.GONE);
				lnlGateRunwayEstimatedValue.setVisibility(View.GONE);
				lnlGateRunwayActualTitle.setVisibility(View.VISIBLE);
				lnlGateRunwayActualValue.setVisibility(View.VISIBLE);
				txvGateActual.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DGateActual));
				txvRunwayActual.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DRunwayActual));
			}
			// Gate number and terminal are set outside the branch, so they show in both cases.
			txvDepartureGate.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DepartureGate));
			txvDepartureTerminal.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).DepartureTerminal));
			
			TextView txvArrivalTitle = (TextView) findViewById(R.id.txvArrivalHeaderTitle);
            txvArrivalTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_arrives), sLang).toUpperCase());
			TextView txvArrivalRunwayTitle = (TextView) findViewById(R.id.txvArrivalRunwayTitle);
			TextView txvArrivalGateTitle = (TextView) findViewById(R.id.txvArrivalGateTitle);
			TextView txvArrivalRunwayScheduledTitle = (TextView) findViewById(R.id.txvArrivalRunwayScheduledTitle);
			TextView txvArrivalGateScheduledTitle = (TextView) findViewById(R.id.txvArrivalGateScheduledTitle);
			TextView txvArrivalRunwayEstimatedTitle = (TextView) findViewById(R.id.txvArrivalRunwayEstimatedTitle);
			TextView txvArrivalGateEstimatedTitle = (TextView) findViewById(R.id.txvArrivalGateEstimatedTitle);
			TextView txvArrivalRunwayActualTitle = (TextView) findViewById(R.id.txvArrivalRunwayActualTitle);
			TextView txvArrivalGateActualTitle = (TextView) findViewById(R.id.txvArrivalGateActualTitle);
			TextView txvArrivalGateNoTitle = (TextView) findViewById(R.id.txvArrivalGateNoTitle);
			TextView txvArrivalBaggageTitle = (TextView) findViewById(R.id.txvArrivalBaggageTitle);
            txvArrivalRunwayTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_runway), sLang).toUpperCase());
            txvArrivalGateTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_gate), sLang).toUpperCase());
            txvArrivalRunwayScheduledTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_scheduled), sLang).toUpperCase());
            txvArrivalGateScheduledTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_scheduled), sLang).toUpperCase());
            txvArrivalRunwayEstimatedTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_estimated), sLang).toUpperCase());
            txvArrivalGateEstimatedTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_estimated), sLang).toUpperCase());
            txvArrivalRunwayActualTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_actual), sLang).toUpperCase());
            txvArrivalGateActualTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_actual), sLang).toUpperCase());
            txvArrivalGateNoTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_gate_no), sLang).toUpperCase());
            txvArrivalBaggageTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_baggage), sLang).toUpperCase());

			TextView txvArrivalGateScheduled = (TextView) findViewById(R.id.txvArrivalGateScheduled);
			TextView txvArrivalRunwayScheduled = (TextView) findViewById(R.id.txvArrivalRunwayScheduled);
			TextView txvArrivalAt = (TextView) findViewById(R.id.txvArrivalAt);
			TextView txvArrivalDate = (TextView) findViewById(R.id.txvArrivalDate);
			TextView txvArrivalGateActual = (TextView) findViewById(R.id.txvArrivalGateActual);
			TextView txvArrivalRunwayActual = (TextView) findViewById(R.id.txvArrivalRunwayActual);
			TextView txvArrivalGateEstimated = (TextView) findViewById(R.id.txvArrivalGateEstimated);
			TextView txvArrivalRunwayEstimated = (TextView) findViewById(R.id.txvArrivalRunwayEstimated);
			TextView txvArrivalGateNo = (TextView) findViewById(R.id.txvArrivalGateNo);
			TextView txvArrivalTerminal = (TextView) findViewById(R.id.txvArrivalTerminal);
			TextView txvArrivalBaggage = (TextView) findViewById(R.id.txvArrivalBaggage);

			LinearLayout lnlArrivalGateRunwayEstimatedTitle = (LinearLayout) findViewById(R.id.lnlArrivalGateRunwayEstimatedTitle);
			LinearLayout lnlArrivalGateRunwayEstimatedValue = (LinearLayout) findViewById(R.id.lnlArrivalGateRunwayEstimatedValue);
			LinearLayout lnlArrivalGateRunwayActualTitle = (LinearLayout) findViewById(R.id.lnlArrivalGateRunwayActualTitle);
			LinearLayout lnlArrivalGateRunwayActualValue = (LinearLayout) findViewById(R.id.lnlArrivalGateRunwayActualValue);
			
			// The arrival date is shown as received, and the destination upper-cased.
			txvArrivalDate.setText(aResult.get(0).FlightArrival);
			txvArrivalAt.setText(aResult.get(0).ArrivesAt.toUpperCase());
			txvArrivalGateScheduled.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).AGateScheduled));
			txvArrivalRunwayScheduled.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).ARunwayScheduled));
			
			// Arrival uses a narrower test than departure: only "arrived" switches to the actual
			// group. A departed flight therefore shows actual departure values next to estimated
			// arrival values.
			if (aResult.get(0).FlightStatus.toLowerCase().indexOf("arrived") >= 0) {
				lnlArrivalGateRunwayEstimatedTitle.setVisibility(View.GONE);
				lnlArrivalGateRunwayEstimatedValue.setVisibility(View.GONE);
				lnlArrivalGateRunwayActualTitle.setVisibility(View.VISIBLE);
				lnlArrivalGateRunwayActualValue.setVisibility(View.VISIBLE);
				txvArrivalGateActual.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).AGateActual));
				txvArrivalRunwayActual.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).ARunwayActual));
			}else{
				// Each branch hides the other group and shows its own again, so repeated refreshes
				// switch groups when the status changes.
				lnlArrivalGateRunwayActualTitle.setVisibility(View.GONE);
				lnlArrivalGateRunwayActualValue.setVisibility(View.GONE);
				lnlArrivalGateRunwayEstimatedTitle.setVisibility(View.VISIBLE);
				lnlArrivalGateRunwayEstimatedValue.setVisibility(View.VISIBLE);
				txvArrivalGateEstimated.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).AGateEstimated));
				txvArrivalRunwayEstimated.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).ARunwayEstimated));
			}
			
			// Gate number, terminal and baggage are filled in both cases.
			txvArrivalGateNo.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).ArrivalGate));
			txvArrivalTerminal.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).ArrivalTerminal));
			txvArrivalBaggage.setText(Utils.showFormattedValueWithDefaultNA(FlightDetailActivity.this, aResult.get(0).ArrivalBaggage));
			
			TextView txvAdditionalInfoTitle = (TextView) findViewById(R.id.txvAdditionalInfoTitle);
            txvAdditionalInfoTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_additional_info), sLang).toUpperCase());
			TextView txvAdditionalInfoDurationTitle = (TextView) findViewById(R.id.txvAdditionalInfoDurationTitle);
            txvAdditionalInfoDurationTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_duration), sLang).toUpperCase());
			TextView txvAdditionalInfoEquipmentScheduledTitle = (TextView) findViewById(R.id.txvAdditionalInfoEquipmentScheduledTitle);
			TextView txvAdditionalInfoEquipmentActualTitle = (TextView) findViewById(R.id.txvAdditionalInfoEquipmentActualTitle);
            txvAdditionalInfoEquipmentScheduledTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_equipment_scheduled), sLang).toUpperCase());
            txvAdditionalInfoEquipmentActualTitle.setText(com.tonicartos.widget.stickygridheaders.Utils.getLanguageValue(this, getResources().getString(R.string.title_equipment_actual), sLang).toUpperCase());
			
			TextView txvAdditionalInfoDuration = (TextView) findViewById(R.id.txvAdditionalInfoDuration);
			TextView txvAdditionalInfoEquipmentScheduled = (TextView) findViewById(R.id.txvAdditionalInfoEquipmentScheduled);
			TextView txvAdditionalInfoEquipmentActual = (TextView) findViewById(R.id.txvAdditionalInfoEquipmentActual);

			// Equipment arrives as one PlaneType string. Both parts start as default_na and are
			// replaced only when the upper-cased text contains "SCHEDULE".
			String sEquipment = aResult.get(0).PlaneType.toUpperCase();
			String sEqScheduled = getResources().getString(R.string.default_na);
			String sEqActual = getResources().getString(R.string.default_na);
			//EQUIPMENT: split into scheduled and actual parts
			if (sEquipment.indexOf("SCHEDULE")>=0) {
				Log.i("log", "flight: FOUND: "+ sEquipment);
				// Example: "type-a (Scheduled) type-b (Actual)" upper-cases to "TYPE-A (SCHEDULED)
				// TYPE-B (ACTUAL)". The marker becomes a newline, and the two parts give scheduled
				// "TYPE-A" and actual "TYPE-B". Text that contains "SCHEDULE" but not
				// "(SCHEDULED)" gains no newline, so the whole trimmed string becomes the
				// scheduled value.
				sEquipment = sEquipment.replace("(SCHEDULED)", "\n");
				String[] aEquipment = sEquipment.split("\n");
				sEqScheduled = aEquipment[0].trim();
				// With a single part, the actual value stays default_na.
				if (aEquipment.length>1) {
					sEqActual = aEquipment[1].replace("(ACTUAL)", "").trim();
				}
			}
			// Duration is shown upper-cased, just as received.
			txvAdditionalInfoDuration.setText(aResult.get(0).FlightDuration.toUpperCase());
			txvAdditionalInfoEquipmentScheduled.setText(sEqScheduled);
			txvAdditionalInfoEquipmentActual.setText(sEqActual);
		}
		// Cleared on every call, with or without data, so share and refresh return after each
		// fetch; the menu rebuild that follows reads this flag.
		REFRESH_IN_PROGRESS = false;
		//stop refresh button rendering
        Utils.showHideProgressBarAction(FlightDetailActivity.this, false);
		//remove/show refresh menu while refreshing
		invalidateOptionsMenu();

    }

}
