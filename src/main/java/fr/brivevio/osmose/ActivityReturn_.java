/*
 * Binds the return screen to its base class ActivityReturn. onCreate installs this activity's
 * notifier as the current one while registration and the base onCreate run, then inflates the
 * layout. The setContentView call fires onViewChanged, which binds the model, size, reason and
 * remark fields. It also wires each input area's click to a focus method of the base class and the
 * validate button to validateReturn, and ends by calling init(). IntentBuilder_ starts the screen
 * from a context, a platform fragment or a support fragment. No extras are read.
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
import android.widget.EditText;
import android.widget.Spinner;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityReturn_ extends ActivityReturn
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; the setContentView overrides fire it so onViewChanged runs
     * against this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is kept and put back after the base onCreate, so the
        // registration in init_ lands on this activity's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate, so the view fields are null while the base
        // onCreate runs.
        setContentView(R.layout.activity_return);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * This screen reads no Intent extras, so the only setup needed before the base onCreate is to
     * register for view binding.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload fires the notifier after setting content, so calling any of them again
     * rebinds the fields and reruns init().
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Entry points for starting this screen; each returns a builder bound to the caller.
     */
    public static ActivityReturn_.IntentBuilder_ intent(Context context) {
        return new ActivityReturn_.IntentBuilder_(context);
    }

    public static ActivityReturn_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityReturn_.IntentBuilder_(fragment);
    }

    public static ActivityReturn_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityReturn_.IntentBuilder_(supportFragment);
    }

    /**
     * Fields for ids absent from the layout stay null, and the null checks below then skip their
     * listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        autocompleteModel = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.autocompleteModel));
        spinnerSizes = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSizes));
        spinnerReasons = ((Spinner) hasViews.internalFindViewById(R.id.spinnerReasons));
        editRemark = ((EditText) hasViews.internalFindViewById(R.id.editRemark));
        // The size, reason and remark containers and the validate view are needed only for their
        // click listeners, so they are kept local.
        View view_layoutSize = hasViews.internalFindViewById(R.id.layoutSize);
        View view_layoutReason = hasViews.internalFindViewById(R.id.layoutReason);
        View view_layoutRemark = hasViews.internalFindViewById(R.id.layoutRemark);
        View view_validate = hasViews.internalFindViewById(R.id.validate);
        if (autocompleteModel!= null) {
            // A tap on the autocomplete field goes to focusOnModel, in addition to the focus the
            // field takes itself.
            autocompleteModel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReturn_.this.focusOnModel();
                }

            }
            );
        }
        if (view_layoutSize!= null) {
            view_layoutSize.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReturn_.this.focusOnSize();
                }

            }
            );
        }
        if (view_layoutReason!= null) {
            view_layoutReason.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReturn_.this.focusOnReason();
                }

            }
            );
        }
        if (view_layoutRemark!= null) {
            view_layoutRemark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReturn_.this.focusOnRemark();
                }

            }
            );
        }
        if (view_validate!= null) {
            view_validate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReturn_.this.validateReturn();
                }

            }
            );
        }
        // Called last, so init() runs with all fields bound and all listeners attached.
        init();
    }

    /**
     * The constructor sets at most one of the fragment fields, and that field decides where the
     * result is delivered.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReturn_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReturn_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityReturn_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityReturn_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Dispatch order is support fragment, then platform fragment, then Activity context. Only
         * the support-fragment call omits lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the screen
                        // is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
