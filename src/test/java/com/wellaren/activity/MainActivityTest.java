/*
 * Checks MainActivity's start and menu under Robolectric against the bundled metadata. With no
 * ModuleId extra it expects a WebFragment for module id 1, the first menu item titled Tips, and
 * SettingsFragment after Menu.FIRST is clicked.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.wellaren.settings.SettingsFragment;
import com.wellaren.settings.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheFirstModuleThenOpensSettingsFromTheMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs pending work, such as the fragment transaction committed in
		// onCreate, before the content is read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(shown instanceof WebFragment);
		// Assumes the first module in metadata.json has id 1; changing that asset's order or ids
		// changes the expected value.
		assertEquals(1L, shown.getArguments().getLong("ModuleId"));

		ShadowActivity shadow = shadowOf(activity);
		assertEquals("Tips", shadow.getOptionsMenu().getItem(0).getTitle().toString());
		// Menu.FIRST is MainActivity's Settings id, and clickMenuItem returns true because
		// onOptionsItemSelected handled it.
		assertTrue(shadow.clickMenuItem(android.view.Menu.FIRST));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
	}
}
