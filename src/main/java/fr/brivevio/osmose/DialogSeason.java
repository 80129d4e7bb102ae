/*
 * Collects a customer name and an amount and publishes them on the Bus as an Avoir, closing only
 * when both are filled in and the amount parses. Tapping a field's block moves focus to its text
 * box. Each failed check shows an error popup and keeps the dialog open.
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

@EFragment(R.layout.dialog_season)
public class DialogSeason extends DialogFragment {
    @ViewById protected EditText editCustomer;
    @ViewById protected EditText editAmount;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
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

    @Click(R.id.btnAvoir)
    protected void validateAvoir() {
        // The text is not trimmed, so the empty check only rejects a field with no characters at
        // all.
        String customer = editCustomer.getText().toString();
        if (customer.isEmpty()) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Client manquant")
                    .setContentText("Merci de renseigner le nom du client ou de la cliente.")
                    .show();
        }
        else {
            String amount = editAmount.getText().toString();
            if (amount.isEmpty()) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Montant manquant")
                        .setContentText("Merci de renseigner le montant de l'avoir.")
                        .show();
            }
            else {
                try {
                    // Comma decimals are accepted: 12,50 becomes 12.50 and parses to 12.5. Any
                    // exception, whether from parsing or from posting, shows the invalid-amount
                    // popup and skips dismiss.
                    Bus.post(new Avoir(customer, Double.parseDouble(amount.replace(",", "."))));
                    dismiss();
                }
                catch (Exception e) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Montant invalide")
                            .setContentText("Merci de saisir un montant valide.")
                            .show();
                }
            }
        }
    }

    /**
     * Immutable event carrying the entered customer text and the parsed amount.
     */
    public static class Avoir {
        public final String customer;
        public final double amount;
        public Avoir(String customer, double amount) {
            this.customer = customer;
            this.amount = amount;
        }
    }
}
