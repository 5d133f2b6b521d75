/*
 * Robolectric tests that drive the app's login, home screen, logout, camera-permission and
 * advertisement flows and check three kinds of result: screen text, rows in the local tables
 * (User, Company, Configuration, ChargingRule, EntryVehicle), and the request log that
 * BackendServer keeps as "METHOD path -> status" strings. The steps come from AppTestSupport:
 * loginAsOperator, click, type, next, waitFor, latestDialogText and textOf. Static switches on
 * BackendServer, LprServer, UsbThermalPrinter and ZBarScannerView are set before the screen or
 * login that reads them. After every logout, assertWiped checks that nothing stored by the session
 * is left.
 */
package cl.galvitec.parkingapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.LoginActivity;
import cl.galvitec.parkingapp.activities.OCRPhotoActivity;
import cl.galvitec.parkingapp.activities.RegistrationPhotoActivity;
import cl.galvitec.parkingapp.activities.ReportActivity;
import cl.galvitec.parkingapp.activities.ScannerActivity;
import cl.galvitec.parkingapp.activities.ScannerLoginActivity;
import cl.galvitec.parkingapp.activities.SearchActivity;
import cl.galvitec.parkingapp.fragments.ParkingEntryFragment;
import cl.galvitec.parkingapp.fragments.ParkingExitFragment;
import cl.galvitec.parkingapp.models.ChargingRule;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.BackendServer;
import standin.LprServer;
import standin.PaperRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport {

    @Test
    public void passwordLoginOpensHomeWithOperatorName() {
        // Offline mode is set before login so that the stored Company carries the offline flag
        // checked further down.
        BackendServer.setOffline(true);
        // The stay is created before login, and its returned id must come back as the transaction
        // id of the only local EntryVehicle, which shows the pending stay was downloaded.
        int stayId = BackendServer.addStay("BB-CC-22", 2, 40);
        HomeActivity home = loginAsOperator();
        assertEquals("Juan Perez", ((TextView) home.findViewById(R.id.mainMenuHeaderUserNameTextView)).getText().toString());
        assertTrue(UserPreferenceUtility.isLoggedIn(home));
        assertEquals(1, User.count(User.class));
        assertTrue(Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(home))).isOffline());
        assertEquals(1, Configuration.count(Configuration.class));
        assertEquals(1, ChargingRule.count(ChargingRule.class));
        List<EntryVehicle> local = EntryVehicle.listAll(EntryVehicle.class);
        assertEquals(1, local.size());
        assertEquals(stayId, local.get(0).getTransactionId());
        assertEquals("BB-CC-22", local.get(0).getLicensePlate());
        // The log entry proves the pending transactions came from an actual GET that the server
        // answered with 200.
        assertTrue(BackendServer.requests().contains("GET pending_transactions -> 200"));
    }

    @Test
    public void wrongOrMissingCredentialsStayOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, only the user field gets an error, so validation checks the user
        // first.
        click(login, R.id.loginSendButton);
        assertEquals("Debe ingresar un usuario válido",
                String.valueOf(((EditText) login.findViewById(R.id.loginUserEditText)).getError()));
        type(login, R.id.loginUserEditText, USER);
        click(login, R.id.loginSendButton);
        // Once the user is filled in, its error clears and validation moves on to the password.
        assertNull(((EditText) login.findViewById(R.id.loginUserEditText)).getError());
        assertEquals("Debe ingresar una contraseña válida.",
                String.valueOf(((EditText) login.findViewById(R.id.loginPasswordEditText)).getError()));
        // No request reaches the server while local validation fails.
        assertTrue(BackendServer.requests().isEmpty());

        type(login, R.id.loginPasswordEditText, "otra-clave");
        click(login, R.id.loginSendButton);
        // The server's reply arrives asynchronously, so the check polls the latest dialog until
        // the rejection text appears.
        waitFor("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialogText().contains("Usuario o contraseña incorrectos");
            }
        });
        // A rejected login must leave no next screen, no stored user and no session on the server.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, User.count(User.class));
        assertTrue(BackendServer.sessions().isEmpty());
    }

    @Test
    public void qrLoginScansTokenAndOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = BackendServer.issueLoginCode(USER);
        // The scanner view returns heldCode as its scan result, so it has to be set before the QR
        // button opens the scanner.
        ZBarScannerView.heldCode = code;
        click(login, R.id.loginQRButton);
        ScannerLoginActivity scanner = next(login, ScannerLoginActivity.class);
        // The scanner passes the token back to LoginActivity in the "loginToken" extra with
        // FLAG_ACTIVITY_CLEAR_TOP set, and finishes itself.
        LoginActivity tokenLogin = next(scanner, LoginActivity.class);
        assertTrue(scanner.isFinishing());
        assertEquals(code, tokenLogin.getIntent().getStringExtra("loginToken"));
        assertTrue((tokenLogin.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        HomeActivity home = next(tokenLogin, HomeActivity.class);
        assertEquals("Juan Perez", ((TextView) home.findViewById(R.id.mainMenuHeaderUserNameTextView)).getText().toString());
        assertTrue(BackendServer.requests().contains("POST ingresar/sso -> 200"));

        // the seed's printed token works too; an unknown code gets the server's message
        for (String token : new String[]{"QR-LOGIN-OPERADOR-7", "QR-NO-EXISTE"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginToken", token);
            final LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            // Only the token with the QR-LOGIN prefix is expected to log in; "QR-NO-EXISTE" must
            // produce the server's rejection dialog and start no screen.
            if (token.startsWith("QR-LOGIN")) {
                next(again, HomeActivity.class);
            } else {
                waitFor("the server's message", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return latestDialogText().contains("Código QR de acceso inválido");
                    }
                });
                assertNull(shadowOf(again).getNextStartedActivity());
            }
        }
    }

    @Test
    public void homeTabsDrawerAndLprCamera() throws Exception {
        // The camera server is started, and its address handed to the backend, before login, so
        // the home screen connects to 127.0.0.1.
        LprServer.start();
        BackendServer.setLprIpAddress("127.0.0.1");
        final HomeActivity home = loginAsOperator();
        click(home, R.id.top_navigation_exit_linear_layout);
        assertTrue(shownFragment(home) instanceof ParkingExitFragment);
        click(home, R.id.top_navigation_entry_linear_layout);
        assertTrue(shownFragment(home) instanceof ParkingEntryFragment);

        ListView menu = (ListView) home.findViewById(R.id.mainMenuListView);
        // The drawer has 11 entries. Position 2 opens search and position 7 opens reports;
        // performItemClick passes the same number as position and id.
        assertEquals(11, menu.getAdapter().getCount());
        assertTrue(textOf(menu.getAdapter().getView(2, null, menu)).contains("Búsqueda"));
        assertTrue(textOf(menu.getAdapter().getView(7, null, menu)).contains("Reportes"));
        menu.performItemClick(null, 2, 2);
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 7, 7);
        assertEquals(ReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Waits up to 10 seconds for the home screen to open its connection to the camera before a
        // plate is sent.
        assertTrue(LprServer.awaitConnection(10_000));
        LprServer.recognize("BB-CC-11");
        // "BB-CC-11" is split over three fields: "BB", "CC" and "11". The last field is polled,
        // then the first two are checked directly.
        waitFor("the recognized plate in the entry form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((EditText) home.findViewById(R.id.homeLicenseOnePartThreeEditText)).getText().toString().equals("11");
            }
        });
        assertEquals("BB", ((EditText) home.findViewById(R.id.homeLicenseOnePartOneEditText)).getText().toString());
        assertEquals("CC", ((EditText) home.findViewById(R.id.homeLicenseOnePartTwoEditText)).getText().toString());
        // The LPR button must send the camera a totem event whose first text is "car check in via
        // operador app".
        click(home, R.id.lprButton);
        waitFor("totem_car_detected at the camera", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LprServer.totemEvents().isEmpty();
            }
        });
        assertEquals("car check in via operador app", LprServer.totemEvents().get(0));
    }

    @Test
    public void logoutPrintsAndShowsTicketThenWipes() {
        // The printer is marked as plugged before login, so the logout ticket goes to PaperRecord.
        UsbThermalPrinter.plugged = true;
        HomeActivity home = loginAsOperator();
        UserPreferenceUtility.setPrintOnScreen(true, home); // shown too, though printed
        // Logging out from the footer prints an end-of-session ticket naming the operator, closes
        // the server session and wipes local data.
        click(home, R.id.mainMenuFooterRelativeLayout);
        next(home, LoginActivity.class);
        assertTrue(PaperRecord.get().contains("FIN DE SESION"));
        assertTrue(PaperRecord.get().contains("Operador:  Juan Perez"));
        assertTrue(latestDialogText().contains("Cantidad Ingresos:"));
        assertFalse(BackendServer.sessions().get(0).open);
        assertWiped();
    }

    @Test
    public void offlineLogoutUploadsEntriesFirst() {
        BackendServer.setOffline(true);
        BackendServer.addStay("BB-CC-22", 2, 40);
        HomeActivity home = loginAsOperator();
        click(home, R.id.mainMenuFooterRelativeLayout);
        next(home, LoginActivity.class);
        List<String> requests = BackendServer.requests();
        // indexOf returns -1 for a missing entry. The check therefore requires the upload to exist
        // and to come before the DELETE; if the DELETE is missing, the comparison with -1 fails.
        int upload = requests.indexOf("POST transactions -> 200");
        assertTrue(upload >= 0 && upload < requests.indexOf("DELETE salir -> 200"));
        // One stay added before login gives exactly one uploaded transaction.
        assertEquals(1, BackendServer.uploadedTransactions().size());
        // no printer: the ticket is shown on screen
        assertTrue(latestDialogText().contains("Cantidad Ingresos:"));
        assertWiped();
    }

    @Test
    public void cameraRefusedForGoodIsNotAskedForAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        refuseCameraForGood(login);
        // Every screen that asks for the camera is checked, including the home screen reached
        // through a real login.
        refuseCameraForGood(loginAsOperator());
        refuseCameraForGood(Robolectric.buildActivity(SearchActivity.class).setup().get());
        // The camera is denied for the application before the last three screens are built, so
        // they start without the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        refuseCameraForGood(Robolectric.buildActivity(RegistrationPhotoActivity.class).setup().get());
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        refuseCameraForGood(scanner);
        // The scanner and OCR screens cannot work without the camera and must finish once it is
        // refused.
        assertTrue(scanner.isFinishing());
        Activity ocr = Robolectric.buildActivity(OCRPhotoActivity.class).setup().get();
        refuseCameraForGood(ocr);
        assertTrue(ocr.isFinishing());
    }

    /**
     * "Don't ask again": the refusal comes at once and is met with no new prompt; an interrupted
     * prompt gives empty results.
     */
    private static void refuseCameraForGood(Activity screen) {
        // The last request is kept so that the check can show that no new request was made after
        // the two results.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // First a plain denial for request code 201, then empty arrays, which is how an
        // interrupted prompt reports.
        screen.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.onRequestPermissionsResult(201, new String[0], new int[0]);
        // assertSame compares the request objects, so any new permission prompt, even for the same
        // permission, fails the check.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void offlineLogoutFromReportsLogsOut() {
        BackendServer.setOffline(true);
        HomeActivity home = loginAsOperator();
        ((ListView) home.findViewById(R.id.mainMenuListView)).performItemClick(null, 7, 7);
        ReportActivity reports = next(home, ReportActivity.class);
        click(reports, R.id.mainMenuFooterRelativeLayout);
        next(reports, LoginActivity.class);
        // An offline logout from reports still calls DELETE salir but never fetches the
        // collections report.
        assertTrue(BackendServer.requests().contains("DELETE salir -> 200"));
        assertFalse(BackendServer.requests().contains("GET reportes/recaudacion -> 200"));
        assertWiped();
    }

    @Test
    public void unauthorizedCallWipesAndReturnsToLogin() {
        HomeActivity home = loginAsOperator();
        // With every session revoked, the logout call gets 401; the app must show the unauthorized
        // toast, wipe local data and go to login.
        BackendServer.revokeAllSessions();
        click(home, R.id.mainMenuFooterRelativeLayout);
        next(home, LoginActivity.class);
        assertTrue(BackendServer.requests().contains("DELETE salir -> 401"));
        assertEquals("Error, dispositivo no autorizado.", ShadowToast.getTextOfLatestToast());
        assertWiped();
    }

    @Test
    public void imageAdvertisementIsSavedToInternalStorage() throws Exception {
        // A 24 by 16 PNG is built in memory, with the pixel at (0,0) set to red, so that its size
        // can be recognised after download.
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back to build the advertisement
        // URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/publicidad.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // The declared response length is the PNG's exact byte count.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        images.start();
        try {
            BackendServer.setAdvertisement(1, "http://127.0.0.1:" + images.getAddress().getPort() + "/publicidad.png");
            final HomeActivity home = loginAsOperator();
            // The download happens asynchronously, so the test waits until the internal-storage
            // file is non-empty.
            final File saved = home.getFileStreamPath("orsanAdvertising.png");
            waitFor("the advertisement in internal storage", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return saved.length() > 0;
                }
            });
            Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
            // Decoding the saved file back to 24 by 16 shows that the stored bytes form the served
            // image.
            assertEquals(24, bitmap.getWidth());
            assertEquals(16, bitmap.getHeight());
        } finally {
            // Stopping the server in finally releases the port even when an assertion fails.
            images.stop(0);
        }
    }

    private static Fragment shownFragment(HomeActivity home) {
        // Returns whichever fragment the home container holds now, so tab switches can be checked
        // by type.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /**
     * Logout must clear the logged-in flag and leave every session table empty.
     */
    private static void assertWiped() {
        assertFalse(UserPreferenceUtility.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertEquals(0, User.count(User.class));
        assertEquals(0, Company.count(Company.class));
        assertEquals(0, Configuration.count(Configuration.class));
        assertEquals(0, ChargingRule.count(ChargingRule.class));
        assertEquals(0, EntryVehicle.count(EntryVehicle.class));
    }
}
