/*
 * Dialog fragment, laid out from dialog_avoir, that collects a customer name and an amount for an
 * Avoir. Validation stops at the first problem with a SweetAlertDialog error and leaves the dialog
 * open; on success it posts an Avoir to Bus and dismisses.
 */
package fr.brivevio.osmose;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_avoir)
public class DialogAvoir extends DialogFragment {

  @ViewById
  protected EditText editCustomer;
  @ViewById
  protected EditText editAmount;

  public static class Avoir {

    public final String customer;
    public final double amount;

    public Avoir(String customer, double amount) {
      this.customer = customer;
      this.amount = amount;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Title removal must be requested before the dialog gets its content, which happens after this
    // method returns.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Click(R.id.customerBlock)
  protected void focusOnCustomer() {
    editCustomer.requestFocus();
  }

  @Click(R.id.amountBlock)
  protected void focusOnAmount() {
    editAmount.requestFocus();
  }

  @Click(R.id.btnValidateAvoir)
  protected void validateAvoir() {
    String customer = editCustomer.getText().toString();
    // Only an empty string is rejected; the name is not trimmed, so spaces alone pass.
    if (customer.isEmpty()) {
      new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(
          "Client manquant").setContentText("Merci de renseigner le nom du client ou de la cliente.")
          .show();
      return;
    }
    String amountText = editAmount.getText().toString();
    if (amountText.isEmpty()) {
      new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(
          "Montant manquant").setContentText("Merci de renseigner le montant de l'avoir.").show();
      return;
    }
    try {
      // A comma is accepted as the decimal separator: "12,50" becomes "12.50", then 12.5.
      // Unparsable text such as "abc" throws and shows the invalid amount alert.
      double amount = Double.parseDouble(amountText.replace(",", "."));
      Bus.post(new Avoir(customer, amount));
      dismiss();
    } catch (Exception e) {
      new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(
          "Montant invalide").setContentText("Merci de saisir un montant valide.").show();
    }
  }

}
