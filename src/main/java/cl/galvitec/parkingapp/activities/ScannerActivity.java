/*
 * Scans QR codes with the camera and hands the decoded text back according to the activity_from
 * extra: codes 1 and 2 store it through UserPreferenceUtility, code 3 returns it as the qr_string
 * result, and the activity then closes. onCreate checks the camera permission first. The scanner
 * view is built and set as content only once the permission is held, either already or after the
 * request result arrives. onResume and onPause start and stop the camera, and the view's result
 * callback feeds handleResult, which routes the text through returnScannedValue.
 */
package cl.galvitec.parkingapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.Collections;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    /**
     * Stays null until the camera permission is held, which is why the lifecycle methods check it
     * before use.
     */
    private ZBarScannerView mScannerView;
    int activityFrom = 0;
    /**
     * Matched in onRequestPermissionsResult so that only this activity's camera request is acted
     * on.
     */
    private int REQUEST_CODE_PERMISSIONS = 201;

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);
        // Missing extra yields 0, which matches no branch in returnScannedValue, so the
        // scan result is dropped and the activity simply closes.
        activityFrom = getIntent().getIntExtra("activity_from",0);
        checkPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mScannerView != null) {
            // The handler is set again on every resume so that scans keep reaching handleResult
            // after a pause.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("ZBAR", rawResult.getContents());
        Log.v("ZBER", rawResult.getBarcodeFormat().getName());
        // The preview is resumed before the value is handed on, and returnScannedValue closes the
        // activity right after.
        mScannerView.resumeCameraPreview(this);
        returnScannedValue(rawResult.getContents());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void returnScannedValue(String value) {
        if(activityFrom == 1){
             UserPreferenceUtility.setVehicleExit(value,ScannerActivity.this);
        }
        if(activityFrom == 2){
            UserPreferenceUtility.setVehicleSearch(value,ScannerActivity.this);
        }
        if(activityFrom == 3){
            Intent returnIntent = new Intent(ScannerActivity.this,QrChargeActivity.class);
            returnIntent.putExtra("qr_string",value);
            // The result has to be set before onBackPressed finishes the activity, or the caller
            // receives no data; codes 1 and 2 set no result at all.
            setResult(RESULT_OK,returnIntent);
        }
        // The default back handling closes the activity for every activity_from value, including
        // unknown ones.
        onBackPressed();
    }

    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_PERMISSIONS);
        } else {
            setupScanner();
        }
    }

    private void setupScanner() {
        mScannerView = new ZBarScannerView(this);
        mScannerView.setAutoFocus(true);
        // Only QR codes are decoded; other barcode types are ignored by the view.
        mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));
        setContentView(mScannerView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {

            //check if permissions have been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupScanner();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // A denial asks again at once, so the user stays in the prompt until granting or
                // leaving, or until the system no longer shows it.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_PERMISSIONS);
            } else {
                // The permission was denied and there is no rationale to show, so the scanner
                // closes without a value.
                finish();
            }
        }
    }
}
