package com.dc.wifi.charger.mvp.model;

/**
 * EventBus message: type selects the meaning (see the event catalogue), data is its payload and
 * mac names the charger it concerns, when it concerns one.
 */
public class MsgEvent<T> {

    /**
     * Public and mutable. Constructors that are not given data or mac leave them null.
     */
    public int type;
    public T data;
    public String mac;

    public MsgEvent(int type) {
        this.type = type;
    }

    public MsgEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public MsgEvent(int type, T data, String mac) {
        this.type = type;
        this.data = data;
        this.mac = mac;
    }
}
