/*
 * Lets the user pick a model in an autocomplete field whose suggestions come from Data, optionally
 * narrowed by the season and marque arguments. Choosing a suggestion posts ModelSelected with the
 * field's text. Confirming from the keyboard posts AllMatchingModels with the typed text instead.
 * Either way the keyboard is hidden and the dialog dismissed, so subscribers on the Bus get the
 * result as an event rather than a return value.
 */
package fr.brivevio.osmose;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.dialog_select_model)
public class DialogSelectModel extends DialogFragment {
    @ViewById protected AutoCompleteTextView  autocompleteModel;

    @FragmentArg protected String season;
    @FragmentArg protected String marque;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @AfterViews
    protected void init() {
        Log.msg("autocomplete filtre sur season", season, "marque", marque);
        String[] modelsNames;
        // With no filters, the precomputed Data.modelsNames is used as is. Otherwise each model is
        // tested, and a null filter matches anything. Example: season set and marque null keep
        // every model of that season whatever its marque.
        if (season == null && marque == null) {
            modelsNames = Data.modelsNames;
        }
        else {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < Data.models.length(); i++) {
                JSONObject model = Data.models.optJSONObject(i);
                // Matching is exact and case-sensitive; a missing key reads as an empty string
                // through optString and so fails a non-null filter.
                if ((season == null || model.optString("season").equals(season)) && (marque == null || model.optString("marque").equals(marque))) {
                    names.add(model.optString("model"));
                }
            }
            modelsNames = names.toArray(new String[names.size()]);
        }
        final AutocompleteAdapter adapterModels  = new AutocompleteAdapter(getActivity(), R.layout.simple_list_item, modelsNames);
        autocompleteModel.setAdapter(adapterModels);
        // Reads the field's text rather than the adapter item at position, relying on the view
        // having already put the chosen suggestion into the field.
        autocompleteModel.setOnItemClickListener((parent, view, position, id) -> {
            Utils.hideKeyboard(getActivity());
            Bus.post(new ModelSelected(autocompleteModel.getText().toString().trim()));
            DialogSelectModel.this.dismiss();
        });
        autocompleteModel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ok = false;
                Log.msg("allo");
                // Done or Enter posts whatever was typed, which may be a partial name, as
                // AllMatchingModels. Other actions may come without a key event.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    Log.msg("oyeah");
                    Utils.hideKeyboard(getActivity());
                    Bus.post(new AllMatchingModels(autocompleteModel.getText().toString().trim()));
                    DialogSelectModel.this.dismiss();
                    ok = true;
                }
                // Returning false for other actions leaves them to the field's default handling.
                return ok;
            }
        });
    }

    /**
     * Event for a name chosen from the suggestion list, trimmed.
     */
    public static class ModelSelected {
        public final String model;
        public ModelSelected(String model) {
            this.model = model;
        }
    }
    /**
     * Event carrying the trimmed text confirmed from the keyboard.
     */
    public static class AllMatchingModels {
        public final String text;
        public AllMatchingModels(String text) {
            this.text = text;
        }
    }
}
