/*
 * On a touch release, the field checks whether the x position falls inside the right compound
 * drawable's strip. If it does and a listener is set, the listener gets RIGHT and the event is
 * turned into a cancel before the base class sees it, so the base class handles it as a cancelled
 * touch. Other touches pass through unchanged.
 */
package com.solvoVel.tapnpayconsumer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports a tap on its right compound drawable.
 */
public class DrawableClickableEditText extends AppCompatEditText {
    private DrawableClickListener clickListener;

    public DrawableClickableEditText(Context context) {
        super(context);
    }

    public DrawableClickableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableClickableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            // Index 2 of getCompoundDrawables is the right drawable (the order is left, top,
            // right, bottom).
            Drawable right = getCompoundDrawables()[2];
            // Example: with width 400, right padding 16 and a drawable 48 wide, a release at x 336
            // or more counts as a tap on it.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface DrawableClickListener {
        enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

        /**
         * This class only ever reports RIGHT.
         */
        void onClick(DrawablePosition target);
    }
}
