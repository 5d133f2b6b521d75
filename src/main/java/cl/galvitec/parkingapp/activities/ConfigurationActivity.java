/*
 * Shows five on/off settings loaded from stored user preferences, saves each change as soon as it
 * is toggled, and hosts the side navigation drawer shared with the app's other screens. onCreate
 * calls the setup steps in a fixed order because they share view fields: setupContentView binds
 * the header views used by setupInitialState and setupFontFamily, and setupMenuListAdapter assigns
 * mainMenuListView before setupDrawerLayout checks it. Every preference read and write goes
 * through UserPreferenceUtility. Drawer rows and the footer leave this screen through the
 * navigation and logout helpers this class inherits.
 */
package cl.galvitec.parkingapp.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

/**
 * The goTo* navigation calls, getRobotoBold and logout are not defined in this class, so they come
 * from MainActivity or one of its ancestors.
 */
public class ConfigurationActivity extends MainActivity {

    /**
     * Drawer views. They are looked up in different setup methods and used later inside click
     * listeners, so they must stay fields rather than locals.
     */
    DrawerLayout mainMenuDrawerLayout;
    ListView mainMenuListView;
    MainMenuListAdapter mainMenuListAdapter;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;
    RelativeLayout mainMenuFooterRelativeLayout;

    /**
     * Each toggle shows one boolean user preference and writes that preference back when it
     * changes.
     */
    ToggleButton configurationAnnexedToggleButton;
    ToggleButton configurationTypeSelectorToggleButton;
    ToggleButton configurationPrintOnScreenToggleButton;
    ToggleButton configurationPrintQRToggleButton;
    ToggleButton configurationRegistrationPhotoToggleButton;

