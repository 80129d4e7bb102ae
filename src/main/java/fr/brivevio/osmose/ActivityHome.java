/*
 * Drives the home screen: it fills the model autocomplete and size spinner, checks a typed model
 * against the known names before opening the model screen with model and size extras, and offers
 * buttons that open the other screens. On each resume it colours the new-sale card red when the
 * last recorded sale is more than one calendar day old, and the transfers card red while Bus holds
 * a sticky NewTransferEvent. Events delivered while the activity is registered, between onStart
 * and onStop, also turn the transfers card red on the UI thread.
 */
package fr.brivevio.osmose;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EActivity(R.layout.activity_home)
public class ActivityHome extends LockActivity {

    @ViewById protected AutoCompleteTextView autocompleteModel;
    @ViewById protected Spinner spinnerSizes;
    @ViewById(R.id.btnGoToNewSale) protected CardView cardNewSale;
    @ViewById protected ImageView imgNewSale;
    @ViewById protected TextView txtNewSale;
    @ViewById protected TextView txtNewSaleDate;
    @ViewById(R.id.btnGoToTransfers) protected CardView cardTransfers;
    @ViewById protected TextView txtTransfers;

    /**
     * onResume reads lastSaleTime as seconds and treats -1 as no sale recorded yet.
     */
    @Pref public Settings_ prefs;

    /**
     * Prints only the day of the next sale's due date, always in Paris time whatever the device
     * zone.
     */
    final private static DateTimeFormatter dateFormatter =
            DateTimeFormat.forPattern("dd-MM-YYYY").withLocale(Locale.FRANCE).withZone(DateTimeZone.forID("Europe/Paris"));

    final private static int RED = 0xFFFF4444; // color of the alert card

    @AfterViews
    protected void init () {
        // The second log guards the null case before reading length.
        Log.msg("Data.modelsNames is null?", Data.modelsNames == null);
        Log.msg("Data.modelsNames.length?", Data.modelsNames == null ? null : Data.modelsNames.length);
        // These data can be not yet loaded
        if (Data.modelsNames == null || Data.modelsNames.length == 0) {
            // The name cache is rebuilt from Data.models when missing or empty, so search always
            // has a non-null array to scan.
            if (Data.models != null) {
                Data.modelsNames = new String[Data.models.length()];
                for (int i=0; i<Data.modelsNames.length; i++) {
                    // Each entry's "model" string, or an empty string if absent, keeps the same
                    // index it has in Data.models.
                    Data.modelsNames[i] = Data.models.optJSONObject(i).optString("model");
                }
            } else {
                // With no models loaded, the empty array gives no suggestions and makes every
                // search report an unknown model.
                Data.modelsNames = new String[0];
            }
        }
        Log.msg("Data.modelsNames.length after?", Data.modelsNames.length);

        AutocompleteAdapter adapterModels = new AutocompleteAdapter<>(
                this,
                R.layout.simple_list_item,
                Data.modelsNames);

        autocompleteModel.setAdapter(adapterModels);

        // Picking a suggestion only closes the keyboard; the search button still has to be
        // pressed.
        autocompleteModel.setOnItemClickListener((parent, view, position, id) -> {
            // Hide keyboard
            Utils.hideKeyboard(ActivityHome.this);
        });

        // Default sizes
        ArrayAdapter<CharSequence> adapterSizes = ArrayAdapter.createFromResource(
            this,
            R.array.sizes,
            R.layout.simple_list_item);

        // Plug to size spinner
        spinnerSizes.setAdapter(adapterSizes);
    }


    /**
     * Registration is paired with the unregistration in onStop, so the activity is not left
     * registered once stopped.
     */
    @Override protected void onStart () {
        super.onStart();
        // Event Bus
        Bus.registerSticky(this);
    }

    @Override protected void onStop () {
        super.onStop();
        // Event Bus
        Bus.unregister(this);
    }

