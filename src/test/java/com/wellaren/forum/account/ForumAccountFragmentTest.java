/*
 * Drives the forum account screen of MainActivity under Robolectric against a local HTTP forum
 * server. It checks which rows the Account and Forum cards list, what tapping them starts, and
 * when the search menu item shows. Each test writes the server's JSON data file through config
 * before launch, so the flags and the single user demo/pw are in place. The server rereads that
 * file on every request, so a later config call changes what the next load sees. Replies arrive
 * off the main thread, so the helpers idle the main looper and sleep until a condition holds.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daily.win.bettingtips.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	/**
	 * Fields are set afresh in startServer before each test.
	 */
	private ApplicationContext app;
	private ForumModule forum;
	private File data;
	private ForumServer server;
	private MainActivity activity;

	@Before
	public void startServer() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// This is the forum the activity opens, since launch passes ModuleId 3; tests read and
		// reset its user and config fields directly.
		forum = app.forumManager.getForum(3);
		// The server reads this temporary JSON file on each request, and config overwrites the
		// whole file.
		data = File.createTempFile("forum", ".json");
		// Default flags: sign-up and guest People on, guest search and restricted off; tests that
		// need other flags call config again before launch.
		config("1", "1", "0", "0");
		// The server listens from construction, so it is ready before any test launches the
		// activity.
		server = new ForumServer(8765, data);
	}

	@After
	public void stopServer() {
		// Stopping the server releases the port, so the next test's startServer can bind the same
		// port again.
		server.stop();
	}

	private void config(String signUp, String guestPeople, String guestSearch, String restricted) throws Exception {
		// Writes the four flags as the strings "1" or "0", with messages on and conversations off,
		// plus one user demo with password pw and userId 7; for example config("0", "1", "0", "1")
		// gives a restricted forum with guest People enabled.
		Files.write(data.toPath(), ("{\"config\":{\"signUpEnabled\":\"" + signUp + "\",\"guestPeopleEnabled\":\"" + guestPeople
				+ "\",\"guestSearchEnabled\":\"" + guestSearch + "\",\"restricted\":\"" + restricted
				+ "\",\"messageEnabled\":\"1\",\"conversationEnabled\":\"0\"},"
				+ "\"users\":[{\"userName\":\"demo\",\"password\":\"pw\",\"userId\":7}]}").getBytes(StandardCharsets.UTF_8));
	}

	private void saveCredentials(String userName, String password) {
		app.credentialStore.setUserName(forum, userName);
		app.credentialStore.setPassword(forum, password);
	}

	private void launch() {
		// setup runs create, start and resume, and ModuleId 3 makes the main screen show this
		// forum's cards.
		activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ModuleId", 3L)).setup().get();
		// The forum card turns visible only once loading is done, so waiting on it makes every
		// test start from a loaded screen.
		idleUntil(() -> card(R.id.card_forum).getVisibility() == View.VISIBLE);
	}

	/**
	 * Polls at most 250 times, idling the main looper and sleeping 20 ms each round, so about 5
	 * seconds; a final idle and assert fail the test if done still returns false.
	 */
	private static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				// An interrupt becomes a test failure, so the lambda callers need no checked
				// exception.
				throw new AssertionError(ex);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private ViewGroup card(int id) {
		return activity.findViewById(id);
	}

	/** The card's title, then its rows' labels. */
	private List<String> texts(int cardId) {
		List<String> texts = new ArrayList<String>();
		ViewGroup card = card(cardId);
		// Child 0 is the header and the rest are rows, so a card with two rows gives a list of
		// three strings.
		texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++)
			texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		return texts;
	}

	private void tap(int cardId, String label) {
		ViewGroup card = card(cardId);
		for (int i = 1; i < card.getChildCount(); i++) {
			// Every row whose label matches is clicked; an absent label clicks nothing and leaves
			// the next assertion to fail.
			if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label))
				card.getChildAt(i).performClick();
		}
	}

	private MenuItem menuItem(int id) {
		// Idling first lets a menu invalidated by a finished load be rebuilt before the item is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}

	private void reload() {
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
	}

	@Test
	public void signsInWithSavedCredentialsThenSignsOut() {
		launch();
		// With no saved credentials, the loaded screen hides the progress view and shows the guest
		// rows.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(R.id.card_forum));
		// Guest search is off in the default config, so search stays hidden while signed out.
		assertFalse(menuItem(R.id.menu_search).isVisible());

		saveCredentials("demo", "pw");
		reload();
		reload(); // ignored while the first load runs
		// The account header title becomes the user name once sign-in succeeds.
		idleUntil(() -> texts(R.id.card_account).get(0).equals("demo"));
		assertEquals(Arrays.asList("demo", "Messages", "Profile", "Sign out"), texts(R.id.card_account));
		// A single session on the server shows that the second reload did not sign in again.
		assertEquals(1, server.sessions.size());
		assertTrue(menuItem(R.id.menu_search).isVisible());
		tap(R.id.card_account, "Profile");
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("demo", profile.getStringExtra("ARG_USER_NAME"));
		// The user id 7 comes from the user entry in the data file.
		assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));

		tap(R.id.card_account, "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the dialog signs out; the server drops the session only when the signout body
		// names a session it holds.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the server's session set is empty, then expects the user and both saved
		// credentials to be cleared.
		idleUntil(() -> server.sessions.isEmpty());
		assertNull(forum.user);
		assertNull(app.credentialStore.getUserName(forum));
		assertNull(app.credentialStore.getPassword(forum));
		assertFalse(menuItem(R.id.menu_search).isVisible());
		reload();
		// A header plus two guest rows gives size 3.
		idleUntil(() -> texts(R.id.card_account).size() == 3);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
	}

	@Test
	public void rowsFollowTheConfigFlags() throws Exception {
		// With every flag off, neither the Sign up row nor the People row appears.
		config("0", "0", "0", "0");
		launch();
		assertEquals(Arrays.asList("Account", "Sign in"), texts(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(R.id.card_forum));
		tap(R.id.card_account, "Sign in");
		// Tapping Sign in starts an activity for result with request code 3.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// a restricted forum lists no People, even to a signed-in user; code 111 reloads
		config("0", "1", "0", "1");
		// The cached config is cleared before the reload, so the restricted flag just written is
		// the one the screen is expected to follow.
		forum.config = null;
		saveCredentials("demo", "pw");
		// The result is delivered straight to the fragment in android.R.id.content, as a returning
		// activity would deliver it.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		idleUntil(() -> texts(R.id.card_account).get(0).equals("demo"));
		// People stays hidden even though guestPeople is "1" and the user is signed in.
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(R.id.card_forum));
	}

	@Test
	public void wrongSavedCredentialsLeaveTheScreenSignedOut() {
		// The server's signIn finds no user with this password and returns null, so it answers 401
		// and adds no session.
		saveCredentials("demo", "wrong");
		launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void guestSearchShowsSearchWithContrastIconsAndSubmitOpensSearch() throws Exception {
		config("1", "1", "1", "0");
		// With this action bar colour, the search icon is expected to be the black drawable.
		app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
		launch();
		MenuItem search = menuItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		search.expandActionView();
		android.support.v7.widget.SearchView view = (android.support.v7.widget.SearchView) search.getActionView();
		// Passing true submits the query, which should start the search activity with the module
		// id and the query.
		view.setQuery("odds", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("odds", intent.getStringExtra("ARG_SEARCH_QUERY"));
		// Submitting also collapses the search action view.
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void darkThemeGivesTheDarkTitleColour() {
		// With the "DARK" theme value, the card title is expected in white.
		app.themeManager.theme.PrimaryBgColor = "DARK";
		launch();
		TextView title = card(R.id.card_account).getChildAt(0).findViewById(R.id.card_header_title);
		assertEquals(Color.WHITE, title.getCurrentTextColor());
	}
}
