/*
 * Runs one word-guessing round screen: it loads a random word of the configured length from the
 * dictionary provider, lets the player fill a letter grid from an on-screen keyboard, and checks
 * each full guess against the target word and the dictionary. GameSettings holds the target word
 * and rules, GameData holds score and restore state, and letterList is shared by the grid adapter
 * and the LetterGridHandler that edits it. Screen rotation is locked while a word loads or a guess
 * is checked, and disableOK blocks input for the same period. Across recreation,
 * onSaveInstanceState copies grid, letter and timer state into GameData, restoreValue puts it
 * back, and onResume rebuilds the views from it.
 */
package fr.velvonia.game.motus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.adapter.LetterGridAdapter;
import fr.velvonia.game.motus.component.CustomModalDialog;
import fr.velvonia.game.motus.component.KeyView;
import fr.velvonia.game.motus.database.DictionaryDatabase;
import fr.velvonia.game.motus.helper.KeyBoardHelper;
import fr.velvonia.game.motus.manager.SoundManager;
import fr.velvonia.game.motus.model.GameData;
import fr.velvonia.game.motus.model.GameSettings;
import fr.velvonia.game.motus.model.Letter;
import fr.velvonia.game.motus.model.LetterGridHandler;
import fr.velvonia.game.motus.model.LetterGridHolder;
import fr.velvonia.game.motus.model.MotusTimer;
import fr.velvonia.game.motus.provider.DictionaryProvider;
import fr.velvonia.game.motus.util.Common;
import fr.velvonia.game.motus.util.Tools;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class GameActiviy extends SherlockActivity {
	private GameSettings gameSettings;
	/**
	 * Carries score, orientation and the restore snapshot; it is the only game state written to
	 * the saved bundle besides gameSettings.
	 */
	private GameData gameData = new GameData();
	private MotusTimer timer;
	private LetterGridAdapter letterAdapter;
	private LetterGridHandler letterGridHandler;

	/**
	 * The same list instance is given to the adapter and the grid handler, so it must be
	 * reassigned before initComponents runs, as restoreValue does.
	 */
	private List<Letter> letterList = new ArrayList<Letter>();
	private View keyboardView;
	private KeyBoardHelper keyBoardHelper;
	private GridView letterGrid;
	private TextView scoreView;
	private TextView timerView;
	private View giveUpView;
	private View loaderView;
	private AdView adView;
	/**
	 * Set while a word loads or a guess is being checked; it blocks both keyboard presses and grid
	 * taps.
	 */
	private boolean disableOK = false;
	private SoundManager soundManager;

	private View.OnClickListener keyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			KeyView key = (KeyView) view;
			String letter = key.getKeyValue();
			pressKey(letter);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		gameSettings = (GameSettings) getIntent().getExtras().getSerializable(
				"gameSettings");
		gameData.setOrientation(getResources().getConfiguration().orientation);

		Common.log(Log.DEBUG, "Game settings onCreate : "
				+ gameSettings.toString());
		Common.log(Log.DEBUG, "onCreate orientation : "
				+ gameData.getOrientation());

		Tools.lockScreenRotation(this, gameData.getOrientation());

		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.log(Log.DEBUG, "onResume");
		// The full setup and word task run only while the orientation-change flag is set;
		// buildComponents clears it once the word is shown, so later resumes only restart the
		// timer.
		if (gameData.isOrientationChange()) {
			keyBoardHelper = new KeyBoardHelper(this, gameData, keyboardView);
			soundManager = SoundManager.getInstance(this);
			if (!gameData.isInitDone()) {
				initComponents();
			}

			setGridSize();
			displayScore();
			getRandomWordTask().execute();
		}

		// After a restore the timer was paused in restoreValue; it restarts only when a word is
		// already on screen.
		if (gameData.isInitDone()) {
			timer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.pause();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 closes the game and 2 starts a new word; any other result clears the flag
		// so the next onResume does not rerun setup or load a word.
		if (requestCode == 0) {
			if (resultCode == 1) {
				finish();
			} else if (resultCode == 2) {
				resetGame();
			} else {
				gameData.setOrientationChange(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("gameSettings", gameSettings);
		// Marked done once the letters are built, so that the recreated activity reuses the saved
		// word and letters instead of querying a new one. While the word still loads it stays false.
		gameData.setInitDone(!letterList.isEmpty());
		// Snapshots the handler's revealed letters, cursor position and the timer's remaining time
		// so restoreValue can rebuild the same board.
		gameData.setLetterShown(letterGridHandler.getLetterShown());
		gameData.setGridCoordinate(letterGridHandler.getCoordinate());
		gameData.setLetterList((ArrayList<Letter>) letterList);
		gameData.setCountDownMillis(timer.getCountDownMillis());

		outState.putSerializable("gameData", gameData);
		Common.log(Log.DEBUG, "Save instance state called");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Common.log(Log.DEBUG, "Restore instance state called");
		restoreValue(savedInstanceState);
	}

	private void initViews() {
		setContentView(R.layout.game_layout);
		scoreView = (TextView) findViewById(R.id.score_view);
		timerView = (TextView) findViewById(R.id.timer_view);
		keyboardView = findViewById(R.id.keyboard_layout);
		letterGrid = (GridView) findViewById(R.id.grid_item);
		loaderView = findViewById(R.id.loader);
		giveUpView = findViewById(R.id.btn_give_up);

		// One column per letter, so each grid row holds exactly one guess.
		int columns = gameSettings.getWordLength();
		letterGrid.setNumColumns(columns);

		letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Tapping a cell erases that cell's letter through the handler, but not while a
				// word loads or a guess is checked.
				if (letterList != null && !disableOK) {
					letterGridHandler.eraseLetter(letterList.get(position),
							position);
				}
			}
		});

		giveUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Giving up is ignored until a word has been loaded.
				if (gameData.isInitDone()) {
					gameOver(getResources().getString(
							R.string.game_over_give_up,
							gameSettings.getOriginalWord()));
				}
			}
		});

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}

	private void initComponents() {
		// Timer, adapter and handler are recreated together because the handler drives the adapter
		// over the shared letterList.
		timer = new MotusTimer(this, gameSettings, timerView);
		letterAdapter = new LetterGridAdapter(this, R.layout.word_row_item,
				letterList);
		letterGridHandler = new LetterGridHandler(this, letterAdapter,
				letterList, gameSettings);

		letterGrid.setAdapter(letterAdapter);
	}

	private void buildComponents() {
		// On a first load the handler fills letterList for the new word; after a restore the list
		// already holds the saved letters and only the display needs refreshing.
		if (!gameData.isInitDone()) {
			letterGridHandler.initLetterList();
		} else {
			letterAdapter.notifyDataSetChanged();
		}

		keyBoardHelper.buildKeyboard(keyboardListener);

		timer.start();
		// Clearing the flag here stops onResume from running setup again when the activity is only
		// paused and resumed.
		gameData.setOrientationChange(false);
	}

	private void displayScore() {
		// nbWords counts the word in play, so nbWords - 1 is the number of words finished before
		// it; for example 3 words loaded with 1 victory shows "1/2".
		if (gameData.getNbWords() <= 1 && gameData.getVictory() == 0) {
			scoreView.setText("0");
		} else {
			scoreView.setText(String.valueOf(gameData.getVictory()) + "/"
					+ String.valueOf(gameData.getNbWords() - 1));
		}
	}

	private void resetGame() {
		// Rotation is locked and input disabled until the new word task's onPostExecute unlocks
		// them.
		Tools.lockScreenRotation(this, gameData.getOrientation());
		disableOK = true;

		gameData.reset();
		timer.stop();
		letterGridHandler.reset();

		initComponents();
		setGridSize();
		// The task queries a new word only if isInitDone is false after gameData.reset.
		getRandomWordTask().execute();
	}

	private void setGridSize() {
		int screenWidth = Tools.getScreenDimension(this).x;

		Common.log(Log.DEBUG, "screen width : " + screenWidth);
		Common.log(Log.DEBUG,
				"onResume orientation : " + gameData.getOrientation());

		// Harder levels widen the grid further; a difficulty matching none of the three keeps 1.0.
		double letterCoef = 1.0;

		if (gameSettings.getDifficulty().getValue() == GameSettings.Difficulty.EASY
				.getValue()) {
			if (gameData.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				letterCoef = 1.0;
			} else {
				letterCoef = 1.02;
			}
		} else {
			if (gameSettings.getDifficulty().getValue() == GameSettings.Difficulty.MEDIUM
					.getValue()) {
				if (gameData.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					letterCoef = 1.2;
				} else {
					letterCoef = 1.22;
				}

			} else {
				if (gameSettings.getDifficulty().getValue() == GameSettings.Difficulty.HARD
						.getValue()) {
					if (gameData.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						letterCoef = 1.3;
					} else {
						letterCoef = 1.44;
					}
				}
			}
		}

		int gridWidth;

		// Width is a fraction of the screen width; for example portrait MEDIUM on a 720 px screen
		// gives (int)(0.6 * 1.2 * 720) = 518, and landscape HARD on 1280 px gives (int)(0.24 *
		// 1.44 * 1280) = 442.
		if (gameData.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			gridWidth = (int) (0.6 * letterCoef * screenWidth);
		} else {
			gridWidth = (int) (0.24 * letterCoef * screenWidth);
		}

		ViewGroup.LayoutParams params = letterGrid.getLayoutParams();
		params.width = gridWidth;
	}

	private void restoreValue(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			gameSettings = (GameSettings) savedInstanceState
					.getSerializable("gameSettings");
			// Settings and data come from the bundle rather than from the launching intent, so a
			// word already in play is kept.
			gameData = (GameData) savedInstanceState
					.getSerializable("gameData");
			int orientation = getResources().getConfiguration().orientation;
			// The current orientation is passed to setOrientationChange before setOrientation
			// overwrites the saved value, so that call still sees the orientation the data was
			// saved with.
			gameData.setOrientationChange(orientation);
			gameData.setOrientation(orientation);
			letterList = gameData.getLetterList();
			initComponents();
			letterGridHandler.setLetterShown(gameData.getLetterShown());
			letterGridHandler.setCoordinate(gameData.getGridCoordinate());
			timer.setCountDownMillis(gameData.getCountDownMillis());
			// The timer stays paused here and is restarted by onResume once the board is ready.
			timer.pause();

			Common.log(Log.DEBUG,
					"orientationChanged : " + gameData.isOrientationChange());
			Common.log(Log.DEBUG,
					"Game settings restoreValue : " + gameSettings.toString());
		}
	}

	public void pressKey(final String key) {
		// Presses are ignored while input is disabled, before a word has loaded, and once every
		// try has been used.
		if (!disableOK && gameData.isInitDone() && !isGameOver()) {
			if (key.equals("OK")) {
				confirmWord();
			}
			else if (key.equals("$")) {
				keyBoardHelper.shuffleKeyboard(keyboardListener);
			}
			else {
				soundManager.playSound(SoundManager.Sound.KEY_CLICK);
				letterGridHandler.showPressedLetter(key);
			}
		}
	}

	public void confirmWord() {
		LetterGridHolder letterHolder = letterGridHandler.isLetterLengthOk();
		if (letterHolder.isLengthOk()) {
			final String wordSuggested = letterHolder.getWordSuggested();
			Common.log(Log.DEBUG, "word suggested : " + wordSuggested
					+ " game settings word : " + gameSettings.getWord());
			Tools.lockScreenRotation(this, gameData.getOrientation());

			// Input stays blocked until a win, the next row, or a game over; isWordExistTask and
			// gameWon decide which.
			disableOK = true;

			// An exact match with the target skips the dictionary lookup; other guesses are
			// lowercased before the word_ascii lookup.
			if (!wordSuggested.equals(gameSettings.getWord())) {
				String queryWord = wordSuggested.toLowerCase();
				isWordExistTask(queryWord).execute();
			} else {
				letterGridHandler.showLetterResult(false);
				final Handler gameWonHandler = getGameWonHandler();
				// The win dialog waits one letterDelay per letter, for example 7 × letterDelay for
				// a 7-letter word, so it appears only after showLetterResult has revealed every
				// letter.
				gameWonHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gameWonHandler.sendEmptyMessage(0);
					}
				}, gameSettings.getWordLength() * LetterGridHandler.letterDelay);
			}
		} else {
			soundManager.playSound(SoundManager.Sound.BEEP_ERROR);
			Tools.showCustomDialog(
					GameActiviy.this,
					getResources().getString(R.string.word_length_wrong,
							gameSettings.getWordLength()), null);

		}
	}

	public boolean isGameOver() {
		// True once the handler's try count reaches the configured number of tries.
		return letterGridHandler.getTryNumber() >= gameSettings.getNbTry();
	}

	public boolean isLastTry() {
		Common.log(Log.DEBUG, "try number : " + letterGridHandler.getTryNumber()
				+ " total nb try -1 : " + (gameSettings.getNbTry() - 1));
		// With 6 tries the last one is when getTryNumber() returns 5.
		return letterGridHandler.getTryNumber() == gameSettings.getNbTry() - 1;
	}

	private void showLoader() {
		Common.log(Log.DEBUG, "show loader");
		letterGrid.setVisibility(View.GONE);
		loaderView.setVisibility(View.VISIBLE);
	}

	private void hideLoader() {
		Common.log(Log.DEBUG, "hide loader");
		loaderView.setVisibility(View.GONE);
		letterGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlocks rotation and stops the timer; the dialog is modal with validate and cancel options.
	 */
	private void gameOver(String text) {
		Tools.unlockScreenRotation(GameActiviy.this);
		soundManager.playSound(SoundManager.Sound.GAME_LOST);
		Tools.showCustomDialog(
				GameActiviy.this,
				text,
				EnumSet.of(CustomModalDialog.OptionFlag.MODAL,
						CustomModalDialog.OptionFlag.VALIDATE_AND_CANCEL));

		timer.stop();
	}

	private void gameWon() {
		Common.log(Log.DEBUG, "Game Won !");
		Tools.unlockScreenRotation(GameActiviy.this);
		// Input is re-enabled here because confirmWord disabled it before revealing the letters.
		disableOK = false;

		soundManager.playSound(SoundManager.Sound.GAME_WON);
		gameData.incrementVictory();

		displayScore();
		Tools.showCustomDialog(
				GameActiviy.this,
				getResources().getString(R.string.game_won_text_dialog,
						gameSettings.getOriginalWord()), EnumSet.of(
						CustomModalDialog.OptionFlag.MODAL,
						CustomModalDialog.OptionFlag.VALIDATE_AND_CANCEL));
	}

	private Handler getGameWonHandler() {
		// The handler is created on the UI thread, so gameWon runs on that thread when the delayed
		// message arrives.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				gameWon();
			}
		};
	}

	private AsyncTask<Void, Void, Void> getRandomWordTask() {
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				showLoader();
			}

			@Override
			protected Void doInBackground(Void... voids) {
				// A fresh query runs only when no word is in play; after a restore the saved word
				// is kept and the task just sleeps 100 ms before onPostExecute.
				if (!gameData.isInitDone()) {
					// Asks for one random row of the wanted length, leaving out the words returned
					// by Tools.getSwearWords, which is placed directly into the NOT IN clause; the
					// limit is appended to the RANDOM() sort order.
					Cursor cursor = getApplicationContext()
							.getContentResolver()
							.query(DictionaryProvider.CONTENT_URI,
									DictionaryDatabase.FULL_PROJECTION,
									"length = ? AND "
											+ "("
											+ "word_ascii"
											+ " NOT IN "
											+ Tools.getSwearWords(
													GameActiviy.this, gameSettings.getWordLength()) + ") ",

									new String[] { String
											.valueOf(gameSettings.getWordLength()) },
									"RANDOM() LIMIT 1");

					// The "word" column becomes the original word, and nbWords counts it for the
					// score.
					gameSettings.setOriginalWord(cursor.getString(cursor
							.getColumnIndexOrThrow("word")));
					gameData.incrementNbWords();
					Common.log(Log.DEBUG,
							"Word randomly loaded : "
									+ gameSettings.getOriginalWord());
					if (cursor != null) {
						cursor.close();
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Common.printError(e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs on the UI thread after the background step: it builds the board and
				// keyboard, starts the timer, then shows the grid and re-enables rotation and
				// input.
				buildComponents();
				hideLoader();
				Tools.unlockScreenRotation(GameActiviy.this);
				disableOK = false;
				gameData.setInitDone(true);
				displayScore();
			}
		};
	}

	private AsyncTask<Void, Void, Boolean> isWordExistTask(
			final String queryWord) {
		return new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				// A guess counts as a real word only if a row matches both its ASCII form and the
				// configured length; a null or empty cursor means it does not.
				boolean isWordExists = true;
				Cursor cursor = getContentResolver().query(
						DictionaryProvider.CONTENT_URI,
						DictionaryDatabase.FULL_PROJECTION,
						"word_ascii = ? AND "
								+ "length = ?",
						new String[] { queryWord,
								String.valueOf(gameSettings.getWordLength()) },
						null);

				if (cursor == null || cursor.getCount() <= 0) {
					isWordExists = false;
				}
				if (cursor != null)
					cursor.close();

				return isWordExists;
			}

			@Override
			protected void onPostExecute(Boolean isWordExists) {
				if (!isWordExists) {
					Common.log(Log.DEBUG, "Word " + queryWord
							+ " doesn't exists");

					// An unknown word before the last try costs a row; on the last try it ends the
					// game and shows the target word.
					if (!isLastTry()) {
						soundManager.playSound(SoundManager.Sound.BEEP_ERROR);
						Tools.showCustomDialog(GameActiviy.this, getResources()
								.getString(R.string.word_not_found, queryWord),
								null);

						letterGridHandler.showNextLetterRow();

					} else {
						gameOver(getResources().getString(
								R.string.game_over_word_not_found, queryWord,
								gameSettings.getOriginalWord()));
					}
				} else {
					// A known word is revealed letter by letter unless this was the last try,
					// which ends the game, since an exact match with the target was already
					// handled in confirmWord.
					if (!isLastTry()) {
						Common.log(Log.DEBUG, "Word exists");

						letterGridHandler.showLetterResult(true);
					} else {
						gameOver(getResources().getString(
								R.string.game_over_text_dialog,
								gameSettings.getOriginalWord()));
					}
				}
			}

		};
	}

	/**
	 * Lets code outside this activity block or unblock keyboard and grid input.
	 */
	public void setDisableOK(boolean disableOK) {
		this.disableOK = disableOK;
	}

}
