/*
 * Stand-in for the NumberPicker view library (com.travijuu.numberpicker): a value between a minus
 * and a plus button. It starts at 1 and stays at 1 or more.
 */
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each button passes its step (-1 or +1) to setValue, which keeps the value at 1 or more, with no
 * upper bound, and shows it.
 */
public class NumberPicker extends LinearLayout {

    private final TextView txtValue;
    private int value = 1;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addButton("-", -1);
        txtValue = new TextView(context);
        txtValue.setGravity(Gravity.CENTER);
        txtValue.setMinWidth(96);
        addView(txtValue);
        addButton("+", 1);
        setValue(1);
    }

    public int getValue() {
        return value;
    }

    private void setValue(int value) {
        this.value = Math.max(1, value);
        txtValue.setText(Integer.toString(this.value));
    }

    private void addButton(String text, int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> setValue(value + step));
        addView(button);
    }
}
