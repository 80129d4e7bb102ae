/*
 * Shows one goods receipt, passed in as a JSON string extra, as a vertical list of model rows;
 * lets the user add models, filter the rows by model text and submit the quantities entered. init
 * parses the extra and builds the rows, and the two onEvent handlers then keep a running package
 * total and append rows for newly chosen models. Pressing validate opens a date picker and then a
 * time picker, whose result flows through onTimeReceived into validate, which sends one PUT
 * request and closes the screen on success. validate, filter and the duplicate check all read each
 * row through the ViewHolder stored as that row's tag.
 */
package fr.brivevio.osmose;

import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_receipt_of_goods)
public class ActivityReceiptOfGoods extends LockActivity {
    @ViewById protected  TextView txtNumReservations, txtNumReservations2;
    @ViewById protected ViewFlipper flipper;
    @ViewById protected EditText editModel;
    @ViewById protected LinearLayout listReceiptOfGoods;
    @ViewById protected ScrollView scrollView;
    @ViewById protected View btnAddModel, btnValidate;

    @Extra
    protected String strReceiptOfGoods;

    /**
     * Parsed once in init; validate later reads its idStock to build the request URL.
     */
    private JSONObject receiptOfGoods;
    /**
     * Running package count shown in txtNumReservations2; it starts from package_received or
     * package_expected depending on status and then moves by each QuantityChanged event.
     */
    private int total;

    @AfterViews
    protected void init() {
        Log.msg("init receipt of good");
        Popup.init(this);
        receiptOfGoods = JsonParser.parse(strReceiptOfGoods);
        txtNumReservations.setText(receiptOfGoods.optString("package_expected"));
        String status = receiptOfGoods.optString("status");
        // Canceled or locked receipts get both action buttons hidden, so they cannot be edited or
        // resubmitted, and they show the received count instead of the expected one.
        if (status.equals("canceled") || status.equals("locked")) {
            btnValidate.setVisibility(View.INVISIBLE);
            btnAddModel.setVisibility(View.INVISIBLE);
            txtNumReservations2.setText(receiptOfGoods.optString("package_received"));
            total = receiptOfGoods.optInt("package_received");
        } else {
            txtNumReservations2.setText(receiptOfGoods.optString("package_expected"));
            total = receiptOfGoods.optInt("package_expected");
        }

        // Each model already on the receipt gets one row from the adapter, appended in array
        // order.
        JSONArray models = receiptOfGoods.optJSONArray("models");
        for (int i = 0; i < models.length(); i++) {
            JSONObject model = models.optJSONObject(i);
            View receiptOfGoodsView = AdapterReceiptOfGoods.getView(this, model, listReceiptOfGoods);
            listReceiptOfGoods.addView(receiptOfGoodsView);
        }

    }

    /**
     * Runs through scrollView.post after a row is added, so the new row has been laid out and
     * fullScroll reaches the real bottom; focus then moves to the content root and the keyboard is
     * hidden.
     */
    protected void scrollToNewModel() {
        Log.msg("hehe");
        scrollView.fullScroll(View.FOCUS_DOWN);

        findViewById(android.R.id.content).requestFocus();
        Utils.hideKeyboard(this);
    }

