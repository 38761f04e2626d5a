/*
 * Drives a flight board screen: a navigation drawer of menu entries, a content frame filled by
 * MenuFragment, dialogs for picking a date and hour, switching language, rating and sharing, plus
 * banner and interstitial ads. Each menu choice goes through selectItem, which starts ad setup
 * once and then either opens the language dialog or swaps in a new MenuFragment. The fragment asks
 * the server for date and time parameters, stores them as settings, then loads flight rows into a
 * sticky-header grid. The static aMenuList, REFRESH_IN_PROGRESS flag and latest urlRequest are
 * shared by the activity and the fragment, so the menu list must be built before any fragment
 * reads its titles.
 */
package com.ralrivik.flightcgk;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tonicartos.widget.stickygridheaders.BitmapMemoryCache;
import com.tonicartos.widget.stickygridheaders.DataFlight;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersFlightAdapter;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes per-instance drawer and ad fields with static fields that the nested MenuFragment reads
 * and writes directly, so those static values are shared by every instance and survive the
 * activity being recreated.
 */
public class MainActivity extends AppCompatActivity {

    private ScrimInsetsFrameLayout mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private Toolbar toolbar;

    /**
     * Localized drawer titles, indexed by drawer position; the drawer callbacks and
     * doAdapterMenuList read them by the saved selection index.
     */
    private String[] aMenuTitles;
    /**
     * Icon names in the same order as aMenuTitles; doAdapterMenuList indexes both arrays with one
     * counter.
     */
    private String[] aMenuIcons;
    private ListView lsvMenu;
    private MenuListAdapter mnListAdapter;

    /**
     * Set true by selectItem just before a fragment swap and set false by the fragment when
     * loading ends, fails or finds no network; onCreateOptionsMenu hides the refresh and date-time
     * actions while it is true.
     */
    public static boolean REFRESH_IN_PROGRESS = false;
    /**
     * Each row holds five strings: a 1-based id, an icon name, the title, "0", and a 1-based
     * counter. Index 2 (the title) is read by the date dialog and by MenuFragment.
     */
    private static ArrayList<String[]> aMenuList = new ArrayList<>();
    /**
     * Most recent date and time parameter request, stored statically by MenuFragment so
     * onConfigurationChanged can call refreshStatus on it; it stays null until the first online
     * request.
     */
    private static urlRequest oUrlRequest;
    private static Fresco fresco;

