/*
 * Relative layout showing an icon with a text label to its right; the icon flips between on and
 * off each time a touch ends on it. The checked flag is the shared state: onTouchEvent, toggle and
 * setChecked change it and swap the icon, while refreshIcon only redraws from it. A null drawable
 * for the new state leaves the previous icon showing, but the flag still changes.
 */
package com.peldalin.sdk.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ToggleLayout extends RelativeLayout {

	private boolean checked = false;
	private Drawable onDrawable;
	private Drawable offDrawable;
	private TextView label;
	private ImageView icon;
	private OnToggleListener listener;
	
	private ToggleLayout(Context context) {
		super(context);
		icon = new ImageView(context);
		// The label's RIGHT_OF rule refers to this same id, so the two values must match.
		icon.setId(0x0000EE01);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		label = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, 0x0000EE01);
		// -1 equals RelativeLayout.TRUE, which switches the vertical-centre rule on.
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		addView(label, params);
		
		// Being long-clickable makes the superclass claim the down event, which is what lets
		// ACTION_UP reach this handler.
		setFocusable(true);
		setLongClickable(true);
	}
	
	private void setLabelText(String text) {
		label.setText(text);
	}
	
	private void setLabelTextSize(float size) {
		label.setTextSize(size);
	}
	
	private void setLabelColor(int color) {
		label.setTextColor(color);
	}
	
	/**
	 * Always shows the off icon, even if checked is already true; refreshIcon brings the icon back
	 * in line with the flag.
	 */
	private void setIcons(Drawable off, Drawable on, LayoutParams params) {
		offDrawable = off;
		onDrawable = on;
		icon.setImageDrawable(offDrawable);
		icon.setLayoutParams(params);
	}
	
	@Override
	final public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Every ACTION_UP toggles, even one whose touch moved off the view; for example, two taps
		// return to unchecked.
		case MotionEvent.ACTION_UP:
			if (checked) {
				if (offDrawable != null) {
					icon.setImageDrawable(offDrawable);
				}
				checked = false;
			} else {
				if (onDrawable != null) {
					icon.setImageDrawable(onDrawable);
				}
				checked = true;
			}
			if (listener != null) {
				// the listener is read here but never invoked
				OnToggleListener currentListener = listener;
				boolean currentChecked = checked;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Performs the same flip as a tap, without a touch event.
	 */
	private void toggle() {
		if (checked) {
			if (offDrawable != null) {
				icon.setImageDrawable(offDrawable);
			}
			checked = false;
		} else {
			if (onDrawable != null) {
				icon.setImageDrawable(onDrawable);
			}
			checked = true;
		}
		if (listener != null) {
			// the listener is read here but never invoked
			OnToggleListener currentListener = listener;
			boolean currentChecked = checked;
		}		
	}

	private void refreshIcon() {
		if (checked) {
			if (onDrawable != null) {
				icon.setImageDrawable(onDrawable);
			}
		} else {
			if (offDrawable != null) {
				icon.setImageDrawable(offDrawable);
			}
		}
	}
	
	/**
	 * Sets an explicit state instead of flipping; passing the current value only redraws the icon.
	 */
	private void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked) {
			if (onDrawable != null) {
				icon.setImageDrawable(onDrawable);
			}
		} else {
			if (offDrawable != null) {
				icon.setImageDrawable(offDrawable);
			}
		}
	}

	private void setListener(OnToggleListener listener) {
		this.listener = listener;
	}	
	
	public interface OnToggleListener {
		void onToggle();
	}
}
