package com.dc.wifi.charger.mvp.model;

/**
 * An entry of a picker list; position holds the charge mode number the entry stands for.
 */
public class PickerBean {

    private final String value;
    private boolean selected;
    private int position;

    public PickerBean(String value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    /**
     * The two-argument form leaves position at 0. Use this one when the entry stands for a mode.
     */
    public PickerBean(String value, boolean selected, int position) {
        this(value, selected);
        this.position = position;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }
}
