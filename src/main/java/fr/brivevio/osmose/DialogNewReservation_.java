/*
 * Subclass of DialogNewReservation that carries out the wiring its annotations describe. It copies
 * fragment arguments into model, size and storeName, inflates the dialog_new_reservation layout,
 * looks up each annotated view, attaches the click handlers and then calls init. The order is
 * onCreate, which registers this as a view listener and injects arguments, then onCreateView,
 * which keeps the root view, then onViewCreated, which triggers onViewChanged to bind everything.
 * onDestroyView drops the view references, and FragmentBuilder_ creates instances with their
 * arguments in a Bundle.
 */
package fr.brivevio.osmose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogNewReservation_
  extends DialogNewReservation
  implements HasViews, OnViewChangedListener
{

  public static final String MODEL_ARG = "model";
  public static final String SIZE_ARG = "size";
  public static final String STORE_NAME_ARG = "storeName";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's own notifier while init_ runs, so registerOnViewChangedListener
    // attaches to it, then restores whatever notifier was active before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups then yield null fields
    // and skipped listeners.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view from super takes priority; the layout is inflated only when super returned none, with
    // attachToRoot false because the fragment manager adds the view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.dialog_new_reservation, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared after super so the base class still has its views during its own teardown;
    // afterwards every bound field reads null until the next onViewChanged.
    contentView_ = null;
    txtModel = null;
    txtSize = null;
    txtDate = null;
    spinnerStores = null;
    editName = null;
    editPhone = null;
    editEmail = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged only once contentView_ exists, so internalFindViewById can find the
    // children.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each cast assumes the id names a view of that type in the layout; an id not found leaves the
    // field null.
    txtModel = ((TextView) hasViews.internalFindViewById(R.id.txtModel));
    txtSize = ((TextView) hasViews.internalFindViewById(R.id.txtSize));
    txtDate = ((TextView) hasViews.internalFindViewById(R.id.txtDate));
    spinnerStores = ((Spinner) hasViews.internalFindViewById(R.id.spinnerStores));
    editName = ((EditText) hasViews.internalFindViewById(R.id.editName));
    editPhone = ((EditText) hasViews.internalFindViewById(R.id.editPhone));
    editEmail = ((EditText) hasViews.internalFindViewById(R.id.editEmail));
    View view_storeBlock = hasViews.internalFindViewById(R.id.storeBlock);
    View view_nameBlock = hasViews.internalFindViewById(R.id.nameBlock);
    View view_phoneBlock = hasViews.internalFindViewById(R.id.phoneBlock);
    View view_emailBlock = hasViews.internalFindViewById(R.id.emailBlock);
    View view_btnTransfer = hasViews.internalFindViewById(R.id.btnTransfer);
    View view_btnCancel = hasViews.internalFindViewById(R.id.btnCancel);
    // Each null check lets binding continue when a block is absent from the layout; that handler
    // is then just not attached.
    if (view_storeBlock!= null) {
      view_storeBlock.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogNewReservation_.this.focusOnStore();
        }

      })
      ;
    }
    if (view_nameBlock!= null) {
      view_nameBlock.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogNewReservation_.this.focusOnName();
        }

      })
      ;
    }
    if (view_phoneBlock!= null) {
      view_phoneBlock.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogNewReservation_.this.focusOnPhone();
        }

      })
      ;
    }
    if (view_emailBlock!= null) {
      view_emailBlock.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogNewReservation_.this.focusOnEmail();
        }

      })
      ;
    }
    if (view_btnTransfer!= null) {
      view_btnTransfer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogNewReservation_.this.makeTransfer();
        }

      })
      ;
    }
    if (view_btnCancel!= null) {
      view_btnCancel.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          DialogNewReservation_.this.cancel();
        }

      })
      ;
    }
    // Called last, once every field and listener is set, because init reads the bound views.
    init();
  }

  private void injectFragmentArguments_() {
    // Keys absent from the Bundle leave the fields unchanged, null for a fresh instance; a key
    // present with a null value sets the field to null.
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey(MODEL_ARG)) {
        model = args_.getString(MODEL_ARG);
      }
      if (args_.containsKey(SIZE_ARG)) {
        size = args_.getString(SIZE_ARG);
      }
      if (args_.containsKey(STORE_NAME_ARG)) {
        storeName = args_.getString(STORE_NAME_ARG);
      }
    }
  }

  /**
   * Example: builder().model(m).size(s).storeName(n).build() returns a DialogNewReservation_ whose
   * Bundle holds the three keys, which injectFragmentArguments_ reads back in onCreate.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, DialogNewReservation>
  {


    @Override
    public DialogNewReservation build() {
      DialogNewReservation_ fragment_ = new DialogNewReservation_();
      // Arguments are set before the fragment is attached, as setArguments requires, and the
      // platform keeps them across recreation.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ model(String model) {
      args.putString(MODEL_ARG, model);
      return this;
    }

    public FragmentBuilder_ size(String size) {
      args.putString(SIZE_ARG, size);
      return this;
    }

    public FragmentBuilder_ storeName(String storeName) {
      args.putString(STORE_NAME_ARG, storeName);
      return this;
    }

  }

}
