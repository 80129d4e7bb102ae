package fr.brivevio.osmose;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Suggestions of an AutoCompleteTextView, one row of the given layout per item.
 */
public class AutocompleteAdapter<T> extends ArrayAdapter<T> {

    public AutocompleteAdapter(Context context, int layoutId, T[] items) {
        super(context, layoutId, items);
    }
}
