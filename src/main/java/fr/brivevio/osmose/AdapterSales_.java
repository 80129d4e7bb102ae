/*
 * Concrete subclass that fills the inherited inflater from the Context's layout inflater service.
 * getInstance_ creates a new one on each call, and rebind replaces the Context and fetches the
 * inflater again.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.view.LayoutInflater;

public final class AdapterSales_
    extends AdapterSales
{

    private Context context_;

    private AdapterSales_(Context context) {
        context_ = context;
        init_();
    }

    public static AdapterSales_ getInstance_(Context context) {
        return new AdapterSales_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
