/*
 * Displays shoe stock entries from a JSONArray as cards, one per array element, showing size, pair
 * count and an in-delivery count when there is one. setContent swaps the array and notifies the
 * list. getView inflates a row once, keeps its ViewHolder in the row's tag and rebinds that holder
 * on each reuse. The card colour shows availability: pairs in stock come first, then pairs in
 * delivery, otherwise none.
 */
package fr.brivevio.osmose;

import android.support.v7.widget.CardView;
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
public class AdapterShoes extends BaseAdapter {

  @SystemService
  protected LayoutInflater inflater;

  private JSONArray shoes;

  /**
   * Keeps the caller's array by reference, so later edits to it appear on the next redraw.
   */
  public void setContent(JSONArray shoes) {
    this.shoes = shoes;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Before the first setContent the list is simply empty.
    return shoes == null ? 0 : shoes.length();
  }

  @Override
  public JSONObject getItem(int position) {
    return shoes.optJSONObject(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {

    ViewHolder holder;
    // Reused rows carry their holder in the tag, so findViewById runs only when a row is first
    // inflated.
    if (rowView == null) {
      rowView = inflater.inflate(R.layout.adapter_shoes, parent, false);
      holder = new ViewHolder(rowView);
      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    JSONObject shoe = getItem(position);
    holder.update(shoe);

    return rowView;
  }

  private static class ViewHolder {
    private final CardView cardView;

    private final TextView txtSize;
    private final TextView txtQuantity;
    private final View separator;
    private final View llDelivery;
    private final TextView txtInDelivery;

    public ViewHolder(View view) {
      // The cast needs the root of the adapter_shoes layout to be a CardView.
      this.cardView = (CardView) view;
      this.txtSize = view.findViewById(R.id.txtSize);
      this.txtQuantity = view.findViewById(R.id.txtQuantity);
      this.separator = view.findViewById(R.id.separator);
      this.llDelivery = view.findViewById(R.id.llDelivery);
      this.txtInDelivery = view.findViewById(R.id.txtInDelivery);
    }

    public void update(JSONObject shoe) {
      this.txtSize.setText("T " + shoe.optString("size"));

      // optInt reads a missing or non-numeric value as 0.
      int quantity = shoe.optInt("quantity");
      this.txtQuantity.setText(quantity + " paires");
      int inDelivery = shoe.optInt("quantity_preview", 0);
      // Both branches set all three delivery views because rows are reused; otherwise a recycled
      // row would keep the previous shoe's visibility.
      if (inDelivery > 0) {
        this.separator.setVisibility(View.VISIBLE);
        this.llDelivery.setVisibility(View.VISIBLE);
        this.txtInDelivery.setVisibility(View.VISIBLE);
        this.txtInDelivery.setText(Integer.toString(inDelivery));
      } else {
        this.separator.setVisibility(View.GONE);
        this.llDelivery.setVisibility(View.GONE);
        this.txtInDelivery.setVisibility(View.GONE);
      }

      // Example: quantity 0 with quantity_preview 3 shows the delivery count 3 on an ORANGE2 card;
      // both at 0 gives RED.
      if (quantity > 0) {
        this.cardView.setCardBackgroundColor(Colors.BLUE);
      } else if (inDelivery > 0) {
        this.cardView.setCardBackgroundColor(Colors.ORANGE2);
      } else {
        this.cardView.setCardBackgroundColor(Colors.RED);
      }
    }
  }
}
