/*
 * Subclass that performs the view and argument wiring declared by the annotations on
 * DialogExchange. onCreate reads the model and size arguments and registers this fragment for view
 * notifications. onCreateView supplies the dialog_exchange layout, and onViewCreated triggers
 * onViewChanged, which looks up the views, attaches the three click handlers and then calls init.
 * Instances must come from builder() or from this class, since a plain DialogExchange gets none of
 * this wiring.
 */
package fr.brivevio.osmose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogExchange_
    extends DialogExchange
    implements HasViews, OnViewChangedListener
{

    public static final String SIZE_ARG = "size";
    public static final String MODEL_ARG = "model";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ goes to whichever notifier is current, so this
        // notifier is swapped in for that call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return ((contentView_ == null) ? null :((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // The inherited onCreateView normally returns null, so the layout is inflated here
            // without attaching it to container.
            this.contentView_ = inflater.inflate(R.layout.dialog_exchange, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views; lookups then return null until a new view is
        // created.
        this.contentView_ = null;
        this.autocompleteModel = null;
        this.spinnerSizes = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        adapterShoes = AdapterShoes_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        autocompleteModel = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.autocompleteModel));
        spinnerSizes = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSizes));
        View view_modelBlock = hasViews.internalFindViewById(R.id.modelBlock);
        View view_sizeBlock = hasViews.internalFindViewById(R.id.sizeBlock);
        View view_btnValidateExchange = hasViews.internalFindViewById(R.id.btnValidateExchange);
        // A block missing from the layout is skipped rather than given a listener.
        if (view_modelBlock!= null) {
            view_modelBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogExchange_.this.focusOnModel();
                }

            }
            );
        }
        if (view_sizeBlock!= null) {
            view_sizeBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogExchange_.this.focusOnSize();
                }

            }
            );
        }
        if (view_btnValidateExchange!= null) {
            view_btnValidateExchange.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogExchange_.this.validateExchange();
                }

            }
            );
        }
        // init runs only after both views are assigned, since it configures them.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only keys present in the bundle overwrite the fields, so an absent size leaves size
            // null and no size is prefilled.
            if (args_.containsKey("model")) {
                model = args_.getString("model");
            }
            if (args_.containsKey("size")) {
                size = args_.getString("size");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogExchange>
    {


        @Override
        public DialogExchange build() {
            // Builds the wired subclass with the accumulated model and size arguments. Example:
            // builder().model("derby").build() yields arguments holding only model.
            DialogExchange_ fragment_ = new DialogExchange_();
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

    }

}
