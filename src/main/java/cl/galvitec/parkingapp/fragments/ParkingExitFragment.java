/*
 * Runs the vehicle-exit charging screen: the operator enters a license plate in one of up to four
 * field layouts, and the exit button charges it. The charge goes through the local database, the
 * server, or a web payment. The attempt methods try the layouts in a fixed order and store the
 * first complete plate in license. setupCharge then decides between a local offline charge and an
 * online exit request. Either path ends in printVehicleExit, which prints or shows the ticket,
 * clears the form and may open barrier control. A plate stored in preferences is loaded into the
 * fields on each resume.
 */
package cl.galvitec.parkingapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.activities.BarrierControlActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.MainActivity;
import cl.galvitec.parkingapp.activities.PaymentValidationActivity;
import cl.galvitec.parkingapp.activities.ScannerActivity;
import cl.galvitec.parkingapp.api.ApiClient;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.GlobalDialog;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.SelectPayment;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.tasks.UpdateVehicleTask;
import cl.galvitec.parkingapp.utilities.ChargeUtility;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.qs.helper.printer.PrintService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields license, coupons, entryVehicle and vehicleExitResponse carry the state of the current
 * charge from the input handlers through the network callbacks to printing and reprinting.
 */
public class ParkingExitFragment extends Fragment {
    /**
     * Printer service handed to printInvoice; only the offline print path uses it.
     */
    PrintService ps = new PrintService();

    /**
     * Set only by an offline charge in setupCharge. The print button reads it in offline mode to
     * reprint the last local charge.
     */
    EntryVehicle entryVehicle;
    /**
     * Body of the last successful online exit response. The print button reprints it in online
     * mode; that button stays disabled until printVehicleExit enables it.
     */
    Vehicle vehicleExitResponse;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;
    RelativeLayout mainMenuFooterRelativeLayout;


    LinearLayout chargeLicenseTypeOneLinearLayout;
    EditText chargeLicenseOnePartOneEditText;
    EditText chargeLicenseOnePartTwoEditText;
    EditText chargeLicenseOnePartThreeEditText;

    LinearLayout chargeLicenseTypeOneFreeLinearLayout;
    EditText chargeLicenseOneFreeEditText;

    LinearLayout chargeLicenseTypeTwoLinearLayout;
    EditText chargeLicenseTwoPartOneEditText;
    EditText chargeLicenseTwoPartTwoEditText;

    LinearLayout chargeLicenseTypeThreeLinearLayout;
    EditText chargeLicenseThreePartOneEditText;
    EditText chargeLicenseThreePartTwoEditText;
    EditText chargeLicenseThreePartThreeEditText;

    EditText chargeDiscountEditText;

    Button chargeVehicleExitButton;
    Button chargeClearButton;
    ImageButton chargePrintImageButton;
    ImageView chargeLicenseSearchImageView;
    ProgressDialog chargeProgressDialog;
    RelativeLayout chargeDiscountRelativeLayout;

    /**
     * Plate chosen by the attempt methods just before setupCharge or payToWebPay runs. Segmented
     * layouts are joined with dashes, while free text is stored exactly as typed.
     */
    String license = "";
    /**
     * Discount text read from chargeDiscountEditText right before a request; an empty field gives
     * an empty string.
     */
    String coupons = "";
    /**
     * Counts resends of the current exit request after network failures. It is reset to zero on
     * any server response or when retries run out.
     */
    private int retryCount = 0;
    /**
     * With a limit of 1 a failed exit request is resent once, so each press sends at most two
     * requests.
     */
    private final int retryAttempts = 1;
    ResponseDialog responseDialog = new ResponseDialog();

    /**
     * Tags the camera permission request so onRequestPermissionsResult handles only its own
     * result.
     */
    private int REQUEST_CODE_CAMERA = 201;


