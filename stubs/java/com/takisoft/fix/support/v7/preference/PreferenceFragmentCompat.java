/* Stand-in for the preference fix library: no registry serves its build for the support library. A
 * thin subclass of the support library's class. */
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends android.support.v7.preference.PreferenceFragmentCompat {

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		onCreatePreferencesFix(rootKey);
	}

	/** Builds the screen. */
	public abstract void onCreatePreferencesFix(String rootKey);
}
