/*
 * Signs a parking operator in, either with a typed username and password or with a token passed in
 * the launching Intent, then stores the returned session data on the device and opens the home
 * screen. A successful login response (a GlobalDetail) is split by four save methods into a User
 * with its Barrier, a Company, a Configuration and a ChargingRule, each saved and handed to
 * UserPreferenceUtility. Only after those saves does getTransactions fetch the vehicle
 * transactions, store each one as an EntryVehicle and start HomeActivity. The three network calls
 * share the retryCount field, so a failed call is sent once more before an error dialog is shown.
 * The QR button opens the scanner screen once camera permission is held.
 */
package cl.galvitec.parkingapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.api.ApiClient;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.Barrier;
import cl.galvitec.parkingapp.models.Branch;
import cl.galvitec.parkingapp.models.ChargingRule;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.GlobalDetail;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.VehicleSync;
import cl.galvitec.parkingapp.utilities.DateTimeUtility;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls getRobotoLight, getRobotoMedium and authorizedOrLogout without qualification, so these
 * come from MainActivity or one of its ancestors; createEmptyDialog is reached through
 * MainActivity explicitly.
 */
public class LoginActivity extends MainActivity {

    EditText loginUserEditText;
    EditText loginPasswordEditText;
    Button   loginSendButton;
    Button   loginQRButton;

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * One progress dialog is shared by the credential login, the token login and the transaction
     * fetch. It is created in setupInitialState, which onCreate runs before any of those flows can
     * start.
     */
    ProgressDialog loginProgressDialog;

    /**
     * Request code for READ_PHONE_STATE. onRequestPermissionsResult acts only on the camera code,
     * so granting this permission does not resume the login; the user must tap the send button
     * again.
     */
    int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Camera request code, matched in onRequestPermissionsResult to continue to the QR scanner.
     */
    private int REQUEST_CODE_CAMERA = 201;

    /**
     * Stays empty unless the launching Intent carries a "loginToken" extra; it is sent as the last
     * argument of apiClient.loginWithToken.
     */
    String loginToken = "";

    /**
     * Shared retry counter for all three network flows. It is set back to 0 on any HTTP response
     * and after the final failure, so each new attempt starts with a fresh retry.
     */
    private int retryCount = 0;
    /**
     * With a value of 1, a call is sent twice at most. On the first failure retryCount is 0, 0 <
     * 1, so the call is reissued and the counter becomes 1. On the second failure 1 < 1 is false,
     * so the error dialog is shown and the counter goes back to 0.
     */
    private final int retryAttempts = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order. The layout must be set before setupContentView looks up
        // views, and the views must be bound before fonts and click listeners use those fields.
        // setupInitialState may already start a token login before the buttons are wired.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setupContentView();
        setupFontFamily();
        setupInitialState();
        setupOnClickButton();

