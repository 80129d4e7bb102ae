/*
 * Runs the application's onCreate with a push token saved in the "prefs" shared preferences. It
 * then checks that the token is loaded, that Realm has a default configuration and that a
 * new-transfer notification leaves a sticky event on the bus. Last, it logs in from the manifest's
 * launcher and checks that the backend records the saved token for that user.
 */
package fr.brivevio.osmose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OneSignal;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The application's start and the launcher. */
public class StartTest extends AppTestBase {

    @Test
    public void startSetsUpServicesAndTheLauncherLogsInWithTheSavedPushToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", 0).edit().putString("pushtoken", "saved-7").commit();
        Realm.setDefaultConfiguration(null);
        app.onCreate();

        assertEquals("saved-7", Data.pushToken);
        Realm.getDefaultInstance().close();
        OneSignal.notificationReceived(new JSONObject().put("action", "new_transfer"));
        assertNotNull(Bus.getSticky(ActivityTransfers.NewTransferEvent.class));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityLogin_.class.getName(), launch.getComponent().getClassName());
        ActivityLogin_ login = start(ActivityLogin_.class, launch);
        // Waits for all four reference lists to load before typing the code.
        waitUntil(() -> Data.stores != null && Data.modelsNames != null && Data.seasons != null && Data.marques != null);
        type(login, "2468");
        waitUntil(() -> "saved-7".equals(user("2468").optString("push_token")));
    }
}
