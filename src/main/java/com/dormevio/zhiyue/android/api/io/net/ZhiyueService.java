package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleCommentResult;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.region.PortalStartup;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.http.AuthHandler;
import com.dormevio.zhiyue.android.utils.http.ContentFetcher;
import com.dormevio.zhiyue.android.utils.http.HttpUtils_2;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * All three fields are final and set at construction, so an instance keeps no per-request state of
 * its own; every call reuses the same fetcher and parsers.
 */
public class ZhiyueService {

    /**
     * Sent as the client parameter by appVerion through buildClient; it is static with package
     * access, so other classes in this package can read it as ZhiyueService.clientName.
     */
    static final String clientName = "android";

    /**
     * Assigned once in the constructor; every network call in this class goes through this object,
     * and the vip, user-agent and auth accessors below only forward to it.
     */
    final ContentFetcher contentFetcher;
    /**
     * Shared by the fetcher and by metaParser; field initializers run before the constructor body,
     * so this instance already exists when the constructor passes it into ContentFetcher.
     */
    final JsonParser jsonParser = new JsonParser();
    /**
     * Built over the same jsonParser instance; getMetaParser hands out this exact object, so
     * callers parsing raw JSON from the *Content methods get the same parser the service uses.
     */
    final MetaParser metaParser = new MetaParser(jsonParser);

    /**
     * Passes every argument straight to ContentFetcher, inserting the shared jsonParser after
     * portal; the service stores none of these values itself, so later changes must go through
     * setIsVip, resetUserAgent or resetVipBined.
     */
    public ZhiyueService(String app, String device, String version, String cuttVersion, String portal, boolean isVip, boolean vipBaned,
                         String secret) {
        // The fetcher is the only holder of app, device, version, portal and secret; nothing else
        // in this class reads them back.
        contentFetcher = new ContentFetcher(app, device, version, cuttVersion, portal, jsonParser, isVip, vipBaned, secret);
    }

    /**
     * No caching here: each call returns whatever handler the fetcher gives at that moment.
     */
    public AuthHandler getAuthHandler() {
        return contentFetcher.getAuthHandler();
    }

    /**
     * Forwards to the shared fetcher; since all requests in this class use that fetcher, this is
     * the one place to change the agent string for them.
     */
    public void resetUserAgent(String userAgent) {
        contentFetcher.resetUserAgent(userAgent);
    }

    /**
     * Only the vip flag has a setter; app, device, version, portal and secret given to the
     * constructor cannot be changed through this class.
     */
    public void setIsVip(boolean isVip) {
        contentFetcher.setIsVip(isVip);
    }

    /**
     * The vip-ban state is read from the fetcher, not tracked here; resetVipBined clears it
     * through the same object.
     */
    public boolean isVipBaned() {
        return contentFetcher.isVipBaned();
    }

    /**
     * Keeps the fetcher's spelling of the method name; pair it with isVipBaned when checking and
     * clearing the state.
     */
    public void resetVipBined() {
        contentFetcher.resetVipBined();
    }

    /**
     * Lets callers parse raw strings returned by the *Content methods into the same model types
     * the parsed methods produce.
     */
    public MetaParser getMetaParser() {
        return metaParser;
    }

    /**
     * Writes the response body of an arbitrary URL into os instead of returning a string; the
     * boolean result comes from the fetcher, and callback may be null, as getAudioStream passes
     * it.
     */
    public boolean getStream(String url, OutputStream os, HttpUtils_2.GetStreamCallback callback) throws HttpException {
        return contentFetcher.getStream(url, os, callback);
    }

    /**
     * Returns false without any request when audioId is null or empty; otherwise the id is turned
     * into a ZhiyueUrl.Url and only its getUrl1 form is streamed, with no progress callback.
     */
    public boolean getAudioStream(String audioId, OutputStream os) throws HttpException {
        boolean result = false;
        // The null test comes first so that length() is never called on a null id.
        if (audioId != null && audioId.length() != 0) {
            ZhiyueUrl.Url audioUrl = ZhiyueUrl.genAudioUrl(audioId);
            result = getStream(audioUrl.getUrl1(), os, null);
        }
        return result;
    }

    /**
     * 应用启动时提取push
     *
     * @return 推送
     * @throws HttpException
     * @throws DataParserException
     */
    public List<PushVO> getPush() throws HttpException, DataParserException {
        // Sent with no parameters and the post flag false.
        String rawContent = contentFetcher.getContent(ZhiyueUrl.genPushUrl(), null, false);
        List<PushVO> push = null;
        // Unlike most fetch methods here, an empty string is treated the same as null, so the
        // method returns null rather than an empty list when nothing useful comes back.
        if (rawContent != null && rawContent.length() > 0) {
            push = metaParser.toPush(rawContent);
        }
        return push;
    }

    /**
     * 根据 id 提取文章
     *
     * @param articleId articleId
     * @return 文章 json
     * @throws HttpException
     * @throws DataParserException
     */
    public String getArticleDetailJSONFromId(String articleId) throws HttpException, DataParserException {
        // Returns the unparsed body from genArticleDetailFromId; getArticleDetailContent below
        // reaches a different endpoint, articleUrl, with the id passed as a parameter instead.
        return contentFetcher.getContent(ZhiyueUrl.genArticleDetailFromId(articleId), null, false);
    }

    /**
     * The comment id and its int type go through buildInformComment and are posted; the parsed
     * action result is wrapped in an ActionMessage, and a null response gives a default
     * ActionMessage, never null.
     */
    public ActionMessage infoComment(String cmtId, int cmtType) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildInformComment(cmtId, cmtType);
        String content = contentFetcher.getContent(ZhiyueUrl.informCommentUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Uses the fetcher's uploadAudio path instead of getContent, so the file named by filename
     * travels with the article, comment and text fields; lenSecond is passed as a string.
     */
    public CommentBvo uploadAudio(String filename, String type, String lenSecond,
                                  String articleId, String commentId, String text) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildAudio(filename, type, lenSecond,
                articleId, commentId, text);
        String content = contentFetcher.uploadAudio(ZhiyueUrl.uploadAudioUrl(), params);
        // A null response gives an empty CommentBvo; otherwise the server's reply is parsed as the
        // created comment.
        return (content != null) ? metaParser.toComment(content) : new CommentBvo();
    }

