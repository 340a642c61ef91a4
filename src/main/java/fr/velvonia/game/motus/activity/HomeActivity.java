/*
 * Runs the game's main menu screen. On each resume it reloads settings, starts the looping menu
 * music, and checks the dictionary content provider on a background task while the loading layout
 * is shown; it then reveals either the home layout or the difficulty layout. The Play button
 * switches to the difficulty buttons, and each of those starts the game activity with a
 * GameSettings for its difficulty. Picking a language flag saves the language, resets the
 * dictionary database in the background and restarts the activity. isLetterMenu records which menu
 * is visible and survives recreation, while isDbInit blocks menu actions until the database step
 * has finished.
 */
package fr.velvonia.game.motus.activity;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.manager.SoundManager;
import fr.velvonia.game.motus.model.GameSettings;
import fr.velvonia.game.motus.model.MySettings;
import fr.velvonia.game.motus.provider.DictionaryProvider;
import fr.velvonia.game.motus.util.Common;
import fr.velvonia.game.motus.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends SherlockActivity {

	/**
	 * Only one of these three layouts is visible at a time; showLoader and hideLoader switch
	 * between them.
	 */
	private View loadingLayout;
	private View homeLayout;
	private View gameLayout;

	private Button buttonPlay;
	/**
	 * All three difficulty buttons share menuListener, which tells them apart by view id.
	 */
	private List<Button> btnMenus = new ArrayList<Button>();

	private SoundManager soundManager;
	
	/**
	 * Set to true when Play is pressed and saved under "letterMenu", so hideLoader shows the
	 * difficulty menu again after the activity is recreated.
	 */
	private boolean isLetterMenu = false;
	/**
	 * Set to true only in the onPostExecute of the two database tasks.
	 */
	private boolean isDbInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		
		// Preferences are initialised before the settings are read, and the saved language is
		// applied before setContentView, so the layout is inflated after the locale update.
		Common.initPreferences(this);
		Tools.updateLocale(this, Common.getSettings().getLanguage());

		setContentView(R.layout.menu);
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		loadingLayout = findViewById(R.id.menu_loading_layout);
		homeLayout = findViewById(R.id.menu_home_layout);
		gameLayout = findViewById(R.id.menu_game_layout);

		buttonPlay = (Button) findViewById(R.id.btnPlay);
		btnMenus.add((Button) findViewById(R.id.btnEasy));
		btnMenus.add((Button) findViewById(R.id.btnMedium));
		btnMenus.add((Button) findViewById(R.id.btnHard));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Common.initPreferences(this);
		// Clears the persisted popup flag that CustomModalDialog sets while it is shown, so a flag
		// left true does not carry over into the menu.
		MySettings s = Common.getSettings();
		s.setPopupActive(false);
		s.persist();

		soundManager = SoundManager.getInstance(this);
		soundManager.playLoopSound(SoundManager.Sound.MENU_MUSIC);
		
		// Both calls run on every resume; setting a click listener replaces the previous one, so
		// listeners do not pile up.
		initDatabase();
		initListeners();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		soundManager.pauseLoopSound();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		soundManager.stopLoopSound();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void finish() {
		// Releases the sound manager before the activity finishes. restartActivity also goes
		// through here, and the new instance gets a sound manager again from getInstance in
		// onResume.
		soundManager.realease();
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		
		// Hides the flag of the current language, so only the other language can be picked. For
		// example, a default locale of "fr" leaves only the English flag.
		if(Locale.getDefault().getLanguage().equals("fr")) {
			menu.findItem(R.id.flagFr).setVisible(false);
		} else {
			menu.findItem(R.id.flagEn).setVisible(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// menu actions are ignored until the dictionary database is ready
		if (isDbInit) {
			switch (item.getItemId()) {
			case R.id.flagFr:
				updateLocale("fr");
				break;
			case R.id.flagEn:
				updateLocale("en");
				break;
			case R.id.itemAbout:
				Intent i = new Intent(this, AboutActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				// About returns true directly; every other path, including every item while
				// isDbInit is false, returns the superclass result.
				return result;
			case R.id.itemRating:
				final String appPackageName = getPackageName();
				try {
					// If no app can handle the market URI, startActivity throws and a toast shows
					// the rating error instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (Exception e) {
					Toast.makeText(this,
							getResources().getString(R.string.rating_error), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
		result = super.onOptionsItemSelected(item);
		return result;
	}
	
	private void updateLocale(String lang) {
		MySettings s = Common.getSettings();
		s.setLanguage(lang);
		s.persist();
		// deleteDatabase reads the language back from settings, so the persist above must come
		// first for the reset to use the new language.
		deleteDatabase();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("letterMenu", isLetterMenu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			isLetterMenu = savedInstanceState.getBoolean("letterMenu");
		}
	}

	/**
	 * The clicked view's id chooses the difficulty. An id outside the three cases would start the
	 * game with an empty bundle.
	 */
	OnClickListener menuListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(),
					GameActiviy.class);
			Bundle b = new Bundle();
			switch (v.getId()) {
			case R.id.btnEasy:
				b.putSerializable("gameSettings", new GameSettings(GameSettings.Difficulty.EASY));
				break;
			case R.id.btnMedium:
				b.putSerializable("gameSettings", new GameSettings(GameSettings.Difficulty.MEDIUM));
				break;
			case R.id.btnHard:
				b.putSerializable("gameSettings", new GameSettings(GameSettings.Difficulty.HARD));
				break;
			default:
				break;
			}
			soundManager.playSound(SoundManager.Sound.BEEP_MENU);
			i.putExtras(b);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	};
	
	private void restartActivity() {
		// Reuses the launching intent, so the new instance runs onCreate again and applies the
		// saved language.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	private void initDatabase() {
		new AsyncTask<Void, Void, Void>() {

			@Override
		    protected Void doInBackground(Void... params) {
		        // Only acquires and releases a provider client off the main thread; the loader is
		        // hidden and menu actions are allowed only after this finishes.
		        ContentProviderClient providerClient = getContentProviderClient();
		        providerClient.release();
		        return null;
		    }

			@Override
			protected void onPostExecute(Void params) {
				isDbInit = true;
				hideLoader();
			}
		}.execute();
	}
	
	private void deleteDatabase() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				showLoader();
			}
			
			@Override
		    protected Void doInBackground(Void... params) {
		        ContentProviderClient providerClient = getContentProviderClient();
		        // The cast relies on the provider running in this process, because
		        // getLocalContentProvider returns null for a provider in another process.
		        DictionaryProvider provider = (DictionaryProvider) providerClient.getLocalContentProvider();
		        provider.resetDatabase(Common.getSettings().getLanguage());
		        providerClient.release();
		        return null;
		    }

			@Override
			protected void onPostExecute(Void params) {
				isDbInit = true;
				// The new instance runs initDatabase again from onResume before its menu is
				// enabled.
				restartActivity();
			}
		}.execute();
	}
	
	private void showLoader() {
		gameLayout.setVisibility(View.GONE);
		homeLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoader() {
		loadingLayout.setVisibility(View.GONE);
		if(isLetterMenu) {
			gameLayout.setVisibility(View.VISIBLE);
		} else {
			homeLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initListeners() {
		buttonPlay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				soundManager.playSound(SoundManager.Sound.BEEP_MENU);
				homeLayout.setVisibility(View.GONE);
				gameLayout.setVisibility(View.VISIBLE);
				isLetterMenu = true;
				
			}
		});

		for (Button button : btnMenus) {
			button.setOnClickListener(menuListener);
		}
	}
	
	private ContentProviderClient getContentProviderClient() {
	    ContentResolver resolver = getContentResolver();
	    return resolver.acquireContentProviderClient(DictionaryProvider.AUTHORITY);
	}
}
