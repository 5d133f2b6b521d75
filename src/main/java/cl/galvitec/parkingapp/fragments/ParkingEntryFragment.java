/*
 * Runs the screen where an attendant registers a vehicle's entry. It reads a license plate from
 * one of four plate layouts, a vehicle size and an optional discount or parking spot, then records
 * the entry in the local database for offline companies or through a web service call otherwise,
 * and prints or shows a ticket. onCreateView loads the stored Configuration and sets up the views
 * in a fixed order: type labels, view lookup, initial state, click listeners, type selectors, the
 * optional LPR button and the focus watchers. The entry button starts a chain of attempt methods
 * that try plate layouts one, two, three and then free text. attemptTypeVehicle then picks the
 * local save, the payment method dialog or the online save. Fields such as license, typeVehicle,
 * spaces, vehicleName, discount and paymentMethod carry the current selection between these steps,
 * and printTicket may end the flow by opening photo registration or barrier control.
 */
package cl.galvitec.parkingapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.activities.BarrierControlActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.MainActivity;
import cl.galvitec.parkingapp.activities.PaymentValidationActivity;
import cl.galvitec.parkingapp.activities.RegistrationPhotoActivity;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.GlobalDialog;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.ChargingRule;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.sockets.SocketManager;
import cl.galvitec.parkingapp.utilities.DateTimeUtility;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.qs.helper.printer.PrintService;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the state of the entry being prepared in package-private fields that the click listeners
 * and text watchers change. Each listener looks up Configuration, User, Company or ChargingRule
 * again by the ids stored in UserPreferenceUtility, so a changed record is picked up on the next
 * tap.
 */
public class ParkingEntryFragment extends Fragment {

    // LOG TAG
    private static final String TAG = ParkingEntryFragment.class.getSimpleName();

    // SESION
    Configuration configuration;
    /**
     * Local record built only by saveEntryVehicleDB on the offline path and read right after by
     * setupVehicle.
     */
    EntryVehicle entryVehicle;
    /**
     * Ticket data for the last entry, taken from the server response online or built by
     * setupVehicle offline. The print button reprints it as a duplicate, which is why that button
     * stays disabled until an entry has set it.
     */
    Vehicle vehicle;

    // ATRIBUTOS
    int PENDING_CLOSURE = 1;
    /**
     * Labels for the size counter: the first maxParkingSize + 1 entries of alltypes, indexed by
     * typeCount.
     */
    String[] types;
    /**
     * Vehicle type id sent to the server or stored locally. setTypeVehicleEntry sets it to the
     * selected index plus one, and 0 marks an unknown index, which attemptTypeVehicle rejects.
     */
    int typeVehicle;
    /**
     * Index into types for the counter selector. It starts at 1 ("1x") and drops to 0 only when
     * motorcycles are enabled.
     */
    int typeCount = 1;
    /**
     * Space label stored with the entry, set alongside typeVehicle.
     */
    String spaces;
    /**
     * Label currently shown in homeTypeNumberEditText, always types[typeCount] after an update.
     */
    String typeVehicleNumber = "";
    String vehicleName;
    /**
     * Eleven labels whose indices 0 to 10 match the cases of setTypeVehicleEntry.
     * setupVehicleTypes copies maxParkingSize + 1 of them, so maxParkingSize must stay within 0 to
     * 10.
     */
    String[] alltypes = new String[]{"1/2x", "1x", "2x", "3x", "4x", "5x", "6x", "7x", "8x", "9x", "10x"};
    /**
     * Printer service handed to PrintedTicketUtility.printEntryTicket when printing offline
     * tickets.
     */
    PrintService ps = new PrintService();
    /**
     * Plate assembled by the attempt methods, with hyphens between parts for the segmented
     * layouts. The online response handler clears it; the offline path leaves it set.
     */
    String license = "";
    /**
     * Text of the currently activated discount button, or empty when none is active.
     */
    String discount = "";
    /**
     * 0 for cash and 1 for card. Only the payment dialog changes it, so the last choice carries
     * over to later entries.
     */
    int paymentMethod = 0;

    // RELATIVE LAYOUT
    RelativeLayout homeLicenseRelativeLayout, chargeDiscountRelativeLayout, parkingSpotRelativeLayout;
    /**
     * The four plate layouts that setupInitialState maps to plate type ids 0 to 3 and shows or
     * hides per company.
     */
    LinearLayout homeLicenseTypeOneLinearLayout, homeLicenseTypeTwoLinearLayout, homeLicenseTypeThreeLinearLayout, homeLicenseTypeOneFreeLinearLayout,
            homeVehicleTypeLinearLayout, homeVehicleTypeIconLinearLayout, chargeDiscountButtonsLinearLayout;

    // EDIT TEXT
    EditText homeLicenseOnePartOneEditText, homeLicenseOnePartTwoEditText, homeLicenseOnePartThreeEditText, homeLicenseOneFreeEditText,
            homeLicenseTwoPartOneEditText, homeLicenseTwoPartTwoEditText, homeLicenseThreePartOneEditText, homeLicenseThreePartTwoEditText,
            homeLicenseThreePartThreeEditText, homeTypeNumberEditText, chargeDiscountEditText, parkingSpotEditText;

    // BUTTONS
    Button homeTypeNumberLessButton, homeTypeNumberMoreButton, homeVehicleEntryButton,
            homeClearButton, homeTypeDiscountOneButton, homeTypeDiscountTwoButton,
            homeTypeDiscountThreeButton, homeTypeDiscountFourButton;
    /**
     * Icon selector buttons; the activated state marks the chosen vehicle, and only one of the
     * four is activated after each tap.
     */
    ImageButton homePrintImageButton, homeTypeIconCarImageButton, homeTypeIconTruckImageButton, homeTypeIconMotoImageButton, homeTypeIconTruck3xImageButton;

    // PROGRESS DIALOG
    ProgressDialog homeProgressDialog;

    // RETRY ATTEMPTS
    private int retryCount = 0;
    /**
     * Number of times a failed network call is retried before the error dialog is shown.
     */
    private final int retryAttempts = 1;

