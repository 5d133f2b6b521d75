/*
 * Records a vehicle entry with a hand-picked date, time and ticket number, sends it to the web
 * service, then hands the saved vehicle to FastExitActivity and prints the ticket that activity
 * returns. onCreate wires the views in a fixed order. The vehicle type comes either from three
 * icon buttons or from a minus/plus stepper over the configured size labels, and both paths end in
 * setTypeVehicleEntry, which sets the code that is sent. The entry button runs a printer check,
 * then the chain attemptDateTime, attemptTicket, attemptTypeVehicle, saveEntryVehicle. The fields
 * vehicle, typeCount, typeVehicle and retryCount carry state between these steps and the
 * asynchronous callbacks.
 */
package cl.galvitec.parkingapp.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on helpers reached through MainActivity, such as goToHome, logout, getRobotoBold,
 * isTelpoPos and getPrinterInfo; this class adds the entry form, its drawer menu and the print
 * flow.
 */
public class FastEntryActivity extends MainActivity {

    //region VARIABLES
    private RelativeLayout mainMenuFooterRelativeLayout;

    private TextView mainMenuHeaderUserNameTextView;

    private DrawerLayout mainMenuDrawerLayout;
    private ListView mainMenuListView;

    private LinearLayout fastEntryVehicleTypeLinearLayout;
    private LinearLayout fastEntryVehicleTypeIconLinearLayout;
    private Button fastEntryTypeNumberLessButton;
    private Button fastEntryTypeNumberMoreButton;

    private ImageButton fastEntryTypeIconMotoImageButton;
    private ImageButton fastEntryTypeIconCarImageButton;
    private ImageButton fastEntryTypeIconTruckImageButton;

    private ImageButton fastEntryPrintImageButton;

    private TextView fastEntryDateTextView;
    private TextView fastEntryTimeTextView;
    private EditText fastEntryTypeNumberEditText;
    private EditText fastEntryTicketEditText;
    private Button fastEntryVehicleEntryButton;
    private Button fastEntryClearButton;
    private Button fastEntryOCRButton;

    private ProgressDialog fastEntryProgressDialog;
    //endregion

    private Vehicle vehicle;

    /**
     * Held as a field so the anonymous listeners and Retrofit callbacks can pass the activity as a
     * Context without writing FastEntryActivity.this.
     */
    Context mContext = this;

    /**
     * Vehicle type code sent to the server: 1 for the half-space label up to 11 for the tenth
     * size, or 0 from the default branch of setTypeVehicleEntry; attemptTypeVehicle only accepts 1
     * to 11.
     */
    private int typeVehicle;
    /**
     * Index into types for the stepper. It starts at 1, the "1x" label, which setTypeVehicleEntry
     * maps to code 2, so types must hold at least two labels and the configured maximum parking
     * size must be at least 1.
     */
    private int typeCount = 1;

    private String vehicleName;
    private String spaces;
    /**
     * Label shown in the stepper's read-only field; every write takes it from types[typeCount].
     */
    private String typeVehicleNumber = "";

    //region CONSTANTS
    private String[] types;
    /**
     * Every size label in order; index i maps through setTypeVehicleEntry to code i + 1.
     * setupVehicleTypes copies a prefix of it, so a configured maximum above 10 would run past its
     * eleven entries and throw ArrayIndexOutOfBoundsException.
     */
    private String[] alltypes = new String[]{"1/2x", "1x", "2x","3x","4x","5x", "6x","7x","8x","9x" , "10x"};

    /**
     * Counts failed sends already retried; shared across saveEntryVehicle calls and reset to 0 on
     * any response and after giving up.
     */
    int retryCount;
    /**
     * With 1, a failed send is retried once, so at most two requests go out per press of the entry
     * button.
     */
    private final int retryAttempts = 1;

