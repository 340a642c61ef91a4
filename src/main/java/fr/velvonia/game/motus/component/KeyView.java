/*
 * Builds one on-screen keyboard key: a FrameLayout of a fixed pixel size with 2dp margins, holding
 * a TextView with the key's value. The value string sets the look: "<" and "$" swap the label for
 * an icon, "OK" is widened and gets its own background, and any other value is shown as coloured
 * text. The label keeps the original value even when an icon hides it, so getKeyValue lets the
 * shared click listener tell keys apart.
 */
package fr.velvonia.game.motus.component;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.util.Tools;

public class KeyView extends FrameLayout {

	private int height;
	private int width;
	private TextView textView;
	private ImageView imageView;
	private Context context;

	public KeyView(Context context, int width, int height, String value,
			View.OnClickListener listener) {
		super(context);
		this.context = context;

		this.width = width;
		this.height = height;
		textView = new TextView(context);

		// The margins are built into LinearLayout params, so the key is laid out as a child of a
		// LinearLayout.
		int margin = Tools.getDpToPixel(context, 2);
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		marginParams.setMargins(margin, margin, margin, margin);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				marginParams);
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.gravity = Gravity.NO_GRAVITY;
		this.setLayoutParams(layoutParams);

		Tools.setViewBackground(this, context.getResources().getDrawable(R.drawable.key_background));

		textView.setText(value);
		textView.setGravity(Gravity.CENTER);

		// Only exact strings are matched. The OK branch changes the same params object already set
		// on this view, so a 40px-wide key becomes (int)(40 * 2.12) = 84px wide.
		if (value.equals("<")) {
			setKeyBackground(R.drawable.ic_backspace);
		} else if (value.equals("OK")) {
			// the OK key spans about two regular keys
			layoutParams.width = (int) (layoutParams.width * 2.12);
			Tools.setViewBackground(this, context.getResources().getDrawable(R.drawable.key_ok_background));
		} else if (value.equals("$")) {
			setKeyBackground(R.drawable.ic_keyboard);
		} else {
			textView.setTextColor(context.getResources().getColor(
					R.color.key_text));
		}

		this.setOnClickListener(listener);
		this.addView(textView);
	}

	// replaces the key label with an icon sized to the current orientation
	private void setKeyBackground(int resDrawable) {
		int iw;
		int ih;

		// Both icon dimensions come from the key width. A 100px key gets an 80×90 icon in
		// portrait, and a 50px-wide icon at full height in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			iw = (int) (width * 0.8);
		} else {
			iw = (int) (width * 0.5);
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ih = (int) (width * 0.9);
		} else {
			ih = LayoutParams.MATCH_PARENT;
		}

		// The label is hidden rather than removed, so getKeyValue still returns "<" or "$".
		textView.setVisibility(View.GONE);

		imageView = new ImageView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iw, ih,
				Gravity.CENTER);
		imageView.setLayoutParams(lp);

		Tools.setViewBackground(imageView, context.getResources().getDrawable(resDrawable));

		this.addView(imageView);
	}

	public String getKeyValue() {
		return textView.getText().toString();
	}
}
