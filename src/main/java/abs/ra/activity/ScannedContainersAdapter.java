/*
 * Adapts a list of transactions for a ListView-style widget, showing each transaction's string2
 * and string1 in a row_scanned_container row.
 */
package abs.ra.activity;

import abs.ra.R;
import abs.ra.dao.TransactionDTO;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The list of scanned containers: one row per pick-up transaction, its container type text
 * (string2) and ID code (string1).
 */
public class ScannedContainersAdapter extends BaseAdapter {

    /**
     * Public and shared with the caller, so after changing the list the caller must call
     * notifyDataSetChanged for the rows to follow.
     */
    public List<TransactionDTO> transactionList;

    private final LayoutInflater inflater;

    public ScannedContainersAdapter(Context context, Activity activity, List<TransactionDTO> transactionList) {
        this.inflater = LayoutInflater.from(activity);
        this.transactionList = transactionList;
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    @Override
    public Object getItem(int position) {
        return transactionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, not the transaction's ID, so IDs shift when rows are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both texts are set again below so it never shows the
        // previous transaction.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.row_scanned_container, parent, false);
        TransactionDTO transaction = transactionList.get(position);
        ((TextView) row.findViewById(R.id.txtContainerType)).setText(transaction.getString2());
        ((TextView) row.findViewById(R.id.txtContainerIDCode)).setText(transaction.getString1());
        return row;
    }
}
