/*
 * Lets the user pick a Bluetooth printer: it lists bonded devices, scans for more, and bonds or
 * unbonds a device when its row is tapped, while also hosting the app's navigation drawer.
 * onCreate builds the toolbar, views, device list and drawer, registers a receiver for scan
 * events, and opens the Pos printer link with the saved MAC address when one exists and no link is
 * open or opening. The bluetoothDevices list is shared by the list adapter, the scan receiver and
 * the tap handler, and each change to it is followed by notifyDataSetChanged. A second receiver,
 * which only logs ACL connection events, is registered once the user enables Bluetooth from the
 * prompt this screen shows, and onDestroy unregisters whatever was registered.
 */
package cl.galvitec.parkingapp.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.adapters.PrinterDeviceListAdapter;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Navigation helpers such as goToHome and logout are inherited, since this class does not define
 * them.
 */
public class PrinterSetupActivity extends MainActivity {

    String TAG = "PrinterSetupActivity";

    ProgressBar progressBar;
    DrawerLayout mainMenuDrawerLayout;
    ListView mainMenuListView;
    Button printerSetupDiscoveryButton;
    ListView printerSetupListView;
    RelativeLayout mainMenuHeaderProfileRelativeLayout;
    TextView mainMenuHeaderUserNameTextView;
    RelativeLayout mainMenuFooterRelativeLayout;

    MainMenuListAdapter mainMenuListAdapter;
    PrinterDeviceListAdapter printerDeviceListAdapter;

    /**
     * Rows of the printer list in display order, bonded devices first and then devices found by a
     * scan; a tapped row's position indexes this list directly.
     */
    ArrayList<BluetoothDevice> bluetoothDevices;

