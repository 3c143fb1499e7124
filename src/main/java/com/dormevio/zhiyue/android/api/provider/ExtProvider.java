/*
 * Fetches score rules and app-pay items from ZhiyueService and keeps their raw text in ExtStorage
 * under the app cache's "ext" directory. Both getters build a ContentProviderTemplateMethod whose
 * hooks fetch, parse with the meta parser, store and read back. They pass the caller's ExcuteType
 * to execute(), which decides which hooks run. storeScoreRules lets a caller write an already
 * parsed rule list, serialised with JsonWriter, into the same slot getScoreRules reads. Each hook
 * logs its own name under the ExtProvider tag.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.ExtStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ExtProvider {
	private static final String TAG = "ExtProvider";
	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ExtStorage extStorage;

	public ExtProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// Creates "ext" under the app cache dir when it is missing, each time the root is asked
		// for; 30 is the item limit given to ExtStorage.
		this.extStorage = new ExtStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(), "ext");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				return 30;
			}
		});
	}

	public List<ScoreRuleItem> getScoreRules(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The requested mode is logged first, and the hook logs that follow show which hooks ran.
		Log.d(TAG, "getScoreRules " + type);
		ContentProviderTemplateMethod<List<ScoreRuleItem>> m = new ContentProviderTemplateMethod<List<ScoreRuleItem>>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				return zhiyueService.getScoreRules();
			}

			@Override
			protected List<ScoreRuleItem> parseContent(String content)
					throws DataParserException {
				Log.d(TAG, "parseContent");
				return zhiyueService.getMetaParser().toScoreRules(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent");
				extStorage.storeScoreRules(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return extStorage.readScoreRules();
			}

			@Override
			protected String getFileType() {
				return "ext-score-rules";
			}
		};
		// The caller's mode is passed on unchanged; no offset or category forces REMOTE_ONLY here.
		return m.execute(type);
	}

	/**
	 * A JsonFormaterException from serialisation is thrown before the write is reached, so the
	 * stored rules stay as they were.
	 */
	public void storeScoreRules(List<ScoreRuleItem> rules)
			throws JsonFormaterException, IOException {
		String c = JsonWriter.writeValue(rules);
		extStorage.storeScoreRules(c);
	}

	/**
	 * Same flow as getScoreRules, but the text comes from appPay and goes to ExtStorage's app-pay
	 * slot.
	 */
	public List<AppPayItem> getAppPay(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		Log.d(TAG, "getScoreRules " + type);
		ContentProviderTemplateMethod<List<AppPayItem>> m = new ContentProviderTemplateMethod<List<AppPayItem>>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				return zhiyueService.appPay();
			}

			@Override
			protected List<AppPayItem> parseContent(String content)
					throws DataParserException {
				Log.d(TAG, "parseContent");
				return zhiyueService.getMetaParser().toAppPay(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent");
				extStorage.storeAppPay(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return extStorage.readAppPay();
			}

			@Override
			protected String getFileType() {
				return "ext-score-rules";
			}
		};
		return m.execute(type);
	}
}
