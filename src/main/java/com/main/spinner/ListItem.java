package com.main.spinner;

/**
 * One spinner row: a name, a second line of text and an icon resource.
 */
public class ListItem {
    String name;
    String description;
    int logo;

    public void setData(String name, String description, int logo) {
        this.name = name;
        this.description = description;
        this.logo = logo;
    }
}
