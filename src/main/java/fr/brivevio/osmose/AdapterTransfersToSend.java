/*
 * Lists outgoing stock transfers held in a JSONArray, each row showing source store, date, model,
 * size and a status marker. With SHOW_ALL false, getCount and getItem skip canceled and completed
 * entries, so positions index only the rest. Both methods use the same status test and must stay
 * in step. The checkbox stores a selected flag in the bound JSONObject, so the checked state lives
 * in the data and not in recycled rows.
 */
package fr.brivevio.osmose;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class AdapterTransfersToSend extends BaseAdapter {

  private static final DateTimeFormatter formatter = DateTimeFormat
      .forPattern("dd-MM-yyyy")
      .withLocale(Locale.FRANCE)
      .withZone(DateTimeZone.forID("Europe/Paris"));
  // When false, canceled and completed transfers are hidden
  public boolean SHOW_ALL;
  @SystemService
  protected LayoutInflater inflater;
  private JSONArray transfers;

  /**
   * Keeps the array by reference; later edits show on the next redraw.
   */
  public void setContent(JSONArray transfers) {
    this.transfers = transfers;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    if (this.transfers == null) {
      return 0;
    } else if (SHOW_ALL) {
      return this.transfers.length();
    } else {
      int count = 0;
      for (int i = 0; i < this.transfers.length(); i++) {
        // Each element is read as an object before its status is tested.
        String status = this.transfers.optJSONObject(i).optString("status");
        if (!status.equals("canceled") && !status.equals("completed")) {
          count++;
        }
      }
      return count;
    }
  }

  @Override
  public JSONObject getItem(int position) {
    if (SHOW_ALL) {
      return this.transfers.optJSONObject(position);
    } else {
      // Counts visible entries until the counter reaches position. For statuses validated,
      // canceled, validated, position 1 skips the canceled entry and returns the third. Every call
      // rescans from index 0.
      int pos = 0;
      for (int i = 0; i < this.transfers.length(); i++) {
        JSONObject transfer = this.transfers.optJSONObject(i);

        String status = transfer.optString("status");
        if (!status.equals("canceled") && !status.equals("completed")) {
          if (pos == position) {
            return transfer;
          }
          pos++;
        }
      }
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {

    ViewHolder holder;
    if (rowView == null) {
      rowView = inflater.inflate(R.layout.adapter_transfers, parent, false);
      holder = new ViewHolder(rowView);
      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    JSONObject reservation = getItem(position);
    holder.update(reservation);

    // Even positions are transparent and odd ones take a fixed colour, set on every bind so reused
    // rows change shade.
    rowView.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : 0xFFDDDDDD);

    return rowView;
  }

  private static class ViewHolder {
    public final View rowView;
    private final CheckBox checkbox;
    private final View hourglass;
    private final View truck;
    private final View checkmark;
    private final TextView txtStore;
    private final TextView txtDate;
    private final TextView txtModel;
    private final TextView txtSize;
    private JSONObject reservation;

    public ViewHolder(View view) {
      this.rowView = view;
      this.checkbox = view.findViewById(R.id.checkbox);
      this.hourglass = view.findViewById(R.id.hourglass);
      this.truck = view.findViewById(R.id.truck);
      this.checkmark = view.findViewById(R.id.checkmark);
      this.txtStore = view.findViewById(R.id.txtStore);
      this.txtDate = view.findViewById(R.id.txtDate);
      this.txtModel = view.findViewById(R.id.txtModel);
      this.txtSize = view.findViewById(R.id.txtSize);

      // Registered once per holder; the listener reads the field, so it writes into the entry the
      // row currently shows.
      checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
        if (reservation != null) {
          try {
            reservation.put("selected", isChecked);
          } catch (JSONException e) {
          }
        }
      });
    }

    public void update(JSONObject reservation) {
      // Set before setChecked because that call can fire the listener, which must write into this
      // entry and not the previously bound one.
      this.reservation = reservation;

      this.checkbox.setChecked(reservation.optBoolean("selected", false));

      this.txtStore.setText(reservation.optString("store_from"));
      this.txtDate.setText(reservation.optString("dateFor"));
      this.txtModel.setText(reservation.optString("model"));
      this.txtSize.setText("T " + reservation.optString("size"));

      String status = reservation.optString("status");
      // Canceled rows keep the checkbox's space through INVISIBLE and show red text; they are
      // listed only when SHOW_ALL is true.
      if (status.equals("canceled")) {
        this.checkbox.setVisibility(View.INVISIBLE);
        this.hourglass.setVisibility(View.GONE);
        this.truck.setVisibility(View.GONE);
        this.checkmark.setVisibility(View.GONE);

        this.txtStore.setTextColor(Colors.RED);
        this.txtModel.setTextColor(Colors.RED);
        this.txtSize.setTextColor(Colors.RED);
      } else {
        // Here the checkbox is offered only for statuses other than validated, completed and
        // canceled; validated shows the truck, completed the checkmark, and the hourglass stays
        // hidden in every branch.
        if (status.equals("validated")) {
          this.checkbox.setVisibility(View.GONE);
          this.hourglass.setVisibility(View.GONE);
          this.truck.setVisibility(View.VISIBLE);
          this.checkmark.setVisibility(View.GONE);
        } else if (status.equals("completed")) {
          this.checkbox.setVisibility(View.GONE);
          this.hourglass.setVisibility(View.GONE);
          this.truck.setVisibility(View.GONE);
          this.checkmark.setVisibility(View.VISIBLE);
        } else {
          this.checkbox.setVisibility(View.VISIBLE);
          this.hourglass.setVisibility(View.GONE);
          this.truck.setVisibility(View.GONE);
          this.checkmark.setVisibility(View.GONE);
        }

        // Black is restored because a recycled row may still carry red text.
        this.txtStore.setTextColor(Color.BLACK);
        this.txtModel.setTextColor(Color.BLACK);
        this.txtSize.setTextColor(Color.BLACK);
      }
    }
  }
}
