/* Stand-in for the preference fix library: no registry serves its build for the support library. A
 * thin subclass of the support library's class. */
package com.takisoft.fix.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends android.support.v7.preference.PreferenceCategory {

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
