/*
 * Captures a photo for a vehicle entry and stores it as a LicensePhoto record, together with the
 * license, entry_date and entry_time extras of the starting intent. On first creation it checks
 * the camera permission, asking for it when it is denied, and then launches the system camera. The
 * result comes back in onActivityResult, which encodes the returned thumbnail as Base64 JPEG text,
 * saves the record and then opens either the barrier screen or the home screen. Leaving the camera
 * without a photo reopens it through the same permission check. Pressing back saves the record
 * with an empty image and returns home.
 */
package cl.galvitec.parkingapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.LicensePhoto;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.io.ByteArrayOutputStream;

public class RegistrationPhotoActivity extends AppCompatActivity {

    String license = "";
    String entryDate = "";
    String entryTime = "";
    ResponseDialog responseDialog = new ResponseDialog();
    /**
     * Request code of the capture intent; onActivityResult only processes a successful result when
     * its request code matches this value, while REQUEST_CODE_CAMERA belongs to the permission
     * request.
     */
    private int CAMERA = 2;
    private int REQUEST_CODE_CAMERA = 201;
    private int REQUEST_CODE_WRITE = 210;
    private static final String IMAGE_DIRECTORY = "/operador-parkingapp";
    /**
     * Base64 text of the captured image; it is reset to empty before each encoding, so it stays
     * empty whenever no bitmap is available.
     */
    private String currentImageBase64 = "";
    Bitmap thumbnail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_photo);

        // These extras are copied unchanged into every saved LicensePhoto, both after a capture
        // and on back press; a missing extra replaces the empty default with null.
        license = this.getIntent().getStringExtra("license");
        entryDate = this.getIntent().getStringExtra("entry_date");
        entryTime = this.getIntent().getStringExtra("entry_time");


        // The camera intent is launched from onCreate, only on the first creation: a recreated
        // activity (for example after rotation) waits for the capture already open.
        if (savedInstanceState == null)
            checkCameraPermission(); // Check Permissions Now

    }

    /**
     * Check if camera permissions are enabled or not
     */
    private void checkCameraPermission() {
        // Runs on first creation and after each cancelled capture, and leads either to the
        // permission prompt or straight to the camera; the answer to the prompt arrives in
        // onRequestPermissionsResult under REQUEST_CODE_CAMERA.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // No tenemos permiso de cámara, lo solicitamos al usuario
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            takePhotoFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; if the user denies and the system no longer shows a
        // rationale, as after "don't ask again", nothing further happens and the screen stays
        // without a capture.
        if (requestCode == REQUEST_CODE_CAMERA) {
            // PERMISO CONCEDIDO
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // "grantResults" ES EL ARREGLO QUE CONTIENE LA ASIGNACIÓN DE PERMISOS, EN ESTE CASO ES "SOLO 1"
                takePhotoFromCamera();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // A denial asks again straight away, while the system still shows the prompt, until
                // the user grants it or leaves.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Funcion para obtener foto desde camara
     */
    private void takePhotoFromCamera() {

        //use standard intent to capture an image
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //we will handle the returned data in onActivityResult
        startActivityForResult(captureIntent, CAMERA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture goes back through the permission check, which reopens the camera, so
        // leaving the camera without a photo starts it again; the early return also skips the
        // super call below.
        if (resultCode == Activity.RESULT_CANCELED) {
            checkCameraPermission();
            return;
        }


        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CAMERA) {

                LicensePhoto licensePhoto = new LicensePhoto();
                // The standard capture intent, launched without an output location, returns only a
                // small thumbnail Bitmap under the "data" extra.
                if (data != null) {
                    if (data.getExtras() != null) {
                        thumbnail = (Bitmap) data.getExtras().get("data");
                    }
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                currentImageBase64 = "";
                if (thumbnail != null) {
                    // JPEG quality 90 out of 100; Base64.DEFAULT wraps the text with line breaks,
                    // and these end up inside the stored string.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    currentImageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }


                Log.e("TAG", "");
                licensePhoto.setCurrentImageEncode(currentImageBase64);
                licensePhoto.setLicense(license);
                licensePhoto.setEntryDate(entryDate);
                licensePhoto.setEntryTime(entryTime);
                // Saved even when currentImageBase64 is empty, so a capture that returns no bitmap
                // still registers the entry.
                licensePhoto.save();
                Toast.makeText(this, "Patente Registrada", Toast.LENGTH_SHORT).show();

                // The barrier screen is chosen only when all three entry preferences are true; any
                // false one sends the user home.
                if(UserPreferenceUtility.isEntryReleeData(this) && UserPreferenceUtility.isEntryBarrierVisible(this) && UserPreferenceUtility.isEntryBarrierActive(this)){
                    goToBarrierControl();
                }else {
                    goToHome();
                }
            }
        }

        // Reached for every non-cancelled result, including other request codes; by this point a
        // successful camera result has already started the next screen and called finish.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goToBarrierControl(){
        Intent barrierControlIntent = new Intent().setClass(this,BarrierControlActivity.class);
        barrierControlIntent.putExtra("type",1);
        startActivity(barrierControlIntent);
        // finish removes this screen from the back stack, so back on the barrier screen does not
        // return to the capture flow.
        finish();
    }

    private void goToHome(){
        Intent homeIntent = new Intent().setClass(this, HomeActivity.class);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back saves the entry with an empty image and goes home, so leaving this screen still
        // records the license, date and time.
        if (currentImageBase64 != null) {
            LicensePhoto licensePhoto = new LicensePhoto();
            licensePhoto.setCurrentImageEncode("");
            licensePhoto.setLicense(license);
            licensePhoto.setEntryDate(entryDate);
            licensePhoto.setEntryTime(entryTime);
            licensePhoto.save();
            goToHome();
        } else {
            responseDialog.dialogError(this,"Debes subir una fotografía").show();
        }

    }

}
