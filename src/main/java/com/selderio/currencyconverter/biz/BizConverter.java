/*
 * Converts amounts between currencies using a rate list in which every row is quoted against the
 * base currency of the first row. It also offers small helpers around that list: a display-name
 * lookup, saving the ordered favourite codes as one setting, and trimming an all-zero fraction.
 * convertRate takes one of three paths. From the base it multiplies by the target rate, to the
 * base it divides by the source rate, and between two other currencies it multiplies by the target
 * rate and then divides by the source rate. The setting is written through the shared
 * RealmController, whose getAllCurrencyList later reads its first code as the base currency.
 */
package com.selderio.currencyconverter.biz;

import android.app.Activity;

import com.selderio.core.utils.CommonUtils;
import com.selderio.core.utils.Logger;
import com.selderio.currencyconverter.realmobject.RealCurrencyFav;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;
import com.selderio.currencyconverter.utils.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 *
 * Implement business logic: Convert function...
 * Example: convert from USD/VND  = 1/USD * VND
 */
public class BizConverter {

    /**
     *
     * @param currencyFrom: eg: USD
     * @param currencyTo: eg: VND
     * @param currencyValue: eg: 500,000.00
     * @param rateList: eg: : USD/VND=24,000 USD/EUR = 0.8827
     * @param defaultRound: scale used when dividing
     * @return : converted value
     */
    public static BigDecimal convertRate(String currencyFrom, String currencyTo, BigDecimal currencyValue,
                                         List<RealCurrencyRate> rateList, int defaultRound) {

        // Rates are all quoted against one base currency, read from the first row. An empty list
        // returns the amount unchanged, and a null amount, or a source with no rate (or a rate of
        // 0) to divide by, yields null.
        Logger.e("AcMain", ">>>>>>>convertRate().From = " + currencyFrom + " => " + currencyTo + " ============================");

        // rateList must not be null, because its size is read here before the null check on the
        // amount.
        Logger.e("AcMain", ">>>>>>>convertRate().rateList = " + rateList.size());

        if (currencyValue == null) {
            return null;
        }

        if (!rateList.isEmpty()) {
            // Only the first row's base is read, so rows with another base would be treated as if
            // they shared it.
            String rateBase = rateList.get(0).getCurrencyBase();

            // New empty rates are kept when no row matches the wanted code, so the lookups below
            // never leave these null.
            RealCurrencyRate realRateFrom = new RealCurrencyRate();
            RealCurrencyRate realRateTo = new RealCurrencyRate();

            // Codes are compared ignoring case, here and in every lookup below.
            if (currencyFrom.equalsIgnoreCase(rateBase)) {
                for (RealCurrencyRate realRate : rateList) {
                    if (realRate.getCurrencyTo().equalsIgnoreCase(currencyTo)) {
                        realRateTo = realRate;
                        break;
                    }
                }
                // Base to target is a plain multiply with no rounding. Going through
                // String.valueOf keeps the double's short decimal form, so 0.8827 is used as
                // exactly 0.8827. Example: 500 USD with USD/VND = 24000 gives 12000000 VND.
                currencyValue = currencyValue.multiply(new BigDecimal(String.valueOf(realRateTo.getRate())));

                Logger.e("AcMain", ">>>>>>>convertRate().currencyTo=" + realRateTo.getCurrencyTo() + "---rate =" + realRateTo.getRate());
            } else if (currencyTo.equalsIgnoreCase(rateBase)) {
                for (RealCurrencyRate realRate : rateList) {
                    if (realRate.getCurrencyTo().equalsIgnoreCase(currencyFrom)) {
                        realRateFrom = realRate;
                        break;
                    }
                }
                // BigDecimal.divide throws ArithmeticException on a zero divisor, so this check
                // turns that case into null.
                if (realRateFrom.getRate() == 0) {
                    return null;
                }
                // Example: 12000000 VND to USD with USD/VND = 24000 and defaultRound 2 gives
                // 500.00. HALF_EVEN rounds a tie to the even digit.
                currencyValue = currencyValue.divide(new BigDecimal(String.valueOf(realRateFrom.getRate())), defaultRound, RoundingMode.HALF_EVEN);

                Logger.e("AcMain", ">>>>>>>convertRate().1/currencyTo=" + realRateFrom.getCurrencyTo() + "---rate =" + realRateFrom.getRate());
            } else {
                // Both codes are found in one pass with no break, so if a code appears twice the
                // last matching row wins.
                for (RealCurrencyRate realRate : rateList) {
                    if (realRate.getCurrencyTo().equalsIgnoreCase(currencyFrom)) {
                        realRateFrom = realRate;
                    }

                    if (realRate.getCurrencyTo().equalsIgnoreCase(currencyTo)) {

                        realRateTo = realRate;
                    }
                }

                Logger.e("AcMain", ">>>>>>>convertRate().diffFrom = " + realRateFrom.getCurrencyTo());
                Logger.e("AcMain", ">>>>>>>convertRate().diffTo = " + realRateTo.getCurrencyTo());
                Logger.e("AcMain", ">>>>>>>convertRate().Rate From = " + realRateFrom.getRate());
                Logger.e("AcMain", ">>>>>>>convertRate().Rate To = " + realRateTo.getRate());

                if (realRateFrom.getRate() == 0) {
                    return null;
                }
                // Multiplying before dividing rounds only once. Example with base USD, USD/EUR =
                // 0.8827 and USD/VND = 24000: 100 EUR to VND is 100 × 24000 = 2400000, and
                // dividing by 0.8827 gives about 2718930.55 at defaultRound 2.
                currencyValue = currencyValue.multiply(new BigDecimal(String.valueOf(realRateTo.getRate())))
                        .divide(new BigDecimal(String.valueOf(realRateFrom.getRate())), defaultRound, RoundingMode.HALF_EVEN);

                Logger.e("AcMain", ">>>>>>>convertRate().diffFrom=" + realRateFrom.getCurrencyTo());
                Logger.e("AcMain", ">>>>>>>convertRate().diffTo=" + realRateTo.getCurrencyTo());
            }
        }

        Logger.e("AcMain", ">>>>>>>convertRate().convert= " + currencyValue);

        return currencyValue;
    }

