/*
 * Carries a discover result as two separately set lists, banner topics and groups; each is null
 * until its setter runs.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;

public class VoDiscoverResult {
	private ArrayList<VoTopic> banner;
	private ArrayList<VoDiscoverGroup> groups;

	public ArrayList<VoTopic> getBanner() {
		return banner;
	}

	public void setBanner(ArrayList<VoTopic> banner) {
		this.banner = banner;
	}

	public ArrayList<VoDiscoverGroup> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<VoDiscoverGroup> groups) {
		this.groups = groups;
	}
}
