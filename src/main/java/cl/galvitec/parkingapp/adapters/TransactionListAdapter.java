/*
 * Renders Transaction records as list rows giving the company address, the entry and exit
 * date-time lines and the formatted outstanding amount. The row layout is inflated only when no
 * convertView is offered; otherwise the recycled row is refilled.
 */
package cl.galvitec.parkingapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.models.Transaction;

import java.util.ArrayList;

public class TransactionListAdapter extends ArrayAdapter<Transaction> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<Transaction> data = new ArrayList<>();

    public TransactionListAdapter(Context context, int layoutResourceId, ArrayList<Transaction> data) {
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
        Transaction transaction = data.get(position);
        // Recycled rows keep their old text until the transaction branch below overwrites it.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.transaction_item_list, parent, false);
        }
        // For a null transaction a recycled row is returned unchanged, still showing whichever
        // transaction it displayed before.
        if(transaction != null) {
            TextView address = convertView.findViewById(R.id.transactionItemAddressTexView);
            TextView entry = convertView.findViewById(R.id.transactionItemEntryDateTimeTextView);
            TextView exit = convertView.findViewById(R.id.transactionItemExitDateTimeTextView);
            TextView amount = convertView.findViewById(R.id.transactionItemBalanceTextView);
            address.setText(transaction.getCompanyAddress());
            // Joins the formatted date and time with a dash, so a date D and a time T give
            // "Entrada: D - T". String.concat throws NullPointerException if any formatted part is
            // null.
            entry.setText("Entrada: ".concat(transaction.getEntryDateFormatted()).concat(" - ").concat(transaction.getStartTimeFormatted()));
            exit.setText("Salida: ".concat(transaction.getExitDateFormatted()).concat(" - ").concat(transaction.getEndTimeFormatted()));
            // The amount is shown exactly as the model formats it, with no prefix added here.
            amount.setText(transaction.getOutstandingFormatted());
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
