/*
 * Runs the inventory screen end to end: spinner filters are stored in preferences, and models are
 * added through the model picker. Counts typed into per-size cells are kept in Realm across
 * closing the screen. Validation lists missing references, asks for a date, a time and a name, and
 * posts to the backend. waitForInit2 waits for the background executor to go idle after each
 * opening, and quantity and models read the list rows through their view holders.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import io.realm.Realm;

import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inventory. */
public class InventoryTest extends AppTestBase {

    private static void waitForInit2() {
        // Expects the library's default executor to be a ThreadPoolExecutor. Equal completed and
        // scheduled counts mean no background task is queued or running, though the JDK gives both
        // counts only approximately.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    private static EditText quantity(ViewGroup rows, int row, int size) {
        // Each row's tag is its view holder; the cell is reached through the holder's sizes with
        // the size number, then its quantity field.
        return ((AdapterInventory.ViewHolder) rows.getChildAt(row).getTag()).sizes.get(size).findViewById(R.id.editQuantity);
    }

    private static String models(ViewGroup rows) {
        StringBuilder models = new StringBuilder();
        // Model names are joined with a trailing space, e.g. two rows give "ALPHA-02 ECHO-02 ".
        for (int i = 0; i < rows.getChildCount(); i++) models.append(((AdapterInventory.ViewHolder) rows.getChildAt(i).getTag()).txtModel.getText()).append(' ');
        return models.toString();
    }

