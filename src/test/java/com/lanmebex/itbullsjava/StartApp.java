package com.lanmebex.itbullsjava;

import android.app.Activity;

import org.junit.Test;

/**
 * The start command (see README): launches the app as the system does, against the back-end
 * stand-in, prints the texts on each screen and writes its screenshot under target/screens/.
 * On a first launch that is the intro, then, once Done is pressed, the login screen.
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity intro = next(launchApp());
        show(intro, "1-intro");
        while (clickText(intro, "Next")) {
            idle();
        }
        clickText(intro, "Done");
        show(next(intro), "2-login");
    }

    private void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleTexts(activity.getWindow().getDecorView()));
        System.out.println("   screenshot: " + screenshot(activity, name).getAbsolutePath());
    }
}
