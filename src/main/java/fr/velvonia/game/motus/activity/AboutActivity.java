/*
 * Shows the about screen: once the Sherlock base activity is created, it inflates the about
 * layout.
 */
package fr.velvonia.game.motus.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import fr.velvonia.game.motus.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
	}
}
