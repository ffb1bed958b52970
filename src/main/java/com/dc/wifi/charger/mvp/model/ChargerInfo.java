/*
 * Holds a charger's identity, Wi-Fi and picture fields together with its notice and automation
 * settings. Only nickName and the settings have setters; the identity fields are set by
 * constructors. Because hashCode and equals read only mac, a new ChargerInfo(mac) finds the full
 * entry in a list, and two copies with different settings count as one charger.
 */
package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A charger bound to the user, with its settings; two instances are equal when their mac is.
 * dailyTimestamp is epoch milliseconds; btype and setCur are numbers sent as strings.
 */
public class ChargerInfo implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String mac;
    private String nickName;
    private String img;
    private String model;
    private String wifiName;
    private String host;
    private String btype;
    private String setCur;
    private String createTime;
    /**
     * dailyNotice, abnormalNotice, socAlarm and autoRun are flags that the settings screen treats
     * as on only when they equal 1.
     */
    private int dailyNotice;
    private long dailyTimestamp;
    private int abnormalNotice;
    private int socAlarm;
    /**
     * socSet and autoSet are percentages that drive the settings seek bars.
     */
    private int socSet;
    private int autoRun;
    private int autoSet;

    public ChargerInfo() {
    }

    /**
     * Used for lookups by mac; every other field stays null or 0.
     */
    public ChargerInfo(String mac) {
        this.mac = mac;
    }

    /**
     * Used when a charger is added; userId, btype, setCur and createTime stay null and every int
     * setting stays 0.
     */
    public ChargerInfo(String nickName, String mac, String img, String model, String wifiName, String host) {
        this.nickName = nickName;
        this.mac = mac;
        this.img = img;
        this.model = model;
        this.wifiName = wifiName;
        this.host = host;
    }

    public String getUserId() {
        return userId;
    }

    public String getMac() {
        return mac;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImg() {
        return img;
    }

    public String getModel() {
        return model;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getBtype() {
        return btype;
    }

    public String getSetCur() {
        return setCur;
    }

    public String getCreateTime() {
        return createTime;
    }

    /** Models of the 802 family get their own battery picture. */
    public boolean is802() {
        // A null model gives false; contains matches "802" anywhere in the model, for example
        // "X802B".
        return model != null && model.contains("802");
    }

    public int getDailyNotice() {
        return dailyNotice;
    }

    public void setDailyNotice(int dailyNotice) {
        this.dailyNotice = dailyNotice;
    }

    public long getDailyTimestamp() {
        return dailyTimestamp;
    }

    public void setDailyTimestamp(long dailyTimestamp) {
        this.dailyTimestamp = dailyTimestamp;
    }

    public int getAbnormalNotice() {
        return abnormalNotice;
    }

    public void setAbnormalNotice(int abnormalNotice) {
        this.abnormalNotice = abnormalNotice;
    }

    public int getSocAlarm() {
        return socAlarm;
    }

    public void setSocAlarm(int socAlarm) {
        this.socAlarm = socAlarm;
    }

    public int getSocSet() {
        return socSet;
    }

    public void setSocSet(int socSet) {
        this.socSet = socSet;
    }

    public int getAutoRun() {
        return autoRun;
    }

    public void setAutoRun(int autoRun) {
        this.autoRun = autoRun;
    }

    public int getAutoSet() {
        return autoSet;
    }

    public void setAutoSet(int autoSet) {
        this.autoSet = autoSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null, and Objects.equals counts two null macs as equal.
        return o instanceof ChargerInfo && Objects.equals(mac, ((ChargerInfo) o).mac);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null mac hashes to 0.
        return Objects.hashCode(mac);
    }
}
