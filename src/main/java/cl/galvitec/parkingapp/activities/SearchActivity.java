/*
 * Lets an operator look up parking records by licence plate, open one record in a detail dialog,
 * charge its exit and print entry or exit tickets. A search starts when the plate fields are
 * checked in a fixed chain (type one, then two, then three, then free text) that leaves the joined
 * plate in license. setupVehicleSearch then runs either a local database query or a web service
 * call, depending on the company's offline flag, and both fill vehicles and rebind the list.
 * Tapping a row stores its index and object, copies it into vehicleExitData and builds the dialog;
 * that row must be chosen before any dialog button is used. After a charge, changeButtonState and
 * changeTableItemState write the result back into the chosen row and the dialog. One retry counter
 * is shared by the three network calls.
 */
package cl.galvitec.parkingapp.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.adapters.VehicleSearchListAdapter;
import cl.galvitec.parkingapp.api.ApiClient;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.Search;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.tasks.UpdateVehicleTask;
import cl.galvitec.parkingapp.utilities.ChargeUtility;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.qs.helper.printer.PrintService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds on MainActivity and calls its navigation helpers, createEmptyDialog, logout,
 * getRobotoBold and printer checks, so this screen keeps the same drawer menu and dialog style as
 * the other screens.
 */
public class SearchActivity extends MainActivity {

    /**
     * One loading dialog is reused by the local search, the online search and every charge. Each
     * caller sets its own message before calling show, so the text always matches the running
     * action.
     */
    ProgressDialog searchProgressDialog;
    /**
     * Printer service handed to the offline ticket builders (PrintedTicketUtility.printEntryTicket
     * and printInvoice); the online print paths do not use it.
     */
    PrintService ps = new PrintService();
    /**
     * Used only by saveEntryVehicle to show error messages; the other network calls use
     * createEmptyDialog instead.
     */
    ResponseDialog responseDialog = new ResponseDialog();

    ListView mainMenuListView;
    DrawerLayout mainMenuDrawerLayout;
    MainMenuListAdapter mainMenuListAdapter;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    RelativeLayout mainMenuFooterRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;

    /**
     * The four plate input groups below match company plate types 0 to 3 in setupInitialState: 0
     * is the free field, 1 is type one, 2 is type two and 3 is type three.
     */
    RelativeLayout searchLicenseRelativeLayout;
    LinearLayout searchLicenseTypeOneFreeLinearLayout;
    LinearLayout searchLicenseTypeOneLinearLayout;
    EditText searchLicenseOnePartOneEditText;
    EditText searchLicenseOnePartTwoEditText;
    EditText searchLicenseOnePartThreeEditText;
    EditText searchLicenseOneFreeEditText;

    LinearLayout searchLicenseTypeTwoLinearLayout;
    EditText searchLicenseTwoPartOneEditText;
    EditText searchLicenseTwoPartTwoEditText;

    LinearLayout searchLicenseTypeThreeLinearLayout;
    EditText searchLicenseThreePartOneEditText;
    EditText searchLicenseThreePartTwoEditText;
    EditText searchLicenseThreePartThreeEditText;

    ListView searchLicenseListView;

    Button searchVehicleButton;
    Button searchClearButton;

    /**
     * These detail views are found again each time a row is tapped. They always point at the most
     * recently built dialog, and that is the dialog changeButtonState updates after a charge.
     */
    TextView vehicleDetailLicenseTextView;
    TextView vehicleDetailTypeTextView;
    TextView vehicleDetailSpaceTextView;
    TextView vehicleDetailDateEntryTextView;
    TextView vehicleDetailTimeEntryTextView;
    TextView vehicleDetailDateExitTextView;
    TextView vehicleDetailTimeExitTextView;
    Button vehicleDetailPrintButton;
    Button vehicleDetailExitSearchButton;
    Button vehicleDetailExitPrintSearchButton;

    /**
     * Entry-ticket data built by setupVehicle from the chosen row just before printEntryTicket
     * reads it. It stays null until the print button has been used once without entry payment.
     */
    Vehicle vehicle;
    /**
     * Starts as a copy of the chosen row (cloneVehicleSearch). A charge replaces it with the
     * server response or the converted local charge, and the reprint button prints whatever it
     * holds at click time.
     */
    Vehicle vehicleExitData;
    /**
     * Result of the last local charge from ChargeUtility.generateCharge;
     * setupEntryVehicleToVehicleExitData converts it into vehicleExitData.
     */
    EntryVehicle entryVehicle;
    /**
     * The Search object taken from vehicles for the tapped row. It is the same object the list
     * holds, so changeButtonState's writes to it also change that row.
     */
    Search vehicleSearch;
    /**
     * Index of the tapped row in vehicles. changeTableItemState writes the charge result back at
     * this index, so it must still be in range of the current list when a charge finishes.
     */
    int globalPositionItem;

    /**
     * Plate text built by the attemptLicenseType methods, with parts joined by "-"; the online
     * and offline searches both use it as is.
     */
    String license = "";
    /**
     * Backing list for the result adapter. The local search replaces it with a new list, while the
     * online search clears and refills the same list.
     */
    ArrayList<Search> vehicles = new ArrayList<>();

    /**
     * Shared by vehicleSearch, chargeVehicleExit and saveEntryVehicle. Any response to any of them
     * resets it to 0, and a failure raises it before the next callback can run.
     */
    private int retryCount = 0;
    /**
     * Number of retries after the first failed call. With 10, a call that keeps failing is sent 11
     * times before the error dialog appears: retryCount runs 0 to 9 on retries, and the failure
     * seen at 10 shows the dialog.
     */
    private final int retryAttempts = 10;

