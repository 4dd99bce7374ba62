/*
 * An edit text whose clear icon appears on the chosen side only while the field holds text. A
 * TextWatcher re-evaluates the icon after every change, and setClearIconLocation re-evaluates it
 * when the side moves. onTouchEvent treats an ACTION_UP that falls within the icon's width at that
 * edge as a tap on it: it empties the field, notifies the listener and consumes the event.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with a clear icon at the given side, shown while there is text. Tapping the icon
 * clears the text and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText {
    public enum Location { LEFT, RIGHT }

    public interface Listener {
        void didClearText();
    }

    /**
     * A single drawable instance serves both sides.
     */
    private final Drawable clearIcon;
    private Location location = Location.RIGHT;
    private Listener listener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the drawable's own bounds, so without these bounds the icon
        // would draw at zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // This also runs after the setText("") in onTouchEvent, which hides the icon again.
            public void afterTextChanged(Editable s) {
                showClearIcon();
            }
        });
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        showClearIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showClearIcon() {
        Drawable icon = getText() != null && getText().length() > 0 ? clearIcon : null;
        // This replaces all four compound drawables, so any top or bottom drawable is cleared.
        setCompoundDrawables(location == Location.LEFT ? icon : null, null, location == Location.RIGHT ? icon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In getCompoundDrawables, index 0 is the left drawable and index 2 is the right one.
        Drawable shown = getCompoundDrawables()[location == Location.LEFT ? 0 : 2];
        if (shown != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Only x is tested. On the right side, with width 400, right padding 16 and a 48-wide
            // icon, any up event at x > 336 counts as a tap on the icon.
            boolean onIcon = location == Location.LEFT
                    ? event.getX() < getPaddingLeft() + shown.getBounds().width()
                    : event.getX() > getWidth() - getPaddingRight() - shown.getBounds().width();
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                // Returning true consumes the up event, so the base class does not also handle it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
