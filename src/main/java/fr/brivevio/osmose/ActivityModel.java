package fr.brivevio.osmose;

import android.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.Picasso;

import fr.brivevio.osmose.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen for one shoe model and optional size. It shows the shoes of the selected store and
 * the list of stores. Only a manager may leave it with the back button.
 */
@EActivity(R.layout.activity_model)
public class ActivityModel extends LockActivity {

    // Data
    private JSONObject selectedStore;

    // Extra
    @Extra("model") protected String model;
    @Extra("size") protected String size;

    // Adapters
    @Bean protected AdapterShoes adapterShoes;
    @Bean protected AdapterStores adapterStores;

    // Views
    @ViewById protected GridView gridShoes;
    @ViewById protected AutoCompleteTextView autocompleteModel;
    @ViewById protected Spinner spinnerSizes;
    @ViewById protected ViewSwitcher viewSwitcher;
    @ViewById protected ListView listStores;
    @ViewById protected ImageView imageView;
    @ViewById protected TextView txtPrice;

    /**
     * Initialize views and next activity's elements with extra, if any.
     */
    @AfterViews
    protected void init() {

        // Create and set model's autocomplete
        AutocompleteAdapter adapterModels = new AutocompleteAdapter<String>(this, R.layout.simple_list_item, Data.modelsNames);
        autocompleteModel.setAdapter(adapterModels);

        // Hide the keyboard when a suggestion is chosen
        autocompleteModel.setOnItemClickListener((parent, view, position, id) -> hideKeyboardOnItemClick(parent, view, position, id));

        // Create and set size's spinner
        ArrayAdapter adapterSizes = ArrayAdapter.createFromResource(this, R.array.sizes, R.layout.simple_list_item);
        spinnerSizes.setAdapter(adapterSizes);

        // Set "shoes card" adapter
        gridShoes.setAdapter(adapterShoes);

        // Set "stores list" adapter
        listStores.setAdapter(adapterStores);

        // Check if the activity was called with extra
        if (model != null) {

            // Set model
            autocompleteModel.setText(model);

            // If a size is specified, set spinner to the good size
            if (size != null) {
                // Matches the size text against the spinner entries exactly. If no entry matches,
                // the spinner keeps its default position but the search still uses the given size.
                for (int i = 0; i < adapterSizes.getCount(); i++) {
                    if (adapterSizes.getItem(i).equals(size)) {
                        spinnerSizes.setSelection(i);
                        break;
                    }
                }
            }

            // Start the search
            getResult(model, size);

        }

        // If not
        else {

            // Display the "search" part
            viewSwitcher.setDisplayedChild(1);

        }

        // Hide the "back" button if the user is not a manager
        if (!Data.userRole.equals("manager")) {
            // The back button is removed from the layout for non-managers, and onBackPressed
            // ignores the key for them, so only a manager can leave the screen.
            findViewById(R.id.back).setVisibility(View.GONE);
        }

    }

    final void hideKeyboardOnItemClick(AdapterView parent, View view, int position, long id) {

        // Just hide the keyboard when autocomplete chosen
        Utils.hideKeyboard(this);

    }

    /**
     * Select the model field.
     */
    @Click(R.id.autoCompleteModel)
    protected void focusOnModel() {

        // Clear content
        autocompleteModel.setText("");

        // Give focus and open keyboard
        autocompleteModel.requestFocus();
        Utils.openKeyboard(this);

    }

    /**
     * Activate the composite view.
     */
    @Click(R.id.compositeSize)
    protected void focusOnSize() {
        spinnerSizes.performClick();
    }

