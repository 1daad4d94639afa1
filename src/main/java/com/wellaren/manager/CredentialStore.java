/*
 * Stores each forum module's user name and password in the private preferences file
 * "forum_credentials". Each key is a prefix plus the module id, so forums with ids 3 and 4 use
 * "userName3" and "userName4" and can't read each other's values.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The user name and password saved for each forum module; a null value clears it.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule forum) {
		return preferences.getString("userName" + forum.moduleId, null);
	}

	public String getPassword(ForumModule forum) {
		return preferences.getString("password" + forum.moduleId, null);
	}

	public void setUserName(ForumModule forum, String userName) {
		// apply() writes to disk in the background and returns at once; a read straight afterwards
		// already sees the new value in memory.
		preferences.edit().putString("userName" + forum.moduleId, userName).apply();
	}

	public void setPassword(ForumModule forum, String password) {
		preferences.edit().putString("password" + forum.moduleId, password).apply();
	}
}
