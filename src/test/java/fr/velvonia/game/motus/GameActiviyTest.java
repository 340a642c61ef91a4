/*
 * Plays the game screen under Robolectric as a player would. start holds the word task until the
 * screen is laid out, then runs it on a real pool thread. The tests tap keys and grid cells, idle
 * the main looper through the reveal, read dialogs from the started intents, and read the game's
 * state from the grid adapter and its private settings. A dialog's answer is built from its own
 * activity and handed back with receiveResult.
 */
package fr.velvonia.game.motus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.velvonia.game.motus.activity.GameActiviy;
import fr.velvonia.game.motus.component.CustomModalDialog;
import fr.velvonia.game.motus.component.KeyView;
import fr.velvonia.game.motus.model.GameSettings;
import fr.velvonia.game.motus.model.Letter;
import fr.velvonia.game.motus.model.LetterGridHandler;
import fr.velvonia.game.motus.util.Common;

public class GameActiviyTest extends AppCase {

	private ActivityController<GameActiviy> controller;
	private GameActiviy game;
	/** What the player does while the first word loads. */
	private Runnable whileLoading = () -> {};

	/** Starts a level as the home screen does; with words, the dictionary holds only those for the first word. */
	private void start(GameSettings.Difficulty level, String... words) {
		if (words.length > 0) {
			// The level's value serves as the word length. Every other word of that length is
			// hidden, so the first pick is one of these.
			onlyWords(level.getValue(), words);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActiviy.class)
				.putExtra("gameSettings", new GameSettings(level));
		// As on a device, the screen is laid out before the word's task ends.
		List<Runnable> wordTask = holdBackgroundWork();
		controller = Robolectric.buildActivity(GameActiviy.class, intent).setup();
		whileLoading.run();
		// Later tasks run straight away again; only this first word task is held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held work runs on a real pool thread while waitForWord idles the main looper for its
		// results.
		wordTask.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		game = controller.get();
		waitForWord();
		if (words.length > 0) {
			// Lengths come back only after the word is chosen, so guesses are checked against the
			// whole dictionary.
			allWords(level.getValue());
		}
	}

