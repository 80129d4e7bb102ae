/*
 * Sets up the process at start: crash reporting, the default Realm configuration, the saved push
 * token and OneSignal. A subscription observer keeps Data.pushToken and the "prefs" copy in step.
 * A notification handler turns incoming notifications into sticky NewTransferEvent posts on Bus.
 */
package fr.brivevio.osmose;

import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.json.JSONObject;

public class OsmoseApplication extends MultiDexApplication
{

	@Override
	public void onCreate()
	{
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		Realm.init(this);

		// When the stored schema does not match version 3, the database is deleted rather than
		// migrated.
		RealmConfiguration config = new RealmConfiguration.Builder()
				.schemaVersion(3)
				.deleteRealmIfMigrationNeeded()
				.build();

		Realm.setDefaultConfiguration(config);

		SharedPreferences prefs = getSharedPreferences("prefs", 0);
		// Loads the last saved token so it is available before OneSignal reports a subscription.
		Data.pushToken = prefs.getString("pushtoken", null);

		OneSignal.startInit(this)
			.setNotificationReceivedHandler(notificationReceivedHandler)
			.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
			.init();

		OneSignal.addSubscriptionObserver(subscriptionObserver);
	}

	private OSSubscriptionObserver subscriptionObserver = stateChanges ->
	{
		// Only subscribed states store a token; an unsubscribe leaves the previous one in place.
		if (stateChanges.getTo().getSubscribed())
		{
			Data.pushToken = stateChanges.getTo().getUserId();

			SharedPreferences.Editor editor = getSharedPreferences("prefs", 0).edit();
			editor.putString("pushtoken", Data.pushToken);
			editor.apply();
		}
	};

	private OneSignal.NotificationReceivedHandler notificationReceivedHandler = notification ->
	{
		JSONObject data = notification.payload.additionalData;
		// optString returns "" for a missing key, so a payload without "action", or without any
		// additional data, still posts the event below.
		String action = data == null ? "" : data.optString("action");

		Log.msg("action?", action);

		// Any action other than "new_reservation", including the empty one, posts the event.
		if (!action.equals("new_reservation"))
		{
			// send a global event on transfer, something new happened
			Bus.postSticky(new ActivityTransfers.NewTransferEvent(data));
		}
	};


}
