/*
 * Downloads the rate table from the service with Retrofit and, in saveCurrencyRate, replaces every
 * stored rate with it. getCurrencyRate only sends the request and passes the raw response to the
 * caller's callback. saveCurrencyRate parses the JSON into EnCurrencyRate and turns each map entry
 * into one RealCurrencyRate row carrying the base, code, display name, rate, server timestamp and
 * local sync time. It deletes the old rows and writes the new ones in a single transaction, then
 * stores the server timestamp as a setting. Both calls build a new Retrofit instance and run
 * asynchronously through enqueue.
 */
package com.selderio.currencyconverter.biz;

import android.app.Activity;
import android.os.Build;

import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.models.EnCurrencyRate;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.realm.Realm;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public class RestCurrencyRateAPI {
    /**
     * Created once and reused for every parse.
     */
    private Gson gson;

    public RestCurrencyRateAPI(){
        gson = new GsonBuilder().create();
    }

    private Retrofit makeRetrofit() {
        // Paths below are resolved against Constants.API_SERVICE_HOST; newer devices use
        // Retrofit's default OkHttp client.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(Constants.API_SERVICE_HOST);

        // Android 4.4 (API 19) and below: use an explicit connection spec
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The list given here replaces OkHttp's defaults, so only connections matching
            // Constants.CONNECTION_SPEC are allowed.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(Constants.CONNECTION_SPEC))
                    .build();

            retrofitBuilder.client(client);
        }

        return retrofitBuilder.build();
    }

    private interface GetCurrencyRateAPI {
        /**
         * The timestamp goes out as a query parameter, and the body comes back unparsed.
         */
        @GET("api/currencyconverter/currency_rate.php")
        @Headers("Content-type: application/json; charset=utf8")
        Call<ResponseBody> getCurrencyRate(@Query("timestamp") long timestamp);
    }

    public void getCurrencyRate(Activity context, Callback<ResponseBody> callback, long timestamp) {
        GetCurrencyRateAPI restApi = makeRetrofit().create(GetCurrencyRateAPI.class);
        Call<ResponseBody> call = restApi.getCurrencyRate(timestamp);
        // Returns at once; the outcome reaches only the callback.
        call.enqueue(callback);
    }

    public void saveCurrencyRate(Activity activity, long tsLocal) {
        GetCurrencyRateAPI restApi = makeRetrofit().create(GetCurrencyRateAPI.class);
        Call<ResponseBody> call = restApi.getCurrencyRate(tsLocal);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for non-2xx responses, so those end here without any
                // log.
                ResponseBody resp = response.body();
                if (resp == null) {
                    return;
                }

                try {
                    // string() reads the whole body and closes it, so it can be read only once.
                    String jRespond = resp.string();
                    Logger.d("GetCurrencyRateAPI", "- timestamp: = " + tsLocal);
                    Logger.d("GetCurrencyRateAPI", "Response = " + jRespond);

                    // Any response containing "[]" anywhere ends here before parsing, which leaves
                    // the stored rates untouched.
                    if (jRespond.contains("[]")) {
                        return;
                    }
                    EnCurrencyRate enRate = gson.fromJson(jRespond, EnCurrencyRate.class);
                    // A missing or blank status skips the save.
                    if (enRate != null && CommonUtils.isNotBlank(enRate.getStatus())) {
                        Logger.d("GetCurrencyRateAPI", "--Status = " + enRate.getStatus());
                        Logger.d("GetCurrencyRateAPI", "--Currency = " + enRate.getCurrency());
                        Logger.d("GetCurrencyRateAPI", "--Timestamp = " + enRate.getTimestamp());
                        List<Map<String, String>> rateList = enRate.getRates();
                        String strSync = CommonUtils.convertDate2String(new Date());
                        // An empty or missing rates list also keeps the old rows, since deletion
                        // happens only inside this branch.
                        if (rateList != null && rateList.size() > 0) {
                            Realm realm = RealmController.with(activity).getRealm();
                            realm.beginTransaction();
                            // Clear all stored rates
                            realm.delete(RealCurrencyRate.class);
                            // Ids restart at 1 for each download and count every entry across all
                            // maps, giving 1 to n.
                            int id = 1;
                            for (Map<String, String> mapRate : rateList) {
                                if (mapRate != null) {
                                    for (String currencyTo : mapRate.keySet()) {
                                        String currencyRate = mapRate.get(currencyTo);
                                        Logger.d("GetCurrencyRateAPI", "-->>> CurrencyTo = " + currencyTo);
                                        Logger.d("GetCurrencyRateAPI", "-->>> CurrencyRate = " + currencyRate);
                                        RealCurrencyRate realRate = new RealCurrencyRate();

                                        realRate.setId(id);
                                        realRate.setCurrencyBase(enRate.getCurrency());
                                        String tmpCurrencyTo = currencyTo;
                                        String tmpCurrencyToName = "";
                                        if (CommonUtils.isNotBlank(enRate.getSeparator())){
                                            // split treats the separator as a regular expression.
                                            // Example: separator "-" and key "EUR-Euro" give code
                                            // "EUR" and name "Euro". A key without the separator
                                            // keeps the whole key as both code and name, and with
                                            // a blank separator the key is the code and the name
                                            // stays "".
                                            String[] pair = currencyTo.split(enRate.getSeparator());
                                            if (pair != null && pair.length > 0){
                                                tmpCurrencyTo = pair[0];
                                            }
                                            tmpCurrencyToName = (pair != null && pair.length > 1) ? pair[1] : tmpCurrencyTo;
                                        }

                                        realRate.setCurrencyTo(tmpCurrencyTo);
                                        realRate.setCurrencyToName(tmpCurrencyToName);

                                        // Text that is not a decimal is stored as 0.0.
                                        // BizConverter.convertRate then returns null when that
                                        // currency is the non-base source.
                                        realRate.setRate(CommonUtils.isDecimal(currencyRate) ? Double.valueOf(currencyRate) : 0.0);
                                        realRate.setTimestamp(enRate.getTimestamp());
                                        // All rows from one download share this local sync time,
                                        // which RealmController.getUpdatedDateCurrencyRate
                                        // returns.
                                        realRate.setUpdated(strSync);
                                        realm.copyToRealmOrUpdate(realRate);

                                        id++;
                                    }
                                }
                            }

                            // Committed before the timestamp is saved, because saveUserSettingKey
                            // begins its own transaction and Realm does not allow nested ones.
                            realm.commitTransaction();

                            //Save timestamp to local
                            RealmController.with(activity).saveUserSettingKey(Constants.SETTING_KEY_timestampRate, String.valueOf(enRate.getTimestamp()));
                        }
                    }
                } catch (IOException | JsonParseException e) {
                    // Failures are only printed. Reading and parsing happen before the transaction
                    // opens, so a bad body leaves the stored rates as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged, and the stored rates are kept.
                Logger.d("getUserSetting", "Error = " + t.getMessage());

            }
        });
    }

}
