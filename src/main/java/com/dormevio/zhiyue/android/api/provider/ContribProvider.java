/*
 * Loads and caches contribution lists, blocked users and contribution messages, each through a
 * ContentProviderTemplateMethod. Its hooks call ZhiyueService for the text, parse it with the meta
 * parser and keep the raw text in ContribStorage under the app cache's "contribs" directory.
 * Callers pick an ExcuteType, but any request with an offset other than null or "0" is switched to
 * REMOTE_ONLY, as is any CHNAGED list, and the read hooks take no offset. Before a contribution
 * list is written to disk, its comment and star counts are zeroed through getReplaceContent, both
 * in storeContribList and in the two-argument storeContent hook.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.ContribStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ContribProvider {
	public enum ContribType {
		/**
		 * Ordinals are sent to the server as category codes (ALL 0, NOTICE 1, ESSENCE 2, CHNAGED
		 * 3, MYPOST 4, MYLIKE 5), so constants must not be reordered or inserted before the end.
		 */
		ALL, NOTICE, ESSENCE, CHNAGED, MYPOST, MYLIKE, ACTIVE, MYPARTAKE, ALL_MESSAGE, BLACK_LIST,CONTRIB_BY_USER
	};

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContribStorage contribStorage;

	public ContribProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// Creates "contribs" under the app cache dir on demand each time the root is asked for; 10
		// is passed as the item limit.
		this.contribStorage = new ContribStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(), "contribs");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				return 10;
			}
		});
	}

	/**
	 * Tries the copy with zeroed counts first. When getReplaceContent gives null, the whole object
	 * is serialised as it is, and a failure there propagates.
	 */
	public void storeContribList(String uid, ContribWithUserBvo obj,
			ContribType type, String filter) throws JsonFormaterException,
			IOException {
		String c = getReplaceContent(obj);
		if (c == null) {
			c = JsonWriter.writeValue(obj);
		}
		contribStorage.storeContribList(uid, c, type, filter);
	}

	public ActionMessage markContribRead(String cid) throws HttpException,
			DataParserException {
		return zhiyueService.markContribRead(cid);
	}

	public BlockedUserList getBlockedUserList(
			ExcuteType type, final String offset, final String size)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// readBlockedUser takes no offset, so it cannot answer a later page, and any offset other
		// than null or "0" goes to the network.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		ContentProviderTemplateMethod<BlockedUserList> m = new ContentProviderTemplateMethod<BlockedUserList>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.contribBlockList(offset, size);
			}

			@Override
			protected BlockedUserList parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser()
						.toBlockedUserList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				contribStorage.storeBlockedUser(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readBlockedUser();
			}

			@Override
			protected String getFileType() {
				return "blocked-user";
			}
		};
		return m.execute(type);
	}

	public ContribMessageListBvo getContribMessage(
			ExcuteType type, final String offset, final String size,
			final String since, final String um) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// Same rule as the blocked list: only an offset of null or "0" keeps the caller's mode.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		ContentProviderTemplateMethod<ContribMessageListBvo> m = new ContentProviderTemplateMethod<ContribMessageListBvo>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getContribMessage(offset, size, since, um);
			}

			@Override
			protected ContribMessageListBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService
						.getMetaParser().toContriActivity(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				contribStorage.storeContribMessage(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readContribMessage();
			}

			@Override
			protected String getFileType() {
				return "contrib-activity";
			}
		};
		return m.execute(type);
	}

	/**
	 * Maps a category to the code sent to the list endpoint. ACTIVE and MYPARTAKE borrow ALL's
	 * code "0", and every other constant uses its own ordinal; for example, ESSENCE gives "2".
	 */
	private String getStringType(ContribType type) {
		String stringType;
		if (type == ContribType.ACTIVE || type == ContribType.MYPARTAKE) {
			stringType = ContribType.ALL.ordinal() + "";
		} else {
			stringType = type.ordinal() + "";
		}
		return stringType;
	}

	public ContribWithUserBvo getContribList(final String uid,
			ExcuteType type, final String offset, final String size,
			final ContribType type2, final String sort, final String filter)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		ExcuteType t = type;
		// CHNAGED lists always go to the network, whatever mode was requested.
		if (type2 == ContribType.CHNAGED) {
			t = ExcuteType.REMOTE_ONLY;
		}
		final String stringType = getStringType(type2);
		if (offset != null && !offset.equals("0"))
			t = ExcuteType.REMOTE_ONLY;
		ContentProviderTemplateMethod<ContribWithUserBvo> m = new ContentProviderTemplateMethod<ContribWithUserBvo>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				String content = null;
				// ALL, NOTICE and ESSENCE send their own ordinal, while ACTIVE and MYPARTAKE send
				// "0" via getStringType. The other categories use their own endpoints, and
				// ALL_MESSAGE and BLACK_LIST have no case, so content stays null for them.
				switch (type2) {
				case ALL:
				case NOTICE:
				case ESSENCE:
					String which = type2.ordinal() + "";
					content = zhiyueService.getContribListContent(offset, size,
							which, sort, filter);
					break;
				case ACTIVE:
					content = zhiyueService.getContribListContent(offset, size,
							stringType, sort, filter);
					break;
				case MYPARTAKE:
					content = zhiyueService.getContribListContent(offset, size,
							stringType, sort, filter);
					break;

				case CHNAGED:
					String which3 = type2.ordinal() + "";
					content = zhiyueService.getContribChangedContent(offset,
							size, which3, sort);
					break;
				case MYPOST:
					String which2 = type2.ordinal() + "";
					content = zhiyueService.getMyContribContent(offset, size,
							which2, sort);
					break;
				case MYLIKE:
					String which4 = type2.ordinal() + "";
					content = zhiyueService.getMyContribLikedContent(offset,
							size, which4, sort);
					break;
				case CONTRIB_BY_USER:
					// Only this branch sends uid to the server; the other categories use uid just
					// in the storage key.
					content = zhiyueService.contribByUser(uid, offset, size);
					break;
				}
				return content;
			}

			@Override
			protected ContribWithUserBvo parseContent(String content)
					throws DataParserException {
				ContribWithUserBvo obj = zhiyueService.getMetaParser()
						.toContribList(content);
				// Items of a MYLIKE list report like = 1 whether or not the server set it.
				if (type2 == ContribType.MYLIKE) {
					setAllLiked(obj);
				}
				return obj;
			}

			@Override
			protected void storeContent(String content) throws IOException {
				contribStorage.storeContribList(uid, content, type2, filter);
			}

			// Variant of the hook that also receives the parsed value. It stores the zeroed-count
			// JSON of value when there is one, and otherwise stores the raw server text through
			// the one-argument hook.
			@Override
			protected void storeContent(String content, ContribWithUserBvo value)
					throws IOException {
				String c = getReplaceContent(value);
				if (c == null) {
					c = content;
				}
				storeContent(c);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readContribList(uid, type2, filter);
			}

			@Override
			protected String getFileType() {
				// Offset goes into the label, for example "contrib-0" for the first page.
				return "contrib-" + offset;
			}
		};
		return m.execute(t);
	}

	/**
	 * Returns JSON of value with counts set to MyFeedback(0, 0, 0), or null in four cases: value
	 * is null, its counts are null, comment and star are both 0, or serialisation fails. The
	 * finally block restores the original counts before returning, so the object the caller holds
	 * keeps its real numbers. For example, comment 3 and star 0 yields JSON with zero counts while
	 * value still reports comment 3.
	 */
	private static String getReplaceContent(ContribWithUserBvo value) {
		if (value != null) {
			MyFeedback mf = value.getCounts();
			if (mf != null && (mf.getComment() != 0 || mf.getStar() != 0)) {
				value.setCounts(new MyFeedback(0, 0, 0));
				try {
					return JsonWriter.writeValue(value);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				} finally {
					value.setCounts(mf);
				}
			}
		}
		return null;
	}

	/**
	 * A null result or a null contribution list is left untouched.
	 */
	private static void setAllLiked(ContribWithUserBvo rtn) {
		if (rtn != null) {
			List<ContribBvo> items = rtn.getContribs();
			if (items != null) {
				for (ContribBvo item : items) {
					item.setLike(1);
				}
			}
		}
	}
}
