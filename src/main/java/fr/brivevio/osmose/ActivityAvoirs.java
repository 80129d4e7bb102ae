package fr.brivevio.osmose;

import android.app.ProgressDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Find an avoir by customer
 */
@EActivity(R.layout.activity_avoirs)
public class ActivityAvoirs extends LockActivity {

    /**
     * The displayed VIEW
     */
    @ViewById protected EditText editCustomer;
    @ViewById protected ListView listAvoirs;
    @ViewById protected ViewSwitcher viewSwitcher;

    /**
     * Custom adapter to display the results
     */
    @Bean protected AdapterAvoirs adapterAvoirs;


    /**
     * Miscellaneous
     */
    final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm").
            withLocale(Locale.FRANCE).withZone(DateTimeZone.forID("Europe/Paris"));
    ProgressDialog progressDialog;
    // First call: only the avoirs not used yet are kept
    boolean isFirst;

    @AfterViews
    protected void init () {
        Popup.init(this);
        // Configure the progress dialog for long action
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Merci de patienter...");

        // Plug the adapter to the list
        listAvoirs.setAdapter(adapterAvoirs);
        // Show list view
        viewSwitcher.setDisplayedChild(1);
        // Expected behavior by default
        isFirst = true;
        // The starting request whith empty string
        getResult("");
    }

    /**
     * Set focus on customer and clean it
     */
    @Click(R.id.txtCustomer) protected void focusOnCustomer() {
        editCustomer.setText("");
        editCustomer.requestFocus();
    }

    /**
     * When search button is clicked
     */
    @Click(R.id.btnSearch) protected void search () {
        // Reset content
        adapterAvoirs.setContent(null);
        // getc the result wuth customer name clean
        getResult(editCustomer.getText().toString().trim());
    }

    /**
     * Post the values, also check if everything is given
     */
    private void getResult(String customer) {
        if (!isFirst && customer.isEmpty()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Client manquant")
                    .setContentText("Merci de renseigner le nom du client ou de la cliente.")
                    .show();
        } else {
            // At least, search
            // Show process bar
            viewSwitcher.setDisplayedChild(0);

            // Build params object
            JSONObject params = new JSONObject();

            try {
                // compose query
                params.put("customer", customer);

            } catch (JSONException e) {
                // don't care
            }

            networkHelper.addNetworkRequest("POST",
                    "http://shop-server.example/api/v1/avoir/history", // url
                    params.toString(), // params
                    displayResult); // callback object
        }
    }

    @ItemClick(R.id.listAvoirs) public void selectAvoir(JSONObject avoir) {
        // If not used yet: mark it as used
        if (avoir.optString("date_used").isEmpty()) {

            // Confirm it is the good one
            Popup.dialog("Avoir", "Souhaitez-vous enregistrer l'utilisation de cet avoir ?", "Valider", "Annuler", () -> {
                progressDialog.show();

                JSONObject params = new JSONObject();
                try {
                    params.put("store_id", Data.storeId);
                    params.put("idAvoir", avoir.optString("idAvoir"));
                } catch (JSONException e) {
                    // don't care
                }

                Log.msg("calling with params", params);
                // Call the service to mark as used
                networkHelper.addNetworkRequest("POST",
                        "http://shop-server.example/api/v1/avoir/update",
                        params.toString(),
                        new NetworkHelper.Callback() {
                            @Override
                            public boolean onSuccess(JSONObject data) {
                                try {
                                    avoir.put("date_used", formatter.print(new Instant()));

                                    ActivityAvoirs.this.runOnUiThread(() -> {
                                        adapterAvoirs.notifyDataSetChanged();
                                        progressDialog.dismiss();
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ActivityAvoirs.this.runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                    });
                                }
                                return true;
                            }
                        });

            });
        }
    }

    /**
     * The search action of the keyboard also sends the form
     */
    @EditorAction(R.id.editCustomer) protected void onSearchAction (TextView tv, int actionId){
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            getResult(tv.getText().toString());
            Utils.hideKeyboard(this);
        }
    }

    /**
     * Success callback of the form
     */
    private final NetworkHelper.Callback displayResult = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject data) {
            // Get the items
            JSONArray allAvoirs = data.optJSONArray("items");
            final JSONArray avoirs;
            // Filter view
            if (!isFirst) {
                avoirs = allAvoirs;
            } else {
                avoirs = new JSONArray();
                for (int i=0; i<allAvoirs.length(); i++) {
                    if (allAvoirs.optJSONObject(i).optString("date_used").trim().isEmpty()) {
                        avoirs.put(allAvoirs.optJSONObject(i));
                    }
                }
            }

            // No more the first
            isFirst = false;

            ActivityAvoirs.this.runOnUiThread(() -> {
                // Refresh UI
                adapterAvoirs.setContent(avoirs);
                // Show list view
                viewSwitcher.setDisplayedChild(1);
            });

            return true;
        }
    };
}
