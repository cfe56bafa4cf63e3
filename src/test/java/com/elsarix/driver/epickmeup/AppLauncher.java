package com.elsarix.driver.epickmeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elsarix.driver.epickmeup.views.SplashAndLogin.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does, with the backend replacement up, and prints each
 * screen it reaches until the app waits for the person using it. Run with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host.backend();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        while (activity != null) {
            Host.settle();
            print(activity);
            Intent next = Host.nextStarted();
            activity = next == null ? null : Host.start(next);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println(Host.text(activity));
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            System.out.println(Host.text(dialog));
        }
    }
}