    @Override protected void onResume () {
        super.onResume();

        long saleNeededTime;

        // If exists
        if (prefs.lastSaleTime().get().intValue() != -1) {

            // The preference holds seconds; multiplying by 1000L makes the product a long, so the
            // conversion to milliseconds cannot overflow an int.
            DateTime lastSaleTime = new DateTime(prefs.lastSaleTime().get().intValue() * 1000L);

            // Test with joda time
            int daysElapsed = Days.daysBetween(lastSaleTime.toLocalDate(),
                    new DateTime().toLocalDate()).getDays();

            // Days counts calendar dates, not 24-hour spans: a sale on a Monday evening gives 1 on
            // Tuesday (white card) and 2 on Wednesday (red card).
            if (daysElapsed > 1) {
                // Alert
                cardNewSale.setCardBackgroundColor(RED);
                txtNewSale.setTextColor(Color.WHITE);
                txtNewSaleDate.setTextColor(Color.WHITE);
            } else {
                cardNewSale.setCardBackgroundColor(Color.WHITE);
                txtNewSale.setTextColor(Color.BLACK);
                txtNewSaleDate.setTextColor(Color.BLACK);
            }

            // The next sale is due one day after the last one, so a last sale on a Monday shows
            // Tuesday's date.
            saleNeededTime = new DateTime(prefs.lastSaleTime().get().intValue() * 1000L).plusDays(1).getMillis();
        } else {
            // With no recorded sale, today's date is shown as the due date.
            saleNeededTime = new Instant().getMillis();
        }

        // Update the needed date (last + 1)
        txtNewSaleDate.setText(dateFormatter.print(saleNeededTime));

        // Checked on every resume, so the card goes back to white once no sticky event is held.
        if (Bus.getSticky(ActivityTransfers.NewTransferEvent.class) == null) {
            cardTransfers.setCardBackgroundColor(Color.WHITE);
            txtTransfers.setTextColor(Color.BLACK);
        } else {
            cardTransfers.setCardBackgroundColor(RED);
            txtTransfers.setTextColor(Color.WHITE);
        }
    }

    /**
     * Clear the model name
     */
    @Click(R.id.modelBlock) protected void focusOnModel() {
        autocompleteModel.setText("");
        autocompleteModel.requestFocus();
        Utils.openKeyboard(this);
    }

    @Click(R.id.sizeBlock) protected void focusOnSize() {
        // Simulate the click
        spinnerSizes.performClick();
    }

    /*
     * Search model to redirect to the ActivityModel
     * Check if the model exists
     */
    @Click(R.id.btnSearch) protected void search () {
        // Clean model
        String model = autocompleteModel.getText().toString().trim();

        // An input that is empty after trimming falls to the missing-model alert in the else
        // branch.
        if (!model.isEmpty()) {

            // Test if it exists
            boolean found = false;
            for (int i=0; i<Data.modelsNames.length; i++) {
                String m = Data.modelsNames[i];
                // Exact, case-sensitive match against the cached names; a difference in case
                // counts as an unknown model.
                if (model.equals(m)) {
                    found = true;
                    break;
                }
            }

            // if not exists: alert
            if (!found) {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Modèle non-existant")
                        .setContentText("Ce modèle de chaussure n'existe pas.")
                        .show();
                // End here
                return;
            }

            // Get the selected size if not "size"
            String size = null;
            // Position 0 of the sizes array is treated as the placeholder, so for it the size
            // extra stays null.
            if (spinnerSizes.getSelectedItemPosition() != 0) {
                size = (String) spinnerSizes.getSelectedItem();
            }

            // Clean view inputs
            autocompleteModel.setText("");
            // The reset comes after the size was read, so the chosen size is not lost.
            spinnerSizes.setSelection(0);

            // ActivityModel receives the trimmed model name and a size that may be null.
            ActivityModel_
                .intent(ActivityHome.this)
                .extra("model", model)
                .extra("size", size)
                .start();

        } else {
            // Warn: no model
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Modèle manquant")
                    .setContentText("Merci de renseigner le modèle de chaussure.")
                    .show();
        }
    }

    @Click(R.id.btnGoToNewSale) protected void goToNewSale () {
        ActivityNewSale_
                .intent(ActivityHome.this)
                .start();
    }

    @Click(R.id.btnGoToSales) protected void goToSales () {
        ActivitySales_
                .intent(ActivityHome.this)
                .start();
    }

    @Click(R.id.btnGoToReturn) protected void goToReturn () {
        ActivityReturn_
                .intent(ActivityHome.this)
                .start();
    }

    @Click(R.id.btnGoToAvoirs) protected void goToAvoirs () {
        ActivityAvoirs_
                .intent(ActivityHome.this)
                .start();
    }

    @Click(R.id.btnGoToReceiptOfGoodsList) protected void goToReceiptOfGoodsList () {
        ActivityReceiptOfGoodsList_
                .intent(ActivityHome.this)
                .start();
    }

    @Click(R.id.btnGoToTransfers) protected void goToTransfers () {
        ActivityTransfers_
                .intent(ActivityHome.this)
                .start();
    }

    @Click(R.id.btnGoToInventory) protected void goToInventory () {
        ActivityInventory_
                .intent(this)
                .start();
    }

    /**
     * Prohibite going to back to the previous activity
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * New transfer event
     */
    @Override
    public void onEvent(ActivityTransfers.NewTransferEvent event) {
        // runOnUiThread keeps the view changes on the UI thread whichever thread delivers the
        // event.
        runOnUiThread(this::updateTransfersCard);
    }

    /**
     * Applies the same red styling that onResume uses when a sticky transfer event is present;
     * only onResume turns the card back to white.
     */
    final void updateTransfersCard() {
        cardTransfers.setCardBackgroundColor(RED);
        txtTransfers.setTextColor(Color.WHITE);
    }
}