    BluetoothAdapter bluetoothAdapter;
    /**
     * Request code sent with the enable-Bluetooth prompt and matched in onActivityResult to
     * recognise its answer.
     */
    int REQUEST_ENABLE_BT = 302;
    /**
     * Set only after the ACL receiver is registered; onDestroy checks it because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    boolean aclReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setup);

        setupToolbar();
        setupContentView();
        setupInitialState();
        setupMenuListAdapter();
        setupDrawerLayout();
        setupOnClickListener();
        setupBroadcastReceiver();
        setupOnClickItemListView();

        // With no saved MAC address there is nothing to open, so the Pos link is skipped.
        if (!PrintPreferenceUtility.getMacDevice().isEmpty()) {
            // Opens unless Pos is already connecting or connected.
            if(!Pos.POS_isConnecting() && !Pos.POS_isConnected()) {
                // APP_Init is called before each POS_Open, here and in the two other places that
                // open the link.
                Pos.APP_Init(this);
                Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The discovery receiver registered in onCreate, and the ACL one once Bluetooth was
        // turned on from here.
        unregisterReceiver(broadcastReceiver);
        if(aclReceiverRegistered)
            unregisterReceiver(printerDeviceBroadcastReceiver);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.toolbarProgress);

        setSupportActionBar(toolbar);
        if (toolbar != null)
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Configuración");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mainMenuDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupContentView() {
        mainMenuHeaderProfileRelativeLayout = findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
        mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);
        mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);
        printerSetupDiscoveryButton = findViewById(R.id.printerSetupDiscoveryButton);
        printerSetupListView = findViewById(R.id.printerSetupListView);
    }

    public void setupInitialState() {

        HideKeyboardUtility.setupUI(findViewById(android.R.id.content), this);

        bluetoothDevices = new ArrayList<>();

        // Assumes the stored user id matches a saved User; the name is read from the result
        // without a null check.
        User activeUser = User.findById(User.class, UserPreferenceUtility.getUserId(this));
        mainMenuHeaderUserNameTextView.setText(activeUser.getFirstName().concat(" ").concat(activeUser.getLastName()));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null)
            Toast.makeText(this, "El dispositivo no soporta blutooth", Toast.LENGTH_LONG).show();

        // The answer to this prompt arrives in onActivityResult; while the adapter is off
        // getBondedDevices returns no devices, so the list below may start empty.
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // The adapter receives bluetoothDevices, the same list the receivers and the tap handler
        // edit.
        printerDeviceListAdapter = new PrinterDeviceListAdapter(this, bluetoothDevices);
        printerSetupListView.setAdapter(printerDeviceListAdapter);

        setupBondedDevices();
    }

    private void setupBondedDevices() {
        // Devices without Bluetooth support have no bonded devices to list
        if(bluetoothAdapter == null)
            return;
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // No duplicate check is needed here: it runs at start-up and right after the scan-start
        // handler, and the list is empty both times.
        if(pairedDevices.size() > 0) {
            for(BluetoothDevice bluetoothDevice : pairedDevices) {
                bluetoothDevices.add(bluetoothDevice);
                printerDeviceListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupMenuListAdapter() {
        mainMenuListView = findViewById(R.id.mainMenuListView);

        Configuration activeConfiguration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        // Menu rows come from the active configuration, and setupMenuListView maps click positions
        // 0 to 10 onto screens, so both must keep the same order.
        mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list, MainMenu.getOptionsData(activeConfiguration));
        mainMenuListView.setAdapter(mainMenuListAdapter);
    }

    private void setupDrawerLayout() {
        mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
        // setupMenuListAdapter runs earlier in onCreate and sets mainMenuListView, so the click
        // listener is attached whenever the view exists.
        if (mainMenuListView != null)
            this.setupMenuListView(mainMenuListView);
    }

    private void setupMenuListView(ListView mainMenuListView) {
        mainMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 5 only closes the drawer without starting another screen; positions
                // above 10 do nothing.
                if (position == 0) {
                    goToHome(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 1) {
                    goToEscapedActivity(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 2) {
                    goToSearchActivity(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 3) {
                    goToPendingBalanceActivity(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 4) {
                    goToAssistanceActivity(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 5) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 6) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToConfiguration(PrinterSetupActivity.this);
                } else if (position == 7) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToReport(PrinterSetupActivity.this);
                } else if (position == 8) {
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                    goToSubscription(PrinterSetupActivity.this);
                } else if (position == 9) {
                    goToQrCharge(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                } else if (position == 10) {
                    goToFastEntry(PrinterSetupActivity.this);
                    mainMenuDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    private void setupOnClickListener() {

        mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mainMenuDrawerLayout.closeDrawer(Gravity.START);
                logout();
            }
        });

        printerSetupDiscoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without Bluetooth support the button does nothing.
                if (bluetoothAdapter == null)
                    return;
                // The progress bar shown here is hidden only by the ACTION_DISCOVERY_FINISHED
                // branch of broadcastReceiver; the scan-start event disables this button until
                // then.
                bluetoothAdapter.startDiscovery();
                PrinterSetupActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Bluetooth activado!", Toast.LENGTH_LONG).show();

                // ACL events are listened for only when Bluetooth was enabled through this
                // screen's prompt; if it was already on, the receiver is never registered.
                IntentFilter intentFilterAclConnected = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
                IntentFilter intentFilterAclDisconnectRequested = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                IntentFilter intentFilterAclDisconnected = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                // Registering the same receiver with three filters adds three registrations; the
                // single unregisterReceiver in onDestroy removes all of them.
                registerReceiver(printerDeviceBroadcastReceiver, intentFilterAclConnected);
                registerReceiver(printerDeviceBroadcastReceiver, intentFilterAclDisconnectRequested);
                registerReceiver(printerDeviceBroadcastReceiver, intentFilterAclDisconnected);
                aclReceiverRegistered = true;

            } else {
                Toast.makeText(this, "Error, debe activar el bluetooth", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Error, debe activar bluetooth", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One receiver handles found devices and both ends of a scan; onDestroy removes all three
     * filters with one unregisterReceiver call.
     */
    private void setupBroadcastReceiver() {
        IntentFilter intentFilterFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(broadcastReceiver, intentFilterFound);

        IntentFilter intentFilterDiscoveryStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.registerReceiver(broadcastReceiver, intentFilterDiscoveryStarted);

        IntentFilter intentFilterDiscoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(broadcastReceiver, intentFilterDiscoveryFinished);
    }

