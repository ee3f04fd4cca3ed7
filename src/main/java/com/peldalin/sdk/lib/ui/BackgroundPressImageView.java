/*
 * Image view that swaps its background between a normal and a pressed drawable as a touch goes
 * down, ends, or leaves the view.
 */
package com.peldalin.sdk.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

public final class BackgroundPressImageView extends ImageView {
	
	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	
	/**
	 * With this constructor both drawables stay null, so any touch sets a null background.
	 */
	public BackgroundPressImageView(Context context) {
		super(context);
	}

	/**
	 * The image is centred without scaling, and the background starts as the normal drawable.
	 */
	public BackgroundPressImageView(Context context, Drawable normal, Drawable pressed) {
		super(context);
		normalDrawable = normal;
		pressedDrawable = pressed;
		setScaleType(ScaleType.CENTER);
		setBackgroundDrawable(normal);
	}
	
	@Override
	final public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundDrawable(pressedDrawable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(normalDrawable);
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int)event.getX();
			int y = (int)event.getY();
			int w = getWidth();
			int h = getHeight();
			// Moving outside the bounds restores the normal background, but moving back in does
			// not restore the pressed one; for example, x = -3 resets it.
			if (x < 0 || y < 0 || x > w || y > h) {
				setBackgroundDrawable(normalDrawable);
			}
			break;
		}
		// The event still goes to the superclass, so click handling keeps working.
		return super.onTouchEvent(event);
	}

}
