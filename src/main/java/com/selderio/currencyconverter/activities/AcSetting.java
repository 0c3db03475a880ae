/*
 * Runs the settings screen: a preference fragment for language, number format, feedback, sharing,
 * version and rating links, plus a manual currency-rate update. The activity, its static nested
 * fragment and the static Retrofit callback share state through static fields, so onCreate must
 * set mContext, mActivity and mSwipeRefreshLayout before the fragment or the update uses them. A
 * rate update flows from the prefUpdate click to updateCurrencyRate and then to apiResponse, which
 * replaces the stored rates in Realm. Any shared-preference change or successful update sets
 * isChanged, and leaving the screen then opens AcSplashScreen instead of going back.
 */
package com.selderio.currencyconverter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selderio.core.utils.BaseAppUtils;
import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.R;
import com.selderio.currencyconverter.biz.RealmController;
import com.selderio.currencyconverter.biz.RestCurrencyRateAPI;
import com.selderio.currencyconverter.models.EnCurrencyRate;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.utils.AppUtils;
import com.selderio.currencyconverter.utils.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AcSetting extends AppCompatActivity {

    /**
     * Language name that resetDefaultSetting puts back as prefLang's default value.
     */
    private static final String DEFAULT_LANG = "English";

    /**
     * Set true by any shared-preference write while the fragment is resumed and by a successful
     * rate update, and reset in onCreate. On back it chooses between opening AcSplashScreen and
     * normal back handling.
     */
    private static boolean              isChanged;
    private        FirebaseAnalytics    mAnalytics;
    /**
     * Used only as a progress indicator: it is kept disabled so it cannot be pulled, enabled and
     * spinning while a rate request runs, then closed by AppUtils.closeAndDisableSwipeRefresh.
     */
    private static SwipeRefreshLayout   mSwipeRefreshLayout;
    /**
     * Theme preference value captured in onCreate; eventLogSetting compares the value on exit
     * against it.
     */
    private static String               currentTheme;
    /**
     * Static so the static fragment and the static callback can reach the current activity; both
     * fields are reassigned in each onCreate.
     */
    private static Context              mContext;
    private static Activity             mActivity;

    /**
     * Filled in by the fragment's onCreate and read by the static callback and
     * resetDefaultSetting, so they stay null until the fragment has been created.
     */
    private static Preference           prefLang;
    private static Preference           prefVersion;
    private static Preference           prefUpdate;
    private static Preference           prefFeeback;
    private static Preference           prefInviteFriend;
    private static Preference           prefReviewRate;
    private static Preference           prefAppRelate;
    private static ListPreference       prefFormatNumberDecimal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_setting);

        mContext = this;
        mActivity = this;
        mAnalytics = FirebaseAnalytics.getInstance(this);

        mSwipeRefreshLayout = findViewById(R.id.swipRefresh);
        mSwipeRefreshLayout.setEnabled(false);

        // Menu back
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        isChanged = false;
        // The fragment is committed after mContext and mActivity are set, because its listeners
        // read those fields.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingPreferenceFragment()).commit();
        currentTheme = AppUtils.getValueDefaultSharedPreferences(this, getString(R.string.pref_color_theme_key), getString(R.string.pref_color_theme_default));

    }

    public static class SettingPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The preferences must be inflated from XML before findPreference can return any of
            // them.
            addPreferencesFromResource(R.xml.preferences);

            prefLang = findPreference("prefLanguage");
            if (prefLang != null) {
                prefLang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Shows the chosen value as the summary; returning true lets the framework
                        // store it.
                        preference.setSummary(newValue.toString());
                        return true;
                    }
                });
            }

            prefUpdate = findPreference("prefUpdate");
            // The summary shows the date of the last stored rate update, if any; a blank value
            // keeps the summary from the XML.
            String updated = RealmController.with(mActivity).getUpdatedDateCurrencyRate();
            if (CommonUtils.isNotBlank(updated)) {
                prefUpdate.setSummary(mActivity.getString(R.string.msg_rate_update, updated));
            }
            if (prefUpdate != null) {
                prefUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Starts the network update; the reply is handled in apiResponse, which
                        // also refreshes this summary.
                        updateCurrencyRate();
                        return true;
                    }
                });
            }

            prefFeeback = findPreference("prefFeedback");
            if (prefFeeback != null) {
                prefFeeback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String[]    EMAILS      = {"feedback@example.com"};
                        String      title = getResources().getString(R.string.feedback_choose_mail);
                        String      subject     = getString(R.string.feedback_mail_subject);
                        // Opens a mail chooser with a fixed recipient, the localized subject and
                        // an empty body.
                        BaseAppUtils.chooseMail(mContext, EMAILS, title, subject, "");
                        return true;
                    }
                });
            }

            prefInviteFriend = findPreference("prefInviteFriend");
            if (prefInviteFriend != null) {
                prefInviteFriend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Message text followed by the store link, built from the store prefix and
                        // this package name. The same text is shared through a chooser and also
                        // copied to the clipboard.
                        String shareBody = getResources().getString(R.string.share_link_app_msg, getResources().getString(R.string.app_name_ext)) + " " + Constants.GOOGLE_PLAY_APP + mContext.getPackageName();
                        BaseAppUtils.sendTextSharingIntent((Activity)mContext, getResources().getString(R.string.share_choose_app), shareBody);
                        BaseAppUtils.copyToClipboard(mContext, getResources().getString(R.string.share_copy_msg), shareBody);
                        return true;
                    }
                });
            }

            prefVersion = findPreference("prefVersion");
            if (prefVersion != null) {
                String version = BaseAppUtils.getCurrentVersionName(mContext);
                prefVersion.setSummary(getString(R.string.summary_version, version));
                prefVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String appUrl = Constants.GOOGLE_PLAY_APP + mContext.getPackageName();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingPreferenceFragment.this.getActivity());
                        // The message is HTML formatted with the version name and store link; the
                        // OK button has no listener, so it only dismisses the dialog.
                        builder.setMessage(Html.fromHtml(getResources().getString(R.string.about_version, version, appUrl)));
                        builder.setTitle(getResources().getString(R.string.app_name_ext));
                        builder.setPositiveButton(getResources().getString(R.string.btn_ok), null);
                        builder.show();
                        return true;
                    }
                });
            }

            prefReviewRate = findPreference("prefReviewRate");
            if (prefReviewRate != null) {
                prefReviewRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppUtils.openAppMarket(SettingPreferenceFragment.this.getActivity());
                        return true;
                    }
                });
            }

            prefAppRelate = findPreference("prefAppRelate");
            if (prefAppRelate != null) {
                prefAppRelate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppUtils.openRelateAppMarket(SettingPreferenceFragment.this.getActivity());
                        return true;
                    }
                });
            }


            // LIST
            prefFormatNumberDecimal = (ListPreference) findPreference(getString(R.string.pref_format_number_decimal_key));
            if (prefFormatNumberDecimal != null) {
                // The summary shows the readable entry for the stored value; with no stored value
                // the summary from the XML stays.
                if (prefFormatNumberDecimal.getValue() != null && !prefFormatNumberDecimal.getValue().isEmpty()) {
                    CharSequence entry = prefFormatNumberDecimal.getEntry();
                    prefFormatNumberDecimal.setSummary(entry);
                }
                prefFormatNumberDecimal.setNegativeButtonText(R.string.btn_cancel);
                prefFormatNumberDecimal.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ListPreference l = (ListPreference) preference;
                        // Stores the value first and reads the entry after it, so the summary
                        // matches the new choice. Returning false then stops the framework from
                        // applying the change a second time.
                        l.setValue(String.valueOf(newValue));
                        l.setSummary(l.getEntry());
                        return false;
                    }
                });
            }
        }

        /**
         * Kept in a field because SharedPreferences holds its listeners only weakly; any key
         * change, whatever the key or value, marks the settings as changed.
         */
        SharedPreferences.OnSharedPreferenceChangeListener myPrefListner = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                isChanged = true;
            }
        };

        @Override
        public void onResume() {
            super.onResume();
            // Registered only while the fragment is resumed and removed in onPause, so writes made
            // while it is not resumed don't set isChanged.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(myPrefListner);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(myPrefListner);
        }

    }

    /**
     * Get value of currency rates on API and save in Realm
     */
    private static void updateCurrencyRate() {
        // Shows the spinner for the whole request; each handled outcome in apiResponse closes it
        // again.
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setRefreshing(true);

        String timestampRateStr = RealmController.with(mActivity).getUserSettingByKey(Constants.SETTING_KEY_timestampRate);
        // A missing or blank stored timestamp is sent as 0. A stored value is parsed with
        // Long.valueOf, which throws NumberFormatException if it is not a whole number.
        long timestampRate = 0L;
        if (CommonUtils.isNotBlank(timestampRateStr)) {
            timestampRate = Long.valueOf(timestampRateStr);
        }
        Logger.d("GetCurrencyRateAPI", ">>>>>>>>>>>>>>>>> updateCurrencyRate::::: timestampRate = " + timestampRate);
        // Sends the timestamp saved by the last successful update, with apiResponse as the handler
        // of the reply.
        new RestCurrencyRateAPI().getCurrencyRate(mActivity, apiResponse, timestampRate);
    }

    /**
     * Static so the static updateCurrencyRate can pass it. It works through mActivity,
     * mSwipeRefreshLayout and prefUpdate, so those must be set when a reply arrives.
     */
    private static Callback<ResponseBody> apiResponse = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            ResponseBody jsonData = response.body();
            // An error status has no body: it fails like a call that got no answer.
            if (jsonData == null) {
                onFailure(call, new HttpException(response));
                return;
            }

            try {
                // string() reads the whole body once; an I/O error here goes to onFailure through
                // the catch below.
                String responseData = jsonData.string();
                Logger.d("GetCurrencyRateAPI", "=============== AcSetting - Response = " + responseData);

                // Any "[]" anywhere in the text is taken as no new rates. The spinner closes and
                // Realm is left untouched, and a toast appears only if the text also contains
                // "success".
                if (responseData.contains("[]")) {
                    AppUtils.closeAndDisableSwipeRefresh(mSwipeRefreshLayout);
                    if (responseData.contains("success")) {
                        Toast.makeText(mActivity, R.string.msg_rate_update_no, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                Gson gson       = new GsonBuilder().create();
                // Gson throws a JsonParseException subtype on malformed JSON, which the catch
                // below sends to onFailure. A null result or a blank status is routed the same way
                // next.
                final EnCurrencyRate currencyRate = gson.fromJson(responseData, EnCurrencyRate.class);

                if (currencyRate == null || !CommonUtils.isNotBlank(currencyRate.getStatus())) {
                    onFailure(call, new JsonParseException("No status: " + responseData));
                    return;
                }

                // Update currency rate to local Db
                Logger.d("GetCurrencyRateAPI", "--Status = " + currencyRate.getStatus());
                Logger.d("GetCurrencyRateAPI", "--Currency = " + currencyRate.getCurrency());
                Logger.d("GetCurrencyRateAPI", "--Updated = " + currencyRate.getUpdated());
                Logger.d("GetCurrencyRateAPI", "--Timestamp = " + currencyRate.getTimestamp());

                // The stored update time is the device's current date when the reply arrives, not
                // a value from the response.
                String updated = CommonUtils.convertDate2String(new Date());
                Long timestamp = currencyRate.getTimestamp();
                List<Map<String, String>> rates = currencyRate.getRates();
                // With a null or empty rate list nothing is written and no toast is shown; only
                // the spinner closes.
                if (rates != null && rates.size() > 0) {
                    Realm realm = RealmController.with(mActivity).getRealm();
                    realm.beginTransaction();
                    // The old rates are deleted inside the same transaction as the inserts, so the
                    // new set replaces the old one in a single commit.
                    realm.delete(RealCurrencyRate.class);

                    String currencyTo = "";
                    String currencyRateToName = "";
                    String currencyRateValue = "";
                    // Ids start at 1 and rise across every key of every map, so they are unique
                    // within one update; for two maps with two keys each they run from 1 to 4.
                    int rateId = 1;
                    for (Map<String, String> rateMap : rates) {
                        if (rateMap == null) continue;

                        // Each key of a map becomes one RealCurrencyRate row, with that key's
                        // value in the map as its rate.
                        for (Iterator<String> iterator = rateMap.keySet().iterator(); iterator.hasNext(); ) {
                            currencyTo = iterator.next();
                            currencyRateValue = rateMap.get(currencyTo);
                            Logger.d("GetCurrencyRateAPI", "-->>> CurrencyTo = " + currencyTo);
                            Logger.d("GetCurrencyRateAPI", "-->>> CurrencyRate = " + currencyRateValue);

                            RealCurrencyRate data = new RealCurrencyRate();
                            data.setId(rateId);
                            data.setCurrencyBase(currencyRate.getCurrency());

                            // Key may hold "code<separator>name"
                            currencyRateToName = "";
                            if (CommonUtils.isNotBlank(currencyRate.getSeparator())) {
                                // split takes the separator as a regular expression. With
                                // separator "_", key "EUR_Euro" gives code EUR and name Euro, and
                                // a key with no separator such as "GBP" gives code and name GBP.
                                // With a blank separator the code is the whole key and the name
                                // stays empty.
                                String[] currencyAry = currencyTo.split(currencyRate.getSeparator());
                                if (currencyAry != null && currencyAry.length > 0) {
                                    currencyTo = currencyAry[0];
                                }
                                currencyRateToName = (currencyAry!= null && currencyAry.length > 1) ? currencyAry[1] : currencyTo;
                            }
                            data.setCurrencyTo(currencyTo);
                            data.setCurrencyToName(currencyRateToName);
                            // A value that CommonUtils.isDecimal rejects is stored as rate 0.
                            data.setRate(CommonUtils.isDecimal(currencyRateValue) ? Double.valueOf(currencyRateValue) : 0);
                            data.setTimestamp(currencyRate.getTimestamp());
                            data.setUpdated(updated);

                            realm.copyToRealmOrUpdate(data);
                            rateId++;
                        }
                    }

                    realm.commitTransaction();
                    // The saved timestamp is the one updateCurrencyRate sends on the next request.
                    RealmController.with(mActivity).saveUserSettingKey(Constants.SETTING_KEY_timestampRate, String.valueOf(timestamp));

                    Toast.makeText(mActivity, mActivity.getString(R.string.msg_rate_update, updated), Toast.LENGTH_SHORT).show();
                    prefUpdate.setSummary(mActivity.getString(R.string.msg_rate_update, updated));
                    // Marks the screen as changed so that leaving it goes to AcSplashScreen.
                    isChanged = true;
                }
                AppUtils.closeAndDisableSwipeRefresh(mSwipeRefreshLayout);
            } catch (IOException | JsonParseException e) {
                // Read and parse errors both end in onFailure, which closes the spinner and shows
                // a toast.
                e.printStackTrace();
                onFailure(call, e);
            }
        }
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable ex) {
            // The message depends on connectivity at failure time: a general update error when a
            // network is connected, a connection hint otherwise. The cause passed in is not shown.
            AppUtils.closeAndDisableSwipeRefresh(mSwipeRefreshLayout);
            if (BaseAppUtils.isNetworkConnected(mActivity)) {
                Toast.makeText(mActivity, R.string.msg_rate_update_err, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, R.string.msg_rate_update_internet, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Restores the language default and summary; it reads prefLang, so the fragment must have been
     * created first.
     */
    private static void resetDefaultSetting() {
        prefLang.setDefaultValue(DEFAULT_LANG);
        prefLang.setSummary(R.string.pref_language_summary);
    }

    private void showAdMobInterstitialAd() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("Worker", "=========== onResume:::.....");
    }
    /**
     *  Back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When settings changed, opens AcSplashScreen and logs the theme event instead of
            // going back; otherwise the normal back handling runs.
            if (isChanged) {
                BaseAppUtils.gotoActivity(this, AcSplashScreen.class);
                eventLogSetting();
            } else {
                super.onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same choice as for the toolbar home button above.
        if (isChanged)  {
            BaseAppUtils.gotoActivity(this, AcSplashScreen.class);
            eventLogSetting();
        } else {
            super.onBackPressed();
        }
    }

    private void eventLogSetting() {
        /** ---------------- ANALYTICS EVENT LOG -------------------**/
        String newTheme = AppUtils.getValueDefaultSharedPreferences(this, getString(R.string.pref_color_theme_key), getString(R.string.pref_color_theme_default));
        // Logs the setting event, with the new theme as its parameter, only when the theme differs
        // from the one captured in onCreate.
        if (!newTheme.equals(currentTheme)) {
            Bundle params = new Bundle();
            params.putString(Constants.EVENT_LOG_PARAM_theme, newTheme);
            mAnalytics.logEvent(Constants.EVENT_LOG_setting, params);
            Logger.e("EVENT_LOG", "- Change Theme: " + newTheme);
        }
    }

}
