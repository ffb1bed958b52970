package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;

/**
 * One charging-system test: time in epoch milliseconds, vol the charging voltage in volts, result
 * the verdict code.
 */
public class ChargingTestBean implements Serializable {

    /**
     * Held fixed so stored or passed instances still read back after a compatible rebuild.
     */
    private static final long serialVersionUID = 1L;

    private String testId;
    private String mac;
    private long time;
    private float vol;
    private int result;

    public String getTestId() {
        return testId;
    }

    public String getMac() {
        return mac;
    }

    public long getTime() {
        return time;
    }

    public float getVol() {
        return vol;
    }

    public int getResult() {
        return result;
    }
}