    /**
     * The setup order matters. setupContentView must run before setupInitialState,
     * setupFontFamily, setupOnClickListener and listenLicenseEditText, which all use the bound
     * fields. setupMenuListAdapter must run before setupDrawerLayout, because it assigns
     * mainMenuListView, which setupDrawerLayout checks for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setupToolbar();
        setupContentView();
        setupInitialState();
        setupFontFamily();
        setupMenuListAdapter();
        setupDrawerLayout();
        setupOnClickListener();
        listenLicenseEditText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    /**
     * The home button, shown as a menu icon by setupToolbar, opens the drawer. The scanner item
     * does not start the scanner directly; it first goes through the camera permission check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.scanner_license_menu:
                checkCameraPermission();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies a plate stored in the vehicle-search preference, then empties the preference so each
     * stored plate fills the fields only once. For the country "Chile" the stored text goes as is
     * into the free field; for any other country it is split across the type-two or type-three
     * fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        String vehicleSearchLicense = UserPreferenceUtility.getVehicleSearch(SearchActivity.this);
        if(UserPreferenceUtility.getCompanyCountry(SearchActivity.this).equals("Chile")) {
            if (!vehicleSearchLicense.isEmpty()) {
                searchLicenseOneFreeEditText.setText(vehicleSearchLicense);
                UserPreferenceUtility.setVehicleSearch("", SearchActivity.this);
            }
        } else {
            if (!vehicleSearchLicense.isEmpty()) {
                // Dashes are dropped so the length test counts only plate characters; for example
                // "ABC-123" becomes "ABC123", six characters long.
                vehicleSearchLicense = vehicleSearchLicense.replace("-", "");
                // Six characters fill the two type-two fields 3 and 3 ("ABC123" becomes "ABC" and
                // "123") and empty the type-three fields, so the search chain does not pick up an
                // older type-three plate.
                if(vehicleSearchLicense.length()==6) {
                    searchLicenseTwoPartOneEditText.setText(vehicleSearchLicense.substring(0, 3));
                    searchLicenseTwoPartTwoEditText.setText(vehicleSearchLicense.substring(3, 6));
                    searchLicenseThreePartOneEditText.setText("");
                    searchLicenseThreePartTwoEditText.setText("");
                    searchLicenseThreePartThreeEditText.setText("");
                    UserPreferenceUtility.setVehicleSearch("", SearchActivity.this);
                }else{
                    // Any other length is split 2, 3 and 2 into the type-three fields: "AB123CD"
                    // becomes "AB", "123" and "CD". Characters past the seventh are dropped, and
                    // the type-two fields are emptied.
                    searchLicenseTwoPartOneEditText.setText("");
                    searchLicenseTwoPartTwoEditText.setText("");
                    // A code shorter than seven characters fills the fields only as far as it goes.
                    int length = vehicleSearchLicense.length();
                    searchLicenseThreePartOneEditText.setText(vehicleSearchLicense.substring(0, Math.min(2, length)));
                    searchLicenseThreePartTwoEditText.setText(vehicleSearchLicense.substring(Math.min(2, length), Math.min(5, length)));
                    searchLicenseThreePartThreeEditText.setText(vehicleSearchLicense.substring(Math.min(5, length), Math.min(7, length)));
                    UserPreferenceUtility.setVehicleSearch("", SearchActivity.this);
                }
            }
        }
    }

    /**
     * Sets a white title and replaces the up arrow with the menu icon. android.R.id.home then
     * reaches onOptionsItemSelected, which opens the drawer.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("Búsqueda");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    /**
     * Binds every search-screen view to its field. Nothing here touches the detail dialog views,
     * which are bound per dialog in setupVehicleDetailDialog.
     */
    private void setupContentView() {
        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);

        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);

        searchLicenseRelativeLayout = findViewById(R.id.searchLicenseRelativeLayout);

        searchLicenseTypeOneLinearLayout = findViewById(R.id.searchLicenseTypeOneLinearLayout);
        searchLicenseTypeOneFreeLinearLayout = findViewById(R.id.searchLicenseTypeOneFreeLinearLayout);
        searchLicenseOnePartOneEditText = findViewById(R.id.searchLicenseOnePartOneEditText);
        searchLicenseOnePartTwoEditText = findViewById(R.id.searchLicenseOnePartTwoEditText);
        searchLicenseOnePartThreeEditText = findViewById(R.id.searchLicenseOnePartThreeEditText);
        searchLicenseOneFreeEditText = findViewById(R.id.searchLicenseOneFreeEditText);

        searchLicenseTypeTwoLinearLayout = findViewById(R.id.searchLicenseTypeTwoLinearLayout);
        searchLicenseTwoPartOneEditText = findViewById(R.id.searchLicenseTwoPartOneEditText);
        searchLicenseTwoPartTwoEditText = findViewById(R.id.searchLicenseTwoPartTwoEditText);

        searchLicenseTypeThreeLinearLayout = findViewById(R.id.searchLicenseTypeThreeLinearLayout);
        searchLicenseThreePartOneEditText = findViewById(R.id.searchLicenseThreePartOneEditText);
        searchLicenseThreePartTwoEditText = findViewById(R.id.searchLicenseThreePartTwoEditText);
        searchLicenseThreePartThreeEditText = findViewById(R.id.searchLicenseThreePartThreeEditText);

        searchLicenseListView = findViewById(R.id.searchLicenseListView);

        searchVehicleButton = findViewById(R.id.searchVehicleButton);
        searchClearButton = findViewById(R.id.searchClearButton);
    }

    /**
     * Loads the signed-in user and company from the ids stored in preferences, shows the user's
     * full name in the drawer header, and shows only the plate input groups whose type number is
     * in the company's licensePlateTypes list.
     */
    protected void setupInitialState() {
        searchProgressDialog = LoadingDialog.create(this, "Cargando Información...");
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(SearchActivity.this));
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
        List<Integer> types = company.getLicensePlateTypes();

        // Maps each type number to its layout so the loop below can switch visibility by number
        // instead of naming each group.
        SparseArray<LinearLayout> sparseArray = new SparseArray<LinearLayout>();
        sparseArray.put(0, searchLicenseTypeOneFreeLinearLayout);
        sparseArray.put(1, searchLicenseTypeOneLinearLayout);
        sparseArray.put(2, searchLicenseTypeTwoLinearLayout);
        sparseArray.put(3, searchLicenseTypeThreeLinearLayout);

        // Covers types 0 to 3. For example, types [0, 2] show the free and type-two groups and
        // hide types one and three. Hidden groups use INVISIBLE, so they keep their space in the
        // layout, and their fields are still read by the validation chain.
        for (int i=0;i <=3; i++){
            if(types.contains(i)){
                sparseArray.get(i).setVisibility(View.VISIBLE);
            } else {
                sparseArray.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupFontFamily() {
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
    }

    /**
     * Binds the drawer list and fills it with the options MainMenu builds from the stored
     * configuration; the click positions in setupMenuListView depend on that order.
     */
    private void setupMenuListAdapter() {
        mainMenuListView = findViewById(R.id.mainMenuListView);
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter(mainMenuListAdapter);
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        if(mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }
    }

    /**
     * Maps drawer positions 0 to 10 to screens. Position 2 only closes the drawer and opens
     * nothing, and any position above 10 does nothing. Depending on the branch, the drawer is
     * closed either before or after the navigation call.
     */
    private void setupMenuListView(ListView mainMenuListView) {
        mainMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    goToHome(SearchActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 1) {
                    goToEscapedActivity(SearchActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 2) {
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 3) {
                    goToPendingBalanceActivity(SearchActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }else if(i == 4) {
                    goToAssistanceActivity(SearchActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }else if(i == 5) {
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                    goToPrinterActivity(SearchActivity.this);
                } else if(i == 6) {
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                    goToConfiguration(SearchActivity.this);
                } else if(i == 7) {
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                    goToReport(SearchActivity.this);
                } else if(i == 8) {
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                    goToSubscription(SearchActivity.this);
                } else if(i == 9) {
                    goToQrCharge(SearchActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 10) {
                    goToFastEntry(SearchActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    private void setupOnClickListener() {
        // Every search starts at type one. If that fails, the chain falls through type two and
        // type three and ends at the free field.
        searchVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLicenseTypeOne();
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });

        // Closes the drawer before logging out, so the drawer is not left open.
        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                SearchActivity.this.logout();
            }
        });
    }

    /**
     * Accepts type one when parts one and two are each exactly two characters; part three is never
     * checked and may be empty. For example "AB", "CD" and "12" give "AB-CD-12", and "AB", "CD"
     * and "" give "AB-CD-". On failure control passes to type two.
     */
    private void attemptLicenseTypeOne(){
        boolean hasError = false;
        if(searchLicenseOnePartOneEditText.getText().toString().isEmpty() || searchLicenseOnePartOneEditText.getText().toString().length()!=2 || searchLicenseOnePartTwoEditText.getText().toString().isEmpty() || searchLicenseOnePartTwoEditText.getText().toString().length()!=2){
            hasError = true;
        }
        if(hasError) {
            attemptLicenseTypeTwo();
        } else {
            license = searchLicenseOnePartOneEditText.getText().toString().concat("-").concat(searchLicenseOnePartTwoEditText.getText().toString()).concat("-").concat(searchLicenseOnePartThreeEditText.getText().toString());
            setupVehicleSearch();
        }
    }

    /**
     * Last step of the chain. Empty text shows an error and starts no search; any other text
     * becomes license exactly as typed, with no dashes added.
     */
    private void attemptLicenseTypeFree(){
        if(searchLicenseOneFreeEditText.getText().toString().isEmpty()){
            HomeActivity.createEmptyDialog(SearchActivity.this, "Debe ingresar una patente válida").show();
        } else {
            license = searchLicenseOneFreeEditText.getText().toString();
            setupVehicleSearch();
        }
    }

    /**
     * Accepts type two when part one is exactly three characters; part two is not checked. For
     * example "ABC" and "123" give "ABC-123". On failure control passes to type three.
     */
    private void attemptLicenseTypeTwo(){
        boolean hasError = false;
        if(searchLicenseTwoPartOneEditText.getText().toString().isEmpty() || searchLicenseTwoPartOneEditText.getText().toString().length()!=3){
            hasError = true;
        }
        if(hasError) {
            attemptLicenseTypeThree();
        } else {
            license = searchLicenseTwoPartOneEditText.getText().toString().concat("-").concat(searchLicenseTwoPartTwoEditText.getText().toString());
            setupVehicleSearch();
        }
    }

    /**
     * Accepts type three when part one has two characters and part two has three; part three is
     * not checked. For example "AB", "123" and "CD" give "AB-123-CD". On failure the free field is
     * tried.
     */
    private void attemptLicenseTypeThree(){
        boolean hasError = false;
        if(searchLicenseThreePartOneEditText.getText().toString().isEmpty() || searchLicenseThreePartOneEditText.getText().toString().length()!=2 ||
                searchLicenseThreePartTwoEditText.getText().toString().isEmpty() || searchLicenseThreePartTwoEditText.getText().toString().length()!=3){
            hasError = true;
        }
        if(hasError) {
            attemptLicenseTypeFree();
        } else {
            license = searchLicenseThreePartOneEditText.getText().toString().concat("-").concat(searchLicenseThreePartTwoEditText.getText().toString()).concat("-").concat(searchLicenseThreePartThreeEditText.getText().toString());
            setupVehicleSearch();
        }
    }

    /**
     * Reads the company's offline flag at search time, so a change to the stored company affects
     * the next search without restarting the screen.
     */
    private void setupVehicleSearch(){
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
        if(company.isOffline()) {
            localVehicleSearch();
        } else {
            vehicleSearch();
        }
    }

    /**
     * The local search runs on the calling thread, so the progress dialog is shown and dismissed
     * around work that has already finished by the time the screen redraws.
     */
    private void localVehicleSearch(){
        searchProgressDialog.setMessage("Buscando Vehículo...");
        searchProgressDialog.show();
        populateLocalVehicleArray();
        populateVehicleSearchList();
        searchProgressDialog.dismiss();
    }

    /**
     * Assigns a new list instead of clearing the old one; populateVehicleSearchList then builds a
     * new adapter on it, so the old adapter is never asked to refresh.
     */
    private void populateLocalVehicleArray(){
        vehicles = new ArrayList<Search>();
        // Local plates are stored with their dashes, so the text is kept as built and wrapped in %
        // for LIKE: any stored plate containing it matches, e.g. "AB-12-" looks for "%AB-12-%".
        List<EntryVehicle> entryVehicles = EntryVehicle.findWithQuery(EntryVehicle.class, "SELECT * FROM entry_vehicle WHERE license_plate LIKE ?", "%" + license + "%");
        Log.e("TAG", "Size Array: " + entryVehicles.size());
        // Each local entry becomes one Search row that carries formatted and raw amounts, times,
        // state and coupon, in the same shape the server rows use, so the list and dialog code
        // serves both modes.
        for(EntryVehicle entryVehicle : entryVehicles) {
            Search search = new Search();
            search.setLicensePlate(entryVehicle.getLicensePlateFormatted());
            search.setSpaces(entryVehicle.getSpaces());
            search.setEntryDate(entryVehicle.getEntryDateFormat());
            search.setEntryTime(entryVehicle.getEntryTime());
            search.setExitDate(entryVehicle.getExitDateFormat());
            search.setExitTime(entryVehicle.getExitTime());
            search.setVehicle(entryVehicle.getVehicleName());
            search.setTotalTime(entryVehicle.getTotalMinutesFormatted());
            search.setDiscountFormatted(entryVehicle.getDiscountFormatted());
            search.setSubtotalFormatted(entryVehicle.getSubtotalFormatted());
            search.setMinutes(entryVehicle.getTotalMinutes());
            search.setTransactionState(entryVehicle.getTransactionStateId());
            search.setSubtotal(entryVehicle.getSubtotal());
            search.setTotalFormatted(entryVehicle.getAmountFormatted());
            search.setTotal(entryVehicle.getAmount());
            search.setDiscount(entryVehicle.getDiscountAmount());
            search.setAdvancedRate(entryVehicle.isAdvancedRate());
            search.setTicketDiscount(entryVehicle.getCoupon());
            vehicles.add(search);
        }
    }

    /**
     * Sends the access token, device id and license to the vehicle search endpoint. The callback
     * runs on the main thread and either refills vehicles, sends a 401 to the logout helper, or
     * shows an error dialog.
     */
    private void vehicleSearch(){
        searchProgressDialog.setMessage("Buscando Vehículo...");
        searchProgressDialog.show();
        WebService webService = new WebService();
        ApiClient apiInterface = webService.createEndPoint();
        Call<ArrayList<Search>> call = apiInterface.vehicleSearch(UserPreferenceUtility.getSingleAccessToken(SearchActivity.this), TelephoneUtility.getDeviceId(SearchActivity.this), license);
        call.enqueue(new Callback<ArrayList<Search>>() {
            @Override
            public void onResponse(Call<ArrayList<Search>> call, Response<ArrayList<Search>> response) {
                // Any server response, good or bad, ends the retry sequence.
                retryCount = 0;
                searchProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    retryCount = 0;
                    // Clears and refills the same list instance, then populateVehicleSearchList
                    // binds a new adapter; an empty result shows the no-records dialog instead.
                    vehicles.clear();
                    vehicles.addAll(response.body());
                    populateVehicleSearchList();
                } else {
                    // 401 is passed to authorizedOrLogout. Other codes show the "message" value
                    // from the JSON error body, or the parse exception's message if the body is
                    // not JSON of that shape.
                    if (response.code() == 401) {
                        MainActivity.authorizedOrLogout(response.code(), SearchActivity.this);
                    } else {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                MainActivity.createEmptyDialog(SearchActivity.this, jsonObject.getString("message")).show();
                            } catch (Exception e) {
                                MainActivity.createEmptyDialog(SearchActivity.this, e.getMessage()).show();
                            }
                        } else {
                            MainActivity.createEmptyDialog(SearchActivity.this, "Ha ocurrido un error, intentar nuevamente.").show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Search>> call, Throwable t) {
                // Only network or conversion failures arrive here. The call is resent while
                // retryCount is below retryAttempts, and retryCount is raised right after the new
                // call is queued. Because the progress dialog stays open during retries, the
                // operator sees one continuous wait.
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    vehicleSearch();
                    retryCount++;
                } else {
                    MainActivity.createEmptyDialog(SearchActivity.this, t.getLocalizedMessage()).show();
                    searchProgressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * Binds a new adapter and click listener each time it is called, including after a charge
     * through changeTableItemState. An empty list shows a dialog and leaves the previous adapter
     * and rows on screen.
     */
    private void populateVehicleSearchList(){
        Log.e("TAG", "Vehicle Size;: " + vehicles.size());
        if(vehicles.size() > 0) {
            VehicleSearchListAdapter vehicleSearchListAdapter = new VehicleSearchListAdapter(this, R.layout.search_item_list, vehicles);
            searchLicenseListView.setAdapter(vehicleSearchListAdapter);
            searchLicenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    globalPositionItem = i;
                    vehicleSearch = vehicles.get(i);
                    cloneVehicleSearch(vehicleSearch);
                    setupVehicleDetailDialog();
                }
            });
        } else {
            createEmptyDialog(SearchActivity.this, "No se encontraron registro de la patente.").show();
        }
    }

    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE_CAMERA = 201;

    /**
     * The scanner opens at once if the camera permission is already granted; otherwise the system
     * permission prompt is shown first.
     */
    private void checkCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
        } else {
            setupScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's camera request is handled. A grant opens the scanner, and an empty
        // result array, which is what an interrupted request returns, counts as not granted. If
        // the system says no rationale should be shown, nothing further happens.
        if (requestCode == REQUEST_CODE_CAMERA) {
            // On denial the permission is asked for again right away, while the system still shows
            // the prompt.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupScanner();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Opens ScannerActivity with FLAG_ACTIVITY_CLEAR_TOP and the extra activity_from set to 2.
     */
    private void setupScanner(){
        Intent mainIntent = new Intent().setClass(SearchActivity.this, ScannerActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("activity_from", 2);
        startActivity(mainIntent);
    }

    /**
     * Builds a new dialog for each tapped row and rebinds the shared detail fields to it. It then
     * fills the views, attaches the button handlers and shows the dialog, so setDetailData always
     * runs on views that belong to this dialog.
     */
    private void setupVehicleDetailDialog() {
        Dialog vehicleDetailDialog = new Dialog(this);
        vehicleDetailDialog.setContentView(R.layout.dialog_vehicle_detail);
        vehicleDetailDialog.setTitle("Detalle");

        vehicleDetailLicenseTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailLicenseTextView);
        vehicleDetailTypeTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailTypeTextView);
        vehicleDetailSpaceTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailSpaceTextView);
        vehicleDetailDateEntryTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailDateEntryTextView);
        vehicleDetailTimeEntryTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailTimeEntryTextView);
        vehicleDetailDateExitTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailDateExitTextView);
        vehicleDetailTimeExitTextView = vehicleDetailDialog.findViewById(R.id.vehicleDetailTimeExitTextView);
        vehicleDetailPrintButton = vehicleDetailDialog.findViewById(R.id.vehicleDetailPrintButton);
        vehicleDetailExitSearchButton = vehicleDetailDialog.findViewById(R.id.vehicleDetailExitSearchButton);
        vehicleDetailExitPrintSearchButton = vehicleDetailDialog.findViewById(R.id.vehicleDetailExitPrintSearchButton);

        setDetailData();
        setButtonsDialog();
        vehicleDetailDialog.show();
    }

    /**
     * Shows the chosen row. Transaction state 1 shows "-" for the exit fields, shows the exit
     * button and hides the receipt button. Any other state shows the exit date and time, hides the
     * exit button and offers "Imprimir Boleta".
     */
    private void setDetailData() {
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(SearchActivity.this)));
        vehicleDetailLicenseTextView.setText(vehicleSearch.getLicensePlate());
        vehicleDetailTypeTextView.setText(vehicleSearch.getVehicle());
        vehicleDetailSpaceTextView.setText(vehicleSearch.getSpaces());
        vehicleDetailDateEntryTextView.setText(vehicleSearch.getEntryDate());
        vehicleDetailTimeEntryTextView.setText(vehicleSearch.getEntryTime());

        // With entry payment the print button is hidden here; it appears again below only for a
        // row that is not in state 1 and has no exit date.
        if(configuration.isEntryPayment()){
            vehicleDetailPrintButton.setVisibility(View.INVISIBLE);
        }

        if(vehicleSearch.getTransactionState()==1) {
            vehicleDetailDateExitTextView.setText("-");
            vehicleDetailTimeExitTextView.setText("-");
            vehicleDetailExitSearchButton.setVisibility(View.VISIBLE);
            vehicleDetailExitPrintSearchButton.setVisibility(View.INVISIBLE);
        }else{
            vehicleDetailDateExitTextView.setText(vehicleSearch.getExitDate());
            vehicleDetailTimeExitTextView.setText(vehicleSearch.getExitTime());
            vehicleDetailExitSearchButton.setVisibility(View.INVISIBLE);
            vehicleDetailExitPrintSearchButton.setText("Imprimir Boleta");
            vehicleDetailExitPrintSearchButton.setVisibility(View.VISIBLE);
            // For example, a row in state 2 with a null exit date and entry payment on gets the
            // print button back, labelled make_vehicle_exit, and a click then runs
            // chargeVehicleExit through setButtonsDialog.
            if(vehicleSearch.getExitDate()==null && configuration.isEntryPayment()) {
                vehicleDetailPrintButton.setText(getString(R.string.make_vehicle_exit));
                vehicleDetailPrintButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setButtonsDialog() {
        // The configuration is read once, when the dialog is built, and all three handlers use
        // that copy. The company is read again on each click, so its offline flag is current at
        // click time.
        final Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(SearchActivity.this)));
        vehicleDetailPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With entry payment on, this button charges the exit. Otherwise it rebuilds
                // vehicle from the row and prints a first entry ticket (printCopy 0); setupVehicle
                // must run first because printEntryTicket reads that field.
                if(configuration.isEntryPayment()){
                    chargeVehicleExit();
                }else{
                    setupVehicle();
                    printEntryTicket(0);
                }
            }
        });

        vehicleDetailExitSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
                // Offline companies charge locally through the POS path. Online companies with
                // entry payment call the entry endpoint in saveEntryVehicle, and all other online
                // companies call the exit endpoint.
                if(company.isOffline()){
                    chargeVehicleLocalExit();
                }else {
                    if(configuration.isEntryPayment()){
                        saveEntryVehicle();
                    }else{
                        chargeVehicleExit();
                    }
                }
            }
        });

        vehicleDetailExitPrintSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
                // Reprints with copy flag 1 from vehicleExitData, which is the cloned row if no
                // charge has run yet, or the latest charge result if one has.
                if(company.isOffline()) {
                    printVehicleExitOffline(vehicleExitData, 1);
                } else {
                    printVehicleExit(vehicleExitData, 1);
                }
            }
        });
    }

    /**
     * The local charge runs only while Pos.POS_isConnected() is true; otherwise an error dialog is
     * shown and nothing is charged. The progress dialog is dismissed on every branch.
     */
    private void chargeVehicleLocalExit() {
        searchProgressDialog.setMessage("Cobrando Vehículo...");
        searchProgressDialog.show();
        if(Pos.POS_isConnected()) {
            entryVehicle = ChargeUtility.generateCharge(SearchActivity.this, vehicleSearch.getLicensePlate(), "");
            // A validate-content value of 1 is the only case treated as a matching entry. The
            // update task is started before the ticket is printed and the dialog and list are
            // updated, and any other value shows the not-registered message.
            if(entryVehicle.getValidateContent() == 1) {
                new UpdateVehicleTask().execute(SearchActivity.this);
                setupEntryVehicleToVehicleExitData();
                searchProgressDialog.dismiss();
            } else {
                createEmptyDialog(SearchActivity.this, "Esta patente no está registrada con ingreso").show();
                searchProgressDialog.dismiss();
            }
        } else {
            searchProgressDialog.dismiss();
            createEmptyDialog(SearchActivity.this, "Error al imprimir, intentar nuevamente!").show();
        }
    }

    /**
     * Converts the local charge into vehicleExitData, using the transaction id for both id and
     * transaction number, and then prints copy 0. vehicleExitData must be complete before
     * changeButtonState and changeTableItemState read it.
     */
    private void setupEntryVehicleToVehicleExitData() {
        vehicleExitData = ChargeUtility.entryVehicleToVehicle(entryVehicle);
        vehicleExitData.setId(entryVehicle.getTransactionId());
        vehicleExitData.setSubtotal(entryVehicle.getSubtotal());
        vehicleExitData.setTransactionState(entryVehicle.getTransactionStateId());
        vehicleExitData.setExitDate(entryVehicle.getExitDateFormat());
        vehicleExitData.setTransactionNumber(String.valueOf(entryVehicle.getTransactionId()));
        vehicleExitData.setTotal(entryVehicle.getAmount());
        vehicleExitData.setMinutes(entryVehicle.getTotalMinutes());
        vehicleExitData.setChargeType(entryVehicle.getChargeType());
        printVehicleExitOffline(vehicleExitData, 0);
        changeButtonState();
        changeTableItemState(vehicleExitData);
    }

    /**
     * Sends only the plate and an empty ticket discount to the exit endpoint. The local variable
     * vehicle hides the field of the same name, so the entry-ticket field is not changed here.
     */
    private void chargeVehicleExit() {
        searchProgressDialog.setMessage("Cobrando Vehículo...");
        searchProgressDialog.show();
        final Vehicle vehicle = new Vehicle();
        vehicle.setLicensePlate(vehicleSearch.getLicensePlate());
        vehicle.setTicketDiscount("");
        WebService webService = new WebService();
        ApiClient apiInterface = webService.createEndPoint();
        Call<Vehicle> call = apiInterface.vehicleExit(UserPreferenceUtility.getSingleAccessToken(SearchActivity.this), TelephoneUtility.getDeviceId(SearchActivity.this), vehicle);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                retryCount = 0;
                searchProgressDialog.dismiss();
                // On success, the server's vehicle becomes vehicleExitData; it is printed, the
                // open dialog is switched to receipt mode, and the list row is overwritten.
                if(response.isSuccessful()) {
                    vehicleExitData = response.body();
                    printVehicleExit(vehicleExitData, 0);
                    changeButtonState();
                    changeTableItemState(vehicleExitData);
                } else {
                    if(response.code() == 401) {
                        MainActivity.authorizedOrLogout(response.code(), SearchActivity.this);
                    } else {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                MainActivity.createEmptyDialog(SearchActivity.this, jsonObject.getString("message")).show();
                            } catch (Exception e) {
                                MainActivity.createEmptyDialog(SearchActivity.this, e.getMessage()).show();
                            }
                        } else {
                            MainActivity.createEmptyDialog(SearchActivity.this, "Ha ocurrido un error, intentar nuevamente.").show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Retries follow the same rule as vehicleSearch: up to retryAttempts resends, with
                // the progress dialog left open, then the error text and a counter reset.
                if(retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    chargeVehicleExit();
                    retryCount++;
                } else {
                    MainActivity.createEmptyDialog(SearchActivity.this, t.getLocalizedMessage()).show();
                    searchProgressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * Sends the plate with vehicle type 0 and payment method 0 to the entry endpoint. A successful
     * response is handled as exit data: printed, shown in the dialog and written into the row.
     */
    private void saveEntryVehicle() {
        searchProgressDialog.setMessage("Cobrando Vehículo...");
        searchProgressDialog.show();
        final Vehicle vehicle = new Vehicle();
        vehicle.setLicensePlate(vehicleSearch.getLicensePlate());
        vehicle.setVehicleType(0);
        vehicle.setPaymentMethod(0);
        WebService webService = new WebService();
        ApiClient apiInterface = webService.createEndPoint();
        Call<Vehicle> call = apiInterface.vehicleEntry(UserPreferenceUtility.getSingleAccessToken(SearchActivity.this), TelephoneUtility.getDeviceId(SearchActivity.this), vehicle);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                retryCount = 0;
                searchProgressDialog.dismiss();
                if(response.isSuccessful()) {
                    vehicleExitData = response.body();
                    printVehicleExit(vehicleExitData, 0);
                    changeButtonState();
                    changeTableItemState(vehicleExitData);
                } else {
                    // Errors are read through ErrorUtility.parseError. A 401 shows its message as
                    // a toast before HomeActivity.authorizedOrLogout runs; other codes show it in
                    // responseDialog.
                    if(response.code() == 401) {
                        APIError apiError = ErrorUtility.parseError(response);
                        Toast.makeText(SearchActivity.this, apiError.getMessage(), Toast.LENGTH_SHORT).show();
                        HomeActivity.authorizedOrLogout(response.code(), SearchActivity.this);
                    } else {
                        APIError apiError = ErrorUtility.parseError(response);
                        responseDialog.dialogError(SearchActivity.this, apiError.getMessage()).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Unlike the other two calls, the progress dialog is dismissed before each retry,
                // and the resent call shows it again straight away.
                if(retryCount < retryAttempts) {
                    searchProgressDialog.dismiss();
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    saveEntryVehicle();
                    retryCount++;
                } else {
                    searchProgressDialog.dismiss();
                    responseDialog.dialogError(SearchActivity.this, t.getLocalizedMessage()).show();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * Switches the open dialog to receipt mode and copies the charge result into vehicleSearch.
     * Because vehicleSearch is the list's own row object, these writes reach the row even before
     * changeTableItemState runs.
     */
    private void changeButtonState() {
        vehicleDetailExitSearchButton.setVisibility(View.INVISIBLE);
        vehicleDetailExitPrintSearchButton.setText("Imprimir Boleta");
        vehicleDetailExitPrintSearchButton.setVisibility(View.VISIBLE);
        vehicleSearch.setTransactionState(vehicleExitData.getTransactionState());
        vehicleSearch.setExitDate(vehicleExitData.getExitDate());
        vehicleSearch.setExitTime(vehicleExitData.getExitTime());
        vehicleSearch.setTotalTime(vehicleExitData.getTotalTime());
        vehicleSearch.setTransactionNumber(vehicleExitData.getTransactionNumber());
        vehicleSearch.setTotal(vehicleExitData.getTotal());
        vehicleSearch.setMinutes(vehicleExitData.getMinutes());
        vehicleSearch.setTotalFormatted(vehicleExitData.getTotalFormatted());
        vehicleSearch.setAdvancedRate(vehicleExitData.isAdvancedRate());
        vehicleSearch.setChargeType(vehicleExitData.getChargeType());
        // If the server still reports state 1, the exit fields stay "-". Otherwise they show the
        // new exit date and time.
        if(vehicleSearch.getTransactionState()==1) {
            vehicleDetailDateExitTextView.setText("-");
            vehicleDetailTimeExitTextView.setText("-");
        }else {
            vehicleDetailDateExitTextView.setText(vehicleSearch.getExitDate());
            vehicleDetailTimeExitTextView.setText(vehicleSearch.getExitTime());
            Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(SearchActivity.this)));
            // With entry payment, the print button keeps the exit label but is shown only while
            // the result has no exit date, so a finished exit cannot be charged again from this
            // dialog.
            if(configuration.isEntryPayment()){
                vehicleDetailPrintButton.setText(getString(R.string.make_vehicle_exit));
                if(vehicleSearch.getExitDate()!=null) {
                    vehicleDetailPrintButton.setVisibility(View.INVISIBLE);
                }else{
                    vehicleDetailPrintButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Copies every result field into the row at globalPositionItem, then removes it and inserts it
     * back at the same index, so the list order does not change. populateVehicleSearchList then
     * rebinds a new adapter so the row shows the new values.
     */
    public void changeTableItemState(Vehicle vehicle) {
        Search search = vehicles.get(globalPositionItem);
        search.setId(vehicle.getId());
        search.setLicensePlate(vehicle.getLicensePlate());
        search.setSpaces(vehicle.getSpaces());
        search.setEntryDate(vehicle.getEntryDate());
        search.setEntryTime(vehicle.getEntryTime());
        search.setVehicle(vehicle.getVehicle());
        search.setExitDate(vehicle.getExitDate());
        search.setExitTime(vehicle.getExitTime());
        search.setTotal(vehicle.getTotal());
        search.setTotalFormatted(vehicle.getTotalFormatted());
        search.setMinutes(vehicle.getMinutes());
        search.setTotalTime(vehicle.getTotalTime());
        search.setTransactionNumber(vehicle.getTransactionNumber());
        search.setTransactionState(vehicle.getTransactionState());
        search.setSubtotal(vehicle.getSubtotal());
        search.setSubtotalFormatted(vehicle.getSubtotalFormatted());
        search.setDiscount(vehicle.getDiscount());
        search.setDiscountFormatted(vehicle.getDiscountFormatted());
        search.setAdvancedRate(vehicle.isAdvancedRate());
        search.setChargeType(vehicle.getChargeType());
        vehicles.remove(globalPositionItem);
        vehicles.add(globalPositionItem, search);
        this.populateVehicleSearchList();
    }

    /**
     * Empties all nine plate fields and detaches the result adapter. vehicles itself is kept, so a
     * later changeTableItemState still finds its row.
     */
    public void clearSearch() {
        searchLicenseOnePartOneEditText.setText("");
        searchLicenseOnePartTwoEditText.setText("");
        searchLicenseOnePartThreeEditText.setText("");
        searchLicenseOneFreeEditText.setText("");
        searchLicenseTwoPartOneEditText.setText("");
        searchLicenseTwoPartTwoEditText.setText("");
        searchLicenseThreePartOneEditText.setText("");
        searchLicenseThreePartTwoEditText.setText("");
        searchLicenseThreePartThreeEditText.setText("");
        searchLicenseListView.setAdapter(null);
        searchVehicleButton.setEnabled(true);
    }

    /**
     * Moves focus to the next part once a part reaches its exact length: type one at 2 and 2, type
     * two at 3, and type three at 2 and 3. The last part of each type and the free field have no
     * watcher.
     */
    private void listenLicenseEditText(){
        searchLicenseOnePartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(searchLicenseOnePartOneEditText.getText().toString().length()==2) {
                    searchLicenseOnePartTwoEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchLicenseOnePartTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(searchLicenseOnePartTwoEditText.getText().toString().length()==2) {
                    searchLicenseOnePartThreeEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchLicenseTwoPartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(searchLicenseTwoPartOneEditText.getText().toString().length()==3) {
                    searchLicenseTwoPartTwoEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchLicenseThreePartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(searchLicenseThreePartOneEditText.getText().toString().length()==2) {
                    searchLicenseThreePartTwoEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchLicenseThreePartTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(searchLicenseThreePartTwoEditText.getText().toString().length()==3) {
                    searchLicenseThreePartThreeEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Empties the stored plate so a later visit to this screen does not fill the fields with an
     * old value.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserPreferenceUtility.setVehicleSearch("",SearchActivity.this);
    }

    /**
     * Prints the entry ticket using the server-made data, QR and image of the vehicle built by
     * setupVehicle; offline, where there is none, it is built from the local fields with printCopy.
     */
    private void printEntryTicket(int printCopy){
        // Configuration, company and user are read again from their stored ids on every print, so
        // settings changed elsewhere apply at once.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(SearchActivity.this)));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(SearchActivity.this));
        // Hardware printing runs only when the user is set to force printing,
        // Pos.POS_isConnected() is true, or MainActivity.isTelpoPos() is true. In that case
        // offline companies print a locally built ticket using printCopy, and online companies
        // print the server's data, QR and image, then cut.
        if(user.isForcePrint() || Pos.POS_isConnected() || MainActivity.isTelpoPos()) {
            if(company.isOffline()) {
                PrintedTicketUtility.printEntryTicket(vehicle, configuration, company, user, printCopy, ps, SearchActivity.this);
            } else {
                PrintedTicketUtility.printGenericTicket(vehicle.getData(), vehicle.getQr(), vehicle.getPng(), SearchActivity.this);
                PrintedTicketUtility.print_and_cut_paper();
            }
        }
        // The on-screen ticket appears when the print-on-screen preference is set, or when none of
        // the hardware conditions hold and MainActivity.getPrinterInfo() is null. With the
        // preference on, a hardware ticket and a screen ticket can both appear.
        if(UserPreferenceUtility.isPrintOnScreen(SearchActivity.this) || (!user.isForcePrint() && !Pos.POS_isConnected() && !MainActivity.isTelpoPos() && MainActivity.getPrinterInfo()==null)) {
            PrintedTicketUtility.printScreenEntryTicket(vehicle, SearchActivity.this);
        }
    }

    /**
     * Prints the server-made exit ticket (data, QR and image), then the configuration's
     * advertisement, then cuts the paper. Screen output follows the same rule as printEntryTicket.
     */
    private void printVehicleExit(Vehicle vehicle, int printCopy) {
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(SearchActivity.this)));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(SearchActivity.this));
        if(user.isForcePrint() || Pos.POS_isConnected() || MainActivity.isTelpoPos()) {
            PrintedTicketUtility.printGenericTicket(vehicle.getData(), vehicle.getQr(), vehicle.getPng(), SearchActivity.this);
            PrintedTicketUtility.printAdvertisement(configuration, SearchActivity.this);
            PrintedTicketUtility.print_and_cut_paper();
        }
        if(UserPreferenceUtility.isPrintOnScreen(SearchActivity.this) || (!user.isForcePrint() && !Pos.POS_isConnected() && !MainActivity.isTelpoPos() && MainActivity.getPrinterInfo()==null)) {
            PrintedTicketUtility.printScreenInvoiceTicket(vehicle, SearchActivity.this);
        }
    }

    /**
     * Builds the receipt locally from the vehicle fields. printCopy is 0 after a charge and 1 from
     * the reprint button. Here a non-null getPrinterInfo() also allows hardware printing, so the
     * screen ticket is the fallback only when no printer of any kind is available.
     */
    private void printVehicleExitOffline(Vehicle vehicle, int printCopy) {
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(SearchActivity.this)));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(SearchActivity.this)));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(SearchActivity.this));
        if(user.isForcePrint() || Pos.POS_isConnected() || MainActivity.isTelpoPos() || (MainActivity.getPrinterInfo()!=null)) {
            PrintedTicketUtility.printInvoice(vehicle, company, configuration, user, printCopy, ps, SearchActivity.this);
            PrintedTicketUtility.print_and_cut_paper();
        }
        if(UserPreferenceUtility.isPrintOnScreen(SearchActivity.this) || (!user.isForcePrint() && !Pos.POS_isConnected() && !MainActivity.isTelpoPos() && MainActivity.getPrinterInfo()==null)) {
            PrintedTicketUtility.printScreenInvoiceTicket(vehicle, SearchActivity.this);
        }
    }

    /**
     * Copies the tapped row into a new Vehicle so the reprint button has data before any charge.
     * The print fields use the row's exit data and exit QR, and the row object itself is not
     * changed.
     */
    public void cloneVehicleSearch(Search vehicleSearch){
        vehicleExitData = new Vehicle();
        vehicleExitData.setId(vehicleSearch.getId());
        vehicleExitData.setLicensePlate(vehicleSearch.getLicensePlate());
        vehicleExitData.setSpaces(vehicleSearch.getSpaces());
        vehicleExitData.setEntryDate(vehicleSearch.getEntryDate());
        vehicleExitData.setEntryTime(vehicleSearch.getEntryTime());
        vehicleExitData.setVehicle(vehicleSearch.getVehicle());
        vehicleExitData.setExitDate(vehicleSearch.getExitDate());
        vehicleExitData.setExitTime(vehicleSearch.getExitTime());
        vehicleExitData.setTotal(vehicleSearch.getTotal());
        vehicleExitData.setTotalFormatted(vehicleSearch.getTotalFormatted());
        vehicleExitData.setMinutes(vehicleSearch.getMinutes());
        vehicleExitData.setTotalTime(vehicleSearch.getTotalTime());
        vehicleExitData.setTransactionNumber(vehicleSearch.getTransactionNumber());
        vehicleExitData.setTransactionState(vehicleSearch.getTransactionState());
        vehicleExitData.setSubtotal(vehicleSearch.getSubtotal());
        vehicleExitData.setSubtotalFormatted(vehicleSearch.getSubtotalFormatted());
        vehicleExitData.setDiscount(vehicleSearch.getDiscount());
        vehicleExitData.setDiscountFormatted(vehicleSearch.getDiscountFormatted());
        vehicleExitData.setAdvancedRate(vehicleSearch.isAdvancedRate());
        vehicleExitData.setTicketDiscount(vehicleSearch.getTicketDiscount());
        vehicleExitData.setFolio(vehicleSearch.getFolio());
        vehicleExitData.setTed(vehicleSearch.getTed());
        vehicleExitData.setChargeType(vehicleSearch.getChargeType());

        //Print data ticket
        vehicleExitData.setData(vehicleSearch.getDataExit());
        vehicleExitData.setQr(vehicleSearch.getQrExit());
        vehicleExitData.setPng(vehicleSearch.getPng());
    }

    /**
     * Builds the entry-ticket vehicle from the chosen row, carrying the outstanding-balance fields
     * and the row's entry data and entry QR, which printEntryTicket sends to the printer on the
     * online path.
     */
    private void setupVehicle(){
        vehicle = new Vehicle();
        vehicle.setLicensePlate(vehicleSearch.getLicensePlate());
        vehicle.setVehicle(vehicleSearch.getVehicle());
        vehicle.setAdvancedRate(vehicleSearch.isAdvancedRate());
        vehicle.setEntryDate(vehicleSearch.getEntryDate());
        vehicle.setSpaces(vehicleSearch.getSpaces());
        vehicle.setEntryTime(vehicleSearch.getEntryTime());
        vehicle.setTransactionState(vehicleSearch.getTransactionState());
        vehicle.setHasOutstandingBalance(vehicleSearch.isHasOutstandingBalance());
        vehicle.setOutstandingBalanceFormatted(vehicleSearch.getOutstandingBalanceFormatted());
        vehicle.setOutstandingBalanceDate(vehicleSearch.getOutstandingBalanceDate());
        vehicle.setChargeType(vehicleSearch.getChargeType());
        vehicle.setData(vehicleSearch.getDataEntry());
        vehicle.setQr(vehicleSearch.getQrEntry());
    }
}
