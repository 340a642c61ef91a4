/*
 * Serves the word dictionary through a content provider. Queries and updates go to the database of
 * the language stored in the settings, which are read again on every call. Inserts and deletes are
 * refused.
 */
package fr.velvonia.game.motus.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import fr.velvonia.game.motus.database.DictionaryDatabase;
import fr.velvonia.game.motus.util.Common;

/**
 * Gives the dictionary of the stored language to the game.
 */
public class DictionaryProvider extends ContentProvider {

	public static final String AUTHORITY = "fr.velvonia.game.motus.provider.DictionaryProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/dictionary");

	@Override
	public boolean onCreate() {
		// Nothing is opened here; the database is fetched on the first query or update.
		return true;
	}

	private DictionaryDatabase getDatabase() {
		// Settings are reloaded each time, so the language passed on is the one stored at that
		// moment.
		Common.initPreferences(getContext());
		return DictionaryDatabase.getOrCreateDbInstance(getContext(), Common.getSettings().getLanguage());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is not read, so any uri of this provider reaches the same table. The sort order
		// is passed on as it is, which lets a caller add a LIMIT.
		return getDatabase().query(selection, selectionArgs, projection, sortOrder, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase().update(values, selection, selectionArgs);
	}

	/**
	 * Replaces the dictionary with the asset of the given language.
	 */
	public void resetDatabase(String language) {
		getDatabase().resetDatabase(language);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
