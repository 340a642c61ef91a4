/*
 * Gathers small stateless helpers the screens share: text clean-up and counting, dp conversion,
 * layout and locale set-up, and screen orientation and size. It also opens the modal dialog, which
 * reads the shared settings and so needs Common.initPreferences to have run.
 */
package fr.velvonia.game.motus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.component.CustomModalDialog;

import java.text.Normalizer;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

public class Tools {

	/**
	 * "élève" gives "eleve".
	 */
	public static String removeAccents(String text) {
		// NFD splits each accented letter into its base letter and combining marks, and the regex
		// then drops the marks: "é" becomes "e" plus a mark, then "e".
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public static void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static int getDpToPixel(Context context, int dp) {
		// applyDimension multiplies by the screen density and the cast truncates: 10 dp at density
		// 1.5 gives 15, and at 1.33 gives 13.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static LinearLayout getLinearLayout(Context context, int orientation, int gravity) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(orientation);
		layout.setGravity(gravity);
		return layout;
	}

	/**
	 * Opens CustomModalDialog for a result (request code 0), unless a dialog is already open.
	 */
	public static void showCustomDialog(Activity activity, String message, EnumSet<CustomModalDialog.OptionFlag> options) {
		// While another dialog is marked open in the settings, no second one is started.
		if (Common.getSettings().isPopupActive()) {
			return;
		}
		Intent intent = new Intent(activity, CustomModalDialog.class);
		intent.putExtra("dialogMessage", message);
		intent.putExtra("dialogOptions", options == null ? 0 : CustomModalDialog.getOptionValue(options));
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Sets the default locale and the locale of the app's resources.
	 */
	public static void updateLocale(Context context, String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void lockScreenRotation(Activity activity, int orientation) {
		// Any value other than landscape, undefined included, locks the screen to portrait.
		activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Throws ClassCastException unless the context is an Activity.
	 */
	public static void unlockScreenRotation(Context context) {
		((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static Point getScreenDimension(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * The current language's swear words of the given length, as an SQL list: ('a','b').
	 */
	public static String getSwearWords(Context context, int length) {
		StringBuilder list = new StringBuilder("(");
		for (String word : context.getResources().getStringArray(R.array.swear_words)) {
			if (word.length() == length) {
				// A comma is added only once the list holds more than the opening bracket. With
				// length 2 and the words "ab", "xyz", "cd", the result is ('ab','cd'); with no
				// match it is ().
				list.append(list.length() > 1 ? "," : "").append('\'').append(word).append('\'');
			}
		}
		return list.append(')').toString();
	}

	public static int nbCharInString(String text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	public static int nbSameValueInMap(HashMap<Integer, String> map, String value) {
		int count = 0;
		for (String v : map.values()) {
			// A null value in the map throws; a null argument counts nothing.
			if (v.equals(value)) {
				count++;
			}
		}
		return count;
	}
}
