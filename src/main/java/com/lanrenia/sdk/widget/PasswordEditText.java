/*
 * A numeric password box that hides its text and paints a row of bordered cells instead, one dot
 * per character entered. init, shared by all three constructors, caps the length, sets a numeric
 * password keyboard, prepares both paints and attaches a TextWatcher that forwards every edit to
 * the single listener. onDraw reads the text length on each pass, so the dots follow the text
 * without any state of their own.
 */
package com.lanrenia.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Pay password box: six digits, drawn as six cells with a dot for each digit entered. The
 * listener hears every change, with done set once all six digits are in.
 */
public class PasswordEditText extends EditText {

    /**
     * Drives the length filter, the done flag and the number of cells drawn, so all three change
     * together.
     */
    private static final int LENGTH = 6;

    public interface OnTextChangeListener {
        void onTextChanged(String text, boolean done);
    }

    private OnTextChangeListener onTextChangeListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setLongClickable(false);

        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // One density unit of stroke, so the borders keep the same physical thickness on every
        // screen.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#333333"));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    // Also fires after deletions, with done false; done is true only when the text
                    // holds exactly LENGTH characters.
                    onTextChangeListener.onTextChanged(s.toString(), s.length() == LENGTH);
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    /**
     * Draws the cells and dots instead of the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        // Half the stroke is inset on each side so the outer borders are not clipped; for a 600 px
        // view at density 2, half is 1 and each cell is (600 − 2) / 6 ≈ 99.7 px wide.
        float cellWidth = (getWidth() - 2 * half) / LENGTH;
        float height = getHeight();
        float radius = Math.min(cellWidth, height) / 8;
        // super.onDraw is never called, so the characters themselves are never painted; the length
        // filter keeps this count from passing LENGTH.
        int entered = getText().length();
        for (int i = 0; i < LENGTH; i++) {
            float left = half + i * cellWidth;
            canvas.drawRect(left, half, left + cellWidth, height - half, borderPaint);
            if (i < entered) {
                canvas.drawCircle(left + cellWidth / 2, height / 2, radius, dotPaint);
            }
        }
    }
}
