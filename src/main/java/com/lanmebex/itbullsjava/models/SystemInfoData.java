package com.lanmebex.itbullsjava.models;

/**
 * The server's notice about the app: 1 in a flag means the app is paused or must be updated.
 */
public class SystemInfoData {
    private int isApplicationInPauseMode;
    private int isUpdateIsRequired;

    public int getIsApplicationInPauseMode() {
        return isApplicationInPauseMode;
    }

    public int getIsUpdateIsRequired() {
        return isUpdateIsRequired;
    }
}
