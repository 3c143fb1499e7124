/*
 * Loads two lists for the signed-in user: the comments on their content and the messages sent to
 * them. Each list is loaded through a one-off ContentProviderTemplateMethod subclass that fetches
 * from ZhiyueService and parses with its meta parser. The list is cached in a "pmlist" directory
 * under the app cache, with the file type string and userId as the key.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.PersonalMessageStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class PersonalMessagesProvider {

    final ZhiyueService zhiyueService;
    final SystemManagers systemManagers;
    final PersonalMessageStorage storage;

    public PersonalMessagesProvider(final ZhiyueService zhiyueService,
            final SystemManagers systemManagers) {
        super();
        this.zhiyueService = zhiyueService;
        this.systemManagers = systemManagers;

        // The config reports a limit of 20 items, and the root directory is created again whenever
        // it is missing.
        this.storage = new PersonalMessageStorage(new StorageConfig() {

            @Override
            public int getMaxItems() {
                return 20;
            }

            @Override
            public File getRootDir() {
                File root = new File(systemManagers.getAppCacheDir(), "pmlist");
                if (!root.exists())
                    root.mkdirs();
                return root;
            }
        });
    }

    /**
     * The int size becomes a string for the service, so 20 is sent as "20". The cache key is
     * "comment" plus userId and ignores pageId, so every page shares one stored entry per user.
     */
    public CommentMessageListBvo getComments2Me(final ExcuteType type,
            final String pageId, final int size, final String userId)
            throws DataParserException, HttpException, IOException,
            NetworkUnusableException {

        return new ContentProviderTemplateMethod<CommentMessageListBvo>(
                systemManagers) {

            @Override
            protected String getFileType() {
                return "comment";
            }

            @Override
            protected String getContentFromInternet() throws HttpException {

                return zhiyueService.getComment2Me(pageId, size + "");
            }

            @Override
            protected CommentMessageListBvo parseContent(String jsonStr)
                    throws DataParserException {
                return zhiyueService.getMetaParser().toCommentMessageListBvo(
                        jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
                // Both the store hook and the read hook call getFileType instead of repeating the
                // literal. Changing the returned string therefore changes both keys together, and
                // a stored entry stays readable.
                storage.store(getFileType(), jsonString, userId);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                return storage.read(getFileType(), userId);
            }
        }.execute(type);
    }

    /**
     * Mirrors getComments2Me with the key "message", so its cached entry for a user is kept apart
     * from the comment list. The size is again sent to the service as a string.
     */
    public Message2MeListBvo getMessages2Me(final ExcuteType type,final String pageId, final int size, final String userId) throws DataParserException, HttpException, IOException, NetworkUnusableException {
        return new ContentProviderTemplateMethod<Message2MeListBvo>(systemManagers) {
            @Override
            protected String getFileType() {
                return "message";
            }
            @Override
            protected String getContentFromInternet() throws HttpException {
                return zhiyueService.getMessages2Me(pageId, size + "");
            }

            @Override
            protected Message2MeListBvo parseContent(String json) throws DataParserException {
                return zhiyueService.getMetaParser().toMessages2MeList(json);
            }

            @Override
            protected void storeContent(String json) throws IOException {
                storage.store(getFileType(), json, userId);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                return storage.read(getFileType(), userId);
            }
        }.execute(type);
    }
}
