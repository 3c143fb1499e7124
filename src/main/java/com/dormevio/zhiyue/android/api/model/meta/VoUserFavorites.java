/*
 * Holds favorites as two lists of the same element type, topics and sources, each set separately
 * and null until then.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;

public class VoUserFavorites {
	ArrayList<VoFavorite> topics;
	ArrayList<VoFavorite> sources;

	public ArrayList<VoFavorite> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<VoFavorite> topics) {
		this.topics = topics;
	}

	public ArrayList<VoFavorite> getSources() {
		return sources;
	}

	public void setSources(ArrayList<VoFavorite> sources) {
		this.sources = sources;
	}
}
