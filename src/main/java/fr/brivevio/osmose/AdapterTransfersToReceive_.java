/*
 * Subclass built only through getInstance_, which fills the inflater from the given Context;
 * rebind swaps the Context and reloads the inflater, so rows inflated afterwards come from the new
 * Context.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.view.LayoutInflater;

public final class AdapterTransfersToReceive_
    extends fr.brivevio.osmose.AdapterTransfersToReceive {

  private Context context_;

  private AdapterTransfersToReceive_(Context context) {
    context_ = context;
    init_();
  }

  public static AdapterTransfersToReceive_ getInstance_(Context context) {
    return new AdapterTransfersToReceive_(context);
  }

  private void init_() {
    inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
