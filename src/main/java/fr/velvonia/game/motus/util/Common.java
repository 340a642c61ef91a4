package fr.velvonia.game.motus.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.velvonia.game.motus.BuildConfig;
import fr.velvonia.game.motus.model.MySettings;

/**
 * Logging and the shared settings of the app.
 */
public class Common {

	private static final String TAG = "Motus";

	private static MySettings settings;

	/**
	 * Logs only in debug builds.
	 */
	public static void log(int priority, String message) {
		if (BuildConfig.DEBUG) {
			Log.println(priority, TAG, message);
		}
	}

	public static void printError(Exception e) {
		log(Log.ERROR, Log.getStackTraceString(e));
	}

	/**
	 * Loads the app's shared preferences. A null context keeps the settings already loaded.
	 */
	public static void initPreferences(Context context) {
		if (context != null) {
			settings = new MySettings(PreferenceManager.getDefaultSharedPreferences(context));
		}
	}

	public static MySettings getSettings() {
		return settings;
	}
}