    public ParkingExitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setupContentView must run first because every later setup step uses the views it binds.
        View view = inflater.inflate(R.layout.fragment_parking_exit, container, false);
        setupContentView(view);
        setupInitialState();
        setupOnClickListener();
        listenLicenseEditText();
        setupSearchButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending plate is used once: after it is copied into the fields the preference is
        // reset to empty, so a later resume does not refill a form that was cleared.
        String prefVehicleExit = UserPreferenceUtility.getVehicleExit(getContext());
        // The country string is compared exactly. For "Chile" the stored value goes unchanged,
        // dashes included, into the free-text field.
        if (UserPreferenceUtility.getCompanyCountry(getContext()).equals("Chile")) {
            if (!prefVehicleExit.isEmpty()) {
                chargeLicenseOneFreeEditText.setText(prefVehicleExit);
                UserPreferenceUtility.setVehicleExit("", this.getContext());
            }
        } else {
            if (!prefVehicleExit.isEmpty()) {
                // Dashes are removed first, so the length counts plate characters only; that
                // length chooses the layout.
                prefVehicleExit = prefVehicleExit.replace("-", "");
                Log.e("Vehicle Exit QR:", "OnResume:" + prefVehicleExit);
                // Six characters split 3+3 into the type-two fields, e.g. "ABC123" gives "ABC" and
                // "123". The type-three fields are emptied because attemptLicenseTypeTwo is tried
                // before attemptLicenseTypeThree.
                if (prefVehicleExit.length() == 6) {
                    Log.e("Vehicle Exit QR: 6", "OnResume");
                    chargeLicenseTwoPartOneEditText.setText(prefVehicleExit.substring(0, 3));
                    chargeLicenseTwoPartTwoEditText.setText(prefVehicleExit.substring(3, 6));
                    chargeLicenseThreePartOneEditText.setText("");
                    chargeLicenseThreePartTwoEditText.setText("");
                    chargeLicenseThreePartThreeEditText.setText("");
                    UserPreferenceUtility.setVehicleExit("", this.getContext());
                } else {
                    Log.e("Vehicle Exit QR: 7", "OnResume");
                    // Any other length splits 2+3+2 into the type-three fields, and the type-two
                    // fields are emptied so that layout does not win first. For eight characters,
                    // "AB123CDE", the parts are "AB", "123" and "CD", and the last character is
                    // dropped.
                    chargeLicenseTwoPartOneEditText.setText("");
                    chargeLicenseTwoPartTwoEditText.setText("");
                    // A code shorter than seven characters fills the fields only as far as it goes.
                    int length = prefVehicleExit.length();
                    chargeLicenseThreePartOneEditText.setText(prefVehicleExit.substring(0, Math.min(2, length)));
                    chargeLicenseThreePartTwoEditText.setText(prefVehicleExit.substring(Math.min(2, length), Math.min(5, length)));
                    chargeLicenseThreePartThreeEditText.setText(prefVehicleExit.substring(Math.min(5, length), Math.min(7, length)));
                    UserPreferenceUtility.setVehicleExit("", this.getContext());
                }
            }
        }
    }

    private void setupContentView(View view) {
        mainMenuHeaderProfileRelativeLayout = view.findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = view.findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = view.findViewById(R.id.mainMenuFooterRelativeLayout);

        chargeLicenseTypeOneLinearLayout = view.findViewById(R.id.chargeLicenseTypeOneLinearLayout);
        chargeLicenseOnePartOneEditText = view.findViewById(R.id.chargeLicenseOnePartOneEditText);
        chargeLicenseOnePartTwoEditText = view.findViewById(R.id.chargeLicenseOnePartTwoEditText);
        chargeLicenseOnePartThreeEditText = view.findViewById(R.id.chargeLicenseOnePartThreeEditText);

        chargeLicenseTypeOneFreeLinearLayout = view.findViewById(R.id.chargeLicenseTypeOneFreeLinearLayout);
        chargeLicenseOneFreeEditText = view.findViewById(R.id.chargeLicenseOneFreeEditText);

        chargeLicenseTypeTwoLinearLayout = view.findViewById(R.id.chargeLicenseTypeTwoLinearLayout);
        chargeLicenseTwoPartOneEditText = view.findViewById(R.id.chargeLicenseTwoPartOneEditText);
        chargeLicenseTwoPartTwoEditText = view.findViewById(R.id.chargeLicenseTwoPartTwoEditText);

        chargeLicenseTypeThreeLinearLayout = view.findViewById(R.id.chargeLicenseTypeThreeLinearLayout);
        chargeLicenseThreePartOneEditText = view.findViewById(R.id.chargeLicenseThreePartOneEditText);
        chargeLicenseThreePartTwoEditText = view.findViewById(R.id.chargeLicenseThreePartTwoEditText);
        chargeLicenseThreePartThreeEditText = view.findViewById(R.id.chargeLicenseThreePartThreeEditText);

        chargeDiscountEditText = view.findViewById(R.id.chargeDiscountEditText);

        chargeVehicleExitButton = view.findViewById(R.id.chargeVehicleExitButton);
        chargeClearButton = view.findViewById(R.id.chargeClearButton);
        chargePrintImageButton = view.findViewById(R.id.chargePrintImageButton);
        chargeLicenseSearchImageView = view.findViewById(R.id.chargeLicenseSearchImageView);
        chargeDiscountRelativeLayout = view.findViewById(R.id.chargeDiscountRelativeLayout);
    }

    /**
     * The print button starts disabled because nothing has been charged yet; printVehicleExit
     * enables it.
     */
    protected void setupInitialState() {
        chargeProgressDialog = LoadingDialog.create(getContext(), "Cargando Información...");
        chargePrintImageButton.setEnabled(false);
        chargeVehicleExitButton.setEnabled(true);

        // The company's plate types are ids 0 to 3: 0 is free text, 1 is type one, 2 is type two
        // and 3 is type three. For types [1, 3], only the type-one and type-three rows are
        // visible. The hidden rows use INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        List<Integer> licensePlateTypes = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext())).getLicensePlateTypes();

        SparseArray<LinearLayout> typeLicensePlateViews = new SparseArray<>();
        typeLicensePlateViews.put(0, chargeLicenseTypeOneFreeLinearLayout);
        typeLicensePlateViews.put(1, chargeLicenseTypeOneLinearLayout);
        typeLicensePlateViews.put(2, chargeLicenseTypeTwoLinearLayout);
        typeLicensePlateViews.put(3, chargeLicenseTypeThreeLinearLayout);

        for (int i = 0; i <= 3; i++) {
            if (licensePlateTypes.contains(i)) {
                typeLicensePlateViews.get(i).setVisibility(View.VISIBLE);
            } else {
                typeLicensePlateViews.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // When payment is taken at entry, no discount is entered at exit, and the button gets the
        // exit label instead of the charge label.
        if (Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext())).isEntryPayment()) {
            chargeDiscountRelativeLayout.setVisibility(View.GONE);
            chargeVehicleExitButton.setText(this.getString(R.string.make_vehicle_exit));
        }
    }

    private void setupOnClickListener() {
        // Shows a cash-or-web choice only when the company is online, app payment is on and
        // payment is not taken at entry. In every other case the press goes straight to the cash
        // path.
        chargeVehicleExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Company company = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));
                Configuration configuration = Configuration.findById(Configuration.class,
                        UserPreferenceUtility.getConfigurationId(getContext()));
                if (!company.isOffline() && configuration.isAppPayment() && !configuration.isEntryPayment()) {
                    final Dialog dialog = new GlobalDialog().dialogPaymentSelect(getContext());
                    Button cashButton = dialog.findViewById(R.id.dialogPaymentSelectCashButton);
                    Button webpayButton = dialog.findViewById(R.id.dialogPaymentSelectWebpayButton);

                    cashButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            payToCash();
                        }
                    });

                    webpayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A payment type of 2 tells the attempt chain to call payToWebPay
                            // instead of setupCharge.
                            attemptLicenseTypeOne(2);
                        }
                    });

                    dialog.show();
                } else {
                    payToCash();
                }
            }
        });

        chargeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChargeActivity();
            }
        });

        chargePrintImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In online mode the reprint uses the last server response, vehicleExitResponse,
                // which printVehicleExit has already printed once.
                Company company = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));
                if (company.isOffline()) {
                    // In offline mode a reprint needs an offline charge from this screen, whose
                    // entry is printed again.
                    if (entryVehicle != null && entryVehicle.getLicensePlateFormatted() != null) {
                        printVehicleExit(ChargeUtility.entryVehicleToVehicle(entryVehicle), 1);
                    } else {
                        Toast.makeText(getContext(), "Error, al re-imprimir", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    printVehicleExit(vehicleExitResponse, 1);
                }
            }
        });
    }

    /**
     * Cash path. For a forced-print user with neither a Bluetooth connection nor isTelpoPos, the
     * press does not charge. If a printer MAC address is saved, it opens a connection to that
     * address and asks the user to try again. If no address is saved, it asks the user to
     * configure the printer.
     */
    private void payToCash() {
        User currentUser = User.findById(User.class, UserPreferenceUtility.getUserId(getContext()));
        if (currentUser.isForcePrint()) {
            // This branch is taken when Bluetooth is not connected and the device is not a Telpo
            // POS, so with forced printing one of them must be usable for the charge to go ahead.
            if (!Pos.POS_isConnected() && !MainActivity.isTelpoPos()) {
                if (!PrintPreferenceUtility.getMacDevice().isEmpty()) {
                    Pos.APP_Init(getContext());
                    Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
                    Toast.makeText(getContext(), "Prueba Configurando la Impresora o intenta nuevamente", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Debes configurar la impresora!", Toast.LENGTH_LONG).show();
                }
            } else {
                // A printer is available here, so the plate check and charge go ahead.
                attemptLicenseTypeOne(1);
            }
        } else {
            attemptLicenseTypeOne(1);
        }
    }

    /**
     * Start of the layout chain, which goes type one (2+2+2), then free text, then type two (3+3),
     * then type three (2+3+2), then an error dialog. The first layout whose fields are all
     * complete sets license, so a filled type-one row wins even when other rows also hold text.
     * For example, "AB", "CD" and "12" become "AB-CD-12".
     */
    private void attemptLicenseTypeOne(int paymentType) {
        if (chargeLicenseOnePartOneEditText.getText().toString().isEmpty()
                || chargeLicenseOnePartOneEditText.getText().toString().length() != 2
                || chargeLicenseOnePartTwoEditText.getText().toString().isEmpty()
                || chargeLicenseOnePartTwoEditText.getText().toString().length() != 2
                || chargeLicenseOnePartThreeEditText.getText().toString().isEmpty()
                || chargeLicenseOnePartThreeEditText.getText().toString().length() != 2) {

            attemptLicenseTypeFree(paymentType);

        } else {
            license = chargeLicenseOnePartOneEditText.getText().toString()
                    .concat("-")
                    .concat(chargeLicenseOnePartTwoEditText.getText().toString())
                    .concat("-")
                    .concat(chargeLicenseOnePartThreeEditText.getText().toString());
            if (paymentType == 2) {
                payToWebPay();
            } else {
                setupCharge();
            }
        }
    }

    /**
     * The free-text layout accepts any non-empty text as the plate, with no length or format
     * check.
     */
    private void attemptLicenseTypeFree(int paymentType) {
        if (chargeLicenseOneFreeEditText.getText().toString().isEmpty()) {
            attemptLicenseTypeTwo();
        } else {
            license = chargeLicenseOneFreeEditText.getText().toString();
            if (paymentType == 2) {
                payToWebPay();
            } else {
                setupCharge();
            }
        }
    }

    /**
     * Asks the server for a web payment token for license and coupons and opens the payment
     * validation screen with it. Every callback path dismisses the loading dialog first. A 401
     * shows the server message and is passed to authorizedOrLogout. Any other error status opens
     * an error dialog with the parsed message. A network failure shows a fixed connection error
     * and is not retried.
     */
    private void payToWebPay() {
        chargeProgressDialog.setMessage("Habilitado Pago...");
        chargeProgressDialog.show();
        ApiClient apiClient = new WebService().createEndPoint();
        if (chargeDiscountEditText.getText().toString().isEmpty()) {
            coupons = "";
        } else {
            coupons = chargeDiscountEditText.getText().toString();
        }

        Call<SelectPayment> apiCall = apiClient.payToWebPay(UserPreferenceUtility.getSingleAccessToken(getContext()),
                TelephoneUtility.getDeviceId(getContext()), license, coupons);
        apiCall.enqueue(new Callback<SelectPayment>() {
            @Override
            public void onResponse(Call<SelectPayment> call, Response<SelectPayment> response) {
                chargeProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    goToPaymentValidation(response.body().getToken());
                } else {
                    if (response.code() == 401) {
                        APIError apiError = ErrorUtility.parseError(response);
                        Toast.makeText(getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                        HomeActivity.authorizedOrLogout(response.code(), getContext());
                    } else {
                        APIError apiError = ErrorUtility.parseError(response);
                        responseDialog.dialogError(getContext(), apiError.getMessage()).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SelectPayment> call, Throwable t) {
                chargeProgressDialog.dismiss();
                responseDialog.dialogError(getContext(), "Hubo un problema de conexión, intentar nuevamente").show();
            }
        });
    }

    /**
     * Type two needs exactly three characters in each part, e.g. "ABC" and "123" give "ABC-123".
     * Any other length falls through to type three.
     */
    private void attemptLicenseTypeTwo() {
        if (chargeLicenseTwoPartOneEditText.getText().toString().isEmpty()
                || chargeLicenseTwoPartOneEditText.getText().toString().length() != 3
                || chargeLicenseTwoPartTwoEditText.getText().toString().isEmpty()
                || chargeLicenseTwoPartTwoEditText.getText().toString().length() != 3) {

            attemptLicenseTypeThree();

        } else {
            license = chargeLicenseTwoPartOneEditText.getText().toString()
                    .concat("-")
                    .concat(chargeLicenseTwoPartTwoEditText.getText().toString());
            setupCharge();
        }
    }

    /**
     * Last layout in the chain. It needs parts of exactly 2, 3 and 2 characters, e.g. "AB-123-CD".
     * If none of the four layouts is complete, only a dialog is shown and nothing is charged.
     */
    private void attemptLicenseTypeThree() {
        if (chargeLicenseThreePartOneEditText.getText().toString().isEmpty()
                || chargeLicenseThreePartOneEditText.getText().toString().length() != 2
                || chargeLicenseThreePartTwoEditText.getText().toString().isEmpty()
                || chargeLicenseThreePartTwoEditText.getText().toString().length() != 3
                || chargeLicenseThreePartThreeEditText.getText().toString().isEmpty()
                || chargeLicenseThreePartThreeEditText.getText().toString().length() != 2) {

            HomeActivity.createEmptyDialog(ParkingExitFragment.this.getContext(), "Debe ingresar una patente válida").show();

        } else {
            license = chargeLicenseThreePartOneEditText.getText().toString()
                    .concat("-")
                    .concat(chargeLicenseThreePartTwoEditText.getText().toString())
                    .concat("-")
                    .concat(chargeLicenseThreePartThreeEditText.getText().toString());
            setupCharge();
        }
    }

    /**
     * The printer check in setupCharge runs before either charge path, so a forced-print user
     * without a Bluetooth connection or isTelpoPos gets an error and nothing is charged.
     */
    private void setupCharge() {
        Company company = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));
        User currentUser = User.findById(User.class, UserPreferenceUtility.getUserId(getContext()));
        if (currentUser.isForcePrint() && !Pos.POS_isConnected() && !MainActivity.isTelpoPos()) {
            HomeActivity.createEmptyDialog(getContext(), "Error al imprimir, intentar nuevamente!").show();
        } else {
            if (chargeDiscountEditText.getText().toString().isEmpty()) {
                coupons = "";
            } else {
                coupons = chargeDiscountEditText.getText().toString();
            }
            // In offline mode the charge is worked out on the device. A validateContent of 1 means
            // an entry record matched this license, now saved as closed and uploaded by
            // UpdateVehicleTask. vehicleExitResponse is left unchanged.
            if (company.isOffline()) {
                entryVehicle = ChargeUtility.generateCharge(getContext(), license, coupons);
                // Any validateContent other than 1 means no open entry was found. The user gets a
                // dialog, and nothing is uploaded or printed.
                if (entryVehicle.getValidateContent() == 1) {
                    new UpdateVehicleTask().execute(getContext());
                    printVehicleExit(ChargeUtility.entryVehicleToVehicle(entryVehicle), 0);
                } else {
                    HomeActivity.createEmptyDialog(getContext(), "Esta patente no está registrada con ingreso").show();
                }
            } else {
                submitExitVehicle();
            }
        }
    }

    /**
     * Online exit: sends a Vehicle holding only the plate and discount, and stores the returned
     * Vehicle for printing and later reprints. Error statuses are handled as in payToWebPay. The
     * loading dialog stays open through a retry.
     */
    private void submitExitVehicle() {
        chargeProgressDialog.setMessage("Enviando datos...");
        chargeProgressDialog.show();
        Vehicle vehicle = new Vehicle();
        vehicle.setLicensePlate(license);
        vehicle.setTicketDiscount(coupons);
        ApiClient apiClient = new WebService().createEndPoint();
        Call<Vehicle> apiCall = apiClient.vehicleExit(UserPreferenceUtility.getSingleAccessToken(getContext()),
                TelephoneUtility.getDeviceId(getContext()), vehicle);
        apiCall.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                // Any response from the server ends the retry sequence, so the counter starts
                // again at zero for the next press.
                retryCount = 0;
                chargeProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    vehicleExitResponse = response.body();
                    printVehicleExit(vehicleExitResponse, 0);
                } else {
                    if (response.code() == 401) {
                        APIError apiError = ErrorUtility.parseError(response);
                        Toast.makeText(getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                        HomeActivity.authorizedOrLogout(response.code(), getActivity());
                    } else {
                        APIError apiError = ErrorUtility.parseError(response);
                        responseDialog.dialogError(getActivity(), apiError.getMessage()).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Trace: the first failure sees 0 < 1, resends and sets the counter to 1. The
                // increment runs before the resend can call back, because enqueue does not wait.
                // The second failure sees 1 < 1 as false, shows the error, closes the dialog and
                // resets the counter to 0.
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    submitExitVehicle();
                    retryCount++;
                } else {
                    responseDialog.dialogError(getActivity(), t.getLocalizedMessage()).show();
                    chargeProgressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * isReprint only marks the offline invoice as a duplicate. The first print and the reprint
     * take the same path, including opening the drawer and the barrier navigation.
     */
    private void printVehicleExit(Vehicle vehicle, int isReprint) {
        // After a print a reprint is allowed. clearChargeActivity below turns the exit button back
        // on and the print button off, so the print button is turned on again after it.
        chargePrintImageButton.setEnabled(true);
        // The exit button stays disabled while printing runs; clearChargeActivity enables it again
        // at the end of this method.
        chargeVehicleExitButton.setEnabled(false);

        Configuration configuration = Configuration.findById(Configuration.class,
                UserPreferenceUtility.getConfigurationId(getContext()));

        User currentUser = User.findById(User.class, UserPreferenceUtility.getUserId(getContext()));
        // Hardware printing runs if any one of these holds: the user has forced printing, a
        // Bluetooth printer is connected, isTelpoPos is true, or getPrinterInfo is set.
        if (currentUser.isForcePrint() || Pos.POS_isConnected() || MainActivity.isTelpoPos() || MainActivity.getPrinterInfo() != null) {

            Company company = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));
            // A vehicle charged offline has no server text: printInvoice builds its invoice, with
            // the advertisement and the annexed copy.
            if (company.isOffline()) {
                PrintedTicketUtility.printInvoice(vehicle, company, configuration, currentUser, isReprint, ps, getContext());
            } else {
                // Online tickets print the text, QR and image sent by the server, followed by the
                // configured advertisement.
                PrintedTicketUtility.printGenericTicket(vehicle.getData(), vehicle.getQr(), vehicle.getPng(), this.getContext());

                PrintedTicketUtility.printAdvertisement(configuration, getContext());
            }

            // The drawer opens only when money is taken at exit. In that case, the online path
            // also prints the annexed ticket from the server data when the preference enables it.
            if (!configuration.isEntryPayment()) {
                if (UserPreferenceUtility.isActiveAnnexedTicket(getContext()) && !company.isOffline()) {
                    PrintedTicketUtility.printExtraTicket(vehicle.getData(), getContext());
                }

                PrintedTicketUtility.open_drawer();
            }

            // Cuts the paper once, after all parts of the ticket have printed.
            PrintedTicketUtility.print_and_cut_paper();
        }

        // The on-screen ticket shows when the preference asks for it, or when none of the four
        // hardware conditions above holds. This way, a charge with no printer still produces a
        // visible ticket.
        if (UserPreferenceUtility.isPrintOnScreen(getContext()) || (!currentUser.isForcePrint() && !Pos.POS_isConnected()
                && !MainActivity.isTelpoPos() && MainActivity.getPrinterInfo() == null)) {
            PrintedTicketUtility.printScreenInvoiceTicket(vehicle, getContext());
        }

        clearChargeActivity();
        chargePrintImageButton.setEnabled(true);

        // Barrier control opens only when all three exit barrier preferences are on. It finishes
        // the host activity.
        if (UserPreferenceUtility.isExitReleeData(getContext())) {
            if (UserPreferenceUtility.isExitBarrierActive(getContext())) {
                if (UserPreferenceUtility.isExitBarrierVisible(getContext())) {
                    goToBarrierControl();
                }
            }
        }
    }

    /**
     * Moves focus to the next part when a part reaches its full length, e.g. the third type-two
     * character jumps to the second type-two part. The last type-one part hides the keyboard
     * instead. These watchers also fire on setText, so filling the fields in onResume moves focus
     * too.
     */
    private void listenLicenseEditText() {
        chargeLicenseOnePartOneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (chargeLicenseOnePartOneEditText.getText().toString().length() == 2) {
                    chargeLicenseOnePartTwoEditText.requestFocus();
                }
            }
        });

        chargeLicenseOnePartTwoEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (chargeLicenseOnePartTwoEditText.getText().toString().length() == 2) {
                    chargeLicenseOnePartThreeEditText.requestFocus();
                }
            }
        });

        chargeLicenseTwoPartOneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (chargeLicenseTwoPartOneEditText.getText().toString().length() == 3) {
                    chargeLicenseTwoPartTwoEditText.requestFocus();
                }
            }
        });

        chargeLicenseThreePartOneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (chargeLicenseThreePartOneEditText.getText().toString().length() == 2) {
                    chargeLicenseThreePartTwoEditText.requestFocus();
                }
            }
        });

        chargeLicenseThreePartTwoEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (chargeLicenseThreePartTwoEditText.getText().toString().length() == 3) {
                    chargeLicenseThreePartThreeEditText.requestFocus();
                }
            }
        });

        chargeLicenseOnePartThreeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (chargeLicenseOnePartThreeEditText.getText().toString().length() == 2) {
                    hideKeyboard(getActivity());
                }
            }
        });
    }

    /**
     * Empties every plate part and the discount field, and resets the buttons to their pre-charge
     * state. The field to focus next depends on the country string: "Argentina" starts at the
     * first type-two part, and every other value starts at the first type-one part.
     */
    private void clearChargeActivity() {
        chargeLicenseOnePartOneEditText.setText("");
        chargeLicenseOnePartTwoEditText.setText("");
        chargeLicenseOnePartThreeEditText.setText("");
        chargeLicenseOneFreeEditText.setText("");
        chargeLicenseTwoPartOneEditText.setText("");
        chargeLicenseTwoPartTwoEditText.setText("");
        chargeDiscountEditText.setText("");
        chargeLicenseThreePartOneEditText.setText("");
        chargeLicenseThreePartTwoEditText.setText("");
        chargeLicenseThreePartThreeEditText.setText("");

        chargeVehicleExitButton.setEnabled(true);
        chargePrintImageButton.setEnabled(false);

        if (UserPreferenceUtility.getCompanyCountry(getContext()).equals("Argentina")) {
            chargeLicenseTwoPartOneEditText.requestFocus();
        } else {
            chargeLicenseOnePartOneEditText.requestFocus();
        }
    }

    private void setupSearchButton() {
        chargeLicenseSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });
    }

    private void checkCameraPermission() {
        // Asks for camera permission only when it is denied. When it is already granted, the
        // scanner opens at once.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
        } else {
            setupScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here. A grant for the camera request opens
        // the scanner.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupScanner();
            } else {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA);
            }
        }
    }

    private void setupScanner() {
        // Starts the scanner with CLEAR_TOP and an activity_from extra of 1. A plate left in the
        // vehicle-exit preference is picked up by onResume when this screen returns.
        Intent myIntent = new Intent().setClass(getContext(), ScannerActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("activity_from", 1);
        startActivity(myIntent);
    }

    private void goToPaymentValidation(String token) {
        // The payment validation screen receives both the server token and the plate that was
        // charged.
        Intent myIntent = new Intent().setClass(getContext(), PaymentValidationActivity.class);
        myIntent.putExtra("token_payment", token);
        myIntent.putExtra("license", license);
        startActivity(myIntent);
    }

    private void goToBarrierControl() {
        // Starts barrier control with type 2 and finishes the host activity, so Back does not
        // return to this form.
        Intent myIntent = new Intent().setClass(getContext(), BarrierControlActivity.class);
        myIntent.putExtra("type", 2);
        startActivity(myIntent);
        ParkingExitFragment.this.getActivity().finish();
    }

    /**
     * Hides the soft keyboard using the window token of whichever view has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Hiding is skipped when the input method service is not available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
