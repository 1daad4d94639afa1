package com.wellaren.entity.forum;

/**
 * A forum module's state: the server's config and the signed-in user, if any. Each config flag is
 * on when it is "1".
 */
public final class ForumModule {
	public final long moduleId;
	/** The forum server, ending with "/". */
	public final String url;
	public Config config;
	public User user;
	/** The server session of the signed-in user. */
	public String session;

	public ForumModule(long moduleId, String url) {
		this.moduleId = moduleId;
		this.url = url;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public static final class Config {
		public String guestPeopleEnabled;
		public String signUpEnabled;
		public String guestSearchEnabled;
		public String restricted;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static final class User {
		public String userName;
		public long userId;
		public String avatarUrl;
	}
}
