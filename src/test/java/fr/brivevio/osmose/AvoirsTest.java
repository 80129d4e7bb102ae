/*
 * Drives the credit-note screen against the backend. open logs in with the manager code, goes from
 * home to the list and waits for the first load; customers turns the list into a semicolon string
 * for exact comparison. The tests cover the first listing and search by button and by keyboard,
 * the refusal of an empty search, and marking a note used through the confirmation dialog, with
 * the change read back from the backend data.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Credit notes (avoirs). */
public class AvoirsTest extends AppTestBase {

    private ActivityAvoirs_ open() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToAvoirs).performClick();
        ActivityAvoirs_ screen = startNext(home);
        // The list fills from a background reply, so an empty list means the load has not arrived
        // yet.
        waitUntil(() -> screen.listAvoirs.getCount() > 0);
        return screen;
    }

    private static String customers(ActivityAvoirs_ screen) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < screen.listAvoirs.getCount(); i++) {
            // Each item is the JSON object behind its row, and every name gets a trailing
            // semicolon, so a three-name list ends with ';'.
            names.append(((JSONObject) screen.listAvoirs.getItemAtPosition(i)).optString("customer")).append(';');
        }
        return names.toString();
    }

    // The unused ones are listed at start; a search by customer (button or keyboard) lists used ones too.
    @Test
    public void unusedAtStartThenSearchByCustomer() {
        ActivityAvoirs_ screen = open();
        assertEquals("Marie Lambert;Jean Durand;Marie Dupont;", customers(screen));
        assertTrue(texts(screen.listAvoirs).startsWith("Marie Lambert\n30,50€\nBoutique Limoges\n"));

        screen.editCustomer.setText("paul");
        screen.findViewById(R.id.btnSearch).performClick();
        // Search results replace the list asynchronously, so the test waits for the exact string
        // instead of reading it at once.
        waitUntil(() -> customers(screen).equals("Paul Blanc;"));
        assertTrue(texts(screen.listAvoirs).contains("28-03-2025"));

        screen.editCustomer.setText("anne");
        // Calls the editor action directly, as the keyboard's search key would.
        screen.editCustomer.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> customers(screen).equals("Anne Morel;"));
    }

    // An empty customer is refused, by the button and by the keyboard.
    @Test
    public void emptyCustomerIsRefused() {
        ActivityAvoirs_ screen = open();
        screen.findViewById(R.id.btnSearch).performClick();
        assertTrue(dialogText().contains("Merci de renseigner le nom du client ou de la cliente."));
        // Dismissed so that the second check cannot pass on the first dialog's text.
        ShadowDialog.getLatestDialog().dismiss();
        screen.editCustomer.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(dialogText().contains("Merci de renseigner le nom du client ou de la cliente."));
    }

    // Tapping an unused one, then confirming, marks it used; a used one asks nothing.
    @Test
    public void tappingAnUnusedOneMarksItUsed() {
        ActivityAvoirs_ screen = open();
        screen.listAvoirs.performItemClick(screen.listAvoirs.getChildAt(0), 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Souhaitez-vous enregistrer l'utilisation de cet avoir ?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The first row is expected to be the third avoir in the backend data; the object is read
        // live, so the wait sees the server's update.
        JSONObject avoir = backend.db.optJSONArray("avoirs").optJSONObject(2);
        // Today's date in the Paris zone with the dd-MM-yyyy pattern the backend is expected to
        // store and the row to show.
        String today = LocalDate.now(ZoneId.of("Europe/Paris")).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        waitUntil(() -> avoir.optString("date_used").equals(today));
        // 1 is the id of the store the test logged in to.
        assertEquals(1, avoir.optInt("idStoreUsed"));
        waitUntil(() -> texts(screen.listAvoirs.getChildAt(0)).contains(today));

        confirm.dismiss();
        screen.listAvoirs.performItemClick(screen.listAvoirs.getChildAt(0), 0, 0);
        // This only drains the looper once; the latest dialog stays the dismissed confirmation
        // unless tapping the used row opened a new one.
        waitUntil(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
