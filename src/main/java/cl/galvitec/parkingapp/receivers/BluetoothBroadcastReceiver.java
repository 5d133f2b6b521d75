/*
 * Reacts to system Bluetooth broadcasts to keep a link open to the printer whose address is saved
 * in PrintPreferenceUtility, using the Pos library. When the adapter turns off, it turns it back
 * on. When the adapter turns on and an address is saved, it opens that address. Connect,
 * disconnect and bond events reopen the link and record in PrintPreferenceUtility whether the
 * printer counts as on. Every Pos.POS_Open call here comes right after Pos.APP_Init with the
 * current context.
 */
package cl.galvitec.parkingapp.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    public BluetoothBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Adapter state changes are handled first. The same action then reaches the switch below,
        // where it matches no case and is only logged by the default branch.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // If the extra is missing, the default BluetoothAdapter.ERROR matches no case below,
            // so nothing happens.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.e("BTReceiver", "Action State Changed");
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e("BTReceiver", "STATE_OFF");
                    // isEnabled is checked again when the broadcast is handled, so enable is
                    // called only if the adapter is still off at that moment.
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.e("BTReceiver", "STATE_ON");
                    Toast.makeText(context, "Bluetooth activado", Toast.LENGTH_LONG).show();
                    String macDevice = PrintPreferenceUtility.getMacDevice();
                    // An empty saved address skips the open, and only the toast is shown.
                    if (!macDevice.isEmpty()) {
                        Pos.APP_Init(context);
                        Pos.POS_Open(macDevice);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
            }
        }


        // Connection events count only for the saved printer, not for other devices.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Broadcasts without EXTRA_DEVICE, such as adapter state changes, give a null device, so
        // isPrinter is false.
        boolean isPrinter = device != null && device.getAddress().equals(PrintPreferenceUtility.getMacDevice());

        switch (action) {

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.e("BTReceiver", "ACTION_ACL_CONNECTED");
                // The printer is reopened and flagged on only when it is the device that connected
                // and Pos is not already connected. Otherwise nothing changes.
                if (isPrinter && !Pos.POS_isConnected()) {
                    Log.e("BTReceiver", "ACTION_ACL_CONNECTED 2");
                    Pos.APP_Init(context);
                    Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
                    Toast.makeText(context, "Impresora conectada!", Toast.LENGTH_LONG).show();
                    // The flag is set right after POS_Open is called, and the result of the open
                    // is never checked.
                    PrintPreferenceUtility.setPrinterOn(true, context);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Log.e("BTReceiver", "ACTION_ACL_DISCONNECTED");
                // For the printer, a reopen is tried unless Pos is still connecting or connected.
                if (isPrinter && !Pos.POS_isConnecting() && !Pos.POS_isConnected()) {
                    Pos.APP_Init(context);
                    Pos.POS_Open(PrintPreferenceUtility.getMacDevice());
                }
                // This runs again after the open attempt. The printer flag is cleared only if Pos
                // is still neither connecting nor connected.
                if (isPrinter && !Pos.POS_isConnecting() && !Pos.POS_isConnected()) {
                    PrintPreferenceUtility.setPrinterOn(false, context);
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                Log.e("BTReceiver", "BOND_STATE_CHANGED");
                String macDeviceBond = PrintPreferenceUtility.getMacDevice();
                Log.e("BTReceiver", "BOND_STATE_CHANGED: " + state);
                // This branch does not check isPrinter. Any device that reaches BOND_BONDED can
                // cause the saved address to be opened, as long as an address is saved and Pos is
                // idle.
                if ((state == BluetoothDevice.BOND_BONDED) && !macDeviceBond.isEmpty()) {
                    if (!Pos.POS_isConnecting() && !Pos.POS_isConnected()) {
                        Log.e("BTReceiver", "BOND_STATE_CHANGED 2");
                        Pos.APP_Init(context);
                        Pos.POS_Open(macDeviceBond);
                        PrintPreferenceUtility.setPrinterOn(true, context);
                    }
                }
                break;
            default:
                // Any other action, including ACTION_STATE_CHANGED handled above, is only logged.
                Log.e("ACTION", "ACTIOOONNN: " + action);
        }
    }
}
