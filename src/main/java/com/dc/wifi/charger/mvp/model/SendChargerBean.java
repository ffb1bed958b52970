package com.dc.wifi.charger.mvp.model;

/**
 * A command for a charger (USET, USRT, USTP or CLOSE), mac in lower case without colons; data
 * carries the charge mode and the current in amps for USET and USRT.
 */
public class SendChargerBean {

    private final String cmd;
    private final String mac;
    private final Data data;

    public SendChargerBean(String cmd, String mac) {
        // For commands that carry no settings, such as USTP and CLOSE; data stays null.
        this(cmd, mac, null);
    }

    public SendChargerBean(String cmd, String mac, Data data) {
        this.cmd = cmd;
        this.mac = mac;
        this.data = data;
    }

    public String getCmd() {
        return cmd;
    }

    public String getMac() {
        return mac;
    }

    public Data getData() {
        return data;
    }

    /**
     * Charge mode (activated modes are the plain ones plus 2) and current in amps, e.g. "2.0".
     */
    public static class Data {

        private final int mode;
        private final String current;

        /**
         * An activated plain mode 1 is sent as 3. The current is text in amps, like "2.0".
         */
        public Data(int mode, String current) {
            this.mode = mode;
            this.current = current;
        }

        public int getMode() {
            return mode;
        }

        public String getCurrent() {
            return current;
        }
    }
}
