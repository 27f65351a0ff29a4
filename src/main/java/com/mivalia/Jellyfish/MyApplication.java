package com.mivalia.Jellyfish;

import android.app.Application;

/**
 * The application object. The activities read the system language from it: "zh" sends the splash
 * to the login screen and enables the help pages.
 */
public class MyApplication extends Application {

    /**
     * The language code of the resources' current locale, e.g. "zh" or "en".
     */
    public String getLanguage() {
        return getResources().getConfiguration().locale.getLanguage();
    }
}
