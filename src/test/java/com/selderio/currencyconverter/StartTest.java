/*
 * Follows the app from its launcher intent through the splash to the main screen. It checks what a
 * first launch stores and logs, how long the splash holds before the main screen opens, and what
 * the main screen shows with rates, without them, or offline. Each test starts from an empty store
 * and the service with its shipped data, then launches the app on its own terms.
 */
package com.selderio.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selderio.currencyconverter.activities.AcMain;
import com.selderio.currencyconverter.activities.AcSplashScreen;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // No activity is launched here; each test starts the app its own way.
        AppHost.reset();
        AppHost.startService();
    }

    @Test
    public void firstLaunchStoresSettingsSyncsAndOpensMainAfterThreeSeconds() {
        // The splash is what the launcher intent opens, so launch returns it without following
        // further.
        Activity splash = AppHost.launch(AcSplashScreen.class);
        assertEquals("version 1.0.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        // The first launch writes these defaults at once, before any rates arrive.
        assertEquals("EUR,USD,GBP,AUD,CAD,JPY,HKD,SGD,CNY,BTC,XAU,VND", AppHost.setting("_currencyListDefault"));
        assertEquals("false", AppHost.setting("_isUserNotFirstTime"));
        // The stored device ID is 36 characters long.
        assertEquals(36, AppHost.setting("_deviceUniqueID").length());
        assertTrue(AppHost.logged("login"));

        // Nothing is started within 2.9 seconds of app time; follow then waits for the main
        // screen.
        AppHost.run(2900);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        AcMain main = AppHost.follow(AcMain.class);
        // The timestamp from the shipped data, with the sync time stored as date and time to the
        // second.
        assertEquals("1765843200", AppHost.setting("_timestampRate"));
        assertTrue(AppHost.setting("_syncDateTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("0", AppHost.setting("_adsMobDisable"));
        // One row per default currency: twelve codes.
        assertEquals(12, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void laterLaunchSameDayOpensMainSoonerWithNoUpdateAndNoSecondLogin() {
        // A full first run stores rates and logs the login; the logs are then cleared so a second
        // login would show.
        AppHost.launch(AcMain.class);
        RealCurrencyRate stored = Realm.getDefaultInstance().where(RealCurrencyRate.class).findFirst();
        ShadowLog.clear();

        AppHost.launch(AcSplashScreen.class);
        // No main screen yet after 1.4 seconds; it opens afterwards.
        AppHost.run(1400);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        AcMain main = AppHost.follow(AcMain.class);
        // The same stored object still comes first, so the rates were not written again; a save
        // puts the saved object itself in the store.
        assertSame(stored, Realm.getDefaultInstance().where(RealCurrencyRate.class).findFirst());
        assertEquals(12, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(AppHost.logged("login"));
    }

    @Test
    public void backOnTheSplashKeepsMainFromOpening() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<AcSplashScreen> splash = Robolectric.buildActivity(AcSplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Back, then a full teardown and 3.5 seconds of app time: no activity may have been
        // started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppHost.run(3500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withNoRatesMainShowsTheNoRecordsPanelAndUpdateReopensTheSplash() throws Exception {
        // A 200 answer with an HTML body yields no rates, so the main screen opens on the
        // no-records panel with no snackbar.
        AppHost.startFailingService(200, "<html>Service unavailable</html>");
        AcMain main = AppHost.launch(AcMain.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linNoRecords).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        assertNull(AppHost.snackbarText(main));

        // The update button sends the user back through the splash.
        main.findViewById(R.id.btnUpdate).performClick();
        AppHost.follow(AcSplashScreen.class);
    }

    @Test
    public void offlineWithNoRatesOffersWifiSettings() {
        // No service and no active network: the snackbar shows the offline message, and its action
        // opens Wi-Fi settings.
        AppHost.stopService();
        AppHost.setOnline(false);
        AcMain main = AppHost.launch(AcMain.class);
        AppHost.run(100);
        assertEquals(main.getString(R.string.msg_offline_data), AppHost.snackbarText(main));

        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent wifi = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
    }
}
