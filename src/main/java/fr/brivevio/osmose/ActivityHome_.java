/*
 * Subclass of ActivityHome that creates its preferences, binds the home screen's views and click
 * handlers once a layout is set, and offers a builder to launch this screen. onCreate makes its
 * own notifier current while init_ registers this activity as a listener on it, then restores the
 * previous notifier and sets the layout. Each setContentView override fires the notifier, which
 * calls onViewChanged to fill the view fields, attach listeners to views that exist, and finally
 * call init(). IntentBuilder_ picks how to start the activity based on whether it was built from a
 * support fragment, a platform fragment or a context.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityHome_ extends ActivityHome
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; it holds the listener added in init_ and is fired after every
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current is what lets registerOnViewChangedListener in init_ attach
        // to it; the returned notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefs is set and the listener registered before the
        // parent's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier swap is undone; the override below then
        // triggers onViewChanged.
        setContentView(R.layout.activity_home);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged through HasViews; findViewById gives null for an id not in
        // the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Settings_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the parent call means the views already exist when onViewChanged
        // searches them; setting a layout again rebinds fields and listeners and runs init()
        // again.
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

    public static ActivityHome_.IntentBuilder_ intent(Context context) {
        return new ActivityHome_.IntentBuilder_(context);
    }

    public static ActivityHome_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityHome_.IntentBuilder_(fragment);
    }

    public static ActivityHome_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityHome_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that view type; a different type throws
        // ClassCastException, while a missing id leaves the field null.
        autocompleteModel = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.autocompleteModel));
        spinnerSizes = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSizes));
        cardNewSale = ((CardView) hasViews.internalFindViewById(R.id.btnGoToNewSale));
        txtNewSale = ((TextView) hasViews.internalFindViewById(R.id.txtNewSale));
        txtNewSaleDate = ((TextView) hasViews.internalFindViewById(R.id.txtNewSaleDate));
        imgNewSale = ((ImageView) hasViews.internalFindViewById(R.id.imgNewSale));
        cardTransfers = ((CardView) hasViews.internalFindViewById(R.id.btnGoToTransfers));
        txtTransfers = ((TextView) hasViews.internalFindViewById(R.id.txtTransfers));
        // These views are only needed to attach click handlers, so they stay local instead of
        // becoming fields.
        View view_modelBlock = hasViews.internalFindViewById(R.id.modelBlock);
        View view_sizeBlock = hasViews.internalFindViewById(R.id.sizeBlock);
        View view_btnSearch = hasViews.internalFindViewById(R.id.btnSearch);
        View view_btnGoToSales = hasViews.internalFindViewById(R.id.btnGoToSales);
        View view_btnGoToReturn = hasViews.internalFindViewById(R.id.btnGoToReturn);
        View view_btnGoToAvoirs = hasViews.internalFindViewById(R.id.btnGoToAvoirs);
        View view_btnGoToReceiptOfGoodsList = hasViews.internalFindViewById(R.id.btnGoToReceiptOfGoodsList);
        View view_btnGoToInventory = hasViews.internalFindViewById(R.id.btnGoToInventory);
        // Every listener is guarded by a null check, so an id absent from the layout just gets no
        // handler.
        if (view_modelBlock!= null) {
            view_modelBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.focusOnModel();
                }

            }
            );
        }
        if (view_sizeBlock!= null) {
            view_sizeBlock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.focusOnSize();
                }

            }
            );
        }
        if (view_btnSearch!= null) {
            view_btnSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.search();
                }

            }
            );
        }
        // The card fields found above double as click targets, reusing the reference instead of a
        // second lookup.
        if (cardNewSale!= null) {
            cardNewSale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToNewSale();
                }

            }
            );
        }
        if (view_btnGoToSales!= null) {
            view_btnGoToSales.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToSales();
                }

            }
            );
        }
        if (view_btnGoToReturn!= null) {
            view_btnGoToReturn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToReturn();
                }

            }
            );
        }
        if (view_btnGoToAvoirs!= null) {
            view_btnGoToAvoirs.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToAvoirs();
                }

            }
            );
        }
        if (view_btnGoToReceiptOfGoodsList!= null) {
            view_btnGoToReceiptOfGoodsList.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToReceiptOfGoodsList();
                }

            }
            );
        }
        if (cardTransfers!= null) {
            cardTransfers.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToTransfers();
                }

            }
            );
        }
        if (view_btnGoToInventory!= null) {
            view_btnGoToInventory.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHome_.this.goToInventory();
                }

            }
            );
        }
        // Called last, so init() can rely on fields and listeners already being in place.
        init();
    }

    /**
     * Builds an intent aimed at ActivityHome_ and starts it from whichever caller it was created
     * with.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityHome_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both null means a plain
         * context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityHome_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment should be attached
            // when the builder is made.
            super(fragment.getActivity(), ActivityHome_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityHome_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, platform fragment, an Activity context, then
            // any other context; for a builder made from an Activity context both fragments are
            // null and the ActivityCompat branch runs.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Unlike the support fragment branch, this one passes lastOptions along.
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context for follow-up calls after launch.
            return new PostActivityStarter(context);
        }

    }

}
