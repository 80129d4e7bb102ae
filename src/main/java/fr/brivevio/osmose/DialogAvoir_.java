/*
 * Adds view binding to the credit-note dialog fragment: onCreate registers the fragment on its own
 * notifier, onCreateView keeps the root view, and onViewCreated fires the notifier. That call runs
 * onViewChanged, which looks up the two text fields and wires three clickable views to
 * focusOnCustomer, focusOnAmount and validateAvoir. onDestroyView drops every reference it set.
 * Instances come from builder(), which hands the builder's argument bundle to the new fragment.
 */
package fr.brivevio.osmose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogAvoir_
    extends DialogAvoir
    implements HasViews, OnViewChangedListener
{

    /**
     * This fragment's own notifier: init_ registers the fragment on it, and onViewCreated fires it
     * for this fragment's root view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ goes to whichever notifier is current, so this one is
        // swapped in first. The previous one is put back after super.onCreate, which leaves any
        // outer registration as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has stored a root and again after onDestroyView, so any
        // lookup made outside that window gives null.
        return ((contentView_ == null) ? null :((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root from the superclass wins, and dialog_avoir is inflated only when it returns null.
        // attachToRoot is false, so the container only supplies layout parameters.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.dialog_avoir, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and both fields lets the old view tree go; onViewChanged sets them
        // again for the next view.
        this.contentView_ = null;
        this.editCustomer = null;
        this.editAmount = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // A missing id leaves the field null, and the casts expect these ids to be EditTexts.
        editCustomer = ((EditText) hasViews.internalFindViewById(R.id.editCustomer));
        editAmount = ((EditText) hasViews.internalFindViewById(R.id.editAmount));
        View view_customerBlock = hasViews.internalFindViewById(R.id.customerBlock);
        View view_amountBlock = hasViews.internalFindViewById(R.id.amountBlock);
        View view_btnValidateAvoir = hasViews.internalFindViewById(R.id.btnValidateAvoir);
        // Each click listener is set only when its view is found, so a layout without one of these
        // ids still binds the rest.
        if (view_customerBlock!= null) {
            view_customerBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAvoir_.this.focusOnCustomer();
                }

            }
            );
        }
        if (view_amountBlock!= null) {
            view_amountBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAvoir_.this.focusOnAmount();
                }

            }
            );
        }
        if (view_btnValidateAvoir!= null) {
            view_btnValidateAvoir.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAvoir_.this.validateAvoir();
                }

            }
            );
        }
        // DialogAvoir has no @AfterViews method.
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogAvoir>
    {


        @Override
        public DialogAvoir build() {
            DialogAvoir_ fragment_ = new DialogAvoir_();
            // args is the bundle the FragmentBuilder base fills; this builder adds no setters of
            // its own.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
