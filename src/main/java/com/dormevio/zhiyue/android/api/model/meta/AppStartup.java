/*
 * Gathers the startup reply in one bean: a token, a result code and message, build parameters, a
 * feed, score rules, resources, counters, contribution, auth and VIP expiry values, version, user,
 * columns, cover, css and settings. Every member is a field with a plain getter and setter and no
 * checks, so any part may be null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class AppStartup {

	String token;

	/**
	 * result and message are stored as given; nothing in this class checks result before the other
	 * fields are read.
	 */
	int result;

	String message;

	BuildParam buildParam;

	VoUserFeeds feed;

	List<ScoreRuleItem> scoreRules;

	AppResourceBvo resources;

	/**
	 * An AppCounts whose clipModified can compare its column times against those of another
	 * snapshot.
	 */
	AppCounts counts;

	ContribWithUserBvo contrib;

	/**
	 * auth and vipExpTime are 0 until set; this class fixes no unit or range for either.
	 */
	int auth;

	long vipExpTime;

	AppVersion version;

	VoUserMe user;

	/**
	 * The getter returns the stored list itself, not a copy, so edits made through it change this
	 * object.
	 */
	List<ClipMeta> columns;

	CoverBvo cover;

	VoCss css;

	VoSetting setting;

	public AppStartup() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setBuildParam(BuildParam buildParam) {
		this.buildParam = buildParam;
	}

	public AppResourceBvo getResources() {
		return resources;
	}

	public void setResources(AppResourceBvo resources) {
		this.resources = resources;
	}

	public AppCounts getCounts() {
		return counts;
	}

	public void setCounts(AppCounts counts) {
		this.counts = counts;
	}

	public BuildParam getBuildParam() {
		return buildParam;
	}

	public ContribWithUserBvo getContrib() {
		return contrib;
	}

	public void setContrib(ContribWithUserBvo contrib) {
		this.contrib = contrib;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public long getVipExpTime() {
		return vipExpTime;
	}

	public void setVipExpTime(long vipExpTime) {
		this.vipExpTime = vipExpTime;
	}

	public AppVersion getVersion() {
		return version;
	}

	public void setVersion(AppVersion version) {
		this.version = version;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}

	public VoUserFeeds getFeed() {
		return feed;
	}

	public void setFeed(VoUserFeeds feed) {
		this.feed = feed;
	}

	public CoverBvo getCover() {
		return cover;
	}

	public void setCover(CoverBvo cover) {
		this.cover = cover;
	}

	public VoCss getCss() {
		return css;
	}

	public void setCss(VoCss css) {
		this.css = css;
	}

	public VoSetting getSetting() {
		return setting;
	}

	public void setSetting(VoSetting setting) {
		this.setting = setting;
	}

	public List<ScoreRuleItem> getScoreRules() {
		return scoreRules;
	}

	public void setScoreRules(List<ScoreRuleItem> scoreRules) {
		this.scoreRules = scoreRules;
	}
}
