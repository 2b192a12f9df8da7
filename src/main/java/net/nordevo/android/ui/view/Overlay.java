/*
 * Keeps one overlay view at a time in the static mOverlay, shared by all subclasses. init removes
 * any previous overlay from the window manager, inflates the given layout, adds it with the given
 * params and returns it.
 */
package net.nordevo.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class Overlay {
	
	public static ViewGroup mOverlay;
	protected static final Object monitor = new Object();
	
	protected static ViewGroup init(Context c, int res, WindowManager.LayoutParams params) {
		
		final WindowManager windowManager = (WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		if (mOverlay != null) {
			try {
				windowManager.removeView(mOverlay);
			} catch (IllegalArgumentException e) {
				// the window was never attached
			}
			// Cleared even when removal failed, so the old view is never reused.
			mOverlay = null;
		}
		
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOverlay = (ViewGroup)inflater.inflate(res, null);
		
		try {
			windowManager.addView(mOverlay, params);
		} catch (WindowManager.BadTokenException e) {
			// the overlay could not be attached; the inflated view is still returned
		}
		return mOverlay;
	}

}
