/*
 * Looks up and pays a plate's outstanding balance from a drawer screen. The search button checks
 * the typed plate, stores it in license and fetches the balance. A successful answer replaces
 * pendingBalance, and showPendingBalance redraws the amount, date, transactions and pay button
 * from it. The pay button acts only while pendingBalance reports a balance: it posts license with
 * that amount, and the answer again replaces pendingBalance before a receipt is printed and the
 * screen is redrawn. Both calls share one progress dialog, hand 401 answers to authorizedOrLogout
 * and show other errors and network failures in a response dialog.
 */
package cl.galvitec.parkingapp.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.adapters.TransactionListAdapter;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.PendingBalance;
import cl.galvitec.parkingapp.models.Transaction;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.qs.helper.printer.PrintService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer screen "Saldo Pendiente": a plate's outstanding balance is looked up
 * (GET pendiente/{license_plate}) and shown with the transactions that make it up; the whole
 * balance is then paid (POST pendiente/{license_plate}) and its receipt printed.
 */
public class PendingBalanceActivity extends MainActivity {
    ListView mainMenuListView;
    DrawerLayout mainMenuDrawerLayout;
    /**
     * Built in setupMenuListAdapter from MainMenu.getOptionsData for the stored configuration. Its
     * order fixes the positions that setupMenuListView switches on.
     */
    MainMenuListAdapter mainMenuListAdapter;
    RelativeLayout mainMenuFooterRelativeLayout;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;

    EditText pendingBalanceLicenseEditText;
    Button pendingBalanceSearchButton;
    TextView pendingBalanceAmountTextView;
    TextView pendingBalanceDateTextView;
    ListView pendingBalanceTransactionListView;
    Button pendingBalancePayButton;

    /**
     * Created once in setupInitialState and reused by both calls. Each call sets its own message
     * before showing it, and every callback branch dismisses it first.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by both calls to show server error messages and network failure messages.
     */
    ResponseDialog responseDialog = new ResponseDialog();
    /**
     * Printer service handed to PrintedTicketUtility.printTicketPendingBalance.
     */
    PrintService ps = new PrintService();
    /**
     * Replaced, not updated, on every redraw in showPendingBalance.
     */
    TransactionListAdapter transactionListAdapter;

