/*
 * Binds a list of Letter items to grid cells. Each cell shows the letter's value and a status
 * background: one for found, one for misplaced, and none otherwise. A ViewHolder stored as the
 * view's tag lets recycled cells skip the findViewById lookups.
 */
package fr.velvonia.game.motus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.velvonia.game.motus.R;
import fr.velvonia.game.motus.model.Letter;
import fr.velvonia.game.motus.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LetterGridAdapter extends ArrayAdapter<Letter> {

	/**
	 * Holds the same list passed to the superclass, which getItem reads from.
	 */
	private List<Letter> data = new ArrayList<Letter>();
	private Context context;
	private int layoutResourceId;

	public LetterGridAdapter(Context context, int layoutResourceId,
			List<Letter> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Letter item = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(layoutResourceId, null);

			holder.letter = (TextView) convertView.findViewById(R.id.letter);
			holder.status = (ImageView) convertView
					.findViewById(R.id.letter_status);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs for new and recycled cells alike, which is why setData must set a background in
		// every branch.
		setData(holder, item);
		return convertView;
	}

	private void setData(ViewHolder holder, Letter itemData) {
		TextView letter = holder.letter;
		ImageView status = holder.status;

		letter.setText(itemData.getValue());

		if (itemData.getStatus() == Letter.Status.FOUND) {
			Tools.setViewBackground(status, context.getResources().getDrawable(R.drawable.word_found_background));
		} else if (itemData.getStatus() == Letter.Status.MISPLACED) {
			Tools.setViewBackground(status, context.getResources().getDrawable(R.drawable.inset_word_misplaced));
		} else {
			// Clears the background for any other status, so a recycled cell does not keep the
			// colour of the letter it showed before.
			Tools.setViewBackground(status, null);
		}
	}

	private static class ViewHolder {
		TextView letter;
		ImageView status;
	}
}
