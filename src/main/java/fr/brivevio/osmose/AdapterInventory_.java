/*
 * Keeps the Context passed to getInstance_ or rebind; init_ has nothing to fill, since
 * AdapterInventory declares no injected fields.
 */
package fr.brivevio.osmose;

import android.content.Context;

public final class AdapterInventory_
        extends AdapterInventory {

    private Context context_;

    private AdapterInventory_(Context context) {
        this.context_ = context;
        init_();
    }

    public static AdapterInventory_ getInstance_(Context context) {
        return new AdapterInventory_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }
}
