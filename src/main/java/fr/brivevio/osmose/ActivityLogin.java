/*
 * Runs the login screen: the user picks a store and types a four-digit code, and is sent on once
 * the server accepts the code and the reference lists are loaded. After the views are bound, init
 * fetches stores, models, seasons and brands, but only those the shared Data cache is still
 * missing. Each list callback fills Data and calls goToNext if login has already succeeded and all
 * three lists are present. Keypad events arrive through Bus only between onResume and onPause,
 * which also resume and pause the NetworkHelper queue. Whichever finishes last, the login callback
 * or a list callback, triggers navigation.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jaredrummler.materialspinner.MaterialSpinner;

import fr.brivevio.osmose.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class ActivityLogin extends Activity {

    /**
     * A four-character keypad value equal to this does not log in; it sets admin mode, which makes
     * displayStores list every store instead of only the saved one.
     */
    private static final String ADMIN_CODE = "1463";

    @ViewById
    protected ViewSwitcher viewSwitcher;

    @ViewById
    protected MaterialSpinner spinnerStores;

    @ViewById
    protected EditText password;

    @ViewById
    protected Keypad keypad;

    @Pref
    public Settings_ prefs;

    /**
     * Set only by the login callback, so the list callbacks hold off navigating until login has
     * succeeded.
     */
    boolean isAuthenticated;

    private NetworkHelper networkHelper;

    @AfterViews
    protected void init() {
        spinnerStores.setOnItemSelectedListener(onStoreSelected);

        isAuthenticated = false;
        networkHelper = new NetworkHelper(this);

        // Reset each time the views are bound, so admin mode from an earlier visit does not keep
        // every store listed.
        Data.isAdmin = false;

        // Stores are requested only when the shared cache is empty; otherwise the cached array is
        // shown at once with no request.
        if(Data.stores == null) {
            networkHelper.addNetworkRequest("GET", "http://osmose.example/api/v1/stores", null, displayStores);
        }
        else {
            displayStores();
        }

        if(Data.modelsNames == null) {
            networkHelper.addNetworkRequest("GET", "http://osmose.example/api/v1/modeles", null, saveModels);
        }
        if(Data.seasons == null) {
            networkHelper.addNetworkRequest("GET", "http://osmose.example/api/v1/seasons", null, saveSeasons);
        }
        if(Data.marques == null) {
            networkHelper.addNetworkRequest("GET", "http://osmose.example/api/v1/marques", null, saveMarques);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering lets onEvent receive keypad changes while the screen is visible; onPause
        // undoes this.
        Bus.register(this);
        networkHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Bus.unregister(this);
        networkHelper.pause();
    }

    private final NetworkHelper.Callback displayStores = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject result) {
            // Cached in Data so displayStores and later visits reuse it instead of fetching again.
            Data.stores = result.optJSONArray("stores");
            displayStores();
            return true;
        }

        @Override
        public boolean onError(int responseCode) {
            return false;
        }
    };

    private void displayStores() {
        // A saved id of -1 lets every store through the filter below. Example: with a saved id of
        // 7 and no admin mode, only the store whose idStore is 7 is listed; after the admin code,
        // all stores are listed.
        final int currentStoreId = prefs.currentStoreId().get();

        final List<String> storeNames = new ArrayList<>(Data.stores.length());

        for(int i = 0; i < Data.stores.length(); i++) {
            final JSONObject object = Data.stores.optJSONObject(i);
            final int idStore = object.optInt("idStore");

            Log.msg("currentStoreId", currentStoreId, "isAdmin", Data.isAdmin, "idStore", idStore, "Data.storeId", Data.storeId);

            if (currentStoreId == -1 || currentStoreId == idStore || Data.isAdmin) {
                storeNames.add(object.optString("storeName"));
            }
        }

        // The UI work is posted to the UI thread because this method is also reached from a
        // network callback.
        ActivityLogin.this.runOnUiThread(() -> {
            // Switches the view switcher to its second child once the store names are known.
            viewSwitcher.setDisplayedChild(1);

            if (!storeNames.isEmpty()) {
                spinnerStores.setItems(storeNames);
                // select the first store by default
                onStoreSelected.onItemSelected(null, 0, 0, null);
            }
        });
    }

    // ITEM CHOOSE
    private final MaterialSpinner.OnItemSelectedListener<String> onStoreSelected = (v, pos, id, item) -> {
        // The spinner holds only names, so the id is recovered by matching storeName in
        // Data.stores. If names repeat, the first match wins; if none matches, Data.storeId keeps
        // its previous value.
        Data.storeName = (String) spinnerStores.getItems().get(pos);

        for(int i = 0; i < Data.stores.length(); i++)
        {
            JSONObject store = Data.stores.optJSONObject(i);
            if(store.optString("storeName").equals(Data.storeName))
            {
                Data.storeId = store.optInt("idStore");
                break;
            }
        }

        Log.msg("onStoreSelected, Data.storeName", Data.storeName);
        Log.msg("onStoreSelected, Data.storeId", Data.storeId);
    };

    private final NetworkHelper.Callback saveModels = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject result) {
            Data.models = result.optJSONArray("modeles");
            Log.msg("modeles", result.optJSONArray("modeles"));

            // Sized to the models array; an entry without a "model" field gets optString's
            // empty-string default.
            Data.modelsNames = new String[Data.models.length()];

            for(int i = 0; i < Data.modelsNames.length; i++)
            {
                Data.modelsNames[i] = Data.models.optJSONObject(i).optString("model");
            }

            Log.msg("modelsNames length", Data.modelsNames.length);

            // All three lists must be present, since the seasons and brands requests may still be
            // running when this one returns.
            if(isAuthenticated && Data.modelsNames != null && Data.seasons != null && Data.marques != null) {
                goToNext();
            }

            return true;
        }

        @Override
        public boolean onError(int responseCode) {
            return false;
        }
    };

    private final NetworkHelper.Callback saveSeasons = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject result) {
            Log.msg("seasons", result.optJSONArray("seasons"));

            JSONArray seasons = result.optJSONArray("seasons");
            // Index 0 is kept for the "all seasons" entry. Example: 3 seasons from the server give
            // an array of 4, with server entry i stored at i + 1.
            Data.seasons = new String[seasons.length() + 1];
            Data.seasons[0] = "Toutes les saisons";

            for(int i = 0; i < seasons.length(); i++)
            {
                Data.seasons[i + 1] = seasons.optString(i);
            }

            Log.msg("seasons2", Data.seasons.length);
            if(isAuthenticated && Data.modelsNames != null && Data.seasons != null && Data.marques != null) {
                goToNext();
            }

            return true;
        }

        @Override
        public boolean onError(int responseCode) {
            return false;
        }
    };

    private final NetworkHelper.Callback saveMarques = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject result) {
            Log.msg("marques", result.optJSONArray("marques"));

            JSONArray marques = result.optJSONArray("marques");
            // Same layout as seasons: slot 0 holds the "all brands" entry and server brand i goes
            // to i + 1.
            Data.marques = new String[marques.length() + 1];
            Data.marques[0] = "Toutes les marques";

            for(int i = 0; i < marques.length(); i++)
            {
                Data.marques[i + 1] = marques.optString(i);
            }

            Log.msg("marques2", Data.marques.length);
            if(isAuthenticated && Data.modelsNames != null && Data.seasons != null && Data.marques != null) {
                goToNext();
            }

            return true;
        }

        @Override
        public boolean onError(int responseCode) {
            return false;
        }
    };

    final void goToNext()
    {
        runOnUiThread(() -> {
            // Users with the "manager" role go to the home screen; any other role goes to the
            // model screen.
            if(Data.userRole.equals("manager")) {
                ActivityHome_.intent(ActivityLogin.this).start();
            }
            else {
                ActivityModel_.intent(ActivityLogin.this).start();
            }
        });
    }

    // KEYPAD
    public void onEvent(Keypad.ValueChanged event) {
        final String value = event.newValue;
        password.setText(value);

        // The code is checked only when exactly four characters have been entered; shorter values
        // only update the password field.
        if(value.length() == 4) {

            if(value.equals(ADMIN_CODE)) {
                // Clears the keypad so the user can type a real login code next; the store list is
                // then rebuilt unfiltered.
                keypad.setText("");
                Data.isAdmin = true;
                displayStores();
            }
            else {
                JSONObject params = new JSONObject();
                try {
                    // The request body uses the store currently selected in the spinner, the typed
                    // code and the push token.
                    params.put("idStore", Data.storeId);
                    params.put("password", value);
                    params.put("push_token", Data.pushToken);

                } catch (JSONException e) {

                }

                Log.msg("params are", params);

                // MAKE LOGIN REQUEST
                networkHelper.addNetworkRequest("POST", "https://osmose.example/api/v1/login", params.toString(), login);

            }
        }
    }

    private final NetworkHelper.Callback login = new NetworkHelper.Callback() {
        @Override
        public boolean onSuccess(JSONObject result) {
            // SAVE STORE
            if(!Data.isAdmin) {
                // Only non-admin logins save the store, so the next visit lists just that store;
                // an admin login leaves the saved store unchanged.
                prefs.currentStoreId().put(Data.storeId);
            }

            // SAVE USER DATA
            Data.userId = result.optInt("idUserStore");
            Data.userName = result.optString("name");
            Data.userRole = result.optString("role");

            isAuthenticated = true;

            // If any list is still loading, a waiting dialog is shown instead; because
            // isAuthenticated is now true, the last list callback to finish will call goToNext.
            if(Data.modelsNames != null && Data.seasons != null && Data.marques != null) {
                goToNext();
            }
            else {
                ActivityLogin.this.runOnUiThread(() -> {
                    new SweetAlertDialog(ActivityLogin.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Récupération des données")
                            .setContentText("Merci de patienter, nous récupérons les dernières données...")
                            .show();
                });
            }

            return true;
        }

        @Override
        public boolean onError(int responseCode) {
            ActivityLogin.this.runOnUiThread(() -> {
                // Clears the keypad after a rejected code so the user can try again from an empty
                // field.
                keypad.setText("");
                new SweetAlertDialog(ActivityLogin.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Erreur")
                        .setContentText("Il n'y a pas de compte associé à ce mot de passe.")
                        .show();
            });

            return true;
        }
    };

    // NO BACK
    @Override
    public void onBackPressed() {

    }
}
