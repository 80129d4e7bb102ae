package fr.brivevio.osmose;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.travijuu.numberpicker.library.NumberPicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.realm.Realm;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Records one sale locally in Realm. The date defaults to the day after the last saved sale, or to
 * today when none is stored.
 */
@EActivity(R.layout.activity_new_sale)
public class ActivityNewSale extends LockActivity {

    @ViewById protected AutoCompleteTextView autocompleteModel;
    @ViewById protected Spinner spinnerSizes;
    @ViewById protected NumberPicker numberPicker;
    @ViewById protected TextView txtDate;

    @Pref public Settings_ prefs;

    private long saleTime;

    /**
     * One Realm instance lives as long as the activity. It is opened in onCreate and closed in
     * onDestroy, so it must not be used after onDestroy.
     */
    private Realm realm;
    /**
     * Dates print as day, full French month name and year, always in the Paris time zone.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd MMMM YYYY").withLocale(Locale.FRANCE).withZone(DateTimeZone.forID("Europe/Paris"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        realm.close();
    }

    @AfterViews
    protected void init() {

        // Create and set model's autocomplete
        AutocompleteAdapter adapterModels = new AutocompleteAdapter<String>(this, R.layout.simple_list_item, Data.modelsNames);
        autocompleteModel.setAdapter(adapterModels);

        // Hide the keyboard when a suggestion is chosen
        autocompleteModel.setOnItemClickListener((parent, view, position, id) -> hideKeyboardOnItemClick(parent, view, position, id));

        // Create and set size's spinner
        ArrayAdapter adapterSizes = HintAdapter.createFromResource(this, R.array.sizesWithHint, R.layout.simple_list_item);
        spinnerSizes.setAdapter(adapterSizes);
        // Position getCount() is the hint entry. validateSale treats that position as "no size
        // chosen".
        spinnerSizes.setSelection(adapterSizes.getCount()); //display hint

        // Initialize date (last date + 1, or today if first time)
        if (prefs.lastSaleTime().get() == -1) {
            // Midnight today in the device's default zone, converted to seconds.
            saleTime = new DateTime().withTimeAtStartOfDay().getMillis() / 1000;
            txtDate.setText(dateFormatter.print(saleTime * 1000));
        } else {
            // The stored seconds go back to milliseconds. Using 1000L keeps the product in long
            // arithmetic. One day is then added in the Paris zone.
            long saleTimeMillis = new DateTime(prefs.lastSaleTime().get() * 1000L, DateTimeZone.forID("Europe/Paris")).plusDays(1).getMillis();
            txtDate.setText(dateFormatter.print(saleTimeMillis));
            saleTime = saleTimeMillis / 1000;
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
     * Show dialog for picking date.
     */
    @Click(R.id.compositeDate)
    protected void openDatepicker() {

        // After a first sale, only an admin may pick another date. Everyone else keeps the day
        // after the last sale.
        if (prefs.lastSaleTime().get() != -1 && !Data.isAdmin) {
            return;
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((dialog, year, monthOfYear, dayOfMonth) -> onDateChosen(dialog, year, monthOfYear, dayOfMonth));
        datePickerDialog.show(getFragmentManager(), "DatePicker");

    }

    /**
     * Callback for when a date is chosen by the user.
     */
    final void onDateChosen(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's month is zero-based while Joda's starts at 1, hence the +1. The time is
        // midnight in the default zone.
        long saleTimeMillis = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0).getMillis();
        txtDate.setText(dateFormatter.print(saleTimeMillis));
        saleTime = saleTimeMillis / 1000;

    }

    /**
     * Check the inputs, then save the sale and close the activity.
     */
    @Click(R.id.btnValidate)
    protected void validateSale() {

        // Get user inputs
        String model = autocompleteModel.getText().toString().trim();

        // Check if model is not empty
        if (!model.isEmpty()) {

            // Check if the model is correct
            boolean modelExist = false;

            // The match is exact and case-sensitive against the known model names.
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

            // The hint is still selected, so no size was chosen
            if (spinnerSizes.getSelectedItemPosition() == spinnerSizes.getCount()) {

                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Taille manquante")
                        .setContentText("Merci de renseigner la taille de la chaussure.")
                        .show();

                return;

            }

            // Get the size
            String size = (String) spinnerSizes.getSelectedItem();

            // Get quantity
            int quantity = numberPicker.getValue();

            // Create new sale
            RealmSale sale = new RealmSale();
            sale.idStore = Data.storeId;
            sale.model = model;
            sale.size = size;
            sale.quantity = quantity;
            sale.idUser = Data.userId;
            // Stored in seconds, like lastSaleTime.
            sale.time = saleTime;

            // Save the sale in Realm DB, then close the activity
            realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(sale));
            // executeTransaction runs synchronously, so the sale is written before the activity
            // closes.
            finish();

        }

        // If not
        else {

            // Prompt the user to choose a model
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Modèle manquant")
                    .setContentText("Merci de renseigner le modèle de la chaussure.")
                    .show();

        }

    }

}
