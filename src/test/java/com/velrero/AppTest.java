/*
 * Drives the app's activities and fragments under Robolectric, opening them the way the app does.
 * It checks what each screen shows and which intents, services, notifications and toasts it
 * starts. Each test starts by calling Sdk.forgetPreviousApp and ends by clearing the login
 * manager's test account. Network results arrive on background tasks, so await pumps the main
 * looper until a condition holds. Sdk.storeLicence is called before screens whose data is checked,
 * since the schedule test shows no data without a licence.
 */
package com.velrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Eywa.AppState;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrero.utils.Home;
import com.velrero.utils.LatestNews;
import com.velrero.utils.Program;
import com.velrero.utils.Settings;
import com.velrero.utils.UserActivity;
import com.velrero.utils.Vvoice;
import com.velrero.utils.YoutubeVideoView;
import com.zalvino.eywasdk.SessionHelper;
import com.zalvino.services.InteractiveSessionService;
import com.zalvino.services.Sdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tcking.github.com.giraffeplayer2.VideoView;

/** The app's screens, as the app opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Context app;

	@Before
	public void setUp() throws Exception {
		Sdk.forgetPreviousApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Clearing the test account keeps a login made in the settings test out of later tests.
		LoginManager.getInstance().setTestAccount(null, null);
	}

	/**
	 * Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each round so
	 * posted results reach the views. A final idle and assert fail the test with "timed out" if
	 * the condition still does not hold.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	ThirdActivity start() {
		// setup takes the activity through create, start and resume, so its fragment and views
		// exist when it returns.
		return Robolectric.buildActivity(ThirdActivity.class).setup().get();
	}

	Fragment shown(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void click(ListView list, int position) {
		// Builds the row view through the adapter and passes position as both the position and the
		// id, which is what the list's item-click listener receives.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void opensOnHomeWithDrawerGreetingAndSdk() throws Exception {
		ThirdActivity main = start();
		assertTrue(shown(main) instanceof Home);
		// tx is a static field, so it holds the greeting of the ThirdActivity built most recently.
		assertEquals("Welcome User..", ThirdActivity.tx.getText().toString());
		assertNotNull(VendharApp.ei);
		assertEquals(app, AppState.context);
		// An empty LicenseKey here shows that no licence is stored when the app starts.
		assertEquals("", app.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).getString("LicenseKey", ""));

		ExpandableListView nav = (ExpandableListView) main.findViewById(R.id.nav_list);
		assertEquals(4, nav.getExpandableListAdapter().getGroupCount());
		// Only group 2 has children, three of them; every other group has none.
		for (int g = 0; g < 4; g++)
			assertEquals(g == 2 ? 3 : 0, nav.getExpandableListAdapter().getChildrenCount(g));
		Sdk.storeLicence(app);
		// Clicking group 2 expands it. Groups 3 and 1 replace the content frame with LatestNews
		// and UserActivity once the main looper runs the transaction.
		nav.performItemClick(null, 2, 2);
		assertTrue(nav.isGroupExpanded(2));
		nav.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof LatestNews);
		nav.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof UserActivity);
	}

	@Test
	public void homeListsProgramTypesAndOpensPlaylistAndLivePlay() throws Exception {
		ThirdActivity main = start();
		final ListView list = (ListView) main.findViewById(R.id.listView2);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The server returns seven program types. The first one opens VideoListActivity with its
		// title and playlist id.
		assertEquals(7, list.getAdapter().getCount());
		click(list, 0);
		// getNextStartedActivity takes the intent off the queue, so the next call sees only the
		// live-play intent.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Putham Puthu Kalai", opened.getStringExtra("Title"));
		assertEquals("PL_MORNING", opened.getStringExtra("PlayListID"));

		main.findViewById(R.id.play).performClick();
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(LiveTv.class.getName(), opened.getComponent().getClassName());
		assertEquals("liveTV", opened.getStringExtra("type"));
	}

	@Test
	public void scheduleStepsDaysWithinTheWeek() throws Exception {
		ThirdActivity main = start();
		View left = main.findViewById(R.id.leftarrow), right = main.findViewById(R.id.rightarrow);
		final TextView nodata = (TextView) main.findViewById(R.id.nodata);
		final ListView list = (ListView) main.findViewById(R.id.listView2);
		// Without a licence, moving to day one ends with the no-data text shown.
		right.performClick();
		await(() -> nodata.getVisibility() == View.VISIBLE);

		Sdk.storeLicence(app);
		right.performClick();
		// After the licence is stored, the next click moves to day two. await waits until the
		// arrow is enabled again and the no-data text is hidden.
		await(() -> right.isEnabled() && nodata.getVisibility() == View.GONE);
		// day2 is local midnight two days from today. Each listed start time, in milliseconds,
		// must lie between one second before it and 24 hours after it, so an entry from day three
		// fails.
		Calendar day2 = Calendar.getInstance();
		day2.add(Calendar.DATE, 2);
		day2.set(Calendar.HOUR_OF_DAY, 0);
		day2.set(Calendar.MINUTE, 0);
		day2.set(Calendar.SECOND, 0);
		ListAdapter entries = list.getAdapter();
		assertTrue(entries.getCount() > 0);
		for (int i = 0; i < entries.getCount(); i++) {
			long start = Long.parseLong(((com.velrero.utils.HomeItem) entries.getItem(i)).getStarttime());
			assertTrue(start >= day2.getTimeInMillis() - 1000 && start < day2.getTimeInMillis() + 86400000L);
		}
		// Four more clicks reach day six, where the right arrow is hidden. Six left clicks then
		// return to day zero, where the left arrow is hidden and the right one is shown again.
		for (int day = 3; day <= 6; day++) {
			right.performClick();
			await(right::isEnabled);
		}
		assertEquals(View.INVISIBLE, right.getVisibility());
		for (int day = 5; day >= 0; day--) {
			left.performClick();
			await(left::isEnabled);
		}
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	@Test
	public void setNotificationPostsANotificationOpeningProgram() throws Exception {
		// SetNotification is called directly with the {class, title, subtitle} JSON the SDK sends
		// for a detected watermark. It posts notification 1, whose content intent opens Program
		// with the class as progname.
		ThirdActivity main = start();
		((Home) shown(main)).SetNotification(new JSONObject().put("class", "News").put("title", "Breaking news")
				.put("subtitle", "Vote now").toString());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getNotification(1);
		assertEquals("Breaking news", shadowOf(posted).getContentTitle().toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(Program.class.getName(), opens.getComponent().getClassName());
		assertEquals("News", opens.getStringExtra("progname"));

		((Home) shown(main)).SetNotification("{\"title\":\"no class\"}");
		// A message without "class" posts nothing, so the manager still holds a single
		// notification.
		assertEquals(1, shadowOf(manager).size());
	}

	ActivityController<VideoListActivity> playlist(String id) {
		return Robolectric.buildActivity(VideoListActivity.class,
				new Intent(app, VideoListActivity.class).putExtra("Title", "T").putExtra("PlayListID", id)).setup();
	}

	@Test
	public void videoListShowsThePlaylistAndPlaysATap() throws Exception {
		VideoListActivity screen = playlist("PL_MORNING").get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_video);
		await(() -> list.getAdapter() != null);
		// PL_MORNING has three videos; tapping the second opens the player with that video's watch
		// link.
		assertEquals(3, list.getAdapter().getCount());
		click(list, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(YoutubeVideoView.class.getName(), opened.getComponent().getClassName());
		assertEquals("https://www.youtube.com/watch?v=mrn002", opened.getStringExtra("link"));

		// An empty playlist and an unknown id both end with the no-videos text shown.
		for (String empty : new String[] { "PL_EMPTY", "PL_UNKNOWN" }) {
			final TextView none = (TextView) playlist(empty).get().findViewById(R.id.noVideoText);
			await(() -> none.getVisibility() == View.VISIBLE);
		}

		// Leaving while the playlist loads takes the loading dialog with the screen.
		List<Runnable> held = new ArrayList<>();
		// Holding the background task's runnable instead of running it keeps the playlist loading
		// while the screen is destroyed. Running it afterwards checks that the task still
		// completes once its screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<VideoListActivity> left = playlist("PL_MORNING");
		left.destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// fetcher is the screen's loading task; FINISHED shows it ran through after the destroy.
		assertEquals(AsyncTask.Status.FINISHED, left.get().fetcher.getStatus());
	}

	@Test
	public void youtubeViewPlaysTheIdFromTheLinkOrToastsAndFinishes() throws Exception {
		YoutubeVideoView view = Robolectric.buildActivity(YoutubeVideoView.class,
				new Intent(app, YoutubeVideoView.class).putExtra("link", "https://youtu.be/abc123?t=5")).setup().get();
		// Only the id is taken from a short-form link, so the ?t=5 suffix is dropped and "abc123"
		// is what gets loaded.
		assertEquals("abc123", ((YouTubePlayerView) view.findViewById(R.id.youtube_view)).getLoadedVideoId());

		view = Robolectric.buildActivity(YoutubeVideoView.class, new Intent(app, YoutubeVideoView.class).putExtra("link", ""))
				.setup().get();
		// An empty link makes the screen toast "Video not available" and finish instead of
		// playing.
		assertTrue(view.isFinishing());
		assertEquals("Video not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveTvPlaysTheStreamForItsTypeAndGoesBackToMain() throws Exception {
		// Each pair holds the type extra and the stream name expected in the video path. Back from
		// either screen starts ThirdActivity and finishes the player.
		for (String[] type : new String[][] { { "liveTV", "vendhar" }, { "liveNews", "vendharnews" } }) {
			LiveTv live = Robolectric.buildActivity(LiveTv.class, new Intent(app, LiveTv.class).putExtra("type", type[0]))
					.setup().get();
			final VideoView video = (VideoView) live.findViewById(R.id.video_view);
			await(() -> video.getVideoPath() != null);
			assertEquals("http://streaming.example/live/" + type[1] + "/index.m3u8", video.getVideoPath());
			assertTrue(video.getPlayer().isStarted());
			live.onBackPressed();
			assertEquals(ThirdActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
			assertTrue(live.isFinishing());
		}
	}

	@Test
	public void episodeScreensShowAtMostThreeAiredEpisodesNewestFirst() throws Exception {
		// The licence is stored before the episode screens load, as in the schedule test.
		Sdk.storeLicence(app);
		Program program = Robolectric.buildActivity(Program.class, new Intent(app, Program.class).putExtra("progname", "News"))
				.setup().get();
		final ListView list = (ListView) program.findViewById(R.id.listView);
		await(() -> list.getAdapter() != null);
		// Only three of the News episodes are shown, each already started, with episode numbers
		// strictly falling so the newest comes first.
		assertEquals(3, list.getAdapter().getCount());
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			com.velrero.utils.HomeItem episode = (com.velrero.utils.HomeItem) list.getAdapter().getItem(i);
			assertTrue(episode.getEpino() < last);
			assertTrue(Long.parseLong(episode.getStarttime()) < System.currentTimeMillis());
			last = episode.getEpino();
		}
		// The tap starts the player through the application, so the intent is looked up on the
		// application's shadow rather than the activity's.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(YoutubeVideoView.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		ThirdActivity main = start();
		main.getFragmentManager().beginTransaction().replace(R.id.content_frame, new LatestNews()).commitNow();
		final ListView news = (ListView) shown(main).getView().findViewById(R.id.listView);
		await(() -> news.getAdapter() != null);
		assertEquals(3, news.getAdapter().getCount());
		shown(main).getView().findViewById(R.id.playixon).performClick();
		assertEquals(YoutubeVideoView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A schedule request that fails closes the loading dialog.
		app.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit().putString("ServerLocation", "http://nohost.invalid/").commit();
		Robolectric.buildActivity(Program.class, new Intent(app, Program.class).putExtra("progname", "News")).setup();
		final Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		// LatestNews and Vvoice, loading from the same failing location, must also close their
		// loading dialogs.
		for (Fragment screen : new Fragment[] { new LatestNews(), new Vvoice() }) {
			main.getFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
			final Dialog shownFor = ShadowDialog.getLatestDialog();
			await(() -> !shownFor.isShowing());
		}
	}

	@Test
	public void userActivityListsTheWatchListOrNoData() throws Exception {
		ThirdActivity main = start();
		main.getFragmentManager().beginTransaction().replace(R.id.content_frame, new UserActivity()).commitNow();
		// With no watch list stored, the no-data text is visible.
		assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.textView1).getVisibility());

		// Stored session IS200 gives the first watch-list entry its title. The second entry, with
		// object id "null", carries its own Title, and both rows are listed.
		new Eywa.DatabaseManager(app).insertSession(SessionHelper.createSession("IS200",
				new JSONObject().put("WatermarkId", "2002").put("Title", "Ask the doctor"), 1));
		app.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit().putString("UserWatchList",
				"{\"hits\":{\"hits\":[{\"_source\":{\"ObjectId\":\"IS200\",\"ResponseId\":\"R1\",\"ResponseValue\":\"yes\"}},"
						+ "{\"_source\":{\"ObjectId\":\"null\",\"ResponseId\":\"R2\",\"ResponseValue\":\"no\",\"Title\":\"Poll\",\"Subtitle\":\"s\"}}]}}").commit();
		// The fragment is replaced again so that it reads the new watch list and stored session.
		main.getFragmentManager().beginTransaction().replace(R.id.content_frame, new UserActivity()).commitNow();
		ListView list = (ListView) shown(main).getView().findViewById(R.id.actlist);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ask the doctor", ((com.velrero.utils.UserActivityItem) list.getAdapter().getItem(0)).getTitle());
		assertEquals(View.GONE, shown(main).getView().findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void settingsLoginLogoutNotificationsSyncAndLanguage() throws Exception {
		ThirdActivity main = start();
		main.getFragmentManager().beginTransaction().replace(R.id.content_frame, new Settings()).commitNow();
		View settings = shown(main).getView();
		TextView login = (TextView) settings.findViewById(R.id.login);
		assertEquals("Login", login.getText().toString());
		login.performClick();
		Intent signinIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SigninActivity.class.getName(), signinIntent.getComponent().getClassName());

		// With no test account set, the login click ends in "Login cancelled" and no login. With
		// an account set, the same click logs in and returns to ThirdActivity.
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, signinIntent).setup().get();
		signin.findViewById(R.id.fb_login).performClick();
		assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
		assertFalse(SigninActivity.isFBLoggedInAlready(app));
		LoginManager.getInstance().setTestAccount("fb-42", "Priya");
		signin.findViewById(R.id.fb_login).performClick();
		assertTrue(SigninActivity.isFBLoggedInAlready(app));
		assertEquals(ThirdActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());

		main = start();
		// The rebuilt main screen greets the name of the logged-in account.
		assertEquals("Welcome Priya..", ThirdActivity.tx.getText().toString());
		main.getFragmentManager().beginTransaction().replace(R.id.content_frame, new Settings()).commitNow();
		settings = shown(main).getView();
		login = (TextView) settings.findViewById(R.id.login);
		assertEquals("Logout", login.getText().toString());
		login.performClick();
		assertFalse(SigninActivity.isFBLoggedInAlready(app));

		// Each click on the notifications switch flips the SDK's notification status, first to off
		// and then back to on.
		settings.findViewById(R.id.startnotif).performClick();
		assertFalse(VendharApp.ei.GetNotificationStatus());
		settings.findViewById(R.id.startnotif).performClick();
		assertTrue(VendharApp.ei.GetNotificationStatus());

		// Sync starts InteractiveSessionService, which fetches the sessions not yet stored.
		settings.findViewById(R.id.sync).performClick();
		assertEquals(InteractiveSessionService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// The language button sets the default locale to Tamil and restarts ThirdActivity with
		// FLAG_ACTIVITY_CLEAR_TOP. The rebuilt screen shows Tamil drawer and settings labels, and
		// a second click switches back to English.
		settings.findViewById(R.id.lang).performClick();
		assertEquals("ta", Locale.getDefault().getLanguage());
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(ThirdActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		main = Robolectric.buildActivity(ThirdActivity.class, back).setup().get();
		assertEquals("நிகழ்ச்சிகள்", ((ExpandableListView) main.findViewById(R.id.nav_list)).getExpandableListAdapter().getGroup(2));
		main.getFragmentManager().beginTransaction().replace(R.id.content_frame, new Settings()).commitNow();
		TextView lang = (TextView) shown(main).getView().findViewById(R.id.lang);
		assertEquals("உள்நுழை", ((TextView) shown(main).getView().findViewById(R.id.login)).getText().toString());
		assertEquals("ஆங்கிலம்", lang.getText().toString());
		lang.performClick();
		main = Robolectric.buildActivity(ThirdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Programs", ((ExpandableListView) main.findViewById(R.id.nav_list)).getExpandableListAdapter().getGroup(2));
		// The default locale is shared by every test in the process, so it is reset to US English
		// here.
		Locale.setDefault(Locale.US);
	}
}
