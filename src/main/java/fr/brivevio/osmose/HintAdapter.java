/*
 * Adapter over a fixed array of texts whose reported count leaves out the last entry, so that
 * entry stays in the array but is never counted among the listed items.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.widget.ArrayAdapter;

public class HintAdapter extends ArrayAdapter<CharSequence> {
	public HintAdapter(Context context, int layoutId, CharSequence[] texts) {
		super(context, layoutId, texts);
	}

	public static HintAdapter createFromResource(Context context, int stringArrayId, int layoutId) {
		CharSequence[] texts = context.getResources().getTextArray(stringArrayId);
		return new HintAdapter(context, layoutId, texts);
	}

	public static HintAdapter createFromResource(Context context, String[] items, int layoutId) {
		return new HintAdapter(context, layoutId, items);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Four texts give a count of three; an empty array keeps zero instead of dropping to minus
		// one.
		return count > 0 ? count - 1 : count;
	}
}
