/*
 * Fills a window that floats over other apps from a server reply and removes it again. show and
 * hide both lock the shared monitor, so they never run at the same time. show builds the window
 * through Overlay.init and then fills mOverlay's views from the JSON. hide removes that view and
 * clears mOverlay. The colour, text size and vertical offset come from SettingsUtils on every
 * call.
 */
package net.nordevo.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import net.nordevo.android.R;
import net.nordevo.android.util.SettingsUtils;

import org.json.JSONObject;

/**
 * The caller-ID window shown over other apps during a call: name (person, else firm), number,
 * operator and region, rating. Its colour, text size and height on the screen come from the
 * settings.
 */
public class OverlayView extends Overlay {

	/** Same order as the colour styles of the settings screen. */
	private static final String[] DESIGN_COLORS = {"#56789c", "#38454d", "#5ee161", "#eedc16", "#f60ed2"};
	/**
	 * Text sizes in sp, picked by the font-size setting; the name line is drawn 4 sp larger than
	 * the others.
	 */
	private static final int[] FONT_SIZES = {14, 18, 22};

	/**
	 * time holds when the request was sent, the socket connected and the reply came (seconds).
	 */
	public static void show(Context context, JSONObject json, int[] time) {
		// monitor is shared with hide, so a window cannot be removed while it is being filled.
		synchronized (monitor) {
			// TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission. FLAG_NOT_FOCUSABLE
			// leaves key input with the app underneath, and FLAG_SHOW_WHEN_LOCKED shows the window
			// over the lock screen.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);
			// The window hangs from the top edge, and the y setting pushes it down by that many
			// pixels.
			params.gravity = Gravity.TOP;
			params.y = SettingsUtils.CalleridPosY(context);

			init(context, R.layout.overlay_view, params);

			// The name falls back to the number. A person's signature wins over a firm's title,
			// and a missing field in either keeps the number, so
			// {"search_people":{"signature":"X"}} shows X.
			String signature = json.optString("number");
			JSONObject people = json.optJSONObject("search_people");
			JSONObject firm = json.optJSONObject("search_firm");
			if (people != null)
				signature = people.optString("signature", signature);
			else if (firm != null)
				signature = firm.optString("title", signature);

			// Without location the line stays empty, and a missing operator or region leaves its
			// side of " - " empty.
			String desc = "";
			JSONObject location = json.optJSONObject("location");
			if (location != null)
				desc = location.optString("operator") + " - " + location.optString("region");

			int design = SettingsUtils.onCalleridDesign(context);
			// The modulo keeps the index inside the array, so a design setting of 7 picks entry 7
			// % 5 = 2.
			mOverlay.setBackgroundColor(Color.parseColor(DESIGN_COLORS[design % DESIGN_COLORS.length]));
			// A font setting of 1 gives 18 sp for the number and description lines and 22 sp for
			// the name.
			int size = FONT_SIZES[SettingsUtils.onCalleridFontsize(context) % FONT_SIZES.length];
			setText(R.id.textSignature, signature, size + 4);
			setText(R.id.textNumber, json.optString("number"), size);
			setText(R.id.textDesc, desc, size);
			((RatingBar) mOverlay.findViewById(R.id.ratingBar1)).setRating(json.optInt("rate", 0));
			Log.d("OverlayView", "sent " + time[0] + ", connected " + time[1] + ", shown " + time[2]);
		}
	}

	private static void setText(int id, String text, int size) {
		TextView view = mOverlay.findViewById(id);
		view.setText(text);
		view.setTextSize(size);
	}

	public static void hide(Context context) {
		synchronized (monitor) {
			// With no window showing, hide does nothing.
			if (mOverlay != null) {
				WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				try {
					windowManager.removeView(mOverlay);
				} catch (IllegalArgumentException e) {
					// the window was never attached
				}
				// Cleared even when removeView threw, so the next hide does nothing and the next
				// show starts fresh.
				mOverlay = null;
			}
		}
	}
}
