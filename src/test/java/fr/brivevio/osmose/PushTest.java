/*
 * Tests how push notifications and subscription changes reach the app through the OneSignal entry
 * points, with the push helper delivering an action and running the main looper. It checks the
 * home transfers card colour, and the token stored in Data, in the "prefs" shared preferences and,
 * after login, in the backend user record.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push notifications and the push token. */
public class PushTest extends AppTestBase {

    private static int transfersCard(ActivityHome home) {
        return home.cardTransfers.getCardBackgroundColor().getDefaultColor();
    }

    private static void push(String action) throws Exception {
        OneSignal.notificationReceived(new JSONObject().put("action", action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transferPushTurnsTheHomeCardRedUntilTheTransfersOpen() throws Exception {
        ActivityHome_ home = login("2468");
        // A new_reservation action leaves the card at 0xFFFFFFFF; only booking_sent changes it
        // here.
        push("new_reservation");
        assertEquals(0xFFFFFFFF, transfersCard(home));

        push("booking_sent");
        assertEquals(0xFFFF4444, transfersCard(home));
        assertEquals(0xFFFFFFFF, home.txtTransfers.getCurrentTextColor());

        home.cardTransfers.performClick();
        startNext(home);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming home after the transfers screen was opened resets the card to
        // 0xFFFFFFFF.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        assertEquals(0xFFFFFFFF, transfersCard(home));

        // A notification with no payload at all also turns the card to 0xFFFF4444.
        OneSignal.notificationReceived(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFF4444, transfersCard(home));
    }

    @Test
    public void subscriptionSavesThePushTokenAndUnsubscribingKeepsIt() {
        OneSignal.subscriptionChanged(true, "push-42");
        // Unsubscribing with a null token does not erase the saved one.
        OneSignal.subscriptionChanged(false, null);
        assertEquals("push-42", Data.pushToken);
        assertEquals("push-42", RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("pushtoken", null));

        login("2468");
        assertEquals("push-42", user("2468").optString("push_token"));
    }
}
