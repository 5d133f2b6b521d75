/*
 * Lists the user's subscriptions fetched from the web service and opens the detail screen for the
 * one tapped, inside a navigation drawer. onCreate builds the UI in a fixed order: views are
 * looked up before text and fonts are set on them, and the menu list exists before its listener is
 * attached. The loading dialog is created before the request starts. The Retrofit request runs
 * asynchronously, and only its callback fills the subscriptions field and builds the list adapter,
 * so the list stays empty until a successful response. Navigation helpers, fonts and logout are
 * inherited from MainActivity.
 */
package cl.galvitec.parkingapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.adapters.SubscriptionListAdapter;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.Subscription;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionActivity extends MainActivity {
    ListView mainMenuListView;
    DrawerLayout mainMenuDrawerLayout;
    MainMenuListAdapter mainMenuListAdapter;
    RelativeLayout mainMenuFooterRelativeLayout;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;
    SubscriptionListAdapter subscriptionListAdapter;
    ListView subscriptionListView;
    /**
     * Replaced wholesale by the response body; the adapter and the item click handler both read
     * this same list, so row positions match list indexes.
     */
    ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
    /**
     * Holds the last tapped item, which is passed to the detail screen as an extra.
     */
    Subscription subscription = new Subscription();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setupToolbar();
        setupContentView();
        // Must follow setupContentView, since it writes into the header name view found there.
        setupInitialState();
        setupFontFamily();
        setupMenuListAdapter();
        setupOnClickListener();
        // Comes after setupMenuListAdapter, which assigns mainMenuListView; run earlier, the null
        // check would skip attaching the item listener.
        setupDrawerLayout();
        // Comes last because it shows progressDialog, which is created in setupInitialState.
        getSubscriptions();
    }

    private void setupContentView() {
        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);
        subscriptionListView = findViewById(R.id.subscriptionListView);

    }

    private void setupInitialState() {
        progressDialog = LoadingDialog.create(this, "Cargando...");
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);
        // Expects a stored User row for the saved user id. The header joins the first and last
        // names with one space, so "A" and "B" give "A B".
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // setupToolbar gives the home icon a menu image, and pressing it opens the drawer
            // instead of navigating up.
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(Gravity.START); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Suscripciones");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    private void setupFontFamily() {
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
    }

    private void setupMenuListAdapter() {
        mainMenuListView = findViewById(R.id.mainMenuListView);

        // The menu entries come from the stored configuration record, and the drawer positions
        // handled in setupMenuListView index into that option list.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));

        mainMenuListAdapter = new MainMenuListAdapter(this,R.layout.main_menu_item_list,
                MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter(mainMenuListAdapter);
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        if(mainMenuListView != null){
            setupMenuListView(mainMenuListView);
        }
    }

    private void setupMenuListView(final ListView mainMenuListView) {
        mainMenuListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 10 map to inherited navigation helpers. The drawer is closed
                // after each jump except at 7, where it closes first, and position 8 only closes
                // it. Any other position does nothing.
                if(i == 0){
                    goToHome(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 1){
                    goToEscapedActivity(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 2){
                    goToSearchActivity(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 3){
                    goToPendingBalanceActivity(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 4){
                    goToAssistanceActivity(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 5){
                    goToPrinterActivity(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 6){
                    goToConfiguration((SubscriptionActivity.this));
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
                else if(i == 7){
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToReport(SubscriptionActivity.this);
                }
                else if(i == 8){
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);

                }else if (i == 9){
                    goToQrCharge(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }else if (i == 10){
                    goToFastEntry(SubscriptionActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    private void setupOnClickListener() {
        // The drawer field is read only when the footer is clicked, and by then setupDrawerLayout
        // has assigned it.
        mainMenuFooterRelativeLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuDrawerLayout.closeDrawer(Gravity.START);
                logout();
            }
        });
    }

    private void getSubscriptions() {
        progressDialog.setMessage("Cargando...");
        progressDialog.show();
        WebService webService = new WebService();
        // Sends the stored access token and the phone IMEI. The callback runs later, so the list
        // can only be built from onResponse.
        webService.createEndPoint().getSubscriptions(UserPreferenceUtility.getSingleAccessToken(this),UserPreferenceUtility.getImeiUserPhone(this)).enqueue(new Callback<ArrayList<Subscription>>() {
            @Override
            public void onResponse(Call<ArrayList<Subscription>> call, Response<ArrayList<Subscription>> response) {
                progressDialog.dismiss();
                // Both outcomes dismiss the dialog. Only a successful HTTP status fills the list;
                // any other status shows a retry toast and leaves the list unchanged.
                if(response.isSuccessful()) {
                    subscriptions = new ArrayList<Subscription>();
                    subscriptions = response.body();
                    setupSubscriptionList();
                } else{
                    progressDialog.dismiss();
                    Toast.makeText(SubscriptionActivity.this, "Error, intentalo nuevamente",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Subscription>> call, Throwable t) {
                // On a network or conversion failure the list stays as it was and the user is told
                // to try again.
                Toast.makeText(SubscriptionActivity.this, "Error, intentalo nuevamente",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    private void setupSubscriptionList() {
        subscriptionListAdapter = new SubscriptionListAdapter(SubscriptionActivity.this,R.layout.subscription_item_list,subscriptions);
        subscriptionListView.setAdapter(subscriptionListAdapter);
        subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i is the tapped row, and it is valid because the adapter was built from
                // this same list.
                subscription = subscriptions.get(i);
                goToDetailSubscription();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    private void goToDetailSubscription() {
        Intent intent = new Intent().setClass(SubscriptionActivity.this,SubscriptionDetailActivity.class);
        intent.putExtra("subscription",subscription);
        startActivity(intent);
        // Finishing removes this screen, so leaving the detail screen does not come back to this
        // instance.
        finish();
    }
}
