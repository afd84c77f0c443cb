package com.lanmebex.itbullsjava.fragments;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.lanmebex.itbullsjava.services.LanguageService;

/**
 * A fragment that {@link com.lanmebex.itbullsjava.utils.Utils#initFragment} hands its activity,
 * preferences and language service.
 */
public interface InitableFragment {
    void setActivity(AppCompatActivity activity);

    void setSharedPreferences(SharedPreferences sp);

    void setLanguageService(LanguageService languageService);
}
