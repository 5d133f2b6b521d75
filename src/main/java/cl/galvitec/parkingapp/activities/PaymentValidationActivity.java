/*
 * Shows a QR code built from the payment token given in the launch intent. From this screen the
 * operator can ask the server whether the vehicle's payment is done, print the QR, or cancel the
 * payment. onCreate reads the "license" and "token_payment" extras and encodes the token to a
 * bitmap, then sets up the toolbar, the dialogs and the views. getPaymentState opens
 * TicketResultActivity once the server reports the payment done, and otherwise offers a retry. The
 * back arrow and the cancel button both lead, after confirmation, to cancelPaymentWebpay. Both
 * server calls share one progress dialog, send the access token, device id and license, and treat
 * codes 401, 410 and 411 the same way.
 */
package cl.galvitec.parkingapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.GlobalDialog;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.SelectPayment;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentValidationActivity extends MainActivity {
    private ProgressDialog progressDialog;
    /**
     * Dialog builders reused for every alert, retry and error shown on this screen.
     */
    private GlobalDialog globalDialog = new GlobalDialog();
    private ResponseDialog responseDialog = new ResponseDialog();
    /**
     * License plate from the intent; it stays null if the extra is absent, and it is sent to both
     * endpoints.
     */
    private String license;
    ImageView paymentValidationQRImageView;
    Button paymentValidationStateButton;
    Button paymentValidationCancelButton;
    ImageButton paymentValidationPrintButton;
    private Bitmap qrBitmap;
    /**
     * The raw token is kept for printing, while qrBitmap holds the encoded image shown on screen.
     */
    private String tokenPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_validation);
        if (getIntent().hasExtra("license")) {
            this.license = getIntent().getStringExtra("license");
        }
        if (getIntent().hasExtra("token_payment")) {
            try {
                tokenPayment = getIntent().getStringExtra("token_payment");
                // A WriterException is only logged, leaving qrBitmap null, and setupElementView
                // then logs instead of showing an image.
                qrBitmap = TextToImageEncode(getIntent().getStringExtra("token_payment")); //This is how you encode text
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        // setupInitialState must create progressDialog before any click can reach getPaymentState
        // or cancelPaymentWebpay.
        setupToolbar();
        setupInitialState();
        setupElementView();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("VALIDACIÓN");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow asks for confirmation and cancels the payment on the server instead of
        // simply leaving.
        switch (item.getItemId()) {
            case android.R.id.home:
                setupDialogAlert();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void setupInitialState() {
        // The text is replaced by setMessage before each request, so this initial message is
        // rarely what shows.
        this.progressDialog = LoadingDialog.create(this, "Consultando...");
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), PaymentValidationActivity.this);
    }

    private void setupElementView() {
        paymentValidationQRImageView = findViewById(R.id.paymentValidationQRImageView);
        paymentValidationStateButton = findViewById(R.id.paymentValidationStateButton);
        paymentValidationCancelButton = findViewById(R.id.paymentValidationCancelButton);
        paymentValidationPrintButton = findViewById(R.id.paymentValidationPrintButton);
        // The print button is made visible only when the stored configuration enables entry
        // payment; otherwise it keeps the visibility set in the layout.
        Configuration config = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        if (config.isEntryPayment()) {
            paymentValidationPrintButton.setVisibility(View.VISIBLE);
        }

        if (qrBitmap != null) {
            paymentValidationQRImageView.setImageBitmap(qrBitmap);
        } else {
            Log.e("TAG", "qrBitmap: null");
        }

        paymentValidationStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaymentState();
            }
        });

        paymentValidationCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDialogAlert();
            }
        });

        // The configuration and user are read again on each click, so the current settings apply.
        // A user with forced printing always prints. Otherwise printing happens only when Pos
        // reports a connection or isTelpoPos is true, and the click silently does nothing if
        // neither holds.
        paymentValidationPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration config = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(PaymentValidationActivity.this)));
                if (config.isEntryPayment()) {
                    User user = User.findById(User.class, UserPreferenceUtility.getUserId(PaymentValidationActivity.this));
                    if (user.isForcePrint()) {
                        PrintedTicketUtility.print_qr(tokenPayment, PaymentValidationActivity.this);
                    } else if (Pos.POS_isConnected() || MainActivity.isTelpoPos()) {
                        PrintedTicketUtility.print_qr(tokenPayment, PaymentValidationActivity.this);
                    }
                }
            }
        });
    }

    private void setupDialogAlert() {
        // Only the confirm button gets a handler here; confirming dismisses the alert before the
        // cancel request starts.
        final Dialog dialog = globalDialog.dialogAlert(this, "¿Estás seguro que deseas cancelar el pago y volver?");
        Button dialogAlertConfirmButton = dialog.findViewById(R.id.dialogAlertConfirmButton);
        dialogAlertConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelPaymentWebpay();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server whether the payment for this license is done. Each tap on the retry button
     * sends a fresh request through this same method.
     */
    private void getPaymentState() {
        progressDialog.setMessage("Cargando...");
        progressDialog.show();
        new WebService().createEndPoint()
                .statePayment(UserPreferenceUtility.getSingleAccessToken(this),
                        TelephoneUtility.getDeviceId(this),
                        license
                ).enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                progressDialog.dismiss();
                // A successful response whose vehicle is not yet marked paid offers a retry dialog
                // rather than an error.
                if (response.isSuccessful()) {
                    if (response.body().isPaymentRealized()) {
                        goToTicketResult(response.body());
                    } else {
                        final Dialog dialog = globalDialog.dialogRetry(PaymentValidationActivity.this);
                        Button dialogRetryButton = dialog.findViewById(R.id.dialogRetryButton);
                        dialog.show();

                        dialogRetryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                getPaymentState();
                            }
                        });
                    }
                } else {
                    // 401 is handed to authorizedOrLogout, 410 means an invalid plate and 411 a
                    // vehicle that was never entered. Any other error code shows nothing once the
                    // progress dialog is gone.
                    if (response.code() == 401) {
                        authorizedOrLogout(response.code(), PaymentValidationActivity.this);
                    } else if (response.code() == 410) {
                        responseDialog.dialogError(PaymentValidationActivity.this, "Debes ingresar una patente válida").show();
                    } else if (response.code() == 411) {
                        responseDialog.dialogError(PaymentValidationActivity.this, "Vehículo no ha sido ingresado, verificar patente").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Network or parsing failures show one generic connection error, and no retry is
                // scheduled.
                progressDialog.dismiss();
                responseDialog.dialogError(PaymentValidationActivity.this, "Hubo un problema de conexión, intentar nuevamente").show();
            }
        });
    }

    private void cancelPaymentWebpay() {
        this.progressDialog.setMessage("Cancelando...");
        this.progressDialog.show();
        new WebService().createEndPoint()
                .cancelPayToWebPay(UserPreferenceUtility.getSingleAccessToken(this),
                        TelephoneUtility.getDeviceId(this),
                        this.license
                ).enqueue(new Callback<SelectPayment>() {
            @Override
            public void onResponse(Call<SelectPayment> call, Response<SelectPayment> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful cancellation leaves this screen through onBackPressed. Error
                    // codes are mapped as in getPaymentState.
                    onBackPressed();
                } else {
                    if (response.code() == 401) {
                        authorizedOrLogout(response.code(), PaymentValidationActivity.this);
                    } else if (response.code() == 410) {
                        responseDialog.dialogError(PaymentValidationActivity.this, "Debes ingresar una patente válida").show();
                    } else if (response.code() == 411) {
                        responseDialog.dialogError(PaymentValidationActivity.this, "Vehículo no ha sido ingresado, verificar patente").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SelectPayment> call, Throwable t) {
                progressDialog.dismiss();
                responseDialog.dialogError(PaymentValidationActivity.this, "Hubo un problema de conexión, intentar nuevamente").show();
            }
        });
    }

    /**
     * Encodes Value as a 300 by 300 QR matrix and paints each set module with the black color
     * resource and each clear module with the white one. Returns null when the writer rejects the
     * input with IllegalArgumentException. Pixels are stored row by row at y * width + x; with
     * width 300, module (5, 2) lands at index 605.
     */
    private Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE, 300, 300, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        ContextCompat.getColor(this, R.color.black) : ContextCompat.getColor(this, R.color.white);
            }
        }
        // ARGB_4444 uses two bytes per pixel, which is enough for the two colors drawn.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, 300, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * The vehicle returned by the server travels as the "vehicle" extra. finish() takes this
     * screen off the stack, so going back from the result does not return here.
     */
    private void goToTicketResult(Vehicle vehicle) {
        Intent intent = new Intent().setClass(this, TicketResultActivity.class);
        intent.putExtra("vehicle", vehicle);
        startActivity(intent);
        finish();
    }
}
