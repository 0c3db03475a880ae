/*
 * Stores one named setting in Realm as a string value, together with an activity flag and a type
 * code.
 */
package com.selderio.currencyconverter.realmobject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealUserSetting extends RealmObject {
    /**
     * Primary key, so each setting name maps to a single row.
     */
    @PrimaryKey
    private String key;

    private String value;

    private int activeFlg;

    private int type;

    public RealUserSetting() {
    }

    /**
     * Marks the new setting active with 1. The no-argument constructor instead leaves activeFlg
     * and type at Java's default of 0.
     */
    public RealUserSetting(String key, String value) {
        this.key = key;
        this.value = value;
        this.activeFlg = 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getActiveFlg() {
        return activeFlg;
    }

    public void setActiveFlg(int activeFlg) {
        this.activeFlg = activeFlg;
    }
}
