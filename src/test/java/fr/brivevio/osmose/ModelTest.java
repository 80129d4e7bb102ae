/*
 * Tests the model search screen and the transfer (reservation) dialog against the test backend.
 * The search helper fills the model field, taps search and waits until the four-store list and the
 * size grid are filled. The tap helper clicks an adapter row and lets the looper run, and
 * reservation finds the dialog by its fragment tag, returning null once it has closed. Tests read
 * results back as joined view texts, card colours and rows written to the backend's bookings
 * array.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.CardView;
import android.widget.AdapterView;

import fr.brivevio.osmose.network.NetworkHelper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Model search and transfer request. */
public class ModelTest extends AppTestBase {

    private ActivityModel_ search(ActivityModel_ screen, String model) {
        screen.autocompleteModel.setText(model);
        screen.findViewById(R.id.btnSearch).performClick();
        // The wait covers both the store count and the grid children, so both parts of the reply
        // are rendered before any assertion reads them.
        waitUntil(() -> screen.listStores.getCount() == 4 && screen.gridShoes.getChildCount() > 0);
        return screen;
    }

    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        // A condition that is already true only drains pending main-looper work, so the click's
        // effects have run when tap returns.
        waitUntil(() -> true);
    }

    private static DialogNewReservation reservation(ActivityModel screen) {
        // Null when the dialog is not shown or has been dismissed; the tests use that as the sign
        // that a transfer was accepted.
        return (DialogNewReservation) screen.getFragmentManager().findFragmentByTag("DialogNewReservation");
    }

    // Own stock per size, ordered store list with totals, price and picture; a tapped store shows its stock.
    @Test
    public void sellerSearchesAModelAndBrowsesTheStores() {
        ActivityModel_ screen = search(login("1357"), "BRAVO-01");

        assertTrue(texts(screen.gridShoes).startsWith("T 34\n5 paires\nT 35\n4 paires\n"));
        // The grid has one card per size, twelve for this model.
        assertEquals(12, screen.gridShoes.getCount());
        assertEquals("Boutique Centrale\n49 paires\nBoutique Limoges\n36 paires\nBoutique Tulle\n31 paires\n"
                + "Boutique Cahors\n32 paires\n", texts(screen.listStores));
        assertEquals("79.90€", screen.txtPrice.getText().toString());
        waitUntil(() -> screen.imageView.getDrawable() != null);

        // Position 2 is the third store, Boutique Tulle, and its stock then replaces the own-store
        // stock in the grid.
        tap(screen.listStores, 2);
        assertTrue(texts(screen.gridShoes).startsWith("T 34\n1 paires\nT 36\n5 paires\n"));
    }

    // Rule: picture and price come from the first item with a picture; with none, the first item's price is shown.
    @Test
    public void pictureAndPriceComeFromTheFirstItemWithAPicture() throws Exception {
        ActivityModel_ screen = search(login("1357"), "BRAVO-01");
        waitUntil(() -> screen.imageView.getDrawable() != null);
        // Reflection reaches the private callback the screen uses for search replies, so the test
        // can feed it crafted JSON without a server round trip.
        Field field = ActivityModel.class.getDeclaredField("displayResult");
        field.setAccessible(true);
        NetworkHelper.Callback result = (NetworkHelper.Callback) field.get(screen);
        String picture = "'" + backend.url() + "/images/ALPHA-01.png'";

        // No item has a usable picture (one empty string, one null), so the price falls back to
        // the first own-store item, giving 50.00€.
        result.onSuccess(new JSONObject("{ownStore: {items: [{image: '', price: '50.00'}]}, otherStore: [{items: [{image: null}]}]}"));
        assertEquals("50.00€", screen.txtPrice.getText().toString());

        // The first item has no image and the second has one, so the second item's 60.00€ wins
        // over the first item's 50.00.
        result.onSuccess(new JSONObject("{ownStore: {items: [{price: '50.00'}, {image: " + picture + ", price: '60.00'}]}, otherStore: []}"));
        waitUntil(() -> screen.imageView.getDrawable() != null);
        assertEquals("60.00€", screen.txtPrice.getText().toString());
    }

    // The size extra limits the search to that size; card colours follow stock, then delivery.
    @Test
    public void sizeExtraAndCardColours() {
        login("2468");
        // Opening the screen with model and size extras presets the size spinner to 45 and keeps
        // the grid to that one size.
        ActivityModel_ screen = start(ActivityModel_.class,
                ActivityModel_.intent(RuntimeEnvironment.getApplication()).model("BRAVO-01").size("45").get());
        waitUntil(() -> screen.listStores.getCount() == 4 && screen.gridShoes.getChildCount() > 0);
        assertEquals("45", screen.spinnerSizes.getSelectedItem());
        assertEquals("T 45\n0 paires\n", texts(screen.gridShoes));
        // Zero pairs and nothing in delivery gives a RED card.
        assertEquals(Colors.RED, ((CardView) screen.gridShoes.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
        assertEquals("Boutique Centrale\n3 paires\nBoutique Limoges\n0 paires\nBoutique Tulle\n2 paires\n"
                + "Boutique Cahors\n3 paires\n", texts(screen.listStores));

        tap(screen.gridShoes, 0);
        DialogNewReservation dialog = reservation(screen);
        dialog.spinnerStores.setSelection(0);
        dialog.editName.setText("Léa Roy");
        // Store 0 (Boutique Centrale, 3 pairs) plus a name is enough for the request to go
        // through, and the dialog disappears once it is accepted.
        dialog.getView().findViewById(R.id.btnTransfer).performClick();
        waitUntil(() -> reservation(screen) == null);
        search(screen, "BRAVO-01");
        // After the transfer, size 45 still shows 0 own pairs but now one pair in delivery, which
        // switches the card to ORANGE2.
        assertEquals("T 45\n0 paires\nEn livraison :\n1\n", texts(screen.gridShoes));
        assertEquals(Colors.ORANGE2, ((CardView) screen.gridShoes.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        search(screen, "ALPHA-01");
        // Searching another model recolours the first card, and ALPHA-01 yields BLUE with this
        // backend data.
        assertEquals(Colors.BLUE, ((CardView) screen.gridShoes.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
    }

    // A tapped card opens the request for the selected store; it is sent and the dialog closes.
    @Test
    public void transferRequestIsSentForTheTappedCard() throws Exception {
        ActivityModel_ screen = search(login("1357"), "BRAVO-01");
        // Store position 2 is Boutique Tulle and grid card 0 is size 34, which is why the dialog
        // preselects Tulle and the booking carries size 34 and idStoreTo 3.
        tap(screen.listStores, 2);
        tap(screen.gridShoes, 0);
        DialogNewReservation dialog = reservation(screen);
        assertEquals("Boutique Tulle", dialog.spinnerStores.getSelectedItem());
        dialog.editName.setText("Léa Roy");
        dialog.editPhone.setText("0601020304");
        dialog.editEmail.setText("lea@example.com");
        dialog.getView().findViewById(R.id.btnTransfer).performClick();

        // The bookings array holds eleven entries before a transfer (the refusal test still counts
        // eleven), so the new booking is the twelfth, at index 11.
        waitUntil(() -> backend.db.optJSONArray("bookings").length() == 12 && reservation(screen) == null);
        JSONObject booking = backend.db.optJSONArray("bookings").optJSONObject(11);
        // Only the listed keys are copied out of the stored booking, so any other fields the
        // backend adds do not affect the comparison.
        assertEquals(new JSONObject("{idStoreFrom:1,idStoreTo:3,idUserStore:2,model:'BRAVO-01',size:34,quantity:1,"
                + "customer_name:'Léa Roy',customer_phone:'0601020304',customer_email:'lea@example.com'}").toString(),
                new JSONObject(booking, new String[] {"idStoreFrom", "idStoreTo", "idUserStore", "model", "size",
                        "quantity", "customer_name", "customer_phone", "customer_email"}).toString());
    }

    // A store and a customer name are required; the server's refusal is shown and the dialog stays.
    @Test
    public void transferRequestRefusals() {
        ActivityModel_ screen = search(login("1357"), "BRAVO-01");
        tap(screen.gridShoes, 1);
        DialogNewReservation dialog = reservation(screen);
        // With no store chosen, the store check refuses the request first, before any network
        // call.
        dialog.getView().findViewById(R.id.btnTransfer).performClick();
        assertTrue(dialogText().contains("Veuillez choisir une boutique."));

        dialog.spinnerStores.setSelection(1);
        // The looper is drained so the spinner's selection listener has run before the next click.
        waitUntil(() -> true);
        dialog.getView().findViewById(R.id.btnTransfer).performClick();
        assertTrue(dialogText().contains("Veuillez renseigner le nom du client."));

        dialog.editName.setText("Léa Roy");
        dialog.getView().findViewById(R.id.btnTransfer).performClick();
        // The server refuses because Tulle has 0 pairs of size 35, and its message is shown as
        // sent. No booking is added and the dialog stays open.
        waitUntil(() -> dialogText().contains("Boutique Tulle n'a pas assez de BRAVO-01 en taille 35 (0 paire(s) disponible(s))."));
        assertEquals(11, backend.db.optJSONArray("bookings").length());
        assertFalse(reservation(screen) == null);
    }
}
