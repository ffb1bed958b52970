package com.dc.wifi.charger.mvp.model;

import java.io.Serializable;

/**
 * Online state of one charger, kept by the MQTT service per mac.
 */
public class StatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean connected;

    /**
     * The no-argument form gives an offline charger, since connected starts false.
     */
    public StatusBean() {
    }

    public StatusBean(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
