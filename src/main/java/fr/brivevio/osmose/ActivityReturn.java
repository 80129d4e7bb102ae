/*
 * Records a shoe return or destruction for the current store and posts it to the backend. The form
 * is checked in a fixed order: model, size, then reason. Choosing an "Avoir" or "Échange" reason
 * opens a dialog, and its result comes back through the matching onEvent method into a field.
 * validateReturn reads those fields when it builds the request body, and the activity closes once
 * the server accepts the request.
 */
package fr.brivevio.osmose;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_return)
public class ActivityReturn extends LockActivity {

    @ViewById
    protected AutoCompleteTextView autocompleteModel;
    @ViewById
    protected Spinner spinnerSizes;
    @ViewById
    protected Spinner spinnerReasons;
    @ViewById
    protected EditText editRemark;

    @AfterViews
    protected void init() {
        // The suggestions and the later existence check in validateReturn both read
        // Data.modelsNames, so every suggestion passes that check.
        AutocompleteAdapter adapterModels = new AutocompleteAdapter<>(
                this, R.layout.simple_list_item, Data.modelsNames);
        autocompleteModel.setAdapter(adapterModels);
        // Picking a suggestion hides the keyboard, since the model is then complete.
        autocompleteModel.setOnItemClickListener((parent, view, position, id)
                -> Utils.hideKeyboard(this));

        // The hint item sits after the last real entry, so it is selected by default
        ArrayAdapter adapterSizes = HintAdapter.createFromResource(
                this, R.array.sizesWithHint, R.layout.simple_list_item);
        spinnerSizes.setAdapter(adapterSizes);
        // validateReturn treats a selected position equal to getCount() as "no size chosen".
        spinnerSizes.setSelection(adapterSizes.getCount());

        ArrayAdapter adapterReasons = HintAdapter.createFromResource(
                this, R.array.reasonsWithHint, R.layout.simple_list_item);
        spinnerReasons.setAdapter(adapterReasons);
        spinnerReasons.setSelection(adapterReasons.getCount());
        // This listener runs on every reason change, so the dialogs reopen each time the user
        // picks an "Avoir" or "Échange" reason again.
        spinnerReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both results are cleared first, so only data entered for the current reason can
                // reach the request; switching from "Avoir" to another reason drops the earlier
                // avoir.
                avoir = null;
                exchange = null;
                String reason = (String) adapterReasons.getItem(position);
                if (reason.startsWith("Avoir")) {
                    DialogAvoir dialogAvoir = DialogAvoir_.builder().build();
                    dialogAvoir.show(getFragmentManager(), "DialogAvoir");
                } else if (reason.startsWith("Échange")) {
                    // The dialog gets the model and size as they are when the reason is picked, so
                    // those fields should be filled before the reason.
                    DialogExchange dialogExchange = DialogExchange_.builder()
                            .model(autocompleteModel.getText().toString().trim())
                            .size((String) spinnerSizes.getSelectedItem())
                            .build();
                    dialogExchange.show(getFragmentManager(), "DialogExchange");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    DialogAvoir.Avoir avoir;
    /**
     * Receives the avoir dialog's result; validateReturn refuses an "Avoir" reason while this
     * field is still null.
     */
    public void onEvent(DialogAvoir.Avoir _avoir) {
        avoir = _avoir;
    }
    private DialogExchange.Exchange exchange;
    /**
     * Receives the exchange dialog's result, which validateReturn requires for an "Échange"
     * reason.
     */
    public void onEvent(DialogExchange.Exchange _exchange) { exchange = _exchange; }

    @Click(R.id.autocompleteModel)
    protected void focusOnModel() {
        // Tapping the field clears it, so the user retypes a model rather than editing the old
        // text.
        autocompleteModel.setText("");
        autocompleteModel.requestFocus();
        Utils.openKeyboard(this);
    }
    @Click(R.id.layoutSize)
    protected void focusOnSize() {
        spinnerSizes.performClick();
    }
    @Click(R.id.layoutReason)
    protected void focusOnReason() {
        spinnerReasons.performClick();
    }
    @Click(R.id.layoutRemark)
    protected void focusOnRemark() {
        editRemark.requestFocus();
        Utils.openKeyboard(this);
    }

    @Click(R.id.validate)
    protected void validateReturn() {
        String model = autocompleteModel.getText().toString().trim();
        if (model.isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Modèle manquant")
                    .setContentText("Merci de renseigner le modèle de chaussure.")
                    .show();
            return;
        } else {
            boolean modelExists = false;
            // Exact, case-sensitive match against the known names after trimming; text that
            // differs only in case is rejected.
            for (int i = 0; i < Data.modelsNames.length; i++) {
                String modelName = Data.modelsNames[i];
                if (model.equals(modelName)) {
                    modelExists = true;
                    break;
                }
            }
            if (!modelExists) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Modèle non-existant")
                        .setContentText("Ce modèle de chaussure n'existe pas.")
                        .show();
                return;
            }
        }

        if (spinnerSizes.getSelectedItemPosition() == spinnerSizes.getCount()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Taille manquante")
                    .setContentText("Merci de renseigner la taille de la chaussure.")
                    .show();
            return;
        }
        String size = (String) spinnerSizes.getSelectedItem();

        if (spinnerReasons.getSelectedItemPosition() == spinnerReasons.getCount()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Raison manquante")
                    .setContentText("Merci de renseigner la raison du retour" +
                            " ou de la destruction de la chaussure.")
                    .show();
            return;
        }
        String reason = (String) spinnerReasons.getSelectedItem();
        // Text from the first parenthesis on is dropped, so "Retour (défaut)" is sent as "Retour".
        if (reason.contains("("))
            reason = reason.substring(0, reason.indexOf('(')).trim();
        // The prefix checks run on the stripped text, the same way onItemSelected tests the full
        // item.
        if (reason.startsWith("Avoir") && avoir == null) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Avoir")
                    .setContentText("Merci de renseigner les données sur l'avoir.")
                    .show();
            return;
        } else if (reason.startsWith("Échange") && exchange == null) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Échange")
                    .setContentText("Merci de renseigner les données sur l'échange.")
                    .show();
            return;
        }

