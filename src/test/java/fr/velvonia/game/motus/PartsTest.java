/*
 * Tests the provider, the dictionary database and the settings directly, without a screen. Every
 * test starts from the fresh singletons that AppCase sets up, in the default English language.
 */
package fr.velvonia.game.motus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fr.velvonia.game.motus.database.DictionaryDatabase;
import fr.velvonia.game.motus.model.MySettings;
import fr.velvonia.game.motus.provider.DictionaryProvider;
import fr.velvonia.game.motus.util.Common;

/** The parts that the screens call: the provider, the database and the settings. */
public class PartsTest extends AppCase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the word of the current row, then closes the cursor, so a cursor passed here cannot be
	 * used again.
	 */
	private static String word(Cursor cursor) {
		String word = cursor.getString(cursor.getColumnIndexOrThrow(DictionaryDatabase.KEY_WORD));
		cursor.close();
		return word;
	}

	@Test
	public void providerAnswersSelectionsOnTheStoredLanguage() {
		Cursor random = app.getContentResolver().query(DictionaryProvider.CONTENT_URI, DictionaryDatabase.FULL_PROJECTION,
				"length = ?", new String[]{"7"}, "RANDOM() LIMIT 1");
		assertEquals(1, random.getCount());
		assertEquals(7, word(random).length());
		assertEquals("lever", word(app.getContentResolver().query(DictionaryProvider.CONTENT_URI,
				DictionaryDatabase.FULL_PROJECTION, "word_ascii = ? AND length = ?", new String[]{"lever", "5"}, null)));
		// A word missing from the English dictionary gives a null cursor, not an empty one.
		assertNull(app.getContentResolver().query(DictionaryProvider.CONTENT_URI, DictionaryDatabase.FULL_PROJECTION,
				"word_ascii = ?", new String[]{"maison"}, null));
	}

	@Test
	public void databaseGetsUpdatesAndResetsRowsAndLanguage() {
		DictionaryDatabase english = DictionaryDatabase.getOrCreateDbInstance(app, "en");
		// Once created, the instance is returned whatever language is asked for, until a reset.
		assertSame(english, DictionaryDatabase.getOrCreateDbInstance(app, "fr"));
		Cursor lever = english.query("word_ascii = ?", new String[]{"lever"}, DictionaryDatabase.FULL_PROJECTION, null, null);
		// Column 0 of the full projection is read as the id.
		String id = lever.getString(0);
		lever.close();
		assertEquals("lever", word(english.getWord(id, DictionaryDatabase.FULL_PROJECTION)));

		ContentValues used = new ContentValues();
		used.put(DictionaryDatabase.KEY_LAST_USE, "2026-12-16");
		// update returns the number of rows changed: one for one id.
		assertEquals(1, english.update(used, "_id = ?", new String[]{id}));
		Cursor row = english.getWord(id, DictionaryDatabase.FULL_PROJECTION);
		assertEquals("2026-12-16", row.getString(row.getColumnIndexOrThrow(DictionaryDatabase.KEY_LAST_USE)));
		row.close();

		// The reset loads the French asset and drops the old instance. The next call therefore
		// builds a new one, with accented words in the word column and no English words.
		english.resetDatabase("fr");
		DictionaryDatabase french = DictionaryDatabase.getOrCreateDbInstance(app, "fr");
		assertNotSame(english, french);
		assertEquals("élève", word(french.query("word = ?", new String[]{"élève"}, DictionaryDatabase.FULL_PROJECTION, null, null)));
		assertNull(french.query("word_ascii = ?", new String[]{"which"}, DictionaryDatabase.FULL_PROJECTION, null, null));
	}

	@Test
	public void settingsAreKeptOncePersisted() {
		Common.initPreferences(app);
		MySettings settings = Common.getSettings();
		settings.setLanguage("fr");
		settings.setPopupActive(true);
		Common.initPreferences(app);
		// Changes that are not persisted are lost when the preferences are loaded again; the
		// defaults are English and no popup.
		assertEquals("en", Common.getSettings().getLanguage());
		assertFalse(Common.getSettings().isPopupActive());

		settings.persist();
		Common.initPreferences(app);
		assertEquals("fr", Common.getSettings().getLanguage());
		assertTrue(Common.getSettings().isPopupActive());
	}
}