    ProgressDialog configurationProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        setupToolbar();
        // This binds the views, loads their starting state and attaches the toggle listeners. It
        // must run before setupInitialState, which writes the user's name into a header TextView
        // bound here.
        setupContentView();
        setupInitialState();
        setupFontFamily();
        // This must come before setupDrawerLayout, which only wires row clicks when
        // mainMenuListView has already been assigned here.
        setupMenuListAdapter();
        setupDrawerLayout();
        setupOnClickListener();
    }

    /**
     * The home button has been given a menu icon in setupToolbar, so here it opens the drawer from
     * the start edge instead of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // findViewById returns null when the layout has no view with that id, so the colour is set
        // only when the toolbar exists.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }

        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle("Configuración");
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    private void setupContentView(){
        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = (TextView)findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);

        configurationAnnexedToggleButton = (ToggleButton)findViewById(R.id.configurationAnnexedToggleButton);
        configurationTypeSelectorToggleButton = (ToggleButton)findViewById(R.id.configurationTypeSelectorToggleButton);
        configurationPrintOnScreenToggleButton = (ToggleButton)findViewById(R.id.configurationPrintOnScreenToggleButton);
        configurationPrintQRToggleButton = (ToggleButton)findViewById(R.id.configurationPrintQRToggleButton);
        configurationRegistrationPhotoToggleButton = (ToggleButton)findViewById(R.id.configurationRegistrationPhotoToggleButton);

        // These null checks guard only the labels. The preference blocks below use all five
        // buttons without checks, so each toggle id must exist in activity_configuration.
        if(configurationAnnexedToggleButton != null) {
            // setTextOn and setTextOff give the labels a ToggleButton shows for its checked and
            // unchecked states once the user flips it.
            configurationAnnexedToggleButton.setTextOff("DESACTIVADO");
            configurationAnnexedToggleButton.setTextOn("ACTIVADO");
        }

        if(configurationTypeSelectorToggleButton != null) {
            configurationTypeSelectorToggleButton.setTextOff("DESACTIVADO");
            configurationTypeSelectorToggleButton.setTextOn("ACTIVADO");
        }

        if(configurationPrintOnScreenToggleButton != null) {
            configurationPrintOnScreenToggleButton.setTextOff("DESACTIVADO");
            configurationPrintOnScreenToggleButton.setTextOn("ACTIVADO");
        }

        if(configurationPrintQRToggleButton != null) {
            configurationPrintQRToggleButton.setTextOff("DESACTIVADO");
            configurationPrintQRToggleButton.setTextOn("ACTIVADO");
        }

        if(configurationRegistrationPhotoToggleButton != null) {
            configurationRegistrationPhotoToggleButton.setTextOff("DESACTIVADO");
            configurationRegistrationPhotoToggleButton.setTextOn("ACTIVADO");
        }


        // Each block copies one stored boolean into both the label and the checked state. For
        // example, if isPrintQR returns true, the QR toggle gets active_text and is checked.
        if(UserPreferenceUtility.isActiveAnnexedTicket(this)){
            configurationAnnexedToggleButton.setText(R.string.active_text);
            configurationAnnexedToggleButton.setChecked(true);
        }else {
            configurationAnnexedToggleButton.setText(R.string.desactive_text);
            configurationAnnexedToggleButton.setChecked(false);
        }

        if(UserPreferenceUtility.isTypeIconSelector(this)){
            configurationTypeSelectorToggleButton.setText(R.string.active_text);
            configurationTypeSelectorToggleButton.setChecked(true);
        }else {
            configurationTypeSelectorToggleButton.setText(R.string.desactive_text);
            configurationTypeSelectorToggleButton.setChecked(false);
        }

        if(UserPreferenceUtility.isPrintOnScreen(this)){
            configurationPrintOnScreenToggleButton.setText(R.string.active_text);
            configurationPrintOnScreenToggleButton.setChecked(true);
        }else {
            configurationPrintOnScreenToggleButton.setText(R.string.desactive_text);
            configurationPrintOnScreenToggleButton.setChecked(false);
        }

        if(UserPreferenceUtility.isPrintQR(this)){
            configurationPrintQRToggleButton.setText(R.string.active_text);
            configurationPrintQRToggleButton.setChecked(true);
        }else {
            configurationPrintQRToggleButton.setText(R.string.desactive_text);
            configurationPrintQRToggleButton.setChecked(false);
        }

        if(UserPreferenceUtility.isActiveRegistrationPhoto(this)){
            configurationRegistrationPhotoToggleButton.setText(R.string.active_text);
            configurationRegistrationPhotoToggleButton.setChecked(true);
        }else {
            configurationRegistrationPhotoToggleButton.setText(R.string.desactive_text);
            configurationRegistrationPhotoToggleButton.setChecked(false);
        }

        // Listeners are attached only after the setChecked calls above. Without this order,
        // loading the saved state would fire the listeners and write each value straight back to
        // preferences.
        setupToggleButton();

    }

    protected void setupInitialState() {
        // The dialog is created once here with the "Enviando..." message and kept in a field.
        configurationProgressDialog = LoadingDialog.create(this, "Enviando...");
        // Passes the root content view and this activity to HideKeyboardUtility.setupUI.
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), ConfigurationActivity.this);
        // Loads the signed-in user by the id stored in preferences. The next line dereferences the
        // result and both names, and String.concat throws on a null argument, so a stored user
        // with both names set is required. For example, names "A" and "B" give "A B".
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(ConfigurationActivity.this));
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));
    }

    private void setupFontFamily(){
        // The bold font comes from the app's assets through the inherited helper and is applied
        // only to the header user name.
        Typeface roboto = getRobotoBold(getAssets());
        mainMenuHeaderUserNameTextView.setTypeface(roboto);
    }

    private void setupMenuListAdapter() {
        mainMenuListView = findViewById(R.id.mainMenuListView);
        // The stored configuration id is turned into a Long for the lookup. The configuration
        // found decides which rows MainMenu.getOptionsData builds for the drawer list.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        mainMenuListAdapter = new MainMenuListAdapter(ConfigurationActivity.this, R.layout.main_menu_item_list, MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter(mainMenuListAdapter);
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);

        // Row clicks are wired only when the list was found. If it was missing, the drawer still
        // opens but its rows do nothing.
        if (mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }
    }

    /**
     * The clicked position chooses the destination, so these indexes must follow the row order
     * produced by MainMenu.getOptionsData. For example, position 5 opens the printer screen and
     * position 10 the fast-entry screen. Position 6 is this screen and only closes the drawer, and
     * any position above 10 does nothing. Each branch starts the navigation first and then closes
     * the drawer.
     */
    private void setupMenuListView(final ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    goToHome(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
                else if(i == 1) {
                    goToEscapedActivity(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 2) {
                    goToSearchActivity(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 3) {
                    goToPendingBalanceActivity(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 4) {
                    goToAssistanceActivity(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 5) {
                    goToPrinterActivity(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }else if(i ==6) { // Configuración: already on this screen
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
                else if(i == 7) {
                    goToReport(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                } else if(i == 8) {
                    goToSubscription(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
                else if (i == 9) {
                    goToQrCharge(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
                else if(i == 10){
                    goToFastEntry(ConfigurationActivity.this);
                    mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                }
            }

        });
    }

    /**
     * Each listener saves the new checked state right away; there is no separate save step. For
     * example, turning the QR toggle on calls setPrintQR(true, this), and turning it off calls it
     * with false.
     */
    private void setupToggleButton(){

        configurationAnnexedToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                UserPreferenceUtility.setAnnexedTicket(isCheck, ConfigurationActivity.this);
            }
        });

        configurationTypeSelectorToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                UserPreferenceUtility.setTypeSelector(isCheck, ConfigurationActivity.this);
            }
        });

        configurationPrintOnScreenToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                UserPreferenceUtility.setPrintOnScreen(isCheck, ConfigurationActivity.this);
            }
        });

        configurationPrintQRToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                UserPreferenceUtility.setPrintQR(isCheck, ConfigurationActivity.this);
            }
        });


        configurationRegistrationPhotoToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                UserPreferenceUtility.setRegistrationPhoto(isCheck, ConfigurationActivity.this);
            }
        });

    }



    /**
     * The drawer footer works as the logout control. It closes the drawer first and then calls the
     * inherited logout.
     */
    private void setupOnClickListener(){
        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
                logout();
            }
        });
    }
}