        String returnType;
        // The effect depends on the reason's position in the list, not its text: positions 2 and 3
        // destroy the shoe, and every other reason puts it back in stock.
        switch (spinnerReasons.getSelectedItemPosition()) {
            case 2: case 3:
                returnType = "destruction";
                break;
            default:
                returnType = "in_stock";
                break;
        }

        String remark = editRemark.getText().toString().trim();

        JSONObject params = new JSONObject();
        try {

            params.put("idStore", Data.storeId);
            params.put("model", model);
            params.put("size", size);
            // Each request records exactly one shoe.
            params.put("quantity", 1);
            params.put("reason", reason);
            params.put("remark", remark);
            params.put("effect", returnType);

            // An avoir or exchange object is added only when its dialog returned data after the
            // current reason was chosen.
            if (avoir != null) {
                JSONObject _avoir = new JSONObject();
                _avoir.put("amount", avoir.amount);
                _avoir.put("customer", avoir.customer);
                params.put("avoir", _avoir);
            }
            if (exchange != null) {
                JSONObject _exchange = new JSONObject();
                _exchange.put("model", exchange.model);
                _exchange.put("size", exchange.size);
                params.put("exchange", _exchange);
            }

        } catch (JSONException e) {}
        Log.msg("params are ", params);

        networkHelper.addNetworkRequest("POST", "https://backend.example/api/v1/retour/create",
                params.toString(), new NetworkHelper.Callback() {
                    @Override
                    public boolean onSuccess(JSONObject data) {
                        // Closing the activity on success is the only confirmation the user sees.
                        finish();
                        return true;
                    }

                    @Override
                    public void onRawError(String raw, JSONObject err) {
                        // The error dialog is posted to the UI thread because it must be built
                        // there, and it shows the server's raw response text.
                        runOnUiThread(() -> new SweetAlertDialog(
                                ActivityReturn.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Erreur")
                                .setContentText(raw)
                                .show());
                    }
                });
    }

}