    /**
     * Check if the search can be done, then display results.
     */
    @Click(R.id.btnSearch)
    protected void search() {

        // Clear the data from the "result" part
        adapterShoes.setContent(null);
        // Old results are cleared before validating, so a rejected search also leaves the result
        // part empty.
        adapterStores.setContent(null);

        // Get user inputs
        String model = autocompleteModel.getText().toString().trim();

        // Check if model is not empty
        if (!model.isEmpty()) {

            // Check if the model is correct
            boolean modelExist = false;

            // The match is exact and case-sensitive, so text that differs from a suggestion only
            // in case is rejected.
            for (int i = 0; i < Data.modelsNames.length; i++) {

                String modelName = Data.modelsNames[i];

                if (model.equals(modelName)) {
                    modelExist = true;
                    break;
                }

            }

            if (!modelExist) {

                // Prompt the user to choose a valid model
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Modèle non-existant")
                        .setContentText("Ce modèle de chaussure n'existe pas.")
                        .show();

                return;

            }

            // Get the size
            String size = null;

            // The first spinner entry sends no size, so the server gets the model alone.
            if (spinnerSizes.getSelectedItemPosition() != 0) {
                size = (String) spinnerSizes.getSelectedItem();
            }

            // Get search results
            getResult(model, size);

        }

        // If not
        else {

            // Prompt the user to choose a model
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Modèle manquant")
                    .setContentText("Merci de renseigner le modèle de chaussure.")
                    .show();

        }

    }

    /**
     * Do the network request for getting search results.
     */
    private void getResult(String model, String size) {

        // Prepare parameters
        JSONObject params = new JSONObject();

        try {
            params.put("idStore", Data.storeId);
            params.put("model", model);
            // org.json's put with a null value removes the key, so a missing size leaves "size"
            // out of the request instead of sending null.
            params.put("size", size);
        } catch (JSONException ignored) {
        }

        Log.msg("calling with params", params);

        // The request runs asynchronously and its result arrives in displayResult. Anything that
        // touches views there is posted with runOnUiThread.
        networkHelper.addNetworkRequest("POST", "http://api.example/api/v1/search/modele", params.toString(), displayResult);

    }

