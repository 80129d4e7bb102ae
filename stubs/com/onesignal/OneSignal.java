/*
 * Stand-in for the OneSignal push service SDK (com.onesignal). No push service reaches this
 * machine, so it also plays the service's part: notificationReceived hands a notification's data
 * to the registered handler, and subscriptionChanged reports a subscription to the observers.
 */
package com.onesignal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {

        private NotificationReceivedHandler notificationReceivedHandler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            notificationReceivedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
            handler = notificationReceivedHandler;
        }
    }

    private static NotificationReceivedHandler handler;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    /** The service's part: a notification with this additional data arrives. */
    public static void notificationReceived(JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload.additionalData = additionalData;
        if (handler != null) handler.notificationReceived(notification);
    }

    /** The service's part: the device's subscription changes. */
    public static void subscriptionChanged(boolean subscribed, String userId) {
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(new OSSubscriptionState(subscribed, userId));
        for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }
}
