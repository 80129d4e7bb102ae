/*
 * List adapter over a JSON array of goods receipts, showing each one's date, expected and received
 * pair counts, and status. With SHOW_ALL false only "pending" and "processed" receipts are listed,
 * and getCount and getItem apply the same filter so positions match. The count includes two extra
 * positions whose item is null, and getView makes those rows invisible.
 */
package fr.brivevio.osmose;

import android.graphics.Color;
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
public class AdapterReceiptOfGoodsList extends BaseAdapter {
    private JSONArray receiptOfGoodsList;
    @SystemService
    protected LayoutInflater inflater;
    /**
     * Read on each getCount and getItem call; when true, every receipt is listed regardless of
     * status.
     */
    public boolean SHOW_ALL;

    public void setContent(JSONArray receiptOfGoodsList) {
        this.receiptOfGoodsList = receiptOfGoodsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No content yet means an empty list, without the two extra rows.
        if (receiptOfGoodsList == null) return 0;
        if (SHOW_ALL) {
            // Past the array's end optJSONObject returns null, so the two extra positions become
            // invisible rows.
            return receiptOfGoodsList.length() + 2;
        }

        // Ne compter que les réceptions en attente ou traitées
        int count = 0;
        for (int i = 0; i < receiptOfGoodsList.length(); i++) {
            JSONObject r = receiptOfGoodsList.optJSONObject(i);
            String status = r.optString("status");
            if (status.equals("pending") || status.equals("processed")) count++;
        }
        return count + 2;
    }

    @Override
    public JSONObject getItem(int position) {
        // Position counts only matching receipts: with statuses locked, pending, processed,
        // position 0 gives index 1, position 1 gives index 2, and position 2 gives null.
        if (!SHOW_ALL) {
            int pos = 0;
            for (int i = 0; i < receiptOfGoodsList.length(); i++) {
                JSONObject r = receiptOfGoodsList.optJSONObject(i);
                String status = r.optString("status");
                if ((status.equals("pending") || status.equals("processed"))) {
                    if (pos == position) return r;
                    pos++;
                }
            }
            return null;
        }

        return receiptOfGoodsList.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.adapter_receipt_of_goods_list, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        JSONObject receiptOfGoods = getItem(position);
        if (receiptOfGoods != null) {
            holder.update(receiptOfGoods);
            // Odd positions get a light grey background, and even ones stay transparent.
            rowView.setBackgroundColor(position % 2 != 0 ? 0xFFDDDDDD : Color.TRANSPARENT);
            rowView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space in the list.
            rowView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    private static class ViewHolder {
        private final TextView txtDate;
        private final TextView txtExpected;
        private final TextView txtReceived;
        private final TextView txtStatus;

        public ViewHolder(View view) {
            txtDate = view.findViewById(R.id.txtDate);
            txtExpected = view.findViewById(R.id.txtExpected);
            txtReceived = view.findViewById(R.id.txtReceived);
            txtStatus = view.findViewById(R.id.txtStatus);
        }

        public void update(JSONObject receiptOfGoods) {
            txtDate.setText(receiptOfGoods.optString("dateStock"));
            txtExpected.setText("Attendues : " + receiptOfGoods.optString("package_expected") + " paires");
            txtReceived.setText("Reçus : " + receiptOfGoods.optString("package_received") + " paires");
            txtStatus.setText("Statut : " + formatStatus(receiptOfGoods.optString("status")));
        }
    }

    /**
     * Maps status codes to French labels; any other value, including a missing status, also shows
     * as canceled.
     */
    private static String formatStatus(String status) {
        switch (status) {
            case "pending":
                return "En attente";
            case "processed":
                return "Traité";
            case "locked":
                return "Verrouillé";
            case "canceled":
                return "Annulé";
            default:
                return "Annulé";
        }
    }
}
