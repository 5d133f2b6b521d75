/*
 * Lists Bluetooth devices as rows showing each device's name and MAC address, plus an image that
 * is visible only for bonded devices. Rows are recycled: a layout is inflated only when the list
 * offers no convertView. The child views it looks up are cached in a ViewHolder stored as the
 * row's tag.
 */
package cl.galvitec.parkingapp.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;

import java.util.ArrayList;

public class PrinterDeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

    public PrinterDeviceListAdapter(Context context, ArrayList<BluetoothDevice> devices) {
       super(context, R.layout.printer_device_item_list, devices);
    }

    /**
     * Caches the three child views of one row so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView state;
        TextView mac;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice device = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.printer_device_item_list, parent, false);
            viewHolder.name = convertView.findViewById(R.id.printerDeviceNameTextView);
            viewHolder.mac = convertView.findViewById(R.id.printerDeviceMacTextView);
            viewHolder.state = convertView.findViewById(R.id.printerDeviceTicketImageView);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder that was set when it was first inflated, since
            // every inflated row gets its tag in the branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(device.getName());
        viewHolder.mac.setText(device.getAddress());
        // INVISIBLE rather than GONE keeps the image's space, so bonded and unbonded rows share
        // the same layout.
        if(device.getBondState() == BluetoothDevice.BOND_BONDED){
            viewHolder.state.setVisibility(View.VISIBLE);
        }else{
            viewHolder.state.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
