/*
 * Drives the new-sale and sales-list screens after a login, checking what they store in Realm,
 * what the backend records and what the settings hold. The tests seed the last sale time through
 * the app's settings and put sales straight into the default Realm. Each test opens a screen from
 * the home activity that login returns, then acts on its views. It checks the texts shown in
 * dialogs and lists. Days are built and read back in the Paris zone.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.realm.Realm;
import io.realm.Sort;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** New sale and the list of sales. */
public class SalesTest extends AppTestBase {

    /**
     * Zone in which test days are built and stored epoch seconds are read back as calendar days.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    /**
     * Epoch seconds of Paris midnight at the start of that day, cast to int because the settings
     * hold the last sale time as an int; adding 86400 (24 × 3600) gives the next midnight, as the
     * checks below expect.
     */
    private static final int JUNE_2 = (int) LocalDate.of(2025, 6, 2).atStartOfDay(PARIS).toEpochSecond();

    /**
     * Settings over the application context; the tests write the last sale time here before a
     * screen opens and read it back after validation.
     */
    private final Settings_ prefs = new Settings_(RuntimeEnvironment.getApplication());

    /**
     * Clicks a home-screen button and returns the activity that click started, cast to whatever
     * type the caller expects.
     */
    private <T extends Activity> T open(ActivityHome_ home, int button) {
        home.findViewById(button).performClick();
        return startNext(home);
    }

    /**
     * Every stored sale ordered by time ascending, so index 0 is the earliest one.
     */
    private static List<RealmSale> sales() {
        return Realm.getDefaultInstance().where(RealmSale.class).findAllSorted("time", Sort.ASCENDING);
    }

