/*
 * Shows a fixed-size dialog that cannot be cancelled by back or outside taps, where a seller fills
 * in a transfer request for one model and size. The form takes the customer's name, phone and
 * email and a destination store chosen from Data.stores, leaving out the store whose id is
 * Data.storeId. Model, size and the preselected store name come from fragment arguments, and the
 * date is fixed when the fragment is created. init fills the form once views are bound. The
 * transfer button runs send, which checks the store and name, POSTs a JSON body through the
 * activity's NetworkHelper, and dismisses on success or shows the error text.
 */
package fr.brivevio.osmose;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.dialog_new_reservation)
public class DialogNewReservation extends DialogFragment {

    @ViewById protected TextView txtModel;
    @ViewById protected TextView txtSize;
    @ViewById protected TextView txtDate;
    @ViewById protected Spinner spinnerStores;
    @ViewById protected EditText editName;
    @ViewById protected EditText editPhone;
    @ViewById protected EditText editEmail;

    @FragmentArg protected String model;
    @FragmentArg protected String size;
    @FragmentArg protected String storeName;

    /**
     * Prints a two-digit day, two-digit month and four-digit year joined by dashes, computed in
     * the Paris zone so the day shown is Paris's day whatever zone the device uses.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd-MM-yyyy").withLocale(Locale.FRANCE).withZone(DateTimeZone.forID("Europe/Paris"));
    private final Handler handler = new Handler();
    /**
     * Computed once when the fragment is constructed, so a dialog left open past midnight still
     * shows and sends the day it was created.
     */
    private String  today = dateFormatter.print(new DateTime());
    /**
     * Zero means not yet measured; onStart fills width and height once and reuses them on later
     * starts.
     */
    private int     width = 0;
    private int     height = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps no longer close the dialog, so only the cancel button or a
        // successful send does.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Example: a 1920x1200 display gives a 1344 by 1056 pixel window, the int casts truncating
        // the fractions.
        if (width == 0) {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            width   = (int) (size.x * 0.7);
            height  = (int) (size.y * 0.88);
        }
        // Reapplied on every start, after super.onStart has shown the dialog window, using the
        // cached size.
        getDialog().getWindow().setLayout(width, height);
    }

    @AfterViews
    protected void init() {
        txtModel.setText(model);
        txtSize.setText(size);
        txtDate.setText(today);
        String[] arrStores;
        ArrayList<String> storeNames = new ArrayList<>(Data.stores.length());
        // Example: stores named A, B and C with ids 1, 2 and 3 and Data.storeId 2 give A, C, then
        // the hint entry.
        for (int i = 0; i < Data.stores.length(); i++) {
            JSONObject store = Data.stores.optJSONObject(i);
            if (store.optInt("idStore") != Data.storeId) {
                storeNames.add(store.optString("storeName"));
            }
        }
        // dernière entrée : indication affichée tant qu'aucune boutique n'est choisie
        storeNames.add("Veuillez sélectionner la boutique");
        arrStores = storeNames.toArray(new String[storeNames.size()]);
        ArrayAdapter adapterStores  = HintAdapter.createFromResource(getActivity(), arrStores, R.layout.simple_list_item);
        spinnerStores.setAdapter(adapterStores);
        Log.msg("Data.storeId", Data.storeId);
        Log.msg("storeName", storeName);
        boolean found = false;
        // Preselects the argument storeName if it is among the listed names; with the example
        // above and storeName C, position 1 is chosen.
        for (int i = 0; i < arrStores.length; i++) {
            if (arrStores[i].equals(storeName)) {
                spinnerStores.setSelection(i);
                found = true;
                break;
            }
        }
        if (!found) {
            // Otherwise selects position getCount(), the same position send treats as the hint, so
            // the user must pick a store before sending.
            spinnerStores.setSelection(adapterStores.getCount());
        }
    }

    @Click(R.id.storeBlock)
    protected void focusOnStore() {
        // Opens the spinner's dropdown when its surrounding row is tapped.
        spinnerStores.performClick();
    }

    @Click(R.id.nameBlock)
    protected void focusOnName() {
        Utils.openKeyboard(editName);
    }

    @Click(R.id.phoneBlock)
    protected void focusOnPhone() {
        Utils.openKeyboard(editPhone);
    }

    @Click(R.id.emailBlock)
    protected void focusOnEmail() {
        Utils.openKeyboard(editEmail);
    }

    /**
     * type is sent unchanged as the request's type field; validation stops at the first missing
     * field with an error popup and sends nothing.
     */
    private void send(String type) {
        // The cast requires the host activity to be an ActivityModel, whose networkHelper carries
        // the request.
        ActivityModel       am          = (ActivityModel) getActivity();
        // s'il a oublié de choisir la boutique
        JSONObject          store       = null;
        if (spinnerStores.getSelectedItemPosition() == spinnerStores.getAdapter().getCount()) {
            new SweetAlertDialog(am, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Boutique")
                    .setContentText("Veuillez choisir une boutique.")
                    .show();
            return;
        }
        else {
            String storeName = (String) spinnerStores.getSelectedItem();
            // Finds the JSON store whose storeName equals the selected label; matching is by text,
            // so the first store with that name wins.
            for (int i = 0; i < Data.stores.length(); i++) {
                store           = Data.stores.optJSONObject(i);
                Log.msg("store.optString(name)", store.optString("storeName"), storeName);
                if (store.optString("storeName").equals(storeName)) {
                    break;
                }
            }
        }
        String name = editName.getText().toString().trim();
        if (name.isEmpty()) {
            new SweetAlertDialog(am, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Nom du client")
                    .setContentText("Veuillez renseigner le nom du client.")
                    .show();
            return;
        }
        // idStoreTo is the chosen store's idStore; phone and email may be empty strings and
        // quantity is always 1.
        JSONObject params = new JSONObject();
        try {
            params.put("idUserStore", Data.userId);
            params.put("idStoreTo", store.optInt("idStore"));
            params.put("model", model);
            params.put("size", size);
            params.put("quantity", 1);
            params.put("date", today);
            params.put("customer_name", name);
            params.put("customer_phone", editPhone.getText().toString().trim());
            params.put("customer_email", editEmail.getText().toString().trim());
            params.put("type", type);
        }
        catch (JSONException e) {}
        Log.msg("params are", params);
        am.networkHelper.addNetworkRequest("POST", "https://osmose.example/api/v1/booking/create", params.toString(), new NetworkHelper.Callback() {
            @Override
            public boolean onSuccess(JSONObject data) {
                DialogNewReservation.this.dismiss();
                return true;
            }

            @Override
            public void onRawError(String err, JSONObject data) {
                // Shows err on the UI thread, with the dialog left open so the user can retry.
                DialogNewReservation.this.getActivity().runOnUiThread(() -> new SweetAlertDialog(DialogNewReservation.this.getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("Erreur").setContentText(err).show());
            }
        });
    }

    @Click(R.id.btnTransfer)
    protected void makeTransfer() {
        send("transfer");
    }

    @Click(R.id.btnCancel)
    protected void cancel() {
        // With cancelling disabled, this button is the user's way to close without sending.
        dismiss();
    }
}