    /**
     * The target comes from qiniuUpdateUrl as a plain string and is wrapped in a new ZhiyueUrl.Url
     * here, while most methods receive a Url object from ZhiyueUrl directly; key and token go into
     * the upload fields built by buildFile.
     */
    public QiniuUploadResult uploadQiniuImage(String filename, String key, String token) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildFile(filename, key, token);
        ZhiyueUrl.Url url = new ZhiyueUrl.Url(ZhiyueUrl.qiniuUpdateUrl());
        String content = contentFetcher.uploadImage(url, params);
        // A null response gives an empty QiniuUploadResult rather than null.
        return (content != null) ? metaParser.toQiniuUploadResult(content) : new QiniuUploadResult();
    }
    /**
     * 从网络提取封面 json
     *
     * @return 封面 json
     * @throws HttpException
     */
    public String getCoverContent() throws HttpException {
        // Single source for both getCover and getCoverWithContent; nothing is parsed here, so only
        // HttpException can come from this body.
        return contentFetcher.getContent(ZhiyueUrl.coverUrl(), null, false);
    }

    /**
     * 提取封面, 推荐使用 getCoverWithContent()
     *
     * @return 封面
     * @throws HttpException
     * @throws DataParserException
     */
    public CoverBvo getCover() throws HttpException, DataParserException {
        CoverBvo cover = null;
        String result = getCoverContent();
        // Returns null, not an empty CoverBvo, when the response is null or empty, which differs
        // from getCoverWithContent below.
        if (result != null && result.length() > 0) {
            cover = metaParser.toCover(result);
        }
        return cover;
    }

    /**
     * 解析封面 json, 并保持原有 json
     *
     * @return 封面和对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<CoverBvo> getCoverWithContent() throws HttpException, DataParserException {
        String result = getCoverContent();
        // Only null is replaced by a default CoverBvo; an empty string still goes to toCover, and
        // the raw result is stored in the wrapper even when it is null.
        CoverBvo cover = (result != null) ? metaParser.toCover(result) : new CoverBvo();
        return new MetaWithContent<CoverBvo>(cover, result);
    }

    /**
     * 从网络获取封面历史 json
     *
     * @return 封面历史 json
     * @throws HttpException
     */
    public String getCoverHistoryContent() throws HttpException {
        // Raw JSON only; both history methods below call this.
        return contentFetcher.getContent(ZhiyueUrl.coverHistoryUrl(), null, false);
    }

    /**
     * 提取封面历史, 推荐使用 getCoverHistoryWithContent()
     *
     * @return 封面历史
     * @throws HttpException
     * @throws DataParserException
     */
    public List<CoverBvo> getCoverHistory() throws HttpException, DataParserException {
        // Starts as an empty list of capacity 0, so a null response returns an empty list rather
        // than null.
        List<CoverBvo> coverList = new ArrayList<CoverBvo>(0);
        String result = getCoverHistoryContent();
        if (result != null) {
            coverList = metaParser.toCoverHistory(result);
        }
        return coverList;
    }

    /**
     * 解析封面历史 json， 并保持原有 json
     *
     * @return 封面历史和对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<List<CoverBvo>> getCoverHistoryWithContent() throws HttpException, DataParserException {
        String result = getCoverHistoryContent();
        // Same rule as getCoverHistory: only a null response skips parsing, and the wrapper keeps
        // the raw string, possibly null.
        List<CoverBvo> coverList = (result != null) ? metaParser.toCoverHistory(result) : new ArrayList<CoverBvo>(0);
        return new MetaWithContent<List<CoverBvo>>(coverList, result);
    }

    /**
     * 获取栏目图片 json
     *
     * @param clipId cid
     * @param offset offset
     * @param tagId  tagId
     * @return articles json
     * @throws HttpException
     */
    public String getClipImageItemsContent(String clipId, String offset, String tagId) throws HttpException {
        // The offset is a string passed through as given; no next-page offset is computed in this
        // method.
        List<NameValuePair> params = HttpParamFactory.buildClipImages(clipId, offset, tagId);
        return contentFetcher.getContent(ZhiyueUrl.clipImagesUrl(), params, false);
    }


    /**
     * 获取 articles json
     *
     * @param clipId    cid
     * @param offset    offset
     * @param full      是否取完整内容
     * @param onlyImage 是否只取图片
     * @param tagId     tagId
     * @return articles json
     * @throws HttpException
     */
    public String getClipItemsContent(String clipId, String offset, boolean full, boolean onlyImage, String tagId) throws HttpException {
        // The two booleans go to buildClip unchanged; how they are encoded as request parameters
        // is decided there.
        List<NameValuePair> params = HttpParamFactory.buildClip(clipId, offset, full, onlyImage, tagId);
        return contentFetcher.getContent(ZhiyueUrl.clipItemsUrl(), params, false);
    }

    /**
     * 解析 articles json, 并保持原有的 json
     *
     * @param clipId    cid
     * @param offset    offset
     * @param full      是否取完整内容
     * @param onlyImage 是否只取图片
     * @param tagId     tagId
     * @return articles 和对应的 json 结构
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<ClipItemPage> getClipItemsWithContent(String clipId, String offset, boolean full, boolean onlyImage, String tagId) throws HttpException, DataParserException {
        String result = getClipItemsContent(clipId, offset, full, onlyImage, tagId);
        // A null response becomes an empty ClipItemPage while the wrapper still carries null as
        // content, so a caller can tell a missing response from an empty page by checking the raw
        // string.
        ClipItemPage clipItemPage = (result != null) ? metaParser.toClipItems(result) : new ClipItemPage();
        return new MetaWithContent<ClipItemPage>(clipItemPage, result);
    }

    /**
     * 解析 articles json
     *
     * @param clipId    cid
     * @param offset    offset
     * @param full      是否取完整内容
     * @param onlyImage 是否只取图片
     * @param tagId     tagId
     * @return articles
     * @throws HttpException
     * @throws DataParserException
     */
    public ClipItemPage getClipItems(String clipId, String offset, boolean full, boolean onlyImage, String tagId) throws HttpException, DataParserException {
        ClipItemPage clipItemPage = null;
        String result = getClipItemsContent(clipId, offset, full, onlyImage, tagId);
        // Same parse-or-default rule as getClipItemsWithContent, but the raw JSON is dropped after
        // parsing.
        if (result != null) {
            clipItemPage = metaParser.toClipItems(result);
        } else {
            clipItemPage = new ClipItemPage();
        }
        return clipItemPage;
    }

    /**
     * 获取 user feeds json
     *
     * @param offset offset
     * @param full   是否取完整内容
     * @return user feeds json
     * @throws HttpException
     */
    public String getUserFeedsContent(String offset, boolean full) throws HttpException {
        // Only offset and the full flag are sent as parameters, with the post flag false.
        List<NameValuePair> params = HttpParamFactory.buildFull(offset, full);
        return contentFetcher.getContent(ZhiyueUrl.userFeedUrl(), params, false);
    }

    /**
     * 提取 user feeds， 推荐使用 getUserFeedsWithContent
     *
     * @param offset offset
     * @param full   是否取完整内容
     * @return user feeds
     * @throws HttpException
     * @throws DataParserException
     */
    public VoUserFeeds getUserFeeds(String offset, boolean full) throws HttpException, DataParserException {
        VoUserFeeds voUserFeeds = null;
        String result = getUserFeedsContent(offset, full);
        // A null response yields an empty VoUserFeeds, so callers never receive null from this
        // method.
        if (result != null) {
            voUserFeeds = metaParser.toUserFeeds(result);
        } else {
            voUserFeeds = new VoUserFeeds();
        }
        return voUserFeeds;
    }

    /**
     * 解析 user feeds, 并保持原有 json 结构
     *
     * @param offset offset
     * @param full   是否取完整内容
     * @return user feeds 和对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<VoUserFeeds> getUserFeedsWithContent(String offset, boolean full) throws HttpException, DataParserException {
        String result = getUserFeedsContent(offset, full);
        // Same default as getUserFeeds; the wrapper also keeps the raw response string.
        VoUserFeeds voUserFeeds = (result != null) ? metaParser.toUserFeeds(result) : new VoUserFeeds();
        return new MetaWithContent<VoUserFeeds>(voUserFeeds, result);
    }

    /**
     * 从网络上获取 app 栏目 json
     *
     * @return app 栏目 json
     * @throws HttpException
     */
    @Deprecated
    public String getAppClipsContent() throws HttpException {
        // Marked deprecated together with getAppClips and getAppClipsWithContent, which are the
        // only shown callers.
        return contentFetcher.getContent(ZhiyueUrl.appClipsUrl(), null, false);
    }

    /**
     * 获取 app 栏目, 推荐使用 getAppClipsWithContent
     *
     * @throws HttpException
     * @throws DataParserException
     */
    @Deprecated
    public List<ClipInfo> getAppClips() throws HttpException, DataParserException {
        List<ClipInfo> appClips = new ArrayList<ClipInfo>(0);
        String result = getAppClipsContent();
        if (result != null) {
            // A null response keeps the empty list created above instead of returning null.
            appClips = metaParser.toAppClips(result);
        }
        return appClips;
    }

    /**
     * 解析 app 栏目, 并保持原有 json
     *
     * @throws HttpException
     * @throws DataParserException
     */
    @Deprecated
    public MetaWithContent<List<ClipInfo>> getAppClipsWithContent() throws HttpException, DataParserException {
        String result = getAppClipsContent();
        // Parses with toAppClips and keeps the raw JSON, returning an empty list when nothing came
        // back.
        List<ClipInfo> appClips = (result != null) ? metaParser.toAppClips(result) : new ArrayList<ClipInfo>(0);
        return new MetaWithContent<List<ClipInfo>>(appClips, result);
    }

    /**
     * 获取 app 的 columns json
     *
     * @return app columns json
     * @throws HttpException
     */
    public String getAppColumnsContent() throws HttpException {
        // Requests appColumns2Url; the same toAppColumns parser is also used by loadProductClips
        // for its own endpoint.
        return contentFetcher.getContent(ZhiyueUrl.appColumns2Url(), null, false);
    }

    /**
     * 获取 app 的 columns
     *
     * @return column
     * @throws HttpException
     * @throws DataParserException
     */
    public List<ClipMeta> getAppColumns() throws HttpException, DataParserException {
        List<ClipMeta> columns = new ArrayList<ClipMeta>(0);
        String result = getAppColumnsContent();
        if (result != null) {
            // Only a non-null response is parsed; otherwise the zero-capacity empty list is
            // returned.
            columns = metaParser.toAppColumns(result);
        }
        return columns;
    }

    /**
     * app columns 解析columns, 并保持原有 json
     *
     * @return columns and json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<List<ClipMeta>> getAppColumnsWithContent() throws HttpException, DataParserException {
        String result = getAppColumnsContent();
        // Parsed columns and raw JSON are returned together; the list is empty but non-null when
        // the response is null.
        List<ClipMeta> columns = (result != null) ? metaParser.toAppColumns(result) : new ArrayList<ClipMeta>(0);
        return new MetaWithContent<List<ClipMeta>>(columns, result);
    }

    /**
     * 从网络获取投稿流 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @param filter 过滤条件
     * @return 投稿流 json
     * @throws HttpException
     */
    public String getContribListContent(String offset, String size, String type, String sort, String filter) throws HttpException {
        // All five arguments are strings passed through as given; the changed, by-me and liked
        // variants below reuse buildContribList with a null filter.
        List<NameValuePair> params = HttpParamFactory.buildContribList(offset, size, type, sort, filter);
        return contentFetcher.getContent(ZhiyueUrl.contribListUrl(), params, false);
    }

    /**
     * 解析投稿流 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @param filter 过滤条件
     * @return 投稿流
     * @throws HttpException
     * @throws DataParserException
     */
    public ContribWithUserBvo getContribList(String offset, String size, String type, String sort, String filter) throws HttpException, DataParserException {
        ContribWithUserBvo contribWithUserBvo = null;
        String result = getContribListContent(offset, size, type, sort, filter);
        // A null response gives an empty ContribWithUserBvo; every contribution list in this class
        // is parsed by the same toContribList.
        if (result != null) {
            contribWithUserBvo = metaParser.toContribList(result);
        } else {
            contribWithUserBvo = new ContribWithUserBvo();
        }

        return contribWithUserBvo;
    }

    /**
     * 解析投稿流 json, 并保持原有 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @param filter 过滤条件
     * @return 投稿流 和 对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<ContribWithUserBvo> getContribListWithContent(
            String offset, String size, String type, String sort, String filter)
            throws HttpException, DataParserException {
        String result = getContribListContent(offset, size, type, sort, filter);
        // Same parse rule as getContribList, with the raw JSON kept alongside.
        ContribWithUserBvo contribWithUserBvo = (result != null) ? metaParser.toContribList(result) : new ContribWithUserBvo();
        return new MetaWithContent<ContribWithUserBvo>(contribWithUserBvo, result);
    }

    /**
     * 从网络获取投稿流( contribute changed )json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 投稿流 json
     * @throws HttpException
     */
    public String getContribChangedContent(String offset, String size, String type, String sort) throws HttpException {
        // Same parameter builder as getContribListContent but always with a null filter, sent to
        // contribChangedUrl.
        List<NameValuePair> params = HttpParamFactory.buildContribList(offset, size, type, sort, null);
        return contentFetcher.getContent(ZhiyueUrl.contribChangedUrl(), params, false);
    }

    /**
     * @param lastChattingTime 最后一次聊天时间
     * @throws HttpException
     * @throws DataParserException
     */
    public AppCounts getAppCounts(String lastChattingTime) throws HttpException, DataParserException {
        // lastChattingTime is the only parameter; a null response gives a default AppCounts
        // instead of null.
        List<NameValuePair> params = HttpParamFactory.buildAppCountsRequest(lastChattingTime);
        String result = contentFetcher.getContent(ZhiyueUrl.appCountsUrl(), params, false);
        return (result != null) ? metaParser.toAppCounts(result) : new AppCounts();
    }

    /**
     * 解析投稿流 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 投稿流
     * @throws HttpException
     * @throws DataParserException
     */
    public ContribWithUserBvo getContribChanged(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        ContribWithUserBvo contribWithUserBvo = null;
        String result = getContribChangedContent(offset, size, type, sort);
        // Null content falls back to an empty ContribWithUserBvo, as in getContribList.
        if (result != null) {
            contribWithUserBvo = metaParser.toContribList(result);
        } else {
            contribWithUserBvo = new ContribWithUserBvo();
        }

        return contribWithUserBvo;
    }

    /**
     * 解析投稿流 json, 并保持原有 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 投稿流 和 对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<ContribWithUserBvo> getContribChangedWithContent(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        String result = getContribChangedContent(offset, size, type, sort);
        // Keeps the raw JSON of the changed list next to the parsed value.
        ContribWithUserBvo contribWithUserBvo = (result != null) ? metaParser.toContribList(result) : new ContribWithUserBvo();
        return new MetaWithContent<ContribWithUserBvo>(contribWithUserBvo, result);
    }

    /**
     * 从网络获取我的投稿 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 我的投稿 json
     * @throws HttpException
     */
    public String getMyContribContent(String offset, String size, String type, String sort) throws HttpException {
        // Same parameters as the other contribution lists, sent to contribBymeUrl.
        List<NameValuePair> params = HttpParamFactory.buildContribList(offset, size, type, sort, null);
        return contentFetcher.getContent(ZhiyueUrl.contribBymeUrl(), params, false);
    }

    /**
     * 解析我的投稿 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 投稿流
     * @throws HttpException
     * @throws DataParserException
     */
    public ContribWithUserBvo getMyContrib(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        ContribWithUserBvo contribWithUserBvo = null;
        String result = getMyContribContent(offset, size, type, sort);
        // A null response becomes an empty ContribWithUserBvo.
        if (result != null) {
            contribWithUserBvo = metaParser.toContribList(result);
        } else {
            contribWithUserBvo = new ContribWithUserBvo();
        }

        return contribWithUserBvo;
    }

    /**
     * 解析我的投稿 json, 并保持原有 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 我的投稿 和 对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<ContribWithUserBvo> getMyContribWithContent(String offset, String size, String type, String sort)
            throws HttpException, DataParserException {
        String result = getMyContribContent(offset, size, type, sort);
        // Parsed value and raw string are returned together; the parsed part is never null.
        ContribWithUserBvo contribWithUserBvo = (result != null) ? metaParser.toContribList(result) : new ContribWithUserBvo();
        return new MetaWithContent<ContribWithUserBvo>(contribWithUserBvo, result);
    }

    /**
     * 从网络获取我订阅的投稿 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 投稿流 json
     * @throws HttpException
     */
    public String getMyContribLikedContent(String offset, String size, String type, String sort) throws HttpException {
        // Same builder with a null filter, sent to myContribLikedUrl.
        List<NameValuePair> params = HttpParamFactory.buildContribList(offset, size, type, sort, null);
        return contentFetcher.getContent(ZhiyueUrl.myContribLikedUrl(), params, false);
    }

    /**
     * 解析我订阅的投稿 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 投稿流
     * @throws HttpException
     * @throws DataParserException
     */
    public ContribWithUserBvo getMyContribLiked(String offset, String size, String type, String sort) throws HttpException, DataParserException {
        ContribWithUserBvo contribWithUserBvo = null;
        String result = getMyContribLikedContent(offset, size, type, sort);
        // A null response becomes an empty ContribWithUserBvo.
        if (result != null) {
            contribWithUserBvo = metaParser.toContribList(result);
        } else {
            contribWithUserBvo = new ContribWithUserBvo();
        }

        return contribWithUserBvo;
    }

    /**
     * 解析我订阅的投稿 json, 并保持原有 json
     *
     * @param offset offset
     * @param size   返回投稿数
     * @param type   类型
     * @param sort   排序
     * @return 我订阅的投稿 和 对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<ContribWithUserBvo> getMyContribLikedWithContent(String offset, String size, String type, String sort)
            throws HttpException, DataParserException {
        String result = getMyContribLikedContent(offset, size, type, sort);
        // Keeps the raw JSON of the liked list alongside the parsed result.
        ContribWithUserBvo contribWithUserBvo = (result != null) ? metaParser.toContribList(result) : new ContribWithUserBvo();
        return new MetaWithContent<ContribWithUserBvo>(contribWithUserBvo, result);
    }

    /**
     * Posted with the post flag true; imgId, loc and targets are plain strings, and a null
     * response becomes a default ActionMessage.
     */
    public ActionMessage postContribute(String text, String imgId, String loc, String targets) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildContribPost(text, imgId, loc, targets);
        String content = contentFetcher.getContent(ZhiyueUrl.contribPostUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Same fields as postContribute plus the contribution id, posted to contribUpdateUrl through a
     * separate builder.
     */
    public ActionMessage updateContribute(String id, String text, String imgId, String loc, String targets) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildContribUpdate(id, text, imgId, loc, targets);
        String content = contentFetcher.getContent(ZhiyueUrl.contribUpdateUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * 从网络获取文章详情 json
     *
     * @param articleId articleId
     * @return 文章详情 json
     * @throws HttpException
     */
    public String getArticleDetailContent(String articleId) throws HttpException {
        // Sends the article id through buildArticle; haveLikedArticle and resetArticle reuse the
        // same builder for their own endpoints.
        List<NameValuePair> params = HttpParamFactory.buildArticle(articleId);
        return contentFetcher.getContent(ZhiyueUrl.articleUrl(), params, false);
    }

    /**
     * Unlike shareArticle and shareCoupon, this sends the post flag false, and it returns the bare
     * VoActionResult, defaulting to an empty one on null.
     */
    public VoActionResult shareApp(String text, String targets) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildShareApp(text, targets);
        String result = contentFetcher.getContent(ZhiyueUrl.shareAppUrl(), params, false);
        return (result != null) ? metaParser.toActionResult(result) : new VoActionResult();
    }

    /**
     * 解析文章详情 json, 并保持原有 json
     *
     * @param articleId articleId
     * @return 文章详情 和 对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<VoArticleDetail> getArticleDetailWithContent(String articleId) throws HttpException, DataParserException {
        String result = getArticleDetailContent(articleId);
        // A null response becomes an empty VoArticleDetail while the wrapper keeps null as the raw
        // content.
        VoArticleDetail articleDetail = (result != null) ? metaParser.toArticleDetail(result) : new VoArticleDetail();
        return new MetaWithContent<VoArticleDetail>(articleDetail, result);
    }

    /**
     * 获取文章详情, 如果返回 json 为空, 则生成默认对象
     *
     * @param articleId articleId
     * @return 文章详情
     * @throws HttpException
     * @throws DataParserException
     */
    public VoArticleDetail getArticleDetail(String articleId) throws HttpException, DataParserException {
        VoArticleDetail articleDetail = null;
        String result = getArticleDetailContent(articleId);
        // Parses only when content is non-null; the else branch gives the default object the
        // method comment describes.
        if (result != null) {
            articleDetail = metaParser.toArticleDetail(result);
        } else {
            articleDetail = new VoArticleDetail();
        }
        return articleDetail;
    }

    /**
     * 从网络获取我喜欢的内容
     *
     * @param offset offset
     * @return 我喜欢的内容的 json
     * @throws HttpException
     */
    public String getMyLikedContent(String offset) throws HttpException {
        // Only the offset is sent, through buildMyLiked.
        List<NameValuePair> params = HttpParamFactory.buildMyLiked(offset);
        return contentFetcher.getContent(ZhiyueUrl.myLikedUrl(), params, false);
    }

    /**
     * 解析我喜欢的内容, 如果返回 json 为空, 则生成默认对象
     *
     * @param offset offset
     * @return 我喜欢的内容的 ClipItemPage
     * @throws HttpException
     * @throws DataParserException
     */
    public ClipItemPage getMyLiked(String offset) throws HttpException, DataParserException {
        ClipItemPage clipItemPage = null;
        String result = getMyLikedContent(offset);
        // Parsed by toClipItems, the same parser as clip listings, so liked items come back in the
        // ClipItemPage shape.
        if (result != null) {
            clipItemPage = metaParser.toClipItems(result);
        } else {
            clipItemPage = new ClipItemPage();
        }
        return clipItemPage;
    }

    /**
     * 解析我喜欢的内容, 并保持原有 json
     *
     * @param offset offset
     * @return 我喜欢的内容和原始 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<ClipItemPage> getMyLikedWithContent(String offset) throws HttpException, DataParserException {
        String result = getMyLikedContent(offset);
        // Same parser and default as getMyLiked, with the raw JSON retained.
        ClipItemPage clipItemPage = (result != null) ? metaParser.toClipItems(result) : new ClipItemPage();
        return new MetaWithContent<ClipItemPage>(clipItemPage, result);
    }

    /**
     * 从网络获获取文章相应的评论
     *
     * @param articleId     articleId
     * @param preId         页面基准评论 id, 为空时使用 "0"
     * @param source_filter 过滤方式
     * @param author        作者
     * @param sort          排序
     * @param entityType    实体类型
     * @return 文章评论的 json
     * @throws HttpException
     */
    public String getArticleCommentsContent(String articleId, String preId, int source_filter, String author, int sort, int entityType) throws HttpException {
        // A null preId is replaced by the string "0" before building parameters; for example, a
        // first page requested with preId null is sent as preId "0", while an explicit id passes
        // through unchanged.
        List<NameValuePair> params = HttpParamFactory.buildArticleComment(articleId,
                (preId != null) ? preId : "0", source_filter, author, sort, entityType);
        return contentFetcher.getContent(ZhiyueUrl.articleCmtUrl(), params, false);
    }

    /**
     * 解析文章评论, 并保持原始 json
     *
     * @param articleId     articleId
     * @param preId         页面基准评论 id
     * @param source_filter 过滤方式
     * @param author        作者
     * @param sort          排序
     * @param entityType    实体类型
     * @return 评论对象和对应的 json
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<CommentBvos> getArticleCommentsWithContent(
            String articleId, String preId, int source_filter, String author, int sort, int entityType)
            throws DataParserException, HttpException {
        String result = getArticleCommentsContent(articleId, preId, source_filter, author, sort, entityType);
        // A null response becomes an empty CommentBvos; the preId default is applied inside
        // getArticleCommentsContent, not here.
        CommentBvos commentBvos = (result != null) ?
                metaParser.toArticleComments(result) : new CommentBvos();
        return new MetaWithContent<CommentBvos>(commentBvos, result);
    }

    /**
     * The comment is sent with the post flag false, and the reply is parsed as an
     * ArticleCommentResult rather than a generic action result.
     */
    public ActionMessage commentArticle(String articleId, String commentId,
                                        String text, boolean share, String images,
                                        String type) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildCommentArticle(articleId,
                commentId, text, share, images, type);
        String content = contentFetcher.getContent(ZhiyueUrl.articleCommentUrl(), params, false);
        ArticleCommentResult metaResult = null;
        if (content != null) {
            metaResult = metaParser.toArticleCommentResult(content);
        }
        // A null response and a null parse result both end in a default ActionMessage, so this
        // method does not return null.
        return (metaResult != null) ? new ActionMessage(metaResult) : new ActionMessage();
    }

    /**
     * 查询用户是否喜欢讨论
     *
     * @param articleId articleId
     * @return true，用户喜欢这个讨论， false， 不喜欢这个讨论
     * @throws HttpException
     * @throws DataParserException
     */
    public boolean haveLikedArticle(String articleId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildArticle(articleId);
        // A null response counts as not liked, so the caller cannot tell a missing response from a
        // real negative answer.
        String result = contentFetcher.getContent(ZhiyueUrl.articleLikedUrl(), params, false);
        boolean liked = false;
        if (result != null) {
            liked = metaParser.liked(result);
        }
        return liked;
    }

    /**
     * 踩讨论
     *
     * @param articleId articleId
     * @return 踩的结果
     * @throws HttpException
     * @throws DataParserException
     */
    public LikeResult dislikeArticle(String articleId) throws HttpException, DataParserException {
        // Shares articleLikeUrl with likeArticle; the request differs from a like only through the
        // fixed type value handed to buildArticleType.
        List<NameValuePair> params = HttpParamFactory.buildArticleType(articleId, "1");
        String result = contentFetcher.getContent(ZhiyueUrl.articleLikeUrl(), params, true);
        LikeResult meta = null;
        if (result != null) {
            meta = metaParser.toLikeResult(result);
        } else {
            meta = new LikeResult();
        }
        return meta;
    }

    /**
     * 点赞讨论
     *
     * @param articleId articleId
     * @return 点赞结果
     * @throws HttpException
     * @throws DataParserException
     */
    public LikeResult likeArticle(String articleId, boolean likeSync) throws HttpException, DataParserException {
        // likeSync goes to buildArticleShare as a boolean; both like and dislike are posted to
        // articleLikeUrl and parsed the same way.
        List<NameValuePair> params = HttpParamFactory.buildArticleShare(articleId, likeSync);
        String result = contentFetcher.getContent(ZhiyueUrl.articleLikeUrl(), params, true);
        LikeResult meta = null;
        if (result != null) {
            meta = metaParser.toLikeResult(result);
        } else {
            meta = new LikeResult();
        }
        return meta;
    }

    /**
     * 撤销赞/踩
     *
     * @param articleId articleId
     * @return 撤销结果
     * @throws HttpException
     * @throws DataParserException
     */
    public LikeResult resetArticle(String articleId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildArticle(articleId);
        // Posted to articleResetUrl with just the article id; the outcome is parsed as a
        // LikeResult, defaulting to an empty one on null.
        String result = contentFetcher.getContent(ZhiyueUrl.articleResetUrl(), params, true);
        LikeResult meta = null;
        if (result != null) {
            meta = metaParser.toLikeResult(result);
        } else {
            meta = new LikeResult();
        }
        return meta;
    }

    /**
     * Returns null when the response is null, so callers must check before use; setClose is passed
     * to buildArticleTrade unchanged and the request is posted.
     */
    public ArticleBvo tradeArticle(String articleItemId, boolean setClose) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildArticleTrade(articleItemId, setClose);
        String content = contentFetcher.getContent(ZhiyueUrl.articleTradeUrl(), params, true);
        return (content != null) ? metaParser.toArticleBvo(content) : null;
    }

    /**
     * 从网络获取 css 文件的 json
     *
     * @return css json
     * @throws HttpException
     */
    public String getCssContent() throws HttpException {
        // Raw JSON only; getCss and getCssWithContent both call this.
        return contentFetcher.getContent(ZhiyueUrl.cssUrl(), null, false);
    }

    /**
     * 提取css 文件 css
     *
     * @return css
     * @throws HttpException
     * @throws DataParserException
     */
    public VoCss getCss() throws HttpException, DataParserException {
        // A null response gives an empty VoCss instead of null.
        String content = getCssContent();
        return (content != null) ? metaParser.toCss(content) : new VoCss();
    }

    /**
     * 提取css 文件 css, 并保持原有 json
     *
     * @return css
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<VoCss> getCssWithContent() throws HttpException, DataParserException {
        // Same default as getCss, with the raw string returned in the wrapper.
        String content = getCssContent();
        VoCss css = (content != null) ? metaParser.toCss(content) : new VoCss();
        return new MetaWithContent<VoCss>(css, content);
    }

    /**
     * 从网络获取厂商列表 json
     *
     * @return 厂商列表 json
     * @throws HttpException
     */
    public String getVendorsContent() throws HttpException {
        // Raw vendor JSON from vendorsUrl with no parameters.
        return contentFetcher.getContent(ZhiyueUrl.vendorsUrl(), null, false);
    }

    /**
     * 提取厂商列表
     *
     * @return 厂商列表
     * @throws HttpException
     * @throws DataParserException
     */
    public List<VoVendor> getVendors() throws HttpException, DataParserException {
        // Returns an empty list of capacity 0 on a null response.
        String result = getVendorsContent();
        return (result != null) ? metaParser.toVendors(result) : new ArrayList<VoVendor>(0);
    }

    /**
     * 提取厂商列表, 返回同时，保存原始 json
     *
     * @return 厂商列表
     * @throws HttpException
     * @throws DataParserException
     */
    public MetaWithContent<List<VoVendor>> getVendorsWithContent() throws HttpException, DataParserException {
        // Pairs the parsed vendor list, never null, with the raw JSON, which may be null.
        String content = getVendorsContent();
        List<VoVendor> vendorList = (content != null) ? metaParser.toVendors(content) : new ArrayList<VoVendor>(0);
        return new MetaWithContent<List<VoVendor>>(vendorList, content);
    }

    /**
     * Posted; the result is true only when status0 reads an integer status of 0 from the reply.
     */
    public boolean unbind(String target) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUnbind(target);
        boolean result = status0(ZhiyueUrl.unbindUrl(), params, true);
        return result;
    }


    /**
     * 获取我的信息
     *
     * @return vo user me
     * @throws HttpException
     * @throws DataParserException
     */
    public VoUserMe userMe() throws HttpException, DataParserException {
        // Sent with no parameters and the post flag false; a null response gives an empty
        // VoUserMe.
        String result = contentFetcher.getContent(ZhiyueUrl.userMeUrl(), null, false);
        return (result != null) ? metaParser.toUserMe(result) : new VoUserMe();
    }


    /**
     * Same request shape as userMe against userSignUrl, defaulting to an empty VoUserSign.
     */
    public VoUserSign userSign() throws HttpException, DataParserException {
        String result = contentFetcher.getContent(ZhiyueUrl.userSignUrl(), null, false);
        return (result != null) ? metaParser.toUserSign(result) : new VoUserSign();
    }

    /**
     * Repeats the same request as userMe instead of calling it, so that the raw JSON can be
     * returned together with the parsed user.
     */
    public MetaWithContent<VoUserMe> userMeWithContent() throws HttpException, DataParserException {
        String result = contentFetcher.getContent(ZhiyueUrl.userMeUrl(), null, false);
        VoUserMe user = (result != null) ? metaParser.toUserMe(result) : new VoUserMe();
        return new MetaWithContent<VoUserMe>(user, result);
    }

    /**
     * 分享文章
     *
     * @param articleId 文章 id
     * @param target    分享目标
     * @param text      留言
     * @param imageId   图片 id
     * @param type      类型
     * @return 分享结果
     * @throws HttpException
     * @throws DataParserException
     */
    public VoActionResult shareArticle(String articleId, String target, String text, String imageId, int type)
            throws HttpException, DataParserException {
        // Posted to shareArticleUrl; type is an int that buildShareArticle formats, and a null
        // response gives an empty VoActionResult.
        List<NameValuePair> params = HttpParamFactory.buildShareArticle(articleId, target, text, imageId, type);
        String content = contentFetcher.getContent(ZhiyueUrl.shareArticleUrl(), params, true);
        return (content != null) ? metaParser.toActionResult(content) : new VoActionResult();
    }

    /**
     * 分享优惠券
     *
     * @param couponId 优惠券 id
     * @param target   分享目标
     * @param text     留言
     * @param imageId  图片 id
     * @param type     类型
     * @return 分享结果
     * @throws HttpException
     * @throws DataParserException
     */
    public VoActionResult shareCoupon(String couponId, String target, String text, String imageId, int type)
            throws HttpException, DataParserException {
        // Uses the same shareArticleUrl endpoint as shareArticle; only the parameter builder
        // differs, carrying the coupon id in place of an article id.
        List<NameValuePair> params = HttpParamFactory.buildShareCoupon(couponId, target, text, imageId, type);
        String content = contentFetcher.getContent(ZhiyueUrl.shareArticleUrl(), params, true);
        return (content != null) ? metaParser.toActionResult(content) : new VoActionResult();
    }

    /**
     * 反馈内容
     *
     * @param content 留言
     * @return 成功 true
     * @throws HttpException
     * @throws DataParserException
     */
    public boolean feedback(String content) throws HttpException, DataParserException {
        // Posted through status0, so true means the reply's integer status was 0; a null reply
        // gives false.
        List<NameValuePair> params = HttpParamFactory.buildFeedback(content);
        boolean result = status0(ZhiyueUrl.feedbackUrl(), params, true);
        return result;
    }

    /**
     * 记录一次文章浏览
     *
     * @param type      类型
     * @param source    来源
     * @param articleId articleId
     * @return true 成功
     * @throws HttpException
     * @throws DataParserException
     */
    public boolean viewArticle(String type, String source, String articleId) throws HttpException, DataParserException {
        // The three parts are joined with underscores into one id, e.g. type "t", source "s" and
        // articleId "42" give "t_s_42"; a null part appears as the text "null" through string
        // concatenation. Unlike feedback, the request uses the post flag false.
        List<NameValuePair> params = HttpParamFactory.buildId(type + "_" + source + "_" + articleId);
        boolean result = status0(ZhiyueUrl.viewArticleUrl(), params, false);
        return result;
    }


    /**
     * 检查app 升级信息
     *
     * @return 返回升级信息
     * @throws HttpException
     * @throws DataParserException
     */
    public AppVersion appVerion() throws HttpException, DataParserException {
        // Identifies the platform through clientName; a null response gives a default AppVersion.
        List<NameValuePair> params = HttpParamFactory.buildClient(ZhiyueService.clientName);
        String result = contentFetcher.getContent(ZhiyueUrl.versionUrl(), params, false);
        AppVersion info = (result != null) ? metaParser.toVersionInfo(result) : new AppVersion();
        return info;
    }

    /**
     * 请求 app startup 数据
     *
     * @param pArg 启动参数
     * @return app startup 数据
     * @throws HttpException
     * @throws DataParserException
     */
    public AppStartup appStartup(String pArg) throws HttpException, DataParserException {
        // pArg goes through buildStartup; portalStartup below reuses the same builder against a
        // different endpoint and model.
        List<NameValuePair> params = HttpParamFactory.buildStartup(pArg);
        String result = contentFetcher.getContent(ZhiyueUrl.appStartupUrl(), params, false);
        AppStartup info = (result != null) ? metaParser.toAppStartup(result) : new AppStartup();
        return info;
    }

    public String appPay() throws HttpException {
        // Returns the raw body of appPayUrl without parsing.
        return contentFetcher.getContent(ZhiyueUrl.appPayUrl(), null, false);
    }

    public AppStartup login(String username, String psw, String pArg) throws HttpException, DataParserException {
        // The reply is parsed into the same AppStartup model as appStartup and logout, defaulting
        // to an empty AppStartup when nothing comes back.
        List<NameValuePair> params = HttpParamFactory.buildLogin(username, psw, pArg);
        String result = contentFetcher.getContent(ZhiyueUrl.loginCheckUrl(), params, false);
        AppStartup info = (result != null) ? metaParser.toAppStartup(result) : new AppStartup();
        return info;
    }

    public AppStartup logout(String pArg) throws HttpException, DataParserException {
        // Only pArg is sent; the reply is again an AppStartup.
        List<NameValuePair> params = HttpParamFactory.buildLogout(pArg);
        String result = contentFetcher.getContent(ZhiyueUrl.loginLogoutUrl(), params, false);
        AppStartup info = (result != null) ? metaParser.toAppStartup(result) : new AppStartup();
        return info;
    }

    /**
     * The mp* actions that follow share one shape: build one or two parameters, call getContent
     * with the post flag false, and wrap the parsed action result, defaulting to an empty
     * ActionMessage.
     */
    public ActionMessage mpClear(String taskId) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildTaskId(taskId);
        String content = contentFetcher.getContent(ZhiyueUrl.mpClearUrl(), param, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Uses the generic buildId, the same builder as viewArticle, markContribRead and spLike, so
     * the message id is sent under that shared parameter.
     */
    public ActionMessage mpRemove(String msgId) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildId(msgId);
        String content = contentFetcher.getContent(ZhiyueUrl.mpRemoveUrl(), param, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * taskId and type travel together through buildMpDelete.
     */
    public ActionMessage mpDelete(String taskId, String type) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMpDelete(taskId, type);
        String content = contentFetcher.getContent(ZhiyueUrl.mpDeleteUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Shares buildGroupId with mpGroup; this one yields an action message, while mpGroup parses a
     * GroupMeta.
     */
    public ActionMessage mpApply(String groupId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildGroupId(groupId);
        String content = contentFetcher.getContent(ZhiyueUrl.mpApplyUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * A null response gives an empty GroupMeta rather than null.
     */
    public GroupMeta mpGroup(String groupId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildGroupId(groupId);
        String content = contentFetcher.getContent(ZhiyueUrl.mpGroupUrl(), params, false);
        return (content != null) ? metaParser.toGroupMeta(content) : new GroupMeta();
    }

    /**
     * after and before bound the page and size is an int; the raw JSON is returned for the caller
     * to parse.
     */
    public String getMpList(String after, String before, int size, String taskId) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMpList(after, before, size, taskId);
        return contentFetcher.getContent(ZhiyueUrl.mpListUrl(), params, false);
    }

    /**
     * on is sent as the string given; no conversion from a boolean happens here.
     */
    public ActionMessage mpSetPushUrl(String taskId, String on) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMpSetPush(taskId, on);
        String content = contentFetcher.getContent(ZhiyueUrl.mpSetPushUrl(), params, false);
        return (content != null) ? (new ActionMessage(metaParser.toActionResult(content))) : new ActionMessage();
    }

    /**
     * Passes an empty parameter list rather than null, with the post flag false.
     */
    public String getMpLast() throws HttpException {
        List<NameValuePair> params = new ArrayList<NameValuePair>(0);
        return contentFetcher.getContent(ZhiyueUrl.mpLastUrl(), params, false);
    }

    /**
     * A plain getContent call despite the upload name; the raw response string is returned.
     */
    public String uploadMpText(String text, String next, String taskId) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMpText(text, next, taskId);
        return contentFetcher.getContent(ZhiyueUrl.mpTextUrl(), params, false);
    }

    /**
     * Uses the fetcher's uploadImage path and parses the reply as a chatting message; returns
     * null, not an empty object, when no content comes back.
     */
    public MpMessageBvo uploadMpImage(String imageId, String next, String taskId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMpImgId(imageId, next, taskId);
        String content = contentFetcher.uploadImage(ZhiyueUrl.mpImgIdUrl(), params);
        MpMessageBvo messageBvo = null;
        if (content != null) {
            messageBvo = metaParser.toChattingMessage(content);
        } else {
            messageBvo = null;
        }
        return messageBvo;
    }

    /**
     * len is an int length passed to buildMpAudio; the raw reply from uploadAudio is returned
     * unparsed.
     */
    public String uploadMpAudio(String audioFilename, int len, String next, String taskId) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMpAudio(audioFilename, len, next, taskId);
        return contentFetcher.uploadAudio(ZhiyueUrl.mpAudioUrl(), params);
    }

    /**
     * The Sticker object is turned into parameters by buildMpSticker; the raw reply is returned.
     */
    public String uploadMpSticker(String next, String taskId, Sticker sticker) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMpSticker(sticker, next, taskId);
        return contentFetcher.getContent(ZhiyueUrl.mpStickerUrl(), params, false);
    }

    /**
     * Posted with the contribution id, the target clip, title, text, note and tag; a null reply
     * gives a default ActionMessage.
     */
    public ActionMessage confirmContrib(String contribId, String clipId, String title, String text, String note, String tagId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildConfirmContrib(contribId, clipId, title, text, note, tagId);
        String content = contentFetcher.getContent(ZhiyueUrl.confirmContribUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Sends only the contribution id with the post flag false.
     */
    public ActionMessage destoryContrib(String contribId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildDestoryContrib(contribId);
        String content = contentFetcher.getContent(ZhiyueUrl.destoryContribUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();

    }

    /**
     * Raw JSON for a page of portal apps, sent with offset and size.
     */
    public String getPortalAppsContent(String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildPortalApps(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.portalAppsUrl(), params, false);
    }

    /**
     * Rebuilds the same request as getPortalAppsContent instead of calling it; returns null, not
     * an empty PortalApps, on a null response.
     */
    public PortalApps getPortalApps(String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildPortalApps(offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.portalAppsUrl(), params, false);
        return (content == null) ? null : metaParser.toPortalApps(content);
    }

    /**
     * Uses the one-argument overload of buildPortalApps with appId against appInfoDomainUrl; raw
     * JSON is returned.
     */
    public String getBuildParam(String appId) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildPortalApps(appId);
        return contentFetcher.getContent(ZhiyueUrl.appInfoDomainUrl(), params, false);
    }

    /**
     * Raw resource JSON with no parameters.
     */
    public String getAppRes() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.appResUrl(), null, false);
    }

    /**
     * keyword and offset go through buildAppSearch; the raw result is returned unparsed.
     */
    public String appSearch(String keyword, String offset) throws HttpException, UnsupportedEncodingException {
        List<NameValuePair> params = HttpParamFactory.buildAppSearch(keyword, offset);
        return contentFetcher.getContent(ZhiyueUrl.appSearchUrl(), params, false);
    }

    /**
     * Returns the raw body of shareAppTextUrl.
     */
    public String appShareText() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.shareAppTextUrl(), null, false);
    }

    /**
     * Raw JSON for comments addressed to the current user, paged by offset and size.
     */
    public String getComment2Me(String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildComment2Me(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.comment2meUrl(), params, false);
    }

    /**
     * Reuses buildComment2Me for offset and size, against messages2meUrl.
     */
    public String getMessages2Me(String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildComment2Me(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.messages2meUrl(), params, false);
    }

    /**
     * name and avatar travel together through buildUserUpdate; the result type is ResultMessage
     * rather than ActionMessage.
     */
    public ResultMessage userUpdate(String name, String avatar) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserUpdate(name, avatar);
        String content = contentFetcher.getContent(ZhiyueUrl.userUpdateUrl(), params, false);
        return metaParser.toResultMessage(content);
    }

    /**
     * The InputStream is handed to postStream, which sends it along with the logLevel and
     * pushToken parameters; the reply is parsed as a ResultMessage.
     */
    public ResultMessage postLog(String logLevel, String pushToken, InputStream input) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildLogPost(logLevel, pushToken);
        String content = contentFetcher.postStream(ZhiyueUrl.logUrl(), params, input);
        return metaParser.toResultMessage(content);
    }

    /**
     * since and isNew are strings passed through as given; the raw JSON is returned.
     */
    public String getContribMessage(String offset, String size,
                                    String since, String isNew) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildContribMessage(offset, size, since, isNew);
        return contentFetcher.getContent(ZhiyueUrl.contribActivityUrl(), params, false);
    }

    /**
     * Parsed by toActionMessage directly instead of wrapping toActionResult; returns null on a
     * null response.
     */
    public ActionMessage markContribRead(String contribId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildId(contribId);
        String content = contentFetcher.getContent(ZhiyueUrl.contribMarkReadUrl(), params, false);
        return (content != null) ? metaParser.toActionMessage(content) : null;
    }

    /**
     * The target user id goes through buildUid; null is returned when nothing comes back.
     */
    public ActionMessage contribBlock(String targetUserId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUid(targetUserId);
        String content = contentFetcher.getContent(ZhiyueUrl.contribBlockUrl(), params, false);
        return (content != null) ? metaParser.toActionMessage(content) : null;
    }

    /**
     * Same builder and null rule as contribBlock, against contribRemoveBlockUrl.
     */
    public ActionMessage contribRemoveBlock(String targetUserId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUid(targetUserId);
        String content = contentFetcher.getContent(ZhiyueUrl.contribRemoveBlockUrl(), params, false);
        return (content != null) ? metaParser.toActionMessage(content) : null;
    }

    /**
     * count is sent as the size through buildOffsetSize; raw JSON is returned.
     */
    public String contribBlockList(String offset, String count) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildOffsetSize(offset, count);
        return contentFetcher.getContent(ZhiyueUrl.contribListBlockUrl(), params, false);
    }

    /**
     * Returns null on a null response, unlike the many methods that substitute a default
     * ActionMessage.
     */
    public ActionMessage updateUserDesc(String desc) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildDesc(desc);
        String content = contentFetcher.getContent(ZhiyueUrl.userUpdateDescUrl(), params, false);
        return (content != null) ? metaParser.toActionMessage(content) : null;
    }


    /**
     * Parsed as a ResultMessage, and null when nothing comes back.
     */
    public ResultMessage updateUserAddr(String userAddr) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildAddr(userAddr);
        String content = contentFetcher.getContent(ZhiyueUrl.userSetAddrUrl(), params, false);
        return (content != null) ? metaParser.toResultMessage(content) : null;
    }

    /**
     * Raw user JSON for one id.
     */
    public String userInfo(String userId) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildUserId(userId);
        return contentFetcher.getContent(ZhiyueUrl.userInfoUrl(), params, false);
    }

    /**
     * userLiked, userCommentArticles, userPosts and contribByUser share buildUserIdOffsetSize and
     * return raw JSON; only the endpoint differs.
     */
    public String userLiked(String userId, String offset, String count) throws HttpException {
        List<NameValuePair> params =
                HttpParamFactory.buildUserIdOffsetSize(userId, offset, count);
        return contentFetcher.getContent(ZhiyueUrl.userLikesUrl(), params, false);
    }

    /**
     * Same parameters as userLiked, sent to userCommentArticlesUrl.
     */
    public String userCommentArticles(String userId, String offset, String count)
            throws HttpException {
        List<NameValuePair> params =
                HttpParamFactory.buildUserIdOffsetSize(userId, offset, count);
        return contentFetcher.getContent(ZhiyueUrl.userCommentArticlesUrl(), params, false);
    }

    /**
     * Same parameters again, sent to userPostsUrl.
     */
    public String userPosts(String userId, String offset, String count) throws HttpException {
        List<NameValuePair> params =
                HttpParamFactory.buildUserIdOffsetSize(userId, offset, count);
        return contentFetcher.getContent(ZhiyueUrl.userPostsUrl(), params, false);
    }

    /**
     * Same parameters again, sent to contribByUserUrl.
     */
    public String contribByUser(String userId, String offset, String count)
            throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildUserIdOffsetSize(userId, offset, count);
        return contentFetcher.getContent(ZhiyueUrl.contribByUserUrl(), params, false);
    }

    /**
     * keyword, offset and clipId are sent together; a null response yields an empty
     * VoSearchResult.
     */
    public VoSearchResult search(String keyword, String offset, String clipId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildSearch(keyword, offset, clipId);
        String content = contentFetcher.getContent(ZhiyueUrl.searchUrl(), params, false);
        return (content != null) ? metaParser.toSearchResult(content) : new VoSearchResult();
    }

    /**
     * Shared success test for unbind, feedback and viewArticle: null content short-circuits to
     * false without parsing; otherwise true only when toIntStatus returns 0, so 1 or any other
     * value gives false.
     */
    private boolean status0(
            ZhiyueUrl.Url url, List<NameValuePair> params, boolean post) throws HttpException, DataParserException {
        String content = contentFetcher.getContent(url, params, post);
        return (content != null) && (metaParser.toIntStatus(content) == 0);
    }

    /**
     * Same shape as status0 but succeeds only when toIntStatus returns 1; a null reply also gives
     * false.
     */
    private boolean status1(
            ZhiyueUrl.Url url, List<NameValuePair> params, boolean post) throws HttpException, DataParserException {
        String content = contentFetcher.getContent(url, params, post);
        return (content != null) && (metaParser.toIntStatus(content) == 1);
    }

    /**
     * needContact is an int converted to its decimal string, e.g. 1 becomes "1"; buildPostArticle
     * takes imageId first and text second, so keep that order when changing the call.
     */
    public ActionMessage postArticle(String text,
                                     String imageId, String clipId, String title, String note, String loc, String target, int needContact, String tagId)
            throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildPostArticle(imageId, text, clipId, title, note, loc, target, needContact + "", tagId);
        String content = contentFetcher.getContent(ZhiyueUrl.postArticleUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Fetched with the post flag true; a null response gives an empty ArticleEditText.
     */
    public ArticleEditText getEditTextArticle(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildEditTextArticle(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.editTextArticleUrl(), params, true);
        return (content != null) ? metaParser.toArticleEditText(content) : new ArticleEditText();
    }

    /**
     * Posted with the item id and the edited title, text and contact fields; a null reply gives a
     * default ActionMessage.
     */
    public ActionMessage updateArticle(String itemId, String title, String text, String name, String address, String phone) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUpdateArticle(itemId, title, text, name, address, phone);
        String content = contentFetcher.getContent(ZhiyueUrl.updateArticleUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * page and size are strings; an empty list of capacity 0 is returned on a null response.
     */
    public List<MyCommentBvo> getUserComments(String userId, String page, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserComments(userId, page, size);
        String content = contentFetcher.getContent(ZhiyueUrl.userCommentsUrl(), params, false);
        return (content != null) ? metaParser.toMyCommentBvoList(content) : new ArrayList<MyCommentBvo>(0);
    }

    /**
     * Raw JSON from portalAllUrl with no parameters.
     */
    public String getPortalAll() throws HttpException {
        return contentFetcher.getContent(ZhiyueUrl.portalAllUrl(), null, false);
    }

    /**
     * Sends the token and its type with the post flag false, wrapping the parsed action result.
     */
    public ActionMessage commitToken(String token, String type) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildToken(token, type);
        String content = contentFetcher.getContent(ZhiyueUrl.tokenUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Parsed by toDiscoverUser, the same parser getDiscoverUsers uses, defaulting to an empty
     * DiscoverUsers.
     */
    public DiscoverUsers getMpMembers(String groupId, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMpMembers(groupId, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.mpMembersUrl(), params, false);
        return (content != null) ? metaParser.toDiscoverUser(content) : new DiscoverUsers();
    }

    /**
     * type, offset and loc are passed as strings; raw JSON is returned.
     */
    public String getDiscoverUsersContent(String type, String offset, String loc) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildDiscoverUsers(type, offset, loc);
        return contentFetcher.getContent(ZhiyueUrl.discoverUsersUrl(), params, false);
    }

    /**
     * Raw JSON for group discovery, paged by offset and size.
     */
    public String getDiscoverGroupsContent(String type, String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildDiscoverGroups(type, offset, size);
        return contentFetcher.getContent(ZhiyueUrl.discoverGroupsUrl(), params, false);
    }

    /**
     * A null response gives an empty GroupMetas.
     */
    public GroupMetas getDiscoverGroups(String type, String offset, String size) throws HttpException, DataParserException {
        String content = getDiscoverGroupsContent(type, offset, size);
        return ((content != null) ? metaParser.toGroupMetas(content) : new GroupMetas());
    }

    /**
     * A null response gives an empty DiscoverUsers.
     */
    public DiscoverUsers getDiscoverUsers(String type, String offset, String loc) throws HttpException, DataParserException {
        String content = getDiscoverUsersContent(type, offset, loc);
        return (content != null) ? metaParser.toDiscoverUser(content) : new DiscoverUsers();
    }

    /**
     * Saves one key/value pair per call with the post flag false.
     */
    public ActionMessage commitSetting(String key, String value) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildKeyValue(key, value);
        String content = contentFetcher.getContent(ZhiyueUrl.saveSettingUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * type, num, articleId and imageId all travel as strings through buildUserClick.
     */
    public ActionMessage commitUserClick(String type, String num, String articleId, String imageId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserClick(type, num, articleId, imageId);
        String content = contentFetcher.getContent(ZhiyueUrl.userClickUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Four string fields go through buildTraceSMS; a null reply gives a default ActionMessage.
     */
    public ActionMessage traceSMS(String process, String step, String num, String act) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildTraceSMS(process, step, num, act);
        String content = contentFetcher.getContent(ZhiyueUrl.traceSmsUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Two overloads post to the same userBindUrl with different builders; this one carries user,
     * openId, token, expiry time and oldId. Both return null on a null response.
     */
    public BindUser userBind(String provider, String user, String openId, String token, String expireTime, String oldId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserBind(provider, user, openId, token, expireTime, oldId);
        String content = contentFetcher.getContent(ZhiyueUrl.userBindUrl(), params, true);
        return (content != null) ? metaParser.toUserBind(content) : null;

    }

    /**
     * The four-argument overload sends provider, openId, name and avatar instead of the token
     * fields.
     */
    public BindUser userBind(String provider, String openId, String name, String avatar) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserBind(provider, openId, name, avatar);
        String content = contentFetcher.getContent(ZhiyueUrl.userBindUrl(), params, true);
        return (content != null) ? metaParser.toUserBind(content) : null;
    }

    /**
     * The four values go through buildWxAccessToken to the wxAccessToken URL; returns null on a
     * null response.
     */
    public WxAccessToken getWxAccessToken(String appID, String appSecret, String code, String grantType) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildWxAccessToken(appID, appSecret, code, grantType);
        String content = contentFetcher.getContent(ZhiyueUrl.wxAccessToken(), params, false);
        return (content != null) ? metaParser.toWxAccessToken(content) : null;

    }

    /**
     * Sends the access token and openid through buildWxUserInfo; null on a null response.
     */
    public WxUserInfo getWxUserInfo(String access_token, String openid) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildWxUserInfo(access_token, openid);
        String content = contentFetcher.getContent(ZhiyueUrl.wxUserinfo(), params, false);
        return (content != null) ? metaParser.toWxUserInfo(content) : null;
    }


    /**
     * Reports one display event for the given type and ad id.
     */
    public ActionMessage commitUserShow(String type, String adId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserShow(type, adId);
        String content = contentFetcher.getContent(ZhiyueUrl.userShowUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * type is an int; returns null rather than an empty result on a null response.
     */
    public VoSendSmsResult memberSendSms(int type, String phone, String send) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildSndSms(type, phone, send);
        String content = contentFetcher.getContent(ZhiyueUrl.memberSndSmsUrl(), params, false);
        return (content != null) ? metaParser.toSendSmsResult(content) : null;
    }

    /**
     * phone and code are sent together; a null reply gives a default ActionMessage.
     */
    public ActionMessage memberVerify(String phone, String code) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMemberVerify(phone, code);
        String content = contentFetcher.getContent(ZhiyueUrl.memberVerifyUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Sent to memberSndPwdUrl with phone, code and the new password.
     */
    public ActionMessage memberSetPwd(String phone, String code, String password) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMemberSetPwd(phone, code, password);
        String content = contentFetcher.getContent(ZhiyueUrl.memberSndPwdUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Sends old and new password together through buildMemberChgPwd.
     */
    public ActionMessage memberChgPwd(String oldPwd, String newPwd) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildMemberChgPwd(oldPwd, newPwd);
        String content = contentFetcher.getContent(ZhiyueUrl.memberChgPwdUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Registration replies are parsed as AppStartup, like login, defaulting to an empty one on
     * null.
     */
    public AppStartup memberCreate(String phone, String nick, String password, String code, String avatar) throws DataParserException, HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMemberCreate(phone, nick, password, code, avatar);
        String content = contentFetcher.getContent(ZhiyueUrl.memberCreateUrl(), params, false);
        return (content != null) ? metaParser.toAppStartup(content) : new AppStartup();
    }

    /**
     * Code placed in the ActionMessage that refund, cancel, review, withdraw and pay-setting calls
     * return when the fetcher gives null, so callers can tell that case apart from a parsed server
     * reply.
     */
    static final int CONTENT_NULL_ERROR_CODE = -1;
    /**
     * Paired with CONTENT_NULL_ERROR_CODE in the same two-argument ActionMessage constructor.
     */
    static final String CONTENT_NULL_ERROR_MESSAGE = "";

    /**
     * Parses an action result that also carries a token; a null response yields a default
     * ActionMessageWithToken.
     */
    public ActionMessageWithToken memberBind(String phone, String nick, String password, String code, String targetId) throws DataParserException, HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMemberBind(phone, nick, password, code, targetId);
        String content = contentFetcher.getContent(ZhiyueUrl.memberBindUrl(), params, false);
        return (content != null) ? new ActionMessageWithToken(metaParser.toActionResultWithToken(content))
                : new ActionMessageWithToken();
    }

    /**
     * Returns null on a null response, unlike memberCreate, which returns an empty AppStartup.
     */
    public AppStartup memberConfirm(String nick, String password, String code, String avatar) throws DataParserException, HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMemberConfirm(nick, password, code, avatar);
        String content = contentFetcher.getContent(ZhiyueUrl.memberConfirmUrl(), params, false);
        return (content != null) ? metaParser.toAppStartup(content) : null;
    }

    /**
     * Sends only the code through buildMemberCode.
     */
    public ActionMessage memberCheck(String code) throws DataParserException, HttpException {
        List<NameValuePair> params = HttpParamFactory.buildMemberCode(code);
        String content = contentFetcher.getContent(ZhiyueUrl.memberCheckUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Takes no parameters and wraps the parsed action result, defaulting to an empty
     * ActionMessage.
     */
    public ActionMessage memberInfo() throws DataParserException, HttpException {
        String content = contentFetcher.getContent(ZhiyueUrl.memberInfoUrl(), null, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * A null response gives an empty HostQueryResult.
     */
    public HostQueryResult getHost() throws HttpException, DataParserException {
        String content = contentFetcher.getContent(ZhiyueUrl.hostQueryUrl(), null, false);
        return (content != null) ? metaParser.toHostQueryResult(content) : new HostQueryResult();
    }

    /**
     * Wraps a caller-supplied URL string in ZhiyueUrl.Url and returns the raw body.
     */
    public String getHostVerify(String hostVerifyUrl) throws HttpException, DataParserException {
        return contentFetcher.getContent(new ZhiyueUrl.Url(hostVerifyUrl), null, false);
    }

    /**
     * Removes one comment by id; a null reply gives a default ActionMessage.
     */
    public ActionMessage userRemoveComment(String commentId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildCommentId(commentId);
        String content = contentFetcher.getContent(ZhiyueUrl.userRemoveCommentUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Removes one item by id through buildItemId.
     */
    public ActionMessage userRemoveItem(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.userRemoveItemUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Raw JSON of messages filtered by type and paged by offset and size.
     */
    public String userMessages(String type, String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildTypeOffsetSize(type, offset, size);
        return contentFetcher.getContent(ZhiyueUrl.userMessagesUrl(), params, false);
    }

    /* 下面为商品接口 */

    public OrderDefaultsMeta getOrderDefaults() throws HttpException, DataParserException {
        // Order models in this section get a default built with a null argument when the fetcher
        // returns null, so the result object is still non-null.
        String content = contentFetcher.getContent(ZhiyueUrl.orderDefaultsUrl(), null, false);
        return (content != null) ? metaParser.toOrderDefaultsMeta(content) : new OrderDefaultsMeta(null);
    }

    /**
     * Paged with buildOffsetSize against orderItemsUrl.
     */
    public OrderItemMetas getOrderItems(String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOffsetSize(offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.orderItemsUrl(), params, false);
        return (content != null) ? metaParser.toOrderItemsMetas(content) : new OrderItemMetas(null);
    }

    /**
     * Same orderItemsUrl as getOrderItems, with userId added to the parameters.
     */
    public OrderItemMetas getUserOrderItems(String userId, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUserIdOffsetSize(userId, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.orderItemsUrl(), params, false);
        return (content != null) ? metaParser.toOrderItemsMetas(content) : new OrderItemMetas(null);
    }

    /**
     * Parsed by toOrderItemsMeta, the parser also used by orderSimpleCreate, orderSimpleUpdate and
     * orderOpenMember.
     */
    public OrderItemMeta getOrderItem(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderItemUrl(), params, false);
        return (content != null) ? metaParser.toOrderItemsMeta(content) : new OrderItemMeta(null);
    }

    /**
     * withdraw is a string passed to buildOrderRemove; the request is posted and a null reply
     * gives an empty OrderRemoveMeta.
     */
    public OrderRemoveMeta removeOrderItem(String itemId, String withdraw) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderRemove(itemId, withdraw);
        String content = contentFetcher.getContent(ZhiyueUrl.orderRemoveItemUrl(), params, true);
        return (content != null) ? metaParser.toOrderRemoveMeta(content) : new OrderRemoveMeta();
    }

    public OrderItemMeta orderSimpleCreate(String name, String tel, String qq, String email, String address, String memo,
                                           String fields, String title, String desc, String imageId, String clipId, String tagId, String openTime, String closeTime, String msg, String pics,
                                           String lat, String lng) throws HttpException, DataParserException {
        // Create and update share buildOrderSimply; create passes a constant in the item-id slot
        // and posts to orderSimpleUrl, while orderSimpleUpdate passes the caller's itemId and
        // posts to orderUpdateSimpleUrl.
        List<NameValuePair> params =
                HttpParamFactory.buildOrderSimply(name, tel, qq, email, address, memo, fields, title, desc, "", imageId, clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
        String content = contentFetcher.getContent(ZhiyueUrl.orderSimpleUrl(), params, true);
        return (content != null) ? metaParser.toOrderItemsMeta(content) : new OrderItemMeta(null);
    }

    public OrderItemMeta orderSimpleUpdate(String name, String tel, String qq, String email, String address, String memo,
                                           String fields, String title, String desc, String itemId, String imageId, String clipId, String tagId, String openTime, String closeTime, String msg, String pics,
                                           String lat, String lng) throws HttpException, DataParserException {
        // Same argument order as create, with itemId in the tenth position, right after desc.
        List<NameValuePair> params =
                HttpParamFactory.buildOrderSimply(name, tel, qq, email, address, memo, fields, title, desc, itemId, imageId, clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
        String content = contentFetcher.getContent(ZhiyueUrl.orderUpdateSimpleUrl(), params, true);
        return (content != null) ? metaParser.toOrderItemsMeta(content) : new OrderItemMeta(null);
    }

    public OrderOrderMeta orderPlace(String itemId, String rev, String data, String pids, String
            amounts, String types, String payMethod) throws HttpException, DataParserException {
        // pids, amounts and types are passed as already-formatted strings; this method does not
        // split or validate them before posting.
        List<NameValuePair> params = HttpParamFactory.buildItemPlaceData(itemId, rev, data, pids, amounts, types, payMethod);
        String content = contentFetcher.getContent(ZhiyueUrl.orderPlaceUrl(), params, true);
        return (content != null) ? metaParser.toOrderOrderMeta(content) : new OrderOrderMeta();
    }

    /**
     * Posted with the order id; the reply is parsed as the updated order.
     */
    public OrderOrderMeta orderConfirm(String orderId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderId(orderId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderConfirmUrl(), params, true);
        return (content != null) ? metaParser.toOrderOrderMeta(content) : new OrderOrderMeta();
    }

    /**
     * Posted with only the order id; a null reply gives a default ActionMessage.
     */
    public ActionMessage orderFinish(String orderId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderId(orderId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderFinishUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * orderPost and postOrder both post to orderPostUrl; this one sends only the order id, while
     * postOrder sends item, clip and note.
     */
    public ActionMessage orderPost(String orderId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderId(orderId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderPostUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Reads a single order with the post flag false.
     */
    public OrderOrderMeta getOrderOrder(String orderId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderId(orderId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderOrderUrl(), params, false);
        return (content != null) ? metaParser.toOrderOrderMeta(content) : new OrderOrderMeta();
    }

    /**
     * type, status, offset and size filter the list; a null reply gives OrderOrderMetas built with
     * null.
     */
    public OrderOrderMetas getOrderOrders(String type, String status, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildTypeStatusOffsetSize(type, status, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.orderOrdersUrl(), params, false);
        return (content != null) ? metaParser.toOrderOrderMetas(content) : new OrderOrderMetas(null);
    }

    /**
     * Shares orderPostUrl with orderPost but sends itemId, clipId and note through
     * buildItemPostData.
     */
    public ActionMessage postOrder(String itemId, String clipId, String note) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemPostData(itemId, clipId, note);
        String content = contentFetcher.getContent(ZhiyueUrl.orderPostUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    public OrderProductMeta createOrderProduct(String productId, String itemId, String imageId, String name,
                                               String desc, String price, String regularPrice, int stock, int type, String groupPrice,
                                               int groupMaxAmount, int groupMinAmount, int groupLimit, String groupStart, String groupClose, String groupNotice)
            throws HttpException, DataParserException {
        // All sixteen values go to buildCreateProduct in the same order as this method's
        // signature, with stock, type and the three group counts as ints.
        List<NameValuePair> params = HttpParamFactory.buildCreateProduct(productId, itemId, imageId, name, desc, price, regularPrice,
                stock, type, groupPrice, groupMaxAmount, groupMinAmount, groupLimit, groupStart, groupClose, groupNotice);
        String content = contentFetcher.getContent(ZhiyueUrl.orderCreateProductUrl(), params, true);
        // Goes through transToOrderProductMeta, so start and end times are refreshed before the
        // product is returned.
        return transToOrderProductMeta(content);
    }

    /**
     * On a null response a new OrderProductMeta is created and still refreshed. Related products
     * are refreshed one level deep; their own related products are not visited.
     */
    private OrderProductMeta transToOrderProductMeta(String content) throws DataParserException {
        OrderProductMeta orderProductMeta = (content != null) ? metaParser.toOrderProductMeta(content) : new OrderProductMeta();
        // 刷新时间
        orderProductMeta.reFreshClientStartTime();
        orderProductMeta.reFreshClientEndTime();
        // 刷新相关商品
        if (orderProductMeta.getRelatedProducts() != null && orderProductMeta.getRelatedProducts().size() > 0) {
            for (OrderProductMeta meta : orderProductMeta.getRelatedProducts()) {
                meta.reFreshClientStartTime();
                meta.reFreshClientEndTime();
            }
        }
        return orderProductMeta;
    }

    /**
     * Unlike the single-product helper, this returns null on a null response or when the parser
     * yields null, so productList callers must check for null.
     */
    private OrderProductMetas transToOrderProductMetas(String content) throws DataParserException {
        OrderProductMetas orderProductMetas = (content != null) ? metaParser.toOrderProductMetas(content) : null;
        if (orderProductMetas == null) {
            return null;
        }
        // 刷新起止时间
        List<OrderProductMeta> listItem = orderProductMetas.getItems();
        // Each item and each of its related products gets both refresh calls; a null or empty item
        // list is returned untouched.
        if (listItem != null && listItem.size() > 0) {
            for (OrderProductMeta itemMeta : listItem) {
                // 刷新时间
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
                // 刷新相关商品
                if (itemMeta.getRelatedProducts() != null && itemMeta.getRelatedProducts().size() > 0) {
                    for (OrderProductMeta meta : itemMeta.getRelatedProducts()) {
                        meta.reFreshClientStartTime();
                        meta.reFreshClientEndTime();
                    }
                }
            }
        }
        return orderProductMetas;
    }

    /**
     * Posts a single id through buildProductId to productRemoveUrl.
     */
    public ActionMessage productRemove(String productId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductId(productId);
        String content = contentFetcher.getContent(ZhiyueUrl.productRemoveUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Same productRemoveUrl as productRemove, but the ids go through buildProductRemove as one
     * list string.
     */
    public ActionMessage productBatchRemove(String productIdList) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductRemove(productIdList);
        String content = contentFetcher.getContent(ZhiyueUrl.productRemoveUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * pin true is sent as "1" and false as "0"; for example productPin(id, false) sends "0".
     */
    public ActionMessage productPin(String productId, boolean pin) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductPin(productId, pin ? "1" : "0");
        String content = contentFetcher.getContent(ZhiyueUrl.productPinUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Uses the same builder and endpoint as productPin, so the batch differs only in that
     * productIdList carries several ids in one string.
     */
    public ActionMessage productBatchPin(String productIdList, boolean pin) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductPin(productIdList, pin ? "1" : "0");
        String content = contentFetcher.getContent(ZhiyueUrl.productPinUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * The flag is named off: true sends "1" and false sends "0", through buildProductOffline to
     * productOnlineUrl.
     */
    public ActionMessage productBatchOnline(String productIdList, boolean off) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductOffline(productIdList, off ? "1" : "0");
        String content = contentFetcher.getContent(ZhiyueUrl.productOnlineUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Posted with eight filter and paging values; returns null when nothing is parsed, through
     * transToOrderProductMetas.
     */
    public OrderProductMetas productList(String itemId, boolean deleted, String offset, String size, String order, String asc, String type, String status) throws HttpException, DataParserException {
        List<NameValuePair> params =
                HttpParamFactory.buildItemIdDeletedOffsetSize(itemId, deleted, offset, size, order, asc, type, status);
        String content = contentFetcher.getContent(ZhiyueUrl.productListUrl(), params, true);
        return transToOrderProductMetas(content);
    }

    /**
     * Returns null on a null response.
     */
    public ProductListClipsMeta productListClips(String productId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductId(productId);
        String content = contentFetcher.getContent(ZhiyueUrl.productListClipsUrl(), params, true);
        return (content != null) ? metaParser.toProductListClipsMeta(content) : null;
    }

    /**
     * Applies the clip to every product in productIdList in one posted request.
     */
    public ActionMessage productApplyClip(String productIdList, String clipId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductIdClipId(productIdList, clipId);
        String content = contentFetcher.getContent(ZhiyueUrl.productApplyClipUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Parsed with toAppColumns, the same parser as the app column list, and an empty list on null.
     */
    public List<ClipMeta> loadProductClips() throws HttpException, DataParserException {
        String content = contentFetcher.getContent(ZhiyueUrl.productClipsUrl(), null, false);
        return (content != null) ? metaParser.toAppColumns(content) : new ArrayList<ClipMeta>(0);
    }

    /**
     * Uses buildProductIdShop rather than buildProductId, then refreshes times through
     * transToOrderProductMeta.
     */
    public OrderProductMeta productInfo(String productId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductIdShop(productId);
        String content = contentFetcher.getContent(ZhiyueUrl.productInfoUrl(), params, true);
        return transToOrderProductMeta(content);
    }

    /**
     * action is an int passed to buildProductIdAction alongside the product id.
     */
    public ActionMessage productRequestNotice(String productId, int action) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductIdAction(productId, action);
        String content = contentFetcher.getContent(ZhiyueUrl.productRequestNoticeUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Posts only the product id to productReceiveNoticeUrl.
     */
    public ActionMessage productReceiveNotice(String productId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildProductId(productId);
        String content = contentFetcher.getContent(ZhiyueUrl.productReceiveNoticeUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Passes an empty mutable list rather than null; contactGetRaw sends the identical request and
     * returns the unparsed JSON.
     */
    public Contact contactGet() throws HttpException, DataParserException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String content = contentFetcher.getContent(ZhiyueUrl.userContactUrl(), params, false);
        return (content != null) ? metaParser.toContact(content) : new Contact();
    }

    /**
     * Same request as contactGet, without parsing.
     */
    public String contactGetRaw() throws HttpException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        return contentFetcher.getContent(ZhiyueUrl.userContactUrl(), params, false);
    }

    /**
     * Posted; the saved contact is parsed back from the reply, or an empty Contact on null.
     */
    public Contact contactUpdate(String name, String address, String phone) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildCreateContact(name, address, phone);
        String content = contentFetcher.getContent(ZhiyueUrl.userSaveContactUrl(), params, true);
        return (content != null) ? metaParser.toContact(content) : new Contact();
    }

    /**
     * Defaults with the no-argument OrderItemMetas constructor, while getOrderItems passes null.
     */
    public OrderItemMetas getShopItems(String clipId, String tag, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildClipTagOffsetSize(clipId, tag, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.orderShopsUrl(), params, false);
        return (content == null) ? new OrderItemMetas() : metaParser.toOrderItemsMetas(content);
    }

    /**
     * Posts the item id to orderLikeUrl; orderUnlike mirrors it.
     */
    public ActionMessage orderLike(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderLikeUrl(), param, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Same builder as orderLike, against orderUnlikeUrl.
     */
    public ActionMessage orderUnlike(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderUnlikeUrl(), param, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Paged liked items, defaulting to an empty OrderItemMetas.
     */
    public OrderItemMetas orderLiked(String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOffsetSize(offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.orderLikedUrl(), params, false);
        return (content != null) ? metaParser.toOrderItemsMetas(content) : new OrderItemMetas();
    }

    /**
     * The id list goes through buildIdList; the reply is read as a string map, with an empty
     * TreeMap on null.
     */
    public Map<String, String> orderStatus(List<String> ids) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildIdList(ids);
        String content = contentFetcher.getContent(ZhiyueUrl.orderStatusUrl(), params, false);
        return (content != null) ? metaParser.toMap(content) : new TreeMap<String, String>();
    }

    /**
     * intro is posted with the item id; a null reply gives an empty OrderItemMeta.
     */
    public OrderItemMeta orderOpenMember(String itemId, String intro) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemIntro(itemId, intro);
        String content = contentFetcher.getContent(ZhiyueUrl.orderOpenMemberUrl(), params, true);
        return (content != null) ? metaParser.toOrderItemsMeta(content) : new OrderItemMeta();
    }

    /**
     * Posts only the item id.
     */
    public ActionMessage orderJoinMember(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderJoinMemberUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Same builder as orderJoinMember, against orderRemoveMemberUrl.
     */
    public ActionMessage orderRemoveMember(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderRemoveMemberUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Posted with item id and offset; a null reply gives OrderMemberMetas built with null.
     */
    public OrderMemberMetas orderMembers(String itemId, String offset) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemIdOffset(itemId, offset);
        String content = contentFetcher.getContent(ZhiyueUrl.orderMembersUrl(), params, true);
        return (content != null) ? metaParser.toOrderMemberMetas(content) : new OrderMemberMetas(null);
    }

    /**
     * 短信验证码检查
     *
     * @throws HttpException
     * @throws DataParserException
     */
    public VoSendSmsResult smsCheck(String phone) throws HttpException, DataParserException {
        // Posted with only the phone; returns null rather than an empty result when nothing comes
        // back.
        List<NameValuePair> params = HttpParamFactory.buildPhone(phone);
        String content = contentFetcher.getContent(ZhiyueUrl.smsCheckUrl(), params, true);
        return (content != null) ? metaParser.toSendSmsResult(content) : null;
    }

    public Map<String, String> orderMemberStatus(List<String> ids) throws HttpException, DataParserException {
        // Ids are joined with ";" into one string first, e.g. [a, b, c] becomes "a;b;c", while
        // orderStatus hands the list to buildIdList instead.
        String idStr = StringUtils.join(ids, ";");
        List<NameValuePair> params = HttpParamFactory.buildIds(idStr);
        String content = contentFetcher.getContent(ZhiyueUrl.orderMemberStatusUrl(), params, false);
        return (content != null) ? metaParser.toMap(content) : new TreeMap<String, String>();
    }

    /**
     * Raw JSON of the current user's memberships, paged by offset and size.
     */
    public String myMember(String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildOffsetSize(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.myMembersUrl(), params, false);
    }

    /**
     * The notice text and item id go through buildTextItemId and are posted to orderMessageUrl.
     */
    public ActionMessage memberGroupNotice(String notice, String itemId) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildTextItemId(notice, itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderMessageUrl(), param, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * 订单退款申请
     *
     * @param id 订单 id
     * @return action message
     * @throws HttpException
     * @throws DataParserException
     */
    public ActionMessage refundApply(String id) throws HttpException, DataParserException {
        // On a null response the caller gets an ActionMessage built from CONTENT_NULL_ERROR_CODE
        // instead of a default one.
        List<NameValuePair> params = HttpParamFactory.buildOrderId(id);
        String content = contentFetcher.getContent(ZhiyueUrl.refundApplyUrl(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * 退款确认
     *
     * @param id 订单 id
     * @return action message
     * @throws HttpException
     * @throws DataParserException
     */
    public ActionMessage refundConfirm(String id) throws HttpException, DataParserException {
        // Same null rule as refundApply, posted to refundConfirmUrl.
        List<NameValuePair> params = HttpParamFactory.buildOrderId(id);
        String content = contentFetcher.getContent(ZhiyueUrl.refundConfirmUrl(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * Posts the order id to refundDenyUrl with the same null rule.
     */
    public ActionMessage refundDeny(String id) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderId(id);
        String content = contentFetcher.getContent(ZhiyueUrl.refundDenyUrl(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * The complaint text travels with the order id through buildRefundComplain.
     */
    public ActionMessage refundComplain(String id, String complaint) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildRefundComplain(id, complaint);
        String content = contentFetcher.getContent(ZhiyueUrl.refundComplainUrl(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * reason and remark go with the order id through buildOrderCancle; the null reply maps to the
     * error-code message.
     */
    public ActionMessage orderCancel(String orderId, String reason, String remark) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildOrderCancle(orderId, reason, remark);
        String content = contentFetcher.getContent(ZhiyueUrl.orderCancelUrl(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * rate is an int and images a single string; a null reply maps to the error-code message.
     */
    public ActionMessage addReview(String productId, String orderId, String review, String images, int rate) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildAddReview(productId, orderId, review, images, rate);
        String content = contentFetcher.getContent(ZhiyueUrl.addReview(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * Both ids are posted together; a null reply maps to the error-code message.
     */
    public ActionMessage removeReview(String productId,String reviewId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildRemoveReview(productId,reviewId);
        String content = contentFetcher.getContent(ZhiyueUrl.removeReview(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * Parsed as a plain string list; an empty ArrayList is returned on null.
     */
    public List<String> getCancelReasons() throws HttpException, DataParserException {
        String content = contentFetcher.getContent(ZhiyueUrl.getCancelReasons(), null, false);
        return (content != null) ? metaParser.toStringArray(content) : new ArrayList<String>();
    }

    /**
     * isProductId tells buildGetReview how to treat id; the request is posted.
     */
    public ProductReviewMetas getReviews(String id, String offset, boolean isProductId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildGetReview(id, offset, isProductId);
        String content = contentFetcher.getContent(ZhiyueUrl.getReviews(), params, true);
        return (content != null) ? metaParser.toProductReviews(content) : new ProductReviewMetas(null);
    }

    /**
     * Returns null on a null response.
     */
    public AccountInfoMeta accountInfo(String itemId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.accountInfoUrl(), params, true);
        return (content != null) ? metaParser.toAccountInfoMeta(content) : null;
    }

    /**
     * The six account values are posted in signature order; the reply is parsed back as
     * AccountInfoMeta, or null.
     */
    public AccountInfoMeta accountSet(String itemId, String account, String name,
                                      String bankName, String branchName,
                                      String code) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildAccountSet(itemId, account,
                name, bankName, branchName, code);
        String content = contentFetcher.getContent(ZhiyueUrl.accountSetUrl(), params, true);
        return (content != null) ? metaParser.toAccountInfoMeta(content) : null;
    }

    public VoSendSmsResult accountSms() throws HttpException, DataParserException {
        // Passes null params with the post flag true.
        String content = contentFetcher.getContent(ZhiyueUrl.accountSmsUrl(), null, true);
        return (content != null) ? metaParser.toSendSmsResult(content) : null;
    }

    public ActionMessage withdrawApply(String itemId, Float amount, String password) throws HttpException, DataParserException {
        // amount is a boxed Float handed to buildWithdrawApply; a null reply maps to the
        // error-code message.
        List<NameValuePair> params = HttpParamFactory.buildWithdrawApply(itemId, amount, password);
        String content = contentFetcher.getContent(ZhiyueUrl.withdrawApplyUrl(), params, true);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    public OrderWithdrawMetas withdrawList(String itemId, int status, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemIdStatusOffsetSize(itemId, status, offset, size);
        // status is an int; returns null on a null response.
        String content = contentFetcher.getContent(ZhiyueUrl.withdrawListUrl(), params, true);
        return (content != null) ? metaParser.toOrderWithdrawMetas(content) : null;
    }

    public List<BankInfoMeta> withdrawBanks() throws HttpException, DataParserException {
        // Uses the diamond operator for the empty fallback list.
        String content = contentFetcher.getContent(ZhiyueUrl.withdrawBanksUrl(), null, false);
        return (content != null) ? metaParser.toWithdrawBanks(content) : new ArrayList<>();
    }

    /**
     * enable is converted by buildItemIdEnable; online and cash settings share that builder and
     * use the post flag false.
     */
    public ActionMessage orderSetOnlinePay(String itemId, boolean enable) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemIdEnable(itemId, enable);
        String content = contentFetcher.getContent(ZhiyueUrl.orderSetOnlinePayUrl(), params, false);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    /**
     * Same builder and null rule as orderSetOnlinePay, against orderSetCashPayUrl.
     */
    public ActionMessage orderSetCashPay(String itemId, boolean enable) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildItemIdEnable(itemId, enable);
        String content = contentFetcher.getContent(ZhiyueUrl.orderSetCashPayUrl(), params, false);
        return (content != null)
                ? new ActionMessage(metaParser.toActionResult(content))
                : new ActionMessage(CONTENT_NULL_ERROR_CODE, CONTENT_NULL_ERROR_MESSAGE);
    }

    public String getSpCats() throws HttpException {
        // Sends an empty list and returns raw category JSON.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        return contentFetcher.getContent(ZhiyueUrl.spCatsUrl(), params, false);
    }

    /**
     * Raw JSON for one category id, paged by offset and size.
     */
    public String getSpList(String id, String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildIdOffsetSize(id, offset, size);
        return contentFetcher.getContent(ZhiyueUrl.spListUrl(), params, false);
    }

    /**
     * Posts the id through buildId; spUnlike mirrors it.
     */
    public ActionMessage spLike(String id) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildId(id);
        String content = contentFetcher.getContent(ZhiyueUrl.spLikeUrl(), param, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Same builder as spLike, against spUnlikeUrl.
     */
    public ActionMessage spUnlike(String id) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildId(id);
        String content = contentFetcher.getContent(ZhiyueUrl.spUnlikeUrl(), param, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * Raw liked-list JSON, paged by offset and size.
     */
    public String getSpLikeList(String offset, String size) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildOffsetSize(offset, size);
        return contentFetcher.getContent(ZhiyueUrl.spLikedUrl(), params, false);
    }

    /**
     * The id list goes through buildIdList, as in orderStatus, but the raw JSON is returned
     * instead of a map.
     */
    public String getSpLikeStatus(List<String> ids) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildIdList(ids);
        return contentFetcher.getContent(ZhiyueUrl.spStatusUrl(), params, false);
    }

    /**
     * appId, deviceId and lbs travel with paging values; a null reply gives an empty
     * PortalRegions.
     */
    public PortalRegions getPortalRegions(String appId, String deviceId, String lbs, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildAppIdOffsetSize(appId, deviceId, lbs, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.portalRegionsUrl(), params, false);
        return (content != null) ? metaParser.toPortalRegions(content) : new PortalRegions();
    }

    /**
     * Adds a search key to the getPortalRegions parameters and uses the search endpoint.
     */
    public PortalRegions searchPortalRegions(String key, String appId, String deviceId, String lbs, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildSearchRegion(key, appId, deviceId, lbs, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.portalSearchRegionDomainUrl(), params, false);
        return (content != null) ? metaParser.toPortalRegions(content) : new PortalRegions();
    }

    /**
     * Posted with the region id; the reply is parsed as the chosen region.
     */
    public PortalRegion portalSetRegion(String regionId) throws HttpException, DataParserException {
        List<NameValuePair> param = HttpParamFactory.buildRegion(regionId);
        String content = contentFetcher.getContent(ZhiyueUrl.portalSetRegionUrl(), param, true);
        return (content != null) ? metaParser.toPortalRegion(content) : new PortalRegion();
    }

    /**
     * Shares buildStartup with appStartup but parses a PortalStartup from portalStartupUrl.
     */
    public PortalStartup portalStartup(String pArg) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildStartup(pArg);
        String content = contentFetcher.getContent(ZhiyueUrl.portalStartupUrl(), params, false);
        return (content != null) ? metaParser.toPortalStartup(content) : new PortalStartup();
    }

    // 抵用券
    private CouponItemMeta transToCouponItemMeta(String content) throws DataParserException {
        // On a null response a new CouponItemMeta is created and still gets both refresh calls
        // before being returned.
        CouponItemMeta meta = (content != null) ? metaParser.toCouponItemMeta(content) : new CouponItemMeta();
        meta.reFreshClientStartTime();
        meta.reFreshClientEndTime();
        return meta;
    }

    /**
     * Defaults to new CouponItemMetas(null) on a null response, then refreshes each item; a null
     * or empty item list is skipped.
     */
    private CouponItemMetas transToCouponItemMetas(String content) throws DataParserException {
        CouponItemMetas couponItemMetas = (content != null) ? metaParser.toCouponItemMetas(content) : new CouponItemMetas(null);
        // 刷新起止时间
        List<CouponItemMeta> listItem = couponItemMetas.getItems();
        if (listItem != null && listItem.size() > 0) {
            for (CouponItemMeta itemMeta : listItem) {
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
            }
        }
        return couponItemMetas;
    }

    /**
     * Same refresh pattern for clip listings; coupon items have no related items to visit.
     */
    private CouponClipMetas transToCouponClipMetas(String content) throws DataParserException {
        CouponClipMetas couponClipMetas = (content != null) ? metaParser.toCouponClipMetas(content) : new CouponClipMetas(null);
        List<CouponItemMeta> listItem = couponClipMetas.getItems();
        if (listItem != null && listItem.size() > 0) {
            for (CouponItemMeta itemMeta : listItem) {
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
            }
        }
        return couponClipMetas;
    }

    /**
     * 创建抵用券
     *
     * @param shopItemId 商店 id
     * @param title      抵用券名称
     * @param images     抵用券图片
     * @param desc       抵用券描述说明
     * @param from       有效期开始
     * @param to         有效期结束
     * @param total      抵用券数量
     * @param startTime  开始时间
     * @throws HttpException
     * @throws DataParserException
     */
    public CouponItemMeta createCoupon(String shopItemId, String title, String images, String desc, String
            from, String to, int total, String startTime) throws HttpException, DataParserException {
        // total is an int count; the reply is refreshed through transToCouponItemMeta.
        List<NameValuePair> params = HttpParamFactory.buildCreateCoupon(shopItemId, title, images, desc, from, to, total, startTime);
        String content = contentFetcher.getContent(ZhiyueUrl.couponAddUrl(), params, true);
        return transToCouponItemMeta(content);
    }

    /**
     * 更新抵用券
     *
     * @param couponId 抵用券 id
     * @param title    抵用券名称
     * @param images   抵用券图片
     * @param desc     抵用券描述说明
     * @param from     有效期开始
     * @param to       有效期结束
     * @param total    抵用券数量
     * @throws HttpException
     * @throws DataParserException
     */
    public CouponItemMeta updateCoupon(String couponId, String title, String images, String desc, String
            from, String to, int total) throws HttpException, DataParserException {
        // Same fields as create except startTime, with couponId in place of the shop item id.
        List<NameValuePair> params = HttpParamFactory.buildUpdateCoupon(couponId, title, images, desc, from, to, total);
        String content = contentFetcher.getContent(ZhiyueUrl.couponEditUrl(), params, true);
        return transToCouponItemMeta(content);
    }

    /**
     * Posts only the coupon id; a null reply gives a default ActionMessage.
     */
    public ActionMessage removeCoupon(String couponId) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildCouponId(couponId);
        String content = contentFetcher.getContent(ZhiyueUrl.couponRemoveUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    /**
     * 获取商店抵用券列表
     *
     * @throws HttpException
     * @throws DataParserException
     */
    public CouponItemMetas getCouponItems(String shopItemId, int status) throws HttpException, DataParserException {
        // status is an int filter; the list is refreshed through transToCouponItemMetas.
        List<NameValuePair> params = HttpParamFactory.buildItemIdStatus(shopItemId, status);
        String content = contentFetcher.getContent(ZhiyueUrl.couponShopUrl(), params, false);
        return transToCouponItemMetas(content);
    }

    /**
     * Paged by offset and size; the reply is parsed as CouponItemMetas like the shop list.
     */
    public CouponItemMetas getCouponUsers(String couponId, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildCouponIdOffsetSize(couponId, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.couponUsersUrl(), params, false);
        return transToCouponItemMetas(content);
    }

    /**
     * status is an int; raw JSON is returned unparsed.
     */
    public String getCouponMy(int status, String offset) throws HttpException {
        List<NameValuePair> params = HttpParamFactory.buildStatusOffset(status, offset);
        return contentFetcher.getContent(ZhiyueUrl.couponMyUrl(), params, false);
    }

    /**
     * lat and lng go with the coupon id; the reply is refreshed like other single coupons.
     */
    public CouponItemMeta getCouponForCustomer(String couponId, String lat, String lng) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildGetCoupon(couponId, lat, lng);
        String content = contentFetcher.getContent(ZhiyueUrl.couponGetUrl(), params, false);
        return transToCouponItemMeta(content);
    }

    /**
     * The coupon number goes through buildNum and is posted to couponRemoveInstUrl.
     */
    public CouponItemMeta removeCouponForCustomer(String couponNum) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildNum(couponNum);
        String content = contentFetcher.getContent(ZhiyueUrl.couponRemoveInstUrl(), params, true);
        return transToCouponItemMeta(content);
    }

    /**
     * 预览抵用券
     *
     * @throws HttpException
     * @throws DataParserException
     */
    public CouponItemMeta previewCoupon(String couponNum) throws HttpException, DataParserException {
        // Posts the coupon number to couponInstUrl and refreshes the returned coupon.
        List<NameValuePair> params = HttpParamFactory.buildNum(couponNum);
        String content = contentFetcher.getContent(ZhiyueUrl.couponInstUrl(), params, true);
        return transToCouponItemMeta(content);
    }

    /**
     * Same buildNum as the coupon calls, but against orderUseUrl and parsed as an order.
     */
    public OrderOrderMeta previewOrder(String orderNum) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildNum(orderNum);
        String content = contentFetcher.getContent(ZhiyueUrl.orderUseUrl(), params, true);
        return (content != null) ? metaParser.toOrderOrderMeta(content) : new OrderOrderMeta();
    }

    /**
     * Posts the number to couponUseUrl; the reply is refreshed through transToCouponItemMeta.
     */
    public CouponItemMeta verifyCoupon(String couponNum) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildNum(couponNum);
        String content = contentFetcher.getContent(ZhiyueUrl.couponUseUrl(), params, true);
        return transToCouponItemMeta(content);
    }

    /**
     * clip, tagId, offset and size go through buildClipTagOffsetSize, the builder also used by
     * getShopItems.
     */
    public CouponClipMetas getCouponClip(String clip, String tagId, String offset, String size) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildClipTagOffsetSize(clip, tagId, offset, size);
        String content = contentFetcher.getContent(ZhiyueUrl.couponClipUrl(), params, false);
        return transToCouponClipMetas(content);
    }

    /**
     * Reads one coupon by id with the post flag false.
     */
    public CouponItemMeta getCouponInfo(String id) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildId(id);
        String content = contentFetcher.getContent(ZhiyueUrl.couponInfoUrl(), params, false);
        return transToCouponItemMeta(content);
    }

    /**
     * name and val set one named field per call; the updated coupon is refreshed before return.
     */
    public CouponItemMeta updateCouponParam(String id, String name, String val) throws HttpException, DataParserException {
        List<NameValuePair> params = HttpParamFactory.buildUpdateCouponParam(id, name, val);
        String content = contentFetcher.getContent(ZhiyueUrl.couponUpdateParamUrl(), params, false);
        return transToCouponItemMeta(content);
    }


    public QiniuMeta getQiniuInfo() throws HttpException, DataParserException {
        // Passes an empty raw ArrayList as parameters; a null reply gives an empty QiniuMeta.
        String content = contentFetcher.getContent(ZhiyueUrl.uploadQiniuUrl(), new ArrayList(), false);
        return (content != null) ? metaParser.toQiniuMeta(content) : new QiniuMeta();
    }

    public ActionMessage uploadRotate(String id, String degree, String newId) throws HttpException, DataParserException {
        // id, degree and newId are posted together; a null reply gives a default ActionMessage.
        List<NameValuePair> params = HttpParamFactory.buildRotate(id, degree, newId);
        String content = contentFetcher.getContent(ZhiyueUrl.uploadRotateUrl(), params, true);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

    public String getScoreRules() throws HttpException {
        // Returns the raw rules JSON; the empty list is passed as parameters.
        String content = contentFetcher.getContent(ZhiyueUrl.scoreRulesUrl(), new ArrayList(), false);
        return content;
    }

    public AdItemMetas getAd() throws HttpException, DataParserException {
        // A null reply gives an empty AdItemMetas.
        String content = contentFetcher.getContent(ZhiyueUrl.adUrl(), new ArrayList(), false);
        return (content != null) ? metaParser.toAdItemMetas(content) : new AdItemMetas();
    }

    public ArticleIssue getIssue(String itemId) throws HttpException, DataParserException {
        // A null reply gives an empty ArticleIssue.
        List<NameValuePair> params = HttpParamFactory.buildItemId(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.issueUrl(), params, false);
        return (content != null) ? metaParser.toArticleIssue(content) : new ArticleIssue();
    }

    public OrderPayParams getPayParams(String orderId, String payMethodId) throws HttpException, DataParserException {
        // orderId and payMethodId go through buildOrderPayMethod; a null reply gives an empty
        // OrderPayParams.
        List<NameValuePair> params = HttpParamFactory.buildOrderPayMethod(orderId, payMethodId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderGetPayParamsUrl(), params, false);
        return (content != null) ? metaParser.toOrderPayParams(content) : new OrderPayParams();
    }

    public ActionMessage orderPayResult(String orderId, String payMethodId) throws HttpException, DataParserException {
        // Uses a separate builder from getPayParams and parses with toActionMessage directly,
        // defaulting to an empty ActionMessage.
        List<NameValuePair> params = HttpParamFactory.buildOrderPayMethodResult(orderId, payMethodId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderPayResultUrl(), params, false);
        return (content != null) ? metaParser.toActionMessage(content) : new ActionMessage();
    }

    public ProductClipMetas getProductClip(String clip, String order, String lbs, String offset, String size, String productType, String nextStatus) throws HttpException, DataParserException {
        // Seven strings go through buildClipOrderLbsOffsetSize; the listing is refreshed by
        // transToProductClipMetas.
        List<NameValuePair> params = HttpParamFactory.buildClipOrderLbsOffsetSize(clip, order, lbs, offset, size, productType, nextStatus);
        String content = contentFetcher.getContent(ZhiyueUrl.productClipUrl(), params, false);
        return transToProductClipMetas(content);
    }

    private ProductClipMetas transToProductClipMetas(String content) throws DataParserException {
        // Defaults to new ProductClipMetas(null) on a null reply, then refreshes each item and its
        // related products one level deep.
        ProductClipMetas productClipMetas = (content != null) ? metaParser.toProductClipMetas(content) : new ProductClipMetas(null);
        // 刷新起止时间
        List<OrderProductMeta> listItem = productClipMetas.getItems();
        // The null and size checks skip the loop when there are no items.
        if (listItem != null && listItem.size() > 0) {
            for (OrderProductMeta itemMeta : listItem) {
                // 刷新时间
                itemMeta.reFreshClientStartTime();
                itemMeta.reFreshClientEndTime();
                // 刷新相关商品
                if (itemMeta.getRelatedProducts() != null && itemMeta.getRelatedProducts().size() > 0) {
                    for (OrderProductMeta meta : itemMeta.getRelatedProducts()) {
                        meta.reFreshClientStartTime();
                        meta.reFreshClientEndTime();
                    }
                }
            }
        }
        return productClipMetas;
    }

    public String getAppStreet(String type, String offset, String size, String lbs) throws HttpException {
        // type, offset, size and lbs go through buildTypeOffsetSizeLbs; raw JSON is returned.
        List<NameValuePair> params = HttpParamFactory.buildTypeOffsetSizeLbs(type, offset, size, lbs);
        String content = contentFetcher.getContent(ZhiyueUrl.appStreetUrl(), params, false);
        return content;
    }

    public ProductRecommendMeta productRecommend(String word, String productId) throws HttpException, DataParserException {
        // word and productId are sent together; a null reply gives an empty ProductRecommendMeta.
        List<NameValuePair> params = HttpParamFactory.buildRecommendWord(word, productId);
        String content = contentFetcher.getContent(ZhiyueUrl.productRecommendUrl(), params, false);
        return (content != null) ? metaParser.toProductRecommendMeta(content) : new ProductRecommendMeta();
    }

    public LikeCommentMeta likeComment(String commentId, int action) throws HttpException, DataParserException {
        // action is an int passed with the comment id; a null reply gives an empty
        // LikeCommentMeta.
        List<NameValuePair> params = HttpParamFactory.buildLikeComment(commentId, action);
        String content = contentFetcher.getContent(ZhiyueUrl.articleLikeCommentUrl(), params, false);
        return (content != null) ? metaParser.toLikeCommentMeta(content) : new LikeCommentMeta();
    }

    public OrderDeliveryMeta getOrderDelivery(String itemId) throws HttpException, DataParserException {
        // A null reply gives an empty OrderDeliveryMeta.
        List<NameValuePair> params = HttpParamFactory.buildOrderDeliveryGet(itemId);
        String content = contentFetcher.getContent(ZhiyueUrl.orderDeliveryGetUrl(), params, false);
        return (content != null) ? metaParser.toOrderDeliveryMeta(content) : new OrderDeliveryMeta();
    }

    public ActionMessage setOrderDelivery(String itemId, OrderDeliveryMeta orderDeliveryMeta) throws HttpException, DataParserException {
        // The whole delivery object is turned into parameters by buildOrderDeliverySet and sent
        // with the post flag false.
        List<NameValuePair> params = HttpParamFactory.buildOrderDeliverySet(itemId, orderDeliveryMeta);
        String content = contentFetcher.getContent(ZhiyueUrl.orderDeliverySetUrl(), params, false);
        return (content != null) ? new ActionMessage(metaParser.toActionResult(content)) : new ActionMessage();
    }

}
