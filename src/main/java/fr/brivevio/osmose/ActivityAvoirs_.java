/*
 * Sets up the customer-credit screen: it builds the adapter, inflates activity_avoirs, binds its
 * views to the inherited fields, and sends clicks and editor actions to the base class's methods.
 * onCreate swaps in this instance's OnViewChangedNotifier so that init_ registers this activity
 * with it, then restores the previous notifier. The later setContentView call makes that notifier
 * run onViewChanged, which binds the views and ends with init(). IntentBuilder_ builds an Intent
 * aimed at this class and starts it from a fragment, a support fragment, an Activity or a plain
 * Context.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

public final class ActivityAvoirs_ extends ActivityAvoirs
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this activity, registered during init_; each setContentView overload fires it, so
     * every content change re-runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the one it replaced, so
        // the registration done in init_ lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so adapterAvoirs is already set while the base class's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere do not reach this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the setContentView override, so views are bound and init()
        // runs only after the base class's onCreate has returned.
        setContentView(R.layout.activity_avoirs);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier look views up by id for onViewChanged; the result is cast to whatever
        // type the caller asks for.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Gets the adapter from AdapterAvoirs_.getInstance_ with this activity as the context.
        adapterAvoirs = AdapterAvoirs_.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set means calling any overload again rebinds every field
        // and calls init() once more.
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
     * Entry points for callers, such as intent(context).start(); each returns a new builder.
     */
    public static ActivityAvoirs_.IntentBuilder_ intent(Context context) {
        return new ActivityAvoirs_.IntentBuilder_(context);
    }

    public static ActivityAvoirs_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityAvoirs_.IntentBuilder_(fragment);
    }

    public static ActivityAvoirs_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityAvoirs_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the view with that id in the layout has another
        // type; a missing id leaves the field null.
        editCustomer = ((EditText) hasViews.internalFindViewById(R.id.editCustomer));
        listAvoirs = ((ListView) hasViews.internalFindViewById(R.id.listAvoirs));
        viewSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.viewSwitcher));
        View view_txtCustomer = hasViews.internalFindViewById(R.id.txtCustomer);
        View view_btnSearch = hasViews.internalFindViewById(R.id.btnSearch);
        // Listeners are attached only when the view exists, so a layout without txtCustomer or
        // btnSearch gives no crash and no handler.
        if (view_txtCustomer!= null) {
            view_txtCustomer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAvoirs_.this.focusOnCustomer();
                }

            }
            );
        }
        if (view_btnSearch!= null) {
            view_btnSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAvoirs_.this.search();
                }

            }
            );
        }
        if (listAvoirs!= null) {
            listAvoirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter has to return JSONObject items, or this cast fails on the click.
                    ActivityAvoirs_.this.selectAvoir(((JSONObject) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        if (editCustomer!= null) {
            editCustomer.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Every editor action is passed on with its actionId, and returning true
                    // consumes it whatever onSearchAction does, so the keyboard's default handling
                    // for that action does not run.
                    ActivityAvoirs_.this.onSearchAction(view, actionId);
                    return true;
                }

            }
            );
        }
        // init() comes after every field and listener is set, so it can use them all.
        init();
    }

    /**
     * Picks how to start the activity from which constructor was used; only one of the two
     * fragment fields is ever set.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAvoirs_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAvoirs_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment needs to be
            // attached when the builder is made.
            super(fragment.getActivity(), ActivityAvoirs_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAvoirs_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no options, so any options stored in lastOptions are not used
                // here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot get a result back, so
                        // requestCode is dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter wraps the builder's context; for fragment builders that is the
            // fragment's activity.
            return new PostActivityStarter(context);
        }

    }

}
