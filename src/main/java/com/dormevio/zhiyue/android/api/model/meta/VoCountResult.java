/*
 * Holds two VoCount lists, topics and sources. Both start empty, so the getters return non-null
 * lists until a setter stores null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;

public class VoCountResult {

	ArrayList<VoCount> topics = new ArrayList<VoCount>();

	ArrayList<VoCount> sources = new ArrayList<VoCount>();

	public ArrayList<VoCount> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<VoCount> topics) {
		this.topics = topics;
	}

	public ArrayList<VoCount> getSources() {
		return sources;
	}

	public void setSources(ArrayList<VoCount> sources) {
		this.sources = sources;
	}

}
