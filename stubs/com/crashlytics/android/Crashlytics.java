/*
 * Stand-in for Crashlytics, the crash reporting service's kit (see io.fabric.sdk.android.Fabric in
 * stubs/): a plain stand-in that lets the app start.
 */
package com.crashlytics.android;

public class Crashlytics {
}
