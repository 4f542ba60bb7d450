package com.prisatra.aldio2.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.prisatra.aldio2.R;

import java.util.Objects;

public class FloatingLabelEditText extends AppCompatEditText {

    /**
     * Ten density-independent pixels converted to pixels, e.g. density 2.0 gives 20px. Every
     * constructor assigns it before init because it is final.
     */
    private final float LABEL_PADDING_TOP;

    private boolean isLabelFloat = false;

    private float initialLabelY, floatingLabelSize, defaultLabelSize;
    private float labelFraction = 0.0f;

    private String label = "Label";
    private String labelFocused = null;

    private Paint paint;

    private final Rect textBounds = new Rect();
    private Drawable clearButtonDrawable, showPasswordButtonDrawable;

    private Context context;
    private Typeface originalTypeface;

    private boolean isPasswordVisible = false;

    public FloatingLabelEditText(Context context) {
        super(context);

        LABEL_PADDING_TOP = 10 * getResources().getDisplayMetrics().density;
        init(context, null);
    }

    public FloatingLabelEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LABEL_PADDING_TOP = 10 * getResources().getDisplayMetrics().density;
        init(context, attrs);
    }

    public FloatingLabelEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LABEL_PADDING_TOP = 10 * getResources().getDisplayMetrics().density;
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Alpha 60 of 255 keeps the label a faint white.
        paint.setAlpha(60);

        // Resting label size is 90% of the text size, e.g. 16px text gives a 14.4px label.
        defaultLabelSize = getTextSize() * 0.9f;
        floatingLabelSize = getResources().getDimension(R.dimen.floating_label_size);
        originalTypeface = getTypeface();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingLabelEditText);

            // Styleable indices: 0 background, 1 label, 2 focused label, 3 input type, 4 max length
            final String attrLabel = a.getString(1);
            final String attrLabelFocus = a.getString(2);
            final int backgroundResource = a.getResourceId(0, 0);
            // A value of -1 means the attribute is absent. The input type is applied here, before
            // the password check below picks which button to create.
            final int inputType = a.getInt(3, -1);
            final int maxLength = a.getInt(4, -1);

            if (attrLabel != null) label = attrLabel;

            if (attrLabelFocus != null) labelFocused = attrLabelFocus;

            if (backgroundResource != 0) {
                // Set custom background resource if specified
                setBackgroundResource(backgroundResource);
            }

            if (inputType != -1) {
                // Set custom input type if specified
                setInputType(inputType);
            }

            if (maxLength != -1) {
                // Set custom maximum length if specified
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            a.recycle();
        }


        // This depends on any input type from attributes already being set.
        if (isPasswordInputType()) {
            float textSize = getTextSize() * 0.7f;
            String string = isPasswordVisible ? context.getString(R.string.Hide) : context.getString(R.string.Show);
            showPasswordButtonDrawable = new TextDrawable(string, textSize);
            resizeShowPasswordButtonDrawable(1.0f);
            setButtonVisible(true);
        } else {
            clearButtonDrawable = ContextCompat.getDrawable(context, R.drawable.cancel);
            // The clear button is shown at 60% of its intrinsic size.
            resizeClearButtonDrawable(0.6f);
            setButtonVisible(false);
        }


        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Make the clear button visible when there's text and text input is not a password field
                setButtonVisible(s.length() > 0 && !isPasswordInputType());

                // If not in password input mode and not focused and text is empty, lower the label
                if (!isPasswordInputType() && !hasFocus() && s.length() == 0) {
                    sinkLabel();
                } else if (s.length() > 0 && !isLabelFloat) {
                    // Text set without focus, such as a filled-in value, floats the label too.
                    floatLabel();
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setOnFocusChangeListener((v, hasFocus) -> {
            // Handle focus change events
            if (hasFocus) {
                // Float the label if it is not currently floating
                if (!isLabelFloat) {
                    floatLabel();
                }
            } else {
                // If the text input is empty, sink the label
                if (Objects.requireNonNull(getText()).length() == 0) {
                    sinkLabel();
                }
            }
        });
    }

    /**
     * This is a bitmask test, so VISIBLE_PASSWORD (0x90) also matches PASSWORD (0x80). The toggle
     * button therefore stays in both states.
     */
    private boolean isPasswordInputType() {
        // Check if the input type is a password type
        return (getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    private void floatLabel() {
        // Animate the label to float upwards
        isLabelFloat = true;
        animateLabel(0f, 1f);
    }

    private void sinkLabel() {
        isLabelFloat = false;
        animateLabel(1f, 0f);
    }

    private void resizeClearButtonDrawable(float factor) {
        // Resize the clear button drawable based on the specified factor
        if (clearButtonDrawable != null) {
            int newWidth = (int) (clearButtonDrawable.getIntrinsicWidth() * factor);
            int newHeight = (int) (clearButtonDrawable.getIntrinsicHeight() * factor);
            clearButtonDrawable.setBounds(0, 0, newWidth, newHeight);
        }
    }

    private void resizeShowPasswordButtonDrawable(float factor) {
        if (showPasswordButtonDrawable != null) {
            int newWidth = (int) (showPasswordButtonDrawable.getIntrinsicWidth() * factor);
            int newHeight = (int) (showPasswordButtonDrawable.getIntrinsicHeight() * factor);
            showPasswordButtonDrawable.setBounds(0, 0, newWidth, newHeight);
        }
    }

    private void setButtonVisible(boolean visible) {
        // Show or hide the clear or show password button based on the specified visibility
        Drawable[] drawables = getCompoundDrawables();

        // In password mode the toggle is shown whatever visible is. Otherwise the clear button
        // appears only when visible is true.
        Drawable rightDrawable = isPasswordInputType()
                ? showPasswordButtonDrawable
                : (visible ? clearButtonDrawable : null);

        // The left, top and bottom drawables are kept. setCompoundDrawables uses the bounds
        // already set, which is why the resize methods run first.
        setCompoundDrawables(drawables[0], drawables[1], rightDrawable, drawables[3]);
    }

    /**
     * labelFraction runs from 0 (resting) to 1 (floated). Each call starts a new 300ms animator.
     */
    private void animateLabel(float start, float end) {
        // Create a ValueAnimator for label movement
        ValueAnimator labelMovementAnimator = ValueAnimator.ofFloat(start, end);
        labelMovementAnimator.setDuration(300);
        labelMovementAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        labelMovementAnimator.addUpdateListener(animation -> {
            // Update the label animation fraction and invalidate the view to trigger redrawing
            labelFraction = (float) animation.getAnimatedValue();
            invalidate();
        });

        // Create an AnimatorSet to play label animations together
        AnimatorSet animatorSet = new AnimatorSet();

        // Play label animations together
        animatorSet.playTogether(labelMovementAnimator);

        // Start the AnimatorSet
        animatorSet.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Calculate the initial Y-coordinate for the label when the view's size changes
        super.onSizeChanged(w, h, oldw, oldh);
        // This vertically centres the baseline, since ascent is negative. Height 100, ascent -30
        // and descent 8 give 50 + 11 = 61.
        initialLabelY = (getHeight() / 2f) - ((getPaint().descent() + getPaint().ascent()) / 2f);

        resizeClearButtonDrawable(0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With empty text and no animation in progress, the label rests at its default size.
        if (Objects.requireNonNull(getText()).length() == 0 && labelFraction == 0) {
            paint.setTextSize(defaultLabelSize);
            // Draw the label as the hint text when the text is empty and not in a floating state
            canvas.drawText(label, getScrollX() + getPaddingLeft(), initialLabelY, paint);
        } else if (isLabelFloat || labelFraction > 0) {
            // Calculate the Y-coordinate of the label based on the animation progress
            paint.getTextBounds(label, 0, label.length(), textBounds);

            float labelY = initialLabelY;
            // The label moves toward paddingTop + LABEL_PADDING_TOP. With 61, 10 and 20, fraction
            // 1 gives 30 and fraction 0.5 gives 45.5.
            labelY -= (initialLabelY - getPaddingTop() - LABEL_PADDING_TOP) * labelFraction;

            // Fraction 0 gives the default size and fraction 1 gives the floating size.
            paint.setTextSize(floatingLabelSize + (defaultLabelSize - floatingLabelSize) * (1.0f - labelFraction));
            // Draw the label using the customizable text, label size, and paddingTop
            canvas.drawText((labelFocused == null) ? label : labelFocused, getScrollX() + getPaddingLeft(), labelY, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch events for the view
        performClick();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            // Show the keyboard when the view is tapped
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);

            if (isPasswordInputType()) {
                // Handle click events on the showPasswordButtonDrawable for password input type

                if (showPasswordButtonDrawable != null &&
                        event.getX() > getWidth() - getPaddingRight() - showPasswordButtonDrawable.getIntrinsicWidth() - 10 * getResources().getDisplayMetrics().density) {
                    isPasswordVisible = !isPasswordVisible;

                    int inputType = isPasswordVisible
                            ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    // setInputType can switch password fields to another typeface, so the original
                    // is restored below. This keeps the font the same in both states.
                    setInputType(inputType);

                    // This puts the cursor back at the end of the text after the input type
                    // changes.
                    setSelection(Objects.requireNonNull(getText()).length());

                    setTypeface(originalTypeface);

                    float textSize = getTextSize() * 0.7f;
                    String string = isPasswordVisible ? context.getString(R.string.Hide) : context.getString(R.string.Show);
                    // A new drawable is built because TextDrawable fixes its text and bounds when
                    // it is constructed.
                    showPasswordButtonDrawable = new TextDrawable(string, textSize);
                    resizeShowPasswordButtonDrawable(1.0f);
                    setButtonVisible(true);
                    invalidate();
                }
            } else {
                // Handle click events on the clearButtonDrawable for non-password input type
                if (clearButtonDrawable != null && event.getX() > getWidth() - getPaddingRight() - clearButtonDrawable.getBounds().width()) {
                    // Clearing fires the TextWatcher with empty text.
                    Objects.requireNonNull(getText()).clear();
                    setButtonVisible(false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A click is always reported as handled.
        return true;
    }

    private class TextDrawable extends Drawable {

        private final Paint paint;
        private final String text;
        private final Rect textBounds = new Rect();

        public TextDrawable(String text, float textSize) {
            this.text = text;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }

        @Override
        public void draw(Canvas canvas) {
            // Drawing starts 10dp from the left edge, with the baseline at the text height so the
            // glyphs sit inside the bounds.
            canvas.drawText(text, 10 * getResources().getDisplayMetrics().density, textBounds.height(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return paint.getAlpha();
        }

        @Override
        public int getIntrinsicWidth() {
            // The width adds 10dp on each side, e.g. 40px of text at density 2 gives 80.
            return (int) (textBounds.width() + 20 * getResources().getDisplayMetrics().density);
        }

        @Override
        public int getIntrinsicHeight() {
            return textBounds.height();
        }
    }
}
