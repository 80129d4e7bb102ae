/*
 * Concrete subclass that only keeps a Context: init_ does nothing, so getInstance_ and rebind just
 * store it, and the parent class has only static members.
 */
package fr.brivevio.osmose;

import android.content.Context;

public final class AdapterReceiptOfGoods_
    extends AdapterReceiptOfGoods
{

    private Context context_;

    private AdapterReceiptOfGoods_(Context context) {
        context_ = context;
        init_();
    }

    public static AdapterReceiptOfGoods_ getInstance_(Context context) {
        return new AdapterReceiptOfGoods_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
