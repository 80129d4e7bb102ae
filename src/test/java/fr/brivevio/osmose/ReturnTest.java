/*
 * Tests the return screen: choose a model, a size and a reason, sometimes completed through a
 * credit-note or exchange dialog, then validate. The open helper logs in as manager and fills the
 * model and size, and reason selects a spinner position and returns the dialog fragment it opened,
 * found by tag. The sent helper validates, waits for the screen to finish and reads the first
 * stored return, and stock reads store 1's backend stock for one model and size.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Return of a shoe, with a credit note (avoir) or an exchange. */
public class ReturnTest extends AppTestBase {

    @Before
    public void realSpinnerSelection() {
        // Real spinner selection makes setSelection fire the selection listener that opens the
        // reason dialogs. The property is cleared after each test.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private ActivityReturn_ open(String model, int size) {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToReturn).performClick();
        ActivityReturn_ screen = startNext(home);
        screen.autocompleteModel.setText(model);
        // A negative size skips the selection and leaves the size unset.
        if (size >= 0) screen.spinnerSizes.setSelection(size);
        waitUntil(() -> true);
        return screen;
    }

    private static DialogFragment reason(ActivityReturn_ screen, int position, String dialog) {
        screen.spinnerReasons.setSelection(position);
        waitUntil(() -> true);
        return dialog == null ? null : (DialogFragment) screen.getFragmentManager().findFragmentByTag(dialog);
    }

    private JSONObject sent(ActivityReturn_ screen) {
        screen.findViewById(R.id.validate).performClick();
        waitUntil(screen::isFinishing);
        return backend.db.optJSONArray("returns").optJSONObject(0);
    }

    private int stock(String model, int size) {
        // Stock is keyed by store id, then model, then size, all as strings.
        return backend.db.optJSONObject("stock").optJSONObject("1").optJSONObject(model).optInt(String.valueOf(size));
    }

    // Model, size, reason and remark are sent; the pair goes back in stock.
    @Test
    public void returnIsSent() {
        // Size position 4 is size 38 for ALPHA-01, as the sent return shows.
        ActivityReturn_ screen = open("ALPHA-01", 4);
        reason(screen, 4, null);
        screen.editRemark.setText("Trop petite");
        JSONObject sent = sent(screen);
        // Reason position 4 sends "Remboursement" with the in_stock effect, which raises size 38
        // from 5 to 6.
        assertEquals("ALPHA-01 38 Remboursement Trop petite in_stock", sent.optString("model") + " " + sent.optInt("size")
                + " " + sent.optString("reason") + " " + sent.optString("remark") + " " + sent.optString("effect"));
        assertEquals(6, stock("ALPHA-01", 38));
    }

    // The "Avoir" reason asks for the customer and an amount with a decimal comma.
    @Test
    public void avoirReasonSendsTheCreditNote() {
        ActivityReturn_ screen = open("ALPHA-01", 4);
        DialogAvoir dialog = (DialogAvoir) reason(screen, 0, "DialogAvoir");
        dialog.editCustomer.setText("Léa Roy");
        // A decimal comma is accepted and stored as 12.5.
        dialog.editAmount.setText("12,50");
        dialog.getView().findViewById(R.id.btnValidateAvoir).performClick();
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("DialogAvoir") == null);
        assertEquals("Avoir", sent(screen).optString("reason"));
        // The new credit note is the entry at index 5 of the avoirs array.
        JSONObject avoir = backend.db.optJSONArray("avoirs").optJSONObject(5);
        assertEquals("Léa Roy 12.5", avoir.optString("customer") + " " + avoir.optDouble("amount"));
    }

    // The "Échange" reason asks for the model and size given in exchange, prefilled with the returned ones.
    @Test
    public void exchangeReasonSendsTheExchange() {
        ActivityReturn_ screen = open("ALPHA-01", 4);
        DialogExchange dialog = (DialogExchange) reason(screen, 1, "DialogExchange");
        // The dialog is prefilled with the returned model and size.
        assertEquals("ALPHA-01 38", dialog.autocompleteModel.getText() + " " + dialog.spinnerSizes.getSelectedItem());
        // Position 6 is size 39. The returned pair raises size 38 to 6, while size 39 ends at 3.
        dialog.spinnerSizes.setSelection(6);
        dialog.getView().findViewById(R.id.btnValidateExchange).performClick();
        JSONObject sent = sent(screen);
        assertEquals("Échange {\"model\":\"ALPHA-01\",\"size\":39}", sent.optString("reason") + " " + sent.opt("exchange"));
        assertEquals(6, stock("ALPHA-01", 38));
        assertEquals(3, stock("ALPHA-01", 39));
    }

    // Reasons at positions 2 and 3 destroy the pair; the "(...)" part of the reason is not sent.
    @Test
    public void destructionReasons() {
        ActivityReturn_ screen = open("ALPHA-01", 4);
        // Reason position 3 is sent as "Chaussure abîmée" with the destruction effect, so size 38
        // stays at 5.
        reason(screen, 3, null);
        JSONObject sent = sent(screen);
        assertEquals("Chaussure abîmée destruction", sent.optString("reason") + " " + sent.optString("effect"));
        assertEquals(5, stock("ALPHA-01", 38));
    }

    // Missing fields, and a missing or bad credit note, are refused.
    @Test
    public void missingFieldsAreRefused() {
        // With an empty model and no size, each click shows the first failing check, in this
        // order: model, unknown model, size, reason.
        ActivityReturn_ screen = open("", -1);
        screen.findViewById(R.id.validate).performClick();
        assertTrue(dialogText().contains("Merci de renseigner le modèle de chaussure."));
        screen.autocompleteModel.setText("ALPHA-99");
        screen.findViewById(R.id.validate).performClick();
        assertTrue(dialogText().contains("Ce modèle de chaussure n'existe pas."));
        screen.autocompleteModel.setText("ALPHA-01");
        screen.findViewById(R.id.validate).performClick();
        assertTrue(dialogText().contains("Merci de renseigner la taille de la chaussure."));
        screen.spinnerSizes.setSelection(4);
        screen.findViewById(R.id.validate).performClick();
        assertTrue(dialogText().contains("Merci de renseigner la raison du retour ou de la destruction de la chaussure."));

        DialogAvoir dialog = (DialogAvoir) reason(screen, 0, "DialogAvoir");
        // The credit-note dialog checks the customer name, then that an amount is present, then
        // that the amount parses.
        dialog.getView().findViewById(R.id.btnValidateAvoir).performClick();
        assertTrue(dialogText().contains("Merci de renseigner le nom du client ou de la cliente."));
        dialog.editCustomer.setText("Léa Roy");
        dialog.getView().findViewById(R.id.btnValidateAvoir).performClick();
        assertTrue(dialogText().contains("Merci de renseigner le montant de l'avoir."));
        dialog.editAmount.setText("douze");
        dialog.getView().findViewById(R.id.btnValidateAvoir).performClick();
        assertTrue(dialogText().contains("Merci de saisir un montant valide."));
        // Closing the dialog without validating leaves "Avoir" selected with no credit-note data,
        // so the return is refused.
        dialog.dismiss();
        screen.findViewById(R.id.validate).performClick();
        assertTrue(dialogText().contains("Merci de renseigner les données sur l'avoir."));

        waitUntil(() -> true);
        // Nothing was sent: no return is stored and the screen stays open.
        assertNull(backend.db.optJSONArray("returns").optJSONObject(0));
        assertFalse(screen.isFinishing());
    }
}
