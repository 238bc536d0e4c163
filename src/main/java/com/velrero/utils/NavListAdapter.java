/*
 * Supplies navigation list rows, each showing the text of one NavigationItems entry in its
 * nav_text view.
 */
package com.velrero.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrero.R;

import java.util.List;

public class NavListAdapter extends ArrayAdapter<NavigationItems> {
	Context context;
	int resLayout;
	List<NavigationItems> listNavigationItems;
	
	public NavListAdapter(Context context, int resLayout,List<NavigationItems> listNavigationItems) {
		super(context, resLayout, listNavigationItems);
		this.context=context;
		this.resLayout=resLayout;
		this.listNavigationItems=listNavigationItems;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		 // A new row is inflated on every call, with convertView never reused; with a null parent
		 // the layout root's layout parameters are not applied.
		 View v = View.inflate(context , resLayout, null);
		 
		 final TextView tv=(TextView) v.findViewById(R.id.nav_text);
		 
		 NavigationItems navigationItems=listNavigationItems.get(position);
		 
		 tv.setText(navigationItems.getText());
		 
		return v;
	}
	

}
