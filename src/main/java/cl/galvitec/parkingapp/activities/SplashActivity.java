/*
 * Shows the splash layout for one second, then opens HomeActivity if UserPreferenceUtility reports
 * a logged-in user and LoginActivity otherwise. In both cases it finishes itself, so pressing back
 * does not return to the splash.
 */
package cl.galvitec.parkingapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept as a field so that onDestroy can cancel the pending task.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupTimerTask();
    }

    private void setupTimerTask() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the UI thread.
                goToHomeOrAuth();
            }
        };
        timer = new Timer();
        // One-shot 1000 ms delay; the timer is cancelled when the splash is destroyed, so leaving
        // it early opens nothing.
        timer.schedule(timerTask, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void goToHomeOrAuth() {
        if(UserPreferenceUtility.isLoggedIn(SplashActivity.this)) {
            startActivity(new Intent().setClass(SplashActivity.this, HomeActivity.class));
            finish();
        }else {
            startActivity(new Intent().setClass(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }
}
