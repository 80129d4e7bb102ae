/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash reporting service's SDK: a plain
 * stand-in that lets the app start; nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
