/*
 * Binds watch-list entries to user_activity_item rows, reusing recycled rows. Each row shows the
 * title, subtitle and response value, plus a logo loaded from a URL that falls back to the logo
 * drawable.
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

import java.util.List;

/**
 * One row a watch-list entry: logo, title, subtitle and the response given.
 */
public class UserActivityAdapter extends ArrayAdapter<UserActivityItem> {

	public UserActivityAdapter(Context context, List<UserActivityItem> items) {
		super(context, R.layout.user_activity_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when none is offered for reuse.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.user_activity_item, parent, false);
		UserActivityItem item = getItem(position);
		((TextView) row.findViewById(R.id.act_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.act_subtitle)).setText(item.getSubtitle());
		((TextView) row.findViewById(R.id.act_value)).setText(item.getResvalue());
		ImageView logo = (ImageView) row.findViewById(R.id.act_logo);
		// An empty logo URL shows the bundled logo directly; Picasso shows it too when loading
		// fails.
		if (item.getReslogo().length() == 0)
			logo.setImageResource(R.drawable.logo);
		else
			Picasso.with(getContext()).load(item.getReslogo()).error(R.drawable.logo).into(logo);
		return row;
	}
}
