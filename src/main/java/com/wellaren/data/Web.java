package com.wellaren.data;

/**
 * A Web module's content: type "Link" has a URL as its data, any other type HTML.
 */
public final class Web {
	private String type;
	private String data;

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
