package com.weldanor.dr100Pacjent.entity;

/**
 * A named choice with a checked state, such as a department ticked for a visit search.
 */
public class KeyValueHelper {

    private final String name;
    private boolean checked;

    public KeyValueHelper(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
