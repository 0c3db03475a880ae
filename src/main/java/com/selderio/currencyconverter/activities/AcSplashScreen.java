/*
 * Shows the splash screen while the app's local data is prepared and synced, then opens AcMain.
 * onCreate opens Realm, reads the device ID and saved settings into fields, seeds missing defaults
 * and logs a login event at most once per day. It then starts LoadDataTask, which calls the rate
 * and user-setting APIs off the main thread with those fields. When the task finishes,
 * gotoActivity posts a delayed start of AcMain on the shared handler. onDestroy cancels both the
 * task and any pending post.
 */
package com.selderio.currencyconverter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selderio.core.utils.BaseAppUtils;
import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.R;
import com.selderio.currencyconverter.biz.RealmController;
import com.selderio.currencyconverter.biz.RestCurrencyRateAPI;
import com.selderio.currencyconverter.biz.RestUserSettingAPI;
import com.selderio.currencyconverter.utils.AppUtils;
import com.selderio.currencyconverter.utils.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class AcSplashScreen extends AppCompatActivity {
    /**
     * Base splash delay in milliseconds; gotoActivity adds a further 1500 ms for first-time users.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;
    private Context context;
    private String deviceUniqueID, syncServerTime;
    private long timestampRate;
    private TextView txtVersion;
    private LoadDataTask taskDownload;
    /**
     * Created during construction on the main thread, so its posted Runnable runs on the main
     * thread, and onDestroy can clear everything it holds.
     */
    private final Handler handler = new Handler();
    private FirebaseAnalytics mAnalytics;
    private boolean isUserFirstTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        AppUtils.setTheme(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.ac_splash_screen);
        this.context = this;

        mAnalytics = FirebaseAnalytics.getInstance(this);
        // Realm is opened before any of the RealmController reads and writes below.
        RealmController.with(this).openRealm();
        txtVersion = findViewById(R.id.txtVersion);

        String versionName = BaseAppUtils.getCurrentVersionName(this);
        txtVersion.setText(getString(R.string.summary_version, versionName));

        deviceUniqueID = RealmController.with(this).getDeviceUniqueID();
        syncServerTime = RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_syncDateTime);

        // Check user first time
        if (CommonUtils.isBlank(RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_isUserNotFirstTime))) {
            isUserFirstTime = true;
            RealmController.with(this).saveUserSettingKey(Constants.SETTING_KEY_isUserNotFirstTime, "false");
        } else {
            isUserFirstTime = false;
        }

        // Check Login Date to log event
        String lastLoginDate = RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_lastLoginDate);
        String toDate = CommonUtils.convertDate2String(new Date(), "yyyyMMdd");
        // The date is kept as a yyyyMMdd string. Comparing it with the stored day sends one
        // "login" event per calendar day, and also one on the very first run, when nothing is
        // stored.
        if (CommonUtils.isBlank(lastLoginDate) || !toDate.equals(lastLoginDate)) {
            RealmController.with(this).saveUserSettingKey(Constants.SETTING_KEY_lastLoginDate, toDate);

            // Save Login Date to log event
            Bundle params = new Bundle();
            params.putString("end_date", toDate);
            params.putString(Constants.EVENT_LOG_PARAM_deviceAppID, deviceUniqueID);
            mAnalytics.logEvent("login", params);

            Logger.e("EVENT_LOG", "- Login Date: " + toDate);
            Logger.e("EVENT_LOG", "- deviceUniqueID: " + deviceUniqueID);
        }

        // Check timestamp Rate
        String timestampRateStr = RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_timestampRate);
        // A missing or blank stored timestamp becomes 0 and is passed to saveCurrencyRate.
        timestampRate = (CommonUtils.isNotBlank(timestampRateStr)) ? Long.valueOf(timestampRateStr) : 0;

        // Check currency list default
        if (CommonUtils.isBlank(RealmController.with(this).getUserSettingByKey(Constants.SETTING_KEY_currencyListDefault))) {
            // The default currency list is written only when none is stored, so a list the user
            // has changed is never overwritten.
            RealmController.with(this).saveUserSettingKey(Constants.SETTING_KEY_currencyListDefault, Constants.CURRENCY_LIST_DEFAULT);
            Logger.e("AcSplashScreen", ">>>> Save default currency list");
        }

        // Sync app data
        syncAppData();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) stops the download task and the delayed start of AcMain.
        taskDownload.cancel(true);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*------------------------------------------------------------------------------------------
    *  METHODS
    *------------------------------------------------------------------------------------------*/
    private void syncAppData() {
        taskDownload = new LoadDataTask();
        taskDownload.execute();
    }

    // Goto screen after a delay, longer for first-time users
    protected void gotoActivity(final Context context, final Class<?> act) {
        // For example, a first-time user waits 1500 + 1500 = 3000 ms, and everyone else waits 1500
        // ms.
        int timeDelay = (isUserFirstTime) ? SPLASH_DISPLAY_LENGTH + 1500 : SPLASH_DISPLAY_LENGTH;
        try {
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent mainIntent = new Intent(context, act);
                    startActivity(mainIntent);
                    BaseAppUtils.setOverridePendingTransition(AcSplashScreen.this);
                    // Finishing the splash removes it from the back stack, so Back from AcMain
                    // does not return here.
                    AcSplashScreen.this.finish();
                }
            }, timeDelay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/*------------------------------------------------------------------------------------------
*  ASYNC TASK
*------------------------------------------------------------------------------------------*/
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Sync data from server
            RestCurrencyRateAPI api = new RestCurrencyRateAPI();
            api.saveCurrencyRate(AcSplashScreen.this, timestampRate);
            new RestUserSettingAPI().saveUserSetting(AcSplashScreen.this, deviceUniqueID, syncServerTime);
            // end of syncing data

            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Runs on the main thread once both sync calls have returned, whether or not they
            // stored anything.
            gotoActivity(context, AcMain.class);
        }
    }
}
