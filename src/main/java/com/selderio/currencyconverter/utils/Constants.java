/*
 * Collects the app's shared constants as implicitly public static final interface fields. They
 * cover service endpoints, the default currency list, setting keys, theme names matched by
 * AppUtils.setTheme, analytics event names and the TLS settings for OkHttp. All values are fixed
 * when the interface initialises. API_SERVICE_HOST is the one value read from the environment, at
 * that same moment.
 */
package com.selderio.currencyconverter.utils;

import com.selderio.core.utils.BaseConstant;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.TlsVersion;

public interface Constants extends BaseConstant {

    String ASSET_NOT_FOUND = "Page_Not_Found.html";
    String ASSET_NOT_FOUND_KITKAT = "Page_Not_Found_KitKat.html";
    String API_SERVICE_URL = "https://service.example";
    /**
     * The host both REST classes call, set by the system property "service.url".
     */
    String API_SERVICE_HOST = System.getProperty("service.url", "https://shop.example");
    String API_SERVICE_VER_FOLDER = "currencyconverter";
    /**
     * An absolute URL built from API_SERVICE_URL. The two paths below are relative and have no
     * leading slash, so they only work after being resolved against a base URL.
     */
    String API_URL_CURRENCY_RATE = API_SERVICE_URL + "/api/" + API_SERVICE_VER_FOLDER + "/currency_rate.php";
    String API_URL_CATEGORIES_LIST = "api/" + API_SERVICE_VER_FOLDER + "/list-category.php";
    String API_URL_USER_SETTING = "api/" + API_SERVICE_VER_FOLDER + "/currencyconverter-user.php";
    String URL_LOCAL_NOT_FOUND_INTERNET = "file:///android_asset/Page_Not_Found_Internet.html";

    /**
     * Twelve comma-separated codes; callers must split on commas to get the individual currencies.
     */
    String CURRENCY_LIST_DEFAULT = "EUR,USD,GBP,AUD,CAD,JPY,HKD,SGD,CNY,BTC,XAU,VND";
    String GOOGLE_PLAY_APP = "https://play.google.com/store/apps/details?id=";
    String MAIL_FEEDBACK = "feedback@mail.example";
    String PREFIX_CURRENCY_FLAG = "flag_";
    String INTENT_KEY_currencyCheckedList = "currencyCheckedStr";
    String INTENT_KEY_currencyUnCheckedList = "currencyUnCheckedList";

    /**
     * Plain string keys for stored settings. Renaming one means earlier saved values under the old
     * key are no longer found.
     */
    String SETTING_KEY_isUserNotFirstTime = "_isUserNotFirstTime";
    String SETTING_KEY_deviceUniqueID = "_deviceUniqueID";
    String SETTING_KEY_adsMobDisable = "_adsMobDisable";
    String SETTING_KEY_currencyListDefault = "_currencyListDefault";
    String SETTING_KEY_timestampRate = "_timestampRate";
    String SETTING_KEY_lastLoginDate = "_lastLoginDate";
    String SETTING_KEY_syncDateTime = "_syncDateTime";

    /* Theme */
    String THEME_ORANGE = "theme_orange";
    String THEME_RED = "theme_red";
    String THEME_PURPLE = "theme_purple";
    String THEME_INDIGO = "theme_indigo";
    String THEME_BLUE = "theme_blue";
    String THEME_LIME = "theme_lime";
    String THEME_CYAN = "theme_cyan";
    String THEME_TEAL = "theme_teal";
    String THEME_GREEN = "theme_green";
    String THEME_BROWN = "theme_brown";

    /*Log Event names and parameters*/
    String EVENT_LOG_exception = "exception";
    String EVENT_LOG_setting = "setting";
    String EVENT_LOG_PARAM_deviceAppID = "app_id";
    String EVENT_LOG_PARAM_theme = "select_theme";

    int ERR_CODE_WEBVIEW_INTERNET_DISCONNECTED = -2;

    /**
     * Starts from OkHttp's COMPATIBLE_TLS and narrows it to TLS 1.2 and the ten listed cipher
     * suites, with TLS extensions kept on. A client using only this spec cannot connect to a
     * server that offers none of these suites or only other protocol versions.
     */
    ConnectionSpec CONNECTION_SPEC = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .supportsTlsExtensions(true)
            .tlsVersions(TlsVersion.TLS_1_2)
            .cipherSuites(
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
            ).build();
}
