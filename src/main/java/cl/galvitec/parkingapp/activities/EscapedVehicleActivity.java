/*
 * Lets the signed-in user report a vehicle by its licence plate, either as escaped or as unpaid,
 * and send that report to the server. When the screen is created, it reads the stored user and
 * company records, fills the drawer header and menu, and shows only the plate input groups the
 * company enables. Pressing a report button runs a fixed chain of checks: type one, then type two,
 * then type three, then free text. The first group whose fields pass writes the shared license
 * field and calls sendEscapedReport. If none passes, an error dialog is shown. The send path
 * attaches any stored photo for that plate, shows the loading dialog during the call, and clears
 * every input on success.
 */
package cl.galvitec.parkingapp.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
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

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.api.ApiClient;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.LicensePhoto;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.Message;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.DateTimeUtility;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The goToHome, goToSearchActivity and other navigation helpers, plus logout and
 * authorizedOrLogout, are not defined here and so come from MainActivity or its ancestors.
 */
public class EscapedVehicleActivity extends MainActivity{

    DrawerLayout mainMenuDrawerLayout;
    ListView mainMenuListView;
    MainMenuListAdapter mainMenuListAdapter;
    RelativeLayout mainMenuHeaderProfileRelativeLayout, mainMenuFooterRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;
    RelativeLayout escapedLicenseRelativeLayout;
    LinearLayout escapedLicenseTypeOneLinearLayout, escapedLicenseTypeOneFreeLinearLayout, escapedLicenseTypeTwoLinearLayout, escapedLicenseTypeThreeLinearLayout;

    EditText escapedLicenseOnePartOneEditText, escapedLicenseOnePartTwoEditText, escapedLicenseOnePartThreeEditText;
    EditText escapedLicenseOneFreeEditText;
    EditText escapedLicenseTwoPartOneEditText, escapedLicenseTwoPartTwoEditText;
    EditText escapedLicenseThreePartOneEditText, escapedLicenseThreePartTwoEditText, escapedLicenseThreePartThreeEditText;
    Button escapedVehicleReportButton, escapedVehicleReportPaymentButton, escapedVehicleCancelButton;

    /**
     * The one loading dialog for this screen: it is created in setupInitialState and reused for
     * every send, and sendEscapedReport resets its text before showing it.
     */
    ProgressDialog escapedProgressDialog;

    ProgressDialog progressDialog;

    /**
     * The last plate string built by an attempt method. sendEscapedReport reads it, so it must be
     * assigned before each send, and clearSearch does not reset it.
     */
    String license = "";

    /**
     * Replaced on every send by the lookup for the current plate, so the starting instance is
     * never used to build a request.
     */
    LicensePhoto licensePhoto = new LicensePhoto();

    /**
     * Shared by the validation and network error paths to build error dialogs.
     */
    ResponseDialog responseDialog = new ResponseDialog();

    /**
     * The setup order matters. setupContentView must run before setupInitialState and
     * setupFontFamily, which use the header text view and the plate layouts. setupMenuListAdapter
     * must run before setupDrawerLayout, which only attaches the item listener when
     * mainMenuListView is already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaped_vehicle);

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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button shows the menu icon set in setupToolbar, so here it opens the drawer
        // instead of navigating up.
        if (id == android.R.id.home) {

            mainMenuDrawerLayout.openDrawer(Gravity.START);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null)
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The screen title is hard-coded rather than read from resources.
            actionBar.setTitle("Escapados");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    private void setupContentView() {
        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);

        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);

        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);

        escapedLicenseRelativeLayout = findViewById(R.id.escapedLicenseRelativeLayout);

        escapedLicenseTypeOneLinearLayout = findViewById(R.id.escapedLicenseTypeOneLinearLayout);
        escapedLicenseTypeOneFreeLinearLayout = findViewById(R.id.escapedLicenseTypeOneFreeLinearLayout);
        escapedLicenseOnePartOneEditText = findViewById(R.id.escapedLicenseOnePartOneEditText);
        escapedLicenseOnePartTwoEditText = findViewById(R.id.escapedLicenseOnePartTwoEditText);
        escapedLicenseOnePartThreeEditText = findViewById(R.id.escapedLicenseOnePartThreeEditText);
        escapedLicenseOneFreeEditText = findViewById(R.id.escapedLicenseOneFreeEditText);

        escapedLicenseTypeTwoLinearLayout = findViewById(R.id.escapedLicenseTypeTwoLinearLayout);
        escapedLicenseTwoPartOneEditText = findViewById(R.id.escapedLicenseTwoPartOneEditText);
        escapedLicenseTwoPartTwoEditText = findViewById(R.id.escapedLicenseTwoPartTwoEditText);

        escapedLicenseTypeThreeLinearLayout = findViewById(R.id.escapedLicenseTypeThreeLinearLayout);
        escapedLicenseThreePartOneEditText = findViewById(R.id.escapedLicenseThreePartOneEditText);
        escapedLicenseThreePartTwoEditText = findViewById(R.id.escapedLicenseThreePartTwoEditText);
        escapedLicenseThreePartThreeEditText = findViewById(R.id.escapedLicenseThreePartThreeEditText);

        escapedVehicleReportButton = findViewById(R.id.escapedVehicleReportButton);
        escapedVehicleReportPaymentButton = findViewById(R.id.escapedVehicleReportPaymentButton);
        escapedVehicleCancelButton = findViewById(R.id.escapedVehicleCancelButton);
    }

    /**
     * The company's list of plate type codes decides which input groups are visible. Codes 0 to 3
     * map to free, type one, type two and type three. For example, a list of [1, 3] shows types
     * one and three and hides free and two. Hidden groups use INVISIBLE, so they still take up
     * layout space, and their fields are still read by the validation chain.
     */
    protected void setupInitialState() {
        escapedProgressDialog = LoadingDialog.create(this, "Cargando Información...");

        // Applied to the whole content view, so touches outside inputs go through the
        // keyboard-hiding helper.
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);


