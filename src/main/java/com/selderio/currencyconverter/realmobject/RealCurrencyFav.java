/*
 * Defines a Realm-stored row for one currency in the user's list, holding its code, country, rate,
 * update marks and display position. Realm persists the plain fields, and the getters and setters
 * are the only way in.
 */
package com.selderio.currencyconverter.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealCurrencyFav extends RealmObject {
    /**
     * The code is the primary key, so each currency has at most one row. Inserting a code that
     * already exists either updates that row or fails, depending on which Realm call is used.
     */
    @PrimaryKey
    private String currency;
    private String country;
    /**
     * Kept as text, so it has to be parsed before it can be used in arithmetic.
     */
    private String rate;
    private long timestamp;
    private String updated;
    /**
     * Position used when ordering the list; nothing in this class keeps the values unique or
     * contiguous.
     */
    private int displayOrd;

    /**
     * Realm needs a public no-argument constructor to build instances when it reads rows.
     */
    public RealCurrencyFav() {
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getDisplayOrd() {
        return displayOrd;
    }

    public void setDisplayOrd(int displayOrd) {
        this.displayOrd = displayOrd;
    }
}
