/*
 * Checks the manager home screen after login. Model search builds the intent for the model screen
 * and then resets its fields, while a missing or unknown model raises a dialog and starts nothing.
 * The new-sale card takes its date and colour from the stored last sale time, and each of the
 * seven buttons starts its own screen.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The manager's home screen. */
public class HomeTest extends AppTestBase {

    @Test
    public void searchOpensTheModelScreenWithModelAndSize() {
        ActivityHome_ home = login("2468");
        home.autocompleteModel.setText("ALPHA-01");
        // Position 5 of the size spinner is expected to put size 38 in the intent.
        home.spinnerSizes.setSelection(5);
        home.findViewById(R.id.btnSearch).performClick();

        // The queued intent is inspected without starting the model screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityModel_.class.getName(), intent.getComponent().getClassName());
        assertEquals("ALPHA-01", intent.getStringExtra("model"));
        assertEquals("38", intent.getStringExtra("size"));
        assertEquals("", home.autocompleteModel.getText().toString());
        assertEquals(0, home.spinnerSizes.getSelectedItemPosition());
    }

    @Test
    public void missingOrUnknownModelIsRefused() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnSearch).performClick();
        assertTrue(dialogText().contains("Merci de renseigner le modèle de chaussure."));

        home.autocompleteModel.setText("ZULU-99");
        home.findViewById(R.id.btnSearch).performClick();
        assertTrue(dialogText().contains("Ce modèle de chaussure n'existe pas."));
        // Null means neither refused search queued an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newSaleCardShowsTheNextSaleDateAndTurnsRedAfterMoreThanADay() {
        login("2468");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy").withZone(ZoneId.of("Europe/Paris"));
        for (int days = 0; days <= 2; days++) {
            // Using noon in the system zone keeps the stored time away from day boundaries; the
            // setting takes it as int epoch seconds.
            ZonedDateTime last = LocalDate.now().minusDays(days).atTime(12, 0).atZone(ZoneId.systemDefault());
            new Settings_(RuntimeEnvironment.getApplication()).lastSaleTime().put((int) last.toEpochSecond());
            // A new home screen on each pass reads the setting just written.
            ActivityHome_ home = start(ActivityHome_.class, new Intent());

            // The card shows the day after the last sale: with days = 1, the last sale was
            // yesterday at noon, so today's date is expected.
            assertEquals(format.format(last.plusDays(1)), home.txtNewSaleDate.getText().toString());
            // Red only when days > 1, which is the days = 2 pass; days 0 and 1 keep a white card.
            assertEquals(days > 1 ? 0xFFFF4444 : 0xFFFFFFFF, home.cardNewSale.getCardBackgroundColor().getDefaultColor());
        }
    }

    @Test
    public void eachButtonOpensItsScreen() {
        ActivityHome_ home = login("2468");
        int[] buttons = {R.id.btnGoToNewSale, R.id.btnGoToSales, R.id.btnGoToReturn, R.id.btnGoToAvoirs,
                R.id.btnGoToReceiptOfGoodsList, R.id.btnGoToTransfers, R.id.btnGoToInventory};
        Class<?>[] screens = {ActivityNewSale_.class, ActivitySales_.class, ActivityReturn_.class, ActivityAvoirs_.class,
                ActivityReceiptOfGoodsList_.class, ActivityTransfers_.class, ActivityInventory_.class};
        // buttons[i] must open screens[i]; startNext consumes each intent, so the next click's
        // intent is the one read.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Activity screen = startNext(home);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }
    }
}
