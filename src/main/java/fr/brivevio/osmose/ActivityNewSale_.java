/*
 * Runs the new-sale form: it creates the Settings_ preferences, inflates activity_new_sale, binds
 * the model autocomplete, size spinner, quantity NumberPicker and date text, and sends taps on the
 * model, size, date and validate areas to the base class. onCreate installs this instance's
 * OnViewChangedNotifier while init_ registers the activity, then restores the previous one once
 * the base onCreate returns. The notifier is then fired by setContentView, and onViewChanged binds
 * the fields, attaches the click listeners and calls init(). IntentBuilder_ launches the form from
 * a Context or a fragment.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.travijuu.numberpicker.library.NumberPicker;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityNewSale_ extends ActivityNewSale
    implements HasViews, OnViewChangedListener
{

    /**
     * Each setContentView overload fires this notifier; this activity is its only listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier here makes the registration in init_ go to this instance's own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // prefs exists before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding, and init(), come after the base class's onCreate has run.
        setContentView(R.layout.activity_new_sale);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Generic view lookup used by onViewChanged; the requested type is the one cast at the
        // assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // A new Settings_ is built on each creation, bound to this activity.
        prefs = new Settings_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A second call to any overload rebinds the fields and runs init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a fresh builder aimed at this class.
     */
    public static ActivityNewSale_.IntentBuilder_ intent(Context context) {
        return new ActivityNewSale_.IntentBuilder_(context);
    }

    public static ActivityNewSale_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityNewSale_.IntentBuilder_(fragment);
    }

    public static ActivityNewSale_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityNewSale_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts fail if the layout uses other types for these ids; missing ids leave the fields
        // null.
        autocompleteModel = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.autocompleteModel));
        spinnerSizes = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSizes));
        // The quantity picker comes from the numberpicker library, so the numberPicker id must
        // hold that class.
        numberPicker = ((NumberPicker) hasViews.internalFindViewById(R.id.numberPicker));
        txtDate = ((TextView) hasViews.internalFindViewById(R.id.txtDate));
        // These four views are only clicked, so they stay local instead of being stored in fields.
        View view_autoCompleteModel = hasViews.internalFindViewById(R.id.autoCompleteModel);
        View view_compositeSize = hasViews.internalFindViewById(R.id.compositeSize);
        View view_compositeDate = hasViews.internalFindViewById(R.id.compositeDate);
        View view_btnValidate = hasViews.internalFindViewById(R.id.btnValidate);
        // No listener is set for a view the layout lacks, and that tap then does nothing.
        if (view_autoCompleteModel!= null) {
            view_autoCompleteModel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewSale_.this.focusOnModel();
                }

            }
            );
        }
        if (view_compositeSize!= null) {
            view_compositeSize.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityNewSale_.this.focusOnSize();
                }

            }
            );
        }
        if (view_compositeDate!= null) {
            view_compositeDate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The date area opens the base class's date picker; txtDate is bound
                    // separately above.
                    ActivityNewSale_.this.openDatepicker();
                }

            }
            );
        }
        if (view_btnValidate!= null) {
            view_btnValidate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Validation goes through the base class's validateSale.
                    ActivityNewSale_.this.validateSale();
                }

            }
            );
        }
        // init() runs after all the fields and listeners are in place.
        init();
    }

    /**
     * Starts the form, sending results back to the fragment or activity that launched it when
     * possible.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityNewSale_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNewSale_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment, which must be attached when the builder is
            // made.
            super(fragment.getActivity(), ActivityNewSale_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityNewSale_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // lastOptions are left out on this path only.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter wraps the builder's context, which for fragments is their activity.
            return new PostActivityStarter(context);
        }

    }

}
