package com.dc.wifi.charger.mvp.model;

/**
 * Reply of the app-upgrade check (checkUpgrade); no field is read by the app.
 */
public class UpgradeBean {
}
