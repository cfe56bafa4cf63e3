package com.elsarix.driver.epickmeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import android.widget.EditText;

import com.elsarix.driver.epickmeup.views.SplashAndLogin.LoginActivity;
import com.elsarix.driver.epickmeup.views.SplashAndLogin.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher does, with the backend replacement up, and prints each
 * screen it reaches until the app waits for the person using it. Run with -Dtest=AppLauncher;
 * -Dlogin=username:password types those on the login screen and signs in, as the person would,
 * and -Drelaunch=true then launches the app a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host.backend();
        run();
        if (Boolean.getBoolean("relaunch")) {
            System.out.println("== launched again");
            run();
        }
    }

    private static void run() {
        String login = System.getProperty("login", "");
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        while (activity != null) {
            Host.settle();
            print(activity);
            if (activity instanceof LoginActivity && login.contains(":")) {
                ((EditText) activity.findViewById(R.id.username)).setText(login.substring(0, login.indexOf(':')));
                ((EditText) activity.findViewById(R.id.password)).setText(login.substring(login.indexOf(':') + 1));
                System.out.println("-- signs in as " + login.substring(0, login.indexOf(':')));
                activity.findViewById(R.id.sign_in).performClick();
                Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || Host.dialog() != null || ShadowToast.getLatestToast() != null);
            }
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
