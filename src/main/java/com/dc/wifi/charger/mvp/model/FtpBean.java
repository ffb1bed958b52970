package com.dc.wifi.charger.mvp.model;

/**
 * Reply of the log-upload check (checkLog); no field is read by the app.
 */
public class FtpBean {
}
