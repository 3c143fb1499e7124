/*
 * Loads the user feed page at a given offset through a ContentProviderTemplateMethod.
 * ZhiyueService fetches the page, its meta parser turns it into VoUserFeeds, and the raw JSON is
 * kept in a FeedStorage under the app cache's "feeds" folder. That storage has one user-feed slot,
 * written both by the template's store hook and by storeUserFeed, and read back without any offset
 * key. An optional ExcuteTrace is reset on each call and records whether the remote or local hook
 * ran.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.FeedStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserFeedProvider {

	private FeedStorage feedStorage;
	private ZhiyueService zhiyueService;

	private SystemManagers systemManagers;

	public UserFeedProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;

		// getRootDir creates the "feeds" folder under the app cache directory when it is missing.
		this.feedStorage = new FeedStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File rootDir = new File(systemManagers.getAppCacheDir(),
						"feeds");
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				return rootDir;
			}

			@Override
			public int getMaxItems() {
				// Limit handed to FeedStorage through getMaxItems.
				return 10;
			}
		});
	}

	/**
	 * Writes directly into the same single slot that getUserFeed's read hook returns.
	 */
	public void storeUserFeed(String value) throws IOException {
		feedStorage.storeUserFeed(value);
	}

	public VoUserFeeds getUserFeed(final String offset,
			ExcuteType excuteType, final ExcuteTrace trace)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Resets the trace with this call's excuteType before any hook can set its flags.
		if (trace != null) {
			trace.init(excuteType);
		}
		return new ContentProviderTemplateMethod<VoUserFeeds>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				if (trace != null)
					trace.excuteRemote = true;
				// The second argument to getUserFeedsContent is always true here.
				return zhiyueService.getUserFeedsContent(offset, true);
			}

			@Override
			protected VoUserFeeds parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toUserFeeds(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// The slot is not keyed by offset, so any page stored here replaces the previous
				// one.
				feedStorage.storeUserFeed(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				if (trace != null)
					trace.excuteLocal = true;
				return feedStorage.readUserFeed();
			}

			@Override
			protected String getFileType() {
				// Gives each page its own file type by string concatenation: offset "20" gives
				// "feed-20", and a null offset gives "feed-null".
				return "feed-" + offset;
			}

		}.execute(excuteType);
	}
}
