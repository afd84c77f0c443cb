/*
 * Holds one selectable language, with no setters: a language code, a drawable resource id for its
 * flag, and the name shown in the list. LanguageAdapter binds all three.
 */
package com.lanmebex.itbullsjava.models;

/**
 * A language the app offers: its code, flag and name.
 */
public class LanguageData {
    private String languageCode;
    private int flagResource;
    private String displayName;

    public LanguageData(String languageCode, int flagResource, String displayName) {
        this.languageCode = languageCode;
        this.flagResource = flagResource;
        this.displayName = displayName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getFlagResource() {
        return flagResource;
    }

    public String getDisplayName() {
        return displayName;
    }
}
