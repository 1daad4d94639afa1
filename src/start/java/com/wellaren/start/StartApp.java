package com.wellaren.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daily.win.bettingtips.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.entity.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host here, Robolectric: starts the forum server stand-in, launches
 * MainActivity as the launcher would and prints what the screen shows, then what each module's
 * screen and Settings show when chosen from the menu. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// The loop keeps the last Forum module it meets, and the run needs at least one because
		// forum is dereferenced below.
		Module forum = null;
		for (Module module : app.dataManager.getModules()) {
			if (module.getType().equals("Forum"))
				forum = module;
		}
		// The server listens on the port in the forum's URL, so the app's requests reach it;
		// getPort() is -1 when the URL names no port.
		ForumServer server = new ForumServer(new URL(forum.getUrl()).getPort(), new File("stubs/forum-server/forum.json"));
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// setup() runs create, start, postCreate, resume and visible, so the options menu and
			// the first fragment exist afterwards.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			print("Started", activity);
			// The choices follow MainActivity's menu order: module titles first, then the Settings
			// string.
			List<String> choices = new ArrayList<String>();
			for (Module module : app.dataManager.getModules())
				choices.add(module.getTitle());
			choices.add(app.getString(R.string.settings));
			for (String choice : choices) {
				// The menu is fetched every round rather than once, so a menu rebuilt after a
				// screen change is the one searched.
				Menu menu = shadowOf(activity).getOptionsMenu();
				for (int i = 0; i < menu.size(); i++) {
					// Items are matched by title, so if two modules share a title both are clicked
					// and the later one ends up on screen.
					if (menu.getItem(i).getTitle().toString().equals(choice))
						shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
				}
				print("Menu: " + choice, activity);
				if (choice.equals(forum.getTitle())) {
					// as the sign-in screen of the larger program would: save the credentials, then refresh
					ForumModule account = app.forumManager.getForum(forum.getId());
					app.credentialStore.setUserName(account, "demo");
					app.credentialStore.setPassword(account, "demo123");
					// MainActivity passes this id to its superclass, which leaves it to the menu
					// handling of the fragment on screen.
					shadowOf(activity).clickMenuItem(R.id.menu_refresh);
					print("Forum, signed in as demo (Refresh)", activity);
				}
			}
		} finally {
			// Stopping in finally means the server never outlives a run that fails partway.
			server.stop();
		}
	}

	/**
	 * Before reading the screen, ten rounds of running queued main-thread work and sleeping 100 ms
	 * (about one second in total) let BackgroundTask threads finish and have their posted results
	 * run.
	 */
	private static void print(String heading, AppCompatActivity activity) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		StringBuilder out = new StringBuilder("\n== " + heading + "\n");
		out.append("Action bar: ").append(activity.getSupportActionBar().getTitle()).append("\n");
		Menu menu = shadowOf(activity).getOptionsMenu();
		out.append("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible())
				out.append(" [").append(menu.getItem(i).getTitle()).append("]");
		}
		out.append("\n");
		// This is the fragment MainActivity's show() put in the content view. A settings screen
		// prints as preferences, anything else as its view tree.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof PreferenceFragmentCompat)
			printPreferences(((PreferenceFragmentCompat) fragment).getPreferenceScreen(), "", out);
		else
			printView(fragment.getView(), "", out);
		System.out.println(out);
	}

	private static void printView(View view, String indent, StringBuilder out) {
		// Views that are hidden or gone are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A WebView prints its last loaded URL, or the data string when HTML was loaded as data.
		if (view instanceof WebView)
			out.append(indent).append("web page: ").append(shadowOf((WebView) view).getLastLoadedUrl() != null
					? shadowOf((WebView) view).getLastLoadedUrl() : shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).append("\n");
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			out.append(indent).append(((TextView) view).getText()).append("\n");
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			out.append(indent).append("(image)\n");
		// WebView is itself a ViewGroup, so it is excluded here and only its page is printed, not
		// its internal children.
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printView(((ViewGroup) view).getChildAt(i), indent + "  ", out);
		}
	}

	private static void printPreferences(PreferenceGroup group, String indent, StringBuilder out) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			// Each preference prints as its title, followed by " - " and the summary when there is
			// one.
			out.append(indent).append(preference.getTitle());
			if (preference.getSummary() != null)
				out.append(" - ").append(preference.getSummary());
			// Groups are never marked; leaf preferences get " (disabled)" when isEnabled is false.
			out.append(preference.isEnabled() || preference instanceof PreferenceGroup ? "" : " (disabled)").append("\n");
			// A nested PreferenceScreen, which opens as a page of its own, prints only its title;
			// other groups, such as categories, are walked one level deeper.
			if (preference instanceof PreferenceGroup && preference.getClass() != android.support.v7.preference.PreferenceScreen.class)
				printPreferences((PreferenceGroup) preference, indent + "  ", out);
		}
	}
}
