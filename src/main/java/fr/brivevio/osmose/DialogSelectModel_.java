/*
 * Binds the model picker dialog fragment: builder() collects season and marque into an argument
 * bundle, and onCreate copies them into fields before the superclass runs. After onViewCreated,
 * the notifier calls onViewChanged, which finds the autocomplete field and then calls init().
 * onDestroyView drops the root and the field, and lookups return null while no root is held.
 */
package fr.brivevio.osmose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogSelectModel_
    extends DialogSelectModel
    implements HasViews, OnViewChangedListener
{

    /**
     * These bundle keys are shared by the builder setters and injectFragmentArguments_, so both
     * sides use the same entries.
     */
    public static final String SEASON_ARG = "season";
    public static final String MARQUE_ARG = "marque";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped so that the registration in init_ lands on this fragment's notifier, then
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The arguments are read before super.onCreate, so season and marque are set for init().
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null :((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's root wins, and dialog_select_model is inflated only when that root is
        // null.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.dialog_select_model, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        this.autocompleteModel = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init() runs only after the field has been looked up, and it runs again for each new view
        // the fragment creates.
        autocompleteModel = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.autocompleteModel));
        init();
    }

    private void injectFragmentArguments_() {
        // With no bundle at all, season and marque keep whatever values they already had.
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A key left out keeps its field null, which init() reads as "no filter".
            if (args_.containsKey(SEASON_ARG)) {
                season = args_.getString(SEASON_ARG);
            }
            if (args_.containsKey(MARQUE_ARG)) {
                marque = args_.getString(MARQUE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogSelectModel>
    {


        @Override
        public DialogSelectModel build() {
            DialogSelectModel_ fragment_ = new DialogSelectModel_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder so calls chain, e.g.
         * builder().season(s).marque(m).build(). A null string still stores the key, so the field
         * is then set to null.
         */
        public FragmentBuilder_ season(String season) {
            args.putString(SEASON_ARG, season);
            return this;
        }

        public FragmentBuilder_ marque(String marque) {
            args.putString(MARQUE_ARG, marque);
            return this;
        }

    }

}
