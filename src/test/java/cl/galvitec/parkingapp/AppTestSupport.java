package cl.galvitec.parkingapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.LoginActivity;
import cl.galvitec.parkingapp.activities.MainActivity;
import cl.galvitec.parkingapp.api.WebService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.BackendServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What every test of a job needs: the backend stand-in, a fresh device, a login, waiting. */
public abstract class AppTestSupport {

    public static final String USER = "operador";
    public static final String PASSWORD = "clave123";
    public static final String DEVICE_ID = "359881234567890";

    @Before
    public void setUpHost() {
        BackendServer.start();
        BackendServer.reset();
        StandIns.reset();
        forgetPrinters();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /**
     * A test ends only after the app has had every reply it asked for: no call of its HTTP client
     * and no background task is running, and the main looper has run what they posted. Else a
     * reply would reach the next test, after its data was wiped.
     */
    @After
    public void awaitReplies() throws ReflectiveOperationException {
        Field client = WebService.class.getDeclaredField("client");
        client.setAccessible(true);
        final Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the app's replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.runningCallsCount() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /**
     * The app keeps the printer it found in static fields of MainActivity: a new app process
     * starts without one, so a printer a former test plugged in does not print here.
     */
    public static void forgetPrinters() {
        MainActivity.setIsTelpoPos(false);
        try {
            for (String name : new String[]{"printerInfo", "mPrinter"}) {
                Field field = MainActivity.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and real threads' posts to it) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) fail(what + " not reached within 15 s");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, then builds and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The operator logs in with the seed's credentials and reaches the home screen. */
    public static HomeActivity loginAsOperator() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginUserEditText, USER);
        type(login, R.id.loginPasswordEditText, PASSWORD);
        click(login, R.id.loginSendButton);
        return next(login, HomeActivity.class);
    }

    /** All the text the latest dialog shows. */
    public static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.getWindow() == null ? "" : textOf(dialog.getWindow().getDecorView());
    }

    /** The text of the visible views, one per line. */
    public static String textOf(View view) {
        return textOf(view, false);
    }

    /** The same, where an empty field shows its hint in brackets. */
    public static String textOf(View view, boolean hints) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            boolean hintShown = hints && textView.getText().length() == 0 && textView.getHint() != null;
            text.append(hintShown ? "[" + textView.getHint() + "]" : textView.getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(textOf(group.getChildAt(i), hints));
        }
        return text.toString();
    }
}
