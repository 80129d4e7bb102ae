/*
 * Runs the model screen: it builds the shoes and stores adapters, reads the model and size extras
 * from the launching Intent, inflates activity_model and binds the grid, autocomplete, spinner,
 * switcher, store list, image and price views. init_ runs before the base onCreate with this
 * instance's OnViewChangedNotifier installed, so the adapters and extras are set before the base
 * code runs; the later setContentView fires that notifier, whose onViewChanged binds the views and
 * sets up the click handlers before calling init(). IntentBuilder_ adds model and size to the
 * Intent under the same keys that injectExtras_ reads, so a caller can pass both and then start
 * the screen.
 */
package fr.brivevio.osmose;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

public final class ActivityModel_ extends ActivityModel
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by the builder's model() and by injectExtras_, so the writer and the reader always
     * use the same key.
     */
    public static final String MODEL_EXTRA = "model";
    /**
     * Same pairing as MODEL_EXTRA, for size.
     */
    public static final String SIZE_EXTRA = "size";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier for the length of init_ and the base onCreate, so the
        // registration inside init_ attaches here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Adapters and extras are ready before super.onCreate, so the base onCreate can already
        // use model and size.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view binding and init() happen from this call, after the base onCreate has returned.
        setContentView(R.layout.activity_model);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Generic lookup for onViewChanged; a view of the wrong type only fails at the cast there.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        adapterShoes = AdapterShoes_.getInstance_(this);
        adapterStores = AdapterStores_.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the extras here, during onCreate, from whatever Intent launched the activity.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later content change rebinds the views and calls init() again.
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
     * Callers chain the extras on the returned builder, for example
     * intent(ctx).model("X").size("42").start().
     */
    public static ActivityModel_.IntentBuilder_ intent(Context context) {
        return new ActivityModel_.IntentBuilder_(context);
    }

    public static ActivityModel_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityModel_.IntentBuilder_(fragment);
    }

    public static ActivityModel_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityModel_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw if an id holds another view type; a missing id leaves that field null.
        gridShoes = ((GridView) hasViews.internalFindViewById(R.id.gridShoes));
        autocompleteModel = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.autocompleteModel));
        spinnerSizes = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSizes));
        viewSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.viewSwitcher));
        listStores = ((ListView) hasViews.internalFindViewById(R.id.listStores));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        txtPrice = ((TextView) hasViews.internalFindViewById(R.id.txtPrice));
        // autoCompleteModel and autocompleteModel are different ids: the first is only clicked,
        // the second is the stored field.
        View view_autoCompleteModel = hasViews.internalFindViewById(R.id.autoCompleteModel);
        View view_compositeSize = hasViews.internalFindViewById(R.id.compositeSize);
        View view_btnSearch = hasViews.internalFindViewById(R.id.btnSearch);
        // Each listener is set only if its view was found in the layout.
        if (view_autoCompleteModel!= null) {
            view_autoCompleteModel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityModel_.this.focusOnModel();
                }

            }
            );
        }
        if (view_compositeSize!= null) {
            view_compositeSize.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityModel_.this.focusOnSize();
                }

            }
            );
        }
        if (view_btnSearch!= null) {
            view_btnSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityModel_.this.search();
                }

            }
            );
        }
        if (listStores!= null) {
            listStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Store list items must be JSONObject instances, or this cast fails when a row
                    // is tapped.
                    ActivityModel_.this.selectStore(((JSONObject) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        if (gridShoes!= null) {
            gridShoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid items go through the same JSONObject cast, so the shoes adapter must
                    // return JSONObject from getItem.
                    ActivityModel_.this.openReservation(((JSONObject) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // init() runs after the fields, the listeners and the extras read during onCreate are all
        // set.
        init();
    }

    private void injectExtras_() {
        // With no extras at all, model and size keep the values they already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A key is read only if present, so an Intent that has a size but no model leaves
            // model unchanged; a key put with a null value is present and sets the field to null.
            if (extras_.containsKey(MODEL_EXTRA)) {
                model = extras_.getString(MODEL_EXTRA);
            }
            if (extras_.containsKey(SIZE_EXTRA)) {
                size = extras_.getString(SIZE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Updates the Intent that getIntent returns before the extras are read from it.
        super.setIntent(newIntent);
        // A new intent carries new extras, so they are read again.
        injectExtras_();
    }

    /**
     * Builds Intents for this activity, with typed setters for the two extras it reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityModel_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityModel_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment has to be attached.
            super(fragment.getActivity(), ActivityModel_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityModel_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Options are not passed on the support fragment path.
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

        public ActivityModel_.IntentBuilder_ model(String model) {
            // Puts the value under MODEL_EXTRA and returns the builder for chaining; on creation
            // injectExtras_ copies it into model.
            return super.extra(MODEL_EXTRA, model);
        }

        public ActivityModel_.IntentBuilder_ size(String size) {
            // Stored under SIZE_EXTRA and copied into size by injectExtras_.
            return super.extra(SIZE_EXTRA, size);
        }

    }

}