	private void waitForWord() {
		waitFor(() -> game.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
	}

	/**
	 * Returns the accent-free form, the one that is typed; originalWord keeps the accents, as the
	 * French test shows with aérien.
	 */
	private String word() {
		return ((GameSettings) ReflectionHelpers.getField(game, "gameSettings")).getWord();
	}

	private String originalWord() {
		return ((GameSettings) ReflectionHelpers.getField(game, "gameSettings")).getOriginalWord();
	}

	private GridView grid() {
		return (GridView) game.findViewById(R.id.grid_item);
	}

	private Letter cell(int index) {
		// Cells are row-major: with 5 letters, row r starts at 5 * r, so row 1 starts at 5 and the
		// seventh row at 30.
		return (Letter) grid().getAdapter().getItem(index);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private List<KeyView> keys() {
		List<KeyView> keys = new ArrayList<>();
		collectKeys(game.findViewById(R.id.keyboard_layout), keys);
		return keys;
	}

	/**
	 * Walks the views depth-first, so keys come in layout order and the first is the top-left key:
	 * Q on QWERTY, A on AZERTY.
	 */
	private static void collectKeys(View view, List<KeyView> keys) {
		if (view instanceof KeyView) {
			keys.add((KeyView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectKeys(((ViewGroup) view).getChildAt(i), keys);
			}
		}
	}

	/** Taps the keys: one letter a key, or one special key ("<", "OK", "$"). */
	private void press(String keys) {
		// The special-key check keeps OK from being split into O and K.
		List<String> values = Letter.isSpecialLetter(keys) ? List.of(keys) : List.of(keys.split(""));
		for (String value : values) {
			keys().stream().filter(k -> k.getKeyValue().equals(value)).findFirst().get().performClick();
		}
	}

	/** Types the letters of the word that row 0 still hides. */
	private void typeHiddenLetters(String word) {
		for (int i = 0; i < word.length(); i++) {
			// Shown cells are skipped. Typing fills the next free cell, so each letter still lands
			// at its own index.
			if (cell(i).getValue().equals(Letter.HIDDEN_LETTER)) {
				press(word.substring(i, i + 1).toUpperCase());
			}
		}
	}

	private int bonusIndex() {
		// Starts after the first letter and has no bound, so row 0 must show a bonus letter.
		for (int i = 1; ; i++) {
			if (cell(i).getStatus() == Letter.Status.SHOWN) {
				return i;
			}
		}
	}

	private Intent nextDialog(Activity activity) {
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomModalDialog.class.getName(), dialog.getComponent().getClassName());
		return dialog;
	}

	private void waitForDialog() {
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
	}

	private void win() throws InterruptedException {
		typeHiddenLetters(word());
		press("OK");
		// The letters are revealed in real time, the dialog's delay runs on the looper's clock: as on
		// a device, the reveal ends before the player can answer the dialog.
		waitFor(() -> cell(word().length() - 1).getStatus() == Letter.Status.FOUND);
		Thread.sleep(LetterGridHandler.letterDelay);
		// Moves the looper clock 300 ms per letter, which is 1500 ms for a 5-letter word.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300L * word().length()));
		waitForDialog();
	}

	@Test
	public void newWordFillsRowOneBuildsQwertyAndStartsTimerAndScore() {
		start(GameSettings.Difficulty.MEDIUM);
		String word = word();
		assertEquals(6, word.length());
		// Medium gives 6 letters and 7 rows of 6 cells, 42 in all.
		assertEquals(7 * 6, grid().getAdapter().getCount());
		assertEquals(word.substring(0, 1).toUpperCase(), cell(0).getValue());
		int bonus = bonusIndex();
		assertEquals(word.substring(bonus, bonus + 1).toUpperCase(), cell(bonus).getValue());
		for (int i = bonus + 1; i < 6; i++) {
			assertEquals(Letter.HIDDEN_LETTER, cell(i).getValue());
		}
		assertEquals(29, keys().size());
		assertEquals("Q", keys().get(0).getKeyValue());
		// A positive height shows the keyboard was laid out before the word arrived.
		assertTrue(keys().get(0).getHeight() > 0);
		// Medium starts at six minutes; easy starts at five, as the time-up test shows.
		assertEquals("6:00", text(R.id.timer_view));
		assertEquals("0", text(R.id.score_view));
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchWordIsNoSwearWordUsesAzertyAndIsWonWithoutAccents() throws InterruptedException {
		// Only aerien is left once the swear words of length 6 are dropped, so the word is known.
		start(GameSettings.Difficulty.MEDIUM, "salope", "putain", "connes", "aerien");
		// The stored word keeps its accents, while win types the accent-free form.
		assertEquals("aérien", originalWord());
		assertEquals("A", keys().get(0).getKeyValue());

		win();
		assertEquals(game.getString(R.string.game_won_text_dialog, "aérien"), message(nextDialog(game)));
		assertTrue(text(R.id.score_view).startsWith("1/"));
		assertTrue(played(R.raw.game_won));
	}

	@Test
	public void typingFillsTheNextFreeCellAndEraseOrTapEmptiesIt() {
		start(GameSettings.Difficulty.EASY);
		int bonus = bonusIndex();
		// Picks the first two free cells after cell 0: bonus 1 gives 2 and 3, bonus 2 gives 1 and
		// 3, bonus 3 gives 1 and 2.
		int first = bonus == 1 ? 2 : 1;
		int second = bonus == first + 1 ? first + 2 : first + 1;
		press("A");
		press("B");
		assertEquals("A", cell(first).getValue());
		assertEquals(Letter.Status.SUGGESTED, cell(first).getStatus());
		assertEquals("B", cell(second).getValue());
		assertTrue(played(R.raw.key_click));

		press("<");
		assertEquals(Letter.HIDDEN_LETTER, cell(second).getValue());
		// Tapping a typed cell empties it; tapping cell 0 leaves the first letter in place.
		grid().performItemClick(null, first, first);
		assertEquals(Letter.HIDDEN_LETTER, cell(first).getValue());
		grid().performItemClick(null, 0, 0);
		assertEquals(word().substring(0, 1).toUpperCase(), cell(0).getValue());
	}

	@Test
	public void dollarSwitchesTheKeyboardLayout() {
		start(GameSettings.Difficulty.EASY);
		press("$");
		assertEquals("A", keys().get(0).getKeyValue());
		press("$");
		assertEquals("Q", keys().get(0).getKeyValue());
	}

	@Test
	public void okOnAnUnfinishedRowShowsTheLengthDialog() {
		start(GameSettings.Difficulty.EASY);
		press("OK");
		Intent dialog = nextDialog(game);
		assertEquals("The word must have 5 letters.", message(dialog));
		// The length dialog carries option value 0, and the give-up dialog carries 6.
		assertEquals(0, dialog.getLongExtra("dialogOptions", -1));
		assertTrue(played(R.raw.beep_error));
	}

	@Test
	public void unknownWordShowsNotFoundThenTheNextRow() {
		start(GameSettings.Difficulty.EASY);
		press("ZZZZZ");
		// The guess is read before OK, shown letters included, in lower case as the dialog quotes
		// it.
		String guess = row(0).toLowerCase();
		press("OK");
		// Cell 5 filling means row 1 has begun; it opens with the first letter copied down.
		waitFor(() -> !cell(5).getValue().isEmpty());
		assertEquals(game.getString(R.string.word_not_found, guess), message(nextDialog(game)));
		assertEquals(cell(0).getValue(), cell(5).getValue());
	}

	@Test
	public void dictionaryWordRevealsFoundAndMisplacedLettersOncePerOccurrence() {
		start(GameSettings.Difficulty.EASY, "dated");
		// Tapping the bonus cell empties it, so ADDY fills cells 1 to 4 and the guess is always
		// DADDY against dated.
		grid().performItemClick(null, bonusIndex(), 0);
		press("ADDY");
		press("OK");
		waitFor(() -> !cell(5).getValue().isEmpty());
		// D and A match. The next D is misplaced, taking the word's last D. The third D finds no D
		// left and Y is absent, so both stay shown.
		Letter.Status[] expected = {Letter.Status.FOUND, Letter.Status.FOUND, Letter.Status.MISPLACED,
				Letter.Status.SHOWN, Letter.Status.SHOWN};
		for (int i = 0; i < 5; i++) {
			assertEquals("letter " + i, expected[i], cell(i).getStatus());
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 5; i++) {
			// After layout, the status changes leave every cell of row 0 as tall as cell 4.
			assertEquals("letter " + i, grid().getChildAt(4).getHeight(), grid().getChildAt(i).getHeight());
		}
		assertEquals("D", cell(5).getValue());
		assertEquals("A", cell(6).getValue());
		assertTrue(played(R.raw.beep_found));
		assertTrue(played(R.raw.beep));
	}

	@Test
	public void lastTryThatMissesShowsGameOverWithTheWord() {
		start(GameSettings.Difficulty.EASY);
		for (int row = 0; row < 6; row++) {
			// A miss on row r ends when row r + 1 starts. Its not-found dialog is consumed, so the
			// last read sees only the game-over one.
			int next = (row + 1) * 5;
			press("ZZZZZ");
			press("OK");
			waitFor(() -> !cell(next).getValue().isEmpty());
			nextDialog(game);
		}
		press("ZZZZZ");
		String guess = row(30).toLowerCase();
		press("OK");
		waitForDialog();
		assertEquals(game.getString(R.string.game_over_word_not_found, guess, originalWord()), message(nextDialog(game)));
		assertTrue(played(R.raw.game_lost));
	}

	@Test
	public void giveUpShowsTheWord() {
		start(GameSettings.Difficulty.EASY);
		game.findViewById(R.id.btn_give_up).performClick();
		Intent dialog = nextDialog(game);
		assertEquals(game.getString(R.string.game_over_give_up, originalWord()), message(dialog));
		assertEquals(6, dialog.getLongExtra("dialogOptions", 0));
	}

	@Test
	public void timeUpAfterFiveMinutesShowsTheWord() {
		start(GameSettings.Difficulty.EASY);
		// Easy gives 300 seconds: nothing happens at 299, and time is up once 301 have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertNull(shadowOf(game).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0:00", text(R.id.timer_view));
		assertEquals(game.getString(R.string.game_over_times_up, originalWord()), message(nextDialog(game)));
	}

	@Test
	public void leavingWhileTheWordLoadsKeepsTheGridAndTheFullTime() {
		// Pauses, stops and saves the activity before the word task runs.
		whileLoading = () -> controller.pause().stop().saveInstanceState(new Bundle());
		start(GameSettings.Difficulty.EASY);
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(word().substring(0, 1).toUpperCase(), cell(0).getValue());
		// Only the one idled second is taken off the five minutes.
		assertEquals("4:59", text(R.id.timer_view));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void rotationKeepsWordGridPositionTimerAndScore() {
		start(GameSettings.Difficulty.EASY);
		press("A");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String word = word();
		String row = row(0);

		// The landscape qualifier makes recreate rebuild the activity in a new configuration, as a
		// rotation does.
		RuntimeEnvironment.setQualifiers("+land");
		game = controller.recreate().get();
		waitForWord();
		assertEquals(word, word());
		assertEquals(row, row(0));
		// 3 s were idled from 5:00; the range leaves room for time passing during recreation.
		assertTrue(text(R.id.timer_view).matches("4:5[5-7]"));
		assertEquals("0", text(R.id.score_view));
		press("B");
		// Hidden cells read as a dot, so B must land in the first of them.
		assertEquals(row.replaceFirst("\\.", "B"), row(0));
	}

	/** The values of the five cells from start on. */
	private String row(int start) {
		String row = "";
		for (int i = start; i < start + 5; i++) {
			row += cell(i).getValue();
		}
		return row;
	}

	@Test
	public void restartAfterAWinLoadsANewWordWhileOneModalDialogIsOpen() throws InterruptedException {
		start(GameSettings.Difficulty.EASY);
		win();
		Intent won = nextDialog(game);
		// Robolectric does not open the dialog from the game's intent, so it is built from that
		// intent here.
		CustomModalDialog dialog = Robolectric.buildActivity(CustomModalDialog.class, won).setup().get();
		assertEquals(message(won), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		assertTrue(Common.getSettings().isPopupActive());
		assertTrue(CustomModalDialog.isActive());
		// Back leaves the dialog open, and give up starts no second dialog while one is up.
		dialog.onBackPressed();
		assertFalse(dialog.isFinishing());
		game.findViewById(R.id.btn_give_up).performClick();
		assertNull(shadowOf(game).getNextStartedActivity());

		dialog.findViewById(R.id.btn_restart).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(game).receiveResult(won, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		waitForWord();
		// The win stays in the score, and a new 5-letter grid of 7 rows, 35 cells in all, is
		// built.
		assertEquals("1/1", text(R.id.score_view));
		assertEquals(35, grid().getAdapter().getCount());
		// Checks cell 2 when the bonus is 1, else cell 1: a cell that is neither the first letter
		// nor the bonus.
		assertEquals(Letter.HIDDEN_LETTER, cell(bonusIndex() == 1 ? 2 : 1).getValue());
	}

	@Test
	public void okLetsPlayGoOnAndCancelEndsTheGame() {
		start(GameSettings.Difficulty.EASY);
		press("OK");
		Intent length = nextDialog(game);
		ActivityController<CustomModalDialog> ok = Robolectric.buildActivity(CustomModalDialog.class, length).setup();
		assertEquals(View.GONE, ok.get().findViewById(R.id.btn_restart).getVisibility());
		ok.get().findViewById(R.id.btn_ok).performClick();
		shadowOf(game).receiveResult(length, shadowOf(ok.get()).getResultCode(), shadowOf(ok.get()).getResultIntent());
		// The first dialog is taken through to destroy before the give-up dialog is asked for.
		ok.pause().stop().destroy();
		assertFalse(game.isFinishing());
		press("ZZZZZ");
		assertEquals("Z", cell(4).getValue());

		game.findViewById(R.id.btn_give_up).performClick();
		Intent giveUp = nextDialog(game);
		CustomModalDialog cancel = Robolectric.buildActivity(CustomModalDialog.class, giveUp).setup().get();
		cancel.findViewById(R.id.btn_cancel).performClick();
		shadowOf(game).receiveResult(giveUp, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
		assertTrue(game.isFinishing());
	}
}
