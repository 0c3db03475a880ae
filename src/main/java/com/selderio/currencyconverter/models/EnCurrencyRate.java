/*
 * Gson fills this from the rate service's JSON reply using the @SerializedName keys. It has only
 * getters, so its values come from parsing alone, and it is Serializable so a parsed reply can be
 * passed on whole.
 */
package com.selderio.currencyconverter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The rate service's reply: rates against one base currency, each map keyed on code + separator +
 * name with the rate as text.
 */
public class EnCurrencyRate implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private String status;

    @SerializedName("currency")
    private String currency;

    @SerializedName("updated")
    private String updated;

    /**
     * A reply without this key leaves 0, while missing string or list keys leave null.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("rates")
    private List<Map<String, String>> rates;

    /**
     * The separator arrives with the reply, so the service sets how each rate key splits, not this
     * class.
     */
    @SerializedName("separator")
    private String separator;

    public String getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUpdated() {
        return updated;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Map<String, String>> getRates() {
        return rates;
    }

    public String getSeparator() {
        return separator;
    }
}
