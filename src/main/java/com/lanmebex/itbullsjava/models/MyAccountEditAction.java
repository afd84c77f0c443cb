package com.lanmebex.itbullsjava.models;

/**
 * The account field being edited on the my-account screen.
 */
public enum MyAccountEditAction {
    EDIT_NICKNAME, EDIT_PASSWORD, EDIT_PROMO
}
