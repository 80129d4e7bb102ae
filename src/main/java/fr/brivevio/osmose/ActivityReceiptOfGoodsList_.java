/*
 * Shows the list of goods receipts: it builds the list adapter, inflates
 * activity_receipt_of_goods_list, binds the sticky switch, the view flipper and the list, and
 * opens the tapped receipt through the base class. onCreate installs this instance's
 * OnViewChangedNotifier while init_ registers the activity and restores the previous one after the
 * base onCreate. setContentView then fires that notifier, and onViewChanged binds the three views,
 * attaches the item listener and calls init(). IntentBuilder_ builds and starts Intents for this
 * activity.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

public final class ActivityReceiptOfGoodsList_ extends ActivityReceiptOfGoodsList
    implements HasViews, OnViewChangedListener
{

    /**
     * This activity's only registration target; it fires on every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped so that init_ registers this activity with its own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The adapter is ready before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding and init() come from this call, after the base onCreate.
        setContentView(R.layout.activity_receipt_of_goods_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up by id; the cast happens at the assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The adapter comes from AdapterReceiptOfGoodsList_.getInstance_ with this activity as its
        // context.
        adapterReceiptOfGoodsList = AdapterReceiptOfGoodsList_.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Setting content again rebinds the views and runs init() again.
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
     * Callers start this screen through the returned builder.
     */
    public static ActivityReceiptOfGoodsList_.IntentBuilder_ intent(Context context) {
        return new ActivityReceiptOfGoodsList_.IntentBuilder_(context);
    }

    public static ActivityReceiptOfGoodsList_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityReceiptOfGoodsList_.IntentBuilder_(fragment);
    }

    public static ActivityReceiptOfGoodsList_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityReceiptOfGoodsList_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // StickySwitch comes from a library, so the stickySwitch id must hold that class or the
        // cast throws.
        stickySwitch = ((StickySwitch) hasViews.internalFindViewById(R.id.stickySwitch));
        flipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.flipper));
        listReceiptOfGoods = ((ListView) hasViews.internalFindViewById(R.id.listReceiptOfGoods));
        // The item listener is set only when the list exists in the layout.
        if (listReceiptOfGoods!= null) {
            listReceiptOfGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's getItem must return JSONObject, or a tap throws
                    // ClassCastException before goToReceiptOfGoods runs.
                    ActivityReceiptOfGoodsList_.this.goToReceiptOfGoods(((JSONObject) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // init() runs after the three fields and the list listener are set.
        init();
    }

    /**
     * Keeps at most one fragment, taken from the constructor used, to receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReceiptOfGoodsList_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReceiptOfGoodsList_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached.
            super(fragment.getActivity(), ActivityReceiptOfGoodsList_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityReceiptOfGoodsList_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support fragment path passes no options.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // Without an Activity no result can come back, so requestCode is not used
                        // and the screen is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a starter on the builder's context for any follow-up after the launch.
            return new PostActivityStarter(context);
        }

    }

}
