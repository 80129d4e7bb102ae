/*
 * Drives the login screen through the base class helpers, where each test types a four-digit code
 * and then checks the shared Data fields, the saved store setting, the backend user record and
 * which screen opened. The manager code lands on the home screen, the seller code on the model
 * search, an unknown code shows a refusal dialog, and the admin code widens the store list.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login to a store with a 4-digit code. */
public class LoginTest extends AppTestBase {

    @Test
    public void managerGoesHomeAndTheStoreIsSaved() {
        // The token is set before login so the test can check that the login request carries it
        // into the backend user record.
        Data.pushToken = "token-1";
        ActivityHome_ home = login("2468");

        assertEquals("Boutique Limoges", Data.storeName);
        assertEquals("manager", Data.userRole);
        assertEquals(1, (int) home.prefs.currentStoreId().get());
        assertEquals("token-1", user("2468").optString("push_token"));
        assertEquals(Arrays.asList("Toutes les saisons", "Été 2025", "Hiver 2025"), Arrays.asList(Data.seasons));
    }

    @Test
    public void sellerGoesToTheModelSearch() {
        ActivityModel_ model = login("1357");
        assertEquals("vendeur", Data.userRole);
        // The model search is the seller's first screen, so it has no back button to show.
        assertEquals(android.view.View.GONE, model.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void wrongCodeIsRefusedAndClearsTheKeypad() {
        ActivityLogin_ login = openLogin();
        type(login, "0000");
        waitUntil(() -> dialogText().contains("Il n'y a pas de compte associé à ce mot de passe."));
        assertEquals("", login.password.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void onlyTheSavedStoreIsListedUntilTheAdminCode() {
        // Saving store 3 before the screen opens limits the spinner to that one store and makes it
        // the current Data.storeId.
        new Settings_(RuntimeEnvironment.getApplication()).currentStoreId().put(3);
        ActivityLogin_ login = openLogin();
        assertEquals(Arrays.asList("Boutique Tulle"), login.spinnerStores.getItems());
        assertEquals(3, Data.storeId);

        type(login, "1463");
        assertTrue(Data.isAdmin);
        // After the admin code the spinner lists every store, four here, and the keypad is cleared
        // for the next code.
        assertEquals(4, login.spinnerStores.getItems().size());
        assertEquals("", login.password.getText().toString());
    }
}
