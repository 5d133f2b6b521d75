/*
 * Covers the printer setup screen, the Bluetooth state receiver, raster encoding, and the home
 * screen's search for a printer at start. A Before step grants Bluetooth permissions and enables
 * the default adapter, and the helpers shape which devices are bonded. Output is checked twice:
 * PaperRecord's text for what was printed, and the PaperRecord log tag for which printer printed
 * it, read by printers(). Each home start clears both records, so every check sees only what that
 * start printed.
 */
package cl.galvitec.parkingapp;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import btmanager.Pos;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.MainActivity;
import cl.galvitec.parkingapp.activities.PrinterSetupActivity;
import cl.galvitec.parkingapp.activities.ReportActivity;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;

import com.epson.epos2.discovery.Discovery;
import com.qs.helper.printer.PrinterLib;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import standin.PaperRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The printer: its setup screen, the Bluetooth receiver, and the search at the home screen's start. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends AppTestSupport {

    private static final String PRINTER_MAC = "66:77:88:99:AA:BB";
    private static final String OLD_MAC = "00:11:22:33:44:55";

    /**
     * Set in the Before step; every helper works on this adapter.
     */
    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        // Granting these permissions lets the app's Bluetooth calls run as on a device where the
        // user allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice device(String mac, String name) {
        // getRemoteDevice gives the device for this MAC, whose shadow then gets a name and bonding
        // behaviour.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true); // the device accepts pairing
        return device;
    }

    /** The system's bonded set, as pairing or unpairing leaves it. */
    private void bonded(BluetoothDevice... devices) {
        for (BluetoothDevice device : devices) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        }
        // Replaces the whole bonded set, so devices bonded before this call and not passed again
        // drop out of it.
        shadowOf(adapter).setBondedDevices(new HashSet<>(java.util.Arrays.asList(devices)));
    }

    /** Which printers (PaperRecord's log names them) got something. */
    private static Set<String> printers() {
        Set<String> names = new TreeSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaperRecord")) {
            // Keeps the text before the first colon as the printer's name; a log message with no
            // colon would make substring throw.
            names.add(item.msg.substring(0, item.msg.indexOf(':')));
        }
        return names;
    }

    /** From a screen with the drawer, the reports screen prints the session ticket. */
    private static void printSessionTicket(MainActivity from) {
        ReportActivity reports = DrawerScreensTest.drawer(from, 7, ReportActivity.class);
        click(reports, R.id.buttonSesionReport);
        // Runs the main looper until idle so the print the button starts finishes before the paper
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeActivity homeStarts() {
        ShadowLog.clear();
        PaperRecord.clear();
        // A home screen built without an intent starts its own printer search, which is what the
        // order test measures.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void setupListsPairedAndFoundDevicesThenPairsAndUnpairs() {
        BluetoothDevice old = device(OLD_MAC, "Impresora vieja");
        BluetoothDevice printer = device(PRINTER_MAC, "MPT-II");
        bonded(old);
        PrinterSetupActivity setup = DrawerScreensTest.drawer(loginAsOperator(), 5, PrinterSetupActivity.class);
        ListView list = (ListView) setup.findViewById(R.id.printerSetupListView);
        // At first only the bonded old printer is listed.
        assertEquals(1, list.getAdapter().getCount());

        click(setup, R.id.printerSetupDiscoveryButton);
        // Discovery must start on the adapter and the toolbar progress must show until the
        // finished broadcast hides it.
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.toolbarProgress).getVisibility());
        setup.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        setup.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        setup.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // The found printer is appended after the paired one, at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("MPT-II", ((TextView) row.findViewById(R.id.printerDeviceNameTextView)).getText().toString());
        assertEquals(View.INVISIBLE, setup.findViewById(R.id.toolbarProgress).getVisibility());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the paired one: unpair
        assertEquals(BluetoothDevice.BOND_NONE, old.getBondState());
        // The bonded set is emptied here, since unpairing only changed the device's state.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        assertFalse(Pos.POS_isConnected());

        // Clicking a found device pairs it; the bond-state broadcast then makes the screen save
        // its MAC and connect.
        list.performItemClick(row, 1, 1); // the found one: pair
        assertEquals(BluetoothDevice.BOND_BONDED, printer.getBondState());
        bonded(printer);
        setup.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PRINTER_MAC, PrintPreferenceUtility.getMacDevice());
        assertTrue(Pos.POS_isConnected());

        printSessionTicket(setup);
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("INICIO DE SESION"));
        // With only the paired Bluetooth printer present, the session ticket goes to that printer
        // alone.
        assertEquals(Collections.singleton("Bluetooth"), printers());
    }

    @Test
    public void rasterDotsFollowLuminanceForAnyBitmapSize() {
        // red and blue are dark, white and yellow light
        assertArrayEquals(new byte[]{1, 1, 0, 0}, PrinterLib.encodeYUV420SP(
                new int[]{0xFFFF0000, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFF00}, 4, 1));
        int[] black = new int[9];
        Arrays.fill(black, 0xFF000000);
        // An odd-sized 3 by 3 bitmap must still produce raster data.
        assertNotNull(PrinterLib.getBitmapData(Bitmap.createBitmap(black, 3, 3, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void setupScreenReleasesItsReceiversWhenDestroyed() {
        loginAsOperator();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The count is taken before the screen exists, so equality after destroy means every
        // receiver it registered is gone.
        int registered = app.getRegisteredReceivers().size();
        shadowOf(adapter).setEnabled(false);
        ActivityController<PrinterSetupActivity> screen = Robolectric.buildActivity(PrinterSetupActivity.class).setup();
        // With Bluetooth off, the screen asks to enable it; an OK result makes it go on as if the
        // user turned Bluetooth on.
        Intent enable = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(enable, Activity.RESULT_OK, null); // Bluetooth turned on from here
        screen.pause().stop().destroy();
        assertEquals(registered, app.getRegisteredReceivers().size());
    }

    @Test
    public void printerReconnectsWhenBluetoothComesBack() {
        bonded(device(PRINTER_MAC, "MPT-II"));
        HomeActivity home = loginAsOperator();
        assertTrue(Pos.POS_isConnected());

        shadowOf(adapter).setEnabled(false);
        // Switching the adapter off drops the connection; only the STATE_ON broadcast to the home
        // screen brings it back.
        assertFalse(Pos.POS_isConnected());
        shadowOf(adapter).setEnabled(true);
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Pos.POS_isConnected());
    }

    @Test
    public void homeLooksForTelpoThenBluetoothThenEpson() {
        BluetoothDevice printer = device(PRINTER_MAC, "MPT-II");
        bonded(printer);
        // All three printer kinds are present at first, so each step removes the one chosen before
        // and the search must fall to the next.
        Discovery.pluggedTarget = "USB:/dev/bus/usb/001/002";
        UsbThermalPrinter.plugged = true;
        loginAsOperator();

        printSessionTicket(homeStarts());
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("INICIO DE SESION"));
        assertEquals(Collections.singleton("Telpo"), printers());

        forgetPrinters();
        UsbThermalPrinter.plugged = false;
        printSessionTicket(homeStarts());
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("INICIO DE SESION"));
        assertEquals(Collections.singleton("Bluetooth"), printers());

        forgetPrinters();
        shadowOf(printer).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        printSessionTicket(homeStarts());
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("INICIO DE SESION"));
        // An Epson print also ends with a cut, recorded as "[CUT]".
        assertTrue(PaperRecord.get().contains("[CUT]"));
        assertEquals(Collections.singleton("Epson"), printers());

        forgetPrinters();
        Discovery.pluggedTarget = null;
        // With no printer found, even the session ticket leaves the paper record empty.
        printSessionTicket(homeStarts()); // no printer at all: nothing reaches paper
        assertEquals("", PaperRecord.get());
    }
}
