/*
 * Holds one ContribManager for each ContribType, indexed by ordinal, plus a message manager and a
 * blocked-user manager, and forwards calls to them. Liking and unliking toggle the item found in
 * ContribList's static lookup and keep the MYLIKE list in step. List queries add a filter string
 * derived from the type.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ContribManagers {
	/**
	 * Its length equals the number of ContribType values, so type.ordinal() always indexes an
	 * existing manager.
	 */
	ContribManager[] managers;
	final ContribMessageManager messageManager;
	final ContribUserManagers userManagers;

	public ContribManagers(final ZhiyueApi api, HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
		this.managers = new ContribManager[ContribType.values().length];
		for (int index = 0; index < managers.length; index++) {
			ContribType type = ContribType.values()[index];
			managers[index] = new ContribManager(type, api, htmlParserImpl, maxArticleImageWidthPixels);
		}
		this.messageManager = new ContribMessageManager(api);	
		this.userManagers = new ContribUserManagers(api);
	}
	
	/**
	 * Returns false when the cid is unknown. Otherwise it flips the item's like state and inserts
	 * it into MYLIKE just after the leading pinned items. Example: [pinned, pinned, unpinned]
	 * inserts at index 2, an all-pinned list appends at the end, and an empty list inserts at 0.
	 */
	public boolean likeContrib(String cid) {
		ContribItem item = ContribList.get(cid);
		if (item == null)
			return false;
		item.likeNegation();
		
		ContribList myLike = getContribList(ContribType.MYLIKE);
		if (myLike != null) {
			int index = 0;
			for (;index < myLike.size(); index++) {
				ContribItem recently = myLike.get(index);
				if (!recently.isPin()) {
					break;
				}
			}
			myLike.add(index, item);
		}
		return true;
	}
	
	/**
	 * Uses the same likeNegation toggle as likeContrib, then removes the cid from MYLIKE if that
	 * list exists; returns false when the cid is unknown.
	 */
	public boolean cancelLikeContrib(String cid) {
		ContribItem item = ContribList.get(cid);
		if (item == null)
			return false;
		item.likeNegation();
		
		ContribList myLike = getContribList(ContribType.MYLIKE);
		if (myLike != null) {
			myLike.remove(cid);
		}
		return true;
	}
	
	public void ifNullThenSet(final ContribType type, ContribList cl) {
		managers[type.ordinal()].ifNullThenSet(cl);
	}
	
	public ContribList getContribList(final ContribType type) {
		Log.d("ContribManagers", "getContribList data type = " + type.name());
		return managers[type.ordinal()].getContribList();
	}
	
	/**
	 * The filter comes from getFilter, so ACTIVE and MYPARTAKE query with their own filter and
	 * every other type uses "0".
	 */
	public ContribList queryNewContribList(
			final String uid,
			final ExcuteType excuteType, 
			final ContribType type,
			final String includeNoPic, 
			final String includeSubmitter)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		Log.d("ContribManagers", "queryNewContribList data type = " + type.name());
		return managers[type.ordinal()].getNewContribList(
				uid, excuteType, includeNoPic, includeSubmitter, getFilter(type));
	}
	
	public int queryMoreContribList(
			final String uid,
			final ContribType type,
			final String includeNoPic,
			final String includeSubmitter)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		Log.d("ContribManagers", "queryMoreContribList data type = " + type.name());
		return managers[type.ordinal()].getMoreContribList(
				uid, includeNoPic, includeSubmitter, getFilter(type));
	}
	
	public List<ContribMessageBvo> getContribMessage() {
		return messageManager.getContribMessage();
	}
	
	/**
	 * Applies the removal to the manager of every ContribType.
	 */
	public void removeContribByUser(String userId) {
		for (ContribManager manager : managers) {
			manager.removeContribByUser(userId);
		}

	}
	
	public void clearContribMessage() {
		messageManager.clear();
	}
	
	public boolean hasMoreContribMessage() {
		return messageManager.hasMore();
	}
		
	/**
	 * The second and fourth arguments of the message query are always null from here.
	 */
	public List<ContribMessageBvo> queryNewContribMessage(
			final ExcuteType excuteType,
			final String include,
			final String isMuc)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		return messageManager.queryNewContribMessage(excuteType, null, include, null, isMuc);
	}
	
	public int queryMoreContribMessage(
			final String include,
			String isMuc)
			throws NetworkUnusableException, IOException, DataParserException, HttpException {
		return messageManager.queryMoreContribMessage(include, isMuc);
	}
	
	public ActionMessage contribBlock(String uid)
			throws HttpException, DataParserException {
		return this.userManagers.contribBlock(uid);
	}
	
	/***
	 * 屏蔽名单
	 */
	public List<BlockedUser> getBlockedUser ()
	{
		return this.userManagers.getBlockedUser();
	}
	
	public boolean hasMoreBlockedUser() {
		return this.userManagers.hasMore();
	}
	
	public List<BlockedUser> queryNewBlockedUsers(
			final ExcuteType excuteType,
			final String rpp)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		return this.userManagers.queryNewBlockedUsers(excuteType, rpp);
	}	
	
	
	public int queryMoreBlockedUsers(
			final String rpp) 
			throws NetworkUnusableException, IOException,
			DataParserException, HttpException{
		return this.userManagers.queryMoreBlockedUsers(rpp);
	}
	
	public ActionMessage contribRemoveBlock(String uid) 
			throws HttpException, DataParserException {
		return userManagers.contribRemoveBlock(uid);
	}
	
	/**
	 * Example: ACTIVE gives "1", MYPARTAKE gives "2", and any other type gives "0".
	 */
	private String getFilter(final ContribType type) {
		String filter = null;
		switch (type) {
			case ACTIVE:
				filter = "1"; break;
			case MYPARTAKE:
				filter = "2"; break;
			default:
				filter = "0"; break;
		}
		return filter;
	}
}
