package com.dc.wifi.charger.mvp.model;

/**
 * The signed-in user as the login endpoints return it; ssid is the session id sent with requests.
 */
public class UserInfo {

    private String userId;
    /**
     * A session id, not a Wi-Fi network name.
     */
    private String ssid;
    private String email;

    public String getUserId() {
        return userId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getEmail() {
        return email;
    }
}
