/*
 * Subclass built only through getInstance_, which fills the inflater from the given Context;
 * rebind swaps the Context and fetches the inflater again, so rows inflated afterwards use it.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.view.LayoutInflater;

public final class AdapterStores_
    extends fr.brivevio.osmose.AdapterStores {

  private Context context_;

  private AdapterStores_(Context context) {
    context_ = context;
    init_();
  }

  public static AdapterStores_ getInstance_(Context context) {
    return new AdapterStores_(context);
  }

  private void init_() {
    inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
