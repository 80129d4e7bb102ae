/*
 * Feeds a list widget from a JSONArray of entries, one row per entry, showing customer, amount,
 * store, creation date and use date. setContent swaps the array and asks the list to redraw, and
 * getView reuses row views through a ViewHolder kept in each row's tag. Entries that carry a use
 * date are drawn in orange bold, and the rest in black with the normal typeface.
 */
package fr.brivevio.osmose;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class AdapterAvoirs extends BaseAdapter {

    @SystemService
    protected LayoutInflater inflater;
    /**
     * Null until setContent is first called; getCount then reports 0, so getItem and getView are
     * not reached for an empty adapter.
     */
    private JSONArray avoirs;

    /**
     * Replaces the whole array by reference and notifies observers; passing null empties the list.
     */
    public void setContent(JSONArray avoirs) {
        this.avoirs = avoirs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (avoirs == null)
            return 0;

        return avoirs.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null when the element at position is missing or is not a JSON
        // object.
        return avoirs.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not an entry, and can change
        // after setContent.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so inflation and the findViewById
        // lookups happen only for fresh rows.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.adapter_avoir, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        JSONObject avoir = getItem(position);
        // Every text and style is rewritten on each bind, because a recycled row may still show
        // the previous entry's values and colours.
        holder.update(avoir);

        return rowView;
    }

    private static class ViewHolder {

        private final TextView txtCustomer;
        private final TextView txtAmount;
        private final TextView txtStore;
        private final TextView txtDateCreated;
        private final TextView txtDateUsed;

        public ViewHolder(View view) {
            txtCustomer = view.findViewById(R.id.txtCustomer);
            txtAmount = view.findViewById(R.id.txtAmount);
            txtStore = view.findViewById(R.id.txtStore);
            txtDateCreated = view.findViewById(R.id.txtDateCreated);
            txtDateUsed = view.findViewById(R.id.txtDateUsed);
        }

        public void update(JSONObject avoir) {
            txtCustomer.setText(avoir.optString("customer"));
            // Swaps the decimal point for a comma and appends the euro sign, e.g. "12.5" becomes
            // "12,5€"; a missing amount shows "€" alone.
            txtAmount.setText(avoir.optString("amount").replace(".", ",") + "€");
            txtStore.setText(avoir.optString("storeCreate"));
            txtDateCreated.setText(avoir.optString("date_created"));
            txtDateUsed.setText(avoir.optString("date_used"));

            // optString gives "" for a missing key, so such an entry counts as unused; any
            // non-empty use date selects the highlighted style.
            if (avoir.optString("date_used").isEmpty()) {
                txtCustomer.setTextColor(Color.BLACK);
                txtAmount.setTextColor(Color.BLACK);
                txtStore.setTextColor(Color.BLACK);
                txtDateCreated.setTextColor(Color.BLACK);
                txtDateUsed.setTextColor(Color.BLACK);

                // A null typeface with NORMAL falls back to the default family, undoing bold left
                // by an earlier bind of a recycled row.
                txtCustomer.setTypeface(null, Typeface.NORMAL);
                txtAmount.setTypeface(null, Typeface.NORMAL);
                txtStore.setTypeface(null, Typeface.NORMAL);
                txtDateCreated.setTypeface(null, Typeface.NORMAL);
                txtDateUsed.setTypeface(null, Typeface.NORMAL);
            } else {
                txtCustomer.setTextColor(Colors.ORANGE2);
                txtAmount.setTextColor(Colors.ORANGE2);
                txtStore.setTextColor(Colors.ORANGE2);
                txtDateCreated.setTextColor(Colors.ORANGE2);
                txtDateUsed.setTextColor(Colors.ORANGE2);

                txtCustomer.setTypeface(txtDateCreated.getTypeface(), Typeface.BOLD);
                txtAmount.setTypeface(txtDateCreated.getTypeface(), Typeface.BOLD);
                txtStore.setTypeface(txtDateCreated.getTypeface(), Typeface.BOLD);
                txtDateCreated.setTypeface(txtDateCreated.getTypeface(), Typeface.BOLD);
                txtDateUsed.setTypeface(txtDateUsed.getTypeface(), Typeface.BOLD);
            }
        }
    }
}
