/*
 * Checks the home screen under Robolectric. A loader covers the menu until the dictionary work
 * ends, the play button opens the levels, and each level starts the game with its settings. The
 * menu items switch the language, open the about screen or open the store page. The menu is
 * inflated into a RoboMenu to read item visibility, and started intents are read from the shadow.
 */
package fr.velvonia.game.motus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import fr.velvonia.game.motus.activity.AboutActivity;
import fr.velvonia.game.motus.activity.GameActiviy;
import fr.velvonia.game.motus.activity.HomeActivity;
import fr.velvonia.game.motus.database.DictionaryDatabase;
import fr.velvonia.game.motus.model.GameSettings;
import fr.velvonia.game.motus.provider.DictionaryProvider;
import fr.velvonia.game.motus.util.Common;

import java.util.List;

public class HomeActivityTest extends AppCase {

	private ActivityController<HomeActivity> controller;

	private HomeActivity start() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		return controller.get();
	}

	private static boolean shown(HomeActivity home, int id) {
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Menu menu(HomeActivity home) {
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * The loading layout leaving the screen marks the dictionary as ready.
	 */
	private static void ready(HomeActivity home) {
		waitFor(() -> !shown(home, R.id.menu_loading_layout));
	}

	@Test
	public void startShowsLoaderThenPlayWhileMenuMusicLoops() {
		List<Runnable> background = holdBackgroundWork();
		HomeActivity home = start();
		// With the background work held, the loader stays up, yet the menu music already plays and
		// loops.
		assertTrue(shown(home, R.id.menu_loading_layout));
		assertFalse(shown(home, R.id.menu_home_layout));
		assertTrue(music().isPlaying());
		assertTrue(music().isLooping());

		// Runs the held work on the test thread, then idles the looper until the home layout
		// shows.
		background.forEach(Runnable::run);
		ready(home);
		assertTrue(shown(home, R.id.menu_home_layout));
		assertEquals("Play", ((TextView) home.findViewById(R.id.btnPlay)).getText().toString());

		// Pausing stops the music, and stopping drops the player, so the field reads null.
		controller.pause();
		assertFalse(music().isPlaying());
		controller.stop();
		assertNull(music());
	}

	@Test
	public void playShowsTheLevelsAndKeepsThemAcrossRecreation() {
		HomeActivity home = start();
		ready(home);
		home.findViewById(R.id.btnPlay).performClick();
		assertFalse(shown(home, R.id.menu_home_layout));
		assertTrue(shown(home, R.id.menu_game_layout));
		assertTrue(played(R.raw.beep_menu));

		// The level menu survives recreation instead of falling back to the home layout.
		HomeActivity again = controller.recreate().get();
		ready(again);
		assertTrue(shown(again, R.id.menu_game_layout));
		assertFalse(shown(again, R.id.menu_home_layout));
	}

	@Test
	public void eachLevelStartsTheGameWithItsWordLength() {
		HomeActivity home = start();
		ready(home);
		int[] buttons = {R.id.btnEasy, R.id.btnMedium, R.id.btnHard};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Each read consumes the intent, so every pass of the loop sees only its own level's
			// start: 5, 6 and 7 letters.
			Intent game = shadowOf(home).getNextStartedActivity();
			assertEquals(GameActiviy.class.getName(), game.getComponent().getClassName());
			assertEquals(5 + i, ((GameSettings) game.getSerializableExtra("gameSettings")).getWordLength());
		}
	}

	@Test
	public void frenchFlagStoresTheLanguageRebuildsTheDictionaryAndRestartsInFrench() {
		HomeActivity home = start();
		ready(home);
		// In English only the French flag is offered.
		assertFalse(menu(home).findItem(R.id.flagEn).isVisible());
		assertTrue(menu(home).findItem(R.id.flagFr).isVisible());

		shadowOf(home).clickMenuItem(R.id.flagFr);
		// The switch ends by finishing the activity, after the language is stored and the French
		// dictionary is in place, so a French word is then found.
		waitFor(home::isFinishing);
		assertEquals("fr", Common.getSettings().getLanguage());
		Cursor maison = RuntimeEnvironment.getApplication().getContentResolver().query(DictionaryProvider.CONTENT_URI,
				DictionaryDatabase.FULL_PROJECTION, "word_ascii = ?", new String[]{"maison"}, null);
		assertNotNull(maison);
		maison.close();

		// The restart intent is launched by hand, and the new screen shows French text and hides
		// the French flag.
		Intent restart = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(HomeActivity.class, restart).setup();
		HomeActivity french = controller.get();
		ready(french);
		assertEquals("Jouer", ((TextView) french.findViewById(R.id.btnPlay)).getText().toString());
		assertFalse(menu(french).findItem(R.id.flagFr).isVisible());
	}

	@Test
	public void aboutOpensTheAboutScreen() {
		HomeActivity home = start();
		ready(home);
		shadowOf(home).clickMenuItem(R.id.itemAbout);
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Robolectric.buildActivity(AboutActivity.class, about).setup();
	}

	@Test
	public void ratingOpensTheStorePageOrToastsWhenNothingCanAndWaitsForTheDictionary() {
		List<Runnable> background = holdBackgroundWork();
		HomeActivity home = start();
		shadowOf(home).clickMenuItem(R.id.itemRating);
		// Before the dictionary is ready, rating starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		background.forEach(Runnable::run);
		ready(home);
		shadowOf(home).clickMenuItem(R.id.itemRating);
		assertEquals("market://details?id=fr.velvonia.game.motus",
				shadowOf(home).getNextStartedActivity().getDataString());

		// With activity checking on, the store intent resolves to nothing, so a toast replaces it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(home).clickMenuItem(R.id.itemRating);
		assertEquals(home.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
	}
}