    /**
     * The plate of the last lookup. Payment uses it, not the field, so editing the field after a
     * lookup cannot pay another plate's balance.
     */
    String license = "";
    /**
     * The last answer of either call; null until a lookup succeeds.
     */
    PendingBalance pendingBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_balance);
        setupToolbar();
        // Must run before setupInitialState and setupFontFamily, which use the views assigned
        // here.
        setupContentView();
        setupInitialState();
        setupFontFamily();
        // Must come before setupDrawerLayout, which wires the menu clicks only if mainMenuListView
        // is already assigned. In the other order the drawer items would never respond.
        setupMenuListAdapter();
        setupDrawerLayout();
        setupOnClickListener();
    }

    private void setupContentView() {
        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);

        pendingBalanceLicenseEditText = findViewById(R.id.pendingBalanceLicenseEditText);
        pendingBalanceSearchButton = findViewById(R.id.pendingBalanceSearchButton);
        pendingBalanceAmountTextView = findViewById(R.id.pendingBalanceAmountTextView);
        pendingBalanceDateTextView = findViewById(R.id.pendingBalanceDateTextView);
        pendingBalanceTransactionListView = findViewById(R.id.pendingBalanceTransactionListView);
        pendingBalancePayButton = findViewById(R.id.pendingBalancePayButton);
    }

    private void setupInitialState() {
        progressDialog = LoadingDialog.create(this, "Cargando...");
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));
        // The drawer header shows first and last name joined by one space, read from the user
        // record under the stored id.
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));
        // Nothing can be paid before a lookup finds a balance.
        pendingBalancePayButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer, matching the menu icon set in setupToolbar.
                mainMenuDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Saldo Pendiente");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The up arrow is replaced by the menu icon, so tapping it reaches the
            // android.R.id.home case in onOptionsItemSelected.
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    private void setupFontFamily() {
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
    }

    private void setupMenuListAdapter() {
        mainMenuListView = findViewById(R.id.mainMenuListView);

        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));

        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list,
                MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter(mainMenuListAdapter);
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        if (mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }
    }

    /**
     * Positions follow the order of MainMenu.getOptionsData. Position 3 is this screen, so it
     * only closes the drawer.
     */
    private void setupMenuListView(ListView mainMenuListView) {
        // Each branch leaves for another screen through a MainActivity helper and then closes the
        // drawer. A position above 10 matches no branch, so nothing happens, and the drawer stays
        // open.
        mainMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    goToHome(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 1) {
                    goToEscapedActivity(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 2) {
                    goToSearchActivity(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 3) {
                    // Already on the pending balance screen
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 4) {
                    goToAssistanceActivity(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 5) {
                    goToPrinterActivity(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 6) {
                    goToConfiguration(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 7) {
                    goToReport(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 8) {
                    goToSubscription(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 9) {
                    goToQrCharge(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if (position == 10) {
                    goToFastEntry(PendingBalanceActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    private void setupOnClickListener() {
        pendingBalanceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSearch();
            }
        });

        pendingBalancePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here, even though showPendingBalance already disables the button,
                // so payPendingBalance can read pendingBalance without its own null check.
                if (pendingBalance != null && pendingBalance.isHasOutstandingBalance()) {
                    payPendingBalance();
                }
            }
        });

        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                // The drawer is closed before logout runs.
                logout();
            }
        });
    }

    /**
     * The plate is sent as typed (trimmed); the server matches it ignoring case.
     */
    private void attemptSearch() {
        // Clears the error marker of an earlier empty attempt, so a valid retry does not keep
        // showing it.
        pendingBalanceLicenseEditText.setError(null);
        String plate = pendingBalanceLicenseEditText.getText().toString().trim();
        // Input of only spaces trims to empty and is rejected the same way. license and
        // pendingBalance keep the previous lookup, so the pay button still refers to the
        // previously searched plate.
        if (plate.isEmpty()) {
            pendingBalanceLicenseEditText.setError("Debe ingresar una patente.");
            pendingBalanceLicenseEditText.requestFocus();
        } else {
            license = plate;
            getPendingBalance();
        }
    }

    private void getPendingBalance() {
        progressDialog.setMessage("Buscando saldo pendiente...");
        progressDialog.show();
        // The call is queued without blocking. On Android, Retrofit delivers the callbacks on the
        // main thread, so they touch the views directly.
        new WebService().createEndPoint()
                .pendingBalance(UserPreferenceUtility.getSingleAccessToken(this),
                        TelephoneUtility.getDeviceId(this),
                        license
                ).enqueue(new Callback<PendingBalance>() {
            @Override
            public void onResponse(Call<PendingBalance> call, Response<PendingBalance> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful answer with an empty body leaves pendingBalance null.
                    // showPendingBalance then shows that there is no balance and disables payment.
                    pendingBalance = response.body();
                    showPendingBalance();
                } else if (response.code() == 401) {
                    authorizedOrLogout(response.code(), PendingBalanceActivity.this);
                } else {
                    // Any status other than success or 401 is parsed into an APIError, and its
                    // message is shown.
                    APIError apiError = ErrorUtility.parseError(response);
                    responseDialog.dialogError(PendingBalanceActivity.this, apiError.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<PendingBalance> call, Throwable t) {
                progressDialog.dismiss();
                // After a network failure nothing is redrawn, so the screen and pendingBalance
                // still hold the previous answer.
                responseDialog.dialogError(PendingBalanceActivity.this, t.getLocalizedMessage()).show();
            }
        });
    }

    /**
     * The whole outstanding balance is paid. The receipt shows the amount that was due before the
     * payment, since the answer carries the balance left after it.
     */
    private void payPendingBalance() {
        // Read before the call and kept in a final local for the callback, because pendingBalance
        // is overwritten by the answer. Whatever this string holds for the old balance is what
        // both the receipt and the confirmation dialog show, even if the answer reports nothing
        // left.
        final String paidAmountFormatted = pendingBalance.getOutstandingBalanceFormatted();
        progressDialog.setMessage("Pagando saldo pendiente...");
        progressDialog.show();
        new WebService().createEndPoint()
                .payPendingBalance(UserPreferenceUtility.getSingleAccessToken(this),
                        TelephoneUtility.getDeviceId(this),
                        license,
                        pendingBalance.getOutstandingBalance()
                ).enqueue(new Callback<PendingBalance>() {
            @Override
            public void onResponse(Call<PendingBalance> call, Response<PendingBalance> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    pendingBalance = response.body();
                    // When the answer carries no plate, the plate paid is filled in from license,
                    // so the receipt and later redraws have it.
                    if (pendingBalance != null && pendingBalance.getLicensePlate() == null) {
                        pendingBalance.setLicensePlate(license);
                    }
                    // The receipt is printed before the redraw. The redraw then uses the answer
                    // after payment, so with nothing left the pay button is disabled and the same
                    // balance cannot be paid twice from this screen.
                    printReceipt(pendingBalance, paidAmountFormatted);
                    showPendingBalance();
                    // The confirmation is shown even when the body was empty and printReceipt
                    // printed nothing.
                    createEmptyDialog(PendingBalanceActivity.this, "Saldo pendiente pagado: " + paidAmountFormatted).show();
                } else if (response.code() == 401) {
                    // Same handling as the lookup: 401 is handed to authorizedOrLogout, and any
                    // other failure status shows the parsed message.
                    authorizedOrLogout(response.code(), PendingBalanceActivity.this);
                } else {
                    APIError apiError = ErrorUtility.parseError(response);
                    responseDialog.dialogError(PendingBalanceActivity.this, apiError.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<PendingBalance> call, Throwable t) {
                // Not re-sent: a payment that reached the server would be charged twice.
                progressDialog.dismiss();
                responseDialog.dialogError(PendingBalanceActivity.this, t.getLocalizedMessage()).show();
            }
        });
    }

    /**
     * Shows the balance, its date and its transactions; the pay button is enabled only while there
     * is a balance.
     */
    private void showPendingBalance() {
        // Starts as an empty list, so the adapter always gets a list, even for a null answer or
        // one without transactions.
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();
        if (pendingBalance != null && pendingBalance.isHasOutstandingBalance()) {
            pendingBalanceAmountTextView.setText("Saldo pendiente: ".concat(pendingBalance.getOutstandingBalanceFormatted()));
            // The date line is left blank when the answer has no date, instead of showing "Fecha:
            // " with nothing after it.
            pendingBalanceDateTextView.setText(pendingBalance.getOutstandingBalanceDate() != null
                    ? "Fecha: ".concat(pendingBalance.getOutstandingBalanceDate()) : "");
            pendingBalancePayButton.setEnabled(true);
        } else {
            pendingBalanceAmountTextView.setText("La patente no tiene saldo pendiente");
            pendingBalanceDateTextView.setText("");
            pendingBalancePayButton.setEnabled(false);
        }
        // Transactions are listed whenever the answer carries them, even when there is no balance
        // to pay.
        if (pendingBalance != null && pendingBalance.getTransactions() != null) {
            transactions = pendingBalance.getTransactions();
        }
        transactionListAdapter = new TransactionListAdapter(this, R.layout.transaction_item_list, transactions);
        pendingBalanceTransactionListView.setAdapter(transactionListAdapter);
    }

    /**
     * Prints only when a printer is present or printing is forced, as the other receipts do.
     */
    private void printReceipt(PendingBalance paidBalance, String paidAmountFormatted) {
        // A null body from the payment call prints nothing.
        if (paidBalance == null) {
            return;
        }
        // Configuration, company and user are read from local records under the ids stored in
        // preferences, and passed to the ticket printer.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(this)));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));

        // Printing goes ahead if any one of these holds, checked left to right: the user forces
        // printing, the Pos printer is connected, the device is a Telpo POS, or printer
        // information is stored. Otherwise no receipt is produced, and the payment still succeeds.
        if (user.isForcePrint() || Pos.POS_isConnected() || isTelpoPos() || getPrinterInfo() != null) {
            PrintedTicketUtility.printTicketPendingBalance(paidBalance, paidAmountFormatted, true,
                    configuration, company, user, 0, this, ps);
            // Runs right after the ticket is built, and only inside the same printing check, so
            // paper is never cut when nothing was printed.
            PrintedTicketUtility.print_and_cut_paper();
        }
    }
}
