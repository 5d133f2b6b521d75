/*
 * Main screen after login. It opens the LPR socket when the stored configuration has an address,
 * builds the drawer menu and the top entry/exit tabs, and shows one of two parking fragments in a
 * shared container. onCreate then looks for a printer in this order: the USB thermal printer, then
 * a saved Bluetooth printer, then a network search for Epson printers when neither is connected
 * and no printer info is stored. Switching tabs replaces the fragment and records the showing one
 * in fragmentSelected, and only the entry fragment is registered with SocketManager. Drawer items
 * open other screens through navigation methods of the parent class, and a granted camera
 * permission launches the scanner.
 */
package cl.galvitec.parkingapp.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.fragments.ParkingEntryFragment;
import cl.galvitec.parkingapp.fragments.ParkingExitFragment;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.sockets.SocketManager;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.telpo.tps550.api.TelpoException;

public class HomeActivity extends MainActivity {

    TextView mainMenuHeaderUserNameTextView;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    RelativeLayout mainMenuFooterRelativeLayout;
    LinearLayout topNavigationEntryLinearLayout;
    LinearLayout topNavigationExitLinearLayout;
    DrawerLayout mainMenuDrawerLayout;
    ListView mainMenuListView;
    MainMenuListAdapter mainMenuListAdapter;
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Records which fragment is showing: 0 before the first one is placed, 1 for entry, 2 for
     * exit. The setup methods use it to skip reselecting the current tab and to animate only real
     * switches.
     */
    int fragmentSelected = 0;
    ParkingEntryFragment parkingEntryFragment;
    ParkingExitFragment parkingExitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);

        // Requires a stored configuration.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        // A null or empty LPR address skips the socket connection, and setup continues without it.
        String urlLpr = configuration.getLprIpAddress();
        if (urlLpr != null && !urlLpr.isEmpty()) {
            SocketManager.connectSocket(urlLpr);
        } else {
            Log.d(TAG, "Lpr url empty");
        }

        setupToolbar();
        setupContentView();
        setupFontFamily();
        setupMenuListAdapter();
        setupDrawerLayout();
        setupOnClickListener();

        // A non-empty stored vehicle-exit value opens the exit tab first; otherwise the entry tab
        // shows. This must run after setupContentView, because both setup methods set the tab
        // views' backgrounds.
        if (!UserPreferenceUtility.getVehicleExit(this).isEmpty()) {
            setupExitFragment();
        } else {
            setupEntryFragment();
        }
        setupInitialState();

        /**
         * Verifica si la impresora esta conectada o no
         * */
        if (!isTelpoPos) {
            // mUsbThermalPrinter and isTelpoPos are inherited. A full stop, start and reset cycle
            // marks the USB thermal printer as present, and any exception, Telpo or not, leaves
            // the flag false.
            try {
                mUsbThermalPrinter.stop();
                mUsbThermalPrinter.start(0);
                mUsbThermalPrinter.reset();
                isTelpoPos = true;
                Toast.makeText(this, "Telpo Conectado", Toast.LENGTH_LONG).show();
            } catch (TelpoException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The reset runs again whatever the flag says. A TelpoException here is taken to mean
        // there is no USB printer, and it triggers the Bluetooth fallback.
        try {
            mUsbThermalPrinter.reset();
            Toast.makeText(this, "Telpo Conectado", Toast.LENGTH_LONG).show();
        } catch (TelpoException e) {
            e.printStackTrace();
            // The default Bluetooth adapter is switched on, if off, before a saved printer is
            // opened.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!btAdapter.isEnabled()) {
                btAdapter.enable();
            }
            String macAddress = PrintPreferenceUtility.getMacDevice();
            // An empty saved MAC means no Bluetooth printer was chosen; the reminder toast shows
            // only when the printer-on preference is also off.
            if (!macAddress.isEmpty()) {
                // Opens the Bluetooth printer when it is neither connecting nor connected.
                if (!Pos.POS_isConnecting() && !Pos.POS_isConnected()) {
                    Pos.APP_Init(this);
                    Pos.POS_Open(macAddress);
                    Toast.makeText(this, "Conectandose a impresora", Toast.LENGTH_LONG).show();
                }
            } else {
                if (!PrintPreferenceUtility.isPrinterOn(this)) {
                    Toast.makeText(this, "Debe configurar impresora", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Network discovery starts only when no USB printer was found, the Bluetooth printer is
        // not connected and no printer info is stored. Found devices go to the inherited discovery
        // listener, and a failure to start is only logged.
        if (!isTelpoPos && !Pos.POS_isConnected() && MainActivity.getPrinterInfo() == null) {
            FilterOption filterOption = new FilterOption();
            filterOption.setPortType(3);
            filterOption.setDeviceType(1);
            filterOption.setEpsonFilter(1);
            try {
                Discovery.start(this, filterOption, mDiscoveryListener);
            } catch (Epos2Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("ParkingApp");
            actionBar.setTitle("ParkingApp");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The home icon is shown as a menu icon, and onOptionsItemSelected opens the drawer
            // with it instead of navigating up.
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupContentView() {

        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);

        // Reads the logged-in user from the local store by the saved id and shows the first and
        // last names joined by a space.
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));
        mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));

        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);
        topNavigationEntryLinearLayout = findViewById(R.id.top_navigation_entry_linear_layout);
        topNavigationExitLinearLayout = findViewById(R.id.top_navigation_exit_linear_layout);

        // Tapping a tab calls the same setup method used for the first selection, which does
        // nothing when that tab is already showing.
        topNavigationEntryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupEntryFragment();
            }
        });

        topNavigationExitLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupExitFragment();
            }
        });
    }

    private void setupFontFamily() {
        mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
    }

    protected void setupInitialState() {
        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);
    }

    private void setupMenuListAdapter() {
        mainMenuListView = findViewById(R.id.mainMenuListView);
        // The menu entries are built from the stored configuration, so the options shown depend on
        // it.
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(configuration));
        mainMenuListView.setAdapter(mainMenuListAdapter);
    }

    private void setupDrawerLayout() {

        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        // mainMenuListView is found in setupMenuListAdapter, so that method must run first;
        // otherwise no click handler is attached.
        if (mainMenuListView != null) {
            setupMenuListView(mainMenuListView);
        }
    }

    private void setupMenuListView(@NonNull ListView listView) {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions index the adapter's list, so the order of the menu data decides which
                // screen each entry opens. Position 0 only closes the drawer, and positions above
                // 10 do nothing.
                if (position == 0) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 1) {
                    goToEscapedActivity(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 2) {
                    goToSearchActivity(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 3) {
                    goToPendingBalanceActivity(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 4) {
                    goToAssistanceActivity(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 5) {
                    goToPrinterActivity(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 6) {
                    goToConfiguration(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 7) {
                    goToReport(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 8) {
                    goToSubscription(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 9) {
                    goToQrCharge(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 10) {
                    goToFastEntry(HomeActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    private void setupOnClickListener() {

        // The footer closes the drawer and then logs out through the parent class.
        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuDrawerLayout.closeDrawer(Gravity.START);
                logout();
            }
        });
    }

    private void setupEntryFragment() {
        Log.d("CLICK", "MAP");
        // Skips all work when the entry tab is already showing, so repeated taps don't rebuild the
        // fragment.
        if (fragmentSelected != 1) {
            topNavigationEntryLinearLayout.setBackgroundResource(R.drawable.line_bottom_orange);
            topNavigationExitLinearLayout.setBackgroundResource(R.drawable.line_bottom_white);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // There is no animation on the first placement; when coming from the exit tab, the
            // fragment slides in from the left.
            if (fragmentSelected != 0) {
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            }
            // A new fragment is created on each switch and tagged "entry_fragment". It is also
            // handed to SocketManager, so socket events reach the fragment now on screen.
            parkingEntryFragment = new ParkingEntryFragment();
            fragmentTransaction.replace(R.id.home_fragment_container, parkingEntryFragment, "entry_fragment");
            // Tab switches stay off the back stack, so Back does not return to the previous tab.
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
            fragmentSelected = 1;
            SocketManager.setFragment(parkingEntryFragment);
        }
    }

    private void setupExitFragment() {
        if (fragmentSelected != 2) {
            topNavigationEntryLinearLayout.setBackgroundResource(R.drawable.line_bottom_white);
            topNavigationExitLinearLayout.setBackgroundResource(R.drawable.line_bottom_orange);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Mirrors the entry switch: the exit fragment slides in from the right, has no tag and
            // is not registered with SocketManager.
            if (fragmentSelected != 0) {
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            }
            parkingExitFragment = new ParkingExitFragment();
            fragmentTransaction.replace(R.id.home_fragment_container, parkingExitFragment);
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
            fragmentSelected = 2;
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches for the camera permission request.
     */
    private int REQUEST_CODE_CAMERA = 201;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty array from a cancelled request counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The first result is the camera permission, the only one this class requests.
                // When the rationale check returns false, as after the user chose not to be asked
                // again, the denial passes silently.
                setupScanner();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Permission request was denied; asked again while the system still shows it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }
    }

    private void setupScanner() {
        Intent scannerActivityIntent;
        scannerActivityIntent = new Intent().setClass(this, ScannerActivity.class);
        // CLEAR_TOP reuses a ScannerActivity already in the task and closes any activities above
        // it instead of stacking a new copy.
        scannerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        scannerActivityIntent.putExtra("activity_from", 1);
        startActivity(scannerActivityIntent);
    }

}
