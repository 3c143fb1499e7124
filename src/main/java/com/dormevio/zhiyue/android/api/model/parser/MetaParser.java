/*
 * Turns JSON text, from responses or local storage, into the app's model objects. Almost every
 * method passes its string and a target class to one shared JsonParser: getValue for a single
 * object, getArray for a top-level array, and getMap or getHashSet for the two collection results.
 * toIntStatus, liked and toStringArray instead ask the parser for a raw org.json tree and read it
 * by hand. toResultMessage skips blank input, toDraftHistory picks its element class from a
 * DraftType, and toStreetMeta updates each product after parsing. The class keeps no mutable
 * state, so its methods can be called in any order.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleCommentResult;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResultWithToken;
import com.dormevio.zhiyue.android.api.model.meta.VoAppInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleCount;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleRelated;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.model.meta.VoChannel;
import com.dormevio.zhiyue.android.api.model.meta.VoCountResult;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverGroup;
import com.dormevio.zhiyue.android.api.model.meta.VoDiscoverResult;
import com.dormevio.zhiyue.android.api.model.meta.VoFavorite;
import com.dormevio.zhiyue.android.api.model.meta.VoRecentArticle;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoShareInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.api.model.meta.VoTopic;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFavorites;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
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
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.region.PortalStartup;
import com.dormevio.zhiyue.android.model.meta.sp.SpCats;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMeta;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.draft.DraftTypeFactory;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaParser {

    /**
     * The only field, final and set once by the constructor; every method below reaches the JSON
     * layer through it, with class-bound calls (getValue, getArray, getMap, getHashSet) or
     * raw-tree calls (toJsonObject, toJsonArray).
     */
    final JsonParser jsonParser;

    /**
     * Stores the given parser as is, with no null check, and shares it across all conversions, so
     * the parser's own settings decide how every model is built.
     */
    public MetaParser(JsonParser jsonParser) {
        super();
        this.jsonParser = jsonParser;
    }

    /**
     * Reads a single JSON object into ChattingTasksWithDiscover; whatever getValue yields or
     * throws for that class passes straight to the caller.
     */
    public ChattingTasksWithDiscover toChattingTask(String content) throws DataParserException {
        return jsonParser.getValue(content, ChattingTasksWithDiscover.class);
    }

    /**
     * Expects a top-level JSON array and yields one AppInfo per element; toAppInfos reads the same
     * shape but builds VoAppInfo, so the two are not interchangeable.
     */
    public List<AppInfo> toAppInfoList(String content) throws DataParserException {
        return jsonParser.getArray(content, AppInfo.class);
    }

    /**
     * A single JSON object mapped onto BuildParam via getValue.
     */
    public BuildParam toBuildParam(String content) throws DataParserException {
        return jsonParser.getValue(content, BuildParam.class);
    }

    /**
     * A single object mapped onto AppResourceBvo; the method name is shorter than the type it
     * returns.
     */
    public AppResourceBvo toAppRes(String content) throws DataParserException {
        return jsonParser.getValue(content, AppResourceBvo.class);
    }

    /**
     * A single object mapped onto AppShareText.
     */
    public AppShareText toAppShareText(String content) throws DataParserException {
        return jsonParser.getValue(content, AppShareText.class);
    }

    /**
     * Reads one PortalApps object; toPortalAll reads a top-level array of PortalAllItem instead,
     * so the two expect differently shaped input.
     */
    public PortalApps toPortalApps(String content) throws DataParserException {
        return jsonParser.getValue(content, PortalApps.class);
    }

    /**
     * A single object mapped onto BookmarkApps.
     */
    public BookmarkApps toBookmarkApps(String content) throws DataParserException {
        return jsonParser.getValue(content, BookmarkApps.class);
    }

    /**
     * Needs a top-level JSON array; each element becomes one PortalAllItem, in array order.
     */
    public List<PortalAllItem> toPortalAll(String content) throws DataParserException {
        return jsonParser.getArray(content, PortalAllItem.class);
    }

    /**
     * Parses a single ClipItemPage object, not an array, so a bare list of items will not fit this
     * method.
     */
    public ClipItemPage toClipItems(String content) throws DataParserException {
        return jsonParser.getValue(content, ClipItemPage.class);
    }

    /**
     * One VoArticles object via getValue; toArticleList is the method for a bare array of
     * ArticleBvo.
     */
    public VoArticles toVoArticles(String content) throws DataParserException {
        return jsonParser.getValue(content, VoArticles.class);
    }

    /**
     * A single object mapped onto VoUserFeeds.
     */
    public VoUserFeeds toUserFeeds(String content) throws DataParserException {
        return jsonParser.getValue(content, VoUserFeeds.class);
    }

    /**
     * Array input, one ClipInfo per element; toAppColumns takes the same array shape but builds
     * ClipMeta.
     */
    public List<ClipInfo> toAppClips(String content) throws DataParserException {
        return jsonParser.getArray(content, ClipInfo.class);
    }

    /**
     * Array input, one ClipMeta per element, through the same getArray path as toAppClips.
     */
    public List<ClipMeta> toAppColumns(String content) throws DataParserException {
        return jsonParser.getArray(content, ClipMeta.class);
    }

    /**
     * A single ContribMessageListBvo object; the list sits inside that wrapper, not at the top
     * level.
     */
    public ContribMessageListBvo toContriActivity(String content) throws DataParserException {
        return jsonParser.getValue(content, ContribMessageListBvo.class);
    }

    /**
     * A single object mapped onto BlockedUserList.
     */
    public BlockedUserList toBlockedUserList(String content) throws DataParserException {
        return jsonParser.getValue(content, BlockedUserList.class);
    }

    /**
     * A single object mapped onto ContribWithUserBvo.
     */
    public ContribWithUserBvo toContribList(String content) throws DataParserException {
        return jsonParser.getValue(content, ContribWithUserBvo.class);
    }

    /**
     * A single MpMessageListBvo wrapper object; toChattingMessage handles one MpMessageBvo on its
     * own.
     */
    public MpMessageListBvo toChattingMessageList(String content) throws DataParserException {
        return jsonParser.getValue(content, MpMessageListBvo.class);
    }

    /**
     * One MpMessageBvo object, the single-message form of toChattingMessageList.
     */
    public MpMessageBvo toChattingMessage(String content) throws DataParserException {
        return jsonParser.getValue(content, MpMessageBvo.class);
    }

    /**
     * One CoverBvo object; toCoverHistory reads an array of the same type, so a cover and a
     * history entry share one JSON shape.
     */
    public CoverBvo toCover(String content) throws DataParserException {
        return jsonParser.getValue(content, CoverBvo.class);
    }

    /**
     * Top-level array, one CoverBvo per element, the list form of toCover.
     */
    public List<CoverBvo> toCoverHistory(String content) throws DataParserException {
        return jsonParser.getArray(content, CoverBvo.class);
    }

    /**
     * One VoChannel object; toChannels builds the list form from a top-level array.
     */
    public VoChannel toChannel(String content) throws DataParserException {
        return jsonParser.getValue(content, VoChannel.class);
    }

    /**
     * One VoTopic object; toTopicArray and the three discover methods build lists of the same
     * type.
     */
    public VoTopic toTopic(String content) throws DataParserException {
        return jsonParser.getValue(content, VoTopic.class);
    }

    /**
     * A single object mapped onto VoSource.
     */
    public VoSource toSource(String content) throws DataParserException {
        return jsonParser.getValue(content, VoSource.class);
    }

    /**
     * One VoArticleDetail object; toArticlesDetails handles a top-level array of them.
     */
    public VoArticleDetail toArticleDetail(String content) throws DataParserException {
        return jsonParser.getValue(content, VoArticleDetail.class);
    }

    /**
     * Top-level array of ArticleBvo; toArticleBvo is the single-object form.
     */
    public List<ArticleBvo> toArticleList(String content) throws DataParserException {
        return jsonParser.getArray(content, ArticleBvo.class);
    }

    /**
     * One ArticleBvo object, the single form of toArticleList.
     */
    public ArticleBvo toArticleBvo(String content) throws DataParserException {
        return jsonParser.getValue(content, ArticleBvo.class);
    }

    /**
     * One VoArticleImageInfo object; toTopicImages reads an array of the same type.
     */
    public VoArticleImageInfo toArticleImageInfo(String content) throws DataParserException {
        return jsonParser.getValue(content, VoArticleImageInfo.class);
    }

    /**
     * A single object mapped onto ArticleEditText.
     */
    public ArticleEditText toArticleEditText(String content) throws DataParserException {
        return jsonParser.getValue(content, ArticleEditText.class);
    }

    /**
     * One VoRecentArticle object; toMyArticles reads an array of the same type.
     */
    public VoRecentArticle toRecentArticle(String content) throws DataParserException {
        return jsonParser.getValue(content, VoRecentArticle.class);
    }

    /**
     * One CommentBvo; toArticleComments expects the CommentBvos wrapper rather than a bare array.
     */
    public CommentBvo toComment(String content) throws DataParserException {
        return jsonParser.getValue(content, CommentBvo.class);
    }

    /**
     * A single object mapped onto ArticleCommentResult.
     */
    public ArticleCommentResult toArticleCommentResult(String content) throws DataParserException {
        return jsonParser.getValue(content, ArticleCommentResult.class);
    }

    /**
     * A single object mapped onto VoDiscoverGroup.
     */
    public VoDiscoverGroup toDiscoverGroup(String content) throws DataParserException {
        return jsonParser.getValue(content, VoDiscoverGroup.class);
    }

    /**
     * Parses AppVersion; the method name says version info, but the type returned is AppVersion.
     */
    public AppVersion toVersionInfo(String content) throws DataParserException {
        return jsonParser.getValue(content, AppVersion.class);
    }

    /**
     * One AppStartup object; toPortalStartup builds the separate PortalStartup type.
     */
    public AppStartup toAppStartup(String content) throws DataParserException {
        return jsonParser.getValue(content, AppStartup.class);
    }

    /**
     * Top-level array, one AppPayItem per element.
     */
    public List<AppPayItem> toAppPay(String content) throws DataParserException {
        return jsonParser.getArray(content, AppPayItem.class);
    }

    /**
     * One VoAppInfo object; not the AppInfo type used by toAppInfoList.
     */
    public VoAppInfo toAppInfo(String content) throws DataParserException {
        return jsonParser.getValue(content, VoAppInfo.class);
    }

    /**
     * One VoVendor object; toVendors builds the list form.
     */
    public VoVendor toVendor(String content) throws DataParserException {
        return jsonParser.getValue(content, VoVendor.class);
    }

    /**
     * One VoShareInfo object; toShareInfos builds the list form.
     */
    public VoShareInfo toShareInfo(String content) throws DataParserException {
        return jsonParser.getValue(content, VoShareInfo.class);
    }

    /**
     * A single object mapped onto VoFavorite.
     */
    public VoFavorite toFavorite(String content) throws DataParserException {
        return jsonParser.getValue(content, VoFavorite.class);
    }

    /**
     * A single object mapped onto VoCss.
     */
    public VoCss toCss(String content) throws DataParserException {
        return jsonParser.getValue(content, VoCss.class);
    }

    /**
     * A single object mapped onto VoUserMe.
     */
    public VoUserMe toUserMe(String content) throws DataParserException {
        return jsonParser.getValue(content, VoUserMe.class);
    }

    /**
     * A single object mapped onto VoUserSign.
     */
    public VoUserSign toUserSign(String content) throws DataParserException {
        return jsonParser.getValue(content, VoUserSign.class);
    }

    /**
     * Reads the "result" key of a JSON object as an int, without binding a model class. Example:
     * {"result":"1"} gives 1. When the parser returns no object, the answer is -1, so -1 covers
     * both unreadable input and a literal -1 result. A missing key becomes DataParserException. A
     * non-numeric string makes Integer.parseInt throw NumberFormatException, which this catch does
     * not handle.
     */
    public int toIntStatus(String content) throws DataParserException {
        int status;
        // The raw tree comes from the shared parser; the null test is the only place this method
        // tells "no object" apart from "object without result".
        final JSONObject json = jsonParser.toJsonObject(content);
        if (json != null) {
            try {
                // getString throws JSONException when "result" is absent, which the catch below
                // turns into the checked exception callers already handle.
                String result = json.getString("result");
                status = Integer.parseInt(result);
            } catch (JSONException e) {
                // The exception carries the raw content, so whatever reports the failure sees the
                // text that failed to parse.
                throw new DataParserException(content);
            }
        } else {
            // Sentinel for "no JSON object came back"; callers that compare status values must
            // treat -1 as this case.
            status = -1;
        }
        return status;
    }

    /**
     * Reads the "liked" key as a flag. Only the exact text "true" gives true: {"liked":"true"} is
     * true, while "TRUE" or "yes" are false because equals is case-sensitive. If the parser
     * returns no object the answer is false, the same as a not-liked reply. A missing key throws
     * DataParserException instead.
     */
    public boolean liked(String content) throws DataParserException {
        boolean isLiked;
        final JSONObject json = jsonParser.toJsonObject(content);
        if (json != null) {
            try {
                String result = json.getString("liked");
                // Compares strings instead of using getBoolean, so any value whose text is not
                // exactly "true" counts as not liked, not as an error.
                isLiked = result.equals("true");
            } catch (JSONException e) {
                throw new DataParserException(content);
            }
        } else {
            // No object means not liked, so callers cannot tell an empty reply from a negative
            // one.
            isLiked = false;
        }
        return isLiked;
    }

    /**
     * A single object mapped onto ActionMessage.
     */
    public ActionMessage toActionMessage(String content) throws DataParserException {
        return jsonParser.getValue(content, ActionMessage.class);
    }

    /**
     * Parses a BindUser object; the method name puts the words the other way round from the type.
     */
    public BindUser toUserBind(String content) throws DataParserException {
        return jsonParser.getValue(content, BindUser.class);
    }

    /**
     * A single object mapped onto WxAccessToken.
     */
    public WxAccessToken toWxAccessToken(String content) throws DataParserException {
        return jsonParser.getValue(content, WxAccessToken.class);
    }

    /**
     * A single object mapped onto WxUserInfo.
     */
    public WxUserInfo toWxUserInfo(String content) throws DataParserException {
        return jsonParser.getValue(content, WxUserInfo.class);
    }

    /**
     * One VoActionResult object; toActionResultWithToken is for replies whose type also holds a
     * token.
     */
    public VoActionResult toActionResult(String content) throws DataParserException {
        return jsonParser.getValue(content, VoActionResult.class);
    }

    /**
     * Same getValue path as toActionResult but bound to VoActionResultWithToken, so extra fields
     * that only this type defines are filled.
     */
    public VoActionResultWithToken toActionResultWithToken(String content)
            throws DataParserException {
        return jsonParser.getValue(content, VoActionResultWithToken.class);
    }

    /**
     * A single object mapped onto VoSendSmsResult.
     */
    public VoSendSmsResult toSendSmsResult(String content) throws DataParserException {
        return jsonParser.getValue(content, VoSendSmsResult.class);
    }

    /**
     * A single object mapped onto VoSearchResult.
     */
    public VoSearchResult toSearchResult(String content) throws DataParserException {
        return jsonParser.getValue(content, VoSearchResult.class);
    }

    /**
     * Parses a VoDiscoverResult; the method name says info, but the type returned is the result.
     */
    public VoDiscoverResult toDiscoverInfo(String content) throws DataParserException {
        return jsonParser.getValue(content, VoDiscoverResult.class);
    }

    /**
     * One VoCountResult object; toAppCounts builds the separate AppCounts type.
     */
    public VoCountResult toCounts(String content) throws DataParserException {
        return jsonParser.getValue(content, VoCountResult.class);
    }

    /**
     * A single object mapped onto VoUserFavorites.
     */
    public VoUserFavorites toUserFavorites(String content) throws DataParserException {
        return jsonParser.getValue(content, VoUserFavorites.class);
    }

    /**
     * A single object mapped onto VoArticleRelated.
     */
    public VoArticleRelated toArticleRelated(String content) throws DataParserException {
        return jsonParser.getValue(content, VoArticleRelated.class);
    }

    /**
     * Binds the whole reply to LikeResult, unlike liked, which pulls one key from a raw tree.
     */
    public LikeResult toLikeResult(String content) throws DataParserException {
        return jsonParser.getValue(content, LikeResult.class);
    }

    /**
     * Top-level array, one VoChannel per element; the list form of toChannel.
     */
    public List<VoChannel> toChannels(String content) throws DataParserException {
        return jsonParser.getArray(content, VoChannel.class);
    }

    /**
     * Top-level array of VoArticleDetail, the list form of toArticleDetail.
     */
    public List<VoArticleDetail> toArticlesDetails(String content) throws DataParserException {
        return jsonParser.getArray(content, VoArticleDetail.class);
    }

    /**
     * Top-level array of VoRecentArticle; shares its element type with toRecentArticle.
     */
    public List<VoRecentArticle> toMyArticles(String content) throws DataParserException {
        return jsonParser.getArray(content, VoRecentArticle.class);
    }

    /**
     * Top-level array, one VoArticleCount per element.
     */
    public List<VoArticleCount> toArticlesCount(String content) throws DataParserException {
        return jsonParser.getArray(content, VoArticleCount.class);
    }

    /**
     * Top-level array of VoArticleImageInfo, the list form of toArticleImageInfo.
     */
    public List<VoArticleImageInfo> toTopicImages(String content) throws DataParserException {
        return jsonParser.getArray(content, VoArticleImageInfo.class);
    }

    /**
     * Expects a CommentBvos wrapper object, not a bare array of CommentBvo.
     */
    public CommentBvos toArticleComments(String content) throws DataParserException {
        return jsonParser.getValue(content, CommentBvos.class);
    }

    /**
     * Same parsing as toDiscoverHot and toDiscoverRecent; all three pass through toTopicArray, so
     * changing that method changes all of them.
     */
    public List<VoTopic> toDiscoverSub(String content) throws DataParserException {
        return toTopicArray(content);
    }

    /**
     * Delegates to toTopicArray, so its input and result match toDiscoverSub.
     */
    public List<VoTopic> toDiscoverHot(String content) throws DataParserException {
        return toTopicArray(content);
    }

    /**
     * Delegates to toTopicArray, so its input and result match toDiscoverSub.
     */
    public List<VoTopic> toDiscoverRecent(String content) throws DataParserException {
        return toTopicArray(content);
    }

    /**
     * The one place the topic lists are parsed: a top-level array, one VoTopic per element.
     */
    public List<VoTopic> toTopicArray(String content) throws DataParserException {
        return jsonParser.getArray(content, VoTopic.class);
    }

    /**
     * Reads a JSON array element by element into strings, keeping array order. Example: ["a","b"]
     * gives [a, b]. When the parser returns no array, the answer is a new empty list, not null. An
     * element that getString rejects makes the whole call fail with DataParserException, and no
     * partial list is returned.
     */
    public List<String> toStringArray(String content) throws DataParserException {
        List<String> strings;
        final JSONArray jsonArray = jsonParser.toJsonArray(content);
        if (jsonArray != null) {
            // Sized to the array length up front, so adding every element needs no regrowth.
            strings = new ArrayList<>(jsonArray.length());
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString reads each element by index; the loop bound keeps i within 0 to
                    // length-1.
                    final String jsonString = jsonArray.getString(i);
                    strings.add(jsonString);
                }
            } catch (JSONException e) {
                // One bad element drops the whole result; the strings gathered so far are lost
                // with this exception.
                throw new DataParserException(content);
            }
        } else {
            // Empty and mutable, so callers may add to it the same way they would to a parsed
            // list.
            strings = new ArrayList<>(0);
        }
        return strings;
    }

    /**
     * Top-level array of VoAppInfo, the list form of toAppInfo.
     */
    public List<VoAppInfo> toAppInfos(String content) throws DataParserException {
        return jsonParser.getArray(content, VoAppInfo.class);
    }

    /**
     * Top-level array of VoVendor, the list form of toVendor.
     */
    public List<VoVendor> toVendors(String content) throws DataParserException {
        return jsonParser.getArray(content, VoVendor.class);
    }

    /**
     * Top-level array of VoShareInfo, the list form of toShareInfo.
     */
    public List<VoShareInfo> toShareInfos(String content) throws DataParserException {
        return jsonParser.getArray(content, VoShareInfo.class);
    }

    /**
     * Top-level array of PushVO; toPushVo reads a single one.
     */
    public List<PushVO> toPush(String content) throws DataParserException {
        return jsonParser.getArray(content, PushVO.class);
    }

    /**
     * Parses a stored list of drafts whose concrete class depends on draftType.
     * DraftTypeFactory.getClazz supplies the element class. If it has none for the type, nothing
     * is parsed and an empty list comes back, whatever content holds. Otherwise each array element
     * is bound to that class and returned as Draft.
     */
    public List<Draft> toDraftHistory(String content, DraftType draftType)
            throws DataParserException {
        // Raw Class type, so the getArray result is assigned to List<Draft> without a generic
        // check; the factory's class must really produce Draft objects.
        Class clazz = DraftTypeFactory.getClazz(draftType);
        List<Draft> value;
        // A type with no registered class yields an empty list rather than an error, and content
        // is not read at all.
        if (clazz == null)
            value = new ArrayList<>();
        else
            value = jsonParser.getArray(content, clazz);

        return value;
    }

    /**
     * Top-level array, one ImageInfo per element.
     */
    public List<ImageInfo> toImageList(String content) throws DataParserException {
        return jsonParser.getArray(content, ImageInfo.class);
    }

    /**
     * Top-level array, one AppPackage per element; AppPackage lives in the service package rather
     * than with the meta types.
     */
    public List<AppPackage> toAppPackageList(String content) throws DataParserException {
        return jsonParser.getArray(content, AppPackage.class);
    }

    /**
     * A single object mapped onto ArticleDraft, one of the draft shapes also reachable through
     * toDraftHistory.
     */
    public ArticleDraft toArticleDraft(String content) throws DataParserException {
        return jsonParser.getValue(content, ArticleDraft.class);
    }


    /**
     * One PushVO object, the single form of toPush.
     */
    public PushVO toPushVo(String content) throws DataParserException {
        return jsonParser.getValue(content, PushVO.class);
    }


    /**
     * A single object mapped onto TougaoDraft.
     */
    public TougaoDraft toTougaoDraft(String content) throws DataParserException {
        return jsonParser.getValue(content, TougaoDraft.class);
    }


    /**
     * A single object mapped onto ArticlePostDraft.
     */
    public ArticlePostDraft toArticlePostDraft(String content) throws DataParserException {
        return jsonParser.getValue(content, ArticlePostDraft.class);
    }

    /**
     * One ImageDraftImpl from the JSON in selectedImageJson; toLocalImgInfos reads a list of the
     * same type.
     */
    public ImageDraftImpl toLocalImgInfo(String selectedImageJson) throws DataParserException {
        return jsonParser.getValue(selectedImageJson, ImageDraftImpl.class);
    }

    /**
     * Top-level array of ImageDraftImpl, the list form of toLocalImgInfo.
     */
    public List<ImageDraftImpl> toLocalImgInfos(String selectedImageJson)
            throws DataParserException {
        return jsonParser.getArray(selectedImageJson, ImageDraftImpl.class);
    }

    /**
     * The message parameter holds JSON text, mapped onto one CommentMessage.
     */
    public CommentMessage toCommentMessage(String message) throws DataParserException {
        return jsonParser.getValue(message, CommentMessage.class);
    }

    /**
     * Takes JSON in message and maps it onto a CommentMessageListBvo wrapper object.
     */
    public CommentMessageListBvo toCommentMessageListBvo(String message) throws DataParserException {
        return jsonParser.getValue(message, CommentMessageListBvo.class);
    }

    /**
     * Takes a top-level array in message and builds one MyCommentBvo per element.
     */
    public List<MyCommentBvo> toMyCommentBvoList(String message) throws DataParserException {
        return jsonParser.getArray(message, MyCommentBvo.class);
    }

    /**
     * A single object mapped onto Message2MeListBvo.
     */
    public Message2MeListBvo toMessages2MeList(String content) throws DataParserException {
        return jsonParser.getValue(content, Message2MeListBvo.class);
    }

    /**
     * The only converter here that screens its input before parsing: content that
     * StringUtils.isNotBlank rejects gives null, and the parser is never called. Callers must
     * handle null as well as DataParserException.
     */
    public ResultMessage toResultMessage(String content) throws DataParserException {
        // Blank input never reaches getValue, so it cannot cause a parse exception here.
        if (StringUtils.isNotBlank(content)) {
            return jsonParser.getValue(content, ResultMessage.class);
        } else {
            // Null here means "no message" and is not an error; callers must test for it before
            // use.
            return null;
        }
    }

    /**
     * A single object mapped onto AppCounts, separate from the VoCountResult of toCounts.
     */
    public AppCounts toAppCounts(String content) throws DataParserException {
        return jsonParser.getValue(content , AppCounts.class);
    }

    /**
     * A single object mapped onto DiscoverUsers.
     */
    public DiscoverUsers toDiscoverUser(String content) throws DataParserException {
        return jsonParser.getValue(content, DiscoverUsers.class);
    }

    /**
     * GroupMetas wrapper object; toGroupMeta reads one GroupMeta.
     */
    public GroupMetas toGroupMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, GroupMetas.class);
    }

    /**
     * One GroupMeta object, the single form of toGroupMetas.
     */
    public GroupMeta toGroupMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, GroupMeta.class);
    }


    /**
     * Top-level array, one UserFollowMeta per element.
     */
    public List<UserFollowMeta> toUserFollowMetaList(String content) throws DataParserException {
        return jsonParser.getArray(content, UserFollowMeta.class);
    }

    /**
     * A single object mapped onto Messages.
     */
    public Messages toUserMessage(String content) throws DataParserException {
        return jsonParser.getValue(content, Messages.class);
    }

    /**
     * A single object mapped onto OrderDefaultsMeta.
     */
    public OrderDefaultsMeta toOrderDefaultsMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderDefaultsMeta.class);
    }

    /**
     * An OrderItemMetas wrapper object; toOrderItemsMeta reads one OrderItemMeta.
     */
    public OrderItemMetas toOrderItemsMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderItemMetas.class);
    }

    /**
     * One OrderItemMeta, despite the plural in the method name.
     */
    public OrderItemMeta toOrderItemsMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderItemMeta.class);
    }

    /**
     * One OrderOrderMeta; toOrderOrderMetas reads the wrapper type.
     */
    public OrderOrderMeta toOrderOrderMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderOrderMeta.class);
    }

    /**
     * An OrderOrderMetas wrapper object.
     */
    public OrderOrderMetas toOrderOrderMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderOrderMetas.class);
    }

    /**
     * One OrderProductMeta; toOrderProductMetaList reads a bare array of them, and
     * toOrderProductMetas reads a wrapper object.
     */
    public OrderProductMeta toOrderProductMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderProductMeta.class);
    }

    /**
     * Top-level array of OrderProductMeta, unlike toOrderProductMetas, which expects a wrapper
     * object.
     */
    public List<OrderProductMeta> toOrderProductMetaList(String content) throws DataParserException {
        return jsonParser.getArray(content, OrderProductMeta.class);
    }

    /**
     * A single object mapped onto Contact.
     */
    public Contact toContact(String content) throws DataParserException {
        return jsonParser.getValue(content, Contact.class);
    }

    /**
     * A single object mapped onto OrderMemberMetas.
     */
    public OrderMemberMetas toOrderMemberMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderMemberMetas.class);
    }

    /**
     * Reads a JSON object as String keys and String values via getMap, with no model class
     * involved.
     */
    public Map<String, String> toMap(String content) throws DataParserException {
        return jsonParser.getMap(content, String.class, String.class);
    }

    /**
     * A single object mapped onto SpCats.
     */
    public SpCats toSpCats(String content) throws DataParserException {
        return jsonParser.getValue(content, SpCats.class);
    }

    /**
     * A single object mapped onto SpItemList.
     */
    public SpItemList toSpItemList(String content) throws DataParserException {
        return jsonParser.getValue(content, SpItemList.class);
    }

    /**
     * One PortalRegion; toPortalRegions reads the wrapper type.
     */
    public PortalRegion toPortalRegion(String content) throws DataParserException {
        return jsonParser.getValue(content, PortalRegion.class);
    }

    /**
     * A PortalRegions wrapper object.
     */
    public PortalRegions toPortalRegions(String content) throws DataParserException {
        return jsonParser.getValue(content, PortalRegions.class);
    }

    /**
     * One PortalStartup object, a different type from the AppStartup of toAppStartup.
     */
    public PortalStartup toPortalStartup(String content) throws DataParserException {
        return jsonParser.getValue(content, PortalStartup.class);
    }

    /**
     * One CouponItemMeta; toCouponItemMetas reads the wrapper type.
     */
    public CouponItemMeta toCouponItemMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, CouponItemMeta.class);
    }

    /**
     * A CouponItemMetas wrapper object.
     */
    public CouponItemMetas toCouponItemMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, CouponItemMetas.class);
    }

    /**
     * A single object mapped onto CouponClipMetas.
     */
    public CouponClipMetas toCouponClipMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, CouponClipMetas.class);
    }

    /**
     * A single object mapped onto QiniuMeta.
     */
    public QiniuMeta toQiniuMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, QiniuMeta.class);
    }

    /**
     * A single object mapped onto QiniuUploadResult.
     */
    public QiniuUploadResult toQiniuUploadResult(String content) throws DataParserException {
        return jsonParser.getValue(content, QiniuUploadResult.class);
    }

    /**
     * A single object mapped onto OrderPayParams.
     */
    public OrderPayParams toOrderPayParams(String content) throws DataParserException  {
        return jsonParser.getValue(content, OrderPayParams.class);
    }

    /**
     * Reads strings into a HashSet, so repeated values collapse and order is not kept:
     * ["a","a","b"] gives a set of two, a and b.
     */
    public HashSet<String> toHashSetString(String content) throws DataParserException {
        return jsonParser.getHashSet(content, String.class);
    }

    /**
     * A single object mapped onto HostQueryResult.
     */
    public HostQueryResult toHostQueryResult(String content) throws DataParserException {
        return jsonParser.getValue(content, HostQueryResult.class);
    }

    /**
     * Top-level array, one ScoreRuleItem per element.
     */
    public List<ScoreRuleItem> toScoreRules(String content) throws DataParserException {
        return jsonParser.getArray(content, ScoreRuleItem.class);
    }

    /**
     * A single object mapped onto AdItemMetas.
     */
    public AdItemMetas toAdItemMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, AdItemMetas.class);
    }

    /**
     * A single object mapped onto ArticleIssue.
     */
    public ArticleIssue toArticleIssue(String content) throws DataParserException {
        return jsonParser.getValue(content, ArticleIssue.class);
    }

    /**
     * A single object mapped onto AccountInfoMeta.
     */
    public AccountInfoMeta toAccountInfoMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, AccountInfoMeta.class);
    }

    /**
     * An OrderWithdrawMetas wrapper object; the bank list comes from toWithdrawBanks.
     */
    public OrderWithdrawMetas toOrderWithdrawMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderWithdrawMetas.class);
    }

    /**
     * Top-level array, one BankInfoMeta per element.
     */
    public List<BankInfoMeta> toWithdrawBanks(String content) throws DataParserException {
        return jsonParser.getArray(content, BankInfoMeta.class);
    }

    /**
     * A single object mapped onto ProductReviewMetas.
     */
    public ProductReviewMetas toProductReviews(String content) throws DataParserException {
        return jsonParser.getValue(content, ProductReviewMetas.class);
    }

    /**
     * A single object mapped onto ProductClipMetas.
     */
    public ProductClipMetas toProductClipMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, ProductClipMetas.class);
    }

    /**
     * An OrderProductMetas wrapper object, not the bare array that toOrderProductMetaList reads.
     */
    public OrderProductMetas toOrderProductMetas(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderProductMetas.class);
    }

    /**
     * A single object mapped onto ProductListClipsMeta.
     */
    public ProductListClipsMeta toProductListClipsMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, ProductListClipsMeta.class);

    }

    /**
     * Parses a StreetMeta and then calls reFreshClientStartTime and reFreshClientEndTime on every
     * product it holds, so callers get products already updated. getValue's result is used without
     * a null check before getProducts is called.
     */
    public StreetMeta toStreetMeta(String content) throws DataParserException {
        StreetMeta streetMeta = jsonParser.getValue(content, StreetMeta.class);
        // A null or empty product list skips the loop, and the meta is returned just as parsed.
        if (streetMeta.getProducts() != null && streetMeta.getProducts().size() > 0) {
            for (OrderProductMeta orderProductMeta : streetMeta.getProducts()) {
                // Start is refreshed before end for each product; both calls run on every element
                // before the method returns.
                orderProductMeta.reFreshClientStartTime();
                orderProductMeta.reFreshClientEndTime();
            }
        }
        // The same instance that was parsed, now with its products updated in place.
        return streetMeta;
    }

    /**
     * A single object mapped onto ProductRecommendMeta.
     */
    public ProductRecommendMeta toProductRecommendMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, ProductRecommendMeta.class);
    }

    /**
     * A single object mapped onto LikeCommentMeta.
     */
    public LikeCommentMeta toLikeCommentMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, LikeCommentMeta.class);
    }

    /**
     * A single object mapped onto OrderDeliveryMeta.
     */
    public OrderDeliveryMeta toOrderDeliveryMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderDeliveryMeta.class);
    }

    /**
     * A single object mapped onto OrderRemoveMeta.
     */
    public OrderRemoveMeta toOrderRemoveMeta(String content) throws DataParserException {
        return jsonParser.getValue(content, OrderRemoveMeta.class);
    }
}
