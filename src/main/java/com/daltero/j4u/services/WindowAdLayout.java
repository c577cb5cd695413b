package com.daltero.j4u.services;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
 * Layout for overlaid ads; the hosting context must implement
 * the overlay listener.
 */
public class WindowAdLayout extends RelativeLayout {

	int initY = 0;
	OverlayListener overlayListener = null;

	public WindowAdLayout(Context context,AttributeSet set) {
		super(context, set);
		// The cast happens at construction, so inflating this layout in a context that is not an
		// OverlayListener throws ClassCastException.
		overlayListener = (OverlayListener) context;
		
	}
	
	interface OverlayListener{
		public void onMove(float x,float y);
		public void onClick();
	}
	
}
