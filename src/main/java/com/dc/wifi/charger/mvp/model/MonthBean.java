package com.dc.wifi.charger.mvp.model;

/**
 * One month of a calculate endpoint: the month ("yyyy-MM"), how many records or tests it holds and
 * their total (charged capacity in mAh for charge records, 0 for tests).
 */
public class MonthBean {

    private String month;
    private int count;
    /**
     * A long, so large capacity sums fit without int overflow.
     */
    private long total;

    public String getMonth() {
        return month;
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }
}
