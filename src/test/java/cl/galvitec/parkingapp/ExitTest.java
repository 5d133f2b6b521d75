/*
 * Runs a vehicle's exit through the home screen's exit tab and checks the backend's stay, the
 * local database, the printed paper and the dialogs. Each test seeds BackendServer, logs in, fills
 * the format-one plate fields and the coupon through fillExitForm, then picks a payment in the
 * payment-select dialog. Offline tests close the locally downloaded EntryVehicle and expect upload
 * through uploaded transactions, app-payment tests follow the QR screen through polling or
 * cancelling, and the scanner tests pass the plate through UserPreferenceUtility's vehicle-exit
 * value. The Callable factories at the end are conditions for waitFor, which polls them.
 */
package cl.galvitec.parkingapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import cl.galvitec.parkingapp.activities.BarrierControlActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.LoginActivity;
import cl.galvitec.parkingapp.activities.PaymentValidationActivity;
import cl.galvitec.parkingapp.activities.ScannerActivity;
import cl.galvitec.parkingapp.activities.TicketResultActivity;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.ExitVehicle;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.PaperRecord;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle exit from the home screen's exit tab: online cash, offline, app payment, scanned plate. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends AppTestSupport {

    /**
     * Two hyphens give exactly the three parts that fillExitForm types into the format-one fields:
     * "AB", "CD", "12".
     */
    static final String PLATE = "AB-CD-12";

    /** A new app process starts with no printer found; these statics outlive a test in one JVM. */
    @Before
    public void telpoTerminal() {
        UsbThermalPrinter.plugged = true;
    }

    @Test
    public void onlineCashExitPrintsAndShowsInvoiceThenOpensExitBarrier() {
        BackendServer.addStay(PLATE, 2, 47);
        BackendServer.setAdvertisement(2, "Lavado de autos 20% dcto.");
        BackendServer.setExitBarrier("00:11:22:33:44:55", true);
        BackendServer.setCompanyValue("force_print", true); // the Telpo printer is the only one
        HomeActivity home = loginAsOperator();
        // With both preferences on, the test expects an operator copy on paper and the invoice
        // repeated in a dialog.
        UserPreferenceUtility.setAnnexedTicket(true, home);
        UserPreferenceUtility.setPrintOnScreen(true, home);

        exitWithCash(home, PLATE, "");
        // Waits for the closing line so the assertions below read the whole invoice rather than
        // part of it.
        waitFor("invoice printed", paperHas("Gracias por su visita."));

        State.Stay stay = BackendServer.lastStay(PLATE);
        assertEquals(2, stay.transactionStateId);
        assertEquals(1100, stay.total);
        String paper = PaperRecord.get();
        assertTrue(paper, paper.contains("Total:     $1.100"));
        // If the advertisement were missing, indexOf would return -1 and this ordering check would
        // fail, so it also proves the ad was printed.
        assertTrue(paper, paper.indexOf("Lavado de autos 20% dcto.") > paper.indexOf("Gracias por su visita."));
        assertTrue(paper, paper.contains("COPIA OPERADOR"));
        // The dialog lays out the total with wider spacing than the paper, so each is matched with
        // its own string.
        assertTrue(latestDialogText(), latestDialogText().contains("Total:                  1.100"));

        // The cash exit ends by starting the barrier screen with type 2 and finishing the home
        // screen.
        Intent barrier = shadowOf(home).getNextStartedActivity();
        assertEquals(BarrierControlActivity.class.getName(), barrier.getComponent().getClassName());
        assertEquals(2, barrier.getIntExtra("type", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void unknownPlateShowsServerMessage() {
        HomeActivity home = loginAsOperator();
        exitWithCash(home, "ZZ-ZZ-99", "");
        waitFor("error shown", dialogHas("Vehículo no ha sido ingresado, verificar patente"));
        // A refused plate must not leave anything on paper.
        assertTrue(PaperRecord.get().isEmpty());
    }

    @Test
    public void scannedPlateFillsExitTabAndIsCharged() {
        BackendServer.addStay(PLATE, 2, 30);
        ActivityController<HomeActivity> homeScreen = homeScreenOnExitTab();
        HomeActivity home = homeScreen.get();
        // The scanner view hands back this held code as if it had been read.
        ZBarScannerView.heldCode = PLATE;
        click(home, R.id.chargeLicenseSearchImageView);
        Intent scan = started(home);
        // The exit tab identifies itself to the scanner with activity_from 1; the scanner then
        // stores the code as the pending vehicle exit.
        assertEquals(1, scan.getIntExtra("activity_from", 0));
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        waitFor("scanner closed", isFinishing(scanner));
        assertEquals(PLATE, UserPreferenceUtility.getVehicleExit(home));
        // Pause and resume make the home screen read the pending exit plate into the free-format
        // field.
        homeScreen.pause().resume(); // back on the home screen
        assertEquals(PLATE, ((EditText) home.findViewById(R.id.chargeLicenseOneFreeEditText)).getText().toString());

        click(home, R.id.chargeVehicleExitButton);
        click(ShadowDialog.getLatestDialog(), R.id.dialogPaymentSelectCashButton);
        waitFor("stay closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.openStay(PLATE) == null;
            }
        });
        // Charging consumes the pending exit value, leaving an empty string.
        assertEquals("", UserPreferenceUtility.getVehicleExit(home));
    }

    @Test
    public void scannedShortPlateOutsideChileFillsTheFieldsItReaches() {
        BackendServer.setCompanyValue("company_country", "Argentina");
        ActivityController<HomeActivity> homeScreen = homeScreenOnExitTab();
        HomeActivity home = homeScreen.get();
        UserPreferenceUtility.setVehicleExit("AB-123", home); // as the scanner leaves a 5-character code
        homeScreen.pause().resume();
        // Outside Chile a five-character code fills the format-three fields, "AB" and "123"; trim
        // allows for padding.
        assertEquals("AB", textOf(home.findViewById(R.id.chargeLicenseThreePartOneEditText)).trim());
        assertEquals("123", textOf(home.findViewById(R.id.chargeLicenseThreePartTwoEditText)).trim());
        // Reading the plate on resume clears the stored value.
        assertEquals("", UserPreferenceUtility.getVehicleExit(home));
    }

    @Test
    public void offlineExitChargesLocalEntryAndPrintsInvoice() {
        BackendServer.setOffline(true);
        BackendServer.addStay(PLATE, 2, 47);
        HomeActivity home = loginAsOperator();
        // Login stores the backend's open stays locally, so the plate is found in the EntryVehicle
        // table while offline.
        EntryVehicle downloaded = EntryVehicle.find(EntryVehicle.class, "license_plate = ?", PLATE).get(0);
        assertEquals(PLATE, downloaded.getLicensePlateFormatted());
        UserPreferenceUtility.setPrintOnScreen(true, home);

        exitWithCash(home, PLATE, "CINE");

        EntryVehicle closed = EntryVehicle.findById(EntryVehicle.class, downloaded.getId());
        assertEquals(2, closed.getTransactionStateId());
        // The same stay with no coupon is charged 1100 offline in the next test, so the coupon's
        // 500 discount gives 1100 - 500 = 600.
        assertEquals(600, closed.getAmount());
        String paper = PaperRecord.get();
        assertTrue(paper, paper.contains("TICKET DE SALIDA"));
        assertTrue(paper, paper.contains("Patente:       AB-CD-12"));
        assertTrue(paper, paper.contains("Vehiculo:      Auto"));
        assertTrue(paper, paper.contains("Cod. descuento: CINE"));
        assertTrue(paper, paper.contains("Descuento:     500"));
        assertTrue(paper, paper.contains("Total:          600"));
        assertTrue(latestDialogText(), latestDialogText().contains("Total:                  600"));
        // The offline exit is closed locally; no request containing "salida" reaches the backend.
        assertFalse(BackendServer.requests().toString().contains("salida"));

        assertTrue(home.findViewById(R.id.chargePrintImageButton).isEnabled());
        // Clearing the record first means the assertions below see only the reprint, which must be
        // marked as a duplicate with the same total.
        PaperRecord.clear();
        click(home, R.id.chargePrintImageButton);
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("DUPLICADO"));
        assertTrue(PaperRecord.get().contains("Total:          600"));
    }

    @Test
    public void offlineExitsAreSentToTheBackendOneByOne() {
        BackendServer.setOffline(true);
        int id = BackendServer.addStay(PLATE, 2, 47);
        BackendServer.addStay("XY-ZW-34", 2, 20);
        HomeActivity home = loginAsOperator();

        exitWithCash(home, PLATE, "");
        // sentCount counts local rows flagged update_vehicle = 1, so it reaches 1 only once this
        // exit has been uploaded.
        waitFor(PLATE + " sent", sentCount(1));
        List<JsonObject> uploaded = BackendServer.uploadedTransactions();
        assertEquals(1, uploaded.size()); // the other stay is still inside
        // Only the closed stay is uploaded, identified by the id addStay returned.
        assertEquals(id, uploaded.get(0).get("id").getAsInt());
        assertEquals(2, BackendServer.lastStay(PLATE).transactionStateId);
        assertEquals(1100, BackendServer.lastStay(PLATE).total);
        assertEquals(2, ExitVehicle.listAll(ExitVehicle.class).get(0).getTransactionStateId());

        exitWithCash(home, "XY-ZW-34", "");
        waitFor("XY-ZW-34 sent", sentCount(2));
        uploaded = BackendServer.uploadedTransactions();
        assertEquals(2, uploaded.size());
        // Uploads keep exit order, so the second plate is the second transaction.
        assertEquals("XY-ZW-34", uploaded.get(1).get("license_plate").getAsString());
        assertFalse(BackendServer.requests().toString().contains("salir"));
    }

    @Test
    public void appPaymentShowsQrUntilPaidThenPrintsResult() throws Exception {
        BackendServer.addStay(PLATE, 2, 47);
        // The payment is reported paid only after two status polls, so the first check must fail
        // and the retry must succeed.
        BackendServer.setAutoPayAfterPolls(2);
        HomeActivity home = loginAsOperator();
        PaymentValidationActivity validation = payWithApp(home, "MALL1234");
        State.Payment payment = BackendServer.payments().get(0);
        assertEquals(100, payment.charge.total);
        // Decodes the QR on screen and expects it to encode the backend's payment token.
        assertEquals(payment.token, qrOn((ImageView) validation.findViewById(R.id.paymentValidationQRImageView)));

        click(validation, R.id.paymentValidationStateButton);
        waitFor("retry offered", dialogWith(R.id.dialogRetryButton)); // first poll: not paid yet
        click(ShadowDialog.getLatestDialog(), R.id.dialogRetryButton);
        // The second poll sees the payment as paid and the flow moves on to the ticket result
        // screen.
        TicketResultActivity result = next(validation, TicketResultActivity.class);

        assertTrue(payment.paid);
        assertEquals(2, BackendServer.lastStay(PLATE).transactionStateId);
        assertTrue(textOf(result.findViewById(android.R.id.content)).contains("Total:                  100"));
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("Pago:      App"));
    }

    @Test
    public void appPaymentCancelledDropsPendingPayment() {
        BackendServer.addStay(PLATE, 2, 47);
        HomeActivity home = loginAsOperator();
        PaymentValidationActivity validation = payWithApp(home, "");
        click(validation, R.id.paymentValidationCancelButton);
        // The cancel button asks for confirmation; only the confirm button cancels the backend
        // payment.
        click(ShadowDialog.getLatestDialog(), R.id.dialogAlertConfirmButton);
        final State.Payment payment = BackendServer.payments().get(0);
        waitFor("payment cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payment.cancelled;
            }
        });
        waitFor("screen left", isFinishing(validation));
        assertFalse(payment.paid);
        // A cancelled app payment leaves the stay open.
        assertNotNull(BackendServer.openStay(PLATE));
    }

    /** Real image coding (the legacy graphics stand-in decodes any bytes into a bitmap). */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void advertisementImagePrintsOnInvoice() throws Exception {
        BackendServer.addStay(PLATE, 2, 47);
        // The advertisement URL points at an image the backend does not serve, so the file written
        // below in the app's private storage is what gets printed.
        BackendServer.setAdvertisement(1, BackendServer.baseUrl() + "no-image.png");
        HomeActivity home = loginAsOperator();
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        FileOutputStream out = home.openFileOutput("orsanAdvertising.png", Activity.MODE_PRIVATE);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        exitWithCash(home, PLATE, "");
        waitFor("invoice printed", paperHas("Gracias por su visita."));

        List<String> lines = PaperRecord.lines();
        // The printer records an image as the line "[IMAGE]", which must follow the thanks line
        // directly.
        assertEquals(lines.toString(), "[IMAGE]", lines.get(lines.indexOf("Gracias por su visita.") + 1));
    }

    // ---------------------------------------------------------------------------------------------

    /** The operator logs in and opens the exit tab, on a home screen the test can pause and resume. */
    private static ActivityController<HomeActivity> homeScreenOnExitTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginUserEditText, USER);
        type(login, R.id.loginPasswordEditText, PASSWORD);
        click(login, R.id.loginSendButton);
        // The login starts the home screen; building it from that intent, and keeping the
        // controller, lets tests pause and resume it later.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, started(login)).setup();
        click(homeScreen.get(), R.id.top_navigation_exit_linear_layout);
        return homeScreen;
    }

    /** The operator opens the exit tab, types the plate (format one) and coupon, and pays cash. */
    private static void exitWithCash(HomeActivity home, String plate, String coupon) {
        fillExitForm(home, plate, coupon);
        click(home, R.id.chargeVehicleExitButton);
        Dialog select = ShadowDialog.getLatestDialog();
        // The payment choice is clicked only when its dialog is showing with a cash button;
        // otherwise the exit button's click is the whole action, as for a refused plate.
        if (select != null && select.isShowing() && select.findViewById(R.id.dialogPaymentSelectCashButton) != null) {
            click(select, R.id.dialogPaymentSelectCashButton);
        }
    }

    private static PaymentValidationActivity payWithApp(HomeActivity home, String coupon) {
        fillExitForm(home, PLATE, coupon);
        click(home, R.id.chargeVehicleExitButton);
        click(ShadowDialog.getLatestDialog(), R.id.dialogPaymentSelectWebpayButton);
        return next(home, PaymentValidationActivity.class);
    }

    private static void fillExitForm(HomeActivity home, String plate, String coupon) {
        click(home, R.id.top_navigation_exit_linear_layout);
        // A plate with fewer than two hyphens gives fewer than three parts and throws
        // ArrayIndexOutOfBoundsException on the missing index.
        String[] parts = plate.split("-");
        type(home, R.id.chargeLicenseOnePartOneEditText, parts[0]);
        type(home, R.id.chargeLicenseOnePartTwoEditText, parts[1]);
        type(home, R.id.chargeLicenseOnePartThreeEditText, parts[2]);
        type(home, R.id.chargeDiscountEditText, coupon);
    }

    private static String qrOn(ImageView view) throws Exception {
        // Reads the ARGB pixels into a luminance source and lets ZXing binarize and decode them;
        // decode throws if no QR code is found.
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static Intent started(final Activity from) {
        // A one-element array lets the anonymous Callable hand back the intent it polled, since
        // captured locals must be final.
        final Intent[] started = new Intent[1];
        waitFor("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call consumes the next started intent, so the one returned is no longer in
                // the queue.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Running the main looper until idle lets the click's posted work finish before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Callable<Boolean> sentCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EntryVehicle.find(EntryVehicle.class, "update_vehicle = 1").size() == count;
            }
        };
    }

    private static Callable<Boolean> paperHas(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PaperRecord.get().contains(text);
            }
        };
    }

    static Callable<Boolean> dialogHas(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && latestDialogText().contains(text)
                        && !latestDialogText().contains("Cargando");
            }
        };
    }

    private static Callable<Boolean> dialogWith(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
            }
        };
    }

    private static Callable<Boolean> isFinishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