    /**
     * The time picker is only created inside the date callback, so validate is reached only after
     * both a date and a time have been picked.
     */
    @Click(R.id.btnValidate)
    protected void showPickers() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((timeView, hourOfDay, minute, second) ->
                    onTimeReceived(monthOfYear, dayOfMonth, year, timeView, hourOfDay, minute, second), true);
            timePickerDialog.show(getFragmentManager(), "TimePicker");
        });

        datePickerDialog.show(getFragmentManager(), "DatePicker");
    }

    final void onTimeReceived(int monthOfYear, int dayOfMonth, int year,
                              TimePickerDialog timeView,
                              int hourOfDay, int minute, int second) {
        // The picker's month is zero-based, hence the increment; for example, day 5 with
        // monthOfYear 2 becomes "05-03-" followed by the year.
        monthOfYear++;
        String dateReceived = new StringBuilder().append(dayOfMonth < 10 ? "0" : "")
                .append(dayOfMonth).append("-").append(monthOfYear < 10 ? "0" : "")
                .append(monthOfYear).append("-").append(year).toString();

        // Hours are on a 24-hour clock because the picker was created with true; seconds are
        // dropped, so 9 h 7 min gives "09:07".
        String timeReceived = new StringBuilder().append(hourOfDay < 10 ? "0" : "")
                .append(hourOfDay).append(":").append(minute < 10 ? "0" : "")
                .append(minute).toString();

        validate(dateReceived, timeReceived);
    }

    @Click(R.id.btnAddModel)
    protected void addModel() {
        // The chosen model comes back later as a ModelSelected event handled in onEvent.
        DialogFragment dialogSelectModel = DialogSelectModel_.builder().build();
        dialogSelectModel.show(getFragmentManager(), "DialogSelectModel");
    }

    /**
     * Walks every row, hidden ones included, and sizes 34 to 46 of each, splitting them into
     * stocked items and extra items before sending them all in one request.
     */
    private void validate(String dateReceived, String timeReceived) {
        JSONArray items = new JSONArray();
        JSONArray extraItems = new JSONArray();
        for (int i = 0; i < listReceiptOfGoods.getChildCount(); i++) {
            View receiptOfGoodsView = listReceiptOfGoods.getChildAt(i);
            AdapterReceiptOfGoods.ViewHolder holder = (AdapterReceiptOfGoods.ViewHolder) receiptOfGoodsView.getTag();
            // One entry per size, from 34 to 46
            for (int j = 34; j <= 46; j++) {
                View sizeView = holder.sizes.get(j);
                // A non-null tag is the stock item id for that size; null means the size has no
                // stock item on this receipt.
                String idStockItem = (String) sizeView.getTag();
                String quantity = ((EditText) sizeView.findViewById(R.id.editQuantity)).getText().toString().trim();
                if (idStockItem == null) {
                    // Sizes without a stock item are sent as extra items
                    if (quantity.length() > 0 && !quantity.equals("0")) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("model", holder.txtModel.getText().toString());
                            item.put("quantity", quantity);
                            item.put("size", j);
                        } catch (JSONException ignored) {
                        }
                        extraItems.put(item);
                    }
                    continue;
                }

                // An empty field is sent as "0", so every stocked size is reported as received
                // even when nothing was typed.
                if (quantity.length() == 0) {
                    quantity = "0";
                }
                JSONObject item = new JSONObject();
                try {
                    item.put("idStockItem", idStockItem);
                    item.put("quantity", quantity);
                    item.put("is_received", true);
                } catch (JSONException ignored) {
                }
                items.put(item);
            }
        }

        // Payload: idStore, items, date_received, time_received and extra.items; quantities stay
        // strings, while extra sizes are ints.
        JSONObject params = new JSONObject();
        try {
            params.put("idStore", Data.storeId);
            params.put("items", items);
            params.put("date_received", dateReceived);
            params.put("time_received", timeReceived);

            JSONObject extra = new JSONObject();
            extra.put("items", extraItems);

            params.put("extra", extra);

        } catch (JSONException ignored) {
        }

        Log.msg("SENDING params are", params);

        String idStock = receiptOfGoods.optString("idStock");

        Log.msg("url", "https://api.example/api/v1/stock/movement/lock/" + idStock);

        // onSuccess closes the screen; onRawError builds its dialog through runOnUiThread, so it
        // works whichever thread calls back.
        networkHelper.addNetworkRequest("PUT", "https://api.example/api/v1/stock/movement/lock/" + idStock, params.toString(), new NetworkHelper.Callback() {
            @Override
            public boolean onSuccess(JSONObject data) {
                Log.msg("onSuccess", data);
                finish();
                return true;
            }

            @Override
            public void onRawError(String message, JSONObject error) {
                runOnUiThread(() -> new SweetAlertDialog(ActivityReceiptOfGoods.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Erreur")
                        .setContentText(message).show());
            }
        });
    }

    /**
     * event.quantity is added to the total as a change, not stored as a new absolute value.
     */
    public void onEvent(AdapterReceiptOfGoods.QuantityChanged event) {
        total += event.quantity;
        txtNumReservations2.setText(Integer.toString(total));
    }

    /**
     * Collects the model names already shown so that a model can be added only once; a duplicate
     * only produces a popup.
     */
    public void onEvent(DialogSelectModel.ModelSelected event) {
        Set<String> models = new HashSet<>();
        for (int i = 0; i < listReceiptOfGoods.getChildCount(); i++) {
            View receiptOfGoodsView = listReceiptOfGoods.getChildAt(i);
            AdapterReceiptOfGoods.ViewHolder holder = (AdapterReceiptOfGoods.ViewHolder) receiptOfGoodsView.getTag();
            String model = holder.txtModel.getText().toString();
            models.add(model);
        }

        if (models.contains(event.model)) {
            Popup.dialog("Réception de marchandises", "Vous avez déjà ajouté ce modèle à la liste des marchandises reçues.");
        } else {
            Log.msg("haha");
            // The new row is built from a JSON object that holds only the model name.
            JSONObject extra = new JSONObject();
            try {
                extra.put("model", event.model);
            } catch (JSONException ignored) {
            }
            Log.msg("hoho");
            AdapterReceiptOfGoods.IGNORE_FOCUS = true;
            View receiptOfGoodsView = AdapterReceiptOfGoods.getView(this, extra, listReceiptOfGoods);
            listReceiptOfGoods.addView(receiptOfGoodsView);
            Log.msg("hihi");
            // The scroll is posted rather than called directly, so it runs after the new row has
            // been laid out.
            scrollView.post(this::scrollToNewModel);
        }
    }

    @Click(R.id.btnFocusOnFilter)
    protected void focusOnFilter() {
        Utils.openKeyboard(editModel);
    }

    @EditorAction(R.id.editModel)
    void onFilter(TextView tv, int actionId, KeyEvent keyEvent) {
        // Filters on Done, IME_NULL or either Enter key; other actions may come without a key
        // event. The text is trimmed and uppercased to match the uppercased model names.
        if (actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_DONE
                || keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            Log.msg("hello");
            filter(tv.getText().toString().trim().toUpperCase());
        }
    }

    /**
     * A null filter shows every row; otherwise matching is a case-insensitive substring test, so
     * an empty string also shows all rows. Rows are hidden with GONE, so they take no space, but
     * validate still reads them.
     */
    private void filter(String filter) {
        for (int i = 0; i < listReceiptOfGoods.getChildCount(); i++) {
            View receiptOfGoodsView = listReceiptOfGoods.getChildAt(i);
            AdapterReceiptOfGoods.ViewHolder holder = (AdapterReceiptOfGoods.ViewHolder) receiptOfGoodsView.getTag();
            if (filter == null || holder.txtModel.getText().toString().toUpperCase().contains(filter)) {
                receiptOfGoodsView.setVisibility(View.VISIBLE);
            } else {
                receiptOfGoodsView.setVisibility(View.GONE);
            }
        }
        Utils.hideKeyboard(this);
    }

    @Click(R.id.btnClearFilter)
    protected void clearFilter() {
        // Passes null rather than the empty text, which takes the show-everything branch directly.
        editModel.setText(null);
        filter(null);
    }
}
