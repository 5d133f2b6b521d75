/*
 * Shows the subscription passed in the launching intent, lets the operator type a license plate in
 * one of several formats, pays the subscription on the server and prints a ticket when the call
 * succeeds. onCreate looks up the views first, then hides the plate layouts the company does not
 * use, fills the labels and attaches the button and focus listeners. Pressing the button tries the
 * formats in a fixed order, 2-2-2, then 3-3, then 2-3-2, then free text. The first format whose
 * fields fit writes the shared license string and calls sendSubscription. A successful response is
 * stored in subscriptionResponse, and printTicket prints it together with license before returning
 * to SubscriptionActivity.
 */
package cl.galvitec.parkingapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.Subscription;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.qs.helper.printer.PrintService;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * isTelpoPos, getPrinterInfo, createEmptyDialog and the printer state used below are inherited
 * from MainActivity.
 */
public class SubscriptionDetailActivity extends MainActivity {
    Button subscriptionDetailButton;
    TextView subscriptionDetailDescriptionTextView;
    TextView subscriptionDetailPriceTextView;
    TextView subscriptionDetailScheduleTextView;
    TextView subscriptionDetailNameTextView;
    EditText subscriptionLicenseOnePartOneEditText;
    EditText subscriptionLicenseOnePartTwoEditText;
    EditText subscriptionLicenseOnePartThreeEditText;
    EditText subscriptionLicenseTwoPartOneEditText;
    EditText subscriptionLicenseTwoPartTwoEditText;
    EditText subscriptionLicenseThreePartOneEditText;
    EditText subscriptionLicenseThreePartTwoEditText;
    EditText subscriptionLicenseThreePartThreeEditText;
    EditText subscriptionLicenseOneFreeEditText;

    LinearLayout subscriptionLicenseTypeOneLinearLayout;
    LinearLayout subscriptionLicenseTypeOneFreeLinearLayout;
    LinearLayout subscriptionLicenseTypeTwoLinearLayout;
    LinearLayout subscriptionLicenseTypeThreeLinearLayout;


    ProgressDialog progressDialog;
    /**
     * Printer service handed to PrintedTicketUtility.printSubscriptionTicket; it lives for the
     * activity's lifetime.
     */
    PrintService ps = new PrintService();

    /**
     * Replaced in onCreate by the "subscription" intent extra; its id is sent to the server and
     * its fields fill the labels.
     */
    Subscription subscription = new Subscription();
    /**
     * Overwritten with the server's response body just before printTicket reads it, so it only
     * holds real data after a successful call.
     */
    Subscription subscriptionResponse = new Subscription();

