package com.lanmebex.itbullsjava.models;

/**
 * What a row of the main menu does. The first three are also the kinds of test run.
 */
public enum ItemAction {
    TEST, PRACTICE, CERTIFICATION, EARN_POINTS, ABOUT_AUTHOR
}
