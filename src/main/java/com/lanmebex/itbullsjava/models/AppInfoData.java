package com.lanmebex.itbullsjava.models;

/**
 * Another app of the author: from the server or from the built-in default list (with an image
 * resource).
 */
public class AppInfoData {
    private String title;
    private String description;
    private String appPackage;
    private int imageResource;

    public AppInfoData(String id, String title, String description, String appPackage, int imageResource) {
        this.title = title;
        this.description = description;
        this.appPackage = appPackage;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getImageResource() {
        return imageResource;
    }
}
