/*
 * Composite text field: an EditText and a clear button inflated from custom_edit_text into this
 * FrameLayout, with most configuration calls forwarded to the inner EditText. A TextWatcher
 * installed in init shows the clear button only while the text is non-empty and, on every change,
 * hands the raw text to the optional change listener and posts it to Bus as ValueChanged.
 * Clearing, by the button or by clear(), sets empty text, which runs that watcher first, then
 * refocuses and calls the optional clear listener. XML attributes are read only by the
 * two-argument constructor, after init has created the views they configure.
 */
package fr.brivevio.osmose;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public class CustomEditText extends FrameLayout {

  public interface OnClearTextListener {

    void onClearText();
  }

  public interface OnChangeTextListener {

    void onChangeText(String text);
  }

  /* Event posted on the bus
   * when the text has been changed.
  ***/
  public static class ValueChanged {

    public final String newValue;

    public ValueChanged(String newValue) {
      this.newValue = newValue;
    }
  }

  private EditText editText;
  private View btnClearText;

  private OnClearTextListener onClearTextListener;
  private OnChangeTextListener onChangeTextListener;

  public CustomEditText(Context context) {
    super(context);
    init(context);
  }

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
    // Must follow init, since setAttributes writes to editText, which init looks up.
    setAttributes(attrs);
  }

  private void init(Context context) {
    inflate(context, R.layout.custom_edit_text, this);
    editText = findViewById(R.id.internalEditText);
    editText.addTextChangedListener(onTextChanged);
    btnClearText = findViewById(R.id.btnClearText);
    btnClearText.setOnClickListener(clearText);
  }

  private void setAttributes(AttributeSet attrs) {
    TypedArray typedArray =
        getContext().getTheme()
            .obtainStyledAttributes(attrs, R.styleable.CustomEditText, 0, 0);
    try {
      // The default of -1 means the attribute is absent, so no length filter is installed.
      int maxLength = typedArray.getInteger(R.styleable.CustomEditText_android_maxLength, -1);
      if (maxLength != -1)
        setMaxLength(maxLength);
      String hint = typedArray.getString(R.styleable.CustomEditText_android_hint);
      if (hint != null)
        editText.setHint(hint);
      // editFocusable defaults to true, so only an explicit false makes the inner field
      // unfocusable.
      boolean focusable = typedArray.getBoolean(R.styleable.CustomEditText_editFocusable, true);
      editText.setFocusable(focusable);
    } finally {
      typedArray.recycle();
    }
  }

  /**
   * An overload distinct from View.setFocusable(boolean): it acts on the inner field, also
   * enabling touch-mode focus, and never on this frame.
   */
  public void setFocusable() {
    this.editText.setFocusable(true);
    this.editText.setFocusableInTouchMode(true);
  }

  public void focus() {
    this.editText.requestFocus();
  }

  public void setMaxLength(int maxLength) {
    // setFilters replaces the whole filter array, so earlier filters on the field are dropped and
    // a second call swaps one length limit for another.
    InputFilter[] lengthFilter = {new InputFilter.LengthFilter(maxLength)};
    editText.setFilters(lengthFilter);
  }

  public void clear() {
    // Reuses the button's handler; passing null works because onClick never reads its view
    // argument.
    clearText.onClick(null);
  }

  public void setText(String s) {
    this.editText.setText(s);
  }

  public String getText() {
    // Returns trimmed text, whereas change listeners and ValueChanged receive it untrimmed: "  ab
    // " gives "ab" here.
    return editText.getText().toString().trim();
  }

  public void checkIsFilled() {
    Utils.checkIsFilled(editText);
  }

  public void checkIsFilled(String errorMsg) {
    Utils.checkIsFilled(editText, errorMsg);
  }

  public void setOnClearTextListener(OnClearTextListener onClearTextListener) {
    this.onClearTextListener = onClearTextListener;
  }

  public void setOnChangeTextListener(OnChangeTextListener onChangeTextListener) {
    this.onChangeTextListener = onChangeTextListener;
  }

  public void setTransformationMethod(PasswordTransformationMethod instance) {
    editText.setTransformationMethod(instance);
  }

  public void setInputTypeNumber() {
    this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
  }

  public void setInputTypeNumberSigned() {
    // Number keyboard that also accepts a minus sign and a decimal separator.
    this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
  }

  public void append(String s) {
    editText.append(s);
  }

  @Override
  public void setOnKeyListener(View.OnKeyListener onKeyListener) {
    editText.setOnKeyListener(onKeyListener);
  }

  private final TextWatcher onTextChanged = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {
      if (editable.length() > 0) {
        if (btnClearText.getVisibility() == GONE) {
          btnClearText.setVisibility(VISIBLE);
        }
      }
      else {
        if (btnClearText.getVisibility() == VISIBLE) {
          btnClearText.setVisibility(GONE);
        }
      }
      if (onChangeTextListener != null) {
        onChangeTextListener.onChangeText(editable.toString());
      }
      Bus.post(new ValueChanged(editable.toString()));
    }
  };

  private final OnClickListener clearText = new OnClickListener() {

    @Override
    public void onClick(View v) {
      // Setting empty text fires afterTextChanged first, which hides the button and posts an empty
      // ValueChanged before the clear listener below runs.
      editText.setText("");
      editText.requestFocus();
      if (onClearTextListener != null) {
        onClearTextListener.onClearText();
      }
    }
  };

}
