package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;

/**
 * Latest state of one charger from MQTT: status 0 offline, 1 standby, 2 charging, 3 abnormal,
 * with the live reading.
 */
public class RealDataNet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mac;
    private int status;
    /**
     * May be null; readers such as the step screen check it before use.
     */
    private RealData realData;

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }

    public RealData getRealData() {
        return realData;
    }
}