    /**
     * Written by whichever attempt method accepts the input and read afterwards by both
     * sendSubscription and printTicket, so the sent plate and the printed plate are always the
     * same string.
     */
    String license = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);

        // Must run before setupSubscriptionData, which reads this object's fields; if the extra is
        // absent the result is null.
        subscription = getIntent().getParcelableExtra("subscription");

        setupToolbar();
        // setupElementView has to come before every later setup call, because they all use the
        // view fields it assigns.
        setupElementView();
        setupInitialState();
        setupSubscriptionData();
        setupOnClickButton();
        listenLicenseEditText();

    }

    @SuppressWarnings("ConstantConditions")
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("DETALLE");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes to SubscriptionActivity explicitly and closes this screen instead of
                // relying on the default parent navigation.
                goToSubscription();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupInitialState() {
        // The dialog is built once here; sendSubscription only changes its message and shows it.
        progressDialog = LoadingDialog.create(this, "Cargando...");
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);

        // The company is read from local storage by the id saved in user preferences; its plate
        // types decide which input layouts appear.
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(this)));


        List<Integer> types = company.getLicensePlateTypes();

        // License plate type id -> layout holding its input fields
        SparseArray<LinearLayout> linearLayoutList = new SparseArray<>();
        linearLayoutList.put(0, subscriptionLicenseTypeOneFreeLinearLayout);
        linearLayoutList.put(1, subscriptionLicenseTypeOneLinearLayout);
        linearLayoutList.put(2, subscriptionLicenseTypeTwoLinearLayout);
        linearLayoutList.put(3, subscriptionLicenseTypeThreeLinearLayout);

        // Ids 0 to 3 map to free, type one, type two and type three; any other id in the list is
        // ignored. Example: types [1, 3] shows type one and type three and hides free and type
        // two. INVISIBLE keeps the hidden layout's space in the screen.
        for (int i = 0; i <= 3; i++) {
            if (types.contains(i)) {
                linearLayoutList.get(i).setVisibility(View.VISIBLE);
            } else {
                linearLayoutList.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupElementView() {
        subscriptionDetailButton = findViewById(R.id.subscriptionDetailButton);
        subscriptionDetailDescriptionTextView = findViewById(R.id.subscriptionDetailDescriptionTextView);
        subscriptionDetailScheduleTextView = findViewById(R.id.subscriptionDetailScheduleTextView);
        subscriptionDetailPriceTextView = findViewById(R.id.subscriptionDetailPriceTextView);
        subscriptionDetailNameTextView = findViewById(R.id.subscriptionDetailNameTextView);

        subscriptionLicenseOnePartOneEditText = findViewById(R.id.subscriptionLicenseOnePartOneEditText);
        subscriptionLicenseOnePartTwoEditText = findViewById(R.id.subscriptionLicenseOnePartTwoEditText);
        subscriptionLicenseOnePartThreeEditText = findViewById(R.id.subscriptionLicenseOnePartThreeEditText);

        subscriptionLicenseTwoPartOneEditText = findViewById(R.id.subscriptionLicenseTwoPartOneEditText);
        subscriptionLicenseTwoPartTwoEditText = findViewById(R.id.subscriptionLicenseTwoPartTwoEditText);

        subscriptionLicenseThreePartOneEditText = findViewById(R.id.subscriptionLicenseThreePartOneEditText);
        subscriptionLicenseThreePartTwoEditText = findViewById(R.id.subscriptionLicenseThreePartTwoEditText);
        subscriptionLicenseThreePartThreeEditText = findViewById(R.id.subscriptionLicenseThreePartThreeEditText);

        subscriptionLicenseOneFreeEditText = findViewById(R.id.subscriptionLicenseOneFreeEditText);

        subscriptionLicenseTypeOneLinearLayout = findViewById(R.id.subscriptionLicenseTypeOneLinearLayout);
        subscriptionLicenseTypeOneFreeLinearLayout = findViewById(R.id.subscriptionLicenseTypeOneFreeLinearLayout);
        subscriptionLicenseTypeTwoLinearLayout = findViewById(R.id.subscriptionLicenseTypeTwoLinearLayout);
        subscriptionLicenseTypeThreeLinearLayout = findViewById(R.id.subscriptionLicenseTypeThreeLinearLayout);
    }

    private void setupSubscriptionData() {
        subscriptionDetailDescriptionTextView.setText(subscription.getDetail());
        // Shown as start hour, " a ", end hour, for example "08:00 a 18:00".
        subscriptionDetailScheduleTextView.setText(subscription.getStartHour() + " a " + subscription.getEndHour());
        subscriptionDetailPriceTextView.setText(subscription.getFormattedCost());
        subscriptionDetailNameTextView.setText(subscription.getName());
    }

    private void setupOnClickButton() {
        subscriptionDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation always starts with type one; each attempt hands off to the next
                // format when its own fields don't fit. Fields in hidden layouts are still
                // checked, but left empty they fail and are skipped.
                attemptLicenseTypeOne();
            }
        });
    }


    // Each format falls back to the next one when its fields aren't filled in correctly
    private void attemptLicenseTypeOne() {
        boolean cancel = false;

        // Each part must be exactly 2 characters; the isEmpty test is already covered by the
        // length test. The else-if chain stops at the first part that fails.
        if (subscriptionLicenseOnePartOneEditText.getText().toString().isEmpty() || subscriptionLicenseOnePartOneEditText.getText().toString().length() != 2) {
            cancel = true;
        } else if (subscriptionLicenseOnePartTwoEditText.getText().toString().isEmpty() || subscriptionLicenseOnePartTwoEditText.getText().toString().length() != 2) {
            cancel = true;
        } else if (subscriptionLicenseOnePartThreeEditText.getText().toString().isEmpty() || subscriptionLicenseOnePartThreeEditText.getText().toString().length() != 2) {
            cancel = true;
        }

        if (cancel) {
            attemptLicenseTypeTwo();
        } else {
            // Example: "AB", "CD" and "12" become "AB-CD-12".
            license = subscriptionLicenseOnePartOneEditText.getText().toString()
                    .concat("-")
                    .concat(subscriptionLicenseOnePartTwoEditText.getText().toString())
                    .concat("-")
                    .concat(subscriptionLicenseOnePartThreeEditText.getText().toString());
            sendSubscription();
        }
    }

    /**
     * Last step of the chain, so it is the only place an invalid input reaches the user as an
     * error dialog. Any non-empty text is accepted as typed, with no trimming and no length rule.
     */
    private void attemptLicenseTypeFree() {
        boolean cancel = false;

        if (subscriptionLicenseOneFreeEditText.getText().toString().isEmpty()) {
            cancel = true;
        }


        if (cancel) {
            HomeActivity.createEmptyDialog(this, "Debe ingresar una patente v\u00e1lida.").show();
        } else {
            license = subscriptionLicenseOneFreeEditText.getText().toString();
            sendSubscription();
        }
    }


    private void attemptLicenseTypeTwo() {
        boolean cancel = false;

        // Both parts must be exactly 3 characters; for example "ABC" and "123" become "ABC-123".
        if (subscriptionLicenseTwoPartOneEditText.getText().toString().isEmpty() || subscriptionLicenseTwoPartOneEditText.getText().toString().length() != 3) {
            cancel = true;
        } else if (subscriptionLicenseTwoPartTwoEditText.getText().toString().isEmpty() || subscriptionLicenseTwoPartTwoEditText.getText().toString().length() != 3) {
            cancel = true;
        }

        if (cancel) {
            attemptLicenseTypeThree();
        } else {
            license = subscriptionLicenseTwoPartOneEditText.getText().toString()
                    .concat("-")
                    .concat(subscriptionLicenseTwoPartTwoEditText.getText().toString());
            sendSubscription();
        }
    }

    private void attemptLicenseTypeThree() {
        boolean cancel = false;

        // The parts must be 2, 3 and 2 characters long; for example "AB", "123" and "CD" become
        // "AB-123-CD".
        if (subscriptionLicenseThreePartOneEditText.getText().toString().isEmpty() || subscriptionLicenseThreePartOneEditText.getText().toString().length() != 2) {
            cancel = true;
        } else if (subscriptionLicenseThreePartTwoEditText.getText().toString().isEmpty() || subscriptionLicenseThreePartTwoEditText.getText().toString().length() != 3) {
            cancel = true;
        } else if (subscriptionLicenseThreePartThreeEditText.getText().toString().isEmpty() || subscriptionLicenseThreePartThreeEditText.getText().toString().length() != 2) {
            cancel = true;
        }

        if (cancel) {
            // When this format also fails, the free-text field is the last one tried.
            attemptLicenseTypeFree();
        } else {
            license = subscriptionLicenseThreePartOneEditText.getText().toString()
                    .concat("-")
                    .concat(subscriptionLicenseThreePartTwoEditText.getText().toString())
                    .concat("-")
                    .concat(subscriptionLicenseThreePartThreeEditText.getText().toString());
            sendSubscription();
        }
    }


    private void sendSubscription() {
        // The message set here stays on the shared dialog until it is dismissed in one of the
        // callbacks.
        progressDialog.setMessage("Enviando...");
        progressDialog.show();

        // The request carries the stored access token, the device id, the plate built by the
        // attempt methods and the subscription id.
        Call<Subscription> call = new WebService().createEndPoint().paySubscription(
                UserPreferenceUtility.getSingleAccessToken(this),
                TelephoneUtility.getDeviceId(this),
                license,
                subscription.getId()
        );


        // Runs asynchronously; Retrofit on Android delivers both callbacks on the main thread, so
        // they may touch the views and dialogs directly.
        call.enqueue(new Callback<Subscription>() {
            @Override
            public void onResponse(Call<Subscription> call, Response<Subscription> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // The body is stored before printTicket runs, because printTicket reads it
                    // from the field rather than taking it as an argument.
                    subscriptionResponse = response.body();
                    printTicket();
                } else {

                    if (response.code() == 401) {
                        // An unauthorized response is passed to HomeActivity.authorizedOrLogout
                        // instead of being shown as a dialog.
                        HomeActivity.authorizedOrLogout(response.code(), SubscriptionDetailActivity.this);
                    } else {

                        if (response.errorBody() != null) {
                            try {
                                // The error body is read as JSON and its "message" field is shown;
                                // if the text is not JSON or has no such key, the exception's
                                // message is shown instead.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());

                                HomeActivity.createEmptyDialog(SubscriptionDetailActivity.this, jsonObject.getString("message")).show();
                            } catch (Exception e) {
                                HomeActivity.createEmptyDialog(SubscriptionDetailActivity.this, e.getMessage()).show();

                            }
                        } else {
                            // With no error body there is nothing to parse, so a fixed retry
                            // message is shown.
                            HomeActivity.createEmptyDialog(SubscriptionDetailActivity.this, "Ha ocurrido un error, intentar nuevamente.").show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Subscription> call, Throwable t) {
                // Network or conversion failures dismiss the loader and show the throwable's
                // message; the activity stays open, so the operator can press the button again.
                progressDialog.dismiss();
                MainActivity.createEmptyDialog(
                        SubscriptionDetailActivity.this,
                        t.getLocalizedMessage()
                ).show();
            }
        });
    }

    private void printTicket() {
        // Configuration, company and user are loaded from local storage by the ids kept in user
        // preferences.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(this)));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));


        // Prints when the user is set to force printing, a Bluetooth POS is connected, the device
        // is a Telpo POS or printer info is available; otherwise nothing is printed.
        if (user.isForcePrint() || Pos.POS_isConnected() || isTelpoPos() || getPrinterInfo() != null) {
            PrintedTicketUtility.printSubscriptionTicket(
                    subscriptionResponse,
                    license,
                    company,
                    configuration,
                    user,
                    0,
                    ps, this);
            PrintedTicketUtility.print_and_cut_paper();
        }
        // Runs whether or not a ticket was printed, so a successful payment always leaves this
        // screen.
        goToSubscription();
    }


    // Moves the focus to the next part once the current one is complete
    private void listenLicenseEditText() {
        // Only the non-final parts get a watcher; the last part of each format and the free field
        // never move focus. onTextChanged sees the text after the edit, so the length already
        // includes the character just typed.
        subscriptionLicenseOnePartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The test is for exactly 2, so focus also moves when a longer value is edited
                // back down to 2 characters.
                if (subscriptionLicenseOnePartOneEditText.getText().toString().length() == 2) {
                    subscriptionLicenseOnePartTwoEditText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        subscriptionLicenseOnePartTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (subscriptionLicenseOnePartTwoEditText.getText().toString().length() == 2) {
                    subscriptionLicenseOnePartThreeEditText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        subscriptionLicenseTwoPartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Type two's first part has 3 characters, so its threshold is 3 rather than 2.
                if (subscriptionLicenseTwoPartOneEditText.getText().toString().length() == 3) {
                    subscriptionLicenseTwoPartTwoEditText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        subscriptionLicenseThreePartOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (subscriptionLicenseThreePartOneEditText.getText().toString().length() == 2) {
                    subscriptionLicenseThreePartTwoEditText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        subscriptionLicenseThreePartTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The middle part of type three has 3 characters, matching the length
                // attemptLicenseTypeThree requires.
                if (subscriptionLicenseThreePartTwoEditText.getText().toString().length() == 3) {
                    subscriptionLicenseThreePartThreeEditText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; goToSubscription then opens SubscriptionActivity, so Back
        // never returns to the previous stack entry.
        super.onBackPressed();
        goToSubscription();
    }

    private void goToSubscription() {
        // Starts a fresh SubscriptionActivity and finishes this one so the detail screen is not
        // left on the back stack.
        startActivity(new Intent(this, SubscriptionActivity.class));
        finish();
    }
}
