/*
 * Dialog fragment, laid out from dialog_exchange, for choosing a shoe model and size for an
 * Exchange. Views must be injected before init runs; init fills the model autocomplete from
 * Data.modelsNames and the size spinner from R.array.sizes, then prefills from the optional model
 * and size arguments. Validation requires a model that exactly matches a known name and a size
 * other than the first spinner entry. Success posts an Exchange to Bus and dismisses; failure
 * shows an error alert and keeps the dialog open.
 */
package fr.brivevio.osmose;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_exchange)
public class DialogExchange extends DialogFragment {

  @ViewById
  protected AutoCompleteTextView autocompleteModel;
  @ViewById
  protected Spinner spinnerSizes;
  @Bean
  protected AdapterShoes adapterShoes;
  @FragmentArg("model")
  protected String model;
  @FragmentArg("size")
  protected String size;

  public static class Exchange {

    public final String model;
    public final String size;

    public Exchange(String model, String size) {
      this.model = model;
      this.size = size;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @AfterViews
  protected void init() {
    AutocompleteAdapter<String> adapterModels =
        new AutocompleteAdapter<>(getActivity(), R.layout.simple_list_item, Data.modelsNames);
    autocompleteModel.setAdapter(adapterModels);
    autocompleteModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView parent, View v, int position, long id) {
        Utils.hideKeyboard(getActivity());
      }
    });
    ArrayAdapter<CharSequence> adapterSizes =
        ArrayAdapter.createFromResource(getActivity(), R.array.sizes, R.layout.simple_list_item);
    spinnerSizes.setAdapter(adapterSizes);
    // The size is prefilled only when a model is given. The first spinner entry whose text equals
    // size is selected; with no match the spinner keeps its default selection.
    if (model != null) {
      autocompleteModel.setText(model);
      if (size != null) {
        for (int i = 0; i < adapterSizes.getCount(); ++i) {
          if (adapterSizes.getItem(i).equals(size)) {
            spinnerSizes.setSelection(i);
            return;
          }
        }
      }
    }
  }

  @Click(R.id.modelBlock)
  protected void focusOnModel() {
    // Clears any current or prefilled model before focusing, so typing starts from empty.
    autocompleteModel.setText("");
    autocompleteModel.requestFocus();
    Utils.openKeyboard(getActivity());
  }

  @Click(R.id.sizeBlock)
  protected void focusOnSize() {
    spinnerSizes.performClick();
  }

  @Click(R.id.btnValidateExchange)
  protected void validateExchange() {
    String model = autocompleteModel.getText().toString().trim();
    if (model.isEmpty()) {
      new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(
          "Modèle manquant").setContentText("Merci de renseigner le modèle de chaussure.")
          .show();
      return;
    }
    boolean found = false;
    for (int i = 0; i < Data.modelsNames.length; ++i) {
      String modelName = Data.modelsNames[i];
      // Exact, case-sensitive match after trimming: "derby " matches "derby" but "Derby" does not.
      if (model.equals(modelName)) {
        found = true;
        break;
      }
    }
    if (!found) {
      new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(
          "Modèle non-existant").setContentText("Ce modèle de chaussure n'existe pas.")
          .show();
      return;
    }
    int positionSize = spinnerSizes.getSelectedItemPosition();
    // Position 0 counts as no size chosen, so the first entry of R.array.sizes is never accepted
    // as a size.
    if (positionSize == 0) {
      new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(
          "Taille manquante").setContentText("Merci de renseigner la taille de chaussure.").show();
      return;
    }
    String size = (String) spinnerSizes.getSelectedItem();
    Bus.post(new Exchange(model, size));
    dismiss();
  }

}
