package cl.galvitec.parkingapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.models.Subscription;

import java.util.ArrayList;

/**
 * One row per plan on sale: its name and its formatted cost. Clicks are handled by
 * SubscriptionActivity through the list view.
 */
public class SubscriptionListAdapter extends ArrayAdapter<Subscription> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Subscription> data = new ArrayList<>();

    /**
     * SubscriptionActivity passes the response body as it came, which is null for an empty body,
     * so a null list is taken as an empty one.
     */
    public SubscriptionListAdapter(Context context, int layoutResourceId, ArrayList<Subscription> data) {
        super(context, layoutResourceId, data != null ? data : new ArrayList<Subscription>());
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Subscription subscription = data.get(position);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResourceId, parent, false);
        }
        if (subscription != null) {
            TextView nameText = convertView.findViewById(R.id.subscriptionItemNameTextView);
            TextView priceText = convertView.findViewById(R.id.subscriptionItemPriceTextView);
            nameText.setText(subscription.getName());
            priceText.setText(subscription.getFormattedCost());
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
