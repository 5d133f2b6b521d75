/*
 * Robolectric tests that drive the QR charge, fast entry, fast exit and OCR photo screens end to
 * end against BackendServer, plus direct checks of QrCode parsing. Each flow opens a screen from
 * the home menu with open, then feeds it input through scanWithCamera, photograph or typed keys.
 * When a started child screen finishes, answer hands its result back to the caller explicitly.
 * Static hooks on ZBarScannerView, FirebaseVisionTextRecognizer and UsbThermalPrinter are set
 * before the screen that reads them starts. Asynchronous work is awaited with waitFor over the
 * finishing and dialogShowing probes, and installCameraApp runs before every test so capture
 * intents resolve.
 */
package cl.galvitec.parkingapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.FastEntryActivity;
import cl.galvitec.parkingapp.activities.FastExitActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.OCRPhotoActivity;
import cl.galvitec.parkingapp.activities.QrChargeActivity;
import cl.galvitec.parkingapp.activities.ScannerActivity;
import cl.galvitec.parkingapp.models.QrCode;
import cl.galvitec.parkingapp.utilities.CryptoUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.BackendServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrAndFastTest extends AppTestSupport {

    @Test
    public void qrChargeOfScannedEntryTicketFinishesTheExit() {
        final int stayId = BackendServer.addStay("QR-11-22", 2, 45);
        // open clicks menu row 9 and then expects QrChargeActivity as the next screen.
        QrChargeActivity qr = open(loginAsOperator(), 9, QrChargeActivity.class);

        scanWithCamera(qr, BackendServer.entryQr(stayId));
        // The field holds the stay id carried in the scanned entry code, as text.
        assertEquals(String.valueOf(stayId), textOf(qr, R.id.transactionIdEditText));

        click(qr, R.id.chargeVehicleExitButton);
        // The charge runs asynchronously, so the amount dialog is polled for. Requiring the print
        // button tells this dialog apart from any earlier one.
        waitFor("amount dialog", dialogShowing(R.id.dialogShowAmountPrintButton));
        // The shown amount is captured before printing so it can be compared with the stay's total
        // and with the invoice.
        String amount = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogShowAmountTextView)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogShowAmountPrintButton).performClick();
        waitFor("invoice on screen", dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView));

        State.Stay stay = BackendServer.lastStay("QR-11-22");
        assertFalse(stay.inside());
        // money formats with German grouping, so a total of 1100 must appear in the dialog as
        // 1.100.
        assertEquals(money(stay.total), amount);
        assertTrue(latestDialogText().contains("QR-11-22"));
        assertTrue(latestDialogText().contains(amount));
        // Once the exit is finished, the ticket field is emptied, ready for the next scan.
        assertEquals("", textOf(qr, R.id.transactionIdEditText));

        // Both halves of the key press are sent, because a real back press is a down event
        // followed by an up event.
        qr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        qr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(qr.isFinishing()); // Back closes the screen
    }

    @Test
    public void qrChargeFromKeyboardScannerRetriesAFailedFinishAndReprintsASettledTicket() throws Exception {
        int stayId = BackendServer.addStay("QR-33-44", 2, 30);
        QrChargeActivity qr = open(loginAsOperator(), 9, QrChargeActivity.class);

        // a keyboard-wedge scanner types the code, ";" last
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(BackendServer.entryQr(stayId).toCharArray())) {
            // getEvents yields a down and an up event per character. Only the downs go to
            // onKeyDown, so each character is typed once.
            if (key.getAction() == KeyEvent.ACTION_DOWN) qr.onKeyDown(key.getKeyCode(), key);
        }
        // After the trailing ";" arrives, the typed code has been read into the field as the stay
        // id.
        assertEquals(String.valueOf(stayId), textOf(qr, R.id.transactionIdEditText));
        click(qr, R.id.chargeVehicleExitButton);
        waitFor("amount dialog", dialogShowing(R.id.dialogShowAmountPrintButton));

        // the finish request meets no server; its one retry reaches it again
        BackendServer.stop();
        // The click sends the finish request while the server is stopped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogShowAmountPrintButton).performClick();
        // Polls up to 3000 times at 5 ms, about 15 seconds, and stops as soon as the main looper
        // has queued work, which is when the failed request reports back. Only then is the server
        // restarted, so the first attempt fails and the retry meets a live server.
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5); // its failure is back
        BackendServer.start();
        waitFor("invoice on screen", dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView));
        assertFalse(BackendServer.lastStay("QR-33-44").inside());
        List<String> requests = BackendServer.requests();
        // The last recorded request is the finalizar endpoint answered with 200, showing that the
        // retry settled the stay.
        assertTrue(requests.get(requests.size() - 1).startsWith("POST v2/vehiculos/salida_qr/finalizar -> 200"));

        // the settled ticket scanned again is reprinted at once, with no amount to confirm
        ShadowDialog.reset();
        scanWithCamera(qr, BackendServer.entryQr(stayId));
        click(qr, R.id.chargeVehicleExitButton);
        waitFor("reprint on screen", dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView));
        requests = BackendServer.requests();
        // The second charge of a settled stay goes through the plain salida_qr endpoint rather
        // than finalizar.
        assertTrue(requests.get(requests.size() - 1).startsWith("POST v2/vehiculos/salida_qr -> 200"));
    }

    @Test
    public void fastEntryWithDateAndTimePickersOpensFastExitWithTheAmount() {
        BackendServer.setCompanyValue("force_print", true); // the Telpo printer is the only one
        // With the USB printer reported as plugged in, the forced print has a printer to use.
        UsbThermalPrinter.plugged = true;
        FastEntryActivity entry = open(loginAsOperator(), 10, FastEntryActivity.class);
        Calendar yesterday = Calendar.getInstance();
        // Yesterday keeps the 09:05 entry in the past, whatever time the test runs.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        click(entry, R.id.fastEntryDateEditText);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the month is
        // passed unchanged.
        datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button delivers the date to the dialog's listener; updateDate
        // alone only moves the picker.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(entry, R.id.fastEntryTimeEditText);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 09:05 is given in 24-hour form and is checked below as " 09:05" after the date.
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(entry, R.id.fastEntryTicketEditText, "55501");
        // One press of the more-type button; the stay is later expected to carry vehicle type 3.
        click(entry, R.id.fastEntryTypeNumberMoreButton);
        click(entry, R.id.fastEntryVehicleEntryButton);

        FastExitActivity exit = next(entry, FastExitActivity.class);
        State.Stay stay = BackendServer.openStay("55501");
        assertEquals(3, stay.vehicleType);
        // Both sides are formatted the same way, so only the day, hour and minute are compared,
        // not seconds.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(yesterday.getTime()) + " 09:05",
                new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(stay.entryDate));
        // The exit screen is started with the new stay's id as its "id" extra.
        assertEquals(stay.id, exit.getIntent().getIntExtra("id", 0));
        // Only a non-empty amount is checked; its exact value is not asserted.
        assertTrue(textOf(exit, R.id.fastExitAmountTextView).length() > 0);
    }

    @Test
    public void fastEntryClearReturnsTheIconSelectorToCar() {
        HomeActivity home = loginAsOperator();
        // The icon type selector is switched on through the home screen's preferences before
        // FastEntryActivity is opened.
        UserPreferenceUtility.setTypeSelector(true, home);
        FastEntryActivity entry = open(home, 10, FastEntryActivity.class);
        click(entry, R.id.fastEntryTypeIconTruckImageButton);
        // After truck is picked, clear must move the activated state back to the car icon alone.
        click(entry, R.id.fastEntryClearButton);
        assertTrue(entry.findViewById(R.id.fastEntryTypeIconCarImageButton).isActivated());
        assertFalse(entry.findViewById(R.id.fastEntryTypeIconTruckImageButton).isActivated());
    }

    @Test
    public void fastExitOfAPhotographedTicketWithItsLiberatedTicketPrintsTheResult() throws Exception {
        FastEntryActivity entry = open(loginAsOperator(), 10, FastEntryActivity.class);
        // 86400000 ms is 24 hours, so the photographed ticket is dated one day back.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        // The text carries a date with a two-digit year, an 08:15 time and a slash-separated
        // number whose last part is the ticket.
        photograph(entry, R.id.fastEntryOCRButton, "ESTACIONAMIENTO CENTRAL\nFecha "
                + new SimpleDateFormat("dd/MM/yy", Locale.US).format(yesterday) + " Hora 08:15\n\nNro 001/002/003/4711");
        // The photo's two-digit year comes back as a four-digit year in dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(yesterday), textOf(entry, R.id.fastEntryDateEditText));
        assertEquals("08:15", textOf(entry, R.id.fastEntryTimeEditText));
        // From 001/002/003/4711, only the last part, 4711, becomes the ticket number.
        assertEquals("4711", textOf(entry, R.id.fastEntryTicketEditText));
        click(entry, R.id.fastEntryVehicleEntryButton);

        FastExitActivity exit = next(entry, FastExitActivity.class);
        photograph(exit, R.id.fastExitOCRButton, "Ticket Liberado\nCOMERCIO 9/9/2026/L-8890");
        // From COMERCIO 9/9/2026/L-8890 the last slash part is taken again, giving L-8890 as the
        // liberated ticket.
        assertEquals("L-8890", textOf(exit, R.id.fastExitTicketEditText));
        click(exit, R.id.fastExitVehicleExitButton);
        // FastExitActivity finishes by itself once the exit is recorded; answer then hands its
        // result to the entry screen.
        waitFor("fast exit done", finishing(exit));
        answer(entry, exit);

        State.Stay stay = BackendServer.lastStay("4711");
        assertFalse(stay.inside());
        assertEquals("L-8890", stay.liberatedTicket);
        // dialogShowing returns a Callable, so it is called here directly instead of being polled.
        assertTrue(dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView).call());
        assertTrue(latestDialogText().contains(money(stay.total)));
    }

    @Test
    public void ocrLinesGiveDateTimeTicketAndLiberated() {
        // The dotted date becomes 05/03/2024. Of the two times on that line only the first, 14:32,
        // is taken.
        Intent read = ocr("Ticket de Salida\nFECHA 05.03.2024 14:32 15:00\n\nN 1/2/3/98765");
        assertEquals("05/03/2024", read.getStringExtra("date"));
        assertEquals("14:32", read.getStringExtra("time"));
        assertEquals("98765", read.getStringExtra("ticket"));
        assertTrue(read.getBooleanExtra("liberated", false));

        assertEquals("05/03/2024", ocr("Fecha 05/03/2024 14:32").getStringExtra("date")); // four-digit year kept

        // a slash date wins over a dotted one, the first date wins, the last ticket line wins
        read = ocr("07/08/25 08.09.2024\nA/B/C/111\n01/02/23\nX/Y/Z/222\nTicket liberado");
        // The slash date 07/08/25 comes first and wins, with its two-digit year expanded to 2025.
        // The dotted 08.09.2024 and the later 01/02/23 are not used.
        assertEquals("07/08/2025", read.getStringExtra("date"));
        // No HH:mm appears in the text, so time comes back as an empty string rather than absent.
        assertEquals("", read.getStringExtra("time"));
        // Of the ticket lines A/B/C/111 and X/Y/Z/222, the later one gives 222.
        assertEquals("222", read.getStringExtra("ticket"));
        // The default of true would make this check fail if the extra were absent, so the
        // assertion proves false is written.
        assertFalse(read.getBooleanExtra("liberated", true));

        // a failed recognition closes the screen with no result
        FirebaseVisionTextRecognizer.failWith = "sin texto";
        // The OCR screen is built alone, with no caller, so its outcome is read from its shadow.
        OCRPhotoActivity failed = Robolectric.buildActivity(OCRPhotoActivity.class).setup().get();
        takePhoto(failed);
        waitFor("ocr closed", finishing(failed));
        // RESULT_CANCELED after the awaited finish shows that no result was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        // failWith is a static field, so it is set back to null for the tests that follow.
        FirebaseVisionTextRecognizer.failWith = null;

        // the fast exit takes only a ticket read as liberated
        Intent withId = new Intent(RuntimeEnvironment.getApplication(), FastExitActivity.class).putExtra("id", 7).putExtra("amount", "1.100");
        // FastExitActivity is built directly with an id and an amount, the extras a fast entry
        // hands it.
        FastExitActivity exit = Robolectric.buildActivity(FastExitActivity.class, withId).setup().get();
        photograph(exit, R.id.fastExitOCRButton, "Ticket N 1/2/3/555");
        // A ticket not read as liberated leaves the field empty and shows the message instead.
        assertEquals("", textOf(exit, R.id.fastExitTicketEditText));
        assertTrue(latestDialogText().contains("Ticket escaneado no es un ticket liberado."));
    }

    @Test
    public void photoThatCannotBeGrabbedClosesTheOcrScreenWithNoResult() {
        // the model whose camera keeps a copy, here with no camera folder to find it in
        ShadowBuild.setManufacturer("TCL");
        ShadowBuild.setModel("5010S");
        // The capture request this screen starts is answered by the camera app registered in
        // installCameraApp.
        OCRPhotoActivity ocr = Robolectric.buildActivity(OCRPhotoActivity.class).setup().get();
        takePhoto(ocr);
        // No wait is needed here, because the screen is already finishing when takePhoto returns.
        assertTrue(ocr.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
    }

    @Test
    public void qrCodeVersionsKeepTheirFieldsAndDefaults() {
        // Version 1 carries, in order, date, transaction id, branch id, access type and
        // expiration, split on "&&".
        QrCode one = new QrCode("1&&2026-12-18 10:00&&1001&&12&&A&&15");
        assertEquals(1, one.getVersion());
        assertEquals("1001", one.getTransactionId());
        assertEquals(12, one.getBranchId());
        assertEquals("A", one.getAccessType());
        assertEquals(15, one.getExpirationTime());

        // Version 2 has no transaction id slot, so the id falls back to "-1" and the later fields
        // move one place left.
        QrCode two = new QrCode("2&&2020-01-01 10:00&&5&&B&&30");
        assertEquals("-1", two.getTransactionId());
        assertEquals(5, two.getBranchId());
        assertEquals("B", two.getAccessType());
        assertEquals(30, two.getExpirationTime());

        // Version 3 holds only a date and a totem id. Transaction id and branch id keep their
        // defaults, "-1" and -1.
        QrCode three = new QrCode("3&&2020-01-01 10:00&&9");
        assertEquals(9, three.getTotemId());
        assertEquals("-1", three.getTransactionId());
        assertEquals(-1, three.getBranchId());
        assertEquals("2020-01-01 10:00", three.getDate());

        // A LIBRE prefix marks a liberated code with version 0, and the rest of the text is its
        // date.
        QrCode liberated = new QrCode("LIBRE2020/01/01 10:00:00");
        assertEquals(0, liberated.getVersion());
        assertTrue(liberated.isLiberated());
        assertEquals("2020/01/01 10:00:00", liberated.getDate());
        // The same date without the prefix is not liberated.
        assertFalse(new QrCode("2020/01/01 10:00:00").isLiberated());

        // An unknown version is still read as a number, but no fields are taken, so the date stays
        // empty.
        QrCode unknown = new QrCode("7&&2020-01-01 10:00&&44");
        assertEquals(7, unknown.getVersion());
        assertEquals("-1", unknown.getTransactionId());
        assertEquals("", unknown.getDate());
    }

    @Test
    public void scannedCodesAreReadByLengthAndForm() throws Exception {
        int stayId = BackendServer.addStay("QR-55-66", 2, 10);
        QrChargeActivity qr = open(loginAsOperator(), 9, QrChargeActivity.class);
        // The trailing ";" is stripped so that each case below can add its own suffix before the
        // terminator.
        String encrypted = BackendServer.entryQr(stayId).replace(";", "");

        // A single "-77" suffix after the encrypted code is accepted and still yields the stay id.
        assertEquals(String.valueOf(stayId), scanned(qr, encrypted + "-77;"));
        // Bare date codes, with or without LIBRE, are accepted but carry no transaction, leaving
        // "-1".
        assertEquals("-1", scanned(qr, "2020/01/01 10:00:00;"));
        assertEquals("-1", scanned(qr, "LIBRE2020/01/01 10:00:00;"));
        // Each of the following is rejected with the invalid message: two suffixes, a date one
        // character short, an extra letter, a code cut to 96 characters, and a code under a
        // different key.
        assertEquals(INVALID, scanned(qr, encrypted + "-77-88;"));
        assertEquals(INVALID, scanned(qr, "2020/01/01 10:00:0;"));
        assertEquals(INVALID, scanned(qr, encrypted + "A;"));
        assertEquals(INVALID, scanned(qr, encrypted.substring(0, 96) + ";"));
        // The plaintext has the same layout as a version 1 code, but it is encrypted with the md5
        // of another phrase, so only the key differs.
        String otherKey = CryptoUtility.encrypt("1&&2026-12-18 10:00&&" + stayId + "&&12&&A&&15", CryptoUtility.md5("OTRA_CLAVE"));
        assertEquals(INVALID, scanned(qr, otherKey + ";"));
    }

    /**
     * The message shown for a rejected code; scanned returns this text itself to signal a
     * rejection.
     */
    private static final String INVALID = "QR escaneado no es válido.";

    /** What a camera scan of the code leaves in the ticket field, or the error it shows. */
    private static String scanned(QrChargeActivity qr, String code) {
        // Clearing first ensures a previous code cannot stay in the field and hide a failed read.
        click(qr, R.id.chargeClearButton);
        // Resetting dialogs ensures an invalid message found afterwards comes from this scan.
        ShadowDialog.reset();
        scanWithCamera(qr, code);
        return latestDialogText().contains(INVALID) ? INVALID : textOf(qr, R.id.transactionIdEditText);
    }

    // ---------------------------------------------------------------------------------------

    @Before
    public void installCameraApp() {
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE makes the package manager resolve the
        // capture intent to an activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera2";
        camera.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // each test has its own external storage folder, while FileProvider keeps its roots in a static cache
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
    }

    /** The camera app answers the screen's ACTION_IMAGE_CAPTURE: a picture in EXTRA_OUTPUT, then OK. */
    static void takePhoto(Activity screen) {
        // getNextStartedActivity takes the capture request off the started queue, so each request
        // can be answered only once.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written to the URI the screen put in EXTRA_OUTPUT. A failure to open or
        // write becomes a test failure.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            // A blank 64×48 picture is enough, because the recognized text is the one set on
            // FirebaseVisionTextRecognizer.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The result Intent is empty because, with EXTRA_OUTPUT, the picture travels only in the
        // file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The screen's OCR button: a photo of a ticket showing the text, read and handed back. */
    static void photograph(Activity screen, int ocrButton, String text) {
        // The text has to be set before the click so that the OCR screen started next reads it.
        FirebaseVisionTextRecognizer.shownText = text;
        click(screen, ocrButton);
        OCRPhotoActivity ocr = next(screen, OCRPhotoActivity.class);
        takePhoto(ocr);
        // Recognition completes asynchronously, so the OCR screen's finish is polled for before
        // its result is handed back.
        waitFor("ticket read", finishing(ocr));
        answer(screen, ocr);
    }

    /**
     * Runs the OCR screen alone for the given text and returns its result Intent after checking
     * for RESULT_OK.
     */
    static Intent ocr(String text) {
        FirebaseVisionTextRecognizer.shownText = text;
        OCRPhotoActivity ocr = Robolectric.buildActivity(OCRPhotoActivity.class).setup().get();
        takePhoto(ocr);
        waitFor("ticket read", finishing(ocr));
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        return shadowOf(ocr).getResultIntent();
    }

    /**
     * A probe for waitFor that turns true once the activity has called finish.
     */
    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(HomeActivity home, int position, Class<T> screen) {
        ListView list = (ListView) home.findViewById(R.id.mainMenuListView);
        // performItemClick needs a row view; getView with no convertView inflates one for that
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling the main looper runs the work the click posted, so the new screen has been
        // requested before next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return next(home, screen);
    }

    /** The screen's scan button, the camera scanner reading the code, and its answer back. */
    static void scanWithCamera(QrChargeActivity qr, String code) {
        // The code is set before the scanner screen starts, so it is the code that scanner reads.
        ZBarScannerView.heldCode = code;
        click(qr, R.id.scanTicketImageView);
        ScannerActivity scanner = next(qr, ScannerActivity.class);
        // The scanner finishes by itself after reading the held code.
        waitFor("scanner done", finishing(scanner));
        answer(qr, scanner);
    }

    /** Hands what the started screen finished with back to the screen that started it. */
    static void answer(Activity caller, Activity started) {
        // The started screen's own launch Intent is passed as the request, which Robolectric
        // matches to the caller's startActivityForResult. The looper is then idled so that work
        // posted from onActivityResult runs.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Callable<Boolean> dialogShowing(final int viewId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the latest dialog is inspected, and requiring the given view id tells which
                // layout that dialog holds.
                return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
            }
        };
    }

    static String money(int amount) {
        // Locale.GERMANY groups thousands with dots, so 2500 gives 2.500, the form the app's texts
        // use.
        return String.format(Locale.GERMANY, "%,d", amount);
    }

    static String textOf(Activity activity, int id) {
        // Reads a view's text as a String; the id must belong to a TextView or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
