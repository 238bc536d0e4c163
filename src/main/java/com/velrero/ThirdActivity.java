/*
 * Builds the main screen, a drawer with an expandable list of four groups over a content frame,
 * and greets the user by name. Groups 0, 1 and 3 open a fragment directly. Group 2 expands to
 * three children that open their own fragments. Every fragment switch goes through show, which
 * replaces the content frame and closes the drawer. Home is shown on first creation only.
 */
package com.velrero;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velrero.utils.ExpandableListAdapter;
import com.velrero.utils.Home;
import com.velrero.utils.HelloDoctor;
import com.velrero.utils.LatestNews;
import com.velrero.utils.Settings;
import com.velrero.utils.UserActivity;
import com.velrero.utils.Vvoice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: a drawer of the app's screens (Home first), with the greeting above it.
 */
public class ThirdActivity extends AppCompatActivity {

	/** The greeting over the drawer. */
	public static TextView tx;
	/**
	 * Opened by the action bar's home button and closed after every navigation.
	 */
	DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		tx = (TextView) findViewById(R.id.greeting);
		// Looks for a Twitter name in the "UserName" preferences, then falls back to the Facebook
		// name from "MyPref"; if neither is set, the generic welcome is shown.
		String name = getSharedPreferences("UserName", Context.MODE_PRIVATE).getString("twitter_username",
				getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("fb_username", null));
		tx.setText(name == null ? getString(R.string.welcome_user) : getString(R.string.welcome, name));

		// Group 2 is the one with children, as ExpandableListAdapter fixes.
		List<String> groups = Arrays.asList(getString(R.string.home), getString(R.string.user_activity),
				getString(R.string.programs), getString(R.string.settings));
		// Only group 2 is given children; the other groups have no entry in this map.
		HashMap<String, List<String>> children = new HashMap<>();
		children.put(groups.get(2), Arrays.asList(getString(R.string.latest_news), getString(R.string.hello_doctor),
				getString(R.string.v_voice)));
		ExpandableListView nav = (ExpandableListView) findViewById(R.id.nav_list);
		// One icon per group, in the same order as groups.
		nav.setAdapter(new ExpandableListAdapter(this, groups, children,
				Arrays.asList(R.drawable.logo, R.drawable.show1, R.drawable.news, R.drawable.voice)));
		nav.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
				// Returning false lets the list expand or collapse group 2 itself.
				if (group == 2)
					return false;
				// Group 0 opens Home, group 1 UserActivity, and any other group, which is 3 here,
				// Settings.
				show(group == 0 ? new Home() : group == 1 ? new UserActivity() : new Settings());
				return true;
			}
		});
		nav.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				// Only group 2 has children: child 0 opens LatestNews, child 1 HelloDoctor and
				// child 2 Vvoice.
				show(child == 0 ? new LatestNews() : child == 1 ? new HelloDoctor() : new Vvoice());
				return true;
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After recreation the fragment manager restores the shown fragment, so Home is added only
		// the first time.
		if (savedInstanceState == null)
			show(new Home());
	}

	void show(Fragment screen) {
		// replace removes whatever fragment content_frame held before.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
		drawer.closeDrawers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow, turned on above, opens the left drawer instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			drawer.openDrawer(findViewById(R.id.left_drawer));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
