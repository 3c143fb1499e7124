/*
 * Holds one page of contribution items built from a ContribWithUserBvo, plus the paging cursor and
 * feedback counts. Every list shares one static ContribItemMap: each added item goes through it,
 * and the static get looks items up there by id. The cursor value "-1" marks the last page.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContribList extends ArrayList<ContribItem> {

	private String next = "";
	private MyFeedback counts;
	private int maxArticleImageWidthPixels;
	/**
	 * Static, so all lists share it; delete is the only removal here that also clears it.
	 */
	private static ContribItemMap contribItemMap = new ContribItemMap();

	public ContribList() {
		super();
	}

	/**
	 * Sets the width before add because item building needs it. Next and counts are then taken
	 * from the data even when it has no contribution list.
	 */
	public ContribList(ContribWithUserBvo contribWithUser,
			HtmlParserImpl htmlParser, int maxArticleImageWidthPixels) {
		this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
		add(contribWithUser, htmlParser);
		if (contribWithUser != null) {
			this.next = contribWithUser.getNext();
			this.counts = contribWithUser.getCounts();
		}
	}

	public void removeContribByUser(String userId) {
		final Iterator<ContribItem> it = iterator();
		while (it.hasNext()) {
			ContribItem item = it.next();
			if (StringUtils.equals(item.getCreater(), userId)) {
				it.remove();
			}
		}
	}

	public boolean delete(String id) {
		for (int i = 0; i < size(); i++) {
			ContribItem contrib = get(i);
			if (StringUtils.equals(contrib.getId(), id)) {
				remove(i);
                contribItemMap.delete(id);
				return true;
			}
		}
		return false;
	}

	public static ContribItem get(String id) {
		return contribItemMap.get(id);
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

	public String getNext() {
		return next;
	}

	/**
	 * Compares without regard to case. Next starts as an empty string, so a list built without
	 * data reports that more pages remain.
	 */
	public boolean noMore() {
		return next.equalsIgnoreCase("-1");
	}

	public void remove(String id) {
		for (int i = 0; i < size(); i++) {
			ContribItem ci = get(i);
			if (ci.getId().equals(id))
				remove(i);
		}
	}

	public void add(ContribWithUserBvo contribWithUser, HtmlParserImpl htmlParser) {
		if (contribWithUser == null) {
			return;
		}
		final List<ContribBvo> contribBvos = contribWithUser.getContribs();
		final HashMap<String, UserInfo> createrMap = contribWithUser
				.getCreaterMap();
		if (contribBvos != null) {
			// Contributions whose creator has no entry in the creator map are skipped.
			for (ContribBvo bvo : contribBvos) {
				final String creater = bvo.getCreator();
				final UserInfo createrInfo = createrMap.get(creater);
				if (createrInfo != null) {
					ContribItem item = ContribItem.build(bvo, htmlParser,
							createrInfo.getName(), createrInfo.getLevel(),
							createrInfo.getAvatar(), createrInfo.getBlocked(),
							maxArticleImageWidthPixels);
                    // Adds whatever instance the shared map returns for this item.
                    final ContribItem contrib = contribItemMap.add(item);
					add(contrib);
				}
			}
			this.next = contribWithUser.getNext();
			this.counts = contribWithUser.getCounts();
		}
	}

}
