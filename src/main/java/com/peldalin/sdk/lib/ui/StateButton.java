/*
 * Button that swaps its background between normal and pressed drawables in its own touch handler,
 * using whichever background setter the API level supports.
 */
package com.peldalin.sdk.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public final class StateButton extends Button {

	protected static final String TAG = "StateButton";
	
	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	
	private StateButton(Context context) {
		super(context);
	}
	
	/**
	 * Shows the normal drawable at once; until this is called, both drawables are null.
	 */
	private void setDrawables(Drawable normal, Drawable pressed) {
		normalDrawable = normal;
		pressedDrawable = pressed;
		setBackgroundCompat(this,normalDrawable);
	}
	
	@Override
	final public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundCompat(this,pressedDrawable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundCompat(this,normalDrawable);
			break;
		case MotionEvent.ACTION_MOVE:
			int x=(int)event.getX();
			int y=(int)event.getY();
			int w=getWidth();
			int h=getHeight();
			// Leaving the bounds reverts to normal, and re-entering does not restore pressed, so
			// the pressed look returns only on the next down.
			if(x<0 || y<0 || x> w || y>h){
				setBackgroundCompat(this,normalDrawable);
			}
			break;
		}
		// The superclass still handles the event, so clicks are delivered.
		return super.onTouchEvent(event);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static void setBackgroundCompat(View view, Drawable drawable) {
		// API 16 added setBackground; earlier versions only have setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
