/*
 * Lists stores from a List of JSONObject as cards showing each name and total pair count, and
 * highlights entries whose isSelected flag is true. setContent replaces the list and notifies the
 * list view. getView reuses rows through a ViewHolder kept in the row's tag and rebinds it for
 * each position.
 */
package fr.brivevio.osmose;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.json.JSONObject;

@EBean
public class AdapterStores extends BaseAdapter {

  @SystemService
  protected LayoutInflater inflater;

  private List<JSONObject> stores;

  public void setContent(List<JSONObject> stores) {
    this.stores = stores;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list, before the first setContent, yields no rows.
    return stores == null ? 0 : stores.size();
  }

  @Override
  public JSONObject getItem(int position) {
    return stores.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {

    ViewHolder holder;
    // A reused row already holds its ViewHolder in the tag, so the lookups run once per inflated
    // row.
    if (rowView == null) {
      rowView = inflater.inflate(R.layout.adapter_store, parent, false);
      holder = new ViewHolder(rowView);
      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    JSONObject store = getItem(position);
    holder.update(store);

    return rowView;
  }

  private static class ViewHolder {
    public final CardView cardView;
    private final TextView txtName;
    private final TextView txtQuantity;
    public final View separator;

    public ViewHolder(View view) {
      // The cast needs the root of the adapter_store layout to be a CardView.
      this.cardView = (CardView) view;
      this.txtName = view.findViewById(R.id.txtName);
      this.separator = view.findViewById(R.id.separator);
      this.txtQuantity = view.findViewById(R.id.txtQuantity);
    }

    public void update(JSONObject store) {
      this.txtName.setText(store.optString("name"));
      // optString renders a number or a string as text without parsing it.
      this.txtQuantity.setText(store.optString("quantityTotal") + " paires");

      // Both branches set every colour so a reused row never keeps the previous store's highlight;
      // a selected row inverts to a MAIN card with white text and separator.
      if (store.optBoolean("isSelected")) {
        this.cardView.setCardBackgroundColor(Colors.MAIN);
        this.txtName.setTextColor(Color.WHITE);
        this.separator.setBackgroundColor(Color.WHITE);
        this.txtQuantity.setTextColor(Color.WHITE);
      } else {
        this.cardView.setCardBackgroundColor(Color.WHITE);
        this.txtName.setTextColor(Colors.MAIN);
        this.separator.setBackgroundColor(Colors.MAIN);
        this.txtQuantity.setTextColor(Colors.MAIN);
      }
    }
  }
}
