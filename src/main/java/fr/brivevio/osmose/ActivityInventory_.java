/*
 * Runs the inventory screen: it creates the Settings_ preferences, inflates activity_inventory,
 * binds the scroll view, the two spinners, the inventory list and the validate button, and sends
 * clicks to the base class. Binding happens through this instance's OnViewChangedNotifier, which
 * onCreate installs while init_ registers the activity, and which setContentView fires to run
 * onViewChanged. onViewChanged ends by calling init() and then loadSavedItems, which this class
 * overrides so the base version runs on a BackgroundExecutor thread. IntentBuilder_ builds and
 * starts Intents for this activity.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityInventory_ extends ActivityInventory
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's registration in init_ and triggers onViewChanged from every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once the base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs already exists while the base class's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding, and init(), come after the base class's onCreate has run.
        setContentView(R.layout.activity_inventory);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives the notifier a generic view lookup; the cast to the requested type happens at the
        // assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // A new Settings_ wrapper is made for each activity instance, with this activity as its
        // context.
        prefs = new Settings_(this);
        // Registers with whichever notifier is current, which is this instance's because onCreate
        // swapped it in just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Because binding follows every content change, setting content again also calls init()
        // and starts another background loadSavedItems.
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
     * Static factories for launching this screen; the fragment versions use the fragment's
     * activity as the context.
     */
    public static ActivityInventory_.IntentBuilder_ intent(Context context) {
        return new ActivityInventory_.IntentBuilder_(context);
    }

    public static ActivityInventory_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityInventory_.IntentBuilder_(fragment);
    }

    public static ActivityInventory_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityInventory_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts throw if the layout uses other view types for these ids; a missing id leaves
        // the field null.
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        spinnerSeasons = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSeasons));
        spinnerMarques = ((Spinner) hasViews.internalFindViewById(R.id.spinnerMarques));
        listInventory = ((LinearLayout) hasViews.internalFindViewById(R.id.listInventory));
        btnValidate = ((View) hasViews.internalFindViewById(R.id.btnValidate));
        View view_addModel = hasViews.internalFindViewById(R.id.addModel);
        View view_spinnerSeasonsLayout = hasViews.internalFindViewById(R.id.spinnerSeasonsLayout);
        View view_spinnerMarquesLayout = hasViews.internalFindViewById(R.id.spinnerMarquesLayout);
        // Each listener is set only if its view exists, so a layout without one of these ids just
        // loses that click.
        if (view_addModel!= null) {
            view_addModel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInventory_.this.addModel();
                }

            }
            );
        }
        // btnValidate is a field, kept after binding, while the other clickable views are local
        // and not stored.
        if (btnValidate!= null) {
            btnValidate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInventory_.this.showPickers();
                }

            }
            );
        }
        if (view_spinnerSeasonsLayout!= null) {
            view_spinnerSeasonsLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInventory_.this.focusOnSeasons();
                }

            }
            );
        }
        if (view_spinnerMarquesLayout!= null) {
            view_spinnerMarquesLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInventory_.this.focusOnMarques();
                }

            }
            );
        }
        // loadSavedItems() returns at once: its body runs in the background.
        init();
        // Called after init(), so the background load starts only once the views are bound and
        // init() has returned.
        loadSavedItems();
    }

    @Override
    protected void loadSavedItems() {
        // Runs the base method on BackgroundExecutor's pool, not on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // super is bound to ActivityInventory, so the base class's body runs here and
                    // this override is not called again.
                    ActivityInventory_.super.loadSavedItems();
                } catch (final Throwable e) {
                    // A failure in the background thread goes to the default uncaught exception
                    // handler instead of disappearing with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds at most one fragment, set by the matching constructor; startForResult uses it to send
     * the result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityInventory_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityInventory_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityInventory_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityInventory_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of choice: support fragment, then platform fragment, then an Activity context with
         * ActivityCompat, and otherwise a plain start that returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // No options are passed on this path, unlike the platform fragment and Activity
                // paths.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context requestCode is not used, since no result can
                        // be delivered there.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
