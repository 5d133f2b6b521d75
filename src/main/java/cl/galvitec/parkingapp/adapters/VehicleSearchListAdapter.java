/*
 * Shows vehicle search results as rows with the license plate, vehicle type, entry date and a
 * transaction state label. It reuses a recycled row when the list provides one.
 */
package cl.galvitec.parkingapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.models.Search;

import java.util.ArrayList;

public class VehicleSearchListAdapter extends ArrayAdapter<Search> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Search> data = new ArrayList<>();

    public VehicleSearchListAdapter(Context context, int layoutResourceId, ArrayList<Search> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the list passed to the constructor, so position must be below that list's
        // size as reported by getCount.
        Search search = data.get(position);
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.search_item_list, parent, false);
        }
        // When the entry is null, a recycled row keeps the values of its previous entry.
        if (search != null) {
            TextView plateText = convertView.findViewById(R.id.searchVehicleLicenseTextView);
            TextView typeText = convertView.findViewById(R.id.searchVehicleTypeTextView);
            TextView stateText = convertView.findViewById(R.id.searchItemStateTextView);
            TextView dateText = convertView.findViewById(R.id.searchItemDateTextView);
            plateText.setText(search.getLicensePlate());
            dateText.setText(search.getEntryDate());
            typeText.setText(search.getVehicle());
            // Only a state of exactly 1 reads "Estado: Activo"; 0, 2 or any other value falls
            // through to "Estado: Cerrado".
            if(search.getTransactionState() == 1) {
                stateText.setText("Estado: Activo");
            }else{
                stateText.setText("Estado: Cerrado");
            }
        }
        return convertView;
    }
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
