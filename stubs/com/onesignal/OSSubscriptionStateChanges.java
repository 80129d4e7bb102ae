/*
 * Stand-in for OneSignal's OSSubscriptionStateChanges (see OneSignal in this folder).
 */
package com.onesignal;

public class OSSubscriptionStateChanges {

    private final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState to) {
        this.to = to;
    }

    public OSSubscriptionState getTo() {
        return to;
    }
}
