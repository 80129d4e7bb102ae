/*
 * Stand-in for OneSignal's OSNotification (see OneSignal in this folder).
 */
package com.onesignal;

public class OSNotification {

    public final OSNotificationPayload payload = new OSNotificationPayload();
}
