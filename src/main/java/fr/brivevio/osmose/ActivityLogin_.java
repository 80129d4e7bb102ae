/*
 * Shows the login screen: it creates the Settings_ preferences, inflates activity_login and binds
 * the view switcher, store spinner, password field and Keypad to the inherited fields before
 * calling init(). As in the other screens, onCreate installs this instance's OnViewChangedNotifier
 * while init_ registers the activity, restores the previous one, and then setContentView fires it
 * so onViewChanged does the binding. No click listeners are attached here, so any input handling
 * comes from init() or the views themselves. IntentBuilder_ starts this activity from a Context or
 * a fragment.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityLogin_ extends ActivityLogin
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; its only listener is this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ go to this activity's own notifier, not to a
        // notifier left current from elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // prefs is created before super.onCreate, so the base onCreate can read settings.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding and init() run only from here, after the base onCreate, so init() must not be
        // expected to run any earlier.
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through HasViews; the generic return type means a wrong type only
        // fails at the cast.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Settings_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Setting content again rebinds the four fields and runs init() again.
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
     * Returns a new builder aimed at this class; start() or startForResult launches it.
     */
    public static ActivityLogin_.IntentBuilder_ intent(Context context) {
        return new ActivityLogin_.IntentBuilder_(context);
    }

    public static ActivityLogin_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityLogin_.IntentBuilder_(fragment);
    }

    public static ActivityLogin_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityLogin_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast directly, so a view of another type with the same id throws, and a
        // missing one gives null.
        viewSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.viewSwitcher));
        spinnerStores = ((MaterialSpinner) hasViews.internalFindViewById(R.id.spinnerStores));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        // Keypad is this package's own view type, so the layout's keypad id has to hold that class
        // or a subclass.
        keypad = ((Keypad) hasViews.internalFindViewById(R.id.keypad));
        // init() runs last, with every bound field already set.
        init();
    }

    /**
     * Keeps the fragment the builder was made from so that results can be routed back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityLogin_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityLogin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context; it has to be attached at this point.
            super(fragment.getActivity(), ActivityLogin_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityLogin_.class);
            fragmentSupport_ = fragment;
        }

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
                        // Reached only for a non-Activity context; the Intent is started and
                        // requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter holds the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }

    }

}
