/*
 * Lists the current store's unsent sales, stored locally in Realm, and lets the user delete them
 * one by one or send them all to the backend. A single Realm instance is opened in onCreate, used
 * by init and deleteSale, and closed in onDestroy. Sending also moves the stored last-sale time
 * forward: to now the first time, otherwise one day past the stored value. When there is nothing
 * to send, only that time moves. After a successful send, the store's local sales are deleted and
 * the activity closes.
 */
package fr.brivevio.osmose;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fr.brivevio.osmose.network.NetworkHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_sales)
public class ActivitySales extends LockActivity {

    @ViewById
    protected ListView listSales;
    @Bean
    protected AdapterSales adapterSales;
    @ViewById
    protected ViewFlipper flipper;
    @ViewById
    protected View btnValidate;
    @Pref
    public Settings_ prefs;

    private Realm realm;
    /**
     * Realm query results update themselves, so after a deletion this field already reflects the
     * change and isEmpty() can be checked right away.
     */
    private RealmResults<RealmSale> sales;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init queries through this instance, so it has to be open before the views are bound;
        // onDestroy closes it.
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @AfterViews
    protected void init() {
        sales = realm.where(RealmSale.class)
                .equalTo("idStore", Data.storeId)
                .findAllSorted("time", Sort.ASCENDING);
        if (!sales.isEmpty()) {
            adapterSales.setContent(sales);
            listSales.setAdapter(adapterSales);
        } else {
            // Child 1 of the flipper is the view shown when there are no sales.
            flipper.setDisplayedChild(1);
        }

        Popup.init(this);
    }

    @ItemClick(R.id.listSales)
    protected void deleteSale(RealmSale sale) {
        new AlertDialog.Builder(this)
                .setTitle("Suppresion")
                .setMessage("Voulez-vous supprimer cette vente?")
                .setPositiveButton("Supprimer", (dialog, which) -> {
                    // The deletion runs inside a transaction because Realm allows writes only
                    // there.
                    realm.executeTransaction(r -> {
                        removeSale(sale, r);
                    });
                    if (!sales.isEmpty()) {
                        adapterSales.notifyDataSetChanged();
                    } else {
                        // When the last sale is deleted, the empty view is shown and the send
                        // button is dimmed and made unclickable.
                        flipper.setDisplayedChild(1);
                        btnValidate.setAlpha(.5f);
                        btnValidate.setClickable(false);
                    }
                })
                .setNegativeButton("Annuler", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    static void removeSale(RealmSale sale, Realm r) {
        sale.deleteFromRealm();
    }

    @Click(R.id.btnValidate)
    protected void sendSales() {
        // All of this store's pending sales are sent together in a single request.
        JSONArray items = new JSONArray();
        for (RealmSale s : sales) {
            items.put(s.toJSON());
        }
        if (items.length() == 0) {
            long time;
            // The preference holds seconds in an int, with -1 meaning unset; a stored 1,000,000
            // becomes 1,000,000,000 ms, plus 86,400,000 ms for one day, and is saved back as
            // 1,086,400.
            if (prefs.lastSaleTime().get() == -1) {
                time = new Instant().getMillis();
            } else {
                time = new DateTime((long)prefs.lastSaleTime().get() * 1000)
                        .plusDays(1).getMillis();
            }
            prefs.lastSaleTime().put((int)(time / 1000));
            Popup.dialog("Ventes", "La date de vente a été mise à jour.");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("items", items);
        } catch (JSONException e) {}
        Log.msg("paraparaarparap", params);
        networkHelper.addNetworkRequest("POST", "https://backend.example/api/v1/sale/create",
                params.toString(), new NetworkHelper.Callback() {
                    @Override
                    public boolean onSuccess(JSONObject data) {
                        // update the last sale time
                        long time;
                        if (prefs.lastSaleTime().get() == -1) {
                            time = new Instant().getMillis();
                        } else {
                            time = new DateTime((long)prefs.lastSaleTime().get() * 1000)
                                    .plusDays(1).getMillis();
                        }
                        prefs.lastSaleTime().put((int)(time / 1000));

                        // A separate instance is opened and closed here instead of using the
                        // field, since Realm instances belong to the thread that opened them and
                        // this callback may run on another thread.
                        Realm realm = Realm.getDefaultInstance();
                        realm.executeTransaction(r -> {
                            // Deletes this store's sales, the ones just sent; other stores'
                            // unsent sales stay.
                            r.where(RealmSale.class).equalTo("idStore", Data.storeId).findAll().deleteAllFromRealm();
                            // The adapter refresh and finish are posted to the UI thread, because
                            // views may only be touched there.
                            runOnUiThread(() -> {
                                adapterSales.notifyDataSetChanged();
                                finish();
                            });
                        });
                        realm.close();
                        return true;
                    }

                    @Override
                    public void onRawError(String raw, JSONObject err) {
                        JSONArray errors = err.optJSONArray("errors");
                        StringBuilder content = new StringBuilder();
                        // Each server error goes on its own "- " line; without an "errors" array,
                        // a generic retry message is shown instead.
                        if (errors != null) {
                            for (int i = 0; i < errors.length(); i++) {
                                content.append("- ").append(errors.optString(i)).append('\n');
                            }
                        } else {
                            content.append("Une erreur s'est produite." +
                                    " Merci de réessayer dans quelques instants");
                        }
                        runOnUiThread(() -> new SweetAlertDialog(
                                ActivitySales.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Enregistrement des ventes")
                                .setContentText(content.toString())
                                .show());
                    }
                });
    }

}
