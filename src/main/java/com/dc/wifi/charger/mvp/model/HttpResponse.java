package com.dc.wifi.charger.mvp.model;

/**
 * Envelope of every server reply: {"code":0,"msg":..,"data":..}; code 0 means success.
 */
public class HttpResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Any non-zero code is a failure, whatever data holds.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
