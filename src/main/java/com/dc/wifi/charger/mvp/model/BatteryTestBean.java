package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;

/**
 * One battery test: time in epoch milliseconds, vol in volts, cca in amps, soh and soc in percent,
 * result the verdict code.
 */
public class BatteryTestBean implements Serializable {

    /**
     * Held fixed so a stored or passed instance still reads back after a rebuild, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String testId;
    private String mac;
    private long time;
    private float vol;
    private int cca;
    private int soh;
    private int soc;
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

    public int getCca() {
        return cca;
    }

    public int getSoh() {
        return soh;
    }

    public int getSoc() {
        return soc;
    }

    public int getResult() {
        return result;
    }
}
