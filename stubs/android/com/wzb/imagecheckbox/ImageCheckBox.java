// Stand-in for ImageCheckBox (com.wzb.imagecheckbox), written for this app: a checkable image
// view. A click flips it; it draws a box, filled and ticked when checked (a drawable given as
// its image is shown instead and gets the checked state).
package com.wzb.imagecheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Keeps the checked flag itself. setChecked refreshes the drawable state (adding state_checked)
 * and redraws only when the flag changes. A click toggles before the normal click handling runs.
 * onDraw paints its own square and tick only when no drawable is set.
 */
public class ImageCheckBox extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 12f);
        float left = getPaddingLeft() + (w - size) / 2f + stroke;
        float top = getPaddingTop() + (h - size) / 2f + stroke;
        float side = size - 2 * stroke;
        int accent = Color.parseColor("#FF6A00");
        mPaint.setStrokeWidth(stroke);
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(accent);
            canvas.drawRect(left, top, left + side, top + side, mPaint);
            mTick.reset();
            mTick.moveTo(left + side * 0.22f, top + side * 0.52f);
            mTick.lineTo(left + side * 0.42f, top + side * 0.72f);
            mTick.lineTo(left + side * 0.78f, top + side * 0.30f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(mTick, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            canvas.drawRect(left, top, left + side, top + side, mPaint);
        }
    }
}
