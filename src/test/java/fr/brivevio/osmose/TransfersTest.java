/*
 * Checks the transfers screen from end to end against the backend's bookings, then checks the
 * status filters of three list adapters on their own. After each action the screen test reads
 * booking statuses straight from the backend's db and compares the lists' texts. Later steps
 * depend on earlier ones: rows removed by cancel and delete shift the positions that the checkbox
 * steps click.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Transfers to send and to receive, and the list adapters' status filters. */
public class TransfersTest extends AppTestBase {

    /**
     * Linear search of the backend's bookings; a booking no longer present reads as "deleted",
     * which is how the delete step is checked.
     */
    private String status(int idBooking) {
        JSONArray bookings = backend.db.optJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++)
            if (bookings.optJSONObject(i).optInt("idBooking") == idBooking) return bookings.optJSONObject(i).optString("status");
        return "deleted";
    }

    /**
     * Clicks a validate button with nothing ticked and expects the refusal text. It then dismisses
     * the dialog so the next step starts without it.
     */
    private static void refused(View button, String message) {
        button.performClick();
        assertTrue(dialogText().contains(message));
        ShadowDialog.getLatestDialog().dismiss();
    }

    // Lists, switches, customer on tap, cancel and delete on long-press, validate sent and received.
    @Test
    public void transfersAreFollowedCanceledAndValidated() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToTransfers).performClick();
        ActivityTransfers_ transfers = startNext(home);
        // Waits until both switchers show their second child, the state in which the lists below
        // are read.
        waitUntil(() -> transfers.switcher2.getDisplayedChild() == 1 && transfers.switcher3.getDisplayedChild() == 1);
        ListView toSend = transfers.listTransfersToSend, toReceive = transfers.listTransfersToReceive;
        // Each row reads its store, day, model and size.
        assertEquals("Boutique Cahors\n29-05-2025\nALPHA-02\nT 36\n\nBoutique Tulle\n04-06-2025\nFOXTROT-02\nT 42\n"
                + "\nBoutique Centrale\n04-06-2025\nECHO-01\nT 39\n", texts(toSend));
        assertEquals("\nBoutique Tulle\n30-05-2025\nBRAVO-02\nT 41\nBoutique Centrale\n03-06-2025\nALPHA-01\nT 38\n", texts(toReceive));

        // A tap opens the customer's details: name, email (empty here) and phone.
        toSend.performItemClick(toSend.getChildAt(1), 1, 1);
        assertTrue(dialogText().contains("Nom: Inès Garnier\nEmail: \nTéléphone: 0655443322"));
        ShadowDialog.getLatestDialog().dismiss();

        // Long-pressing a row to send cancels that booking after confirmation, while long-pressing
        // a row to receive deletes it. The backend then shows booking 6 canceled and booking 1
        // gone.
        toSend.getChildAt(1).performLongClick();
        confirm();
        waitUntil(() -> !texts(toSend).contains("FOXTROT-02"));
        assertEquals("canceled", status(6));
        toReceive.getChildAt(1).performLongClick();
        confirm();
        waitUntil(() -> !texts(toReceive).contains("ALPHA-01"));
        assertEquals("deleted", status(1));

        // Both validate buttons refuse when no checkbox is ticked.
        refused(transfers.findViewById(R.id.buttonValidateSent), "Veuillez cocher au moins une case pour valider l'envoi.");
        refused(transfers.findViewById(R.id.buttonValidateReceived), "Veuillez cocher au moins une case pour valider la réception.");
        // With the canceled row gone, child 1 is the row that followed it, booking 5. Validating
        // it marks it validated and shows its truck icon rather than removing the row.
        toSend.getChildAt(1).findViewById(R.id.checkbox).performClick();
        transfers.findViewById(R.id.buttonValidateSent).performClick();
        waitUntil(() -> toSend.getChildAt(1).findViewById(R.id.truck).getVisibility() == View.VISIBLE);
        assertEquals("validated", status(5));
        // Receiving the first row to receive completes booking 2 and removes it from the list.
        toReceive.getChildAt(0).findViewById(R.id.checkbox).performClick();
        transfers.findViewById(R.id.buttonValidateReceived).performClick();
        waitUntil(() -> !texts(toReceive).contains("BRAVO-02"));
        assertEquals("completed", status(2));

        // The sticky switches make both lists show every entry, so older bookings now lead them.
        transfers.stickySwitch1.performClick();
        transfers.stickySwitch2.performClick();
        waitUntil(() -> texts(toSend).startsWith("Boutique Tulle\n12-05-2025\nDELTA-01\nT 38\nBoutique Centrale\n18-05-2025\nBRAVO-01"));
        waitUntil(() -> texts(toReceive).startsWith("Boutique Cahors\n15-05-2025\nDELTA-02\nT 37\nBoutique Centrale\n20-05-2025\nCHARLIE-01"));
    }

    // Rules: the list adapters hide finished entries unless SHOW_ALL, and map visible positions to entries.
    @Test
    public void listAdaptersHideFinishedEntriesAndMapVisiblePositions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One entry of each status; by default only pending and validated are expected to be
        // visible.
        JSONArray entries = new JSONArray("[{\"status\": \"completed\"}, {\"status\": \"pending\"}, {\"status\": \"canceled\"}, {\"status\": \"validated\"}]");
        // The list holds the same objects as the array, because getJSONObject returns the stored
        // element, so assertSame can compare either adapter's items with it.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) list.add(entries.getJSONObject(i));
        AdapterTransfersToSend toSend = AdapterTransfersToSend_.getInstance_(context);
        AdapterTransfersToReceive toReceive = AdapterTransfersToReceive_.getInstance_(context);
        toSend.setContent(entries);
        toReceive.setContent(list);
        // By default the count is 2, and position 1 maps to the validated entry at index 3; a
        // position past the visible ones gives null rather than throwing.
        for (BaseAdapter adapter : List.of(toSend, toReceive)) {
            assertEquals(2, adapter.getCount());
            assertSame(list.get(3), adapter.getItem(1));
            assertNull(adapter.getItem(2));
        }
        // With SHOW_ALL set, all four entries show in array order, so position 2 is the canceled
        // entry.
        toSend.SHOW_ALL = toReceive.SHOW_ALL = true;
        for (BaseAdapter adapter : List.of(toSend, toReceive)) {
            assertEquals(4, adapter.getCount());
            assertSame(list.get(2), adapter.getItem(2));
        }

        AdapterReceiptOfGoodsList receipts = AdapterReceiptOfGoodsList_.getInstance_(context);
        // There are five receipts: by default the count is 4 and position 1 is the processed one.
        // With SHOW_ALL the count is 7, more than there are entries, and position 5 maps to no
        // receipt and gets an invisible view.
        receipts.setContent(new JSONArray("[{\"status\": \"locked\"}, {\"status\": \"pending\"}, {\"status\": \"canceled\"}, {\"status\": \"processed\"}, {\"status\": \"\"}]"));
        assertEquals(4, receipts.getCount());
        assertEquals("processed", receipts.getItem(1).optString("status"));
        assertNull(receipts.getItem(2));
        receipts.SHOW_ALL = true;
        assertEquals(7, receipts.getCount());
        assertEquals("canceled", receipts.getItem(2).optString("status"));
        assertNull(receipts.getItem(5));
        assertEquals(View.INVISIBLE, receipts.getView(5, null, null).getVisibility());
    }
}
