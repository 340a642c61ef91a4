package fr.velvonia.game.motus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fr.velvonia.game.motus.database.DictionaryDatabase;
import fr.velvonia.game.motus.manager.SoundManager;
import fr.velvonia.game.motus.provider.DictionaryProvider;

/** What every test of the app shares: a fresh app with its singletons and the host's media part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@Before
	public void freshApp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SQLiteOpenHelper previous = ReflectionHelpers.getStaticField(DictionaryDatabase.class, "mDatabaseOpenHelper");
		if (previous != null) {
			previous.close();
		}
		ReflectionHelpers.setStaticField(DictionaryDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
	}

	/** Runs the main looper until done holds, while background work goes on. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Holds the background work of the AsyncTasks until the test runs the returned list. */
	static List<Runnable> holdBackgroundWork() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Leaves only the given words of their length in the dictionary (length 0 hides the rest). */
	static void onlyWords(int length, String... words) {
		String[] args = new String[words.length + 1];
		args[0] = String.valueOf(length);
		System.arraycopy(words, 0, args, 1, words.length);
		setLength(0, "length = ? AND word_ascii NOT IN (?" + ", ?".repeat(words.length - 1) + ")", args);
	}

	/** Gives the hidden words their length back. */
	static void allWords(int length) {
		setLength(length, "length = 0", null);
	}

	private static void setLength(int length, String where, String[] args) {
		ContentValues values = new ContentValues();
		values.put(DictionaryDatabase.KEY_WORD_LENGTH, length);
		RuntimeEnvironment.getApplication().getContentResolver().update(DictionaryProvider.CONTENT_URI, values, where, args);
	}

	static boolean played(int rawId) {
		SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(RuntimeEnvironment.getApplication()), "soundPool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	static MediaPlayer music() {
		return ReflectionHelpers.getField(SoundManager.getInstance(RuntimeEnvironment.getApplication()), "mediaPlayer");
	}

	static String message(Intent dialog) {
		return dialog.getStringExtra("dialogMessage");
	}
}
