/*
 * Runs each job of the entry tab, each starting from an operator login. The jobs are online and
 * offline entries with printed and on-screen tickets, paying at entry in cash or by app, the
 * registration photo, and opening the entry barrier through a Bluetooth LE relay. Robolectric's
 * Bluetooth shadows supply the paired receipt printer and the relay's GATT connection, and
 * PaperRecord collects what is printed, so tickets are checked as text. The helpers pair the
 * printer, type a 2-2-2 plate and press entry, or poll until given text reaches the paper.
 */
package cl.galvitec.parkingapp;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import cl.galvitec.parkingapp.activities.BarrierControlActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.PaymentValidationActivity;
import cl.galvitec.parkingapp.activities.RegistrationPhotoActivity;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.LicensePhoto;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.PaperRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the entry tab (ParkingEntryFragment), each from the login on. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AppTestSupport {

    /**
     * Address of the receipt printer, which pairPrinter makes the only bonded device.
     */
    static final String PRINTER_MAC = "00:11:22:33:44:55";
    /**
     * Address of the relay, set as the branch's entry barrier and used again to find the GATT
     * connection the app opened.
     */
    static final String RELAY_MAC = "AA:BB:CC:DD:EE:01";

    /** Bluetooth on, with the receipt printer paired, as PrinterSetupActivity leaves it. */
    static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before its bonded set is filled with just the printer, so the app
        // finds exactly one paired device.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER_MAC)));
    }

    /** Types a plate in the 2-2-2 fields and presses the entry button. */
    static void enter(HomeActivity home, String one, String two, String three) {
        type(home, R.id.homeLicenseOnePartOneEditText, one);
        type(home, R.id.homeLicenseOnePartTwoEditText, two);
        type(home, R.id.homeLicenseOnePartThreeEditText, three);
        click(home, R.id.homeVehicleEntryButton);
    }

    static void waitForPaper(final String text) {
        // Online tickets are printed after the server replies, so the paper is polled rather than
        // read once.
        waitFor("paper with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PaperRecord.get().contains(text);
            }
        });
    }

    @Test
    public void onlineEntryPrintsAndShowsTicketReprintsDuplicateAndClears() {
        pairPrinter();
        BackendServer.setCompanyValue("force_print", true); // the Bluetooth printer is the only one
        UserPreferenceUtility.setPrintOnScreen(true, RuntimeEnvironment.getApplication());
        HomeActivity home = loginAsOperator();

        // At the default 1x size, the entry is sent as vehicle type 2.
        enter(home, "AB", "CD", "12");
        waitForPaper("TICKET DE INGRESO");
        assertEquals(2, BackendServer.openStay("AB-CD-12").vehicleType);
        assertTrue(PaperRecord.get().contains("Patente:   AB-CD-12"));
        assertTrue(PaperRecord.get().contains("[QR] "));
        assertTrue(latestDialogText().contains("AB-CD-12"));
        // After a successful entry the entry button stays disabled until Clear is pressed, which
        // the checks after the Clear confirm.
        assertFalse(home.findViewById(R.id.homeVehicleEntryButton).isEnabled());

        PaperRecord.clear();
        click(home, R.id.homePrintImageButton);
        // A reprint is marked as a duplicate on its first line and repeats the plate.
        assertTrue(PaperRecord.get().startsWith("DUPLICADO"));
        assertTrue(PaperRecord.get().contains("Patente:   AB-CD-12"));

        // Clear empties the plate parts, swaps which button is enabled, resets the counter to 1x
        // and puts focus on the first plate part.
        click(home, R.id.homeClearButton);
        assertEquals("", textOf(home.findViewById(R.id.homeLicenseOnePartOneEditText)).trim());
        assertEquals("", textOf(home.findViewById(R.id.homeLicenseOnePartThreeEditText)).trim());
        assertTrue(home.findViewById(R.id.homeVehicleEntryButton).isEnabled());
        assertFalse(home.findViewById(R.id.homePrintImageButton).isEnabled());
        assertEquals("1x", textOf(home.findViewById(R.id.homeTypeNumberEditText)).trim());
        assertTrue(home.findViewById(R.id.homeLicenseOnePartOneEditText).isFocused());
    }

    @Test
    public void offlineEntryIsSavedLocallyAndItsTicketPrintedAndShown() {
        BackendServer.setOffline(true);
        pairPrinter();
        UserPreferenceUtility.setPrintOnScreen(true, RuntimeEnvironment.getApplication());
        HomeActivity home = loginAsOperator();

        // Offline, the entry is saved and printed during the click itself, so everything is
        // checked without waiting.
        enter(home, "AB", "CD", "12");
        List<EntryVehicle> saved = EntryVehicle.find(EntryVehicle.class, "license_plate = ?", "AB-CD-12");
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getVehicleTypeId());
        // The stored row has vehicle type 2 and transaction state 1, and nothing reaches the
        // server.
        assertEquals(1, saved.get(0).getTransactionStateId());
        assertNull(BackendServer.openStay("AB-CD-12"));
        String paper = PaperRecord.get();
        assertTrue(paper, paper.contains("TICKET ENTRADA"));
        // The offline ticket has its own heading and wider label padding than the online one, so
        // the two layouts are told apart by their spacing.
        assertTrue(paper.contains("Patente:       AB-CD-12"));
        assertTrue(paper.contains("Vehiculo:      Auto"));
        assertTrue(paper.contains("Operador:      Juan Perez"));
        assertTrue(latestDialogText().contains("AB-CD-12"));

        PaperRecord.clear();
        click(home, R.id.homePrintImageButton);
        assertTrue(PaperRecord.get().contains("DUPLICADO"));
        assertTrue(PaperRecord.get().contains("Patente:       AB-CD-12"));
    }

    @Test
    public void payAtEntryInCashPrintsAndByAppOpensPaymentValidationWithThePlate() {
        BackendServer.setEntryPayment(true);
        BackendServer.setAppPayment(true);
        pairPrinter();
        HomeActivity home = loginAsOperator();

        // The first discount button attaches the coupon "CINE" to the stay and to the receipt.
        click(home, R.id.homeTypeDiscountOneButton);
        enter(home, "AB", "CD", "12");
        Dialog select = ShadowDialog.getLatestDialog();
        // Paying in cash opens the stay as paid, and the receipt reaches the printer after the
        // reply.
        select.findViewById(R.id.dialogPaymentSelectCashButton).performClick();
        waitForPaper("COMPROBANTE DE PAGO");
        assertTrue(BackendServer.openStay("AB-CD-12").entryPaid);
        assertEquals("CINE", BackendServer.openStay("AB-CD-12").coupon);
        assertTrue(PaperRecord.get().contains("Descuento: CINE"));

        click(home, R.id.homeClearButton);
        enter(home, "CD", "EF", "34");
        // Paying by app opens PaymentValidationActivity instead of printing. The stay is opened
        // unpaid.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPaymentSelectWebpayButton).performClick();
        PaymentValidationActivity validation = next(home, PaymentValidationActivity.class);
        assertEquals("CD-EF-34", validation.getIntent().getStringExtra("license"));
        // The same parts "CD", "EF", "34" are passed hyphen-joined as the license and space-joined
        // as the payment token.
        assertEquals("CD EF 34", validation.getIntent().getStringExtra("token_payment"));
        assertNotNull(((ImageView) validation.findViewById(R.id.paymentValidationQRImageView)).getDrawable());
        assertFalse(BackendServer.openStay("CD-EF-34").entryPaid);
    }

    @Test
    public void registrationPhotoIsSavedForThePlateThenHomeOpens() {
        UserPreferenceUtility.setRegistrationPhoto(true, RuntimeEnvironment.getApplication());
        HomeActivity home = loginAsOperator();

        enter(home, "AB", "CD", "12");
        RegistrationPhotoActivity photo = next(home, RegistrationPhotoActivity.class);
        // The photo screen asks the camera for a picture as a result. The test answers it with a
        // 64 by 48 bitmap in the "data" extra, as a camera thumbnail would arrive.
        Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, picture);

        // One LicensePhoto is stored for the plate with a non-empty encoded image, and only then
        // does the home screen open.
        List<LicensePhoto> photos = LicensePhoto.listAll(LicensePhoto.class);
        assertEquals(1, photos.size());
        assertEquals("AB-CD-12", photos.get(0).getLicense());
        assertFalse(photos.get(0).getCurrentImageEncode().isEmpty());
        next(photo, HomeActivity.class);
    }

    @Test
    public void entryBarrierOpensThroughItsBleRelayThenHomeOpens() {
        // The relay is set as the entry barrier with its flag on, and the adapter is enabled so
        // the app can connect.
        BackendServer.setEntryBarrier(RELAY_MAC, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HomeActivity home = loginAsOperator();

        enter(home, "AB", "CD", "12");
        BarrierControlActivity barrier = next(home, BarrierControlActivity.class);
        // The barrier screen is opened with type 1 for this entry.
        assertEquals(1, barrier.getIntent().getIntExtra("type", 0));

        BluetoothDevice relay = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RELAY_MAC);
        // The app has already opened a GATT connection to the relay. The test gives it one
        // writable characteristic under the service, then reports the connection so the app can
        // discover it and write.
        BluetoothGatt gatt = shadowOf(relay).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(RELAY_MAC);

        next(barrier, HomeActivity.class); // after the entry delay (0.5 s) and the hold (1 s)
        // The command reaches the relay as the bytes of "1234", and the connection is closed
        // afterwards.
        assertArrayEquals("1234".getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(shadowOf(gatt).isClosed());
    }
}
