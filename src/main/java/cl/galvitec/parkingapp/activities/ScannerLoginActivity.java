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
import android.widget.Toast;

import java.util.Collections;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Full-screen QR scanner for login. The decoded text is handed to LoginActivity as the
 * "loginToken" extra, which LoginActivity reads in onCreate and sends to ingresar/sso.
 */
public class ScannerLoginActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    private static final String TAG = ScannerLoginActivity.class.getSimpleName();

    private ZBarScannerView mScannerView;
    private int REQUEST_CODE_PERMISSIONS = 202;
    /**
     * The scanner delivers one result; later ones are ignored while the activity closes.
     */
    private boolean codeHandled = false;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        checkPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mScannerView stays null until camera permission is granted.
        if (mScannerView != null) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        if (codeHandled) {
            return;
        }
        codeHandled = true;
        Log.v(TAG, rawResult.getContents());
        goToLogin(rawResult.getContents());
    }

    /**
     * CLEAR_TOP without SINGLE_TOP finishes the LoginActivity below this screen and creates a new
     * one, so the token reaches its onCreate.
     */
    private void goToLogin(String token) {
        Intent intent = new Intent(ScannerLoginActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loginToken", token);
        startActivity(intent);
        finish();
    }

    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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
        // Only QR codes are decoded; other barcode formats are ignored.
        mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));
        setContentView(mScannerView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The result arrives before the activity resumes again, so onResume starts the
                // camera of the scanner built here.
                setupScanner();
            } else {
                // Without the camera there is nothing to scan; back to the login form.
                Toast.makeText(this, "Se requiere permiso de cámara para ingresar con QR", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
