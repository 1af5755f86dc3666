/*
 * Main activity that hosts bottom-tab navigation. On creation it picks a navigation graph, may
 * prepare a reward ad, and loads a remote update JSON either from Volley's disk cache or through
 * requestData. If the cached copy is younger than the stored refresh interval, onCreate passes it
 * straight to handleUpdateJson; otherwise the fetch goes through BaseActivity and the response
 * arrives in onMessage. handleUpdateJson shows the update dialog when the server's version code is
 * higher, and it copies ad and cache settings into shared preferences for later runs of onCreate
 * and loadRestartAd. Exiting takes a second back press within two seconds.
 */
package com.selvivo.guitarcn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.ConfirmDialogListener;
import app.ads.RewardAdManager;
import app.state.AppCounters;
import app.tuner.AppUtils;
import app.tuner.PrefsHelper;
import app.tuner.TopAnimDialog;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;

public class NavActivity extends BaseActivity {

    /**
     * Key of the pending request; onMessage passes a response to handleUpdateJson only while this
     * equals updateFileName.
     */
    public String requestKey="";
    public String updateFileName = "update.json";
    /**
     * Built by showUpdateDialog on first use and kept afterwards, so the dialog is created at most
     * once per activity instance.
     */
    public TopAnimDialog updateDialog;
    public BottomNavigationView bottomNav;
    public NavController navController;
    public NavGraph navGraph;
    /**
     * Time of the last back press that showed the exit hint. The initial 0 makes the first press
     * always show it.
     */
    public long lastBackPressTime = 0;
    /**
     * Static, so the manager outlives this activity instance; only loadRestartAd sets it, and only
     * when restart ads are enabled.
     */
    public static RewardAdManager adManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nav_main);
        logMessage("init","init");


        bottomNav = (BottomNavigationView) findViewById(R.id.nav_view);


        //Set up NavController with  NavHostFragment
        // Fails fast if the host view has no NavController, because everything below needs one.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this
                    + " does not have a NavController set on " + 2131296501);
        }
        this.navController = navController;

        //set Up Navigation to NavgationUi
        try {
            // A stored fragment-init value of 2 selects uk_navigation, and any other value selects
            // mobile_navigation; if inflating or setting fails, the exception is only printed and
            // no graph is set here.
            navGraph=PrefsHelper.getFragmentInit(NavActivity.this)==2? this.navController.getNavInflater().inflate(R.xml.uk_navigation):this.navController.getNavInflater().inflate(R.xml.mobile_navigation);
            this.navController.setGraph(navGraph, null);
        }catch (Exception e) {
            e.printStackTrace();
        }
        BottomNavigationView nav=bottomNav;
        NavController controller=this.navController;


        // Keeps the bottom bar's selected item in step with the controller's current destination.
        NavigationUI.setupWithNavController(nav, controller);


        FrameLayout navView=bottomNav ;
        // This treats the first child of the BottomNavigationView as its BottomNavigationMenuView;
        // the cast throws if that child has another type.
        int length = navView.getChildCount();
        if (length > 0) {
            BottomNavigationMenuView menuView=(BottomNavigationMenuView)navView.getChildAt(0);

            if (null != menuView) {
                // In the Material library, mode 1 is LABEL_VISIBILITY_LABELED, which shows labels
                // on every item; updateMenuView refreshes the items so the new mode takes effect.
                menuView.setLabelVisibilityMode(1);
                menuView.updateMenuView();

            }

        }

        // load reward ad for admanager
        if (PrefsHelper.getAppRestartRemoveDate(this) < System.currentTimeMillis())
            loadRestartAd();

        // load update json from server
        requestKey=updateFileName;
        // baseUrl comes from BaseActivity. The full URL is also the key under which Volley caches
        // the response.
        String url = baseUrl + requestKey;
        // fetch cache
        boolean cacheExpired = false;
        Cache.Entry cachedEntry = null;
        // The cast depends on App.requestQueue coming from Volley.newRequestQueue, which backs the
        // queue with a DiskBasedCache.
        DiskBasedCache cache = (DiskBasedCache)App.requestQueue.getCache();
        Cache.Entry cacheEntry = cache.get(url);
        if(cacheEntry != null) {
            cachedEntry = cacheEntry;
        }

        if(cachedEntry != null) {
            // Whole days since the cached response's server date, rounded down by integer
            // division: a response 36 hours old gives 129600000 / 86400000 = 1.
            long   day = (System.currentTimeMillis() - cachedEntry.serverDate) / 86400000L;
            // This is the interval last stored by handleUpdateJson; before any successful parse it
            // falls back to AppCounters.day.
            int day_requirement = getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).getInt("cache_refresh_days", AppCounters.day);
            // With an interval of 3, ages 0 to 2 reuse the cache, and an age of 3 or more forces a
            // new request.
            if (day >= day_requirement) {
                cacheExpired = true;
                 String expired_msg = "过期。缓存了between_days:" + day;
            } else {
                cacheExpired = false;
                String expired_msg = "未过期。缓存了几天between_days:" + day;
            }

            if (!cacheExpired) {
                // new String(byte[]) decodes the cached bytes with the platform default charset.
                String cacheHit = new String(cachedEntry.data);
                logMessage("cache", cacheHit);
                handleUpdateJson(cacheHit);
                // Returning here skips requestData, so a fresh cached copy means no network
                // request during this onCreate.
                return;
            }
        }
        // Reached when there is no cache entry or it has expired; the response comes back through
        // onMessage.
        requestData(requestKey);
    }


    /**
     * Expects a root object holding a result object. getInt and getBoolean throw on a missing or
     * mistyped key, so every later key is skipped, while values committed before the failure stay
     * stored.
     */
    public final void handleUpdateJson(String rawjson){
        try {
            JSONObject root = new JSONObject(rawjson);
            JSONObject json = root.getJSONObject("result");

            // check for a newer version
            int serverVersionCode=json.getInt("version_code");
            // Stays 0 if the package lookup fails, so any positive server version then shows the
            // dialog.
            int installedVersionCode = 0;
            try {
                PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
                installedVersionCode=info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Example: installed 12 and server 13 shows the dialog; an equal or lower server code
            // does not.
            if(installedVersionCode<serverVersionCode){
                showUpdateDialog(); }

            int cacheRefreshDays=json.getInt("cache_refresh_days");
             // commit() writes synchronously, so each value is saved before the next key is
             // parsed.
             getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putInt("cache_refresh_days", cacheRefreshDays).commit();

           // Several server keys differ from the preference keys they are saved under (ad_all_open
           // becomes all_ad_open, ad_mills becomes show_banner_ad, and so on), so readers must use
           // the preference names.
           boolean all_ad_open=json.getBoolean("ad_all_open");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putBoolean("all_ad_open",all_ad_open).commit();

            boolean banner_ad_open=json.getBoolean("ad_banner_open");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putBoolean("banner_ad_open",banner_ad_open).commit();

            int banner_ad_show_mill=json.getInt("ad_mills");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putInt("show_banner_ad", banner_ad_show_mill).commit();

            int banner_remove_days=json.getInt("ad_banner_days");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putInt("banner_remove_days", banner_remove_days).commit();

            boolean done_ad_open=json.getBoolean("ad_done_open");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putBoolean("done_ad_open", done_ad_open).commit();

            int done_remove_days=json.getInt("ad_done_days");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putInt("done_remove_days", done_remove_days).commit();

            int remove_restart_days=json.getInt("ad_restart_days");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putInt("restart_remove_days", remove_restart_days).commit();

            boolean restart_open=json.getBoolean("ad_restart_open");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putBoolean("restart_ad_open", restart_open).commit();

            boolean screen_ad_open=json.getBoolean("screen_ad_open");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putBoolean("screen_ad_open", screen_ad_open).commit();

            int screen_ad_mills=json.getInt("screen_ad_mills");
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putInt("screen_ad_mills", screen_ad_mills).commit();

            // The screen_ad object is saved as a single re-serialized JSON string, not as separate
            // keys.
            String screenAd=json.getJSONObject("screen_ad").toString();
            getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).edit().putString("screen_ad", screenAd).commit();


        } catch (Exception e) {
            e.printStackTrace();
            // Errors are only printed and logged; nothing is rethrown to the caller.
            logTimedMessage("handlejson",e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // A press at t=0 shows the hint, one at t=1500 exits, and one at t=2500 would show the
        // hint again and restart the window; a gap of exactly 2000 ms exits.
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            showToast(getStringById(R.string.app_exit_msg)+" "+getStringById(R.string.app_name));
            lastBackPressTime=System.currentTimeMillis();
            logMessage("backPress",""+lastBackPressTime);
            return;
        }
        Intent intent = new Intent();
        // Broadcasts the ExitApp action before finishing, for any receivers registered for it.
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        finish();

    }


    // record audio permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        logMessage("onPmsResult",permissions.length+","+grantResults.length);
        // Only the first entry is checked, and only when it is RECORD_AUDIO; an empty result, as
        // when the request is interrupted, is ignored.
        if(grantResults.length>0&& permissions[0].equals(Manifest.permission.RECORD_AUDIO)){
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Intent intent=new Intent();
                // On a grant, the startTuning broadcast lets listening components begin; a denial
                // instead shows the record-permission alert.
                intent.setAction("startTuning");
                sendBroadcast(intent);
            }else{
                AppUtils.showAlertDialog(this,R.string.permission_record_title,R.string.permission_record_audio,
                        false, new ConfirmDialogListener(this));
            }
        }
    }
    /**
     * The manager is created only when all ads and restart ads are enabled; restart_ad_open counts
     * as true until handleUpdateJson stores a value.
     */
    public void    loadRestartAd(){
        if (PrefsHelper.isAllAdOpen(this) && getSharedPreferences("SELVIVO_GTCN", MODE_PRIVATE).getBoolean("restart_ad_open", true)) {
            adManager = new RewardAdManager(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adManager.callback = new RewardAdManager.RewardCallback() {
                @Override
                public void onRewardEarned(RewardItem rewardItem) {
                    int day = PrefsHelper.getRestartRemoveDays(NavActivity.this);
                    long restartRemoveDate = PrefsHelper.getAppRestartRemoveDate(NavActivity.this);
                    // A stored date of 0 means it was never set, so the extension starts from now.
                    // Otherwise the days are added to the stored date: with 7 days and a date 2
                    // days past, the result is 5 days ahead.
                    if (restartRemoveDate == 0)
                        restartRemoveDate = System.currentTimeMillis();
                    long newRemoveDate = AppUtils.addDaysToMillis(restartRemoveDate, day);
                    PrefsHelper.setAppRestartRemoveDate(NavActivity.this, newRemoveDate);
                    // The day count is passed to the format string as text.
                    showToast(String.format(getStringById(R.string.reward_get_restart), "" + day));
                }
            };
        }
    }

    @Override
    public void onMessage(String jsonString){
        // Responses for other keys are ignored; in this class requestKey is only ever set to
        // updateFileName.
        if(requestKey.equals(updateFileName)){
            handleUpdateJson(jsonString);
        }

    }

    /**
     * index is a menu position, not an item id. Selecting by id goes through the listener that
     * NavigationUI installed, so it navigates as a tap would.
     */
    public void selectTab(int index) {
        bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(index).getItemId());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        logMessage("onDestroy","onDestroy");
    }


    @Override
    public void onPause() {
        super.onPause();
        logMessage("onPause","onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        logMessage("onResume","onResume");
    }

    public final void showUpdateDialog(){
        // Returns at once whenever a dialog already exists, so repeated checks never stack
        // dialogs; a dismissed dialog is not shown again by later calls.
        if(updateDialog!=null)return;
        updateDialog=new TopAnimDialog(this,R.style.GoodDialog_alert);
        LayoutInflater li = getLayoutInflater();
        View view= li.inflate(R.layout.dialog_alert, null);
        ImageView img_head = view.findViewById(R.id.img_alert_head);
        Drawable updateDrawable= getResources().getDrawable(R.drawable.ic_fiber_new);
        img_head.setImageDrawable(updateDrawable);

        ImageView img_close=view.findViewById(R.id.img_alert_close);
        TextView tv_title=view.findViewById(R.id.tv_alert_title);
        tv_title.setText(getStringById(R.string.alert_update_title));
        TextView tv_content=view.findViewById(R.id.tv_alert_content);
        tv_content.setText(getStringById(R.string.alert_update_content));
        TextView tv_left=view.findViewById(R.id.tv_alert_left_btn);
        tv_left.setText(getStringById(R.string.public_cancle));
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        TextView tv_right=view.findViewById(R.id.tv_alert_right_btn);
        tv_right.setText(getStringById(R.string.public_update));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before opening the market, so the dialog is closed when the user
                // returns.
                updateDialog.dismiss();
                AppUtils.openMarket(NavActivity.this);
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        updateDialog.setContentView(view);
        updateDialog.applyTopAnimation();
        // The isShowing check avoids calling show on a dialog that is already visible.
        if(!updateDialog.isShowing())
            updateDialog.show();
    }

}
