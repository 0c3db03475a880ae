/*
 * Defines a Realm-stored exchange rate from a base currency to a target currency. Each row holds
 * the target's display name, a numeric rate and two separate update marks, and Realm persists the
 * fields through plain getters and setters.
 */
package com.selderio.currencyconverter.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealCurrencyRate extends RealmObject {
    /**
     * The integer id is the only key, and nothing here derives it from the base and target codes.
     * Whoever stores rates must give each pair its own id, or rows for different pairs collide on
     * the same key.
     */
    @PrimaryKey
    private int id;
    private String currencyBase;
    private String currencyTo;
    private String currencyToName;
    /**
     * Numeric, unlike the String rate in RealCurrencyFav, so it can be used in arithmetic without
     * parsing.
     */
    private double rate;
    private long timestamp;
    /**
     * A separate text mark from the numeric timestamp; nothing in this class keeps the two in
     * step.
     */
    private String updated;

    /**
     * Realm needs this public no-argument constructor to create instances when reading rows.
     */
    public RealCurrencyRate() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrencyBase() {
        return currencyBase;
    }

    public void setCurrencyBase(String currencyBase) {
        this.currencyBase = currencyBase;
    }

    public String getCurrencyTo() {
        return currencyTo;
    }

    public void setCurrencyTo(String currencyTo) {
        this.currencyTo = currencyTo;
    }

    public String getCurrencyToName() {
        return currencyToName;
    }

    public void setCurrencyToName(String currencyToName) {
        this.currencyToName = currencyToName;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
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
}
