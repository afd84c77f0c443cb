package com.lanmebex.itbullsjava.models;

/**
 * A row of the main menu: icon, title and the action it starts.
 */
public class MainListItemData {
    private int imageResource;
    private String title;
    private ItemAction action;

    public MainListItemData(int imageResource, String title, ItemAction action) {
        this.imageResource = imageResource;
        this.title = title;
        this.action = action;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }

    public ItemAction getAction() {
        return action;
    }
}
