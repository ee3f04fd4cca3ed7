/*
 * Text view that changes its background, and optionally its text colour, while pressed.
 * setBackgrounds and setTextColors store the normal and pressed values and apply the normal ones,
 * and textColorEnabled decides whether the touch handler also changes the text colour.
 */
package com.peldalin.sdk.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public final class TabTextView extends TextView {

	protected static final String TAG = "TabView";
	
	private Drawable normalBackground;
	private Drawable pressedBackground;
	
	private int normalTextColor;
	private int pressedTextColor;
	private boolean textColorEnabled;
	
	private TabTextView(Context context) {
		super(context);
	}

	private TabTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void setBackgrounds(Drawable normal, Drawable pressed) {
		normalBackground = normal;
		pressedBackground = pressed;
		setBackgroundDrawable(normalBackground);
	}

	private void setTextColors(int normal, int pressed) {
		normalTextColor = normal;
		pressedTextColor = pressed;
		setTextColor(normalTextColor);
		textColorEnabled = true;
	}
	
	/**
	 * After this, touches leave the text colour as it last was; for example, disabling mid-press
	 * keeps the pressed colour.
	 */
	private void disableTextColors() {
		textColorEnabled = false;
	}
	
	@Override
	final public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundDrawable(pressedBackground);
			if (textColorEnabled) {
				setTextColor(pressedTextColor);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(normalBackground);
			if (textColorEnabled) {
				setTextColor(normalTextColor);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int)event.getX();
			int y = (int)event.getY();
			int width = getWidth();
			int height = getHeight();
			// Only moving past the right or bottom edge counts here; for example, x = -5 keeps the
			// pressed look until up or cancel.
			if (x > width || y > height) {
				setBackgroundDrawable(normalBackground);
				if (textColorEnabled) {
					setTextColor(normalTextColor);
				}
			}
			break;
		}
		// The superclass still receives the event, so clicks still fire.
		return super.onTouchEvent(event);
	}

}
