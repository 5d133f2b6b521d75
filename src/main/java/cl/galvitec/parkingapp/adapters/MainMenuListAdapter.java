/*
 * Supplies the rows of a main-menu list. For each MainMenu entry it inflates the
 * main_menu_item_list layout, then fills the text view with the entry's title and the image view
 * with the entry's icon resource.
 */
package cl.galvitec.parkingapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.models.MainMenu;

import java.util.ArrayList;

public class MainMenuListAdapter extends ArrayAdapter<MainMenu>{
    private Context context;
    private int layoutResourceId;
    /**
     * Holds the same list object that is passed to the constructor and to ArrayAdapter, so the
     * count and the rows read from it directly.
     */
    private ArrayList<MainMenu> data = new ArrayList<>();

    public MainMenuListAdapter(Context context, int layoutResourceId, ArrayList<MainMenu> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMenu mainMenu = data.get(position);
        // A new row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed above.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.main_menu_item_list, parent, false);
        TextView name = convertView.findViewById(R.id.homeItemNameTextView);
        ImageView icon = convertView.findViewById(R.id.homeItemIconImageView);
        // A null entry still yields a row, left with the layout's default text and image.
        if(mainMenu != null) {
            name.setText(mainMenu.getTitle());
            icon.setImageResource(mainMenu.getIcon());
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
