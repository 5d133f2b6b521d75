/*
 * Runs the vehicle exit and charge screen: a ticket's transaction id comes from a keyboard-wedge
 * scanner typing into the activity, from the camera scanner activity, or from manual entry.
 * Scanned text is buffered key by key until a ';' arrives, then decoded by qrCodeDecrypt and
 * parsed into the ticket field. Pressing the exit button sends the id and discount to
 * vehicleQrExitInit. The server's Vehicle is kept in the vehicle field, either printed at once on
 * REPRINT or shown as an amount to confirm, which then calls vehicleQrExitFinish and prints.
 * Printing and the clear button both reset the form and drop the stored vehicle.
 */
package cl.galvitec.parkingapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.GlobalDialog;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.QrCode;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.utilities.CryptoUtility;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrChargeActivity extends MainActivity {

    String TAG = "QrChargeActivity";

    /**
     * Kept as the activity itself so anonymous listeners and Retrofit callbacks can build dialogs
     * and toasts without qualifying QrChargeActivity.this.
     */
    Context mContext = this;

    private EditText chargeDiscountEditText;

    ProgressDialog chargeProgressDialog;
    ResponseDialog responseDialog;

    Button chargeVehicleExitButton;

    private EditText transactionIdEditText;
    private Button clearButton;

    ImageView scanTicketImageView;
    TextView scanTicketTextView;

    SwitchCompat keyboardInputSwitch;

    RelativeLayout mainMenuFooterRelativeLayout, mainMenuHeaderProfileRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;

    DrawerLayout mainMenuDrawerLayout;
    MainMenuListAdapter mainMenuListAdapter;
    ListView mainMenuListView;

    /**
     * Holds the characters of the scan in progress, between the first accepted key and the ';'
     * terminator. It is emptied only when a terminator is processed.
     */
    private String qr_code_read = "";
    /**
     * Time in milliseconds when the current scan buffer was started. The 3000 ms gap in
     * getTransactionIdFromQR is measured from it.
     */
    private long initTimeRead = 0;

    /**
     * Shared by initExitVehicle and finishExitVehicle to count automatic resends after a network
     * failure. Each callback resets it to 0 on any response or once retries run out.
     */
    private int retryCount = 0;
    private int retryAttempts = 1;

    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the scanner's
     * result apart from other results.
     */
    private int QR_SCANNER_CODE = 134;

    /**
     * Set from the vehicleQrExitInit response and read by showAmountDialog and finishExitVehicle
     * (for its id). finishExitVehicle therefore needs a successful init first;
     * clearQrChargeActivity sets it back to null.
     */
    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup calls below run in order: setupContentView binds the views and dialogs that
        // setupListeners later uses, and setupMenuListAdapter must fill mainMenuListView before
        // setupDrawerLayout checks it for null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_charge);
        setupToolbar();
        setupContentView();
        setupMenuListAdapter();
        setupDrawerLayout();
        setupListeners();
    }

    private void setupContentView() {
        mainMenuHeaderProfileRelativeLayout = findViewById( R.id.mainMenuHeaderProfileRelativeLayout );
        mainMenuHeaderUserNameTextView = findViewById( R.id.mainMenuHeaderUserNameTextView );
        // Loads the signed-in user's stored record by the id kept in preferences, to show their
        // full name in the drawer header.
        User user = User.findById(User.class, UserPreferenceUtility.getUserId( this ));
        mainMenuHeaderUserNameTextView.setText( user.getFirstName().concat(" ").concat( user.getLastName() ));

        chargeDiscountEditText = findViewById(R.id.chargeDiscountEditText);

        mainMenuFooterRelativeLayout = findViewById( R.id.mainMenuFooterRelativeLayout );

        transactionIdEditText = findViewById(R.id.transactionIdEditText);

        keyboardInputSwitch = findViewById( R.id.keyboardInputSwitch );

        scanTicketImageView = findViewById(R.id.scanTicketImageView);
        scanTicketTextView = findViewById(R.id.scanTicketTextView);

        chargeVehicleExitButton = findViewById(R.id.chargeVehicleExitButton);
        clearButton = findViewById( R.id.chargeClearButton );

        chargeProgressDialog = LoadingDialog.create(this, "Cargando Información...");
        responseDialog = new ResponseDialog();

        // Both fields start non-focusable, so scanner key events go to the activity's onKeyDown
        // instead of being typed into a field. The keyboard switch enables the ticket field, and a
        // valid scan enables the discount field.
        transactionIdEditText.setFocusable( false );
        chargeDiscountEditText.setFocusable( false );

    }

    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (myToolbar != null) {
            myToolbar.setTitleTextColor( Color.parseColor("#FFFFFF"));
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setTitle("ParkingApp");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }

    }

    private void setupMenuListAdapter() {
        mainMenuListView = findViewById( R.id.mainMenuListView );
        // The stored configuration decides which drawer options MainMenu.getOptionsData returns
        // for the adapter.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter( mainMenuListAdapter );
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById( R.id.mainMenuDrawerLayout );
        if (mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }
    }

    private void setupMenuListView(ListView listView) {
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each drawer position maps to one destination and then closes the drawer.
                // Position 9 only closes it, and positions past 10 do nothing.
                if(i == 0) {
                    goToHome(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 1) {
                    goToEscapedActivity(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 2) {
                    goToSearchActivity(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 3) {
                    goToPendingBalanceActivity(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 4) {
                    goToAssistanceActivity(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 5) {
                    goToPrinterActivity(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 6) {
                    goToConfiguration(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 7){
                    goToReport(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 8){
                    goToSubscription(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 9){
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 10){
                    goToFastEntry(QrChargeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        } );
    }

    private void setupListeners() {

        mainMenuFooterRelativeLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                logout();
            }
        } );

        // Returning true consumes every key event whose device is not the on-screen keyboard.
        // While this field has focus, hardware or scanner keys are neither typed into it nor
        // passed on to the activity's onKeyDown.
        chargeDiscountEditText.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return  ( keyEvent.getDeviceId() != KeyCharacterMap.VIRTUAL_KEYBOARD );
            }
        } );

        transactionIdEditText.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return  ( keyEvent.getDeviceId() != KeyCharacterMap.VIRTUAL_KEYBOARD );
            }
        } );

        // Switching on makes the ticket field editable and focused for manual entry. Switching off
        // makes it non-focusable again, so scanner keys reach onKeyDown. The label and icon follow
        // the mode.
        keyboardInputSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                transactionIdEditText.setFocusable(isChecked);
                transactionIdEditText.setFocusableInTouchMode(isChecked);
                if(isChecked) {
                    transactionIdEditText.requestFocus();
                    scanTicketTextView.setText("INGRESAR NÚMERO DE TICKET");
                    scanTicketImageView.setImageResource(R.mipmap.baseline_touch_app_black_48);
                }else {
                    scanTicketTextView.setText("ESCANEAR TICKET");
                    scanTicketImageView.setImageResource(R.mipmap.qr_code);
                }
            }
        } );

        chargeVehicleExitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty ticket field is rejected here. Any other text goes to
                // initExitVehicle, which parses it as an int.
                if(transactionIdEditText.getText().toString().equals("")){
                    HomeActivity.createEmptyDialog(mContext, "Debe ingresar número de ticket").show();
                } else {
                    initExitVehicle();
                }
            }
        });

        // The tap-to-scan camera shortcut is wired only on devices whose isTablet resource is
        // false, and it works only while manual keyboard input is off.
        if(!(getResources().getBoolean(R.bool.isTablet))) {
            scanTicketImageView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!keyboardInputSwitch.isChecked()) {
                        goToScannerActivity(mContext);
                    }
                }
            });
        }

        clearButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearQrChargeActivity();
            }
        });

    }

    /**
     * The home button, shown with a menu icon in setupToolbar, opens the navigation drawer instead
     * of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each key press reaches the scan decoder before normal handling, and the result of super is
     * still returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        getTransactionIdFromQR(keyEvent);
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Accepts only ASCII digits 48-57, uppercase letters 65-90, '-' (45) and ';' (59); other keys
     * are ignored. ';' marks the end of a scan, and the buffer before it is decoded and then
     * cleared.
     */
    private void getTransactionIdFromQR(KeyEvent keyEvent) {
        int keyPressedCode = keyEvent.getUnicodeChar();
        if ((keyPressedCode >= 48 && keyPressedCode <= 57) || (keyPressedCode >= 65 && keyPressedCode <= 90) || (keyPressedCode == 45) || (keyPressedCode == 59)) {
            char[] c = Character.toChars(keyPressedCode);
            String characterPressed = String.valueOf(c);
            // Milliseconds since the current buffer was started. With an empty buffer and more
            // than 3000 ms elapsed, a new scan begins with this character and the start time is
            // reset.
            long changeTimeRead = Calendar.getInstance().getTimeInMillis() - initTimeRead;
            // Example: after a gap of 5 s, 'A' starts the buffer as "A". 'B' then makes "AB", and
            // ';' decodes "AB". If the buffer is empty but less than 3 s has passed, the character
            // is appended through the last branch and the start time is left unchanged.
            if (qr_code_read.isEmpty() && changeTimeRead > 3000L) {
                initTimeRead = Calendar.getInstance().getTimeInMillis();
                qr_code_read = characterPressed;
            } else if (characterPressed.equals(";")) {
                Log.d(TAG, "the encrypted string read is '" + qr_code_read + "'");
                String qr_decode = qrCodeDecrypt(qr_code_read);
                qr_code_read = "";
                setTransactionIdFromDecriptedString(qr_decode);
            } else {
                qr_code_read = qr_code_read.concat(characterPressed);
            }
        }
    }

    /**
     * Turns scanned text into a decoded ticket string, returning "" whenever the text cannot be
     * used. The caller shows an error dialog for "".
     */
    private String qrCodeDecrypt(String encryptedString) {
        String qr_encrypted = "";
        String qr_decrypted = "";
        // With exactly one '-', only the part before it is kept. Example: "XYZ-12" becomes "XYZ".
        // With two or more, nothing is kept and "" is returned. Because split drops trailing empty
        // parts, "XYZ-" splits into one part and is kept whole, dash included.
        String[] encryptedStringSplited = encryptedString.split("-");
        if (encryptedStringSplited.length >= 2) {
            if (encryptedStringSplited.length == 2) {
                qr_encrypted = encryptedStringSplited[0];
            } else {
                Log.e(TAG, "Qr code read has an incorrect format. It has more than one '-'.");
            }
        } else {
            qr_encrypted = encryptedString;
        }
        if (!qr_encrypted.isEmpty()) {
            // Long inputs are treated as ciphertext only if they are at least 112 characters and a
            // multiple of 16. Example: 128 passes, while 120 (120 % 16 = 8) and 96 (too short) do
            // not. The key is the MD5 of a fixed string, and any decryption exception leaves the
            // result "".
            if (qr_encrypted.length() >= 112 && (qr_encrypted.length() % 16 == 0)) {
                try {
                    qr_decrypted = CryptoUtility.decrypt(qr_encrypted, CryptoUtility.md5("QR_KEY_PLACEHOLDER"));
                    Log.d(TAG, "the decrypted qr code read is '" + qr_decrypted + "'");
                } catch(Exception qrCodeException) {
                    Log.e(TAG, "Error trying to decrypt qr_code", qrCodeException);
                }
            }else if(qr_encrypted.length() == 19 || qr_encrypted.length() == 24) {
                qr_decrypted = qr_encrypted;
            } else {
                Log.d(TAG, "the encrypted qr code readed has an invalid length of '" + String.valueOf(qr_encrypted.length()) + "'");
            }
        }
        return qr_decrypted;
    }

    /**
     * Sends the first step of the exit. The response either carries a REPRINT state, which is
     * printed right away without charging, or an amount that the operator must confirm in
     * showAmountDialog before finishExitVehicle completes the exit.
     */
    private void initExitVehicle() {
        // The exit button guarantees the text is not empty. The scanned or typed value is sent as
        // an int transaction id, and the discount is sent as raw text, empty if none was entered.
        int transactionId = Integer.parseInt(transactionIdEditText.getText().toString());
        String discount = chargeDiscountEditText.getText().toString();
        String token = UserPreferenceUtility.getSingleAccessToken( this );

        chargeProgressDialog.setMessage("Enviando datos...");
        chargeProgressDialog.show();

        new WebService().createEndPoint().vehicleQrExitInit( token, TelephoneUtility.getDeviceId( this ), discount, transactionId )
                .enqueue( new Callback<Vehicle>() {
                    @Override
                    public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                        retryCount = 0;
                        chargeProgressDialog.dismiss();
                        if(response.isSuccessful()) {
                            vehicle = response.body();
                            // The response body is stored in the field first, because
                            // showAmountDialog and finishExitVehicle read the vehicle from it
                            // rather than from a parameter.
                            if (vehicle.getState().equals("REPRINT")) {
                                printVehicleExit( vehicle );
                            }else {
                                showAmountDialog();
                            }

                        }else {
                            // A 401 shows the server's message and hands the status to
                            // HomeActivity.authorizedOrLogout. Any other non-success code only
                            // shows the parsed message in an error dialog.
                            if (response.code() == 401) {
                                APIError parseError = ErrorUtility.parseError(response);
                                Toast.makeText(mContext, parseError.getMessage(), Toast.LENGTH_SHORT).show();
                                HomeActivity.authorizedOrLogout(response.code(), mContext);
                            } else {
                                APIError parseError = ErrorUtility.parseError(response);
                                responseDialog.dialogError(mContext, parseError.getMessage()).show();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Vehicle> call, Throwable t) {
                        // With retryAttempts at 1, the first failure resends the request and
                        // raises retryCount to 1. A second failure fails the 1 < 1 check, so the
                        // error dialog is shown and the counter is reset.
                        if(retryCount < retryAttempts) {
                            Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts +")");
                            initExitVehicle();
                            retryCount++;
                        }else {
                            responseDialog.dialogError(mContext, t.getLocalizedMessage()).show();
                            chargeProgressDialog.dismiss();
                            retryCount = 0;
                        }
                    }
                } );
    }

    /**
     * Completes the exit for the vehicle held from initExitVehicle, using its server id. The
     * returned vehicle is then printed, and printing clears the form.
     */
    private void finishExitVehicle() {
        String token = UserPreferenceUtility.getSingleAccessToken( this );

        chargeProgressDialog.setMessage("Enviando datos...");
        chargeProgressDialog.show();

        new WebService().createEndPoint().vehicleQrExitFinish( token, TelephoneUtility.getDeviceId( this ), vehicle.getId() )
                .enqueue( new Callback<Vehicle>() {
                    @Override
                    public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                        retryCount = 0;
                        chargeProgressDialog.dismiss();
                        if(response.isSuccessful()) {
                            vehicle = response.body();
                            printVehicleExit( vehicle );

                        }else {
                            if (response.code() == 401) {
                                APIError parseError = ErrorUtility.parseError(response);
                                Toast.makeText(mContext, parseError.getMessage(), Toast.LENGTH_SHORT).show();
                                HomeActivity.authorizedOrLogout(response.code(), mContext);
                            } else {
                                APIError parseError = ErrorUtility.parseError(response);
                                responseDialog.dialogError(mContext, parseError.getMessage()).show();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<Vehicle> call, Throwable t) {
                        // Same retry rule as initExitVehicle: one resend after the first failure,
                        // then an error dialog and a counter reset.
                        if(retryCount < retryAttempts) {
                            Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts +")");
                            finishExitVehicle();
                            retryCount++;
                        }else {
                            responseDialog.dialogError(mContext, t.getLocalizedMessage()).show();
                            chargeProgressDialog.dismiss();
                            retryCount = 0;
                        }
                    }
                } );
    }

    /**
     * Shows the amount to charge and offers no close icon or outside-tap dismissal, so the print
     * button, which calls finishExitVehicle, is the only way out shown. An EXTRA_PAYMENT state
     * changes the title to an extra-amount label.
     */
    private void showAmountDialog() {
        GlobalDialog globalDialog = new GlobalDialog();
        final Dialog dialog = globalDialog.dialogShowAmount(mContext);
        final Button dialogShowAmountPrintButton = dialog.findViewById(R.id.dialogShowAmountPrintButton);
        TextView dialogShowAmountTextView = dialog.findViewById(R.id.dialogShowAmountTextView);
        TextView dialogPaymentSelectTitleTextView = dialog.findViewById(R.id.dialogPaymentSelectTitleTextView);
        ImageView dialogShowAmountCloseImageView = dialog.findViewById(R.id.dialogShowAmountCloseImageView);
        dialogShowAmountCloseImageView.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        if (vehicle.getState().equals("EXTRA_PAYMENT")) {
            dialogPaymentSelectTitleTextView.setText("MONTO EXTRA A COBRAR");
        }
        dialogShowAmountTextView.setText(vehicle.getTotalFormatted());

        dialogShowAmountPrintButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishExitVehicle();
                dialog.dismiss();
                }
        } );
        dialog.show();
    }

    private void printVehicleExit(Vehicle vehicle){

        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId( mContext )));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId( mContext ));

        // The ticket goes to a printer when any printer route is available: forced printing for
        // the user, a connected POS, a Telpo device, or stored printer info. The cash drawer is
        // opened only when the configuration does not use payment on entry.
        if (user.isForcePrint() || Pos.POS_isConnected() || isTelpoPos() || MainActivity.getPrinterInfo() != null) {
            PrintedTicketUtility.printGenericTicket(vehicle.getData(), vehicle.getQr(), vehicle.getPng(), mContext);
            PrintedTicketUtility.printAdvertisement( configuration, mContext );
            if (!configuration.isEntryPayment()) {
                PrintedTicketUtility.open_drawer();
            }
            PrintedTicketUtility.print_and_cut_paper();
        }

        // The on-screen ticket is shown when the user chose it in preferences, or when none of the
        // four printer conditions hold. With the preference on and a printer connected, both the
        // paper ticket and the screen ticket are produced.
        if (UserPreferenceUtility.isPrintOnScreen(mContext) || (!user.isForcePrint() && !Pos.POS_isConnected() && !isTelpoPos() && MainActivity.getPrinterInfo() == null)) {
            PrintedTicketUtility.printScreenInvoiceTicket( vehicle, mContext );
        }

        // Resetting after printing drops the stored vehicle, so the next exit must begin again
        // with initExitVehicle.
        clearQrChargeActivity();

    }

    /**
     * The ticket field's focusable state is left as is, while the stored vehicle is dropped
     * together with the two inputs.
     */
    private void clearQrChargeActivity() {
        transactionIdEditText.setText( "" );
        chargeDiscountEditText.setText( "" );
        chargeDiscountEditText.clearFocus();
        vehicle = null;
    }

    private void goToScannerActivity(Context packageContext) {
        Intent intent = new Intent(packageContext, ScannerActivity.class);
        // Tells ScannerActivity which screen launched it; the value 3 is the one this screen
        // passes.
        intent.putExtra("activity_from", 3);
        startActivityForResult(intent, QR_SCANNER_CODE);
    }

    /**
     * Parses a decoded code with QrCode and copies its transaction id into the ticket field. It
     * then makes the discount field focusable and focuses it, so the discount can be typed next.
     * An empty decode result shows an invalid-QR error instead.
     */
    private void setTransactionIdFromDecriptedString(String qr_decrypted){
        if (!qr_decrypted.equals("")){
            QrCode qrCode = new QrCode( qr_decrypted );
            qrCode.showData();
            final String transactionId = qrCode.getTransactionId();
            transactionIdEditText.setText( transactionId );
            chargeDiscountEditText.setFocusable( true );
            chargeDiscountEditText.setFocusableInTouchMode( true );
            chargeDiscountEditText.requestFocus();
        }else {
            responseDialog.dialogError(mContext, " QR escaneado no es válido. ").show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == QR_SCANNER_CODE) {
                String result = data.getStringExtra("qr_string");
                // The scanner's string has its final character removed before decoding, then goes
                // through the same qrCodeDecrypt and ticket-field path as keyboard-wedge scans.
                result = result.substring(0, result.length() - 1);
                result = qrCodeDecrypt(result);
                setTransactionIdFromDecriptedString(result);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