    // DIALOG
    ResponseDialog responseDialog = new ResponseDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The calls below depend on their order: setupVehicleTypes must fill types before
     * setupInitialState and setupTypeButtons index it, and view lookup must precede every method
     * that touches the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_parking_entry, container, false);
        // Loaded once here and used by setupVehicleTypes and setupContentView, while the listeners
        // reload Configuration on every tap.
        configuration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
        setupVehicleTypes();
        setupContentView(view);
        setupInitialState(view);
        setupOnClickListener(view);
        setupTypeButtons();
        // The LPR button appears only when the configuration has a non-empty LPR address.
        if (configuration.getLprIpAddress() != null && !configuration.getLprIpAddress().isEmpty())
            setupLpr(view);

        // Text watchers are attached last, once all edit texts have been looked up.
        listenLicenseEditText();
        return view;
    }


    /**
     * Builds types from alltypes. For example, maxParkingSize 3 gives a length of 4 and the labels
     * "1/2x", "1x", "2x", "3x", where index 0 is the motorcycle size.
     */
    protected void setupVehicleTypes() {
        types = new String[configuration.getMaxParkingSize() + 1];
        for (int i = 0; i < types.length; i++) {
            types[i] = alltypes[i];
        }
    }

    /**
     * Looks up every view of the inflated layout into the fields.
     * chargeDiscountButtonsLinearLayout is assigned only when entry payment is on, so its being
     * null later tells setupInitialState, setupOnClickListener and clearVehicleEntry that the
     * discount buttons are not in use.
     */
    private void setupContentView(View view) {
        // Relative layout
        homeLicenseRelativeLayout = view.findViewById(R.id.homeLicenseRelativeLayout);

        // Linear Layout
        homeLicenseTypeOneLinearLayout = view.findViewById(R.id.homeLicenseTypeOneLinearLayout);
        homeLicenseOnePartOneEditText = view.findViewById(R.id.homeLicenseOnePartOneEditText);
        homeLicenseOnePartTwoEditText = view.findViewById(R.id.homeLicenseOnePartTwoEditText);
        homeLicenseOnePartThreeEditText = view.findViewById(R.id.homeLicenseOnePartThreeEditText);

        homeLicenseTypeOneFreeLinearLayout = view.findViewById(R.id.homeLicenseTypeOneFreeLinearLayout);
        homeLicenseOneFreeEditText = view.findViewById(R.id.homeLicenseOneFreeEditText);

        homeLicenseTypeTwoLinearLayout = view.findViewById(R.id.homeLicenseTypeTwoLinearLayout);
        homeLicenseTwoPartOneEditText = view.findViewById(R.id.homeLicenseTwoPartOneEditText);
        homeLicenseTwoPartTwoEditText = view.findViewById(R.id.homeLicenseTwoPartTwoEditText);

        homeLicenseTypeThreeLinearLayout = view.findViewById(R.id.homeLicenseTypeThreeLinearLayout);
        homeLicenseThreePartOneEditText = view.findViewById(R.id.homeLicenseThreePartOneEditText);
        homeLicenseThreePartTwoEditText = view.findViewById(R.id.homeLicenseThreePartTwoEditText);
        homeLicenseThreePartThreeEditText = view.findViewById(R.id.homeLicenseThreePartThreeEditText);

        homeTypeNumberLessButton = view.findViewById(R.id.homeTypeNumberLessButton);
        homeTypeNumberMoreButton = view.findViewById(R.id.homeTypeNumberMoreButton);
        homeTypeNumberEditText = view.findViewById(R.id.homeTypeNumberEditText);
        if (homeTypeNumberEditText != null) {
            // Disabled so that the size changes only through the less and more buttons.
            homeTypeNumberEditText.setEnabled(false);
        }
        homeVehicleEntryButton = view.findViewById(R.id.homeVehicleEntryButton);
        homeClearButton = view.findViewById(R.id.homeClearButton);
        homePrintImageButton = view.findViewById(R.id.homePrintImageButton);

        homeVehicleTypeLinearLayout = view.findViewById(R.id.homeVehicleTypeLinearLayout);
        homeVehicleTypeIconLinearLayout = view.findViewById(R.id.homeVehicleTypeIconLinearLayout);
        homeTypeIconMotoImageButton = view.findViewById(R.id.homeTypeIconMotoImageButton);
        homeTypeIconCarImageButton = view.findViewById(R.id.homeTypeIconCarImageButton);
        homeTypeIconTruckImageButton = view.findViewById(R.id.homeTypeIconTruckImageButton);
        homeTypeIconTruck3xImageButton = view.findViewById(R.id.homeTypeIconTruck3xImageButton);
        // The icon selector preference decides which of the two vehicle type selectors is visible.
        // The other one is INVISIBLE, so it still takes up its space in the layout.
        if (UserPreferenceUtility.isTypeIconSelector(getContext())) {
            homeVehicleTypeIconLinearLayout.setVisibility(View.VISIBLE);
            homeVehicleTypeLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            homeVehicleTypeLinearLayout.setVisibility(View.VISIBLE);
            homeVehicleTypeIconLinearLayout.setVisibility(View.INVISIBLE);
        }
        chargeDiscountEditText = view.findViewById(R.id.chargeDiscountEditText);
        chargeDiscountRelativeLayout = view.findViewById(R.id.chargeDiscountRelativeLayout);

        if (configuration.isEntryPayment()) {
            chargeDiscountButtonsLinearLayout = view.findViewById(R.id.chargeDiscountButtonsLinearLayout);
            if (chargeDiscountButtonsLinearLayout != null) {
                chargeDiscountButtonsLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        homeTypeDiscountOneButton = view.findViewById(R.id.homeTypeDiscountOneButton);
        homeTypeDiscountTwoButton = view.findViewById(R.id.homeTypeDiscountTwoButton);
        homeTypeDiscountThreeButton = view.findViewById(R.id.homeTypeDiscountThreeButton);
        homeTypeDiscountFourButton = view.findViewById(R.id.homeTypeDiscountFourButton);
        parkingSpotEditText = view.findViewById(R.id.parkingSpotEditText);
        parkingSpotRelativeLayout = view.findViewById(R.id.parkingSpotRelativeLayout);
    }

    /**
     * Sets which plate layouts are visible, selects the car as the starting vehicle, and prepares
     * either the discount area (entry payment) or the parking spot field.
     */
    protected void setupInitialState(View view) {

        // One progress dialog is reused by both save paths, which replace its message before
        // showing it.
        homeProgressDialog = LoadingDialog.create(getContext(), "Cargando Información...");

        Configuration currentConfiguration;
        currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));


        Company currentCompany;
        currentCompany = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));

        // The company's allowed plate type ids: 0 free text, 1 three parts of two characters, 2
        // two parts of three, and 3 parts of two, three and two characters, matching the lengths
        // that the attempt methods check.
        List<Integer> licensePlateTypesIds = currentCompany.getLicensePlateTypes();
        SparseArray<LinearLayout> sparseLicensePlateTypes = new SparseArray<LinearLayout>();
        sparseLicensePlateTypes.put(0, homeLicenseTypeOneFreeLinearLayout);
        sparseLicensePlateTypes.put(1, homeLicenseTypeOneLinearLayout);
        sparseLicensePlateTypes.put(2, homeLicenseTypeTwoLinearLayout);
        sparseLicensePlateTypes.put(3, homeLicenseTypeThreeLinearLayout);

        // Only ids 0 to 3 are looked at. A layout whose id is not in the list is hidden, and extra
        // ids in the list are ignored.
        for (int i = 0; i <= 3; i++) {
            if (licensePlateTypesIds.contains(i)) {
                sparseLicensePlateTypes.get(i).setVisibility(View.VISIBLE);
            } else {
                sparseLicensePlateTypes.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // Both selector modes start on the car: icon mode selects index 1 directly, and counter
        // mode shows types[1] ("1x") and passes the same index.
        if (UserPreferenceUtility.isTypeIconSelector(getContext())) {
            setTypeVehicleEntry(1);
            homeTypeIconCarImageButton.setActivated(true);
        } else {
            typeVehicleNumber = types[typeCount];
            homeTypeNumberEditText.setText(typeVehicleNumber);
            setTypeVehicleEntry(typeCount);
        }

        // With entry payment, the discount area is shown and each discount button is labelled from
        // the charging rule. A disabled discount gets the clear-button color and cannot be tapped.
        if (currentConfiguration.isEntryPayment()) {
            if (chargeDiscountRelativeLayout != null) {
                chargeDiscountRelativeLayout.setVisibility(View.VISIBLE);
            }
            if (chargeDiscountButtonsLinearLayout != null) {
                // Charging rule looked up by the id stored in the user preferences.
                ChargingRule chargingRule = ChargingRule.findById(ChargingRule.class, UserPreferenceUtility.getChargingRuleId(getActivity()));
                homeTypeDiscountOneButton.setText(chargingRule.getDiscountRegexOne());
                if (!chargingRule.isDiscountEnabledOne()) {
                    homeTypeDiscountOneButton.setBackgroundColor(getResources().getColor(R.color.colorClearButton));
                    homeTypeDiscountOneButton.setEnabled(false);
                }
                homeTypeDiscountTwoButton.setText(chargingRule.getDiscountRegexTwo());
                if (!chargingRule.isDiscountEnabledTwo()) {
                    homeTypeDiscountTwoButton.setBackgroundColor(getResources().getColor(R.color.colorClearButton));
                    homeTypeDiscountTwoButton.setEnabled(false);
                }
                homeTypeDiscountThreeButton.setText(chargingRule.getDiscountRegexThree());
                if (!chargingRule.isDiscountEnabledThree()) {
                    homeTypeDiscountThreeButton.setBackgroundColor(getResources().getColor(R.color.colorClearButton));
                    homeTypeDiscountThreeButton.setEnabled(false);
                }
                homeTypeDiscountFourButton.setText(chargingRule.getDiscountRegexFour());
                if (!chargingRule.isDiscountEnabledFour()) {
                    homeTypeDiscountFourButton.setBackgroundColor(getResources().getColor(R.color.colorClearButton));
                    homeTypeDiscountFourButton.setEnabled(false);
                }
            }
        } else {
            // The parking spot field appears only when entry payment is off and the configuration
            // asks for parking spot check-in.
            if (currentConfiguration.hasParkingSpotCheckIn()) {
                parkingSpotRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires the entry, clear and print buttons, and the discount buttons when they are in use.
     */
    private void setupOnClickListener(View view) {
        homeVehicleEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupEntryButton();
            }
        });
        homeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearVehicleEntry();
            }
        });
        homePrintImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reprints the last vehicle with the duplicate marker.
                printTicket(vehicle, true);
            }
        });
        // Stays disabled until printTicket enables it after the first entry.
        homePrintImageButton.setEnabled(false);

        // The four discount buttons act as a radio group that can be cleared. Tapping the active
        // button deactivates all of them and empties discount. Tapping another one activates only
        // that button and stores its label. For example, tapping two then two again leaves
        // discount "".
        if (chargeDiscountButtonsLinearLayout != null) {
            homeTypeDiscountOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same toggle logic repeats in the three handlers below, each activating
                    // only its own button.
                    if (homeTypeDiscountOneButton.isActivated()) {
                        discount = "";
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(false);
                    } else {
                        discount = homeTypeDiscountOneButton.getText().toString();
                        homeTypeDiscountOneButton.setActivated(true);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(false);
                    }
                }
            });
            homeTypeDiscountTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeTypeDiscountTwoButton.isActivated()) {
                        discount = "";
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(false);
                    } else {
                        discount = homeTypeDiscountTwoButton.getText().toString();
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(true);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(false);
                    }
                }
            });
            homeTypeDiscountThreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeTypeDiscountThreeButton.isActivated()) {
                        discount = "";
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(false);
                    } else {
                        discount = homeTypeDiscountThreeButton.getText().toString();
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(true);
                        homeTypeDiscountFourButton.setActivated(false);
                    }
                }
            });
            homeTypeDiscountFourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeTypeDiscountFourButton.isActivated()) {
                        discount = "";
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(false);
                    } else {
                        discount = homeTypeDiscountFourButton.getText().toString();
                        homeTypeDiscountOneButton.setActivated(false);
                        homeTypeDiscountTwoButton.setActivated(false);
                        homeTypeDiscountThreeButton.setActivated(false);
                        homeTypeDiscountFourButton.setActivated(true);
                    }
                }
            });
        }
    }

    /*
    * VEHICLE TYPE SELECTORS: SIZE COUNTER AND ICON BUTTONS.
    * */
    public void setupTypeButtons() {
        // The counter text is set even when the icon selector is the visible one.
        typeVehicleNumber = types[typeCount];
        homeTypeNumberEditText.setText(typeVehicleNumber);

        homeTypeNumberLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
                boolean motorcycleActive = currentConfiguration.isMotorcycle();
                // Reads as (typeCount == 1 && motorcycleActive) || typeCount >= 2. For example, at
                // 1 without motorcycles the counter stays on "1x", and with motorcycles it drops
                // to 0, "1/2x". It never goes below 0.
                if (typeCount == 1 && motorcycleActive || typeCount >= 2) {
                    typeCount--;
                    typeVehicleNumber = types[typeCount];
                    homeTypeNumberEditText.setText(typeVehicleNumber);
                    setTypeVehicleEntry(typeCount);
                }
            }
        });
        homeTypeNumberMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
                int maxParkingSize = currentConfiguration.getMaxParkingSize();
                // The upper bound is maxParkingSize, the last index of types. With a maximum of 3,
                // a press at 3 does nothing.
                if (typeCount < maxParkingSize) {
                    typeCount++;
                    typeVehicleNumber = types[typeCount];
                    homeTypeNumberEditText.setText(typeVehicleNumber);
                    setTypeVehicleEntry(typeCount);
                }
            }
        });
        homeTypeIconMotoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
                boolean motorcycleActive = currentConfiguration.isMotorcycle();
                // The motorcycle icon responds only when motorcycles are enabled; otherwise the
                // current selection stays.
                if (motorcycleActive) {
                    homeTypeIconMotoImageButton.setActivated(true);
                    homeTypeIconCarImageButton.setActivated(false);
                    homeTypeIconTruckImageButton.setActivated(false);
                    homeTypeIconTruck3xImageButton.setActivated(false);
                    setTypeVehicleEntry(0);
                }
            }
        });
        // The car is always allowed and needs no configuration check.
        homeTypeIconCarImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeTypeIconMotoImageButton.setActivated(false);
                homeTypeIconCarImageButton.setActivated(true);
                homeTypeIconTruckImageButton.setActivated(false);
                homeTypeIconTruck3xImageButton.setActivated(false);
                setTypeVehicleEntry(1);
            }
        });
        homeTypeIconTruckImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
                int maxSize = currentConfiguration.getMaxParkingSize();
                // The 2x truck needs maxParkingSize above 1, so that size 2 is within range.
                if (maxSize > 1) {
                    homeTypeIconMotoImageButton.setActivated(false);
                    homeTypeIconCarImageButton.setActivated(false);
                    homeTypeIconTruckImageButton.setActivated(true);
                    homeTypeIconTruck3xImageButton.setActivated(false);
                    setTypeVehicleEntry(2);
                }
            }
        });
        homeTypeIconTruck3xImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
                int maxSize = currentConfiguration.getMaxParkingSize();
                // The 3x truck needs maxParkingSize above 2.
                if (maxSize > 2) {
                    homeTypeIconMotoImageButton.setActivated(false);
                    homeTypeIconCarImageButton.setActivated(false);
                    homeTypeIconTruckImageButton.setActivated(false);
                    homeTypeIconTruck3xImageButton.setActivated(true);
                    setTypeVehicleEntry(3);
                }
            }
        });
    }

    /**
     * Shows the LPR button, which asks SocketManager to report a detected vehicle.
     */
    private void setupLpr(View view) {
        Button lprButton = view.findViewById(R.id.lprButton);
        lprButton.setVisibility(View.VISIBLE);
        lprButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketManager.vehicleDetected();
            }
        });
    }

    /*
    * CHECKS THE PRINTER FOR FORCED PRINTING AND STARTS THE LICENSE PLATE VALIDATION.
    * */
    private void setupEntryButton() {
        User currentUser = User.findById(User.class, UserPreferenceUtility.getUserId(getContext()));
        ChargingRule chargingRule = ChargingRule.findById(ChargingRule.class, UserPreferenceUtility.getChargingRuleId(getContext()));
        int day = DateTimeUtility.getCurrentDateCalendar().get(Calendar.DAY_OF_WEEK);
        String currentBlockStartTime = "";
        String currentBlockEndTime = "";
        // Monday to Friday use block one, Saturday block two and Sunday block three. Any other
        // value leaves both times empty.
        switch (day) {
            case Calendar.SUNDAY:
                // BLOCK THREE
                currentBlockStartTime = chargingRule.getBlockThreeStartTime();
                currentBlockEndTime = chargingRule.getBlockThreeEndTime();
                break;
            case Calendar.MONDAY:
                // BLOCK ONE
                currentBlockStartTime = chargingRule.getBlockOneStartTime();
                currentBlockEndTime = chargingRule.getBlockOneEndTime();
                break;
            case Calendar.TUESDAY:
                // BLOCK ONE
                currentBlockStartTime = chargingRule.getBlockOneStartTime();
                currentBlockEndTime = chargingRule.getBlockOneEndTime();
                break;
            case Calendar.WEDNESDAY:
                // BLOCK ONE
                currentBlockStartTime = chargingRule.getBlockOneStartTime();
                currentBlockEndTime = chargingRule.getBlockOneEndTime();
                break;
            case Calendar.THURSDAY:
                // BLOCK ONE
                currentBlockStartTime = chargingRule.getBlockOneStartTime();
                currentBlockEndTime = chargingRule.getBlockOneEndTime();
                break;
            case Calendar.FRIDAY:
                // BLOCK ONE
                currentBlockStartTime = chargingRule.getBlockOneStartTime();
                currentBlockEndTime = chargingRule.getBlockOneEndTime();
                break;
            case Calendar.SATURDAY:
                // BLOCK TWO
                currentBlockStartTime = chargingRule.getBlockTwoStartTime();
                currentBlockEndTime = chargingRule.getBlockTwoEndTime();
                break;
        }
        // entry date
        String entryDateFormat = DateTimeUtility.getCurrentDateString();
        // start time
        String StartTimeFormat = DateTimeUtility.getCurrentBlockStartTime(currentBlockStartTime);
        // end time
        String endTimeFormat = DateTimeUtility.getCurrentBlockEndTime(currentBlockStartTime, currentBlockEndTime, DateTimeUtility.getCurrentDateCalendar());

        // With forced printing, entry is blocked unless a Bluetooth printer is connected or this
        // is a Telpo device; the code tries to open the stored printer MAC address but does not
        // continue the entry. Without forced printing, validation starts directly.
        if (currentUser.isForcePrint() && !Pos.POS_isConnected() && !MainActivity.isTelpoPos()) {
            // Stored Bluetooth printer address; an empty value means no printer has been set up.
            String macDevice = PrintPreferenceUtility.getMacDevice();
            if (!macDevice.isEmpty()) {
                Pos.APP_Init(getContext());
                Pos.POS_Open(macDevice);
                Toast.makeText(getContext(), "Prueba Configurando la Impresora o intenta nuevamente", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), "Debes configurar la impresora!", Toast.LENGTH_LONG).show();
            }
        } else {
            // First link of the chain: type one, then two, then three, then free text.
            attemptLicenseTypeOne();
        }
    }

    /**
     * Maps a selector index to the entry fields: typeVehicle is the index plus one, plus a space
     * label and a name. For example, index 2 gives typeVehicle 3, spaces "2x" and vehicleName
     * "Camion 2x". Indices 0 and 1 use "1/2" and "1" without the x. The default case sets
     * typeVehicle 0, which attemptTypeVehicle rejects, and leaves vehicleName as it was.
     */
    private void setTypeVehicleEntry(int selectedType) {
        switch (selectedType) {
            case 0:
                typeVehicle = 1;
                spaces = "1/2";
                vehicleName = "Moto";
                break;
            case 1:
                typeVehicle = 2;
                spaces = "1";
                vehicleName = "Auto";
                break;
            case 2:
                typeVehicle = 3;
                spaces = "2x";
                vehicleName = "Camion " + spaces;
                break;
            case 3:
                typeVehicle = 4;
                spaces = "3x";
                vehicleName = "Camion " + spaces;
                break;
            case 4:
                typeVehicle = 5;
                spaces = "4x";
                vehicleName = "Camion " + spaces;
                break;
            case 5:
                typeVehicle = 6;
                spaces = "5x";
                vehicleName = "Camion " + spaces;
                break;
            case 6:
                typeVehicle = 7;
                spaces = "6x";
                vehicleName = "Camion " + spaces;
                break;
            case 7:
                typeVehicle = 8;
                spaces = "7x";
                vehicleName = "Camion " + spaces;
                break;
            case 8:
                typeVehicle = 9;
                spaces = "8x";
                vehicleName = "Camion " + spaces;
                break;
            case 9:
                typeVehicle = 10;
                spaces = "9x";
                vehicleName = "Camion " + spaces;
                break;
            case 10:
                typeVehicle = 11;
                spaces = "10x";
                vehicleName = "Camion " + spaces;
                break;
            default:
                typeVehicle = 0;
                spaces = "0";
                break;
        }
    }

    /**
     * Accepts type one only when all three parts have exactly two characters. For example, "AB",
     * "CD", "12" become "AB-CD-12". Any other input falls through to type two.
     */
    private void attemptLicenseTypeOne() {
        if (!homeLicenseOnePartOneEditText.getText().toString().isEmpty() && homeLicenseOnePartOneEditText.getText().toString().length() == 2
                && !homeLicenseOnePartTwoEditText.getText().toString().isEmpty() && homeLicenseOnePartTwoEditText.getText().toString().length() == 2
                && !homeLicenseOnePartThreeEditText.getText().toString().isEmpty() && homeLicenseOnePartThreeEditText.getText().toString().length() == 2) {
            license = homeLicenseOnePartOneEditText.getText().toString().concat("-");
            license = license.concat(homeLicenseOnePartTwoEditText.getText().toString());
            license = license.concat("-").concat(homeLicenseOnePartThreeEditText.getText().toString());
            attemptTypeVehicle();
        } else {
            attemptLicenseTypeTwo();
        }
    }

    /**
     * Last link of the chain. An empty free field shows an error dialog, except when the isTablet
     * resource is true, in which case the field's text is used as is.
     */
    private void attemptLicenseTypeFree() {
        if (homeLicenseOneFreeEditText.getText().toString().isEmpty() && !getResources().getBoolean(R.bool.isTablet)) {
            HomeActivity.createEmptyDialog(getContext(), "Debe ingresar una patente válida").show();
        } else {
            license = homeLicenseOneFreeEditText.getText().toString();
            attemptTypeVehicle();
        }
    }

    /**
     * Type two needs both parts to be exactly three characters. For example, "ABC" and "123"
     * become "ABC-123"; otherwise type three is tried.
     */
    private void attemptLicenseTypeTwo() {
        boolean emptyLicenseTypeTwo = homeLicenseTwoPartOneEditText.getText().toString().isEmpty() || homeLicenseTwoPartOneEditText.getText().toString().length() != 3 || homeLicenseTwoPartTwoEditText.getText().toString().isEmpty() || homeLicenseTwoPartTwoEditText.getText().toString().length() != 3;
        if (emptyLicenseTypeTwo) {
            attemptLicenseTypeThree();
        } else {
            license = homeLicenseTwoPartOneEditText.getText().toString().concat("-");
            license = license.concat(homeLicenseTwoPartTwoEditText.getText().toString());
            attemptTypeVehicle();
        }
    }

    /**
     * Type three needs parts of two, three and two characters. For example, "AB", "123", "CD"
     * become "AB-123-CD"; otherwise the free field is used. Because of the chain order, the first
     * complete layout wins even if other layouts also hold text.
     */
    private void attemptLicenseTypeThree() {
        if (!homeLicenseThreePartOneEditText.getText().toString().isEmpty() && homeLicenseThreePartOneEditText.getText().toString().length() == 2
                && !homeLicenseThreePartTwoEditText.getText().toString().isEmpty() && homeLicenseThreePartTwoEditText.getText().toString().length() == 3
                && !homeLicenseThreePartThreeEditText.getText().toString().isEmpty() && homeLicenseThreePartThreeEditText.getText().toString().length() == 2) {
            license = homeLicenseThreePartOneEditText.getText().toString().concat("-");
            license = license.concat(homeLicenseThreePartTwoEditText.getText().toString());
            license = license.concat("-").concat(homeLicenseThreePartThreeEditText.getText().toString());
            attemptTypeVehicle();
        } else {
            attemptLicenseTypeFree();
        }
    }

    /**
     * Accepts typeVehicle 1 to 11, the values setTypeVehicleEntry produces for indices 0 to 10.
     * Offline companies save locally with no payment step. Online, the payment dialog appears only
     * when both entry payment and app payment are on.
     */
    private void attemptTypeVehicle() {
        Company currentCompany;
        currentCompany = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));
        Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
        Log.e("TYPE_VEHICLE", "typeVehicle: " + typeVehicle);
        if (typeVehicle > 0 && typeVehicle < 12) {
            if (currentCompany.isOffline()) {
                saveEntryVehicleDB();
            } else {
                if (currentConfiguration.isEntryPayment() && currentConfiguration.isAppPayment()) {
                    showPaymentMethodDialog();
                } else
                    saveEntryVehicle();
            }
        } else {
            HomeActivity.createEmptyDialog(getContext(), "Debe seleccionar un vehículo").show();
        }
    }

    /**
     * Each dialog button dismisses the dialog, records the method and saves online. Closing the
     * dialog any other way saves nothing.
     */
    private void showPaymentMethodDialog() {
        GlobalDialog globalDialog = new GlobalDialog();
        final Dialog dialog = globalDialog.dialogPaymentSelect(getContext());
        Button cash = dialog.findViewById(R.id.dialogPaymentSelectCashButton);
        Button card = dialog.findViewById(R.id.dialogPaymentSelectWebpayButton);
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paymentMethod = 0;
                saveEntryVehicle();
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paymentMethod = 1;
                saveEntryVehicle();
            }
        });
        dialog.show();
    }

    /**
     * Offline save: refuses a plate that already has a pending entry; otherwise it stores a new
     * EntryVehicle, builds the ticket vehicle from it and prints.
     */
    private void saveEntryVehicleDB() {

        homeProgressDialog.setMessage("Ingresando Vehículo...");
        homeProgressDialog.show();
        entryVehicle = new EntryVehicle();
        User currentUser = User.findById(User.class, UserPreferenceUtility.getUserId(getContext()));
        Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
        Company currentCompany = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));
        ChargingRule chargingRule = ChargingRule.findById(ChargingRule.class, UserPreferenceUtility.getChargingRuleId(getContext()));


        // Looks for pending entries (state 1, the same value as PENDING_CLOSURE) with the same
        // upper-cased plate, so "ab-cd-12" and "AB-CD-12" count as the same vehicle.
        List<EntryVehicle> licenseList = EntryVehicle.find(EntryVehicle.class, "license_plate = ? and transaction_state_id = 1", license.toUpperCase());

        if (licenseList.size() == 0) {
            // ADD PARAMETER TO INSERT DATA
            entryVehicle.setLicensePlate(license.toUpperCase());
            Log.e("HomeEntry", "License: " + entryVehicle.getLicensePlate());
            entryVehicle.setLicensePlateFormatted(license.toUpperCase());
            entryVehicle.setVehicleTypeId(typeVehicle);
            entryVehicle.setVehicleName(vehicleName);

            entryVehicle.setDeviceImeiIn(TelephoneUtility.getDeviceId(getContext()));
            entryVehicle.setAdvancedRate(chargingRule.isAdvancedRateEnabled());
            entryVehicle.setEntryDateFormat(DateTimeUtility.getCurrentDateSimpleFormat());
            entryVehicle.setEntryDate(DateTimeUtility.getCurrentDateString());
            entryVehicle.setUserInId(currentUser.getUserId());
            entryVehicle.setTerminalInId(currentCompany.getTerminalId());
            entryVehicle.setSpaces(spaces);
            entryVehicle.setMaximumMinutes(currentConfiguration.getRateMaximumMinutes());
            entryVehicle.setEntryTime(DateTimeUtility.getCurrentHour());
            entryVehicle.setTransactionStateId(PENDING_CLOSURE);
            entryVehicle.setChargeType(0);
            entryVehicle.setCompanyId(currentCompany.getCompanyId());
            entryVehicle.setTerminalInId(currentCompany.getTerminalId());
            entryVehicle.setBranchId(chargingRule.getBranchId());
            entryVehicle.setUpdateVehicle(false);
            // Saving model in DB
            entryVehicle.save();

            // setupVehicle reads entryVehicle, so it must follow the save and precede printTicket,
            // which uses vehicle.
            setupVehicle();
            printTicket(vehicle, false);
            homePrintImageButton.setEnabled(true);
            // The entry button stays disabled until clearVehicleEntry enables it again, so one
            // form fill makes one entry.
            homeVehicleEntryButton.setEnabled(false);

            homeProgressDialog.dismiss();
        } else {
            // Ya existe un registro con esta patente.
            HomeActivity.createEmptyDialog(getActivity(), "Error, el vehículo ya fue ingresado!").show();
            homeProgressDialog.dismiss();
        }
    }

    /**
     * Online save: sends plate, type, discount, optional spot and payment method, then on success
     * prints or moves to payment validation.
     */
    private void saveEntryVehicle() {
        homeProgressDialog.setMessage("Ingresando Vehículo...");
        homeProgressDialog.show();
        final Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
        Vehicle vehicleToSent = new Vehicle();

        vehicleToSent.setLicensePlate(license.toUpperCase());
        vehicleToSent.setVehicleType(typeVehicle);
        // The typed discount is set first, but with entry payment it is replaced by the button
        // discount. For example, with no button active the request carries "".
        if (chargeDiscountEditText != null) {
            vehicleToSent.setTicketDiscount(chargeDiscountEditText.getText().toString());
        }
        if (currentConfiguration.isEntryPayment()) {
            vehicleToSent.setTicketDiscount(discount);
        }
        if (currentConfiguration.hasParkingSpotCheckIn()) {
            String spot = parkingSpotEditText.getText().toString();
            // An empty spot is left out of the request.
            if (!spot.equals("")) {
                vehicleToSent.setParkingSpot(spot);
            }
        }
        vehicleToSent.setPaymentMethod(paymentMethod);
        WebService webService = new WebService();
        // The call carries the single access token and the device id along with the vehicle.
        Call<Vehicle> call = webService.createEndPoint().vehicleEntry(UserPreferenceUtility.getSingleAccessToken(getContext()), TelephoneUtility.getDeviceId(getContext()), vehicleToSent);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                // Any response, successful or not, resets the retry counter.
                retryCount = 0;
                homeProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    vehicle = response.body();
                    // A card payment at entry goes to payment validation instead of printing. The
                    // token is the plate with spaces for hyphens, so "AB-CD-12" becomes "AB CD
                    // 12". license is still set at this point because it is cleared only at the
                    // end of this handler.
                    if (currentConfiguration.isEntryPayment() && paymentMethod == 1) {
                        goToPaymentValidation(license.replace("-", " "));
                    } else
                        printTicket(vehicle, false);
                } else {
                    // A 401 shows the server message and lets HomeActivity decide whether to log
                    // out; other errors show the parsed message in a dialog.
                    if (response.code() == 401) {
                        APIError apiError = ErrorUtility.parseError(response);
                        Toast.makeText(getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                        HomeActivity.authorizedOrLogout(response.code(), getContext());
                    } else {
                        APIError apiError = ErrorUtility.parseError(response);
                        responseDialog.dialogError(getActivity(), apiError.getMessage()).show();
                    }
                }
                // Cleared after every response; the failure path keeps it so that a retry sends
                // the same plate.
                license = "";
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Tracing one failure: retryCount 0 is below 1, so the dialog closes,
                // saveEntryVehicle enqueues again and shows the dialog, and the counter becomes 1.
                // enqueue returns at once, so the increment lands before the retry's callback. A
                // second failure shows the error and resets the counter to 0.
                if (retryCount < retryAttempts) {
                    homeProgressDialog.dismiss();
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    saveEntryVehicle();
                    retryCount++;
                } else {
                    homeProgressDialog.dismiss();
                    responseDialog.dialogError(getContext(), t.getLocalizedMessage()).show();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * Prints through the available printer, shows the on-screen ticket when asked or when no
     * printer path exists, then moves on to photo registration or barrier control depending on the
     * preferences.
     */
    private void printTicket(Vehicle vehicleRequest, boolean isDuplicate) {
        Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
        User currentUser = User.findById(User.class, UserPreferenceUtility.getUserId(getContext()));
        Company currentCompany = Company.findById(Company.class, UserPreferenceUtility.getCompanyId(getContext()));

        // Setting both buttons here keeps the form locked after online entries and reprints as
        // well.
        homePrintImageButton.setEnabled(true);
        homeVehicleEntryButton.setEnabled(false);

        // Duplicate tickets prepend "DUPLICADO" to the vehicle's data, mutating the object passed
        // in, once: later reprints of the same vehicle keep the one prefix.
        if (isDuplicate && !String.valueOf(vehicleRequest.getData()).startsWith("DUPLICADO\n"))
            vehicleRequest.setData("DUPLICADO\n" + vehicleRequest.getData());

        // Printing is tried when print is forced, a Bluetooth printer is connected, the device is
        // a Telpo or printer info exists.
        if (currentUser.isForcePrint() || Pos.POS_isConnected() || MainActivity.isTelpoPos() || MainActivity.getPrinterInfo() != null) {
            // Offline there is no server text: the ticket is built from the local entry, and
            // printEntryTicket cuts the paper itself.
            if (currentCompany.isOffline()) {
                PrintedTicketUtility.printEntryTicket(vehicleRequest, currentConfiguration, currentCompany, currentUser, isDuplicate ? 1 : 0, ps, getContext());
            } else {
                // With the print QR preference on, the QR content becomes the plate, "##" and the
                // server QR value; otherwise it is the server value alone.
                String qrCodePortal = vehicleRequest.getQr();
                if (UserPreferenceUtility.isPrintQR(getContext())) {
                    qrCodePortal = vehicleRequest.getLicensePlate() + "##" + vehicleRequest.getQr();
                }
                PrintedTicketUtility.printGenericTicket(vehicleRequest.getData(), qrCodePortal, vehicleRequest.getPng(), getContext());
                // Entry payment tickets add the advertisement, an optional annexed copy of the
                // data, and a cash drawer opening before the cut.
                if (currentConfiguration.isEntryPayment()) {
                    PrintedTicketUtility.printAdvertisement(currentConfiguration, getContext());
                    if (UserPreferenceUtility.isActiveAnnexedTicket((getContext()))) {
                        PrintedTicketUtility.printExtraTicket(vehicleRequest.getData(), getContext());
                    }
                    PrintedTicketUtility.open_drawer();
                }
                PrintedTicketUtility.print_and_cut_paper();
            }
        }
        // && binds tighter than ||, so the second part is exactly the negation of the printer
        // check above. Every entry is therefore printed, shown on screen, or both.
        if (UserPreferenceUtility.isPrintOnScreen(getContext()) || !currentUser.isForcePrint() && !Pos.POS_isConnected() && !MainActivity.isTelpoPos() && MainActivity.getPrinterInfo() == null) {
            PrintedTicketUtility.printScreenEntryTicket(vehicleRequest, getContext());
        }

        // Photo registration takes precedence; barrier control is reached only without it, and
        // only when the barrier preference is active and either entry relee data or entry payment
        // is on.
        if (UserPreferenceUtility.isActiveRegistrationPhoto(getContext())) {
            // Registro de fotos.
            goToRegistrationPhoto(vehicleRequest);
        } else {
            if (UserPreferenceUtility.isEntryReleeData(getContext()) || currentConfiguration.isEntryPayment()) {
                if (UserPreferenceUtility.isEntryBarrierActive(getContext())) {
                    goToBarrierControl();
                }
            }
        }
    }

    /**
     * Returns the form to a new-entry state: empties all plate fields, the discount and the
     * parking spot, selects the car in both selectors, enables entry and disables reprint.
     */
    private void clearVehicleEntry() {
        homeLicenseOnePartOneEditText.setText("");
        homeLicenseTwoPartOneEditText.setText("");
        homeLicenseTwoPartTwoEditText.setText("");

        homeLicenseOnePartTwoEditText.setText("");
        homeLicenseOnePartThreeEditText.setText("");
        homeLicenseOneFreeEditText.setText("");

        homeLicenseThreePartOneEditText.setText("");
        homeLicenseThreePartTwoEditText.setText("");
        homeLicenseThreePartThreeEditText.setText("");

        if (chargeDiscountEditText != null) {
            chargeDiscountEditText.setText("");
        }

        homeTypeIconMotoImageButton.setActivated(false);
        homeTypeIconCarImageButton.setActivated(true);
        homeTypeIconTruckImageButton.setActivated(false);
        homeTypeIconTruck3xImageButton.setActivated(false);

        setTypeVehicleEntry(1);

        homeVehicleEntryButton.setEnabled(true);
        homePrintImageButton.setEnabled(false);

        // Discount buttons exist only with entry payment, so they are reset only then.
        if (chargeDiscountButtonsLinearLayout != null) {
            discount = "";

            homeTypeDiscountOneButton.setActivated(false);
            homeTypeDiscountFourButton.setActivated(false);
            homeTypeDiscountTwoButton.setActivated(false);
            homeTypeDiscountThreeButton.setActivated(false);
        }

        // Argentina starts on the type two field and every other country on type one.
        if (UserPreferenceUtility.getCompanyCountry(getContext()).equals("Argentina")) {
            homeLicenseTwoPartOneEditText.requestFocus();
        } else {
            homeLicenseOnePartOneEditText.requestFocus();
        }
        // The counter goes back to "1x". setTypeVehicleEntry(1) runs a second time here with the
        // same result as the call above.
        typeCount = 1;
        typeVehicleNumber = types[typeCount];
        homeTypeNumberEditText.setText(typeVehicleNumber);
        setTypeVehicleEntry(typeCount);

        parkingSpotEditText.setText("");
    }

    // EDIT TEXT VALIDATIONS: MOVE FOCUS TO THE NEXT PART WHEN A PART IS COMPLETE.
    private void listenLicenseEditText() {
        homeLicenseOnePartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Reads the field's own text rather than the callback arguments; the focus moves
                // on when it reaches two characters.
                int length = homeLicenseOnePartOneEditText.getText().toString().length();
                if (length == 2)
                    homeLicenseOnePartTwoEditText.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        homeLicenseOnePartTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int length = homeLicenseOnePartTwoEditText.getText().toString().length();
                if (length == 2)
                    homeLicenseOnePartThreeEditText.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        homeLicenseTwoPartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int length = homeLicenseTwoPartOneEditText.getText().toString().length();
                // Type two parts are three characters long, so focus moves at 3.
                if (length == 3)
                    homeLicenseTwoPartTwoEditText.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        homeLicenseThreePartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int length = homeLicenseThreePartOneEditText.getText().toString().length();
                if (length == 2)
                    homeLicenseThreePartTwoEditText.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        homeLicenseThreePartTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int length = homeLicenseThreePartTwoEditText.getText().toString().length();
                // The middle part of type three is three characters long.
                if (length == 3)
                    homeLicenseThreePartThreeEditText.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        homeLicenseOnePartThreeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Completing type one either continues to the parking spot or closes the keyboard.
                int length = homeLicenseOnePartThreeEditText.getText().toString().length();
                if (length == 2) {
                    // isShown is true only when the field and all its parents are visible, so a
                    // hidden spot field is skipped.
                    if (parkingSpotEditText.isShown()) {
                        parkingSpotEditText.requestFocus();
                    } else {
                        hideKeyboard(getActivity());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    // Builds the ticket vehicle from the locally saved entry.
    private void setupVehicle() {
        vehicle = new Vehicle();
        vehicle.setLicensePlate(entryVehicle.getLicensePlateFormatted());
        vehicle.setVehicleType(entryVehicle.getVehicleTypeId());
        vehicle.setVehicle(entryVehicle.getVehicleName());
        vehicle.setAdvancedRate(entryVehicle.isAdvancedRate());
        vehicle.setEntryDate(entryVehicle.getEntryDateFormat());
        vehicle.setSpaces(entryVehicle.getSpaces());
        vehicle.setEntryTime(entryVehicle.getEntryTime());
        vehicle.setTransactionState(entryVehicle.getTransactionStateId());
        vehicle.setHasOutstandingBalance(false);
    }

    /**
     * Passes the plate and entry date and time to photo registration. Finishing the host activity
     * means back navigation does not return to this form.
     */
    private void goToRegistrationPhoto(Vehicle vehicleRequest) {
        Intent registrationPhotoIntent = new Intent().setClass(getContext(), RegistrationPhotoActivity.class);
        registrationPhotoIntent.putExtra("license", vehicleRequest.getLicensePlate());
        registrationPhotoIntent.putExtra("entry_date", vehicleRequest.getEntryDate());
        registrationPhotoIntent.putExtra("entry_time", vehicleRequest.getEntryTime());
        startActivity(registrationPhotoIntent);
        getActivity().finish();
    }

    /**
     * Tells barrier control the flow type: 3 for entry payment, 1 otherwise. The host activity is
     * finished afterwards.
     */
    private void goToBarrierControl() {
        Log.w(TAG, "Adentro 3");
        Configuration currentConfiguration = Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(getContext()));
        Intent barrierControlIntent = new Intent().setClass(getContext(), BarrierControlActivity.class);
        if (currentConfiguration.isEntryPayment()) {
            barrierControlIntent.putExtra("type", 3);
        } else {
            barrierControlIntent.putExtra("type", 1);
        }
        startActivity(barrierControlIntent);
        getActivity().finish();
    }

    /**
     * Unlike the other two navigations, this one leaves the host activity running underneath.
     */
    private void goToPaymentValidation(String token) {
        Intent paymentValidationIntent = new Intent().setClass(getContext(), PaymentValidationActivity.class);
        paymentValidationIntent.putExtra("token_payment", token);
        paymentValidationIntent.putExtra("license", this.license);
        startActivity(paymentValidationIntent);
    }

    /**
     * Fills the form from an outside plate string. The string is split on hyphens before posting,
     * and runOnUiThread lets callers on other threads use this method. Three parts fill type one;
     * anything else goes into the free field. For example, "AB-CD-12" fills type one, while
     * "ABC-123" goes whole into the free field.
     */
    public void setLicensePlate(String license_plate) {
        final String[] license_parts = license_plate.split("-");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (license_parts.length == 3) {
                    homeLicenseOnePartOneEditText.setText(license_parts[0]);
                    homeLicenseOnePartTwoEditText.setText(license_parts[1]);
                    homeLicenseOnePartThreeEditText.setText(license_parts[2]);
                } else {
                    homeLicenseOneFreeEditText.setText(license_plate);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. The null check on the
     * input manager skips the call when the service is unavailable.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
