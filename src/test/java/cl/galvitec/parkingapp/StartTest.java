/*
 * Checks that SplashActivity, with no stored login, starts LoginActivity, and that the login
 * screen it opens shows both input fields, both buttons and the version label. The splash's delay
 * is driven by stepping the main looper.
 */
package cl.galvitec.parkingapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.LoginActivity;
import cl.galvitec.parkingapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash routes to the login form after one second when no login is stored. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginFormAfterOneSecond() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = null;
        // Each round sleeps 50 ms of real time and advances the main looper by 50 ms. A one-second
        // delay therefore fires after about 20 rounds, and the 10-second limit stops a splash that
        // never moves on.
        long deadline = System.currentTimeMillis() + 10_000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the intent the splash started, so any extras it carries
        // are used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, ((EditText) login.findViewById(R.id.loginUserEditText)).getVisibility());
        assertEquals(View.VISIBLE, ((EditText) login.findViewById(R.id.loginPasswordEditText)).getVisibility());
        assertEquals(View.VISIBLE, ((Button) login.findViewById(R.id.loginSendButton)).getVisibility());
        assertEquals(View.VISIBLE, ((Button) login.findViewById(R.id.loginQRButton)).getVisibility());
        // The version label must read exactly "V2.72".
        assertEquals("V2.72", ((TextView) login.findViewById(R.id.verName)).getText().toString());
    }
}
