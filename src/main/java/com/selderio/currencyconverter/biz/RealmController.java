/*
 * Wraps a single Realm handle kept in a lazily created, process-wide RealmController and offers
 * reads and writes over it. These cover key/value user settings, a generated device id, stored
 * rates, favourites, and a picker list that merges the rates with the saved selection. The with()
 * overloads differ only in how they reach the Application: the first call creates the instance,
 * and later calls return it whatever they are passed. Only getRealm and openRealm reopen a missing
 * or closed handle, while the other methods use the field directly, so after closeRealm callers
 * must go through getRealm first. Every write opens and commits its own transaction, so none may
 * be called while one is already open on this handle.
 */
package com.selderio.currencyconverter.biz;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;

import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.models.CurrencyItem;
import com.selderio.currencyconverter.realmobject.RealCurrencyFav;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.realmobject.RealUserSetting;
import com.selderio.currencyconverter.utils.Constants;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class RealmController {
    /**
     * Stays null when opening the default Realm failed, until openRealm succeeds.
     */
    private Realm realm;

    private static RealmController instance;

    /**
     * An opening failure is only logged, so construction succeeds even without a usable handle.
     */
    public RealmController(Application application) {
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception ex) {
            Logger.e("RealmController", ">>>>>> Exception RealmController()::: " + ex.getMessage());
        }
    }

    public static RealmController with(Fragment fragment) {

        if (instance == null) {
            // On the first call the fragment must be attached to an activity, or getActivity()
            // returns null.
            instance = new RealmController(fragment.getActivity().getApplication());
        }

        return instance;
    }

    public static RealmController with(Activity activity) {

        if (instance == null) {
            instance = new RealmController(activity.getApplication());
        }

        return instance;
    }

    public static RealmController with(Application application) {

        if (instance == null) {
            instance = new RealmController(application);
        }

        return instance;
    }

    public Realm getRealm() {
        openRealm();
        return realm;
    }

    public void openRealm() {
        // A closed handle is replaced by a new default instance rather than reused.
        if (realm == null || realm.isClosed()) {
            try {
                realm = Realm.getDefaultInstance();
            } catch (Exception ex) {
                Logger.e("RealmController", ">>>>>> Exception openRealm::: " + ex.getMessage());
            }
        }
    }

    public void closeRealm() {
        if (realm != null) {
            // The reference is kept after closing, and openRealm detects this through isClosed().
            realm.close();
        }
    }

    public void refresh() {
        realm.isAutoRefresh();
    }

    public void clearAll() {
    }

    /**
     * All settings are saved in one transaction, and copyToRealmOrUpdate replaces any stored row
     * with the same primary key.
     */
    public void saveUserSetting(List<RealUserSetting> settingList) {
        if (settingList != null && !settingList.isEmpty()) {
            realm.beginTransaction();

            for (RealUserSetting realSetting : settingList) {
                realm.copyToRealmOrUpdate(realSetting);
            }

            realm.commitTransaction();
        }
    }

    public void saveUserSettingKey(String key, String value) {
        // A blank key writes nothing; the value is stored as given.
        if (CommonUtils.isNotBlank(key)) {
            realm.beginTransaction();
            // With Primary key ==> InsertOrUpdate
            RealUserSetting realSetting = new RealUserSetting(key, value);
            realm.insertOrUpdate(realSetting);
            realm.commitTransaction();
        }
    }

    public String getUserSettingByKey(String key) {
        RealUserSetting realSetting = realm.where(RealUserSetting.class).equalTo("key", key).findFirst();
        // A missing key and a blank value both give "", so callers cannot tell them apart.
        if (realSetting != null && CommonUtils.isNotBlank(realSetting.getValue())) {
            return realSetting.getValue();
        }
        return "";
    }

    public String getDeviceUniqueID() {
        String deviceID = "";
        RealUserSetting realSetting = realm.where(RealUserSetting.class).equalTo("key", Constants.SETTING_KEY_deviceUniqueID).findFirst();
        if (realSetting != null && CommonUtils.isNotBlank(realSetting.getValue())) {
            deviceID = realSetting.getValue();
        } else {
            // The id is generated once and stored, so later calls return the same value.
            deviceID = CommonUtils.generateUniqueID();
            realm.beginTransaction();
            // With Primary key ==> InsertOrUpdate
            RealUserSetting newSetting = new RealUserSetting(Constants.SETTING_KEY_deviceUniqueID, deviceID);
            realm.insertOrUpdate(newSetting);
            realm.commitTransaction();
        }
        return deviceID;
    }

    public List<RealCurrencyRate> getRealCurrencyRateList() {
        // Realm query results are live and tied to this handle, so they stop being usable once it
        // is closed.
        return realm.where(RealCurrencyRate.class).findAll();
    }

    public List<RealCurrencyRate> getRealCurrencyRateList(String [] currencyFavorite) {
        return realm.where(RealCurrencyRate.class).in("currencyTo", currencyFavorite).findAll();
    }

    public List<CurrencyItem> getAllCurrencyList() {
        List<CurrencyItem> currencyList = new ArrayList<>();

        List<RealCurrencyRate> realRateList = realm.where(RealCurrencyRate.class).findAll();

        String currencySelection = getUserSettingByKey(Constants.SETTING_KEY_currencyListDefault);
        String currencyBase = "";
        if (currencySelection != null && CommonUtils.isNotBlank(currencySelection)) {
            // The selection is the comma list saved by BizConverter.saveCurrentCurrencyList, and
            // its first code is the base. For example, "USD,EUR,VND" makes USD the base.
            String[] options = currencySelection.split(",");
            currencyBase = options[0];
        }


        for (RealCurrencyRate realRate : realRateList) {
            CurrencyItem currencyItem = new CurrencyItem();
            currencyItem.setCurrency(realRate.getCurrencyTo());
            currencyItem.setCountry(realRate.getCurrencyToName());

            // The checked test is a case-sensitive substring search in the whole joined text. The
            // base test below differs: it compares whole codes ignoring case.
            if (currencySelection != null && currencySelection.contains(realRate.getCurrencyTo())) {
                currencyItem.setChecked(true);
            } else {
                currencyItem.setChecked(false);
            }

            // Only the matching row is marked; every other row keeps the item's default.
            if (currencyBase.equalsIgnoreCase(realRate.getCurrencyTo())) {
                currencyItem.setBaseCurrency(true);
            }

            currencyList.add(currencyItem);
        }
        return currencyList;
    }

    public String getUpdatedDateCurrencyRate() {
        String updatedDate = "";
        // first(null) returns null instead of throwing when no rates are stored, which gives ""
        // here. Otherwise this returns the sync time of the row with the latest server timestamp.
        RealCurrencyRate realCurrencyRate = realm.where(RealCurrencyRate.class).findAll().sort("timestamp", Sort.DESCENDING).first(null);
        if (realCurrencyRate != null) {
            updatedDate = realCurrencyRate.getUpdated();
        }
        return updatedDate;
    }

    public List<RealCurrencyFav> getRealCurrencyFavList() {
        // Favourites are returned lowest displayOrd first.
        return realm.where(RealCurrencyFav.class).findAll().sort("displayOrd", Sort.ASCENDING);
    }
}