        showAppVersion();
    }

    /**
     * Binds the four widget fields. Every later method that touches them depends on this running
     * first.
     */
    private void setupContentView() {
        loginUserEditText = findViewById(R.id.loginUserEditText);
        loginPasswordEditText = findViewById(R.id.loginPasswordEditText);
        loginSendButton = findViewById(R.id.loginSendButton);
        loginQRButton = findViewById(R.id.loginQRButton);
    }

    private void setupFontFamily() {
        loginUserEditText.setTypeface(getRobotoLight(this.getAssets()));
        loginPasswordEditText.setTypeface(getRobotoLight(this.getAssets()));
        loginSendButton.setTypeface(getRobotoMedium(this.getAssets()));
        loginQRButton.setTypeface(getRobotoMedium(this.getAssets()));
    }

    /**
     * The version label is a literal set in code, not read from the package info, so it has to be
     * edited here by hand.
     */
    private void showAppVersion(){
        String appVersionText = "V2.72";
        final TextView verName = findViewById(R.id.verName);
        verName.setText(appVersionText);
    }

    /**
     * Creates the shared progress dialog first, because loginWithToken shows it. It then makes
     * taps on the root content view hide the keyboard. If the activity was launched with a
     * "loginToken" extra, it signs in at once without waiting for input.
     */
    protected void setupInitialState(){
        loginProgressDialog = LoadingDialog.create(LoginActivity.this, "Iniciando sesión...");

        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), LoginActivity.this);

        // Only a missing extra is skipped; an empty string still starts a token login with that
        // empty token.
        if(getIntent().getStringExtra("loginToken") != null) {
            loginToken = getIntent().getStringExtra("loginToken");
            loginWithToken();
        }
    }

    /**
     * The send button runs validation and login. The QR button goes through the camera-permission
     * check before opening the scanner.
     */
    private void setupOnClickButton(){
        loginSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        loginQRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });
    }

    /**
     * If the camera permission is already held, the scanner opens directly. Otherwise a system
     * request is made, and the outcome arrives in onRequestPermissionsResult under
     * REQUEST_CODE_CAMERA.
     */
    private void checkCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);

        if (cameraPermission == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA);
        } else {
            goToLoginQR();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, including the phone-state request, are passed to super
        // and nothing else.
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An interrupted request gives empty results, which count as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                goToLoginQR();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Validates the input, makes sure READ_PHONE_STATE is held on Android 6 and later, and only
     * then calls login. The fields are checked in order: the password is examined only when the
     * username is non-empty, so at most one field shows an error.
     */
    public void attemptLogin() {
        // Clears errors from a previous attempt so a corrected field does not keep its old
        // message.
        loginUserEditText.setError(null);
        loginPasswordEditText.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(loginUserEditText.getText().toString())) {
            loginUserEditText.setError("Debe ingresar un usuario válido");
            focusView = loginUserEditText;
            cancel = true;
        } else  if(TextUtils.isEmpty(loginPasswordEditText.getText().toString())  || !isPasswordValid(loginPasswordEditText.getText().toString())) {
            loginPasswordEditText.setError("Debe ingresar una contraseña válida.");
            focusView = loginPasswordEditText;
            cancel = true;
        }

        // The phone permission is only requested once the credentials are valid
        if (!cancel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the phone permission, login never runs from this call. A request is made and
            // the method returns, so the user must tap send again after granting.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                // When no rationale is expected (first request, or permanently denied), a dialog
                // with the settings path is shown as well; its OK button repeats the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    showMessageOKCancel("Tiene que dar permisos a Teléfono (Ajustes -> Aplicaciones -> ParkingApp -> Permisos -> Telefono)",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }
                            });
                }
                // This request is made in both cases, whether or not the explanatory dialog above
                // was shown.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }

        // focusView is set together with cancel in both validation branches, so it is never null
        // here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            login();
        }
    }

    /**
     * Sends the device id, the username, the password and the SIM serial to apiClient.login. On
     * success it stores the session data and then fetches the transactions. A 401 goes to
     * authorizedOrLogout. Any other HTTP error shows the server's "message" in a dialog. A network
     * failure is retried through the shared counter.
     */
    private void login() {
        loginProgressDialog.setMessage("Iniciando sesión...");
        loginProgressDialog.show();

        WebService webService = new WebService();
        ApiClient apiClient = webService.createEndPoint();
        User user = new User();
        user.setUsername(loginUserEditText.getText().toString());
        user.setPassword(loginPasswordEditText.getText().toString());
        String deviceId;

        TelephonyManager tm = (TelephonyManager) LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

        String simNumber = "";
        // The SIM serial is read only when READ_PHONE_STATE is granted; otherwise an empty string
        // is sent. Before Android 6 the permission is granted at install, so the serial is read
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                simNumber = "";
            } else {
                simNumber = tm.getSimSerialNumber();
            }
        } else {
            simNumber = tm.getSimSerialNumber();
        }

        deviceId = TelephoneUtility.getDeviceId(this);
        Call<GlobalDetail> call = apiClient.login(deviceId, user.getUsername(), user.getPassword(), simNumber);

        call.enqueue(new Callback<GlobalDetail>() {
            @Override
            public void onResponse(Call<GlobalDetail> call, Response<GlobalDetail> response) {
                // Any HTTP response, even an error, ends the retry sequence for this call.
                retryCount = 0;
                if(response.isSuccessful()) {
                    // All four saves run before getTransactions. getTransactions reads the access
                    // token through UserPreferenceUtility, and saveUser has just handed it the
                    // user that carries that token.
                    saveUser(response.body());
                    saveCompany(response.body());
                    saveConfiguration(response.body());
                    saveChargingRule(response.body());
                    // The dialog is closed before the transaction fetch, so that fetch runs
                    // without the loading message.
                    loginProgressDialog.dismiss();
                    getTransactions();
                } else if (response.code() == 401){
                    authorizedOrLogout(response.code(), LoginActivity.this);
                    loginProgressDialog.dismiss();
                } else {
                    if (response.errorBody() != null) {
                        loginProgressDialog.dismiss();

                        try {
                            // The error body is read as a string and parsed as JSON. If the body
                            // is not JSON or has no "message" key, the catch shows the exception's
                            // own message instead.
                            JSONObject jsonError = new JSONObject(response.errorBody().string());
                            MainActivity.createEmptyDialog(LoginActivity.this, jsonError.getString("message")).show();
                        } catch (Exception e){
                            MainActivity.createEmptyDialog(LoginActivity.this, e.getMessage()).show();
                        }
                    } else {
                        loginProgressDialog.dismiss();
                        MainActivity.createEmptyDialog(LoginActivity.this, "Ha ocurrido un error, intentar nuevamente.").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GlobalDetail> call, Throwable t) {
                // The method calls itself to resend, which shows the progress dialog again and
                // builds a fresh call with the current field values.
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    login();
                    retryCount++;
                } else {
                    MainActivity.createEmptyDialog(LoginActivity.this, t.getLocalizedMessage()).show();
                    loginProgressDialog.dismiss();
                    retryCount = 0 ;
                }
            }
        });
    }

    /**
     * Requests the open vehicle transactions, using the stored access token and the device id. On
     * success it saves them locally and replaces this screen with HomeActivity. Its error handling
     * matches login's, but it never shows the progress dialog itself.
     */
    private void getTransactions() {

        WebService webService = new WebService();
        ApiClient apiClient = webService.createEndPoint();

        Call<ArrayList<VehicleSync>> call = apiClient.getTransactionsApi(UserPreferenceUtility.getSingleAccessToken(LoginActivity.this), TelephoneUtility.getDeviceId(LoginActivity.this));

        call.enqueue(new Callback<ArrayList<VehicleSync>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleSync>> call, Response<ArrayList<VehicleSync>> response) {
                retryCount = 0;
                loginProgressDialog.dismiss();

                if(response.isSuccessful()) {
                    // The transactions are saved before HomeActivity starts, so the entries
                    // already exist when the home screen opens.
                    saveTransactions(response.body());
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    // CLEAR_TOP removes any activities above an existing HomeActivity in the task.
                    // finish then removes the login screen, so Back does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (response.code() == 401){
                    authorizedOrLogout(response.code(), LoginActivity.this);
                } else {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonError = new JSONObject(response.errorBody().string());
                            MainActivity.createEmptyDialog(LoginActivity.this,jsonError.getString("message")).show();
                        } catch (Exception e){
                            MainActivity.createEmptyDialog(LoginActivity.this,e.getMessage()).show();
                        }
                    } else {
                        MainActivity.createEmptyDialog(LoginActivity.this,"Ha ocurrido un error, intentar nuevamente.").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleSync>> call, Throwable t) {
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    getTransactions();
                    retryCount++;
                } else {
                    MainActivity.createEmptyDialog(LoginActivity.this,t.getLocalizedMessage()).show();
                    loginProgressDialog.dismiss();
                    retryCount = 0 ;
                }
            }
        });
    }

    /**
     * Turns each fetched transaction into a new EntryVehicle that starts with amount 0 and 0
     * minutes, both also stored as the text "0". An empty list saves nothing.
     */
    private void saveTransactions(ArrayList<VehicleSync> transactions) {

        for (VehicleSync transaction : transactions) {
            Log.e("TAG", "ENTRE");
            EntryVehicle entryVehicle = new EntryVehicle();
            entryVehicle.setTransactionId(transaction.getId());
            entryVehicle.setLicensePlate(transaction.getLicensePlate());
            // The raw plate is stored in both the plain and the formatted field; no formatting is
            // applied here.
            entryVehicle.setLicensePlateFormatted(transaction.getLicensePlate());
            entryVehicle.setSpaces(transaction.getSpaces());
            entryVehicle.setEntryDate(transaction.getEntryDate());

            // The entry date string is parsed once. The Calendar then gives both the display date
            // and the hour and minute used for the display time.
            Calendar entryDate = DateTimeUtility.convertStringToCalendar(transaction.getEntryDate());
            String entryDateFormatted = DateTimeUtility.getCurrentDateSimpleFormatString(entryDate);
            // Hour and minute are passed as unpadded strings; for an entry at 09:05 the call
            // receives "9" and "5", and any padding is left to getCurrentHourFormatted.
            String entryTimeFormatted = DateTimeUtility.getCurrentHourFormatted(String.valueOf(entryDate.get(Calendar.HOUR_OF_DAY)), String.valueOf(entryDate.get(Calendar.MINUTE)));

            entryVehicle.setEntryDateFormat(entryDateFormatted);
            entryVehicle.setEntryTime(entryTimeFormatted);
            entryVehicle.setDeviceImeiIn(transaction.getDeviceImeiIn());
            entryVehicle.setAmount(0);
            entryVehicle.setAmountFormatted(String.valueOf(0));
            entryVehicle.setDiscount(transaction.isDiscount());
            entryVehicle.setUserInId(transaction.getUserInId());
            entryVehicle.setBranchId(transaction.getBranchId());
            entryVehicle.setTransactionStateId(transaction.getTransactionStateId());
            entryVehicle.setVehicleTypeId(transaction.getVehicleTypeId());
            // Vehicle type ids 1, 2 and 3 map to "Moto", "Auto" and "Camion". Any other id leaves
            // the vehicle name unset.
            if(transaction.getVehicleTypeId() == 1)
                entryVehicle.setVehicleName("Moto");
            else
            if(transaction.getVehicleTypeId() == 2)
                entryVehicle.setVehicleName("Auto");
            else
                if(transaction.getVehicleTypeId() == 3)
                entryVehicle.setVehicleName("Camion");
            entryVehicle.setTotalMinutes(0);
            entryVehicle.setTotalMinutesFormatted(String.valueOf(0));
            entryVehicle.setTerminalInId(transaction.getTerminalInId());
            entryVehicle.setCompanyId(transaction.getCompanyId());
            entryVehicle.setChargeType(transaction.getChargeType());
            entryVehicle.setMaximumMinutes(transaction.getMaximumMinutes());
            entryVehicle.setAdvancedRate(transaction.isAdvancedRate());
            entryVehicle.setValidateContent(transaction.getValidateContent());

            // save() returns a long id, which is only written to the log.
            long entryVehicleId = entryVehicle.save();
            Log.e("TAG", "i - Long: " +  entryVehicleId);
        }

    }

    /**
     * Copies the profile and session fields of the response into a new User and attaches a
     * Barrier. The Barrier is built from the branch's entry and exit gate settings: BLE service
     * and characteristic, relay MAC and password, delay, hold, and the active and visible flags.
     * The user is then saved and passed to UserPreferenceUtility.login.
     */
    private void saveUser(GlobalDetail globalDetail) {

        User user = new User();

        Log.e("TAG", "GlobalDetailId:" +  globalDetail.getId());
        user.setUserId(globalDetail.getId());
        user.setFirstName(globalDetail.getFirstName());
        user.setLastName(globalDetail.getLastName());
        user.setLocation(globalDetail.getLocation());
        user.setLoginDate(globalDetail.getLoginDate());
        user.setLoginTime(globalDetail.getLoginTime());
        user.setLoginSessionId(globalDetail.getLoginSessionId());
        user.setName(globalDetail.getName());
        user.setSingleAccessToken(globalDetail.getSingleAccessToken());
        user.setForcePrint(globalDetail.isForcePrint());

        // A null country becomes an empty string for the user. saveCompany stores the same value
        // unchanged, null included.
        if (globalDetail.getCompanyCountry() != null)
            user.setCompanyCountry(globalDetail.getCompanyCountry());
        else
            user.setCompanyCountry("");

        Barrier barrier = new Barrier();

        // Every Barrier field comes from globalDetail.getBranch(), so a response without a branch
        // cannot get past this point.
        barrier.setEntryBleCharacteristic(globalDetail.getBranch().getEntryBleCharacteristic());
        barrier.setEntryBleService(globalDetail.getBranch().getEntryBleService());
        barrier.setEntryReleeMac(globalDetail.getBranch().getEntryReleeMac());
        barrier.setEntryDelay(globalDetail.getBranch().getEntryDelay());
        barrier.setEntryHold(globalDetail.getBranch().getEntryHold());
        barrier.setEntryReleePassword(globalDetail.getBranch().getEntryReleePassword());

        barrier.setExitBleCharacteristic(globalDetail.getBranch().getExitBleCharacteristic());
        barrier.setExitBleService(globalDetail.getBranch().getExitBleService());
        barrier.setExitReleeMac(globalDetail.getBranch().getExitReleeMac());
        barrier.setExitDelay(globalDetail.getBranch().getExitDelay());
        barrier.setExitHold(globalDetail.getBranch().getExitHold());
        barrier.setExitReleePassword(globalDetail.getBranch().getExitReleePassword());

        barrier.setEntryActive(globalDetail.getBranch().hasEntryBarrier());
        barrier.setExitActive(globalDetail.getBranch().hasExitBarrier());
        barrier.setEntryVisible(globalDetail.getBranch().isEntryBarrierVisibleToOp());
        barrier.setExitVisible(globalDetail.getBranch().isExitBarrierVisibleToOp());

        user.setBarrier(barrier);

        user.save();
        Log.e("TAG", "UserId: " +  user.getUserId() );
        UserPreferenceUtility.login(user,this);
    }

    /**
     * The company id comes from the branch, not from a top-level field. The preference receives
     * company.getId(), the id of the saved record, which may differ from companyId.
     */
    private void saveCompany(GlobalDetail globalDetail) {
        Company company = new Company();
        company.setCompanyId(globalDetail.getBranch().getCompanyId());
        company.setCompanyAddress(globalDetail.getCompanyAddress());
        company.setCompanyCommune(globalDetail.getCompanyCommune());
        company.setCompanyCountry(globalDetail.getCompanyCountry());
        company.setCompanyLineOfBusiness(globalDetail.getCompanyLineOfBusiness());
        company.setCompanyName(globalDetail.getCompany());
        company.setCompanyRut(globalDetail.getCompanyRut());
        company.setCompanyRegion(globalDetail.getCompanyRegion());
        company.setTerminal(globalDetail.getTerminal());
        company.setTerminalId(globalDetail.getTerminalId());
        company.setOffline(globalDetail.isOffline());
        company.setLicensePlateTypes(globalDetail.getLicensePlateTypes());

        company.save();
        UserPreferenceUtility.setCompanyId(LoginActivity.this, company.getId());
    }

    /**
     * Merges top-level response fields (base and advanced rates, advertisement, weekday, Saturday
     * and Sunday schedules, resSii, LPR address) with branch-level flags such as fast entry, entry
     * payment, parking spots and fixed price. The result is saved as one Configuration, and its
     * record id is stored in preferences.
     */
    private void saveConfiguration(GlobalDetail globalDetail) {
        Configuration configuration = new Configuration();

        configuration.setAvailabilityStartTime(globalDetail.getAvailabilityStartTime());
        configuration.setAvailabilityEndTime(globalDetail.getAvailabilityEndTime());
        configuration.setRateInitialFractionCost(globalDetail.getRateInitialFractionCost());
        configuration.setRateInitialFractionMinutes(globalDetail.getRateInitialFractionMinutes());
        configuration.setRateAdditionalMinutesCost(globalDetail.getRateAdditionalMinutesCost());
        configuration.setRateAdditionalMinutes(globalDetail.getRateAdditionalMinutes());
        configuration.setRateMaximumMinutes(globalDetail.getRateMaximumMinutes());
        configuration.setHasAdvertisement(globalDetail.isHasAdvertisement());
        configuration.setAdvertisementName(globalDetail.getAdvertisementName());
        configuration.setAdvertisementType(globalDetail.getAdvertisementType());
        configuration.setAdvertisementTypeName(globalDetail.getAdvertisementTypeName());
        configuration.setAdvertisementContent(globalDetail.getAdvertisementContent());
        configuration.setAdvancedRateInitialFractionCost(globalDetail.getAdvancedRateInitialFractionCost());
        configuration.setAdvancedRateInitialFractionMinutes(globalDetail.getAdvancedRateInitialFractionMinutes());
        configuration.setAdvancedRateAdditionalMinutesCost(globalDetail.getAdvancedRateAdditionalMinutesCost());
        configuration.setAdvancedRateAdditionalMinutes(globalDetail.getAdvancedRateAdditionalMinutes());
        configuration.setAdvancedRateMaximumMinutes(globalDetail.getAdvancedRateMaximumMinutes());
        configuration.setWeekdaySchedule(globalDetail.getWeekdaySchedule());
        configuration.setSaturdaySchedule(globalDetail.getSaturdaySchedule());
        configuration.setSundaySchedule(globalDetail.getSundaySchedule());
        configuration.setResSii(globalDetail.getResSii());
        configuration.setBranchName(globalDetail.getBranch().getName());
        configuration.setMotorcycle(globalDetail.getBranch().isMotorcycleAvailable());
        configuration.setMaxParkingSize(globalDetail.getBranch().getMaxParkingSize());
        configuration.setRateDescription(globalDetail.getBranch().getRateDescription());
        configuration.setFreeMinutesDescription(globalDetail.getBranch().getFreeMinutesDescription());
        configuration.setAppPayment(globalDetail.isAppPayment());

        configuration.setReportKey(globalDetail.getBranch().getReportKey());

        configuration.setHasFastEntry(globalDetail.getBranch().hasFastEntry());
        configuration.setEntryPayment(globalDetail.getBranch().hasEntryPayment());
        configuration.setHasParkingSpotCheckIn(globalDetail.getBranch().hasParkingSpots());
        configuration.setFixPrice(globalDetail.getBranch().hasFixPrice());

        configuration.setLprIpAddress(globalDetail.getLprIpAddress());

        configuration.save();
        Log.e("TAG", "configurationID: " +  configuration.getId() );
        UserPreferenceUtility.setConfigurationId(LoginActivity.this, configuration.getId());
    }

    /**
     * Copies the branch's charging settings into a ChargingRule. These include the base and
     * advanced fraction costs and minutes, the maximum minutes and amount, the time windows as
     * hour/minute pairs, three time blocks for each rate, four discount slots (regex, amount,
     * type, enabled), the income goals, the total spaces and the rounding and tolerance settings.
     * The rule is then saved and its record id stored.
     */
    private void saveChargingRule(GlobalDetail globalDetail) {

        Branch branch = globalDetail.getBranch();

        ChargingRule chargingRule = new ChargingRule();

        chargingRule.setBranchId(branch.getId());
        chargingRule.setMinuteFraction(branch.getMinuteFraction());
        chargingRule.setCostFraction(branch.getCostFraction());
        chargingRule.setInitialMinuteFraction(branch.getInitialMinuteFraction());
        chargingRule.setInitialCostFraction(branch.getInitialCostFraction());
        chargingRule.setMaximumMinutes(branch.getMaximumMinutes());
        chargingRule.setMaximumAmount(branch.getMaximumAmount());
        chargingRule.setDiscountRate(branch.getDiscountRate());
        chargingRule.setAdvancedMinuteFraction(branch.getAdvancedMinuteFraction());
        chargingRule.setAdvancedCostFraction(branch.getAdvancedCostFraction());
        chargingRule.setAdvancedInitialMinuteFraction(branch.getAdvancedInitialMinuteFraction());
        chargingRule.setAdvancedInitialCostFraction(branch.getAdvancedInitialCostFraction());
        chargingRule.setAdvancedMaximumMinutes(branch.getAdvancedMaximumMinutes());
        chargingRule.setAdvancedMaximumAmount(branch.getAdvancedMaximumAmount());
        chargingRule.setAdvancedStartTime(branch.getAdvancedStartTime());
        chargingRule.setAdvancedEndTime(branch.getAdvancedEndTime());
        chargingRule.setAdvancedRegex(branch.getAdvancedRegex());
        chargingRule.setAdvancedDiscountRate(branch.getAdvancedDiscountRate());
        chargingRule.setAdvancedRateEnabled(branch.isAdvancedRateEnabled());
        chargingRule.setStartHour(branch.getStartHour());
        chargingRule.setStartMinute(branch.getStartMinute());
        chargingRule.setEndHour(branch.getEndHour());
        chargingRule.setEndMinute(branch.getEndMinute());
        chargingRule.setAdvancedStartHour(branch.getAdvancedStartHour());
        chargingRule.setAdvancedStartMinute(branch.getAdvancedStartMinute());
        chargingRule.setAdvancedEndHour(branch.getAdvancedEndHour());
        chargingRule.setAdvancedEndMinute(branch.getAdvancedEndMinute());
        chargingRule.setAdvancedRegex(branch.getAdvancedRegex());

        chargingRule.setBlockOneStartTime(branch.getBlockOneStartTime());
        chargingRule.setBlockOneEndTime(branch.getBlockOneEndTime());
        chargingRule.setBlockTwoStartTime(branch.getBlockTwoStartTime());
        chargingRule.setBlockTwoEndTime(branch.getBlockTwoEndTime());
        chargingRule.setBlockThreeStartTime(branch.getBlockThreeStartTime());
        chargingRule.setBlockThreeEndTime(branch.getBlockThreeEndTime());
        chargingRule.setAdvancedBlockOneStartTime(branch.getAdvancedBlockOneStartTime());
        chargingRule.setAdvancedBlockOneEndTime(branch.getAdvancedBlockOneEndTime());
        chargingRule.setAdvancedBlockTwoStartTime(branch.getAdvancedBlockTwoStartTime());
        chargingRule.setAdvancedBlockTwoEndTime(branch.getAdvancedBlockTwoEndTime());
        chargingRule.setAdvancedBlockThreeStartTime(branch.getAdvancedBlockThreeStartTime());
        chargingRule.setAdvancedBlockThreeEndTime(branch.getAdvancedBlockThreeEndTime());
        chargingRule.setDiscountRegexOne(branch.getDiscountRegexOne());
        chargingRule.setDiscountAmountOne(branch.getDiscountAmountOne());
        chargingRule.setDiscountTypeOne(branch.getDiscountTypeOne());
        chargingRule.setDiscountEnabledOne(branch.isDiscountEnabledOne());
        chargingRule.setDiscountRegexTwo(branch.getDiscountRegexTwo());
        chargingRule.setDiscountAmountTwo(branch.getDiscountAmountTwo());
        chargingRule.setDiscountTypeTwo(branch.getDiscountTypeTwo());
        chargingRule.setDiscountEnabledTwo(branch.isDiscountEnabledTwo());
        chargingRule.setDiscountRegexThree(branch.getDiscountRegexThree());
        chargingRule.setDiscountAmountThree(branch.getDiscountAmountThree());
        chargingRule.setDiscountTypeThree(branch.getDiscountTypeThree());
        chargingRule.setDiscountEnabledThree(branch.isDiscountEnabledThree());
        chargingRule.setDiscountRegexFour(branch.getDiscountRegexFour());
        chargingRule.setDiscountAmountFour(branch.getDiscountAmountFour());
        chargingRule.setDiscountTypeFour(branch.getDiscountTypeFour());
        chargingRule.setDiscountEnabledFour(branch.isDiscountEnabledFour());

        chargingRule.setWeekdayIncomeGoal(branch.getWeekdayIncomeGoal());
        chargingRule.setSaturdayIncomeGoal(branch.getSaturdayIncomeGoal());
        chargingRule.setSundayIncomeGoal(branch.getSundayIncomeGoal());
        chargingRule.setMonthIncomeGoal(branch.getMonthIncomeGoal());
        chargingRule.setTotalSpaces(branch.getTotalSpaces());

        chargingRule.setInitialChargeMethod(branch.getInitialChargeMethod());
        chargingRule.setRoundMethod(branch.getRoundMethod());
        chargingRule.setMinutesTolerance(branch.getMinutesTolerance());

        chargingRule.save();

        Log.e("TAG", "chargingRuleId: " +  chargingRule.getId() );
        UserPreferenceUtility.setChargingRuleId(LoginActivity.this, chargingRule.getId());
    }

    /**
     * Signs in with the stored single access token, the device id and the token from the Intent,
     * then follows the same save and getTransactions path as login. Here the progress dialog is
     * closed as soon as any response arrives, before the saves run.
     */
    private void loginWithToken(){
        loginProgressDialog.setMessage("Iniciando sesión...");
        loginProgressDialog.show();

        WebService webService = new WebService();
        ApiClient apiClient = webService.createEndPoint();
        User user = new User();
        user.setUsername(loginUserEditText.getText().toString());
        user.setPassword(loginPasswordEditText.getText().toString());
        String deviceId = TelephoneUtility.getDeviceId(LoginActivity.this);
        // Unlike login, this call sends no username, password or SIM serial.
        Call<GlobalDetail> call = apiClient.loginWithToken(UserPreferenceUtility.getSingleAccessToken(LoginActivity.this), deviceId, loginToken);

        call.enqueue(new Callback<GlobalDetail>() {
            @Override
            public void onResponse(Call<GlobalDetail> call, Response<GlobalDetail> response) {

                retryCount = 0;
                loginProgressDialog.dismiss();

                if(response.isSuccessful()) {
                    saveUser(response.body());
                    saveCompany(response.body());
                    saveConfiguration(response.body());
                    saveChargingRule(response.body());
                    getTransactions();
                } else if (response.code() == 401){
                    authorizedOrLogout(response.code(), LoginActivity.this);
                } else {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonError = new JSONObject(response.errorBody().string());
                            MainActivity.createEmptyDialog(LoginActivity.this,jsonError.getString("message")).show();
                        } catch (Exception e){
                            MainActivity.createEmptyDialog(LoginActivity.this,e.getMessage()).show();
                        }
                    } else {
                        MainActivity.createEmptyDialog(LoginActivity.this,"Ha ocurrido un error, intentar nuevamente.").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GlobalDetail> call, Throwable t) {
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    // The retry is a fresh call with the same loginToken, following the shared
                    // retryCount rule.
                    loginWithToken();
                    retryCount++;
                } else {
                    MainActivity.createEmptyDialog(LoginActivity.this,t.getLocalizedMessage()).show();
                    loginProgressDialog.dismiss();
                    retryCount = 0 ;
                }
            }
        });
    }

    /**
     * Starts the scanner without finishing this activity, so Back from the scanner returns to the
     * login form.
     */
    private void goToLoginQR() {
        Intent intent = new Intent(LoginActivity.this, ScannerLoginActivity.class);
        startActivity(intent);
    }

    /**
     * OK runs the given listener. "Cancelar" has no listener, so it only closes the dialog and no
     * permission request follows from it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancelar", null)
                .create()
                .show();
    }
}
