/*
 * Backs the video ListView with a list of VideoDetails. Each row shows the title, a video_id text
 * holding the video ID, which the list's click handler reads back, and a thumbnail loaded by
 * Picasso, with a fallback drawable when loading fails.
 */
package com.velrero.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velrero.R;

import java.util.List;

public class CustomAdapterForVideoList extends BaseAdapter {
	
	Context context;
	List<VideoDetails> Video_list;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances; it is set in the
	 * constructor before getView can run.
	 */
	private static LayoutInflater inflater=null;

	public CustomAdapterForVideoList(Context cxt,List<VideoDetails> list) {	
		Video_list = list;
		context = cxt;
		inflater = ( LayoutInflater )context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		
		return Video_list.size();
	}
	
	@Override
	public Object getItem(int p) {
		
		// Returns the position itself, not the VideoDetails at that position.
		return p;
	}

	@Override
	public long getItemId(int pos) {
		
		return pos;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Holder holder = new Holder();
		View rowView;
		// A fresh row is inflated on every call and convertView is not reused, so the Holder only
		// groups this row's views for the callback.
		rowView = inflater.inflate(R.layout.video_list_custom, null);
		holder.tv1=(TextView) rowView.findViewById(R.id.video_title);
		holder.tv2=(TextView) rowView.findViewById(R.id.video_id);
		holder.img=(ImageView) rowView.findViewById(R.id.video_image);

		holder.tv1.setText(Video_list.get(position).getTitle());
		holder.tv2.setText(Video_list.get(position).getVideoID());
		// Picasso rejects a blank thumbnail path with IllegalArgumentException when load is
		// called; failures while fetching or decoding arrive at onError instead. In both cases the
		// row shows the show1 drawable.
		try{
			Picasso.with(context)
			.load(Video_list.get(position).getThumbnail())
			.into(holder.img,new Callback() {
				
				@Override
				public void onSuccess() {}
				
				@Override
				public void onError() {
					holder.img.setImageResource(R.drawable.show1);
				}
			});
		}catch(IllegalArgumentException exe){
			holder.img.setImageResource(R.drawable.show1);
		}
		return rowView;
	}

	public class Holder
	{
		TextView tv1,tv2;
		ImageView img;		
	}
	

}
