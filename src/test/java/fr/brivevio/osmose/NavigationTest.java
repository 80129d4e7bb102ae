/*
 * Tests navigation around the home screen: the inactivity lock, the back and logout buttons, and
 * the banner raised by a push. Time is advanced with the main looper's idleFor. The next helper
 * reads, through the Robolectric shadow, the class name of the activity that an activity last
 * asked to start.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.onesignal.OneSignal;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** Lock, logout, back and the new-transfer banner. */
public class NavigationTest extends AppTestBase {

    private static String next(Activity activity) {
        // This throws a NullPointerException if the activity started nothing, so it is only called
        // where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void twoMinutesWithoutATouchGoBackToLoginAndATouchPostponesIt() {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToSales).performClick();
        ActivitySales_ sales = startNext(home);
        // Time runs in looper steps, and the touch in between goes to the sales screen, not to
        // home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        sales.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(home.isFinishing());

        // After 121 s the lock has fired from home: home starts the login screen and finishes,
        // while the sales screen neither starts anything nor finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityLogin_.class.getName(), next(home));
        assertTrue(home.isFinishing());
        assertNull(shadowOf(sales).getNextStartedActivity());
        assertFalse(sales.isFinishing());
    }

    @Test
    public void backClosesTheScreenAndLogoutGoesToLogin() {
        ActivityHome_ home = login("2468");
        // Back on home is ignored, and the activity does not finish.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.findViewById(R.id.btnGoToSales).performClick();
        ActivitySales_ sales = startNext(home);
        // The back button on a child screen finishes that screen, returning to home.
        sales.findViewById(R.id.back).performClick();
        assertTrue(sales.isFinishing());

        home.findViewById(R.id.logout).performClick();
        assertEquals(ActivityLogin_.class.getName(), next(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void newTransferBannerShowsOnAPushAndOpensTheTransfers() throws Exception {
        ActivityHome_ home = login("2468");
        home.findViewById(R.id.btnGoToReturn).performClick();
        ActivityReturn_ screen = startNext(home);
        View banner = screen.findViewById(R.id.new_transfer);
        assertEquals(View.GONE, banner.getVisibility());

        // A booking_sent push shows the banner, and idling the looper delivers the UI update that
        // the push posts.
        OneSignal.notificationReceived(new JSONObject().put("action", "booking_sent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Clicking the banner hides it and opens the transfers screen.
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(ActivityTransfers_.class.getName(), next(screen));
    }
}
