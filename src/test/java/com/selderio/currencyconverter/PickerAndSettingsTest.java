/*
 * Drives the currency picker and the settings screen through the running app. Each test starts
 * from an empty store and the service with its shipped data, and lets the launcher route reach the
 * main screen. It then opens a screen from the main menu and acts on it as a user would. Settings
 * rows are tapped through the preference screen's own item click, and each tap waits for the
 * settings screen's refresh indicator to stop, so any network work a row starts has answered
 * before the test reads toasts, summaries or the store. Leaving settings is expected to restart
 * the app through the splash.
 */
package com.selderio.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selderio.currencyconverter.activities.AcCurrencyList;
import com.selderio.currencyconverter.activities.AcMain;
import com.selderio.currencyconverter.activities.AcSetting;
import com.selderio.currencyconverter.activities.AcSplashScreen;
import com.selderio.currencyconverter.models.CurrencyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerAndSettingsTest {
    /**
     * The main screen reached in setUp; its menu opens the picker and settings, and its
     * application records the intents that settings rows start.
     */
    private AcMain main;

    @Before
    public void setUp() throws Exception {
        // Empties the stored settings and rates, which otherwise outlive a test, so every test
        // begins as a first launch.
        AppHost.reset();
        AppHost.startService();
        // Follows the launcher intent through whatever screens it opens until the main screen is
        // reached.
        main = AppHost.launch(AcMain.class);
    }

    @Test
    public void pickerListsStoredCurrenciesAndSearchFilters() {
        shadowOf(main).clickMenuItem(R.id.action_add);
        AcCurrencyList picker = AppHost.follow(AcCurrencyList.class);
        ListView currencies = picker.findViewById(R.id.listViewCurrency);
        // The list carries header or footer views, so counts and items come from the adapter it
        // wraps, not the one the list holds.
        ListAdapter items = ((HeaderViewListAdapter) currencies.getAdapter()).getWrappedAdapter();
        // Lets the rows lay out first; checkBox looks only at child views that are currently
        // attached to the list.
        AppHost.run(50);
        // Every stored currency is listed here, not only those shown on the main screen.
        assertEquals(22, items.getCount());
        CheckBox eur = AppHost.checkBox(currencies, "EUR"), usd = AppHost.checkBox(currencies, "USD"), chf = AppHost.checkBox(currencies, "CHF");
        // EUR is ticked and its box cannot be changed, while USD, also ticked, stays editable; CHF
        // starts unticked and is ticked below.
        assertTrue(eur.isChecked() && !eur.isEnabled());
        assertTrue(usd.isChecked() && usd.isEnabled());
        assertFalse(chf.isChecked());
        chf.performClick();

        SearchView search = (SearchView) AppHost.find(picker.getWindow().getDecorView(), SearchView.class);
        search.setQuery("kr", false);
        // Filtering runs asynchronously, so the looper is run until the count drops; "kr" matches
        // three codes, of which KRW and SEK come first.
        AppHost.runUntil(() -> items.getCount() == 3, 5000);
        assertEquals("KRW", ((CurrencyItem) items.getItem(0)).getCurrency());
        assertEquals("SEK", ((CurrencyItem) items.getItem(1)).getCurrency());
        // the tick outlives its row being shown again
        search.setQuery("", false);
        AppHost.runUntil(() -> items.getCount() == 22, 5000);
        // Lets the rows be rebound after the list grows back, before the CHF box is read again.
        AppHost.run(50);
        assertTrue(AppHost.checkBox(currencies, "CHF").isChecked());
    }

    @Test
    public void updateRatesNowStoresNewerRatesAndLeavingGoesThroughTheSplash() throws Exception {
        PreferenceFragment settings = openSettings();
        // The shipped data is already stored, so this check finds nothing newer and shows the
        // no-update message.
        click(settings, "prefUpdate");
        assertEquals(main.getString(R.string.msg_rate_update_no), ShadowToast.getTextOfLatestToast());

        // The first line carries the timestamp that is expected in the store afterwards, larger
        // than the stored one, followed by two rate rows.
        AppHost.startService("USD,1765900000", "EUR,Euro,0.9", "USD,US Dollar,1");
        click(settings, "prefUpdate");
        String summary = settings.findPreference("prefUpdate").getSummary().toString();
        assertTrue(summary.startsWith("Rates updated "));
        // The row's summary and the toast show the same text.
        assertEquals(summary, ShadowToast.getTextOfLatestToast());
        assertEquals("1765900000", AppHost.setting("_timestampRate"));

        // A 500 answer makes the update fail and show the error toast instead.
        AppHost.startFailingService(500, "");
        click(settings, "prefUpdate");
        assertEquals(main.getString(R.string.msg_rate_update_err), ShadowToast.getTextOfLatestToast());

        // Leaving settings starts the splash rather than returning to the main screen.
        settings.getActivity().onBackPressed();
        AppHost.follow(AcSplashScreen.class);
    }

    @Test
    public void decimalPlacesAndLanguageShowTheirChoiceAndMainPricesAtThatScale() {
        PreferenceFragment settings = openSettings();
        // Index 1 in each list dialog picks the second entry; each row's summary then shows the
        // choice.
        choose(settings, "prefLanguage", 1);
        assertEquals("Tiếng Việt", settings.findPreference("prefLanguage").getSummary().toString());
        choose(settings, main.getString(R.string.pref_format_number_decimal_key), 1);
        assertEquals("1 (1.2)", settings.findPreference(main.getString(R.string.pref_format_number_decimal_key)).getSummary().toString());

        settings.getActivity().onBackPressed();
        AppHost.follow(AcSplashScreen.class);
        // After the restart the main list is read again; row 1's price appears with the single
        // decimal place chosen above.
        RecyclerView list = AppHost.follow(AcMain.class).findViewById(R.id.recyclerView);
        AppHost.run(100);
        assertEquals("1.1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtRate)).getText().toString());
    }

    @Test
    public void colourThemeIsStoredLoggedAndUsedByEveryScreenAfterTheRestart() {
        PreferenceFragment settings = openSettings();
        // Entry 8 of the theme list is the one logged as theme_teal once settings are left.
        choose(settings, main.getString(R.string.pref_color_theme_key), 8);
        settings.getActivity().onBackPressed();
        assertTrue(AppHost.logged("setting select_theme=theme_teal"));

        AcSplashScreen splash = AppHost.follow(AcSplashScreen.class);
        // Every screen opened after the restart resolves the same primary colour from its theme:
        // the splash, the main screen and the picker.
        assertEquals(0xFF00796B, colorPrimary(splash));
        AcMain restarted = AppHost.follow(AcMain.class);
        assertEquals(0xFF00796B, colorPrimary(restarted));
        shadowOf(restarted).clickMenuItem(R.id.action_add);
        assertEquals(0xFF00796B, colorPrimary(AppHost.follow(AcCurrencyList.class)));
    }

    @Test
    public void versionShowsItsSummaryAndTheAboutDialog() {
        PreferenceFragment settings = openSettings();
        assertEquals("version 1.0.0", settings.findPreference("prefVersion").getSummary().toString());
        click(settings, "prefVersion");
        // The tap opens the about dialog, titled with the app's long name.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name_ext), shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Version 1.0.0"));
    }

    @Test
    public void feedbackInviteReviewAndMoreAppsHandOnToOtherApps() {
        PreferenceFragment settings = openSettings();
        click(settings, "prefFeedback");
        // Feedback is offered through a chooser that wraps a mail intent carrying the set subject.
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(main.getString(R.string.feedback_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(settings, "prefInviteFriend");
        // The invite text ends with the store link and is also put on the clipboard.
        String text = chosen().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith(" https://play.google.com/store/apps/details?id=com.selderio.currencyconverter"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(settings, "prefReviewRate");
        // Review and more-apps start their intent directly, without a chooser, so the next started
        // activity carries the link.
        assertEquals("market://details?id=com.selderio.currencyconverter", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
        click(settings, "prefAppRelate");
        assertEquals("https://play.google.com/store/apps/developer?id=Selderio", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());

        // From here Robolectric fails to start intents that no registered activity handles, so the
        // app's fallback toast is expected.
        shadowOf(main.getApplication()).checkActivities(true);
        click(settings, "prefAppRelate");
        assertEquals(main.getString(R.string.open_google_play_err_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens settings from the main menu; executePendingTransactions applies any pending fragment
     * transaction so the preference fragment in content_frame can be found.
     */
    private PreferenceFragment openSettings() {
        shadowOf(main).clickMenuItem(R.id.action_setting);
        AcSetting setting = AppHost.follow(AcSetting.class);
        setting.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A tap on the preference's row of the settings list. */
    private void click(PreferenceFragment settings, String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference preference = settings.findPreference(key);
        // Rows are matched by identity against the root adapter, and the matching row's position
        // is what the click handler receives.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                // The click handler is called directly with the row's position; its view arguments
                // are null.
                screen.onItemClick(null, null, i, 0);
                AppHost.run(100);
                // Waits up to ten seconds for the refresh indicator to stop, so an update started
                // by the row has answered; rows that start none pass at once.
                SwipeRefreshLayout refresh = settings.getActivity().findViewById(R.id.swipRefresh);
                AppHost.runUntil(() -> !refresh.isRefreshing(), 10000);
                return;
            }
        }
        // Reached when the key's preference is missing or is not among the root adapter's rows.
        throw new AssertionError(key + " not on the screen");
    }

    /** Taps a list preference, then its entry at `index` in the dialog. */
    private void choose(PreferenceFragment settings, String key, int index) {
        click(settings, key);
        // The list dialog opened by the tap is the latest alert dialog; clickOnItem taps the entry
        // at that index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppHost.run(100);
    }

    private Intent chosen() {
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        // Fails unless the next started activity is a chooser; the intent it offers is inside its
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int colorPrimary(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // With references followed, data holds the colour value itself, which the tests compare
        // with the expected colour.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

}
