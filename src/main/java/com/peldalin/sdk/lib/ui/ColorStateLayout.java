/*
 * Relative layout whose background is a state list built from a normal and a pressed drawable, so
 * the framework swaps the drawables on press instead of a touch handler. setDrawables and
 * setColors store the pair and rebuild the state list each time they are called.
 */
package com.peldalin.sdk.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public final class ColorStateLayout extends RelativeLayout {

	protected static final String TAG = "StateButton";
	
	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	
	private ColorStateLayout(Context context) {
		super(context);
	}
	
	private ColorStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void setDrawables(Drawable normal, Drawable pressed) {
		normalDrawable = normal;
		pressedDrawable = pressed;
		setBackgroundCompat(this, buildStateDrawable());
	}
	
	/**
	 * Each colour becomes a ColorDrawable; for example, setColors(0xFFFFFFFF, 0xFFCCCCCC) shows
	 * white normally and light grey while pressed.
	 */
	private void setColors(int normal, int pressed) {
		normalDrawable = new ColorDrawable(normal);
		pressedDrawable = new ColorDrawable(pressed);
		setBackgroundCompat(this, buildStateDrawable());
	}
	
	/**
	 * Entries are matched in order and the first match wins, so pressed-and-enabled must come
	 * first and the empty set last as the catch-all. Focused states reuse the normal drawable, so
	 * only an enabled press looks different; a disabled press falls through to the normal one.
	 */
	private Drawable buildStateDrawable() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable defaultDrawable = normalDrawable;
		Drawable focusedDrawable = normalDrawable;
		Drawable pressedDrawable = this.pressedDrawable;
		
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
									pressedDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
									focusedDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
									defaultDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused},
									focusedDrawable);
		stateListDrawable.addState(new int[]{},
									defaultDrawable);
		return stateListDrawable;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static void setBackgroundCompat(View view, Drawable drawable) {
		// setBackground exists only from API 16, so older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