    private InterstitialAd interstitial;
    private AdView adView;
    /**
     * INIT_AD_LOAD becomes true once an interstitial has loaded; INIT_TIMER is true while the
     * delayed first request is pending. selectItem calls initAD only while both are false.
     */
    private boolean INIT_AD_LOAD = false, INIT_TIMER = false;
    /**
     * Delay in seconds before the first interstitial request; doAdTimerSetting replaces this
     * default before initAD can read it.
     */
    private int TIMER_SECOND = 1;
    /**
     * When true, displayInterstitial and a failed interstitial load both finish the activity; the
     * timer task resets it to false before each request.
     */
    private boolean FINISH_ACTIVITY = false;
    /**
     * Candidate delays in seconds; doAdTimerSetting picks one of the four at random.
     */
    private int[] TIMER_AD_SELECTION = new int[]{3,6,8,5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) // If the device is running Lollipop or higher
        {
            getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.primary_dark));
            getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(), R.color.navigate_bar_color));
        }

        //Pick the delay before the interstitial ad is requested
        doAdTimerSetting();

        // Must run before the drawer toggle is built, because the toggle callbacks index
        // aMenuTitles.
        doAdapterMenuList();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        //Initial Drawer Menu
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        mDrawerList = (ScrimInsetsFrameLayout) findViewById(R.id.scrimInsetsFrameLayout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,               /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                // A negative stored selection falls back to 0 so the title lookup stays inside
                // aMenuTitles.
                int iSelPos = Utils.getSelectedMenu(MainActivity.this);
                if (iSelPos < 0) iSelPos = 0;
                String sMenuTitle = aMenuTitles[iSelPos];
                Utils.setCustomViewMainWindowTitleCaption(MainActivity.this, sMenuTitle);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                int iSelPos = Utils.getSelectedMenu(MainActivity.this);
                if (iSelPos < 0) iSelPos = 0;
                String sMenuTitle = aMenuTitles[iSelPos];
                Utils.setCustomViewMainWindowTitleCaption(MainActivity.this, sMenuTitle);
                // Rebuilding the options menu makes the refresh and date-time items follow the
                // current REFRESH_IN_PROGRESS value.
                invalidateOptionsMenu();
            }
        };

        // The toggle both listens for drawer slides and drives the toolbar icon; syncState makes
        // the icon match the drawer's current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mDrawerList.setFitsSystemWindows(false);
        }

        //Override Toolbar Properties
        View customView = getLayoutInflater().inflate(R.layout.window_title, null);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag, so the
        // inflated window_title view takes the place of the standard title.
        getSupportActionBar().setCustomView(customView, new ActionBar.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LinearLayout lnlStaticMenu02 = (LinearLayout) findViewById(R.id.lnlMenuStatic02);
        lnlStaticMenu02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is closed first so the rating dialog is not shown behind it.
                mDrawerLayout.closeDrawers();
                rateThisApp();
            }
        });

        LinearLayout lnlStaticMenu04 = (LinearLayout) findViewById(R.id.lnlMenuStatic04);
        lnlStaticMenu04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareThisApp();
                mDrawerLayout.closeDrawers();
            }
        });

        //Initial Temporary Parameter
        Utils.setSettingValue(this, Utils.SETTINGS_DATE_YESTERDAY, "");
        // These date settings are blanked on each launch so values from an earlier run are never
        // reused: the date dialog shows its placeholder and the first request sends empty dt and
        // hr until a server reply fills them.
        Utils.setSettingValue(this, Utils.SETTINGS_DATE_TODAY, "");
        Utils.setSettingValue(this, Utils.SETTINGS_DATE_TOMORROW, "");
        Utils.setSettingValue(this, Utils.SETTINGS_DATE_TIME_SELECTED, "");
        Utils.setSettingValue(this, Utils.SETTINGS_DATE_SELECTED,"");

        // Initialized before selectItem so the image pipeline is ready before the first fragment
        // and its grid are created.
        Fresco.initialize(this);
        int iSelPos = Utils.getSelectedMenu(this);
        if (iSelPos < 0) iSelPos = 0;
        // Stored selections outside 0 to 2 fall back to 0; for example a stored 5 loads menu 0.
        if (iSelPos > 2) iSelPos = 0;
        // This first selectItem call also triggers initAD, since neither ad flag is set yet.
        selectItem(iSelPos, Utils.OPTION_LOAD_FULL);

        //Apply Font
        FontUtils.applyDefFont(this, (ViewGroup)mDrawerLayout.getRootView());
    }

    @Override
    protected void onDestroy() {
        // Errors from shutting down the image pipeline are swallowed so destruction still reaches
        // the banner and super.onDestroy.
        try{
            Fresco.shutDown();
        }catch(Exception e){
            //
        }catch(Throwable t){
            //
        }

        try {
            // adView is assigned only inside initAD; the catch lets destruction continue when it
            // was never set or fails to release.
            adView.destroy();
        }catch(Exception e){
            //
        }catch(Throwable t){
            //
        }

        super.onDestroy();
    }

    /**
     * Picks the interstitial delay. On a first run (SETTING_FIRST_TIME still empty, because
     * MenuFragment sets it only later) the delay is 10 seconds. Otherwise nextInt(4) + 1 gives 1
     * to 4, used as a 1-based index into TIMER_AD_SELECTION; for example a draw of 2 gives 3, so
     * index 2 and 8 seconds.
     */
    private void doAdTimerSetting(){
        if(Utils.getSettingValue(this,Utils.SETTING_FIRST_TIME).equals("")){
            TIMER_SECOND = 10;
        }else{
            Random r = new Random();
            TIMER_SECOND = r.nextInt(4) + 1;
            if(TIMER_SECOND >= 1 && TIMER_SECOND <= 4){
                TIMER_SECOND = TIMER_AD_SELECTION[TIMER_SECOND - 1];
            }
        }
    }

    /**
     * Creates the interstitial and its listener, starts the banner load, and schedules one delayed
     * interstitial request. It must run only once per load cycle, which selectItem ensures through
     * INIT_AD_LOAD and INIT_TIMER.
     */
    private void initAD(){
        //Init Ad Fresh
        interstitial = new InterstitialAd(this);

        // Debug mode switches to a fixed test unit id; otherwise the unit id comes from a string
        // resource.
        if(com.tonicartos.widget.stickygridheaders.Utils.DEBUG_MODE) interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        else interstitial.setAdUnitId(getResources().getString(R.string.ad_mob_interstitial_main_screen));
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Marking the ad loaded and clearing the timer flag means selectItem never calls
                // initAD again; the ad is then shown at once.
                INIT_AD_LOAD = true;
                INIT_TIMER = false;
                displayInterstitial(0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load ends the activity only when FINISH_ACTIVITY was set; otherwise it
                // is ignored.
                if(FINISH_ACTIVITY){
                    finish();
                }
            }
        });

        //Init banner ad
        adView = (AdView)findViewById(R.id.adView);
        // Debug builds register the device as a test device so requests return test ads.
        if(com.tonicartos.widget.stickygridheaders.Utils.DEBUG_MODE){
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(Utils.getAdMobDeviceID(this))
                    .build();
            adView.loadAd(adRequest);
        }else{
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        // Set before scheduling so selectItem calls made during the delay do not start a second
        // setup.
        INIT_TIMER = true;
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the ad request is moved to
                // the UI thread before it touches the interstitial.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FINISH_ACTIVITY = false;
                        // Flips the stored ad type between "1" and "0" each time it fires; both
                        // branches then make the same adInterstitial(0) request.
                        String sCurAdd = Utils.getSettingValue(MainActivity.this,Utils.SETTING_AD_TYPE);
                        if(sCurAdd.equals("") || sCurAdd.equals("0")){
                            Utils.setSettingValue(MainActivity.this,Utils.SETTING_AD_TYPE,"1");
                            adInterstitial(0);
                        }else{
                            Utils.setSettingValue(MainActivity.this,Utils.SETTING_AD_TYPE,"0");
                            adInterstitial(0);
                        }
                    }
                });
            }
        };
        // One-shot timer: the delay is TIMER_SECOND * 1000 ms, so 8 seconds fires after 8000 ms.
        Timer t = new Timer();
        t.schedule(tt,TIMER_SECOND * 1000);
    }

    /**
     * Type 1 does nothing, since the banner is shown through the layout; every other value builds
     * a request (with the test device in debug mode) and starts loading the interstitial, whose
     * listener shows it when ready.
     */
    private void adInterstitial(int AdType){
        switch(AdType){
            case 1:
                //Banner – show thru xml
                break;
            default:
                if(com.tonicartos.widget.stickygridheaders.Utils.DEBUG_MODE){
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(Utils.getAdMobDeviceID(this))
                            .build();
                    interstitial.loadAd(adRequest);
                }else{
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitial.loadAd(adRequest);
                }
                break;
        }
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise nothing is displayed.
     * Either way the activity finishes afterwards when FINISH_ACTIVITY is set.
     */
    public void displayInterstitial(int AdType) {
        switch(AdType){
            case 1:
                //Banner – show thru xml
                break;
            default:
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                break;
        }
        if(FINISH_ACTIVITY){
            finish();
        }
    }

    /**
     * Builds the drawer rows from the language-specific title array and the shared icon array,
     * then attaches the adapter and the item click handler. It is called again after a language
     * change to reload the titles.
     */
    private void doAdapterMenuList(){
        String sLang = Utils.getCurLang(this, 1);
        int iLength;

        aMenuTitles = null;
        try {
            // aMenuList is static, so it is cleared first; without this a rebuild after a language
            // change would append a second set of rows.
            aMenuList.clear();
        }catch(Exception e){

        }
        // The array is looked up by name with the language suffix appended, so a matching array
        // resource must exist for every suffix getCurLang can return.
        aMenuTitles = getResources().getStringArray(getResources().getIdentifier("slide_menu_array" + sLang, "array", getPackageName()));
        aMenuIcons = getResources().getStringArray(R.array.slide_icon_menu_array);

        String[] rowDetails;
        iLength = aMenuTitles.length;
        int iMenuCounter = 0;
        for (int i = 0; i < iLength; i++) {
            // For i = 0 the row becomes {"1", first icon, first title, "0", "1"}; the icon array
            // must be at least as long as the title array.
            rowDetails = new String[]{String.valueOf(i+1),
                    aMenuIcons[i],
                    aMenuTitles[i],
                    "0",
                    String.valueOf(iMenuCounter+1)};
            iMenuCounter ++;
            aMenuList.add(rowDetails);
        }

        mnListAdapter = new MenuListAdapter(this, aMenuList, 1);
        lsvMenu = (ListView) findViewById(R.id.menu_left_drawer);
        lsvMenu.setAdapter(mnListAdapter);
        lsvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions beyond the length of the base slide_menu_array are ignored.
                if (position < getResources().getStringArray(R.array.slide_menu_array).length) {
                    boolean bUpdateBGColor = true;
                    // Position 2 opens the language dialog, so the highlight stays on the current
                    // content entry.
                    if (position == 2) bUpdateBGColor = false;
                    if (bUpdateBGColor) {
                        try {
                            int iCurSelPos = Utils.getSelectedMenu(MainActivity.this);
                            if (iCurSelPos < 0) iCurSelPos = 0;
                            if (iCurSelPos != position) {
                                // The row that was selected before gets its normal background
                                // back, unless the same row was tapped again.
                                View vCur = Utils.getViewByPosition(iCurSelPos, lsvMenu);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        vCur.setBackground(getResources().getDrawable(R.drawable.menu_left_list_item_background, getTheme()));
                                    } else {
                                        vCur.setBackground(getResources().getDrawable(R.drawable.menu_left_list_item_background));
                                    }
                                } else {
                                    vCur.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_left_list_item_background));
                                }
                            }

                            // The tapped row gets the selected background; the version checks
                            // choose the themed, plain or pre-JELLY_BEAN setter. Any failure here
                            // is swallowed so the selection below still runs.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    view.setBackground(getResources().getDrawable(R.drawable.selected_background_list, getTheme()));
                                } else {
                                    view.setBackground(getResources().getDrawable(R.drawable.selected_background_list));
                                }
                            } else {
                                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_background_list));
                            }
                        } catch (Exception e) {
                            //
                        }
                    }
                    selectItem(position, Utils.OPTION_LOAD_FULL);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Invoked again after every invalidateOptionsMenu call, so refresh and date-time stay
        // hidden for as long as a load is in progress.
        if(REFRESH_IN_PROGRESS){
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_select_datetime).setVisible(false);
        }else{
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_select_datetime).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult;
        // The drawer toggle gets the first chance, so the home icon opens and closes the drawer
        // before the menu ids are checked.
        if(mDrawerToggle.onOptionsItemSelected(item)){
            bResult = true;
        }else {
            int id = item.getItemId();
            switch (id) {
                // Refresh reloads the saved menu entry with a full load, which also builds a new
                // fragment.
                case R.id.action_refresh:
                    int iSelPos = Utils.getSelectedMenu(this);
                    if (iSelPos < 0) iSelPos = 0;
                    selectItem(iSelPos, Utils.OPTION_LOAD_FULL);
                    bResult = true;
                    break;
                case R.id.action_select_datetime:
                    selectDateTimeSchedule();
                    bResult = true;
                    break;
                default:
                    bResult = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return bResult;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called again after restore so the toggle icon matches a drawer that reopened in a saved
        // state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
        // Both landscape and portrait ask the latest request to refreshStatus; any other
        // orientation value is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (oUrlRequest != null) {
                oUrlRequest.refreshStatus();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (oUrlRequest != null) {
                oUrlRequest.refreshStatus();
            }
        }
    }

    /**
     * Central navigation step: position 2 opens the language dialog without saving it as the
     * selection. Any other position marks a refresh in progress, saves the position, and replaces
     * the content frame with a new MenuFragment whose arguments carry the position and load
     * option.
     */
    private void selectItem(int position, String loadFullOrReGroup) {
        if(!INIT_AD_LOAD && !INIT_TIMER){
            initAD();
        }
        // update the main content by replacing fragments
        mDrawerLayout.closeDrawer(mDrawerList);
        // Position 2 is never saved, so refresh, the date dialog and drawer titles keep using the
        // last content entry.
        if (position == 2) {
            //Show language options
            changeLanguage();
        }else{
            REFRESH_IN_PROGRESS = true;
            invalidateOptionsMenu();
            // The saved position is what refresh, the date dialog, language change and drawer
            // titles read back later.
            Utils.saveSelectedMenu(this, position);
            Fragment fragment = new MenuFragment();
            Bundle args = new Bundle();
            args.putInt(MenuFragment.ARG_MENU_NUMBER, position);
            args.putString(MenuFragment.ARG_LOAD_OPTION, loadFullOrReGroup);
            fragment.setArguments(args);

            FragmentManager fragmentManager = getFragmentManager();
            // replace without addToBackStack discards the old fragment, so Back never returns to
            // an earlier menu entry.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            Utils.setSettingValue(this, "targetpage","");
        }
    }

    public void shareThisApp() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            // The shared text is two blank lines, then the share message followed by the store
            // address string.
            String sAux = "\n\n" + getResources().getString(R.string.share_app_msg);
            sAux = sAux + getResources().getString(R.string.google_play_app_address);
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, getResources().getString(R.string.share_popup_title)));
        } catch (Exception e) {
            //
        }
    }

    /**
     * Shows a custom rating dialog; OK opens the app's store page and Cancel just closes the
     * dialog.
     */
    public void rateThisApp() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewLayout = factory.inflate(R.layout.alert_dialog_rate_me, null);
        final Button btnOK = (Button) viewLayout.findViewById(R.id.btnOK);
        btnOK.setText(getResources().getString(R.string.button_ok_rate_this_app));
        final Button btnCancel = (Button) viewLayout.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.button_cancel_rate_this_app));
        final TextView txtTitle = (TextView) viewLayout.findViewById(R.id.txvPopupTitle);
        final TextView txtMessage = (TextView) viewLayout.findViewById(R.id.txvMessage);
        txtTitle.setText(getResources().getString(R.string.popup_rate_this_app));
        txtMessage.setText(getResources().getString(R.string.msg_rate_this_app));

        final Dialog alertDialog = new Dialog(new ContextThemeWrapper(this, R.style.CustomDialogTheme02));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(viewLayout);
        //Apply Custom Font
        FontUtils.applyDefFont(this, (ViewGroup) txtMessage.getRootView());

        // Listeners are set after show; this is fine because clicks arrive on the UI thread only
        // after this method returns.
        alertDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                // The store URI is built from the package name; if no app can handle it, the catch
                // shows a toast.
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.error_launch_rate_this_app),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer, otherwise finishes the activity; returning true consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            finish();
        }
    }

    /**
     * Date and hour picker for the current menu entry. Options come from the yesterday, today and
     * tomorrow dates and the selected date-time saved by MenuFragment; OK stores the chosen option
     * and reloads the entry.
     */
    private void selectDateTimeSchedule(){
        int iSelPos = Utils.getSelectedMenu(this);
        if (iSelPos < 0) iSelPos = 0;
        // Uses the title column of aMenuList, so the saved position must be a valid row index.
        String sSelectedMenu = aMenuList.get(iSelPos)[2];
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewLayout = factory.inflate(R.layout.alert_dialog_select_datetime, null);

        final Button btnOK = (Button) viewLayout.findViewById(R.id.btnOK);
        final Button btnCancel = (Button) viewLayout.findViewById(R.id.btnCancel);
        final TextView txtTitle = (TextView) viewLayout.findViewById(R.id.txvPopupTitle);
        // The string resource holds a "(TITLE)" placeholder that receives the menu title.
        txtTitle.setText(getResources().getString(R.string.title_select_date).replace("(TITLE)",sSelectedMenu));

        final Dialog alertDialog = new Dialog(new ContextThemeWrapper(this, R.style.CustomDialogTheme02));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(viewLayout);
        //Apply Custom Font
        FontUtils.applyDefFont(this, (ViewGroup) btnOK.getRootView());

        // The animation style is set before show so it applies to the opening animation.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        alertDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        final String[] ss = {getResources().getString(R.string.message_downloading_data), "",
                getResources().getString(R.string.message_download_data_failed)};
        final Spinner spnFilter = (Spinner) viewLayout.findViewById(R.id.spnLeague);
        final ProgressBar prb = (ProgressBar) viewLayout.findViewById(R.id.pbHeaderProgress);

        // Called here on the UI thread, so runOnUiThread runs the block immediately rather than
        // queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ComboBoxList[] cbList;
                int iOptionCounter = 0, iSelectedList = 0;
                // An empty selected date-time means no server reply has arrived this launch: the
                // list holds one "no data" entry and OK is hidden, so the dialog can only be
                // cancelled.
                if (Utils.getSettingValue(getBaseContext(), Utils.SETTINGS_DATE_TIME_SELECTED).equals("")) {
                    cbList = new ComboBoxList[1];
                    cbList[0] = new ComboBoxList();
                    cbList[0].setID("");
                    cbList[0].setIcon("ic_action_go_to_today_hololight");
                    cbList[0].setName(getResources().getString(R.string.message_no_data_found));
                    btnOK.setVisibility(View.GONE);
                } else {

                    final String[] aDateTimeOptions = getResources().getStringArray(R.array.selection_hour_array);
                    int iOptionLength = aDateTimeOptions.length;
                    // last two hours of yesterday, then every hour of today and tomorrow
                    cbList = new ComboBoxList[(iOptionLength * 2) + 2];

                    String sHTMLTag1 = "",sHTMLTag2 = "";
                    String sYesterday = Utils.getSettingValue(getBaseContext(), Utils.SETTINGS_DATE_YESTERDAY);
                    String sToday = Utils.getSettingValue(getBaseContext(), Utils.SETTINGS_DATE_TODAY);
                    String sTomorrow = Utils.getSettingValue(getBaseContext(), Utils.SETTINGS_DATE_TOMORROW);
                    String sSelectedDateTime = Utils.getSettingValue(getBaseContext(), Utils.SETTINGS_DATE_TIME_SELECTED);

                    // Starts at the second-to-last hour: with 24 hour labels x runs 22 and 23,
                    // filling indices 0 and 1; today then fills 2 to 25 and tomorrow 26 to 49.
                    for(int x=iOptionLength - 2;x < iOptionLength;x++){
                        String sUnderline1 = "", sUnderline2 = "", sSelectedHTML = "";
                        // Options are matched against the stored value in "date hour" form; a
                        // match records its index and adds a check mark after the label.
                        if(sSelectedDateTime.equals(sYesterday + " " + aDateTimeOptions[x])){
                            iSelectedList = iOptionCounter;
                            sUnderline1 = ""; sUnderline2 = ""; sSelectedHTML = "&nbsp;&nbsp;&#10004;";
                        }
                        cbList[iOptionCounter] = new ComboBoxList();
                        // The ID uses the same date, space and hour form that
                        // getInitDateTimeParameter later splits into dt and hr.
                        cbList[iOptionCounter].setID(sYesterday + " " + aDateTimeOptions[x]);
                        cbList[iOptionCounter].setIcon("ic_action_go_to_today_hololight");
                        cbList[iOptionCounter].setName(sHTMLTag1 + sUnderline1 + "<b>" + sYesterday + "</b>&nbsp;&nbsp;&nbsp;" + aDateTimeOptions[x] + sUnderline2 + sSelectedHTML + sHTMLTag2);
                        iOptionCounter++;
                    }

                    for(int x=0;x < iOptionLength;x++){
                        String sUnderline1 = "", sUnderline2 = "", sSelectedHTML = "";
                        if(sSelectedDateTime.equals(sToday + " " + aDateTimeOptions[x])){
                            iSelectedList = iOptionCounter;
                            sUnderline1 = ""; sUnderline2 = ""; sSelectedHTML = "&nbsp;&nbsp;&#10004;";
                        }

                        cbList[iOptionCounter] = new ComboBoxList();
                        cbList[iOptionCounter].setID(sToday + " " + aDateTimeOptions[x]);
                        cbList[iOptionCounter].setIcon("ic_action_go_to_today_hololight");
                        // Today's rows show the localized "today" label instead of the date, but
                        // their IDs still use the date.
                        cbList[iOptionCounter].setName(sHTMLTag1 + sUnderline1 + "<b>" + getResources().getString(R.string.today) + "</b>&nbsp;&nbsp;&nbsp;" + aDateTimeOptions[x] + sUnderline2 + sSelectedHTML + sHTMLTag2);
                        iOptionCounter++;
                    }


                    for(int x=0;x < iOptionLength;x++){
                        String sUnderline1 = "", sUnderline2 = "", sSelectedHTML = "";
                        if(sSelectedDateTime.equals(sTomorrow + " " + aDateTimeOptions[x])){
                            iSelectedList = iOptionCounter;
                            sUnderline1 = ""; sUnderline2 = ""; sSelectedHTML = "&nbsp;&nbsp;&#10004;";
                        }

                        cbList[iOptionCounter] = new ComboBoxList();
                        cbList[iOptionCounter].setID(sTomorrow + " " + aDateTimeOptions[x]);
                        cbList[iOptionCounter].setIcon("ic_action_go_to_today_hololight");
                        cbList[iOptionCounter].setName(sHTMLTag1 + sUnderline1 + "<b>" + sTomorrow + "</b>&nbsp;&nbsp;&nbsp;" + aDateTimeOptions[x] + sUnderline2 + sSelectedHTML + sHTMLTag2);
                        iOptionCounter++;
                    }
                }

                final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(MainActivity.this, R.layout.custom_spinner, cbList, 1);
                spnFilter.setAdapter(adapter);
                // If nothing matched, iSelectedList stays 0 and the first entry, yesterday's
                // second-to-last hour, is preselected.
                spnFilter.setSelection(iSelectedList);
                prb.setVisibility(View.GONE);
                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomSpinnerAdapter oAdapter = (CustomSpinnerAdapter) spnFilter.getAdapter();
                        // Saves the chosen option ID as the selected date-time, then reselects the
                        // current entry so a new fragment requests data for it.
                        Utils.setSettingValue(MainActivity.this, Utils.SETTINGS_DATE_TIME_SELECTED, oAdapter.getItem(spnFilter.getSelectedItemPosition()).getID());
                        //Refresh Data
                        int iSelPos = Utils.getSelectedMenu(MainActivity.this);
                        if (iSelPos < 0) iSelPos = 0;
                        selectItem(iSelPos, Utils.OPTION_LOAD_FULL);
                        alertDialog.cancel();
                    }
                });
            }

        });

    }

    /**
     * Language dialog with two radio buttons. OK stores the chosen language id, rebuilds the
     * drawer list and reloads the current entry; the dialog's spinner and progress bar are hidden
     * because they are not needed here.
     */
    public void changeLanguage(){
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewLayout = factory.inflate(R.layout.alert_dialog_language, null);

        final Spinner spnFilter = (Spinner) viewLayout.findViewById(R.id.spnLeague);
        final ProgressBar prb = (ProgressBar) viewLayout.findViewById(R.id.pbHeaderProgress);
        spnFilter.setVisibility(View.GONE);
        prb.setVisibility(View.GONE);
        final RadioButton rdo01 = (RadioButton)viewLayout.findViewById(R.id.radio01);
        final RadioButton rdo02 = (RadioButton)viewLayout.findViewById(R.id.radio02);

        final Button btnOK = (Button) viewLayout.findViewById(R.id.btnOK);
        final Button btnCancel = (Button) viewLayout.findViewById(R.id.btnCancel);
        final TextView txtTitle = (TextView) viewLayout.findViewById(R.id.txvPopupTitle);
        txtTitle.setText(getResources().getString(R.string.menu_language));
        final TextView txtMsg = (TextView)viewLayout.findViewById(R.id.txvMessage);
        txtMsg.setText(getResources().getString(R.string.msg_language_beta));

        final Dialog alertDialog = new Dialog(new ContextThemeWrapper(this, R.style.CustomDialogTheme02));
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(viewLayout);
        //Apply Custom Font
        FontUtils.applyDefFont(this, (ViewGroup) btnOK.getRootView());

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        alertDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        String sLanguage = Utils.getSettingValue(this,Utils.LANGUAGE_SETTING);
        // An empty setting counts as English, so a fresh install starts with the first radio
        // button checked.
        if(sLanguage.equals(getResources().getString(R.string.language_english_id)) || sLanguage.equals("")){
            rdo01.setChecked(true);
        }else{
            rdo02.setChecked(true);
        }

        // This listener replaces the one set above, so Cancel dismisses the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(rdo01.isChecked()){
                    Utils.setSettingValue(MainActivity.this, Utils.LANGUAGE_SETTING, getResources().getString(R.string.language_english_id));
                }else{
                    Utils.setSettingValue(MainActivity.this, Utils.LANGUAGE_SETTING, getResources().getString(R.string.language_indonesian_id));
                }
                // The menu list is rebuilt before reselecting so drawer rows and the fragment's
                // title use the new language.
                doAdapterMenuList();
                int iSelPos = Utils.getSelectedMenu(MainActivity.this);
                if (iSelPos < 0) iSelPos = 0;
                selectItem(iSelPos, Utils.OPTION_LOAD_FULL);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Content page for a menu entry. Entries 0 and 1 fetch date parameters and then flight rows
     * into the stvData grid; it reads the activity's static aMenuList and writes
     * REFRESH_IN_PROGRESS and oUrlRequest.
     */
    public static class MenuFragment extends Fragment {

        public static final String ARG_MENU_NUMBER = "menu_number";
        public static final String ARG_LOAD_OPTION = "full_or_regroup";
        /**
         * Set to 0 whenever a new grid adapter is attached.
         */
        private int mActivatedPosition = ListView.INVALID_POSITION;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Both arguments come from selectItem; getArguments returns null if the fragment is
            // created any other way.
            int i = getArguments().getInt(ARG_MENU_NUMBER);
            String sLoadOption = getArguments().getString(ARG_LOAD_OPTION);
            View rootView = inflater.inflate(R.layout.fragment_listview, container, false);
            // Reads the title from the static list, so the activity must have built it before this
            // view is created.
            String sSelectedMenu = aMenuList.get(i)[2];
            // Entry 0 passes "0" and entry 1 passes "1" as the departure-or-arrival value; other
            // positions only inflate the empty layout.
            switch (i) {
                case 0:
                    Utils.setCustomViewMainWindowTitleCaption((AppCompatActivity) getActivity(), sSelectedMenu);
                    getInitDateTimeParameter(i, "0");
                    break;
                case 1:
                    Utils.setCustomViewMainWindowTitleCaption((AppCompatActivity) getActivity(), sSelectedMenu);
                    getInitDateTimeParameter(i, "1");
                    break;
            }

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String sVersion = Utils.getAppVersion(getActivity());
            // On first run the drawer is opened, the first-run flag is set, and the current
            // version is stored, so the what's-new note is skipped. This is also the flag
            // doAdTimerSetting reads.
            if (Utils.getSettingValue(getActivity(), Utils.SETTING_FIRST_TIME).equals("")) {
                doOpenDrawer();
                Utils.setSettingValue(getActivity(), Utils.SETTING_FIRST_TIME, "no");
                Utils.setSettingValue(getActivity(), "wnew", sVersion);
            } else {
                // On later runs a missing or different stored version is replaced with the current
                // one, and the what's-new note shows once per version change.
                if (Utils.getSettingValue(getActivity(), "wnew").equals("") || !Utils.getSettingValue(getActivity(), "wnew").equals(sVersion)) {
                    Utils.setSettingValue(getActivity(), "wnew", sVersion);
                    // "yes" and "force" are compared case-insensitively and act the same here.
                    if (getResources().getString(R.string.show_whats_new_message).equalsIgnoreCase("yes")
                            || getResources().getString(R.string.show_whats_new_message).equalsIgnoreCase("force")) {
                        WhatsNew.whatsNew((AppCompatActivity) getActivity());
                    }
                }
            }
        }

        private void doOpenDrawer() {
            DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            drawerLayout.openDrawer(Gravity.LEFT);
        }

        /**
         * Without a network it clears the refresh state and stops. Otherwise it sends the
         * departure-or-arrival value with the selected date and hour, stores the returned dates,
         * and passes the reply's d5 and ti values on to doJSOUP.
         */
        private void getInitDateTimeParameter(final int SelectedMenu, final String DepartureOrArrival){
            if (!Utils.isNetworkConnected((AppCompatActivity) getActivity(), true)) {
                //No Internet
                Utils.showHideProgressBarAction((AppCompatActivity) getActivity(), false);
                REFRESH_IN_PROGRESS = false;
                getActivity().invalidateOptionsMenu();
            }else{
                String[] aMsg = {getActivity().getResources().getString(R.string.message_downloading_data), "",
                        getActivity().getResources().getString(R.string.message_download_data_failed)};

                // Blank on the first load of each launch, because onCreate clears it, so dt and hr
                // are sent empty.
                String sSelectedDateTime = Utils.getSettingValue(getActivity(), Utils.SETTINGS_DATE_TIME_SELECTED);
                String sSelectedDate = "";
                String sSelectedTime = "";
                if(!sSelectedDateTime.equals("")){
                    // Any non-empty stored value must be at least eleven characters long: the
                    // first eleven become the date and the trimmed remainder the hour.
                    sSelectedDate = sSelectedDateTime.substring(0,11);
                    sSelectedTime = sSelectedDateTime.substring(11,sSelectedDateTime.length()).trim();
                }

                // Request body shape: {"data":{"req":"jzflight","da":…,"hr":…,"dt":…}}.
                JSONObject jData = new JSONObject();
                JSONObject jObject = new JSONObject();
                try {
                    jObject.put("req", "jzflight");
                    jObject.put("da",DepartureOrArrival);
                    jObject.put("hr",sSelectedTime);
                    jObject.put("dt",sSelectedDate);
                    jData.put("data", jObject);
                }catch (Exception ex){

                }

                // Stored in the static field so the activity can call refreshStatus on it when the
                // orientation changes.
                oUrlRequest = new urlRequest((AppCompatActivity) getActivity(), aMsg, 0, new AsyncTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(String result) {
                        try {
                            JSONArray jArray = new JSONArray(result);
                            JSONObject json_data = jArray.getJSONObject(0);
                            // Only rs equal to "1" counts as success; any other value, or a reply
                            // that is not a JSON array holding an object, shows the failure row.
                            if(json_data.getString("rs").equals("1")){
                                Utils.setSettingValue(getActivity(), Utils.SETTINGS_DATE_TIME_SELECTED, json_data.getString("tm"));
                                Utils.setSettingValue(getActivity(), Utils.SETTINGS_DATE_YESTERDAY, json_data.getString("d1"));
                                Utils.setSettingValue(getActivity(), Utils.SETTINGS_DATE_TODAY, json_data.getString("d2"));
                                Utils.setSettingValue(getActivity(), Utils.SETTINGS_DATE_TOMORROW, json_data.getString("d3"));
                                Utils.setSettingValue(getActivity(), Utils.SETTINGS_DATE_SELECTED, json_data.getString("d4"));
                                Utils.setCustomViewWindowSubTitle((AppCompatActivity) getActivity(), json_data.getString("tm"));

                                // ti is parsed as an integer hour index and d5 is passed on as the
                                // date value for the flight fetch.
                                doJSOUP(SelectedMenu, DepartureOrArrival, json_data.getString("d5"), Integer.valueOf(json_data.getString("ti")));
                            }else{
                                doShowFailedToGetData(DepartureOrArrival);
                            }
                        } catch (JSONException e) {
                            doShowFailedToGetData(DepartureOrArrival);
                        }
                    }
                });
                // The JSON text is appended to the base URL after "data?json=".
                String sURL = Utils.getURLMain(getActivity().getBaseContext());
                oUrlRequest.execute(new String[]{sURL + "data?json=" + jData.toString()});
            }
        }

        /**
         * Ends the refresh state and shows a single "oops" row in the grid, so tapping it can
         * retry the whole request.
         */
        private void doShowFailedToGetData(String DepartureOrArrival){
            REFRESH_IN_PROGRESS = false;
            getActivity().invalidateOptionsMenu();
            Utils.showHideProgressBarAction((AppCompatActivity) getActivity(), false);
            ArrayList<DataFlight> aData = new ArrayList<>();
            DataFlight oData = new DataFlight();
            // The departure-or-arrival string is "0" or "1" here and is parsed to an int for the
            // row.
            oData.DepartureOrArrival = Integer.valueOf(DepartureOrArrival);
            // FlightID "-1" marks this placeholder; the click handler treats a tag of "-1" as a
            // retry request.
            oData.FlightID = "-1";
            oData.FlightNo = getResources().getString(R.string.message_oops);
            oData.OriginOrDestination = getResources().getString(R.string.message_oops_line_2);
            oData.Carrier = getResources().getString(R.string.oops);
            oData.GroupingName = getResources().getString(R.string.oops);
            oData.GroupingID = 0;
            aData.add(oData);
            String sLang = Utils.getCurLang((AppCompatActivity)getActivity(),1);
            BitmapMemoryCache bmc = new BitmapMemoryCache();
            GridView lsvDataList = (GridView) getActivity().findViewById(R.id.stvData);
            StickyGridHeadersFlightAdapter oAdapter = new StickyGridHeadersFlightAdapter((AppCompatActivity)getActivity(),aData,bmc,sLang);
            lsvDataList.setAdapter(oAdapter);
            lsvDataList.setItemChecked(0, true);
            mActivatedPosition = 0;
            lsvDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView txvFlightNo = (TextView) view.findViewById(R.id.txvFlightNo);
                    // A tag other than "-1" opens the detail screen with the tag as fid and the
                    // visible text as fno; "-1" retries instead.
                    if (!txvFlightNo.getTag().toString().equals("-1")) {
                        Bundle oBundle = new Bundle();
                        oBundle.putString("fid", txvFlightNo.getTag().toString());
                        oBundle.putString("fno", txvFlightNo.getText().toString());
                        Intent oIntent = new Intent(getActivity(), FlightDetailActivity.class);
                        oIntent.putExtras(oBundle);
                        startActivity(oIntent);
                    }else{
                        int iSelPos = Utils.getSelectedMenu(getActivity());
                        if (iSelPos < 0) iSelPos = 0;
                        // String.valueOf(iSelPos) gives "0" for entry 0 and "1" for entry 1, the
                        // same mapping onCreateView uses.
                        getInitDateTimeParameter(iSelPos, String.valueOf(iSelPos));
                    }
                }
            });
            // Lets the fragment take part in the options menu once the grid has content.
            setHasOptionsMenu(true);

        }
        /**
         * Fetches flight rows for the given direction, date and hour index, then fills the grid
         * and clears the refresh state; without a network it only clears that state.
         */
        private void doJSOUP(final int SelectedMenu, String DepartureOrArrival, String DateValue, int TimeIndex){
            if (!Utils.isNetworkConnected((AppCompatActivity) getActivity(), true)) {
                //No Internet
                Utils.showHideProgressBarAction((AppCompatActivity) getActivity(), false);
                REFRESH_IN_PROGRESS = false;
                getActivity().invalidateOptionsMenu();
            } else {
                String aMsg[] = {getActivity().getResources().getString(R.string.message_downloading_data), "",
                        getActivity().getResources().getString(R.string.message_download_data_failed)};

                BitmapMemoryCache bmc = new BitmapMemoryCache();
                // getFlightData gets the direction as an int, the date value, the hour index and a
                // fresh bitmap cache, and returns the rows together with the cache it filled.
                getFlightData oGetFlightData = new getFlightData((AppCompatActivity) getActivity(), aMsg, 0, new AsyncTaskCompleteListenerArray() {
                    @Override
                    public void onTaskComplete(ArrayList<DataFlight> aResult, BitmapMemoryCache oBMC) {
                        // The grid is looked up through the activity again because the fragment
                        // holds no reference to its inflated view.
                        GridView lsvDataList = (GridView) getActivity().findViewById(R.id.stvData);
                        String sLang = Utils.getCurLang((AppCompatActivity)getActivity(), 1);
                        StickyGridHeadersFlightAdapter oAdapter = new StickyGridHeadersFlightAdapter((AppCompatActivity)getActivity(),aResult,oBMC,sLang);
                        lsvDataList.setAdapter(oAdapter);
                        lsvDataList.setItemChecked(0, true);
                        mActivatedPosition = 0;
                        lsvDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                TextView txvFlightNo = (TextView) view.findViewById(R.id.txvFlightNo);
                                if (!txvFlightNo.getTag().toString().equals("-1")) {
                                    Bundle oBundle = new Bundle();
                                    oBundle.putString("fid", txvFlightNo.getTag().toString());
                                    oBundle.putString("fno", txvFlightNo.getText().toString());
                                    Intent oIntent = new Intent(getActivity(), FlightDetailActivity.class);
                                    oIntent.putExtras(oBundle);
                                    startActivity(oIntent);
                                }else{
                                    int iSelPos = Utils.getSelectedMenu(getActivity());
                                    if (iSelPos < 0) iSelPos = 0;
                                    getInitDateTimeParameter(iSelPos, String.valueOf(iSelPos));
                                }
                            }
                        });
                        // Only after the adapter is set are the progress indicator hidden and the
                        // refresh flag cleared, so the refresh and date-time actions return once
                        // data is shown.
                        setHasOptionsMenu(true);
                        Utils.showHideProgressBarAction((AppCompatActivity)getActivity(), false);
                        REFRESH_IN_PROGRESS = false;
                        getActivity().invalidateOptionsMenu();
                    }
                }, Integer.valueOf(DepartureOrArrival), DateValue,TimeIndex,bmc);
                // All inputs go through the constructor; the single empty string only satisfies
                // execute's parameter list.
                oGetFlightData.execute(new String[]{""});
            }
        }
    }
}
