/*
 * Base class for the screen tests: each test gets a fresh backend whose url goes into the server
 * system property. The app's static Data, the sticky transfer event and the stored sales and
 * inventory rows are reset. Activities opened through start are torn down afterwards, newest
 * first. Helpers drive the UI by running the main looper, waiting on conditions that background
 * replies make true, picking dates and suggestions, confirming dialogs and reading shown texts.
 * login chains openLogin, type and startNext to reach the screen the app opens after the code is
 * entered.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import backend.Backend;

import fr.brivevio.osmose.network.Network;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Starts the backend stand-in for each test and points the app at it with the server setting;
 * resets the app's process-wide state, and closes the screens a test opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public abstract class AppTestBase {

    protected Backend backend;
    /**
     * Holds the activities opened through start so stopBackend can close them; activities a test
     * builds directly with Robolectric are not in this list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty(Network.SERVER_SETTING, backend.url());
        // Nulling these makes openLogin wait for a fresh load from this test's backend, so data
        // left by an earlier test does not count.
        Data.stores = null;
        Data.models = null;
        Data.modelsNames = null;
        Data.seasons = null;
        Data.marques = null;
        Data.isAdmin = false;
        Data.pushToken = null;
        Bus.removeSticky(ActivityTransfers.NewTransferEvent.class);
        // Sale and inventory rows are deleted in one transaction so the next test starts with
        // none; the instance is closed afterwards.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.delete(RealmSale.class);
            r.delete(RealmInventoryItem.class);
        });
        realm.close();
    }

    @After
    public void stopBackend() {
        // Newest first, as a back stack closes. An activity the app already finished may throw,
        // and that is ignored so the others still close and the backend still stops.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed by the app
            }
        }
        backend.stop();
        System.clearProperty(Network.SERVER_SETTING);
    }

    /** Runs the main looper until the condition holds: replies arrive on background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each pass, so one that already holds costs no wait.
        // Otherwise each pass runs main-looper tasks due within 50 ms, then sleeps 20 ms to let
        // background threads post, for up to ten seconds of wall time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final pass posted, so waitUntil(() -> true) just drains
        // the looper once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pickDateTime(Activity activity) {
        idle();
        // The pickers are found by the tags they are shown under, and their listeners are called
        // directly instead of tapping the calendar; the month argument is zero-based as in the
        // picker's API.
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePicker");
        date.getOnDateSetListener().onDateSet(date, 2025, 5, 3);
        idle();
        TimePickerDialog time = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePicker");
        // Hour and minute are passed directly, with a null view argument.
        time.getOnTimeSetListener().onTimeSet(null, 9, 7, 0);
        idle();
    }

    protected static void pickSuggestion(Activity activity, String text) {
        idle();
        // The field is read straight from the dialog fragment, so the model picker must already be
        // shown under this tag.
        AutoCompleteTextView field = ((DialogSelectModel_) activity.getFragmentManager().findFragmentByTag("DialogSelectModel")).autocompleteModel;
        field.setText(text);
        // Suggestions load in the background, so this waits until the adapter's first item starts
        // with the typed text (case-sensitive), then opens the drop-down and clicks row 0.
        waitUntil(() -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().startsWith(text));
        field.showDropDown();
        idle();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        idle();
    }

    /**
     * Clicks OK on the latest dialog; if that dialog is not an AlertDialog, the cast fails.
     */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is recorded
        // before the looper runs so teardown can still reach it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // opened once; login only peeks, so this call still finds it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the login screen and waits until the stores, models, seasons and brands have loaded. */
    protected ActivityLogin_ openLogin() {
        ActivityLogin_ login = start(ActivityLogin_.class, new Intent());
        // startBackend nulls these four lists, so the wait lasts until the login screen's own
        // loads from this backend arrive.
        waitUntil(() -> Data.stores != null && Data.modelsNames != null && Data.seasons != null && Data.marques != null);
        return login;
    }

    protected static void type(ActivityLogin login, String code) {
        for (char figure : code.toCharArray()) {
            // Each character clicks the keypad view tagged with it; a character with no such view
            // gives null and throws.
            login.keypad.findViewWithTag(String.valueOf(figure)).performClick();
        }
    }

    /** Logs in to the first store (Boutique Limoges) and opens the screen the app goes to. */
    protected <T extends Activity> T login(String code) {
        ActivityLogin_ login = openLogin();
        type(login, code);
        // peek leaves the intent queued for startNext.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return startNext(login);
    }

    /** The texts of the dialog shown last, "" when none is. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing is checked to give "" instead of
        // its old texts.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The texts shown under a view, one a line. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Views that are not visible are skipped along with all their children. TextView
        // subclasses such as buttons and edit fields count as text, collected depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    protected JSONObject user(String code) {
        // Scans the backend's users array for an exact code match; the first match is returned,
        // and no match fails the test.
        for (int i = 0; i < backend.db.optJSONArray("users").length(); i++) {
            JSONObject user = backend.db.optJSONArray("users").optJSONObject(i);
            if (user.optString("code").equals(code)) return user;
        }
        throw new AssertionError("no user " + code);
    }
}
