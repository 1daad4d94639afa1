/*
 * A shared holder for the media to play: callers set url and title together and the video flag
 * separately, and readers use the public fields.
 */
package com.wellaren.manager;

/**
 * Holds what MediaPlayerActivity plays.
 */
public final class MediaManager {
	public String url;
	public String title;
	public boolean video;

	public void setSource(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
