package cl.galvitec.parkingapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.QrChargeActivity;
import cl.galvitec.parkingapp.activities.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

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
        QrChargeActivity qr = open(loginAsOperator(), 9, QrChargeActivity.class);

        scanWithCamera(qr, BackendServer.entryQr(stayId));
        assertEquals(String.valueOf(stayId), textOf(qr, R.id.transactionIdEditText));

        click(qr, R.id.chargeVehicleExitButton);
        waitFor("amount dialog", dialogShowing(R.id.dialogShowAmountPrintButton));
        String amount = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogShowAmountTextView)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogShowAmountPrintButton).performClick();
        waitFor("invoice on screen", dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView));

        State.Stay stay = BackendServer.lastStay("QR-11-22");
        assertFalse(stay.inside());
        assertEquals(money(stay.total), amount);
        assertTrue(latestDialogText().contains("QR-11-22"));
        assertTrue(latestDialogText().contains(amount));
        assertEquals("", textOf(qr, R.id.transactionIdEditText));
    }

    @Test
    public void qrChargeFromKeyboardScannerRetriesAFailedFinishAndReprintsASettledTicket() throws Exception {
        int stayId = BackendServer.addStay("QR-33-44", 2, 30);
        QrChargeActivity qr = open(loginAsOperator(), 9, QrChargeActivity.class);

        // a keyboard-wedge scanner types the code, ";" last
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(BackendServer.entryQr(stayId).toCharArray())) {
            if (key.getAction() == KeyEvent.ACTION_DOWN) qr.onKeyDown(key.getKeyCode(), key);
        }
        assertEquals(String.valueOf(stayId), textOf(qr, R.id.transactionIdEditText));
        click(qr, R.id.chargeVehicleExitButton);
        waitFor("amount dialog", dialogShowing(R.id.dialogShowAmountPrintButton));

        // the finish request meets no server; its one retry reaches it again
        BackendServer.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogShowAmountPrintButton).performClick();
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
        BackendServer.start();
        waitFor("invoice on screen", dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView));
        assertFalse(BackendServer.lastStay("QR-33-44").inside());
        List<String> requests = BackendServer.requests();
        assertTrue(requests.get(requests.size() - 1).startsWith("POST v2/vehiculos/salida_qr/finalizar -> 200"));

        // the settled ticket scanned again is reprinted at once, with no amount to confirm
        ShadowDialog.reset();
        scanWithCamera(qr, BackendServer.entryQr(stayId));
        click(qr, R.id.chargeVehicleExitButton);
        waitFor("reprint on screen", dialogShowing(R.id.dialogScreenInvoiceTicketTotalTextView));
        requests = BackendServer.requests();
        assertTrue(requests.get(requests.size() - 1).startsWith("POST v2/vehiculos/salida_qr -> 200"));
    }

    // ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(HomeActivity home, int position, Class<T> screen) {
        ListView list = (ListView) home.findViewById(R.id.mainMenuListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return next(home, screen);
    }

    /** The screen's scan button, the camera scanner reading the code, and its answer back. */
    static void scanWithCamera(QrChargeActivity qr, String code) {
        ZBarScannerView.heldCode = code;
        click(qr, R.id.scanTicketImageView);
        final ScannerActivity scanner = next(qr, ScannerActivity.class);
        waitFor("scanner done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        answer(qr, scanner);
    }

    /** Hands what the started screen finished with back to the screen that started it. */
    static void answer(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Callable<Boolean> dialogShowing(final int viewId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
            }
        };
    }

    static String money(int amount) {
        return String.format(java.util.Locale.GERMANY, "%,d", amount);
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
