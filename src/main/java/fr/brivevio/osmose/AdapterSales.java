/*
 * List adapter over Realm sale records, showing model, size, quantity and sale date for each.
 * setContent swaps the results and refreshes the list. getCount adds two positions past the last
 * sale; getItem returns null for those, and getView hides their rows.
 */
package fr.brivevio.osmose;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.realm.RealmResults;

import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EBean
public class AdapterSales extends BaseAdapter {
    /**
     * Prints day-month-year in the Paris time zone; in Joda, Y is the year of era, so this prints
     * the calendar year.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd-MM-YYYY")
            .withLocale(Locale.FRANCE)
            .withZone(DateTimeZone.forID("Europe/Paris"));
    private RealmResults<RealmSale> sales;
    @SystemService
    protected LayoutInflater inflater;

    public void setContent(RealmResults<RealmSale> sales) {
        this.sales = sales;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setContent must run before the list first asks for its count, since sales is
        // dereferenced here.
        return sales.size() + 2;
    }

    @Override
    public RealmSale getItem(int position) {
        if (position < sales.size()) return sales.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.adapter_sales, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        RealmSale sale = getItem(position);
        if (sale != null) {
            holder.update(sale);
            // Odd positions are light grey and even ones white.
            rowView.setBackgroundColor(position % 2 != 0 ? 0xFFDDDDDD : Color.WHITE);
            rowView.setVisibility(View.VISIBLE);
        } else {
            rowView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    private static class ViewHolder {
        private final TextView txtModel;
        private final TextView txtSize;
        private final TextView txtQuantity;
        private final TextView txtTime;

        public ViewHolder(View view) {
            txtModel = view.findViewById(R.id.txtModel);
            txtSize = view.findViewById(R.id.txtSize);
            txtQuantity = view.findViewById(R.id.txtQuantity);
            txtTime = view.findViewById(R.id.txtTime);
        }

        public void update(RealmSale sale) {
            txtModel.setText(sale.realmGet$model());
            txtSize.setText("Taille : " + sale.realmGet$size());
            txtQuantity.setText("Quantité : " + sale.realmGet$quantity());
            // The stored time is multiplied by 1000 before formatting, so it is treated as
            // seconds: 1500 becomes 1,500,000 milliseconds.
            txtTime.setText(dateFormatter.print(sale.realmGet$time() * 1000L));
        }
    }
}
