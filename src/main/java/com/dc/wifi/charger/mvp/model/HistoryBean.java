package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One charge record: timestamps in epoch milliseconds, vol in volts, cur in mA, total in seconds,
 * chargeCap in mAh, and the readings taken during the charge in dataList.
 */
public class HistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chargingId;
    private String mac;
    private long startTimestamp;
    private long endTimestamp;
    private int bType;
    private int stage;
    private int soc;
    private float vol;
    private float cur;
    private int total;
    private int chargeCap;
    private List<Point> dataList;

    public String getChargingId() {
        return chargingId;
    }

    public String getMac() {
        return mac;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public int getbType() {
        return bType;
    }

    public int getStage() {
        return stage;
    }

    public int getSoc() {
        return soc;
    }

    /**
     * Two decimals with an English locale, so the separator is always a dot: 12.456 gives "12.46".
     */
    public String getVolString() {
        return String.format(Locale.ENGLISH, "%.2f", vol);
    }

    public float getCur() {
        return cur;
    }

    /**
     * mA to A: 2500 gives 2.5.
     */
    public float getCurA() {
        return cur / 1000f;
    }

    /**
     * 2500 mA gives "2.50", with a dot separator whatever the device locale.
     */
    public String getCurString() {
        return String.format(Locale.ENGLISH, "%.2f", getCurA());
    }

    public int getTotal() {
        return total;
    }

    public int getChargeCap() {
        return chargeCap;
    }

    /** Never null: a record stored without its readings gives an empty list. */
    public List<Point> getDataList() {
        // The field itself stays null. A fresh empty list is returned on each call, so adding to
        // it changes nothing stored.
        return dataList == null ? new ArrayList<>() : dataList;
    }

    /**
     * A reading within a charge: time in epoch milliseconds, vol in volts, cur in mA.
     */
    public static class Point implements Serializable {

        private static final long serialVersionUID = 1L;

        private long time;
        private float vol;
        private float cur;
        private int soc;

        public long getTime() {
            return time;
        }

        public float getVol() {
            return vol;
        }

        public float getCur() {
            return cur;
        }

        public int getSoc() {
            return soc;
        }
    }
}
