/*
 * Drives the escaped-vehicle report from the operator's home screen and checks what BackendServer
 * records. The first test takes an entry photo for a plate and expects the report to carry that
 * same encoded image, status "escaped" and a stay state of 3. The second expects a malformed plate
 * to be refused, and a plate with no photo to be filed as "unpaid" with an empty image and a
 * positive balance. The third checks the photo detail screen for an undecodable photo.
 */
package cl.galvitec.parkingapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import cl.galvitec.parkingapp.activities.EscapedVehicleActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.LicensePhotoDetailActivity;
import cl.galvitec.parkingapp.activities.RegistrationPhotoActivity;
import cl.galvitec.parkingapp.models.LicensePhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EscapedTest extends AppTestSupport {

    @Test
    public void escapedVehicleIsReportedWithItsRegistrationPhoto() {
        BackendServer.addStay("ES-CA-77", 2, 50);
        HomeActivity home = loginAsOperator();
        // the registration photo taken at entry for the plate
        Intent forPlate = new Intent(RuntimeEnvironment.getApplication(), RegistrationPhotoActivity.class)
                .putExtra("license", "ES-CA-77").putExtra("entry_date", "18/12/2026").putExtra("entry_time", "10:00");
        RegistrationPhotoActivity photo = Robolectric.buildActivity(RegistrationPhotoActivity.class, forPlate).setup().get();
        // After setup the screen has already asked for a picture, so the first started-for-result
        // intent must be an image capture request.
        Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A capture result arrives as RESULT_OK with the bitmap under the "data" extra; the report
        // later has to carry this photo's encoding.
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        home = next(photo, HomeActivity.class);
        while (shadowOf(photo).getNextStartedActivityForResult() != null) ; // what was started so far
        // A Bundle passed to setup is a saved instance state, as after recreation, which is the
        // case where the camera must not open again.
        RegistrationPhotoActivity recreated = Robolectric.buildActivity(RegistrationPhotoActivity.class, forPlate).setup(new Bundle()).get();
        assertNull(shadowOf(recreated).getNextStartedActivityForResult()); // the camera already open is not opened again

        EscapedVehicleActivity escaped = QrAndFastTest.open(home, 1, EscapedVehicleActivity.class);
        type(escaped, R.id.escapedLicenseOnePartOneEditText, "ES");
        type(escaped, R.id.escapedLicenseOnePartTwoEditText, "CA");
        type(escaped, R.id.escapedLicenseOnePartThreeEditText, "77");
        click(escaped, R.id.escapedVehicleReportButton);
        // Polls until the backend holds exactly one report before reading it.
        waitFor("report sent", reports(1));

        State.EscapeReport report = BackendServer.reports().get(0);
        assertEquals("ES-CA-77", report.licensePlate);
        assertEquals("escaped", report.status);
        // Ties the report to the entry photo: its image must equal the encoding LicensePhoto keeps
        // for the plate, and the next line rules out both being empty.
        assertEquals(LicensePhoto.getLicensePhoto("ES-CA-77").getCurrentImageEncode(), report.image);
        assertFalse(report.image.isEmpty());
        assertTrue(report.description.startsWith("Vehículo reportado como escapado: "));
        assertEquals(3, BackendServer.lastStay("ES-CA-77").transactionStateId);
        waitFor("message shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Reporte enviado exitosamente!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", QrAndFastTest.textOf(escaped, R.id.escapedLicenseOnePartOneEditText));
    }

    @Test
    public void missingPlateIsRefusedAndAnUnpaidPlateWithoutPhotoLeavesABalance() {
        BackendServer.addStay("ABC-123", 2, 40);
        EscapedVehicleActivity escaped = QrAndFastTest.open(loginAsOperator(), 1, EscapedVehicleActivity.class);

        // Part one of format one mixed with the free-format field is not a valid plate, so a
        // dialog refuses the report.
        type(escaped, R.id.escapedLicenseOnePartOneEditText, "AB");
        type(escaped, R.id.escapedLicenseOneFreeEditText, "XYZ");
        click(escaped, R.id.escapedVehicleReportButton);
        assertTrue(latestDialogText().contains("Debe ingresar una patente válida"));

        // clearSearch empties the fields so the next plate is read from format two alone.
        escaped.clearSearch();
        type(escaped, R.id.escapedLicenseTwoPartOneEditText, "ABC");
        type(escaped, R.id.escapedLicenseTwoPartTwoEditText, "123");
        // The payment report button files the plate as "unpaid"; no photo was taken for it, so the
        // image is an empty string.
        click(escaped, R.id.escapedVehicleReportPaymentButton);
        waitFor("report sent", reports(1));

        State.EscapeReport report = BackendServer.reports().get(0);
        assertEquals("ABC-123", report.licensePlate);
        assertEquals("unpaid", report.status);
        assertEquals("", report.image);
        assertTrue(BackendServer.balance("ABC-123") > 0);
    }

    /** Real image decoding (the legacy graphics stand-in decodes any bytes into a bitmap). */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void photoDetailOfAnUnreadablePhotoShowsTheEmptyState() {
        loginAsOperator();
        LicensePhoto photo = new LicensePhoto();
        photo.setLicense("ES-CA-77");
        // These Base64 bytes are plain text, not an image, so real decoding yields no bitmap and
        // the empty-state view must show.
        photo.setCurrentImageEncode(Base64.encodeToString("sin imagen".getBytes(), Base64.DEFAULT));
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), LicensePhotoDetailActivity.class).putExtra("license_photo", photo);
        LicensePhotoDetailActivity screen = Robolectric.buildActivity(LicensePhotoDetailActivity.class, detail).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.licensePhotoDetailEmptyTextView).getVisibility());
    }

    /**
     * The condition is exact equality, so a second report would keep it false.
     */
    private static Callable<Boolean> reports(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<State.EscapeReport> reports = BackendServer.reports();
                return reports.size() == count;
            }
        };
    }
}
