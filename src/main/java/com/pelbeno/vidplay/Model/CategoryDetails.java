package com.pelbeno.vidplay.Model;

/**
 * One category record: its name and the URL of its icon.
 */
public class CategoryDetails {

    String name, icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
