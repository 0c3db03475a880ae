/*
 * Holds one user-setting record as Gson reads or writes it, with each field bound to a snake_case
 * JSON key by its annotation. Every value is kept as a raw String, including the dates and the ads
 * flag, so callers must do any parsing themselves.
 */
package com.selderio.currencyconverter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnUserSetting implements Serializable {

    /**
     * Fixed, so a serialized instance can still be read back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("adsmob_disable")
    private String adsMobDisable;

    @SerializedName("device_id")
    private String deviceID;

    @SerializedName("sync_date")
    private String syncDate;

    @SerializedName("update_date")
    private String updateDate;

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getAdsMobDisable() {
        return adsMobDisable;
    }

    public void setAdsMobDisable(String adsMobDisable) {
        this.adsMobDisable = adsMobDisable;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
