package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * One live reading of a charger: vol in volts, cur in mA, total in seconds, chargecap in mAh,
 * setcur the set current in amps; socShow says how soc may be shown (0 none, 1 value, 3 computing).
 */
public class RealData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int btype;
    private int stage;
    private int soc;
    private int socShow;
    private float vol;
    private float cur;
    private int total;
    private int chargecap;
    private String setcur;

    public int getBtype() {
        return btype;
    }

    public int getStage() {
        return stage;
    }

    public int getSoc() {
        return soc;
    }

    /**
     * Returns the raw flag. Callers decide from it whether soc is shown.
     */
    public int soc_show() {
        return socShow;
    }

    public String getVolString() {
        return String.format(Locale.ENGLISH, "%.2f", vol);
    }

    public float getCur() {
        return cur;
    }

    /**
     * mA to A: 1500 gives 1.5, and getCurString gives "1.50".
     */
    public float getCurA() {
        return cur / 1000f;
    }

    public String getCurString() {
        return String.format(Locale.ENGLISH, "%.2f", getCurA());
    }

    public int getTotal() {
        return total;
    }

    public int getChargecap() {
        return chargecap;
    }

    /**
     * Already amps and text, unlike cur, which is a number in mA.
     */
    public String getSetcur() {
        return setcur;
    }
}
