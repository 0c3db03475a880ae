/*
 * Plain bean for one picker row: a currency code, its country text, whether the row is ticked and
 * whether it is the base currency. Nothing is validated, and the fields stay null or false until
 * set.
 */
package com.selderio.currencyconverter.models;

/**
 * One row of the currency picker.
 */
public class CurrencyItem {
    private String currency;
    private String country;
    private boolean checked;
    private boolean baseCurrency;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(boolean baseCurrency) {
        this.baseCurrency = baseCurrency;
    }
}