    // Filters kept, models added one or by prefix, rows kept across a stop, a row deleted, validated.
    @Test
    public void anInventoryIsFilteredCountedKeptAndSent() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToInventory).performClick();
        // Built directly rather than through start, so it is not in the teardown list, and the
        // test destroys it itself to check what survives.
        ActivityController<ActivityInventory_> first = Robolectric.buildActivity(ActivityInventory_.class, shadowOf(home).getNextStartedActivity()).setup();
        ActivityInventory_ inventory = first.get();
        waitForInit2();
        // The season choice is saved in preferences as soon as the looper runs; the expected name
        // is the spinner's second entry.
        inventory.spinnerSeasons.setSelection(1);
        idle();
        assertEquals("Été 2025", inventory.prefs.seasonFilter().get());
        inventory.findViewById(R.id.addModel).performClick();
        pickSuggestion(inventory, "ALPHA-01");
        assertEquals("ALPHA-01 ", models(inventory.listInventory));
        // Changing the brand while rows exist asks before clearing them; after confirming, the
        // list is empty and the brand is stored.
        inventory.spinnerMarques.setSelection(1);
        idle();
        assertTrue(dialogText().contains("Attention, le contenu de l'inventaire en cours sera vidé. Souhaitez-vous continuer ?"));
        confirm();
        assertEquals("", models(inventory.listInventory));
        assertEquals("Solvane", inventory.prefs.marqueFilter().get());

        inventory.findViewById(R.id.addModel).performClick();
        // Two adds follow: one picks the suggestion for a prefix, the other types text and presses
        // Done without a suggestion. Together they are expected to leave ALPHA-02 and ECHO-02.
        pickSuggestion(inventory, "ALPHA");
        inventory.findViewById(R.id.addModel).performClick();
        idle();
        DialogSelectModel_ dialog = (DialogSelectModel_) inventory.getFragmentManager().findFragmentByTag("DialogSelectModel");
        dialog.autocompleteModel.setText("e");
        dialog.autocompleteModel.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("ALPHA-02 ECHO-02 ", models(inventory.listInventory));
        // Counts are typed without pressing Done, and they must still be there after the screen
        // closes.
        quantity(inventory.listInventory, 0, 38).setText("2");
        quantity(inventory.listInventory, 0, 40).setText("1");
        quantity(inventory.listInventory, 1, 41).setText("3");
        inventory.findViewById(R.id.back).performClick();
        // Destroying the first screen makes the next one read rows and counts back from storage
        // instead of memory.
        first.pause().stop().destroy();

        home.findViewById(R.id.btnGoToInventory).performClick();
        ActivityInventory_ again = startNext(home);
        waitForInit2();
        assertEquals("ALPHA-02 ECHO-02 ", models(again.listInventory));
        assertEquals("2 1 3", quantity(again.listInventory, 0, 38).getText() + " " + quantity(again.listInventory, 0, 40).getText()
                + " " + quantity(again.listInventory, 1, 41).getText());
        assertEquals("Été 2025 Solvane", again.spinnerSeasons.getSelectedItem() + " " + again.spinnerMarques.getSelectedItem());
        // Deleting the second row asks first; once confirmed, the row is gone from both the list
        // and Realm.
        again.listInventory.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals("ALPHA-02 ", models(again.listInventory));
        assertNull(Realm.getDefaultInstance().where(RealmInventoryItem.class).equalTo("model", "ECHO-02").findFirst());

        // A row for store 2 is added; the test expects it to be left alone when store 1's
        // inventory is validated.
        RealmInventoryItem otherStore = new RealmInventoryItem();
        otherStore.idStore = 2;
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealm(otherStore));
        again.btnValidate.performClick();
        idle();
        // Lists references expected for the chosen filters but absent from the rows; ECHO-02
        // appears because its row was deleted.
        assertTrue(dialogText().contains("Vous n'avez pas saisi les références suivantes:\n- CHARLIE-02\n- ECHO-02\n"));
        confirm();
        // The date and time are picked first, then the name goes into the field of the next alert
        // dialog.
        pickDateTime(again);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Claire Martin");
        confirm();
        waitUntil(again::isFinishing);
        JSONObject sent = backend.db.optJSONArray("inventories").optJSONObject(0);
        assertEquals("Claire Martin 03-06-2025 09:07 Été 2025 Solvane", sent.optString("name") + " " + sent.optString("date_inventory") + " "
                + sent.optString("time_inventory") + " " + sent.optString("season") + " " + sent.optString("marque"));
        JSONArray items = sent.optJSONArray("items");
        // Only cells with a count are sent, here ALPHA-02 sizes 38 and 40; ECHO-02's count went
        // with its deleted row.
        assertEquals(2, items.length());
        assertEquals("ALPHA-02 38 2 ALPHA-02 40 1", items.optJSONObject(0).optString("model") + " " + items.optJSONObject(0).optInt("size") + " "
                + items.optJSONObject(0).optInt("quantity") + " " + items.optJSONObject(1).optString("model") + " "
                + items.optJSONObject(1).optInt("size") + " " + items.optJSONObject(1).optInt("quantity"));
        // After sending, both filters are empty strings and store 1's rows are deleted, while the
        // store 2 row is the one left.
        assertEquals("", again.prefs.seasonFilter().get() + again.prefs.marqueFilter().get());
        assertNull(Realm.getDefaultInstance().where(RealmInventoryItem.class).equalTo("idStore", 1).findFirst());
        assertEquals(otherStore.uuid, Realm.getDefaultInstance().where(RealmInventoryItem.class).findFirst().uuid);
    }

    // Rule: a cell left without Done keeps its quantity; a cleared one is cleared in the database; one too large to read is not kept.
    @Test
    public void storedQuantitiesFollowTheFields() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToInventory).performClick();
        ActivityController<ActivityInventory_> first = Robolectric.buildActivity(ActivityInventory_.class, shadowOf(home).getNextStartedActivity()).setup();
        waitForInit2();
        first.get().findViewById(R.id.addModel).performClick();
        pickSuggestion(first.get(), "ALPHA-01");
        quantity(first.get().listInventory, 0, 38).setText("2");
        // "12a" is not a number, so that cell comes back empty while size 38 keeps its 2.
        quantity(first.get().listInventory, 0, 39).setText("12a");
        first.pause().stop().destroy();

        home.findViewById(R.id.btnGoToInventory).performClick();
        ActivityController<ActivityInventory_> second = Robolectric.buildActivity(ActivityInventory_.class, shadowOf(home).getNextStartedActivity()).setup();
        waitForInit2();
        ViewGroup rows = second.get().listInventory;
        assertEquals("2/", quantity(rows, 0, 38).getText() + "/" + quantity(rows, 0, 39).getText());
        // Focusing a filled cell clears its text for typing; moving focus away without Done puts
        // the stored 2 back.
        quantity(rows, 0, 38).requestFocus();
        assertEquals("", quantity(rows, 0, 38).getText().toString());
        quantity(rows, 0, 40).requestFocus();
        assertEquals("2", quantity(rows, 0, 38).getText().toString());
        quantity(rows, 0, 38).requestFocus();
        // Done on the empty cell clears the stored count, which the final check reads as -1 in
        // t38.
        quantity(rows, 0, 38).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", quantity(rows, 0, 38).getText().toString());
        second.pause().stop().destroy();
        assertEquals(-1, Realm.getDefaultInstance().where(RealmInventoryItem.class).findFirst().t38);
    }
}