    /**
     * Writes one sale with quantity 1 and no user, inside a transaction because Realm only accepts
     * writes there.
     */
    private static void addSale(int store, String model, String size, long time) {
        RealmSale sale = new RealmSale();
        sale.idStore = store;
        sale.model = model;
        sale.size = size;
        sale.quantity = 1;
        sale.time = time;
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealm(sale));
    }

    // Model, size and quantity are stored locally, dated the day after the last sale.
    @Test
    public void newSaleIsStoredLocally() {
        // With the last sale at JUNE_2 the screen proposes the following day, which both the date
        // text and the stored time check.
        prefs.lastSaleTime().put(JUNE_2);
        ActivityNewSale_ screen = open(login("2468"), R.id.btnGoToNewSale);
        assertEquals("03 juin 2025", screen.txtDate.getText().toString());
        screen.autocompleteModel.setText("ALPHA-01");
        // Spinner position 4 is the size that the check below expects to be stored as 38.
        screen.spinnerSizes.setSelection(4);
        // The two clicks on the picker's third child bring the quantity to the 3 checked below.
        screen.numberPicker.getChildAt(2).performClick();
        screen.numberPicker.getChildAt(2).performClick();
        screen.findViewById(R.id.btnValidate).performClick();

        assertTrue(screen.isFinishing());
        RealmSale sale = sales().get(0);
        // Store 1 and user 1 come from the session opened by login, not from anything typed on
        // this screen.
        assertEquals("1 ALPHA-01 38 3 1", sale.idStore + " " + sale.model + " " + sale.size + " " + sale.quantity + " " + sale.idUser);
        // Stored time is JUNE_2 + 86400, the midnight after the last sale, not the moment of
        // entry.
        assertEquals(JUNE_2 + 86400, sale.time);
    }

    // A missing or unknown model and a missing size are refused.
    @Test
    public void newSaleRefusals() {
        ActivityNewSale_ screen = open(login("2468"), R.id.btnGoToNewSale);
        // Each validate after this fixes one more field, so the dialogs show the refusals in turn:
        // model missing, model unknown, size missing.
        screen.findViewById(R.id.btnValidate).performClick();
        assertTrue(dialogText().contains("Merci de renseigner le modèle de la chaussure."));
        screen.autocompleteModel.setText("ALPHA-99");
        screen.findViewById(R.id.btnValidate).performClick();
        assertTrue(dialogText().contains("Ce modèle de chaussure n'existe pas."));
        screen.autocompleteModel.setText("ALPHA-01");
        screen.findViewById(R.id.btnValidate).performClick();
        assertTrue(dialogText().contains("Merci de renseigner la taille de la chaussure."));
        // After three refusals the screen stays open and Realm holds no sale.
        assertFalse(screen.isFinishing());
        assertTrue(sales().isEmpty());
    }

    // The date is picked before the first sale or by the admin, not by others after it.
    @Test
    public void dateCanBePickedBeforeTheFirstSaleOrByTheAdmin() {
        // No last sale time is set yet, so tapping the date opens the picker.
        ActivityNewSale_ screen = open(login("2468"), R.id.btnGoToNewSale);
        screen.findViewById(R.id.compositeDate).performClick();
        waitUntil(() -> true);
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("DatePicker");
        // Months are zero-based here, as in Calendar, so 5 selects the sixth month; the text and
        // the stored day below both check day 3 of that month.
        picker.onDayOfMonthSelected(2025, 5, 3);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("03 juin 2025", screen.txtDate.getText().toString());
        screen.autocompleteModel.setText("ALPHA-01");
        screen.spinnerSizes.setSelection(4);
        screen.findViewById(R.id.btnValidate).performClick();
        // The stored epoch seconds, read back in Paris, give the picked day.
        assertEquals(LocalDate.of(2025, 6, 3), Instant.ofEpochSecond(sales().get(0).time).atZone(PARIS).toLocalDate());

        // Once a last sale time exists, a fresh login's tap on the date opens no picker, so the
        // fragment lookup gives null.
        prefs.lastSaleTime().put(JUNE_2);
        ActivityNewSale_ again = open(login("2468"), R.id.btnGoToNewSale);
        again.findViewById(R.id.compositeDate).performClick();
        waitUntil(() -> true);
        assertNull(again.getFragmentManager().findFragmentByTag("DatePicker"));

        // Per the test's title this is the admin session, reached by typing another code before
        // the usual one; its new-sale screen opens the picker even though a last sale time is set.
        ActivityLogin_ login = openLogin();
        type(login, "1463");
        type(login, "2468");
        // Waits until the login screen has launched its next activity, which startNext then
        // returns.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityNewSale_ admin = open(startNext(login), R.id.btnGoToNewSale);
        admin.findViewById(R.id.compositeDate).performClick();
        waitUntil(() -> true);
        assertNotNull(admin.getFragmentManager().findFragmentByTag("DatePicker"));
    }

    // This store's sales by date; a tap deletes one after confirmation; validate sends the rest.
    @Test
    public void salesAreListedDeletedAndSent() {
        // Two sales for store 1 on consecutive days and one for store 2; only store 1's sales are
        // listed, oldest first.
        prefs.lastSaleTime().put(JUNE_2);
        addSale(1, "ALPHA-01", "38", JUNE_2 + 86400);
        addSale(1, "BRAVO-01", "40", JUNE_2);
        addSale(2, "CHARLIE-01", "36", JUNE_2);
        ActivitySales_ screen = open(login("2468"), R.id.btnGoToSales);
        // Each row reads model, size, quantity and the day as dd-MM-yyyy; the JUNE_2 sale comes
        // first although it was added second.
        assertEquals("BRAVO-01\nTaille : 40\nQuantité : 1\n02-06-2025\nALPHA-01\nTaille : 38\nQuantité : 1\n03-06-2025\n",
                texts(screen.listSales));

        // Tapping the first row asks for confirmation, and the positive button removes that sale
        // from the list.
        screen.listSales.performItemClick(screen.listSales.getChildAt(0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Voulez-vous supprimer cette vente?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals("ALPHA-01\nTaille : 38\nQuantité : 1\n03-06-2025\n", texts(screen.listSales));

        // Validate sends the remaining store-1 sale, and the screen closes once that is done.
        screen.findViewById(R.id.btnValidate).performClick();
        waitUntil(screen::isFinishing);
        // The backend holds exactly one sale, whose day string is formatted from its time; size
        // and quantity are read as numbers.
        JSONObject sent = backend.db.optJSONArray("sales").optJSONObject(0);
        assertEquals("1 ALPHA-01 38 1 03-06-2025", sent.optInt("idStore") + " " + sent.optString("model") + " "
                + sent.optInt("size") + " " + sent.optInt("quantity") + " " + sent.optString("date"));
        assertEquals(1, backend.db.optJSONArray("sales").length());
        // Sent sales leave Realm, store 2's sale stays, and the last sale time becomes the time of
        // the sale sent, JUNE_2 + 86400.
        assertTrue(sales().stream().noneMatch(s -> s.idStore == 1));
        assertEquals("CHARLIE-01", sales().get(0).model);
        assertEquals(JUNE_2 + 86400, (int) prefs.lastSaleTime().get());
    }

    // With no sales validate only moves the date on (now at first, then a day); server errors are listed.
    @Test
    public void validateWithoutSalesAndServerErrors() {
        ActivityHome_ home = login("2468");
        ActivitySales_ screen = open(home, R.id.btnGoToSales);
        // Flipper child 1 is what the screen shows when there is no sale.
        assertEquals(1, screen.flipper.getDisplayedChild());
        // With no sale and no last sale time, validate only sets the last sale time to now,
        // checked within 60 seconds of the test clock.
        screen.findViewById(R.id.btnValidate).performClick();
        waitUntil(() -> dialogText().contains("La date de vente a été mise à jour."));
        int first = prefs.lastSaleTime().get();
        assertTrue(Math.abs(first - System.currentTimeMillis() / 1000) < 60);
        // A second validate moves it one calendar day on in the system zone. plusDays keeps the
        // local clock time, so across a clock change this differs from adding 86400.
        screen.findViewById(R.id.btnValidate).performClick();
        int next = (int) Instant.ofEpochSecond(first).atZone(ZoneId.systemDefault()).plusDays(1).toEpochSecond();
        assertEquals(next, (int) prefs.lastSaleTime().get());

        // A size 45 sale is refused by the server for lack of stock, and the dialog lists it as
        // sale number 1 with its model and size.
        addSale(1, "BRAVO-01", "45", first);
        ActivitySales_ refused = open(home, R.id.btnGoToSales);
        refused.findViewById(R.id.btnValidate).performClick();
        waitUntil(() -> dialogText().contains("- Vente n°1 (BRAVO-01 T 45) : stock insuffisant (0 paire(s) en boutique)."));
        // On refusal nothing changes: the last sale time, the local sale and the empty server list
        // all stay, and the screen stays open.
        assertEquals(next, (int) prefs.lastSaleTime().get());
        assertEquals(1, sales().size());
        assertEquals(0, backend.db.optJSONArray("sales").length());
        assertFalse(refused.isFinishing());
    }
}
