/*
 * Report screen inside the shared drawer menu, with two print actions: the session button calls
 * printerTicketLogin, and the account button fetches a report from the server and hands it to
 * PrintedTicketUtility to print and cut. The account report can be guarded by a PIN taken from the
 * stored Configuration, compared without regard to case. For a company marked offline, the local
 * entries not yet sent are uploaded first; the returned records are saved as ExitVehicle rows, the
 * entries are flagged as sent, and only then is the report fetched. Online companies fetch the
 * report directly. Both network calls share one retry counter that allows a single retry after a
 * transport failure, and HTTP errors go to authorizedOrLogout on 401 or to an error dialog
 * otherwise.
 */
package cl.galvitec.parkingapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.api.ApiClient;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.GlobalDialog;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.ExitVehicle;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.RawResponse;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.VehicleSend;
import cl.galvitec.parkingapp.models.VehicleSync;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Drawer navigation, logout, dialog helpers, printerTicketLogin, authorizedOrLogout and
 * mainProgressDialog are inherited, so this class only wires them to its own views.
 */
public class ReportActivity extends MainActivity {
    DrawerLayout mainMenuDrawerLayout;
    RelativeLayout mainMenuFooterRelativeLayout;
    ListView mainMenuListView;
    MainMenuListAdapter mainMenuListAdapter;
    TextView mainMenuHeaderUserNameTextView;
    Button buttonSesionReport, buttonAccountReport;
    /**
     * Shared by updateVehiclesForReport and getReportToPrint; every HTTP response resets it to 0
     * and so does the final failure, so each user action starts with the full retry budget.
     */
    private int retryCount = 0;
    /**
     * With 1, a failed call is sent once more: the first failure sees retryCount 0 < 1 and
     * retries, the second sees 1 and shows the error, so at most two requests go out per step.
     */
    private final int retryAttempts = 1; // number of retries
    RawResponse report;
    ProgressDialog progressDialog;
    /**
     * Last code typed in the PIN dialog, used only for the comparison with the report key.
     */
    private String pin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The order matters: setupContentView must run before setupInitialState and
        // setupFontFamily, which use the header TextView; setupMenuListAdapter must run before
        // setupDrawerLayout, which only attaches item clicks when mainMenuListView is set; and
        // setupOnClickListener needs the drawer and buttons found earlier.
        setupToolbar(); // Soporte toolbar
        setupContentView(); // Vista principal
        setupInitialState(); // Configurando estado inicial
        setupFontFamily(); // Configurando fuentes
        setupMenuListAdapter(); // Montar el menu
        setupDrawerLayout(); // Listener del drawer
        setupOnClickListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Controla el item seleccionado desde el drawer de la izquierda
        switch (item.getItemId()) {
            // The home button shows the menu icon set in setupToolbar, so it opens the drawer
            // instead of navigating up; other items fall through to the superclass.
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF")); // TODO : Pasar a style
        }

        // Soporte
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Reportes");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    private void setupMenuListView(ListView menuListView) {
        // Setup listener on item menu
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions are indexes into the list MainMenu.getOptionsData builds, so these
                // branches must follow its order; position 7 is this screen and only closes the
                // drawer, and positions beyond 10 do nothing.
                if (i == 0) { // Inicio
                    goToHome(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 1) {

                    goToEscapedActivity(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 2) { // Busqueda
                    goToSearchActivity(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 3) { // Saldo Pendiente

                    goToPendingBalanceActivity(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 4) { // Asistencias

                    goToAssistanceActivity(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 5) { // Impresora
                    goToPrinterActivity(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 6) {// Configuraciones
                    goToConfiguration(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 7) { // Reportes
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);

                } else if (i == 8) { // Suscripción
                    goToSubscription(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 9) { // Cobro QR
                    goToQrCharge(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (i == 10) { // Entrada Rápida
                    goToFastEntry(ReportActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    protected void setupInitialState() {
        // Created once and reused by updateVehiclesForReport, which sets its message again before
        // each show.
        progressDialog = LoadingDialog.create(this, "Enviando...");
        // Setup keyboard hidden
        HideKeyboardUtility.setupUI(this.findViewById(android.R.id.content), ReportActivity.this);
        // The user is looked up by the id kept in preferences; the header joins first and last
        // name with one space, so "A" and "B" give "A B".
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this)); // User principal
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));

    }

    private void setupFontFamily() {
        // Tipografía
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(this.getAssets()));
    }

    private void setupMenuListAdapter() {

        mainMenuListView = findViewById(R.id.mainMenuListView);
        // The menu entries depend on the stored Configuration, looked up by the id from
        // preferences widened to long as findById expects.
        Configuration configuration = Configuration.findById(Configuration.class, (long) UserPreferenceUtility.getConfigurationId(this)); // Configuración inicial
        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter(mainMenuListAdapter); // mainMenuList
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        // Without the list view the drawer still opens, but its items get no click handling.
        if (mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }


    }

    private void setupContentView() {
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);
        buttonSesionReport = findViewById(R.id.buttonSesionReport);
        buttonAccountReport = findViewById(R.id.buttonAccountReport);
    }

    private void setupOnClickListener() {
        // Setup Logout Footer
        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                // The logout footer closes the drawer and then delegates to the inherited logout.
                logout();
            }
        });

        buttonSesionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session ticket is printed without any PIN check.
                printerTicketLogin(ReportActivity.this);
            }
        });

        buttonAccountReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Configuration is read again on each tap, so a report key changed elsewhere
                // applies without reopening this screen.
                Configuration configuration = Configuration.findById(Configuration.class, (long) UserPreferenceUtility.getConfigurationId(ReportActivity.this));
                Log.e("TAG", "COMPANY: " + configuration.getReportKey()
                );
                // An empty report key means no PIN is asked and the report starts at once.
                if (!configuration.getReportKey().isEmpty()) {
                    GlobalDialog globalDialog = new GlobalDialog();
                    Dialog dialog = globalDialog.dialogPin(ReportActivity.this);
                    EditText editTextDialogPin = dialog.findViewById(R.id.editTextDialogPin);
                    TextView textViewSendDialogPin = dialog.findViewById(R.id.textViewSendDialogPin);

                    textViewSendDialogPin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the error from the previous attempt; an empty entry keeps the
                            // dialog open and shows the error.
                            editTextDialogPin.setError(null);
                            if (editTextDialogPin.getText().toString().isEmpty()) { // No se ingreso un codigo
                                editTextDialogPin.setError("Debe ingresar un código correcto");
                            } else { // Se ingreso un codigo
                                // Any non-empty entry closes the dialog before the check, so a
                                // wrong code shows a separate error dialog and the user must tap
                                // the button again; the match ignores case, so "ab12" matches
                                // "AB12".
                                dialog.dismiss();
                                pin = editTextDialogPin.getText().toString();
                                if (pin.equalsIgnoreCase(configuration.getReportKey())) {
                                    setupReport();
                                } else {
                                    createEmptyDialog(ReportActivity.this, "El código es incorrecto").show();
                                }

                            }
                        }
                    });
                    dialog.show();

                } else {
                    setupReport();
                }
            }
        });
    }

    private void setupReport() {
        Company company = Company.findById(Company.class, (long) UserPreferenceUtility.getCompanyId(this));
        // For an offline company the entries not yet sent are uploaded first, and getReportToPrint
        // runs only after that sync succeeds; online companies go straight to the report.
        if (company.isOffline()) {
            updateVehiclesForReport();
        } else {
            getReportToPrint();
        }
    }


    public void updateVehiclesForReport() {
        progressDialog.setMessage("Enviando datos...");
        progressDialog.show();
        // Selects entries whose update_vehicle column is 0; they are flagged after a successful
        // response, so a later report does not send them again.
        List<EntryVehicle> entryVehicles = EntryVehicle.find(EntryVehicle.class, "update_vehicle = 0");
        ArrayList<VehicleSend> vehicleSends = new ArrayList<>();
        Log.e("Update", "Size: " + vehicleSends.size());
        for (EntryVehicle entryVehicle : entryVehicles) {
            VehicleSend vehicleSend = new VehicleSend();
            // An id of 0 is left out, so only entries with a non-zero transaction id carry it to
            // the server.
            if (entryVehicle.getTransactionId() != 0) { // Validación Id Transacción
                vehicleSend.setId(entryVehicle.getTransactionId());
            }

            vehicleSend.setLicensePlate(entryVehicle.getLicensePlateFormatted());
            vehicleSend.setSpaces(entryVehicle.getSpaces());
            vehicleSend.setEntryDate(entryVehicle.getEntryDate());
            vehicleSend.setExitDate(entryVehicle.getExitDate());
            vehicleSend.setDeviceImeiIn(entryVehicle.getDeviceImeiIn());
            vehicleSend.setDeviceImeiOut(entryVehicle.getDeviceImeiOut());
            vehicleSend.setAmount(entryVehicle.getAmount());
            vehicleSend.setDiscount(entryVehicle.isDiscount());
            vehicleSend.setUserInId(entryVehicle.getUserInId());
            vehicleSend.setUserOutId(entryVehicle.getUserOutId());
            vehicleSend.setBranchId(entryVehicle.getBranchId());
            vehicleSend.setTransactionStateId(entryVehicle.getTransactionStateId());
            vehicleSend.setVehicleTypeId(entryVehicle.getVehicleTypeId());
            vehicleSend.setTotalMinutes(entryVehicle.getTotalMinutes());
            vehicleSend.setTerminalInId(entryVehicle.getTerminalInId());
            vehicleSend.setTerminalOutId(entryVehicle.getTerminalOutId());
            vehicleSend.setCompanyId(entryVehicle.getCompanyId());
            vehicleSend.setChargeType(entryVehicle.getChargeType());
            vehicleSend.setCoupon(entryVehicle.getCoupon());
            vehicleSend.setSubtotal(entryVehicle.getSubtotal());
            vehicleSend.setMaximumMinutes(entryVehicle.getMaximumMinutes());
            // advancedRate is always sent as false, whatever the entry holds.
            vehicleSend.setAdvancedRate(false);
            vehicleSend.setDiscountType(entryVehicle.getDiscountType());

            vehicleSends.add(vehicleSend);
        }

        WebService webService = new WebService();
        ApiClient api = webService.createEndPoint();
        // Authenticated with the single access token and the device id, and the list is sent even
        // when empty; Retrofit on Android delivers these callbacks on the main thread, so dialogs
        // can be shown directly.
        api.updateVehicles(UserPreferenceUtility.getSingleAccessToken(this), TelephoneUtility.getDeviceId(this), vehicleSends).enqueue(new retrofit2.Callback<ArrayList<VehicleSync>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleSync>> call, Response<ArrayList<VehicleSync>> response) {
                // Any HTTP response, successful or not, resets the shared counter and closes the
                // sending dialog before the body is examined.
                retryCount = 0;
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ArrayList<VehicleSync> vehicleSyncs = response.body();
                    ExitVehicle exitVehicle = new ExitVehicle();

                    // Each returned VehicleSync is copied field by field into exitVehicle and
                    // saved, with advancedRate forced to false as on the way out.
                    for (VehicleSync vehicleSync : vehicleSyncs) {
                        exitVehicle.setTransactionId(vehicleSync.getId());
                        exitVehicle.setLicensePlate(vehicleSync.getLicensePlate());
                        exitVehicle.setSpaces(vehicleSync.getSpaces());
                        exitVehicle.setEntryDate(vehicleSync.getEntryDate());
                        exitVehicle.setExitDate(vehicleSync.getExitDate());
                        exitVehicle.setDeviceImeiIn(vehicleSync.getDeviceImeiIn());
                        exitVehicle.setDeviceImeiOut(vehicleSync.getDeviceImeiOut());
                        exitVehicle.setAmount(vehicleSync.getAmount());
                        exitVehicle.setDiscount(vehicleSync.isDiscount());
                        exitVehicle.setUserInId(vehicleSync.getUserInId());
                        exitVehicle.setUserOutId(vehicleSync.getUserOutId());
                        exitVehicle.setBranchId(vehicleSync.getBranchId());
                        exitVehicle.setTransactionStateId(vehicleSync.getTransactionStateId());
                        exitVehicle.setVehicleTypeId(vehicleSync.getVehicleTypeId());
                        exitVehicle.setTotalMinutes(vehicleSync.getTotalMinutes());
                        exitVehicle.setTerminalInId(vehicleSync.getTerminalInId());
                        exitVehicle.setTerminalOutId(vehicleSync.getTerminalOutId());
                        exitVehicle.setCompanyId(vehicleSync.getCompanyId());
                        exitVehicle.setChargeType(vehicleSync.getChargeType());
                        exitVehicle.setCoupon(vehicleSync.getCoupon());
                        exitVehicle.setSubtotal(vehicleSync.getSubtotal());
                        exitVehicle.setMaximumMinutes(vehicleSync.getMaximumMinutes());
                        exitVehicle.setAdvancedRate(false);
                        exitVehicle.setDiscountType(vehicleSync.getDiscountType());
                        exitVehicle.save();
                    }


                    // Entries are flagged only after the server accepted them, so a failed or
                    // rejected sync leaves them to be selected by the next report request.
                    for (EntryVehicle entryVehicle : entryVehicles) {
                        entryVehicle.setUpdateVehicle(true);
                        entryVehicle.save();
                    }

                    Log.e("UpdateVehicle", "doIn:Success");
                    // The report request follows only a successful sync.
                    getReportToPrint();
                } else {
                    // A 401 goes to authorizedOrLogout; other errors show the "message" field of a
                    // JSON error body, the exception text if the body is not such JSON, or a
                    // generic message when there is no body.
                    if (response.code() == 401) {
                        authorizedOrLogout(response.code(), ReportActivity.this);
                    } else if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            createEmptyDialog(ReportActivity.this, jObjError.getString("message")).show();
                        } catch (Exception e) {
                            createEmptyDialog(ReportActivity.this, e.getMessage()).show();
                        }
                    } else {
                        createEmptyDialog(ReportActivity.this, "Ha ocurrido un error, intentar nuevamente.").show();
                    }
                }


            }

            @Override
            public void onFailure(Call<ArrayList<VehicleSync>> call, Throwable t) {
                // A transport failure with no HTTP response; the retry calls
                // updateVehiclesForReport again, which re-reads the unsent entries and reshows the
                // dialog, and because enqueue returns before the new request completes, the
                // counter is already 1 when its callback runs.
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    updateVehiclesForReport(); // retry && incrementar retryCount
                    retryCount++;

                } else {
                    // After the retry also fails, the Throwable's message is shown and the counter
                    // is reset, so the next tap starts over.
                    createEmptyDialog(ReportActivity.this, t.getLocalizedMessage()).show();
                    progressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });
    }

    private void getReportToPrint() {
        // Uses the inherited mainProgressDialog instead of progressDialog; in the offline path the
        // sync dialog was already dismissed in its onResponse before this runs.
        mainProgressDialog.setMessage("Obteniendo Reporte...");
        mainProgressDialog.show();

        WebService webService = new WebService();
        ApiClient api = webService.createEndPoint();
        api.getCollectionsReport(UserPreferenceUtility.getSingleAccessToken(ReportActivity.this), TelephoneUtility.getDeviceId(ReportActivity.this)).enqueue(new retrofit2.Callback<RawResponse>() {
            @Override
            public void onResponse(Call<RawResponse> call, Response<RawResponse> response) {
                retryCount = 0;
                mainProgressDialog.dismiss();

                if (response.isSuccessful()) {
                    // The body is kept in report and passed to PrintedTicketUtility to print, and
                    // the paper is cut afterwards.
                    report = response.body();
                    PrintedTicketUtility.printRawResponse(report, ReportActivity.this);
                    PrintedTicketUtility.print_and_cut_paper();
                } else {
                    // Errors are handled as in the sync request: 401 goes to authorizedOrLogout,
                    // otherwise the JSON message, the exception text or a generic message is
                    // shown.
                    if (response.code() == 401) {
                        authorizedOrLogout(response.code(), ReportActivity.this);
                    } else if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            createEmptyDialog(ReportActivity.this, jObjError.getString("message")).show();
                        } catch (Exception e) {
                            createEmptyDialog(ReportActivity.this, e.getMessage()).show();
                        }
                    } else {
                        createEmptyDialog(ReportActivity.this, "Ha ocurrido un error, intentar nuevamente.").show();
                    }
                }
            }

            @Override
            public void onFailure(Call<RawResponse> call, Throwable t) {
                // Same single retry as the sync: the first failure sends the report request again,
                // and the second shows the error and resets the counter.
                if (retryCount < retryAttempts) {
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    getReportToPrint(); // retry && incrementar retryCount
                    retryCount++;
                } else {
                    createEmptyDialog(ReportActivity.this, t.getLocalizedMessage()).show();
                    mainProgressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });

    }


}