    /**
     * Request codes that let onActivityResult tell the OCR photo result from the fast-exit result.
     */
    private final int CAMERA_CODE = 202;
    private final int FAST_EXIT_CODE = 303;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_fast_entry);

        // Order matters: setupContentView must bind views before anything writes to them,
        // setupVehicleTypes must fill types before setupInitialState and setupTypeButtons index
        // it, and setupMenuListAdapter assigns mainMenuListView, which setupDrawerLayout then
        // needs to attach the item listener.
        setupToolbar();
        setupContentView();
        setupVehicleTypes();
        setupInitialState();
        setupTypeButtons();
        setupFontFamily();
        setupMenuListAdapter();
        setupDrawerLayout();
        setupOnClickListener();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // The home button shows the menu icon set in setupToolbar, so a press opens the drawer
            // instead of navigating up.
            case android.R.id.home:
                this.mainMenuDrawerLayout.openDrawer(Gravity.START);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void setupOnClickListener(){

        fastEntryVehicleEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupEntryButton();
            }
        });

        fastEntryClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearVehicleEntry();
            }
        });

        fastEntryPrintImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prints the vehicle kept from the last successful save or fast-exit result.
                printTicket(vehicle);
            }
        });
        // Starts disabled because there is no saved vehicle yet; saveEntryVehicle enables it on
        // success and clearVehicleEntry disables it again while setting vehicle to null.
        fastEntryPrintImageButton.setEnabled(false);

        fastEntryDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fragment is given the TextView before show, because onDateSet writes
                // straight into that view.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setDateTextView(fastEntryDateTextView);
                newFragment.show(getSupportFragmentManager(), "spinnerDatePicker");

            }
        });

        fastEntryTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern as the date picker: onTimeSet writes the chosen time into the view
                // passed here.
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setTimeTextView(fastEntryTimeTextView);
                newFragment.show(getSupportFragmentManager(), "spinnerTimePicker");
            }
        });

        fastEntryOCRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OCRPhotoActivity is started for a result; onActivityResult copies its date, time
                // and ticket extras into the form.
                Intent intent = new Intent().setClass(mContext, OCRPhotoActivity.class);
                startActivityForResult(intent, CAMERA_CODE);
            }
        });
        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the drawer before calling logout.
                mainMenuDrawerLayout.closeDrawer(Gravity.START);
                logout();
            }
        });

    }

    private void setupToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Salida Rápida");
            // Home-as-up is enabled but drawn with the menu icon, and onOptionsItemSelected treats
            // that press as opening the drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            //noinspection deprecation
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }

    }

    private void setupContentView() {

        // Binds every view used later; the date and time fields are TextViews found under EditText
        // ids and are filled through the picker dialogs or the OCR result.
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);

        fastEntryDateTextView = findViewById(R.id.fastEntryDateEditText);
        fastEntryTimeTextView = findViewById(R.id.fastEntryTimeEditText);

        fastEntryTypeNumberLessButton = findViewById(R.id.fastEntryTypeNumberLessButton);
        fastEntryTypeNumberMoreButton = findViewById(R.id.fastEntryTypeNumberMoreButton);

        fastEntryTypeNumberEditText = findViewById(R.id.fastEntryTypeNumberEditText);
            // The stepper field is disabled so its value only changes through the minus and plus
            // buttons, which keep it equal to types[typeCount].
            if (fastEntryTypeNumberEditText != null) {
                fastEntryTypeNumberEditText.setEnabled(false);
            }

        fastEntryVehicleEntryButton = findViewById(R.id.fastEntryVehicleEntryButton);
        fastEntryClearButton = findViewById(R.id.fastEntryClearButton);

        fastEntryPrintImageButton = (ImageButton)findViewById(R.id.fastEntryPrintImageButton);

        fastEntryVehicleTypeLinearLayout = findViewById(R.id.fastEntryVehicleTypeLinearLayout);

        fastEntryVehicleTypeIconLinearLayout = findViewById(R.id.fastEntryVehicleTypeIconLinearLayout);
        fastEntryTypeIconMotoImageButton = findViewById(R.id.fastEntryTypeIconMotoImageButton);
        fastEntryTypeIconCarImageButton = findViewById(R.id.fastEntryTypeIconCarImageButton);
        fastEntryTypeIconTruckImageButton = findViewById(R.id.fastEntryTypeIconTruckImageButton);

        fastEntryTicketEditText = findViewById(R.id.fastEntryTicketEditText);

        fastEntryOCRButton = findViewById(R.id.fastEntryOCRButton);

    }

    protected void setupInitialState(){

        // One progress dialog is created here and reused by saveEntryVehicle, which changes its
        // message before each send.
        fastEntryProgressDialog = LoadingDialog.create(mContext, "Cargando Información...");

        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), FastEntryActivity.this);

        // Looks up the logged-in user by the stored id to show the first and last name, joined by
        // a space, in the drawer header.
        User navUser = User.findById(User.class, UserPreferenceUtility.getUserId(FastEntryActivity.this));
        mainMenuHeaderUserNameTextView.setText(navUser.getFirstName().concat(" ").concat(navUser.getLastName()));

        // In icon mode the car is preselected (code 2); in stepper mode typeCount 1 gives the same
        // code, so both modes start on the car.
        if(UserPreferenceUtility.isTypeIconSelector(FastEntryActivity.this)){

            setTypeVehicleEntry(1);
            fastEntryTypeIconCarImageButton.setActivated(true);
        }else{

            typeVehicleNumber = types[typeCount];
            fastEntryTypeNumberEditText.setText(typeVehicleNumber);
            setTypeVehicleEntry(typeCount);
        }

        // Only the date is prefilled, as today in dd/MM/yyyy; the time stays empty, so the time
        // must be picked or supplied by the OCR result before a send can go out.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String formattedDate = dateFormat.format(c.getTime());
        fastEntryDateTextView.setText(formattedDate);

        // Exactly one selector is visible; the other is INVISIBLE rather than GONE, so it still
        // takes its space in the layout.
        if(UserPreferenceUtility.isTypeIconSelector(FastEntryActivity.this)){
            fastEntryVehicleTypeIconLinearLayout.setVisibility(View.VISIBLE);
            fastEntryVehicleTypeLinearLayout.setVisibility(View.INVISIBLE);
        }else{
            fastEntryVehicleTypeLinearLayout.setVisibility(View.VISIBLE);
            fastEntryVehicleTypeIconLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setupFontFamily() {
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
    }

    protected void setupVehicleTypes(){

        // Reads the active configuration by the stored id; getMaxParkingSize bounds both this
        // array and the plus button.
        Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));

        // Keeps labels 0 to max inclusive. Example: a maximum of 3 gives {"1/2x", "1x", "2x",
        // "3x"}, so typeCount can range up to 3.
        int totalTypes = conf.getMaxParkingSize() + 1;
        types = new String[totalTypes];

        for (int i  = 0; i < totalTypes; i++){
            types[i] = alltypes[i];
        }

    }

    private void setupMenuListAdapter() {

        mainMenuListView = findViewById(R.id.mainMenuListView);

        // The drawer items come from MainMenu.getOptionsData for the current configuration; the
        // positions handled in setupMenuListView follow this list's order.
        Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));

        MainMenuListAdapter mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(conf));
        mainMenuListView.setAdapter(mainMenuListAdapter);

    }

    private void setupDrawerLayout() {

        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        // The item listener is attached only when setupMenuListAdapter has already bound the list.
        if (mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }

    }

    private void setupMenuListView(ListView listView) {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                // Each position from 0 to 9 opens a screen through an inherited helper and closes
                // the drawer; position 10 only closes it, and any other position does nothing.
                if (position == 0) {
                    goToHome(FastEntryActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 1) {
                    goToEscapedActivity(FastEntryActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 2) {
                    goToSearchActivity(FastEntryActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 3) {
                    goToPendingBalanceActivity(FastEntryActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 4) {
                    goToAssistanceActivity(FastEntryActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 5) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToPrinterActivity(FastEntryActivity.this);
                } else if (position == 6) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToConfiguration(FastEntryActivity.this);
                } else if (position == 7) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToReport(FastEntryActivity.this);
                }
                else if (position == 8) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToSubscription(FastEntryActivity.this);
                }
                else if (position == 9) {
                    goToQrCharge(FastEntryActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if (position == 10) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }

            }
        });

    }

    /**
     * Maps a stepper index or icon choice to the server code and its display strings: index n
     * gives code n + 1. Example: 3 gives code 4, spaces "3x" and vehicleName "Camion 3x"; 0 gives
     * code 1 with "Moto"; an index outside 0 to 10 gives code 0, which attemptTypeVehicle rejects.
     */
    private void setTypeVehicleEntry(int type){

        switch(type){
            case 0:
                typeVehicle = 1;spaces = "1/2";vehicleName = "Moto";
                break;

            case 1:
                typeVehicle = 2;spaces = "1";vehicleName = "Auto";
                break;
            case 2:
                typeVehicle = 3;spaces = "2x";vehicleName = "Camion "+spaces;
                break;
            case 3:
                typeVehicle = 4;spaces = "3x";vehicleName = "Camion "+spaces;
                break;
            case 4:
                typeVehicle = 5;spaces = "4x";vehicleName = "Camion "+spaces;
                break;
            case 5:
                typeVehicle = 6;spaces = "5x";vehicleName = "Camion "+spaces;
                break;
            case 6:
                typeVehicle = 7;spaces = "6x";vehicleName = "Camion "+spaces;
                break;
            case 7:
                typeVehicle = 8;spaces = "7x";vehicleName = "Camion "+spaces;
                break;
            case 8:
                typeVehicle = 9;spaces = "8x";vehicleName = "Camion "+spaces;
                break;
            case 9:
                typeVehicle = 10;spaces = "9x";vehicleName = "Camion "+spaces;
                break;
            case 10:
                typeVehicle = 11;spaces = "10x";vehicleName = "Camion "+spaces;
                break;
            default:
                typeVehicle = 0; spaces = "0";
                break;

        }
    }

    public void setupTypeButtons(){


        // Shows the starting label in both modes, even when the stepper layout is hidden.
        typeVehicleNumber = types[typeCount];
        fastEntryTypeNumberEditText.setText(typeVehicleNumber);

        fastEntryTypeNumberLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The configuration is reread on each press, so settings saved elsewhere take
                // effect without reopening the screen.
                Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(mContext)));

                boolean isMotorcycle;
                isMotorcycle = conf.isMotorcycle();

                // Stepping from 1 down to index 0, the half-space label, is allowed only when
                // motorcycles are enabled; from 2 upward the step is always allowed. Example: with
                // motorcycles off, typeCount stops at 1.
                if ((typeCount == 1 && isMotorcycle) || typeCount >= 2){

                    typeCount--;
                    typeVehicleNumber = types[typeCount];
                    fastEntryTypeNumberEditText.setText(typeVehicleNumber);
                    setTypeVehicleEntry(typeCount);

                }

            }
        });

        fastEntryTypeNumberMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(mContext)));

                int maxParkingSize;
                maxParkingSize = conf.getMaxParkingSize();

                // Stops at the configured maximum, which is also the last index of types, so
                // types[typeCount] stays in range.
                if (typeCount < maxParkingSize){
                    typeCount++;
                    typeVehicleNumber = types[typeCount];
                    fastEntryTypeNumberEditText.setText(typeVehicleNumber);
                    setTypeVehicleEntry(typeCount);
                }
            }
        });

        fastEntryTypeIconMotoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(mContext)));

                boolean isMotorcycle;
                isMotorcycle = conf.isMotorcycle();

                // The motorcycle icon does nothing unless the configuration enables motorcycles,
                // leaving the current selection active.
                if (isMotorcycle){
                    fastEntryTypeIconMotoImageButton.setActivated(true);
                    fastEntryTypeIconCarImageButton.setActivated(false);
                    fastEntryTypeIconTruckImageButton.setActivated(false);
                    setTypeVehicleEntry(0);
                }
            }
        });

        fastEntryTypeIconCarImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fastEntryTypeIconMotoImageButton.setActivated(false);
                fastEntryTypeIconCarImageButton.setActivated(true);
                fastEntryTypeIconTruckImageButton.setActivated(false);
                // The car needs no configuration check and maps to code 2.
                setTypeVehicleEntry(1);
            }
        });

        fastEntryTypeIconTruckImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(mContext)));

                int maxParkingSize;
                maxParkingSize = conf.getMaxParkingSize();

                // The truck icon needs a maximum of at least 2 and picks index 2, code 3 ("2x");
                // larger sizes are reachable only through the stepper.
                if (maxParkingSize > 1){
                    fastEntryTypeIconMotoImageButton.setActivated(false);
                    fastEntryTypeIconCarImageButton.setActivated(false);
                    fastEntryTypeIconTruckImageButton.setActivated(true);
                    setTypeVehicleEntry(2);
                }
            }
        });

    }

    /**
     * Resets the form for a new entry: time and ticket are cleared while the date is kept, the
     * saved vehicle is dropped, and the selection returns to the car in both the icons and the
     * stepper. Entry is enabled again and printing disabled until the next save.
     */
    public void clearVehicleEntry() {

        fastEntryVehicleEntryButton.setEnabled(true);
        fastEntryPrintImageButton.setEnabled(false);

        fastEntryTimeTextView.setText("");
        fastEntryTicketEditText.setText("");

        this.vehicle = null;
        fastEntryTypeIconMotoImageButton.setActivated(false);
        fastEntryTypeIconCarImageButton.setActivated(true);
        fastEntryTypeIconTruckImageButton.setActivated(false);
        typeCount = 1;
        typeVehicleNumber = types[typeCount];
        fastEntryTypeNumberEditText.setText(typeVehicleNumber);
        setTypeVehicleEntry(typeCount);
    }

    public void setupEntryButton(){

        // When forced printing is on and neither a connected printer nor a Telpo POS is available,
        // the entry is not sent. The code only tries to open the saved Bluetooth printer and asks
        // the user to retry. Otherwise the checks run in order: date/time, then ticket, then
        // vehicle type, then save.
        if (User.findById(User.class, UserPreferenceUtility.getUserId(mContext)).isForcePrint() && !(Pos.POS_isConnected() || isTelpoPos())) {
            if (!PrintPreferenceUtility.getMacDevice().isEmpty()) {
                Pos.APP_Init(mContext);
                Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
                Toast.makeText(mContext, "Prueba Configurando la Impresora o intenta nuevamente", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mContext, "Debes configurar la impresora!", Toast.LENGTH_LONG).show();
            }

        }else{
            attemptDateTime();
        }

    }

    private void attemptTypeVehicle() {

        Log.e("TYPE_VEHICLE", "typeVehicle: "+typeVehicle);

        // Accepts codes 1 to 11, the range setTypeVehicleEntry produces for indexes 0 to 10; code
        // 0 from its default branch shows the dialog instead.
        if (typeVehicle > 0 && typeVehicle < 12){
            saveEntryVehicle();
        }else{
            HomeActivity.createEmptyDialog(mContext, "Debe seleccionar un vehículo").show();
        }

    }

    private void attemptDateTime() {

        if(fastEntryDateTextView.getText().equals("") || fastEntryTimeTextView.getText().equals("")){
            HomeActivity.createEmptyDialog(mContext, "Debe ingresar fecha y hora").show();
        }else{
            attemptTicket();
        }

    }

    private void attemptTicket() {

        // The ticket text is stored as the vehicle's license plate in saveEntryVehicle, so an
        // empty value stops the chain here.
        if (fastEntryTicketEditText.getText().toString().isEmpty()){
            HomeActivity.createEmptyDialog(mContext, "Debe ingresar numero de ticket").show();
        }else{
            attemptTypeVehicle();
        }

    }

    private void saveEntryVehicle() {

        fastEntryProgressDialog.setMessage("Enviando datos...");
        fastEntryProgressDialog.show();


        // A fresh Vehicle is built from the form on each call, so a retry resends the current
        // field values.
        vehicle = new Vehicle();
        vehicle.setVehicleType( typeVehicle );
        // The entry date is the date text, one space and the time text, such as a dd/MM/yyyy date
        // followed by "14:05".
        String dateString = fastEntryDateTextView.getText().toString() + " " + fastEntryTimeTextView.getText().toString();
        vehicle.setEntryDate(dateString);
        vehicle.setLicensePlate(fastEntryTicketEditText.getText().toString());

        WebService service = new WebService();
        // Sent with the stored access token and the device id; the call runs asynchronously and
        // its callback updates the form.
        Call<Vehicle> call = service.createEndPoint().vehicleFastEntry(
                UserPreferenceUtility.getSingleAccessToken(mContext),
                TelephoneUtility.getDeviceId(mContext),
                vehicle);

        call.enqueue(new retrofit2.Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {

                // Any response, success or error, ends the retry sequence.
                retryCount = 0;
                fastEntryProgressDialog.dismiss();

                if (response.isSuccessful()) {

                    // The server's vehicle replaces the local one, so the id and formatted total
                    // passed to FastExitActivity come from the response.
                    vehicle = response.body();
                    goToFastExitActivity();
                    // Printing is enabled only after a successful save; the printer button then
                    // prints this server vehicle.
                    fastEntryPrintImageButton.setEnabled(true);

                } else {
                    // A 401 shows the parsed message and hands the code to authorizedOrLogout;
                    // other error codes only show the parsed message in a dialog.
                    if (response.code() == 401) {
                        APIError error = ErrorUtility.parseError(response);
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        HomeActivity.authorizedOrLogout(response.code(), mContext);
                    } else {
                        APIError error = ErrorUtility.parseError(response);
                        new ResponseDialog().dialogError(mContext, error.getMessage()).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {

                // Trace with retryAttempts 1: the first failure sees 0, resends and raises the
                // count to 1 before the next callback can arrive; the second failure sees 1, shows
                // the error and resets the count to 0.
                if (retryCount < retryAttempts) {

                    fastEntryProgressDialog.dismiss();
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    saveEntryVehicle();

                    retryCount ++;

                }else{
                    fastEntryProgressDialog.dismiss();
                    new ResponseDialog().dialogError(mContext, t.getLocalizedMessage()).show();
                    retryCount = 0;
                }
            }
        });

    }

    private void printTicket(Vehicle vehicle) {

        User user = User.findById(User.class, UserPreferenceUtility.getUserId(mContext));
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        // Disables new entries while keeping printing enabled, so after a print the form needs
        // clearVehicleEntry before another entry can be sent.
        fastEntryPrintImageButton.setEnabled(true);
        fastEntryVehicleEntryButton.setEnabled(false);

        // Uses the physical printer path when printing is forced or a POS connection, Telpo device
        // or printer info is available; the data, QR and image come from the server's vehicle.
        if (user.isForcePrint() ||
                Pos.POS_isConnected() ||
                isTelpoPos() ||
                getPrinterInfo() != null) {

            PrintedTicketUtility.printGenericTicket(vehicle.getData(), vehicle.getQr(), vehicle.getPng(), mContext);
            PrintedTicketUtility.printAdvertisement(configuration, mContext);
            PrintedTicketUtility.open_drawer();
            PrintedTicketUtility.print_and_cut_paper();

        }

        // The on-screen ticket is shown when the user prefers it or when no printer path applies,
        // so at least one of the two branches runs and both can run together.
        if (UserPreferenceUtility.isPrintOnScreen(mContext) ||
                        !(user.isForcePrint() ||
                        Pos.POS_isConnected() ||
                        isTelpoPos() ||
                        getPrinterInfo() != null)) {

            PrintedTicketUtility.printScreenInvoiceTicket(vehicle, mContext);

        }

    }

    private void goToFastExitActivity() {

        // FastExitActivity gets the saved vehicle's id and formatted total and is started for a
        // result; onActivityResult prints the vehicle it returns.
        Intent intent = new Intent(this, FastExitActivity.class);
        intent.putExtra("id", vehicle.getId());
        intent.putExtra("amount", vehicle.getTotalFormatted());
        startActivityForResult(intent, FAST_EXIT_CODE);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        // A cancelled result leaves the form untouched.
        if (resultCode == RESULT_CANCELED ) {
            //Do nothing
        } else if (resultCode == RESULT_OK) {
            // The OCR result overwrites ticket, time and date, so the user can press entry without
            // typing them.
            if (requestCode == CAMERA_CODE) {

                String date = data.getStringExtra("date");
                String time = data.getStringExtra("time");
                String ticket = data.getStringExtra("ticket");

                fastEntryTicketEditText.setText(ticket);
                fastEntryTimeTextView.setText(time);
                fastEntryDateTextView.setText(date);
            }
            // The fast-exit result replaces the held vehicle with the parcel it returns and prints
            // it straight away.
            if (requestCode == FAST_EXIT_CODE){
                vehicle = data.getParcelableExtra("vehicle");
                printTicket(vehicle);
            }
        }

        // Passed on to the superclass after both request codes are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }



    //region CALENDAR CLASS
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

        /**
         * Target view set by setTimeTextView before the dialog is shown; onTimeSet writes into it.
         */
        TextView timeTextView;

        public void setTimeTextView(TextView timeTextView) {
            this.timeTextView = timeTextView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            // The dialog opens at the current time and follows the device's 24-hour setting.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Zero-pads both parts into HH:mm; for example hour 9 and minute 5 become "09:05".
            timeTextView.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        TextView dateTextView;

        public void setDateTextView(TextView dateTextView) {
            this.dateTextView = dateTextView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            // Opens at today's date; the month is zero-based, as both Calendar and
            // DatePickerDialog expect.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(),this,year,month,day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day){

            Calendar calendar = Calendar.getInstance();
            // The picker's zero-based month goes straight into Calendar.set, which also uses
            // zero-based months, and the result is formatted dd/MM/yyyy to match the default set
            // in setupInitialState. Example: month 0, day 7 gives "07/01/" followed by the year.
            calendar.set(year,month,day);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String formattedDate = dateFormat.format(calendar.getTime());

            dateTextView.setText(formattedDate);

        }


    }
    //endregion

}
