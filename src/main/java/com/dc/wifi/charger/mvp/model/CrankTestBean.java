package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;

/**
 * One cranking test: time in epoch milliseconds, vol the lowest cranking voltage in volts,
 * crankTime the cranking duration in milliseconds, result the verdict code.
 */
public class CrankTestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String crankId;
    private String mac;
    private long time;
    private float vol;
    /**
     * A duration, not an instant like time: 1500 means a 1.5 second crank.
     */
    private int crankTime;
    private int result;

    public String getCrankId() {
        return crankId;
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

    public int getCrankTime() {
        return crankTime;
    }

    public int getResult() {
        return result;
    }
}
