/*
 * Binds the receipt-of-goods screen to its base class ActivityReceiptOfGoods. onCreate reads the
 * strReceiptOfGoods extra, runs the base onCreate and then inflates the layout. Each
 * setContentView call fires onViewChanged, which looks up the views, attaches click and
 * editor-action listeners that call the base class's methods, and finally calls init(). While
 * init_ and the base onCreate run, this activity's OnViewChangedNotifier is installed as the
 * current one, so listeners registered then are tied to this activity. IntentBuilder_ builds the
 * Intent that opens this screen, carrying the optional string extra, and starts it from a context,
 * a platform fragment or a support fragment.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityReceiptOfGoods_ extends ActivityReceiptOfGoods
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra key for the receipt string: the builder writes it and injectExtras_ reads it
     * back.
     */
    public static final String STR_RECEIPT_OF_GOODS_EXTRA = "strReceiptOfGoods";
    /**
     * Notifier owned by this instance; the setContentView overrides fire it, and it holds the
     * listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the current static notifier, which is restored on the next line,
        // so a registration made during init_ or the base onCreate lands on this activity's
        // notifier and on no other.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set only after the base onCreate, view fields stay null until this
        // call, and init() runs after the base onCreate has finished.
        setContentView(R.layout.activity_receipt_of_goods);
    }

    /**
     * HasViews lookup used by onViewChanged; the generic return lets each caller cast the view to
     * the type it expects.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before the base onCreate, so strReceiptOfGoods is already filled in when the base class
     * and init() read it.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView overload fires the notifier after the content is set, so a second call
     * rebinds every field and runs init() again.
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
    public static ActivityReceiptOfGoods_.IntentBuilder_ intent(Context context) {
        return new ActivityReceiptOfGoods_.IntentBuilder_(context);
    }

    public static ActivityReceiptOfGoods_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityReceiptOfGoods_.IntentBuilder_(fragment);
    }

    public static ActivityReceiptOfGoods_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityReceiptOfGoods_.IntentBuilder_(supportFragment);
    }

    /**
     * A view whose id is missing from the layout leaves its field null and gets no listener;
     * init() runs last, so it sees the bound fields and the attached listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        txtNumReservations = ((TextView) hasViews.internalFindViewById(R.id.txtNumReservations));
        txtNumReservations2 = ((TextView) hasViews.internalFindViewById(R.id.txtNumReservations2));
        flipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.flipper));
        editModel = ((EditText) hasViews.internalFindViewById(R.id.editModel));
        listReceiptOfGoods = ((LinearLayout) hasViews.internalFindViewById(R.id.listReceiptOfGoods));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        btnAddModel = ((View) hasViews.internalFindViewById(R.id.btnAddModel));
        btnValidate = ((View) hasViews.internalFindViewById(R.id.btnValidate));
        // These two buttons are only needed to attach listeners, so they stay local and are not
        // kept in fields.
        View view_btnFocusOnFilter = hasViews.internalFindViewById(R.id.btnFocusOnFilter);
        View view_btnClearFilter = hasViews.internalFindViewById(R.id.btnClearFilter);
        if (btnValidate!= null) {
            btnValidate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReceiptOfGoods_.this.showPickers();
                }

            }
            );
        }
        if (btnAddModel!= null) {
            btnAddModel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReceiptOfGoods_.this.addModel();
                }

            }
            );
        }
        if (view_btnFocusOnFilter!= null) {
            view_btnFocusOnFilter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReceiptOfGoods_.this.focusOnFilter();
                }

            }
            );
        }
        if (view_btnClearFilter!= null) {
            view_btnClearFilter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReceiptOfGoods_.this.clearFilter();
                }

            }
            );
        }
        if (editModel!= null) {
            editModel.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    ActivityReceiptOfGoods_.this.onFilter(view, actionId, event);
                    // Returning true consumes every editor action, whatever actionId is, so the
                    // TextView's default handling of the key never runs.
                    return true;
                }

            }
            );
        }
        init();
    }

    /**
     * With no extras, or no such key, strReceiptOfGoods keeps its previous value rather than being
     * reset to null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(STR_RECEIPT_OF_GOODS_EXTRA)) {
                strReceiptOfGoods = extras_.getString(STR_RECEIPT_OF_GOODS_EXTRA);
            }
        }
    }

    /**
     * An Intent that lacks the key leaves the value taken from the earlier Intent in place, since
     * injectExtras_ only writes when the key is present.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent carries new extras, so they are read again.
        injectExtras_();
    }

    /**
     * At most one of the two fragment fields is set, chosen by the constructor, and that choice
     * decides who receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReceiptOfGoods_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReceiptOfGoods_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityReceiptOfGoods_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityReceiptOfGoods_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment first, then from the platform fragment, then from an
         * Activity context; the result goes to whichever of these started it. A context that is
         * not an Activity falls back to startActivity, so requestCode is ignored there. The
         * support-fragment path does not pass lastOptions.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the string under STR_RECEIPT_OF_GOODS_EXTRA and returns this builder so calls can
         * be chained.
         */
        public ActivityReceiptOfGoods_.IntentBuilder_ strReceiptOfGoods(String strReceiptOfGoods) {
            return super.extra(STR_RECEIPT_OF_GOODS_EXTRA, strReceiptOfGoods);
        }

    }

}
