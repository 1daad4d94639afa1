package com.wellaren.data;

/**
 * A module of the app: a Web page or a Forum, as the metadata lists it.
 */
public final class Module {
	private long id;
	private String guid;
	private String title;
	private String type;
	private Web web;
	/** The forum server of a Forum module. */
	private String url;

	public long getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public Web getWeb() {
		return web;
	}

	public String getUrl() {
		return url;
	}
}
