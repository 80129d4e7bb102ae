/*
 * Stand-in for the StickySwitch view library (io.ghyeok.stickyswitch): a switch with a left and a
 * right label, set in the layout (leftLabel, rightLabel). A tap moves it to the other side and
 * tells the listener the new side and its label.
 */
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.brivevio.osmose.R;

/**
 * Builds two equal-width labels from the leftLabel and rightLabel attributes; a click anywhere
 * flips direction, repaints both labels through showDirection so the chosen side is highlighted,
 * then hands the new side and its text to the listener if one is set.
 */
public class StickySwitch extends LinearLayout {

    public enum Direction {
        LEFT,
        RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private static final int SELECTED = Color.parseColor("#16a085");

    private final TextView left;
    private final TextView right;
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickySwitch);
        left = addLabel(a.getString(R.styleable.StickySwitch_leftLabel));
        right = addLabel(a.getString(R.styleable.StickySwitch_rightLabel));
        a.recycle();
        showDirection();
        setOnClickListener(v -> {
            direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
            showDirection();
            if (listener != null) {
                listener.onSelectedChange(direction, getText());
            }
        });
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    private String getText() {
        return (direction == Direction.LEFT ? left : right).getText().toString();
    }

    private TextView addLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setPadding(24, 12, 24, 12);
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return label;
    }

    private void showDirection() {
        boolean isLeft = direction == Direction.LEFT;
        left.setBackgroundColor(isLeft ? SELECTED : Color.WHITE);
        left.setTextColor(isLeft ? Color.WHITE : Color.DKGRAY);
        right.setBackgroundColor(isLeft ? Color.WHITE : SELECTED);
        right.setTextColor(isLeft ? Color.DKGRAY : Color.WHITE);
    }
}
