/*
 * Gives the app one entry point for a public account's message data: its chat list, its paged
 * message list and the sending of text, audio and sticker messages. Chat lists and message lists
 * go to a disk store in the app cache, and the chat list is read back only from that store.
 * getMpList and the three upload methods each build a one-off ContentProviderTemplateMethod
 * subclass and call execute with an ExcuteType. Their hooks fetch from ZhiyueService, parse with
 * its meta parser and, for getMpList only, store or read the cache keyed by mpId and userId.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.MpListStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class MpListProvider {

    private static final String TAG = "MpListProvider";

    final ZhiyueService zhiyueService;
    final SystemManagers systemManagers;
    /**
     * Built once in the constructor and shared by the chat-list methods, storeMpList and the
     * getMpList hooks, so all of them read and write the same cache directory.
     */
    final MpListStorage storage;

    public MpListProvider(final ZhiyueService zhiyueService,
            final SystemManagers systemManagers) {
        super();
        this.zhiyueService = zhiyueService;
        this.systemManagers = systemManagers;

        // The config reports a limit of 20 items and a root directory named "mplist" under the app
        // cache directory.
        this.storage = new MpListStorage(new StorageConfig() {

            @Override
            public int getMaxItems() {
                return 20;
            }

            @Override
            public File getRootDir() {
                File root = new File(systemManagers.getAppCacheDir(), "mplist");
                // The directory is recreated on any call where it is missing, so a cleared cache
                // folder exists again before storage uses it.
                if (!root.exists())
                    root.mkdirs();
                return root;
            }
        });
    }

    /**
     * Stores the raw JSON unparsed under mpId; readChattingList reads it back under the same key.
     */
    public void storeChattingList(String mpId, String chatingListJson)
            throws IOException {
        storage.storeChattingList(mpId, chatingListJson);
    }

    public ChattingTasksWithDiscover readChattingList(String mpId)
            throws IOException, DataParserException {
        // 没有考虑网络获取数据
        String json = storage.readChattingList(mpId);

        // A blank stored value gives a new empty ChattingTasksWithDiscover rather than null, so
        // callers can use the result without a null check. Otherwise the meta parser converts the
        // text and may throw DataParserException.
        return StringUtils.isBlank(json) ? new ChattingTasksWithDiscover()
                : zhiyueService.getMetaParser().toChattingTask(json);
    }

    /**
     * A null list is skipped without error. Otherwise the list is turned into JSON and stored
     * under the same mpId and userId pair that getMpList's readContentFromStore uses, so a list
     * saved here can come back from a cached getMpList call.
     */
    public void storeMpList(String mpId, MpMessageListBvo list, String userId)
            throws JsonFormaterException, IOException {
        if (list != null) {
            String json = JsonWriter.writeValue(list);
            storage.store(mpId, json, userId);
        }
    }

    /**
     * The ExcuteType passed in goes straight to execute. The cache key uses only mpId and userId,
     * so every page (whatever pageId, next and size are) reads and writes the same stored entry.
     */
    public MpMessageListBvo getMpList(final ExcuteType type,
            final String pageId, final String next, final int size,
            final String userId, final String mpId) throws DataParserException,
            HttpException, IOException, NetworkUnusableException {

        return new ContentProviderTemplateMethod<MpMessageListBvo>(systemManagers) {

            @Override
            protected String getFileType() {
                return TAG;
            }

            @Override
            protected String getContentFromInternet() throws HttpException {

                // The service takes the arguments in the order next, pageId, size, mpId, which
                // differs from the parameter order of getMpList.
                return zhiyueService.getMpList(next, pageId, size, mpId);
            }

            @Override
            protected MpMessageListBvo parseContent(String jsonStr)
                    throws DataParserException {
                return zhiyueService.getMetaParser().toChattingMessageList(
                        jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
                storage.store(mpId, jsonString, userId);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                return storage.read(mpId, userId);
            }

        }.execute(type);
    }

    /**
     * Runs with ExcuteType.REMOTE_ONLY, and the reply is parsed as one message. The store and read
     * hooks do nothing because an upload keeps no cache, and getFileType returns null for the same
     * reason.
     */
    public MpMessageBvo uploadMpText(final String text, final String next,
            final String mpId) throws NetworkUnusableException, IOException,
            HttpException, DataParserException {
        return new ContentProviderTemplateMethod<MpMessageBvo>(systemManagers) {

            @Override
            protected String getFileType() {
                return null;
            }

            @Override
            protected String getContentFromInternet() throws HttpException {

                return zhiyueService.uploadMpText(text, next, mpId);
            }

            @Override
            protected MpMessageBvo parseContent(String jsonStr)
                    throws DataParserException {
                return zhiyueService.getMetaParser().toChattingMessage(jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
                // not used

            }

            @Override
            protected String readContentFromStore() throws IOException {
                // not used
                return null;
            }

        }.execute(ExcuteType.REMOTE_ONLY);

    }

    /**
     * Follows the same remote-only pattern as uploadMpText. The audio file path and len go to the
     * service unchanged, and the reply is parsed as a single message.
     */
    public MpMessageBvo uploadMpAudio(final String audioFile, final int len,
            final String next, final String mpId)
            throws NetworkUnusableException, IOException, HttpException,
            DataParserException {
        return new ContentProviderTemplateMethod<MpMessageBvo>(systemManagers) {

            @Override
            protected String getFileType() {
                return null;
            }

            @Override
            protected String getContentFromInternet() throws HttpException {

                return zhiyueService.uploadMpAudio(audioFile, len, next, mpId);
            }

            @Override
            protected MpMessageBvo parseContent(String jsonStr)
                    throws DataParserException {
                return zhiyueService.getMetaParser().toChattingMessage(jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
                // not used

            }

            @Override
            protected String readContentFromStore() throws IOException {
                // not used
                return null;
            }

        }.execute(ExcuteType.REMOTE_ONLY);

    }

    /**
     * Follows the same remote-only pattern as the other uploads. The Sticker object is passed
     * through to the service together with next and mpId.
     */
    public MpMessageBvo uploadMpSticker(final String next, final String mpId,
                                      final Sticker sticker) throws HttpException, NetworkUnusableException,
            DataParserException, IOException {

        return new ContentProviderTemplateMethod<MpMessageBvo>(systemManagers) {

            @Override
            protected String getFileType() {
                return null;
            }

            @Override
            protected String getContentFromInternet() throws HttpException {

                return zhiyueService.uploadMpSticker(next, mpId,sticker);
            }

            @Override
            protected MpMessageBvo parseContent(String jsonStr)
                    throws DataParserException {
                return zhiyueService.getMetaParser().toChattingMessage(jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
                // not used

            }

            @Override
            protected String readContentFromStore() throws IOException {
                // not used
                return null;
            }

        }.execute(ExcuteType.REMOTE_ONLY);
    }
}
