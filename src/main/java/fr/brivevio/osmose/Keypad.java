package fr.brivevio.osmose;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * Three-column digit pad. Each key's tag is either "backspace" or the text appended when pressed.
 */
public class Keypad extends GridLayout {

	private final StringBuilder value = new StringBuilder();
	/**
	 * Always replaced in setAttributes; without the attribute the limit becomes Integer.MAX_VALUE.
	 */
	private int maxTotalFigure = 4;

	public Keypad(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener fields are already set here, because field initializers run right after
		// super() and before the rest of the constructor.
		init(context);
		setAttributes(attrs);
	}

	private void init(Context context) {
		inflate(context, R.layout.keypad, this);
		setColumnCount(3);
		setUseDefaultMargins(true);

		// Mettre à jour les touches du clavier avec un listener
		// par défaut.
		for (int i = 0; i < getChildCount(); ++i) {
			View key = getChildAt(i);
			// Every child needs a String tag; a null tag makes the switch throw
			// NullPointerException.
			String tag = (String) key.getTag();
			switch (tag) {
				case "backspace":
					key.setOnClickListener(deleteLastChar);
					break;
				default:
					key.setOnClickListener(appendFigure);
					break;
			}
		}
	}

	private void setAttributes(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.Keypad, 0, 0
		);

		try {
			maxTotalFigure = a.getInteger(R.styleable.Keypad_maxFigures, Integer.MAX_VALUE);
		} finally {
			// Recycled in finally so the TypedArray is released even if reading fails.
			a.recycle();
		}
	}

	/**
	 * Supprime le dernier caractère si la chaine existe.
	 */
	private final OnClickListener deleteLastChar = v -> {
		int length = value.length();
		// No event when there is nothing to delete.
		if (length != 0) {
			value.setLength(length - 1);
			postValueChangedEvent();
		}
	};

	/**
	 * Ajoute un chiffre et notifie les listeners.
	 */
	private final OnClickListener appendFigure = view -> {
		Log.msg("value.length()", value.length(), maxTotalFigure);
		if (value.length() < this.maxTotalFigure) {
			String figure = (String) view.getTag();
			value.append(figure);
			postValueChangedEvent();
		}
	};

	private void postValueChangedEvent() {
		Bus.post(new ValueChanged(value.toString()));
	}

	/**
	 * <p>Réécrit le texte actuellement saisie.
	 *
	 * <p>La totalité de la chaine est effacée lors de l'appel.
	 */
	public void setText(String text) {
		// Bypasses maxTotalFigure, and a null text appends "null".
		value.setLength(0);
		value.append(text);
		postValueChangedEvent();
	}

	/**
	 * Evénement lancé lors de la modification du nombre entré au clavier.
	 */
	public static class ValueChanged {
		public String newValue;

		public ValueChanged(String newValue) {
			this.newValue = newValue;
		}
	}
}
