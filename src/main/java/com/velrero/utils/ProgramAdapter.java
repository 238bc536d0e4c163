/*
 * Binds episodes to program_item rows, showing the image, name, episode number and air time. A tap
 * on a row starts YoutubeVideoView with the episode's link as the "link" extra.
 */
package com.velrero.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrero.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row an episode: image, name, episode number and air time; a tap plays it.
 */
public class ProgramAdapter extends ArrayAdapter<HomeItem> {

	public ProgramAdapter(Context context, List<HomeItem> items) {
		super(context, R.layout.program_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.program_item, parent, false);
		// Final so the click listener can read it.
		final HomeItem item = getItem(position);
		((TextView) row.findViewById(R.id.prog_name)).setText(item.getProgname());
		((TextView) row.findViewById(R.id.prog_episode)).setText(getContext().getString(R.string.episode, item.getEpino()));
		((TextView) row.findViewById(R.id.prog_time)).setText(
				new SimpleDateFormat("d MMM, h:mm aa").format(new Date(Long.parseLong(item.getStarttime()))));
		ImageView image = (ImageView) row.findViewById(R.id.prog_image);
		// A null or empty URL shows show1 directly; Picasso falls back to show1 on a failed load.
		if (item.getImageurl() == null || item.getImageurl().length() == 0)
			image.setImageResource(R.drawable.show1);
		else
			Picasso.with(getContext()).load(item.getImageurl()).error(R.drawable.show1).into(image);
		// Set again on every bind, so a recycled row plays its current item, not the one it was
		// first built for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), YoutubeVideoView.class);
				intent.putExtra("link", item.getYoutubelink());
				// NEW_TASK lets the adapter's context start the activity even when that context is
				// not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
		return row;
	}
}
