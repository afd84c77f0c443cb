/*
 * Applies a remembered UI language and reports the current default locale. setSavedLocale reads
 * the saved language code, and on first use stores the device's current language under
 * SAVED_LANGUAGE. It then updates the base context's resource configuration, the activity title
 * and the JVM default locale, and subscribes to a per-language messaging topic. The two getters
 * read Locale.getDefault(), so they reflect the saved language only after setSavedLocale has run.
 */
package com.lanmebex.itbullsjava.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmebex.itbullsjava.R;

import java.util.LinkedHashMap;
import java.util.Locale;

public class LanguageService {

    private Configuration configuration;
    private Resources resources;

    private Activity activity;
    private SharedPreferences sp;

    private LinkedHashMap<String, String> languagesMap;

    public static final String SAVED_LANGUAGE = "savedLanguage";

    public LanguageService(Activity activity, SharedPreferences sp) {
        this.activity = activity;
        this.sp = sp;
        configuration = activity.getResources().getConfiguration();
        resources = activity.getResources();
    }


    public void setSavedLocale() {
            String savedLanguage = sp.getString(SAVED_LANGUAGE, "");

            if(savedLanguage.isEmpty()) {
                savedLanguage =  activity.getResources().getConfiguration().locale.getLanguage();
                sp.edit().putString(SAVED_LANGUAGE, savedLanguage).commit();
            }

            Context context = activity.getBaseContext();
            Configuration config = context.getResources().getConfiguration();

            Locale locale = new Locale(savedLanguage);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            // Setting the title from the resource id after updateConfiguration resolves app_name
            // against the new locale.
            activity.setTitle(R.string.app_name);
            Locale.setDefault(locale);


        // The topic name ends with the language code; for example "de" gives a topic ending in
        // "_de", so messages can be sent per language.
        FirebaseMessaging.getInstance().subscribeToTopic("learnit-java-free_" + locale.getLanguage());
    }



    public String getLanguageSet() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }




}
