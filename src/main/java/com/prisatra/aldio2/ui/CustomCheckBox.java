/*
 * A compound view that inflates custom_checkbox into itself and wraps a CheckBox with its label
 * text. Tapping the text toggles the box. Every change of the checked state, including one made
 * through setChecked, is passed to the one registered listener with this wrapper as the source.
 * All three constructors go through init.
 */
package com.prisatra.aldio2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatra.aldio2.R;

public class CustomCheckBox extends LinearLayout {
    private CheckBox checkBox;
    private TextView textView;

    public CustomCheckBox(Context context) {
        super(context);
        init(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with true attaches the inflated children to this layout, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.custom_checkbox, this, true);

        checkBox = findViewById(R.id.customCheckBox);
        textView = findViewById(R.id.checkboxText);

        // Set custom drawable for the CheckBox
        checkBox.setBackgroundResource(R.drawable.checkbox_background);

        // Set the listener to relay the state change
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.onCheckedChanged(CustomCheckBox.this, isChecked);
            }
        });

        // Set the TextView to toggle the checkbox when clicked
        textView.setOnClickListener(v -> checkBox.toggle());
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomCheckBox customCheckBox, boolean isChecked);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the relay.
     */
    private OnCheckedChangeListener listener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
