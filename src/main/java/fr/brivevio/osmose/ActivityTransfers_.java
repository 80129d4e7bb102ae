/*
 * Binds the transfers screen to its base class ActivityTransfers, which shows one list of
 * transfers to send and one of transfers to receive. Before the base onCreate runs, init_ fetches
 * both adapters and registers for view binding. After the base onCreate, setContentView fires
 * onViewChanged, which binds the two switches, the two lists and the two flippers. It wires the
 * two validate buttons and the row taps and long presses to the base class's methods, then calls
 * init(). IntentBuilder_ starts the screen from a context, a platform fragment or a support
 * fragment.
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

public final class ActivityTransfers_ extends ActivityTransfers
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance and fired by the setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is saved here and restored after the base onCreate, so the
        // registration in init_ goes to this activity's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, so the view fields stay null until this
        // point.
        setContentView(R.layout.activity_transfers);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Both adapters exist before the base onCreate, so the base class can use them there as well
     * as in init().
     */
    private void init_(Bundle savedInstanceState) {
        adapterTransfersToSend = AdapterTransfersToSend_.getInstance_(this);
        adapterTransfersToReceive = AdapterTransfersToReceive_.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload fires the notifier after setting content, so a repeated call rebinds every
     * field and reruns init().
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
    public static ActivityTransfers_.IntentBuilder_ intent(Context context) {
        return new ActivityTransfers_.IntentBuilder_(context);
    }

    public static ActivityTransfers_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityTransfers_.IntentBuilder_(fragment);
    }

    public static ActivityTransfers_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityTransfers_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields for ids missing from the layout stay null, and each listener below is attached
        // only when its view was found.
        stickySwitch1 = ((StickySwitch) hasViews.internalFindViewById(R.id.stickySwitch1));
        stickySwitch2 = ((StickySwitch) hasViews.internalFindViewById(R.id.stickySwitch2));
        listTransfersToSend = ((ListView) hasViews.internalFindViewById(R.id.listTransfersToSend));
        listTransfersToReceive = ((ListView) hasViews.internalFindViewById(R.id.listTransfersToReceive));
        switcher2 = ((ViewFlipper) hasViews.internalFindViewById(R.id.switcher2));
        switcher3 = ((ViewFlipper) hasViews.internalFindViewById(R.id.switcher3));
        // The two validate buttons are used only for their click listeners, so they are not kept
        // in fields.
        View view_buttonValidateSent = hasViews.internalFindViewById(R.id.buttonValidateSent);
        View view_buttonValidateReceived = hasViews.internalFindViewById(R.id.buttonValidateReceived);
        if (view_buttonValidateSent!= null) {
            view_buttonValidateSent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityTransfers_.this.validateSent();
                }

            }
            );
        }
        if (view_buttonValidateReceived!= null) {
            view_buttonValidateReceived.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityTransfers_.this.validateReceived();
                }

            }
            );
        }
        // A tap on a row of either list passes the row to showDetail. Rows are cast to JSONObject,
        // so both adapters have to return JSONObject items.
        if (listTransfersToReceive!= null) {
            listTransfersToReceive.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityTransfers_.this.showDetail(((JSONObject) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        if (listTransfersToSend!= null) {
            listTransfersToSend.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityTransfers_.this.showDetail(((JSONObject) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // A long press does something different on each list: on the receive list it calls
        // deleteTransfer, and on the send list it calls cancelTransfer.
        if (listTransfersToReceive!= null) {
            listTransfersToReceive.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityTransfers_.this.deleteTransfer(((JSONObject) parent.getAdapter().getItem(position)));
                    // Returning true consumes the long press, so the row's item-click listener,
                    // and with it showDetail, is not also fired.
                    return true;
                }

            }
            );
        }
        if (listTransfersToSend!= null) {
            listTransfersToSend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityTransfers_.this.cancelTransfer(((JSONObject) parent.getAdapter().getItem(position)));
                    return true;
                }

            }
            );
        }
        // Called last, so init() sees every bound field and every attached listener.
        init();
    }

    /**
     * The constructor sets at most one of the fragment fields, and that field decides which object
     * receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityTransfers_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityTransfers_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityTransfers_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityTransfers_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Dispatch order is support fragment, then platform fragment, then Activity context, and
         * the result goes back to whichever started it. The support-fragment call omits
         * lastOptions.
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
                        // A context that is not an Activity cannot take a result, so the screen is
                        // started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
