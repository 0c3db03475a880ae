/*
 * Fetches this device's settings from the service and stores two of them locally under their
 * setting keys: the sync date and the adsMobDisable value. The request sends the device id and a
 * sync date as query parameters. It goes through a Retrofit instance built per call, in the same
 * way as in RestCurrencyRateAPI. A null body, a body of exactly "[]", or a blank device id in the
 * reply writes nothing.
 */
package com.selderio.currencyconverter.biz;

import android.app.Activity;
import android.os.Build;

import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.models.EnUserSetting;
import com.selderio.currencyconverter.realmobject.RealUserSetting;
import com.selderio.currencyconverter.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.realm.Realm;

import java.io.IOException;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public class RestUserSettingAPI {

    private Gson gson;

    public RestUserSettingAPI(){
        gson = new GsonBuilder().create();
    }

    private Retrofit makeRetrofit() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(Constants.API_SERVICE_HOST);

        // Android 4.4 (API 19) and below: use an explicit connection spec
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(Constants.CONNECTION_SPEC))
                    .build();

            retrofitBuilder.client(client);
        }

        return retrofitBuilder.build();
    }

    private interface GetUserSettingAPI {
        /**
         * Retrofit leaves out a query parameter whose value is null.
         */
        @GET(Constants.API_URL_USER_SETTING)
        @Headers("Content-type: application/json; charset=utf8")
        Call<ResponseBody> getUserSetting(@Query("deviceId") String deviceUniqueID, @Query("date") String syncDate);
    }

    public void saveUserSetting(Activity activity, String deviceUniqueID, String syncDate) {
        GetUserSettingAPI restApi = makeRetrofit().create(GetUserSettingAPI.class);
        Call<ResponseBody> call = restApi.getUserSetting(deviceUniqueID, syncDate);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx responses give a null body and stop here.
                ResponseBody resp = response.body();
                if (resp == null) {
                    return;
                }

                try {
                    String jRespond = resp.string();
                    Logger.d("GetUserSettingAPI", "- deviceUniqueID: = " + deviceUniqueID);
                    Logger.d("GetUserSettingAPI", "Response = " + jRespond);

                    // This is an exact match, unlike the rate API's contains test, so "[]" with
                    // surrounding whitespace still reaches Gson.
                    if ("[]".equals(jRespond)) {
                        return;
                    }

                    EnUserSetting enSetting = gson.fromJson(jRespond, EnUserSetting.class);
                    // The returned device id only has to be non-blank; it is not compared with the
                    // one sent.
                    if (enSetting != null && CommonUtils.isNotBlank(enSetting.getDeviceID())) {
                        Realm realm = RealmController.with(activity).getRealm();
                        // Both settings are committed in one transaction, so they are stored
                        // together.
                        realm.beginTransaction();

                        RealUserSetting realSyncDate = new RealUserSetting();
                        realSyncDate.setKey(Constants.SETTING_KEY_syncDateTime);
                        realSyncDate.setValue(enSetting.getSyncDate());
                        // copyToRealmOrUpdate replaces the stored row that has the same key.
                        realm.copyToRealmOrUpdate(realSyncDate);

                        RealUserSetting realAdsBanner = new RealUserSetting();
                        realAdsBanner.setKey(Constants.SETTING_KEY_adsMobDisable);
                        realAdsBanner.setValue(enSetting.getAdsMobDisable());
                        realm.copyToRealmOrUpdate(realAdsBanner);

                        realm.commitTransaction();

                    }
                } catch (IOException | JsonParseException e) {
                    // Read or parse failures are only printed, and the stored settings stay as
                    // they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged.
                Logger.d("getUserSetting", "Error = " + t.getMessage());

            }
        });
    }

}