    private void setupOnClickItemListView() {
        printerSetupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No null check on bluetoothAdapter: the list only gains rows when the adapter
                // exists. An ongoing scan is stopped first because discovery slows bonding and
                // connecting.
                if(bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }

                BluetoothDevice bluetoothDevice = bluetoothDevices.get(position);

                // A tap toggles the bond: an unbonded device is bonded and a bonded one is
                // unbonded. Bonding completes asynchronously, so the refreshed row may still show
                // the old state.
                if(bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    pairDevice(bluetoothDevice);
                    // Like pairDevice, this opens the link with the saved MAC address, not the
                    // tapped device's address.
                    if(!PrintPreferenceUtility.getMacDevice().isEmpty() && !Pos.POS_isConnecting() && !Pos.POS_isConnected()) {
                        Pos.APP_Init(PrinterSetupActivity.this);
                        Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
                    }
                } else {
                    unpairDevice(bluetoothDevice);
                }

                printerDeviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With the filters registered in onActivityResult it receives the three ACL actions; each
     * branch only logs the action together with the device name.
     */
    private final BroadcastReceiver printerDeviceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.e(TAG, "ACTION_FOUND: " + device.getName());
            } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.e(TAG, "ACTION_ACL_CONNECTED: " + device.getName());
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e(TAG, "ACTION_DISCOVERY_FINISHED: " + device.getName());
            } else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Log.e(TAG, "ACTION_ACL_DISCONNECT_REQUESTED: " + device.getName());
            } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.e(TAG, "ACTION_ACL_DISCONNECTED: " + device.getName());
            }
        }
    };

    private void pairDevice(BluetoothDevice device) {
        try {
            // setPairingConfirmation is only called on API 19 and above; older devices go straight
            // to createBond. Without the privileged Bluetooth permission it is refused, and
            // createBond still runs.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    device.setPairingConfirmation(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            // createBond is looked up and invoked by reflection; an exception thrown inside it
            // arrives wrapped in InvocationTargetException and, like a failed lookup, lands in the
            // outer catch that shows the error toast.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            printerDeviceListAdapter.notifyDataSetChanged();
            // Only isConnected is checked here, not isConnecting, and the saved MAC is opened
            // rather than the address of device.
            if(!Pos.POS_isConnected()) {
                Pos.APP_Init(this);
                Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al conectar!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is reached by
            // reflection; unlike pairDevice, a failure here is only printed and shows no toast.
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            printerDeviceListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // contains relies on BluetoothDevice equality, which compares addresses, so a
                // bonded device already listed, or one reported twice by a scan, is not added
                // again.
                if(!bluetoothDevices.contains(bluetoothDevice))
                    bluetoothDevices.add(bluetoothDevice);
                printerDeviceListAdapter.notifyDataSetChanged();
            } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                Log.e(TAG, "DiscoveryStarted");
                // Disabling the button during a scan keeps a second startDiscovery from being
                // requested until ACTION_DISCOVERY_FINISHED re-enables it.
                printerSetupDiscoveryButton.setEnabled(false);
                printerSetupDiscoveryButton.setText(R.string.scan_devices);
                // Each scan restarts from the bonded devices, cleared from both the list and the
                // adapter and then reloaded, and found devices are appended after them.
                if(bluetoothDevices.size() > 0) {
                    bluetoothDevices.clear();
                    printerDeviceListAdapter.clear();
                }
                setupBondedDevices();
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                Log.e(TAG, "DiscoveryFinished");
                // Restores the label and re-enables the button, then hides the progress bar that
                // the discovery button made visible.
                printerSetupDiscoveryButton.setText(R.string.start_discovery_text);
                printerSetupDiscoveryButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };
}
