/*
 * Two media lists, audio and video, in which each element holds only a URL; either list may be
 * null.
 */
package de.mirorix.objects;

import java.util.ArrayList;

/**
 * Audio and video files of an object.
 */
public class Media {
	private ArrayList<MediaElement> audio;
	private ArrayList<MediaElement> video;

	public ArrayList<MediaElement> getAudio() { return audio; }
	public ArrayList<MediaElement> getVideo() { return video; }

	public static class MediaElement {
		private String url;

		public String getUrl() { return url; }
	}
}
