/*
 * Stand-in for OneSignal's OSNotificationPayload (see OneSignal in this folder).
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
