/*
 * Shows one license photo record passed in through the launching Intent: onCreate reads the
 * parcelable under the key "license_photo", binds the views, then setupData fills them.
 * setupContentView must run before setupData, because setupData writes into the view fields that
 * setupContentView assigns. The stored image arrives as a Base64 string. When it yields a bitmap,
 * the bitmap is shown; otherwise an empty-state icon and text take its place. Both the toolbar Up
 * arrow and the back key lead to EscapedVehicleActivity and close this screen.
 */
package cl.galvitec.parkingapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.LicensePhoto;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;

public class LicensePhotoDetailActivity extends MainActivity {

    /**
     * Record to display. It is filled from the Intent extra, so it is null if the launcher put
     * nothing under "license_photo", and setupData would then throw.
     */
    LicensePhoto licensePhoto;
    ProgressDialog progressDialog;

    ImageView licensePhotoDetailImageView;
    ImageView licensePhotoDetailEmptyImageView;

    TextView licensePhotoDetailEmptyTextView;
    TextView licensePhotoDetailLicenseTextView;
    TextView licensePhotoDetailDateTextView;
    TextView licensePhotoDetailStartHourTextView;

    Button licensePhotoDetailReportButton;
    Button licensePhotoDetailCancelButton;
    Button licensePhotoDetailReportPaymentButton;

    /**
     * Stays null unless decoding succeeds; setupData uses that null to choose the empty state.
     */
    Bitmap bitmapLicense;

    String imageEncode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license_photo_detail);

        licensePhoto = new LicensePhoto();

        // The key must match the one the launching activity used when adding the extra.
        licensePhoto = getIntent().getParcelableExtra("license_photo");

        progressDialog = LoadingDialog.create(this, "Iniciando sesión...");

        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);

        setupToolbar();

        // Views must be looked up before setupData writes to them; swapping these two calls would
        // leave the view fields null.
        setupContentView();
        setupData();

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Detalles");
            // The Up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {

            // Up navigation starts EscapedVehicleActivity explicitly instead of going through a
            // declared parent activity.
            case android.R.id.home:
                goToEscapedVehicleActivity();
                return true;
        }

        // Every item other than Up falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void setupContentView() {

        licensePhotoDetailImageView = findViewById(R.id.licensePhotoDetailImageView);
        licensePhotoDetailEmptyImageView = findViewById(R.id.licensePhotoDetailEmptyImageView);

        licensePhotoDetailEmptyTextView = findViewById(R.id.licensePhotoDetailEmptyTextView);

        licensePhotoDetailLicenseTextView = findViewById(R.id.licensePhotoDetailLicenseTextView);
        licensePhotoDetailDateTextView = findViewById(R.id.licensePhotoDetailDateTextView);
        licensePhotoDetailStartHourTextView = findViewById(R.id.licensePhotoDetailStartHourTextView);

        licensePhotoDetailReportButton = findViewById(R.id.licensePhotoDetailReportButton);
        licensePhotoDetailCancelButton = findViewById(R.id.licensePhotoDetailCancelButton);
        licensePhotoDetailReportPaymentButton = findViewById(R.id.licensePhotoDetailReportPaymentButton);

    }

    private void setupData() {

        //set the photo
        imageEncode = licensePhoto.getCurrentImageEncode();

        // An empty string, or bytes that are not a decodable image, count as "no photo"; a null
        // encoding from the model would throw here, so the parcel must carry a non-null string.
        if (!imageEncode.isEmpty()) {
            // Base64.DEFAULT accepts line breaks in the text. Malformed Base64 makes decode throw
            // IllegalArgumentException rather than return null.
            byte[] arrayImage = Base64.decode(imageEncode, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image.
            bitmapLicense = BitmapFactory.decodeByteArray(arrayImage, 0, arrayImage.length);
        }

        if (bitmapLicense != null) {
            Log.e("IMAGE", "IMG: " + bitmapLicense.toString());

            licensePhotoDetailImageView.setImageBitmap(bitmapLicense);

            licensePhotoDetailImageView.setVisibility(View.VISIBLE);

            licensePhotoDetailEmptyTextView.setVisibility(View.INVISIBLE);
            licensePhotoDetailEmptyImageView.setVisibility(View.INVISIBLE);

        } else {

            // Reached both for an empty encoding and for bytes that did not decode.
            licensePhotoDetailImageView.setVisibility(View.INVISIBLE);

            licensePhotoDetailEmptyTextView.setVisibility(View.VISIBLE);
            licensePhotoDetailEmptyImageView.setVisibility(View.VISIBLE);

        }

        //set license, entry date and entry time
        licensePhotoDetailLicenseTextView.setText("Licencia:         "+licensePhoto.getLicense());
        // As on the license line, getter values are concatenated as returned, so a null field
        // shows as the text "null".
        licensePhotoDetailDateTextView.setText("Fecha de Ingreso: "+licensePhoto.getEntryDate());
        licensePhotoDetailStartHourTextView.setText("Hora de Ingreso:  "+licensePhoto.getEntryTime());

    }


    @Override
    public void onBackPressed() {
        // The base call finishes this activity. The explicit navigation after it still starts
        // EscapedVehicleActivity, so back opens that screen rather than only revealing whatever
        // was below.
        super.onBackPressed();
        goToEscapedVehicleActivity();
    }

    private void goToEscapedVehicleActivity() {
        // A fresh explicit Intent carries no extras. finish() then removes this screen from the
        // back stack.
        Intent intent = new Intent().setClass(this, EscapedVehicleActivity.class);

        startActivity(intent);
        finish();
    }
}