    /**
     * Define callback for the network request for getting search results.
     */
    private final NetworkHelper.Callback displayResult = new NetworkHelper.Callback() {

        // Handles search results. It selects the own store, orders the store list, shows the
        // shoes, and picks the picture and price to display.
        @Override
        public boolean onSuccess(final JSONObject data) {

            Log.msg("data", data);

            // Select the own store by default
            final JSONObject ownStore = data.optJSONObject("ownStore");

            try {
                // The own store gets the local store name because it appears in the store list and
                // is passed as storeName when booking.
                ownStore.put("name", Data.storeName);
            } catch (JSONException ignored) {
            }

            // This is posted before showResults, so selectedStore is already set by the time the
            // grid can be clicked and openReservation reads its name.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectOwnStore(ownStore);
                }
            });

            final JSONArray ownItems = ownStore.optJSONArray("items");

            // Display "otherStore" with "Boutique Centrale" at first
            JSONArray otherStores = data.optJSONArray("otherStore");

            // Store order is "Boutique Centrale", then the own store, then the rest in server
            // order. Only the first store with that name goes to the top. Others with the same
            // name are left out, because the second loop skips that name.
            final List<JSONObject> stores = new ArrayList<>();

            // Add "Boutique Centrale" first
            for (int i = 0; i < otherStores.length(); i++) {
                JSONObject store = otherStores.optJSONObject(i);

                if (store.optString("name").equals("Boutique Centrale")) {
                    stores.add(store);
                    break;
                }
            }

            // Then the own store
            stores.add(ownStore);

            // Then all the other stores
            for (int i = 0; i < otherStores.length(); i++) {
                JSONObject store = otherStores.optJSONObject(i);

                if (!store.optString("name").equals("Boutique Centrale")) {
                    stores.add(store);
                }
            }

            // Display "ownStore" shoes and "otherStore"
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResults(ownItems, stores);
                }
            });

            // Iterate throught items in ownStore to get items with an image. optString gives ""
            // for a missing key and "null" for a JSON null: neither is an image. With no image
            // anywhere, the first item's price is kept.
            String imageURL = null;
            String price = null;

            for (int i = 0; i < ownItems.length(); i++) {

                JSONObject item = ownItems.optJSONObject(i);
                imageURL = item.optString("image");
                if (price == null) price = item.optString("price");

                if (!imageURL.equals("null") && !imageURL.trim().isEmpty()) {
                    price = item.optString("price");
                    break;
                }
                imageURL = null;

            }

            // If there is not image, do the same in otherStore, up to the first store with one
            if (imageURL == null) {

                for (int i = 0; i < otherStores.length() && imageURL == null; i++) {

                    JSONArray storeItems = otherStores.optJSONObject(i).optJSONArray("items");

                    for (int j = 0; j < storeItems.length(); j++) {

                        JSONObject item = storeItems.optJSONObject(j);
                        imageURL = item.optString("image");
                        if (price == null) price = item.optString("price");

                        if (!imageURL.equals("null") && !imageURL.trim().isEmpty()) {
                            price = item.optString("price");
                            break;
                        }
                        imageURL = null;

                    }
                }

            }

            Log.msg("image url is", imageURL);

            // Display picture and price (if not null or empty)
            final String finalImageURL = imageURL;
            final String finalPrice = price;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The loops above keep only a real image URL, or null. A null path cancels a
                    // pending load and clears the previous picture.
                    Picasso.with(ActivityModel.this).load(finalImageURL).into(imageView);

                    if (finalPrice != null && !finalPrice.equals("null") && !finalPrice.trim().isEmpty()) {
                        // The price is shown as received with a euro sign appended. Any missing,
                        // null or blank price shows the placeholder text instead.
                        txtPrice.setText(finalPrice + "€");
                    } else {
                        txtPrice.setText("Prix non renseigné");
                    }

                }
            });

            return true;

        }

        // Wrapper so the posted Runnable can call the activity's selectStore.
        final void selectOwnStore(JSONObject ownStore) {
            selectStore(ownStore);
        }

        // Called on the UI thread. It fills both adapters with the own store's shoes and the
        // ordered store list.
        final void showResults(JSONArray ownItems, List stores) {
            adapterShoes.setContent(ownItems);
            adapterStores.setContent(stores);
            viewSwitcher.setDisplayedChild(1);
        }

    };

    /**
     * Highlight the selected store.
     */
    @ItemClick(R.id.listStores)
    public void selectStore(JSONObject store) {

        // Selection is kept as an "isSelected" flag inside the store JSON objects held by the
        // store list. At most one store carries true, because the previous one is cleared first.
        try {

            // Deselect previous store, if any
            if (selectedStore != null) {
                selectedStore.put("isSelected", false);
            }

            // Select the new store
            store.put("isSelected", true);

            // Update global variable
            selectedStore = store;

            // Update adapter
            adapterStores.notifyDataSetChanged();

            // Update "shoes card" adapter
            adapterShoes.setContent(store.optJSONArray("items"));

        } catch (JSONException ignored) {
        }

    }

    // Only a manager may leave this screen with the back button
    @Override
    public void onBackPressed() {

        // For other roles the back key does nothing.
        if (Data.userRole.equals("manager")) {
            super.onBackPressed();
        }

    }

    /**
     * Open the reservation dialog for the clicked shoe.
     */
    @ItemClick(R.id.gridShoes)
    protected void openReservation(JSONObject shoe) {

        // optString gives "" when the shoe has no model or size, and that empty text is passed on
        // to the dialog.
        String model = shoe.optString("model");
        String size = shoe.optString("size");

        Log.msg("selectedStore", selectedStore);

        // The store name comes from selectedStore, which points at the own store once results
        // arrive, or at the store last tapped in the list.
        DialogFragment dialogNewReservation = DialogNewReservation_.builder()
                .model(model)
                .size(size)
                .storeName(selectedStore.optString("name"))
                .build();
        dialogNewReservation.show(getFragmentManager(), "DialogNewReservation");

    }

}
