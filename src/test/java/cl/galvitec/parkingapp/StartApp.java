package cl.galvitec.parkingapp;

import android.app.Activity;

import cl.galvitec.parkingapp.activities.LoginActivity;
import cl.galvitec.parkingapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.LprServer;

/**
 * The app's start command (README), not part of the test run: starts the backend and LPR camera
 * stand-ins, launches the app from SplashActivity in its host and prints what the screen it
 * reaches shows. With -Dstart.login=true it also logs in as the seed's operator.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        LprServer.start();
        System.out.println("[start] backend stand-in at " + BackendServer.baseUrl() + ", LPR camera at 127.0.0.1:3000");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity screen = next(splash, LoginActivity.class);
        show(screen);
        if (Boolean.getBoolean("start.login")) {
            show(loginAsOperator());
        }
        LprServer.stop();
    }

    private static void show(Activity screen) {
        System.out.println("[start] " + screen.getClass().getSimpleName() + " shows:");
        for (String line : textOf(screen.getWindow().getDecorView(), true).split("\n")) {
            if (!line.trim().isEmpty()) System.out.println("[start]   " + line);
        }
    }
}
