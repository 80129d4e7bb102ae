/*
 * Stand-in for OneSignal's OSSubscriptionObserver (see OneSignal in this folder).
 */
package com.onesignal;

public interface OSSubscriptionObserver {

    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
