/*
 * Supplies the inflater field: the private constructor, reached through getInstance_, stores a
 * Context and fetches its layout inflater service, and rebind swaps the Context and fetches it
 * again.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.view.LayoutInflater;

public final class AdapterAvoirs_
        extends AdapterAvoirs {

    private Context context_;

    private AdapterAvoirs_(Context context) {
        this.context_ = context;
        init_();
    }

    public static AdapterAvoirs_ getInstance_(Context context) {
        return new AdapterAvoirs_(context);
    }

    private void init_() {
        this.inflater = ((LayoutInflater) this.context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }
}