    /**
     * Returns the name of the first row whose code matches ignoring case. It returns "" when the
     * code is blank or no row matches, and rateList must be non-null for a non-blank code.
     */
    public static String getCurrencyName(String currencyTo, List<RealCurrencyRate> rateList) {

        String currencyToName = "";

        if (CommonUtils.isBlank(currencyTo)) {
            return currencyToName;
        }

        if (!rateList.isEmpty()) {
            for (RealCurrencyRate realRate : rateList) {
                if (realRate.getCurrencyTo().equalsIgnoreCase(currencyTo)) {
                    currencyToName = realRate.getCurrencyToName();
                    break;
                }
            }
        }

        return currencyToName;
    }


    /**
     * Joins the favourite codes in list order, so USD, EUR, VND becomes "USD,EUR,VND", and stores
     * them under the default currency list key. A null or empty list writes nothing and leaves the
     * old setting in place.
     */
    public static void saveCurrentCurrencyList(List<RealCurrencyFav> favList, Activity activity) {
        if (favList != null && !favList.isEmpty()) {
            StringBuffer sbCurrencyList = new StringBuffer("");

            int index = 0;
            for (RealCurrencyFav realFav : favList) {
                // Commas go only between codes, never before the first one.
                if (index == 0) {
                    sbCurrencyList.append(realFav.getCurrency());
                } else {
                    sbCurrencyList.append(",");
                    sbCurrencyList.append(realFav.getCurrency());
                }
                index++;
            }
            RealmController.with(activity).saveUserSettingKey(Constants.SETTING_KEY_currencyListDefault, sbCurrencyList.toString());
        }
    }

    /**
     * Drops the fraction only when its text ends with "." followed by defaultRound zeros. With
     * defaultRound 2, "1500.00" becomes 1500, while "1500.50" keeps its scale.
     */
    public static BigDecimal removeAllZeroAfterDecimal(BigDecimal currencyValue, int defaultRound) {
        if (currencyValue != null) {
            // Whether the suffix matches depends on the text CommonUtils produces for the value.
            String currencyValueStr = CommonUtils.convertBigDecimal2String(currencyValue);
            StringBuffer decimalPoint = new StringBuffer(".");
            // With defaultRound 0 the suffix is just ".".
            for (int i = 0; i < defaultRound; i++) {
                decimalPoint.append("0");
            }

            if (currencyValueStr.endsWith(decimalPoint.toString())) {
                // literal replacement: "." must not act as a regex wildcard
                currencyValue = new BigDecimal(currencyValueStr.replace(decimalPoint.toString(), ""));
            }
        }

        return currencyValue;
    }

}
