/*
 * Picks a module from the metadata's list and shows it as the activity's only fragment in
 * android.R.id.content. A Forum module gets ForumAccountFragment with its id under ARG_MODULE_ID,
 * and any other module gets WebFragment with its id under ModuleId. Menu item ids map back to
 * module indexes, and Settings swaps in SettingsFragment the same way. The activity listens to the
 * default shared preferences from onCreate to onDestroy, so a change of display language is
 * applied while it is open.
 */
package com.wellaren.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.daily.win.bettingtips.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.settings.SettingsFragment;
import com.wellaren.settings.WebFragment;
import com.wellaren.util.ContextHelper;

import java.util.List;

/**
 * The start: shows the module given by the long extra "ModuleId", else the first one. The options
 * menu lists each module by title, then Settings.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Settings takes Menu.FIRST and module i takes Menu.FIRST + 1 + i, so the two ranges never
	 * overlap.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;

	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		// The locale is applied before any fragment is created, so the first screen already loads
		// its strings in the chosen language.
		ContextHelper.updateActivity(this);
		// Color.parseColor throws IllegalArgumentException on a value it can't read, which would
		// stop the activity from starting.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		// This runs only on a fresh start. After a re-creation the fragment manager restores the
		// fragment shown before, and showing a module here would replace it.
		if (savedInstanceState == null) {
			// Without the extra, the first module's id is used, so the metadata must list at least
			// one module or get(0) throws.
			long moduleId = getIntent().getLongExtra("ModuleId", appContext.dataManager.getModules().get(0).getId());
			showModule(appContext.dataManager.getModule(moduleId));
		}
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		List<Module> modules = appContext.dataManager.getModules();
		for (int i = 0; i < modules.size(); i++)
			menu.add(Menu.NONE, MENU_SETTINGS + 1 + i, i, modules.get(i).getTitle());
		menu.add(Menu.NONE, MENU_SETTINGS, modules.size(), R.string.settings);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		List<Module> modules = appContext.dataManager.getModules();
		// Worked example with Menu.FIRST = 1: item id 3 gives index 3 - 1 - 1 = 1, the second
		// module. The Settings id 1 gives index -1, so the Settings test has to come first.
		int index = item.getItemId() - MENU_SETTINGS - 1;
		if (item.getItemId() == MENU_SETTINGS)
			show(new SettingsFragment());
		else if (index >= 0 && index < modules.size())
			showModule(modules.get(index));
		else
			return super.onOptionsItemSelected(item);
		// Ids outside both ranges go to the superclass, which leaves them to other handlers; items
		// handled here report true.
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the display-language key re-applies the locale; changes to any other key are
		// ignored here.
		if ("SETTINGS_DISPLAY_LANGUAGEV3".equals(key))
			ContextHelper.updateActivity(this);
	}

	public void refreshMenu() {
		// Makes Android call onCreateOptionsMenu again, which rebuilds the module items from
		// dataManager.
		supportInvalidateOptionsMenu();
	}

	/** A Forum module shows its account screen, any other its web page. */
	private void showModule(Module module) {
		Fragment fragment;
		Bundle arguments = new Bundle();
		// The type is compared without regard to case, so "forum" or "FORUM" also selects the
		// account screen.
		if (module.getType().equalsIgnoreCase("Forum")) {
			fragment = new ForumAccountFragment();
			// The two fragments read the id under different keys, so a fragment given the wrong
			// key would not find its module.
			arguments.putLong("ARG_MODULE_ID", module.getId());
		} else {
			fragment = new WebFragment();
			arguments.putLong("ModuleId", module.getId());
		}
		fragment.setArguments(arguments);
		show(fragment);
	}

	private void show(Fragment fragment) {
		// replace drops the fragment already in the content view. No back stack entry is added, so
		// Back leaves the activity instead of returning to the previous module.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
