/*
 * Application subclass that loads four Open Sans weights once when the process starts and keeps
 * them, with itself, in static fields, so any screen can style text without loading fonts again.
 */
package com.elsarix.driver.epickmeup;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application: loads the Open Sans typefaces from assets/fonts once for every screen.
 */
public class AppConfig extends Application {

    /**
     * Set in onCreate; null until the Application has been created.
     */
    private static AppConfig instance;

    /**
     * Null until onCreate runs, so views styled before then receive a null typeface.
     */
    public static Typeface openSansLight, openSansRegular, openSansSemiBold, openSansBold;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        openSansLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        openSansSemiBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        openSansBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
    }

    public static AppConfig getInstance() {
        return instance;
    }
}
