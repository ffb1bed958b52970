package com.dc.wifi.charger.mvp.model;

/**
 * A row of the charger screen's info grid: name, value and a drawable resource id.
 */
public class TypeBean {

    private final String name;
    private final String value;
    /**
     * A drawable resource id, not a row index.
     */
    private final int id;

    public TypeBean(String name, String value, int id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getId() {
        return id;
    }
}