        //Get user logged
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));

        // Shows first and last name joined by one space, for example "Ana" and "Rojas" become "Ana
        // Rojas".
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));

        /* Get company configuration */
        Company companyConfiguration = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(this)));

        List<Integer> licenseList = companyConfiguration.getLicensePlateTypes();

        SparseArray<LinearLayout> licenseSparseArray = new SparseArray<>();
        licenseSparseArray.put(0, escapedLicenseTypeOneFreeLinearLayout);
        licenseSparseArray.put(1, escapedLicenseTypeOneLinearLayout);
        licenseSparseArray.put(2, escapedLicenseTypeTwoLinearLayout);
        licenseSparseArray.put(3, escapedLicenseTypeThreeLinearLayout);

        // Only codes 0 to 3 are tested, so any other code in the company list has no effect on the
        // screen.
        for (int i = 0; i <= 3; i++) {
            if (licenseList.contains(i)) {
                licenseSparseArray.get(i).setVisibility(View.VISIBLE);
            } else {
                licenseSparseArray.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupFontFamily() {
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
    }

    private void setupMenuListAdapter() {

        mainMenuListView = findViewById(R.id.mainMenuListView);

        // The menu entries depend on the stored configuration record, whose id comes from user
        // preferences.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));

        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(configuration));

        mainMenuListView.setAdapter(mainMenuListAdapter);

    }

    private void setupDrawerLayout() {

        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);

        // The item listener is attached only when the list view was found, which relies on
        // setupMenuListAdapter having run first.
        if (mainMenuListView != null)
            setupMenuListView(mainMenuListView);

    }

    private void setupMenuListView(ListView listView) {
        // Positions must match the order of entries from MainMenu.getOptionsData. Each branch
        // closes the drawer, before or after starting navigation. Any position above 10 does
        // nothing, and the drawer stays open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (position == 0) {
                    goToHome(EscapedVehicleActivity.this);

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                } else if (position == 1) {
                    // Position 1 only closes the drawer, so the user stays on this screen.
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                } else if (position == 2) {
                    goToSearchActivity(EscapedVehicleActivity.this);

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                } else if (position == 3) {
                    goToPendingBalanceActivity(EscapedVehicleActivity.this);

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                } else if (position == 4) {

                    goToAssistanceActivity(EscapedVehicleActivity.this);

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                } else if (position == 5) {

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                    goToPrinterActivity(EscapedVehicleActivity.this);

                } else if (position == 6) {

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                    goToConfiguration(EscapedVehicleActivity.this);

                } else if (position == 7) {

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                    goToReport(EscapedVehicleActivity.this);

                } else if (position == 8) {

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                    goToSubscription(EscapedVehicleActivity.this);

                } else if (position == 9) {
                    goToQrCharge(EscapedVehicleActivity.this);

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                } else if (position == 10) {

                    goToFastEntry(EscapedVehicleActivity.this);

                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * Both report buttons enter the same validation chain and differ only in the type string sent
     * to the server: "escaped" or "unpaid".
     */
    private void setupOnClickListener() {

        escapedVehicleReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLicenseTypeOne("escaped");
            }
        });

        escapedVehicleReportPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLicenseTypeOne("unpaid");
            }
        });

        escapedVehicleCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        // The drawer footer acts as the logout entry. It closes the drawer first and then calls
        // logout.
        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuDrawerLayout.closeDrawer(Gravity.START);
                logout();
            }
        });
    }

    /**
     * First step of the chain. It needs three parts of exactly two characters each, and an empty
     * part fails because its length is not 2. For example, "AB", "CD", "12" becomes "AB-CD-12".
     * Any failing part hands the same type on to attemptLicenseTypeTwo, whichever groups are
     * visible.
     */
    private void attemptLicenseTypeOne(String type) {
        boolean cancel = false;

        // license format: ** - ** - **
        if (escapedLicenseOnePartOneEditText.getText().toString().isEmpty() || escapedLicenseOnePartOneEditText.getText().toString().length() != 2) {
            cancel = true;
        }
        else if (escapedLicenseOnePartTwoEditText.getText().toString().isEmpty() || escapedLicenseOnePartTwoEditText.getText().toString().length() != 2) {
            cancel = true;
        }
        else if (escapedLicenseOnePartThreeEditText.getText().toString().isEmpty() || escapedLicenseOnePartThreeEditText.getText().toString().length() != 2) {
            cancel = true;
        }

        if(cancel) {
            attemptLicenseTypeTwo(type);
        } else {
            license = escapedLicenseOnePartOneEditText.getText().toString()
                    .concat("-")
                    .concat(escapedLicenseOnePartTwoEditText.getText().toString())
                    .concat("-")
                    .concat(escapedLicenseOnePartThreeEditText.getText().toString());

            sendEscapedReport(type);
        }
    }

    /**
     * Last step of the chain, reached only after types one, two and three have all failed. Any
     * text of four or more characters is sent as is: "ABCD" is accepted, while "ABC" ends the
     * chain with an error dialog and sends nothing.
     */
    private void attemptLicenseTypeFree(String type) {
        boolean cancel = false;

        // free license: at least 4 characters
        if (escapedLicenseOneFreeEditText.getText().toString().isEmpty() || escapedLicenseOneFreeEditText.getText().toString().length() < 4) {
            cancel = true;
        }

        if(cancel) {
            responseDialog.dialogError(this, "Debe ingresar una patente válida").show();
        } else {
            license = escapedLicenseOneFreeEditText.getText().toString();

            sendEscapedReport(type);
        }
    }

    /**
     * Needs only the first part to be exactly three characters. The second part is joined whatever
     * its length, so "ABC" and "123" give "ABC-123", and "ABC" with an empty second part gives
     * "ABC-".
     */
    private void attemptLicenseTypeTwo(String type) {
        boolean cancel = false;

        // license format: *** - (second part not checked)
        if (escapedLicenseTwoPartOneEditText.getText().toString().isEmpty() || escapedLicenseTwoPartOneEditText.getText().toString().length() != 3) {
            cancel = true;
        }

        if(cancel) {
            attemptLicenseTypeThree(type);
        } else {
            license = escapedLicenseTwoPartOneEditText.getText().toString()
                    .concat("-")
                    .concat(escapedLicenseTwoPartTwoEditText.getText().toString());

            sendEscapedReport(type);
        }

    }

    /**
     * Needs two characters and then three characters. The third part is joined as is, so "AB",
     * "CDE", "1" gives "AB-CDE-1". A failure falls through to the free-text check.
     */
    private void attemptLicenseTypeThree(String type) {
        boolean cancel = false;

        // license format: ** - *** - (third part not checked)
        if (escapedLicenseThreePartOneEditText.getText().toString().isEmpty() || escapedLicenseThreePartOneEditText.getText().toString().length() != 2) {
            cancel = true;
        }
        else if (escapedLicenseThreePartTwoEditText.getText().toString().isEmpty() || escapedLicenseThreePartTwoEditText.getText().toString().length() != 3) {
            cancel = true;
        }

        if(cancel) {
            attemptLicenseTypeFree(type);
        } else {
            license = escapedLicenseThreePartOneEditText.getText().toString()
                    .concat("-")
                    .concat(escapedLicenseThreePartTwoEditText.getText().toString())
                    .concat("-")
                    .concat(escapedLicenseThreePartThreeEditText.getText().toString());

            sendEscapedReport(type);
        }

    }

    /**
     * Runs only after an attempt method has set license. The call is asynchronous: the loading
     * dialog stays up until one of the callbacks dismisses it.
     */
    private void sendEscapedReport(final String type) {

        escapedProgressDialog.setMessage("Enviando datos...");

        escapedProgressDialog.show();

        // A new endpoint client is built for each report instead of being kept in a field.
        ApiClient apiClient = new WebService().createEndPoint();

        String licenseImage = "";

        // The photo is looked up by the exact plate string just built, dashes included. When there
        // is no photo or no encoded image, an empty string is sent in its place.
        this.licensePhoto = LicensePhoto.getLicensePhoto(license);
        if(this.licensePhoto != null && this.licensePhoto.getCurrentImageEncode() != null)  {
            licenseImage = this.licensePhoto.getCurrentImageEncode();
        }

        Call<Message> call = apiClient.reportEscaped(
                UserPreferenceUtility.getSingleAccessToken(this),
                TelephoneUtility.getDeviceId(this),
                license,
                licenseImage,
                "Vehículo reportado como escapado: " + DateTimeUtility.getCurrentDateSimpleFormat() + " - " + DateTimeUtility.getCurrentHour(),
                type
        );

        // Retrofit runs these callbacks on the Android main thread, so they can touch views and
        // dialogs directly. Each path dismisses the loading dialog first.
        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {

                escapedProgressDialog.dismiss();

                // A 2xx response confirms with a toast and clears the inputs, leaving the screen
                // ready for the next plate.
                if (response.isSuccessful()) {

                    Toast.makeText(EscapedVehicleActivity.this, "Reporte enviado exitosamente!", Toast.LENGTH_SHORT).show();

                    clearSearch();

                } else if (response.code() == 401) {
                    APIError apiError = ErrorUtility.parseError(response);

                    Toast.makeText(EscapedVehicleActivity.this, apiError.getMessage(), Toast.LENGTH_SHORT).show();

                    authorizedOrLogout(response.code(), EscapedVehicleActivity.this);
                } else {
                    // Any other HTTP status shows the parsed server message in a dialog, and the
                    // inputs are kept so the user can retry.
                    APIError apiError = ErrorUtility.parseError(response);

                    responseDialog.dialogError(EscapedVehicleActivity.this, apiError.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {

                // Transport failures, such as no connection or an unreadable body, show a fixed
                // server-problem message.
                escapedProgressDialog.dismiss();

                responseDialog.dialogError(EscapedVehicleActivity.this, "Problemas con el servidor").show();
            }
        });
    }

    /**
     * Empties all nine plate fields in every group, hidden or not. It does not reset the license
     * field or move focus.
     */
    public void clearSearch() {
        escapedLicenseOnePartOneEditText.setText("");
        escapedLicenseOnePartTwoEditText.setText("");
        escapedLicenseOnePartThreeEditText.setText("");
        escapedLicenseOneFreeEditText.setText("");
        escapedLicenseTwoPartOneEditText.setText("");
        escapedLicenseTwoPartTwoEditText.setText("");
        escapedLicenseThreePartOneEditText.setText("");
        escapedLicenseThreePartTwoEditText.setText("");
        escapedLicenseThreePartThreeEditText.setText("");
    }

    /**
     * Moves focus to the next part once a part reaches the length the validation needs: two for
     * type one, three for type two's first part, and two and then three for type three. The final
     * parts and the free field have no watcher, so focus stays there.
     */
    private void listenLicenseEditText() {

        escapedLicenseOnePartOneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { ; }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { ; }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check is exact equality, so pasting a longer value skips the jump. Deleting
                // back to the target length triggers it again.
                if (escapedLicenseOnePartOneEditText.getText().toString().length() == 2) {
                    escapedLicenseOnePartTwoEditText.requestFocus();
                }
            }
        });
        escapedLicenseOnePartTwoEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { ; }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { ; }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (escapedLicenseOnePartTwoEditText.getText().toString().length() == 2) {
                    escapedLicenseOnePartThreeEditText.requestFocus();
                }
            }
        });


        escapedLicenseTwoPartOneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { ; }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { ; }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (escapedLicenseTwoPartOneEditText.getText().toString().length() == 3) {
                    escapedLicenseTwoPartTwoEditText.requestFocus();
                }
            }
        });


        escapedLicenseThreePartOneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { ; }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { ; }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (escapedLicenseThreePartOneEditText.getText().toString().length() == 2) {
                    escapedLicenseThreePartTwoEditText.requestFocus();
                }
            }
        });
        escapedLicenseThreePartTwoEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { ; }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { ; }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (escapedLicenseThreePartTwoEditText.getText().toString().length() == 3) {
                    escapedLicenseThreePartThreeEditText.requestFocus();
                }
            }
        });

    }

    /**
     * Only delegates to the parent. The loading dialog is not dismissed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
