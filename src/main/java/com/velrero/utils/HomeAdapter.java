/*
 * Binds schedule entries to program_list rows, reusing recycled rows. Each row shows the name,
 * start time, episode and link, plus an image that falls back to the show1 drawable.
 */
package com.velrero.utils;

import android.content.Context;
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
 * One row a schedule entry, in Home's program_list rows: name, start time and episode.
 */
public class HomeAdapter extends ArrayAdapter<HomeItem> {

	public HomeAdapter(Context context, List<HomeItem> items) {
		super(context, R.layout.program_list, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when the list has none to recycle.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.program_list, parent, false);
		HomeItem item = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(item.getProgname());
		((TextView) row.findViewById(R.id.artist)).setText(
				new SimpleDateFormat("h:mm aa").format(new Date(Long.parseLong(item.getStarttime()))));
		((TextView) row.findViewById(R.id.count)).setText(getContext().getString(R.string.episode, item.getEpino()));
		((TextView) row.findViewById(R.id.playlist)).setText(item.getYoutubelink());
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		// With no URL the placeholder is set directly; Picasso also uses it when the image fails
		// to load.
		if (item.getImageurl() == null || item.getImageurl().length() == 0)
			image.setImageResource(R.drawable.show1);
		else
			Picasso.with(getContext()).load(item.getImageurl()).error(R.drawable.show1).into(image);
		return row;
	}
}
