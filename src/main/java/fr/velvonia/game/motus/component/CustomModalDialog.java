/*
 * Shows a message in an activity styled as a dialog and returns the user's choice. The caller
 * passes the text under "dialogMessage" and a bit mask under "dialogOptions"; the dialog returns
 * an Action under "dialogAction" through setResult. MODAL stops touches outside from dismissing
 * the dialog, and VALIDATE_AND_CANCEL shows Cancel and Restart in place of OK. From onStart until
 * onDestroy, or until Restart is pressed, the static active flag and the persisted popupActive
 * setting are true. Callers build the mask with getOptionValue, and the dialog decodes it with
 * getOptionFlags.
 */
package fr.velvonia.game.motus.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.model.MySettings;
import fr.velvonia.game.motus.util.Common;

import java.util.EnumSet;
import java.util.Set;

public class CustomModalDialog extends Activity {

	private String message;
	private Set<OptionFlag> options;

	private View buttonLayout;
	private Button buttonCancel;
	private Button buttonOk;
	private Button buttonRestart;
	private TextView messageView;

	/**
	 * Static, so isActive reports whether any instance is showing; setPopupActive updates it
	 * together with the persisted setting.
	 */
	private static Boolean active = false;

	/**
	 * Makes sure buttons are wired once, even though onResume runs again each time the dialog
	 * comes back to the front.
	 */
	private boolean isListenerInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent i = getIntent();
		message = i.getStringExtra("dialogMessage");
		// A missing extra reads as 0, which decodes to an empty set: the dialog is not modal and
		// shows only the OK button.
		options = getOptionFlags(i.getLongExtra("dialogOptions", 0));
		
		if(isModal()) {
			setDialogModal();
		}
		
		setContentView(R.layout.dialog_custom);

		buttonLayout = findViewById(R.id.btn_dial_container);
		buttonCancel = (Button) findViewById(R.id.btn_cancel);
		buttonOk = (Button) findViewById(R.id.btn_ok);
		buttonRestart = (Button) findViewById(R.id.btn_restart);
		messageView = (TextView) findViewById(R.id.dialog_text);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Common.initPreferences(getParent());

		messageView.setText(message);

		if (!isListenerInit) {
			initListener();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setPopupActive(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setPopupActive(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// swallow touches outside the dialog
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setPopupActive(boolean active) {
		CustomModalDialog.active = active;
		MySettings s = Common.getSettings();
		s.setPopupActive(active);
		s.persist();
	}
	
	private void setDialogModal() {
		// On newer platforms, touching outside simply no longer finishes the dialog. Otherwise the
		// window flags deliver outside touches as ACTION_OUTSIDE, and onTouchEvent consumes them.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
	}

	private void initListener() {
		if (options.contains(OptionFlag.VALIDATE_AND_CANCEL)) {
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Common.log(Log.DEBUG, "btn cancel clicked");
					// Disabling the button stops a second tap from setting the result again while
					// the activity is finishing.
					buttonCancel.setClickable(false);
					setReturnIntent(Activity.RESULT_FIRST_USER, Action.QUIT);
					CustomModalDialog.this.finish();
				}
			});
			buttonCancel.setVisibility(View.VISIBLE);

			buttonRestart.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Common.log(Log.DEBUG, "btn restart clicked");
					buttonRestart.setClickable(false);
					setPopupActive(false);
					// The result codes are RESULT_FIRST_USER (1) for QUIT, 2 for RESTART and 3 for
					// OK. Cancel finishes with the default transition, while Restart and OK slide
					// out to the top.
					setReturnIntent(Activity.RESULT_FIRST_USER + 1,
							Action.RESTART);
					finishWithTransition();
				}
			});
			buttonRestart.setVisibility(View.VISIBLE);

			buttonOk.setVisibility(View.GONE);
		} else {
			buttonCancel.setVisibility(View.GONE);
			buttonRestart.setVisibility(View.GONE);

			buttonOk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Common.log(Log.DEBUG, "btn ok clicked");
					setReturnIntent(Activity.RESULT_FIRST_USER + 2, Action.OK);
					finishWithTransition();
				}
			});
			buttonOk.setVisibility(View.VISIBLE);
		}

		isListenerInit = true;
	}

	private Intent setReturnIntent(int resultCode, Action action) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("dialogAction", action);
		setResult(resultCode, returnIntent);
		return returnIntent;
	}

	private void finishWithTransition() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_top);
	}

	@Override
	public void onBackPressed() {
	}

	public boolean isModal() {
		return (options.contains(OptionFlag.MODAL));
	}

	public static enum Action {
		QUIT, RESTART, OK;
	}

	public static enum OptionFlag {
		/**
		 * The values are 2 and 4, one bit each. A mask of 6 decodes to both flags, and a mask of 4
		 * decodes to VALIDATE_AND_CANCEL alone.
		 */
		MODAL(1 << 1), VALIDATE_AND_CANCEL(1 << 2);

		private final long optionFlagValue;

		private OptionFlag(long optionFlag) {
			this.optionFlagValue = optionFlag;
		}

		public long getOptionFlagValue() {
			return optionFlagValue;
		}
	}

	// decodes a bit mask into the set of flags it contains
	public static EnumSet<OptionFlag> getOptionFlags(long optionValue) {
		EnumSet<OptionFlag> optionFlags = EnumSet.noneOf(OptionFlag.class);

		final OptionFlag[] flags = OptionFlag.values();
		long v;
		for (OptionFlag flag : flags) {
			v = flag.getOptionFlagValue();
			// Requires all of the flag's bits to be set in the mask. For getOptionFlags(6): 2 & 6
			// = 2 adds MODAL, and 4 & 6 = 4 adds VALIDATE_AND_CANCEL.
			if ((v & optionValue) == v) {
				optionFlags.add(flag);
			}
		}

		return optionFlags;
	}

	public static long getOptionValue(Set<OptionFlag> options) {
		// ORs each flag's bit into one mask; an empty set gives 0, which getOptionFlags turns back
		// into an empty set.
		long value = 0;
		for (OptionFlag flag : options) {
			value |= flag.getOptionFlagValue();
		}
		return value;
	}
	
	public static Boolean isActive() {
		return active;
	}
}
