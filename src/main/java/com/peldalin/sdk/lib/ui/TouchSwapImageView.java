/*
 * Image view that shows a pressed image while touched and the normal image otherwise, swapping the
 * image content rather than the background.
 */
package com.peldalin.sdk.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

public final class TouchSwapImageView extends ImageView {
	
	private Drawable normalDrawable;
	private Drawable pressedDrawable;

	private TouchSwapImageView(Context context) {
		super(context);
	}
	
	/**
	 * Until this is called, both images are null, so a touch clears the view's image.
	 */
	private void setDrawables(Drawable normal, Drawable pressed) {
		normalDrawable = normal;
		pressedDrawable = pressed;
		setImageDrawable(normalDrawable);
	}
	
	@Override
	final public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setImageDrawable(pressedDrawable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setImageDrawable(normalDrawable);
			break;
		case MotionEvent.ACTION_MOVE:
			int x=(int)event.getX();
			int y=(int)event.getY();
			int w=getWidth();
			int h=getHeight();
			// Leaving the bounds, for example with y greater than getHeight(), restores normal,
			// and returning does not press it again.
			if(x<0 || y<0 || x> w || y>h){
				setImageDrawable(normalDrawable);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
