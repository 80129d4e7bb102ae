/*
 * Tests the receipt-of-goods list and the receipt editing screen. openList logs in as manager,
 * opens the list from home and waits until its flipper shows child 1. The open helper clicks a row
 * and returns the receipt screen it starts. Quantities are edited through the per-size EditText in
 * each row's view holder, and type mimics a user: focus, text, Done, then idle. Results are
 * checked against the running total in txtNumReservations2 and, after validation, against the
 * receipt stored in the backend's stocks array.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;


import fr.brivevio.osmose.network.Network;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The receipts list and one receipt of goods. */
public class ReceiptsTest extends AppTestBase {

    static EditText quantity(ViewGroup rows, int row, int size) {
        // The sizes map is looked up by shoe size, such as 38, not by column index, and each size
        // view holds an editQuantity field.
        return ((AdapterReceiptOfGoods.ViewHolder) rows.getChildAt(row).getTag()).sizes.get(size).findViewById(R.id.editQuantity);
    }

    static void type(EditText field, String quantity) {
        // Focus comes first because the total only changes on Done or when a focused cell is left.
        field.requestFocus();
        field.setText(quantity);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private ActivityReceiptOfGoodsList_ openList() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToReceiptOfGoodsList).performClick();
        ActivityReceiptOfGoodsList_ list = startNext(home);
        // Waiting for child 1 means the list reply has been received and shown.
        waitUntil(() -> list.flipper.getDisplayedChild() == 1);
        return list;
    }

    private ActivityReceiptOfGoods_ open(ActivityReceiptOfGoodsList_ list, int position) {
        ListView rows = list.listReceiptOfGoods;
        // ListView has child views only for visible rows, so the first visible position is
        // subtracted to find the row's child.
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, position);
        return startNext(list);
    }

    private JSONObject receipt(int idStock) {
        JSONArray stocks = backend.db.optJSONArray("stocks");
        // This is a linear search by idStock, and an unknown id fails the test.
        for (int i = 0; i < stocks.length(); i++) if (stocks.optJSONObject(i).optInt("idStock") == idStock) return stocks.optJSONObject(i);
        throw new AssertionError("no receipt " + idStock);
    }

    // The receipts list and read-only receipts: pending and processed listed, all with the switch, a tap opens one.
    @Test
    public void pendingAndProcessedAreListedAllWithTheSwitchAndATapOpensOne() {
        ActivityReceiptOfGoodsList_ list = openList();
        String shown = texts(list.listReceiptOfGoods);
        assertTrue(shown, shown.contains("02-06-2025\nAttendues : 24 paires\nReçus : 0 paires\nStatut : En attente"));
        assertTrue(shown, shown.contains("26-05-2025") && shown.contains("Statut : Traité"));
        // Receipts shown only by the switch, such as the one dated 12-05-2025, are absent at
        // first.
        assertFalse(shown, shown.contains("12-05-2025"));

        list.stickySwitch.performClick();
        waitUntil(() -> texts(list.listReceiptOfGoods).contains("Statut : Verrouillé"));
        // Scrolling to row 3 makes it a visible child, so its text can be read and it can be
        // clicked.
        list.listReceiptOfGoods.setSelection(3);
        waitUntil(() -> texts(list.listReceiptOfGoods).contains("05-05-2025\nAttendues : 15 paires\nReçus : 0 paires\nStatut : Annulé"));

        for (int position = 2; position <= 3; position++) {
            ActivityReceiptOfGoods_ receipt = open(list, position);
            assertTrue(texts(receipt.listReceiptOfGoods).startsWith(position == 2 ? "DELTA-02" : "ECHO-02"));
            assertEquals(position == 2 ? "21" : "0", receipt.txtNumReservations2.getText().toString());
            // These receipts open read only, with the validate and add-model buttons hidden.
            assertEquals(View.INVISIBLE, receipt.btnValidate.getVisibility());
            assertEquals(View.INVISIBLE, receipt.btnAddModel.getVisibility());
        }
    }

    // One row per model, the counter follows edits and deleted rows, add (a duplicate refused), filter, lock.
    @Test
    public void aReceiptIsCountedCompletedFilteredAndLocked() {
        ActivityReceiptOfGoods_ receipt = open(openList(), 0);
        LinearLayout rows = receipt.listReceiptOfGoods;
        // Receipt 0 holds three model rows with a total of 24 pairs.
        assertEquals(3, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(1)).startsWith("CHARLIE-01\n"));
        assertEquals("24", receipt.txtNumReservations2.getText().toString());

        // Typing 5 in size 38 of the first row raises the total by 2, to 26.
        type(quantity(rows, 0, 38), "5");
        assertEquals("26", receipt.txtNumReservations2.getText().toString());

        receipt.btnAddModel.performClick();
        // pickSuggestion chooses ALPHA-01 from the suggestions for "ALPHA-0", and the new model
        // becomes row 3.
        pickSuggestion(receipt, "ALPHA-0");
        assertTrue(texts(rows.getChildAt(3)).startsWith("ALPHA-01\n"));
        type(quantity(rows, 3, 40), "2");
        assertEquals("28", receipt.txtNumReservations2.getText().toString());
        receipt.btnAddModel.performClick();
        pickSuggestion(receipt, "BRAVO-02");
        // BRAVO-02 is already in the receipt, so a dialog refuses it and no row is added.
        assertTrue(dialogText().contains("Vous avez déjà ajouté ce modèle à la liste des marchandises reçues."));
        ShadowDialog.getLatestDialog().dismiss();
        // Deleting the added row after confirmation takes its 2 pairs off the total, back to 26.
        rows.getChildAt(3).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals(3, rows.getChildCount());
        assertEquals("26", receipt.txtNumReservations2.getText().toString());

        receipt.editModel.setText("charlie");
        // Done applies the filter: row 0 is hidden and row 2 stays visible.
        receipt.editModel.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());

        receipt.btnValidate.performClick();
        // Validation asks for a reception date and time, and after the reply the screen finishes.
        // Backend receipt 11 is then locked with that date and time and the 26-pair total.
        pickDateTime(receipt);
        waitUntil(receipt::isFinishing);
        JSONObject locked = receipt(11);
        assertEquals("locked 03-06-2025 09:07 26", locked.optString("status") + " " + locked.optString("date_received") + " "
                + locked.optString("time_received") + " " + locked.optInt("package_received"));
        // Item 1 of the first model holds the 5 typed earlier, which shows that the edited
        // quantities were sent.
        assertEquals(5, locked.optJSONArray("models").optJSONObject(0).optJSONArray("items").optJSONObject(1).optInt("quantity_received"));
    }

    // Rule: a cell left without Done keeps its quantity or counts the typed one; a row deleted mid-edit takes its whole
    // quantity off; editor actions without a key event are ignored.
    @Test
    public void cellsLeftWithoutDoneAndActionsWithoutAKeyKeepTheCount() {
        ActivityReceiptOfGoods_ receipt = open(openList(), 0);
        LinearLayout rows = receipt.listReceiptOfGoods;
        // Moving focus through a cell without typing keeps its value.
        String held = quantity(rows, 0, 38).getText().toString();
        quantity(rows, 0, 38).requestFocus();
        quantity(rows, 0, 41).requestFocus();
        assertEquals(held, quantity(rows, 0, 38).getText().toString());
        // Setting 2 in size 41 and then leaving the cell counts it without Done, raising the total
        // from 24 to 26.
        quantity(rows, 0, 41).setText("2");
        quantity(rows, 0, 38).requestFocus();
        assertEquals("26", receipt.txtNumReservations2.getText().toString());

        receipt.btnAddModel.performClick();
        idle();
        DialogSelectModel_ dialog = (DialogSelectModel_) receipt.getFragmentManager().findFragmentByTag("DialogSelectModel");
        // IME_ACTION_NEXT without a key event is ignored, so the model dialog stays open for the
        // suggestion pick.
        dialog.autocompleteModel.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        pickSuggestion(receipt, "ALPHA-01");
        type(quantity(rows, 3, 40), "4");
        assertEquals("30", receipt.txtNumReservations2.getText().toString());
        // Deleting the row while its cell has focus takes off its whole 4 pairs, from 30 back to
        // 26.
        quantity(rows, 3, 40).requestFocus();
        rows.getChildAt(3).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals("26", receipt.txtNumReservations2.getText().toString());

        receipt.editModel.setText("charlie");
        // A NEXT action on the filter is ignored, so row 0 stays visible.
        receipt.editModel.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
    }

    // Rule: tagged sizes are always sent (empty as "0"), untagged ones only when neither empty nor "0", as extras.
    @Test
    public void theReceiptPayloadSendsTaggedSizesAndTypedExtras() throws Exception {
        // A private mock server captures the raw body of the validation request.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        System.setProperty(Network.SERVER_SETTING, server.url("").toString().replaceAll("/$", ""));
        // The receipt JSON is passed as an intent extra, so the screen opens without the list. It
        // has one model with tagged sizes 36 and 38.
        Intent intent = ActivityReceiptOfGoods_.intent(RuntimeEnvironment.getApplication()).strReceiptOfGoods("{\"idStock\": 11, \"status\": \"pending\", "
                + "\"models\": [{\"model\": \"BRAVO-02\", \"items\": [{\"idStockItem\": 101, \"size\": 36, \"quantity\": 1}, {\"idStockItem\": 102, \"size\": 38, \"quantity\": 3}]}]}").get();
        ActivityReceiptOfGoods_ receipt = start(ActivityReceiptOfGoods_.class, intent);
        // Size 36 is tagged but cleared, size 40 is untagged with "0", and size 41 is untagged
        // with " 2 ".
        quantity(receipt.listReceiptOfGoods, 0, 36).setText("");
        quantity(receipt.listReceiptOfGoods, 0, 40).setText("0");
        quantity(receipt.listReceiptOfGoods, 0, 41).setText(" 2 ");
        receipt.btnValidate.performClick();
        pickDateTime(receipt);
        JSONObject sent = new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        server.shutdown();
        // Tagged items send id and quantity as strings: the cleared size 36 becomes "0" and size
        // 38 keeps its 3. Size 40 is dropped as "0", and size 41 goes out as an extra trimmed to
        // "2".
        assertEquals("[{\"idStockItem\":\"101\",\"quantity\":\"0\",\"is_received\":true},{\"idStockItem\":\"102\",\"quantity\":\"3\",\"is_received\":true}]",
                sent.getJSONArray("items").toString());
        assertEquals("[{\"model\":\"BRAVO-02\",\"quantity\":\"2\",\"size\":41}]", sent.getJSONObject("extra").getJSONArray("items").toString());
    }
}
