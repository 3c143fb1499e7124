/*
 * Builds the server addresses the client calls, first as plain strings and then wrapped in the
 * small nested Url holder. The base methods join a scheme, a host and a path ending in a slash.
 * The many path methods each add one fixed endpoint segment to a base, and the Url methods wrap
 * those strings. The hosts in internalHost, imageHost and hostQueryUrl are public mutable statics
 * that are read again on every call, so a new value changes every address built after it, while
 * Url objects made earlier keep their old string. A few generators add query strings for audio,
 * article detail, images, social login and stickers, and getUri cuts the path out of an address.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * All members are static and no instance state is kept. The only shared state is the set of
 * mutable host fields below, which the base methods read afresh each time rather than capture
 * once.
 */
public class ZhiyueUrl {

    /**
     * Host of the main API, stored as a bare host name. domain() adds the http scheme in front and
     * a slash after it on every call, so a value that carries its own scheme or trailing slash
     * would come out doubled. Assigning a new value moves baseUrl(), extUrl(), the auth/connect,
     * sticker, viewImg and login bases, and every endpoint built on them.
     */
    public static String internalHost = "api.appserver.example";
    public static String host = "web.appserver.example";
    /**
     * Unlike the two host fields, this holds a complete address with scheme and path.
     * hostQueryUrl() wraps it exactly as stored, adding nothing.
     */
    public static String hostQueryUrl = "http://images.appserver.example/hosts";
    /**
     * Bare host for the image CDN base. qnBaseImgUrl() reads it on each call, and so do both
     * genImageUrl0 overloads whenever the image id has no @ character.
     */
    public static String imageHost = "images.appserver.example";
    /**
     * Equals the length of the seven-character http scheme prefix including its two slashes.
     * getUri starts its search for the path slash at this index, or one further for https to skip
     * the extra s. It is also a minimum: inputs of this length or shorter yield an empty path.
     */
    private static int MIN_URL_LENGTH = 7;

    /**
     * Returns a fixed string and reads neither host field, so assigning internalHost leaves this
     * base and auth0, auth1 and jsapi unchanged. The trailing slash lets those methods append a
     * relative segment directly.
     */
    public static final String nativeDomain() {
        return "http://web.appserver.example/";
    }

    /**
     * Built from imageHost on every call and ending in a slash, so an image id can follow
     * directly. It is used for ids that contain no @.
     */
    public static final String qnBaseImgUrl() {
        return "http://" + imageHost + "/";
    }

    /**
     * Fixed base for image ids that contain @. genImageUrl0 appends the id and then a
     * width-by-height segment, or /0 when no size is given.
     */
    public static final String nativeImgUrl() {
        return "http://static.appserver.example/img/";
    }

    /**
     * Base for event logging, on a fixed host separate from internalHost. Only logDomainUrl()
     * extends it, so the log endpoint does not follow changes to internalHost.
     */
    public static final String logUrlBase() {
        return "http://events.appserver.example/api/";
    }

    /**
     * Root of the API host tree: the scheme, then internalHost, then a slash. Because it already
     * ends in a slash, every suffix appended below starts without one. A suffix with a leading
     * slash would put a double slash in the path.
     */
    public static final String domain() {
        return "http://" + internalHost + "/";
    }

    /**
     * Fixed address of an external upload service. Unlike the API bases it depends on no host
     * field.
     */
    public static final String qiniuUpdateUrl() {
        return "http://upload.qiniu.com/";
    }

    /**
     * Returns a bare token, not an address: no scheme separator or path is attached.
     */
    public static final String baiduUMap() {
        return "baidumap";
    }

    /**
     * Ends with the colon of a URI scheme but carries no slashes or path, so it is a scheme prefix
     * rather than a full address.
     */
    public static final String weixin() {
        return "weixin:";
    }

    /**
     * Fixed HTTPS endpoint for a third-party OAuth token exchange. It does not depend on the
     * mutable host fields. It and wxUserinfo are the only https addresses in this class.
     */
    public static final String wxAccessToken() {
        return "https://api.weixin.qq.com/sns/oauth2/access_token";
    }

    /**
     * User-profile endpoint on the same fixed third-party host as the token exchange above.
     */
    public static final String wxUserinfo() {
        return "https://api.weixin.qq.com/sns/userinfo";
    }

    /**
     * auth/0 here and auth/1 in auth1 both sit under the fixed nativeDomain(), so neither follows
     * internalHost.
     */
    public static final String auth0() {
        return nativeDomain() + "auth/0";
    }

    public static final String auth1() {
        return nativeDomain() + "auth/1";
    }

    /**
     * Also under nativeDomain(). The path has no trailing slash, so any further segment would need
     * its own separator.
     */
    public static final String jsapi() {
        return nativeDomain() + "jsapi";
    }

    /**
     * Prefix of most endpoint strings below: domain() followed by api/ with a trailing slash. For
     * internalHost h, cssDomainUrl() yields the http scheme, then h, then /api/css. The exceptions
     * sit directly under domain(): ext/, auth/connect/, viewImg/ and the two login paths. The log
     * endpoint uses its own host.
     */
    public static final String baseUrl() {
        return domain() + "api/";
    }

    /**
     * Base for genAppColumnUrl, which appends a clip id right after the trailing slash with no
     * separator or query of its own.
     */
    public static final String extUrl() {
        return domain() + "ext/";
    }

    /**
     * Prefix for getSnsLoginUrl. The login target name is appended right after the trailing slash,
     * and a query string follows.
     */
    public static final String snsLoginBaseUrl() {
        return domain()+"auth/connect/";
    }

    /**
     * Spells out the api/ segment instead of calling baseUrl(), which gives the same prefix.
     * getStickerUrl appends an id segment and an icon segment to it.
     */
    public static final String stickerUrlBase() {
        return domain()+"api/sticker/";
    }

    /**
     * No trailing slash here, because genAudioUrl0 appends a query starting with ? directly after
     * this path.
     */
    public static final String baseAudioUrl() {
        return baseUrl() + "audio";
    }

    /**
     * Read only by genPushUrl, which wraps it without any query.
     */
    public static final String basePushUrl() {
        return baseUrl() + "push";
    }

    /**
     * Article-body path with no trailing slash, so genArticleDetailUrl0FromId0 can append its
     * query directly. articleDomainUrl() returns the same text.
     */
    public static final String baseArticleDetailUrl() {
        return baseUrl() + "article/body";
    }

    /**
     * Wrapped by informCommentUrl. The path segment is user/inform.
     */
    public static final String baseArticleCommentInformUrl() {
        return baseUrl() + "user/inform";
    }

    /**
     * Placed under domain() rather than baseUrl(), so it has no api/ segment. The trailing slash
     * leaves room for an image reference to be appended.
     */
    public static final String viewImageUrlBase() {
        return domain() + "viewImg/";
    }

    /**
     * From here down to appStreetDomainUrl, each method joins a fixed path to a base that is
     * recomputed on every call, so nothing is cached. All of them except logDomainUrl go through
     * domain() and therefore follow internalHost.
     */
    public static final String articleDomainUrl() {
        return baseUrl() + "article/body";
    }

    /**
     * app/share and its appText variant are separate endpoints. Each is wrapped by shareAppUrl or
     * shareAppTextUrl respectively.
     */
    public static final String shareAppDomainUrl() {
        return baseUrl() + "share/app";
    }

    public static final String shareAppTextDomainUrl() {
        return baseUrl() + "share/appText";
    }

    /**
     * The article group below covers like, reset, liked, comments, cmt, comment, likeComment and
     * trade. Each path has a matching Url wrapper further down.
     */
    public static final String articleLikeDomainUrl() {
        return baseUrl() + "article/like";
    }

    public static final String articleResetDomainUrl() {
        return baseUrl() + "article/reset";
    }

    public static final String articleLikedDomainUrl() {
        return baseUrl() + "article/liked";
    }

    public static final String articleCommentsDomainUrl() {
        return baseUrl() + "article/comments";
    }

    public static final String articleCmtDomainUrl() {
        return baseUrl() + "article/cmt";
    }

    public static final String articleCommentDomainUrl() {
        return baseUrl() + "article/comment";
    }

    public static final String articleLikeCommentDomainUrl() {
        return baseUrl() + "article/likeComment";
    }

    public static final String articleTradeDomainUrl() {
        return baseUrl() + "article/trade";
    }

    /**
     * The path is search/article, under its own search/ segment rather than article/. searchUrl
     * wraps it.
     */
    public static final String searchDomainUrl() {
        return baseUrl() + "search/article";
    }

    public static final String shareArticleDomainUrl() {
        return baseUrl() + "share/article";
    }

    public static final String feedbackDomainUrl() {
        return baseUrl() + "feedback";
    }

    public static final String cssDomainUrl() {
        return baseUrl() + "css";
    }

    public static final String unbindDomainUrl() {
        return baseUrl() + "unbind";
    }

    public static final String vendorsDomainUrl() {
        return baseUrl() + "vendors";
    }

    public static final String appCountsDomainUrl() {
        return baseUrl() + "app/counts";
    }

    /**
     * cover and cover/history share the cover/ prefix. coverUrl and coverHistoryUrl wrap them.
     */
    public static final String coverDomainUrl() {
        return baseUrl() + "cover";
    }

    public static final String coverHistoryDomainUrl() {
        return baseUrl() + "cover/history";
    }

    public static final String clipItemsDomainUrl() {
        return baseUrl() + "clip/items";
    }

    public static final String userFeedDomainUrl() {
        return baseUrl() + "user/feeds";
    }

    public static final String appClipsDomainUrl() {
        return baseUrl() + "app/clips";
    }

    /**
     * The path segment here is app/navi. appColsDomainUrl is a different path, app/cols.
     */
    public static final String appColumns2DomainUrl() {
        return baseUrl() + "app/navi";
    }

    /**
     * contrib/ paths: list, byme, changed, post and update here. Confirm, destroy, activity,
     * markRead, the block paths, byUser and liked appear further down.
     */
    public static final String contribListDomainUrl() {
        return baseUrl() + "contrib/list";
    }

    public static final String contribBymeDomainUrl() {
        return baseUrl() + "contrib/byme";
    }

    public static final String contribChangedDomainUrl() {
        return baseUrl() + "contrib/changed";
    }

    public static final String contribPostDomainUrl() {
        return baseUrl() + "contrib/post";
    }

    public static final String contribUpdateDomainUrl() {
        return baseUrl() + "contrib/update";
    }

    /**
     * my/liked and contrib/liked are separate paths, wrapped by myLikedUrl and myContribLikedUrl.
     */
    public static final String myLikedDomainUrl() {
        return baseUrl() + "my/liked";
    }

    public static final String myContribLikedDomainUrl() {
        return baseUrl() + "contrib/liked";
    }

    public static final String uploadAudioDomainUrl() {
        return baseUrl() + "audio/upload";
    }

    /**
     * User paths under user/ begin here. More follow below for info, updateDesc, setAddr, likes,
     * posts, saveSetting, click, bind, show, messages, contacts and removal.
     */
    public static final String userMeDomainUrl() {
        return baseUrl() + "user/me";
    }

    public static final String userSignDomainUrl() {
        return baseUrl() + "user/sign";
    }

    public static final String viewArticleDomainUrl() {
        return baseUrl() + "article/view";
    }

    /**
     * Version and startup checks are single paths under api/ and take no id in the path.
     */
    public static final String versionDomainUrl() {
        return baseUrl() + "version";
    }

    public static final String appStartupDomainUrl() {
        return baseUrl() + "app/startup";
    }

    /**
     * The login check and logout sit directly under domain(), outside the api/ segment that
     * baseUrl() adds.
     */
    public static final String loginCheckDomainUrl() {
        return domain() + "login/check";
    }

    public static final String loginLogoutDomainUrl() {
        return domain() + "login/logout";
    }

    public static final String clipImagesDomainUrl() {
        return baseUrl() + "clip/images";
    }

    /**
     * The mp/ group shares one prefix: list, last, text, imgId, audio, clear, delete, apply,
     * group, members, setPush, remove and sticker. Each path is wrapped by an mp*Url method
     * further down.
     */
    public static final String mpListDomainUrl() {
        return baseUrl() + "mp/list";
    }

    public static final String mpLastDomainUrl() {
        return baseUrl() + "mp/last";
    }

    public static final String mpTextDomainUrl() {
        return baseUrl() + "mp/text";
    }

    public static final String mpImgIdDomainUrl() {
        return baseUrl() + "mp/imgId";
    }

    public static final String mpAudioDomainUrl() {
        return baseUrl() + "mp/audio";
    }

    public static final String mpClearDomainUrl() {
        return baseUrl() + "mp/clear";
    }

    public static final String mpDeleteDomainUrl() {
        return baseUrl() + "mp/delete";
    }

    public static final String mpApplyDomainUrl() {
        return baseUrl() + "mp/apply";
    }

    public static final String mpGroupDomainUrl() {
        return baseUrl() + "mp/group";
    }

    public static final String mpMembersDomainUrl() {
        return baseUrl() + "mp/members";
    }

    public static final String mpSetPushDomainUrl() {
        return baseUrl() + "mp/setPush";
    }

    public static final String mpRemoveDomainUrl() {
        return baseUrl() + "mp/remove";
    }

    /**
     * Article posting, text editing and updates use the clip/ segment, not article/.
     */
    public static final String postArticleDomainUrl() {
        return baseUrl() + "clip/post";
    }

    public static final String editTextArticleDomainUrl() {
        return baseUrl() + "clip/editText";
    }

    public static final String updateArticleDomainUrl() {
        return baseUrl() + "clip/update";
    }

    public static final String confirmContribDomainUrl() {
        return baseUrl() + "contrib/confirm";
    }

    public static final String destoryContribDomainUrl() {
        return baseUrl() + "contrib/destroy";
    }

    /**
     * Portal and app discovery paths: portal/apps, app/info, app/search and portal/all.
     */
    public static final String portalAppsDomainUrl() {
        return baseUrl() + "portal/apps";
    }

    public static final String appInfoDomainUrl() {
        return baseUrl() + "app/info";
    }

    public static final String appSearchDomainUrl() {
        return baseUrl() + "app/search";
    }

    public static final String portalAllDomainUrl() {
        return baseUrl() + "portal/all";
    }

    /**
     * The two *2me paths map to user/commentsToMe and user/messagesToMe.
     */
    public static final String comments2meDomainUrl() {
        return baseUrl() + "user/commentsToMe";
    }

    public static final String messages2meDomainUrl() {
        return baseUrl() + "user/messagesToMe";
    }

    public static final String userCommentsDomainUrl() {
        return baseUrl() + "user/comments";
    }

    public static final String userUpdateDomainUrl() {
        return baseUrl() + "user/update";
    }

    /**
     * The only endpoint on the logging host. It ignores internalHost because logUrlBase() is
     * fixed.
     */
    public static final String logDomainUrl() {
        return logUrlBase() + "log";
    }

    public static final String appResDomainUrl() {
        return baseUrl() + "app/res";
    }

    public static final String contribActivityDomainUrl() {
        return baseUrl() + "contrib/activity";
    }

    public static final String contribMarkReadDomainUrl() {
        return baseUrl() + "contrib/markRead";
    }

    public static final String contribBlockDomainUrl() {
        return baseUrl() + "contrib/block";
    }

    public static final String contribRemoveBlockDomainUrl() {
        return baseUrl() + "contrib/removeBlock";
    }

    public static final String contribListBlockDomainUrl() {
        return baseUrl() + "contrib/listBlock";
    }

    public static final String contribListMarkReadDomainUrl() {
        return baseUrl() + "contrib/markRead";
    }

    /**
     * Per-user profile and activity paths under user/. contribByUserDomainUrl is the exception and
     * uses contrib/byUser.
     */
    public static final String userInfoDomainUrl() {
        return baseUrl() + "user/info";
    }

    public static final String userUpdateDescDomainUrl() {
        return baseUrl() + "user/updateDesc";
    }

    public static final String userSetAddrDomainUrl() {
        return baseUrl() + "user/setAddr";
    }

    public static final String userLikesDomainUrl() {
        return baseUrl() + "user/likes";
    }

    public static final String userCommentArticlesDomainUrl() {
        return baseUrl() + "user/commentArticles";
    }

    public static final String userPostsDomainUrl() {
        return baseUrl() + "user/posts";
    }

    public static final String contribByUserDomainUrl() {
        return baseUrl() + "contrib/byUser";
    }

    /**
     * token, the discover paths and the setting, click and bind paths are each single fixed
     * segments after api/.
     */
    public static final String tokenDomainUrl() {
        return baseUrl() + "token";
    }

    public static final String discoverUsersDomainUrl() {
        return baseUrl() + "discover/users";
    }

    public static final String discoverGroupsDomainUrl() {
        return baseUrl() + "discover/groups";
    }

    public static final String saveSettingDomainUrl() {
        return baseUrl() + "user/saveSetting";
    }

    public static final String userClickDomainUrl() {
        return baseUrl() + "user/click";
    }

    public static final String userBindDomainUrl() {
        return baseUrl() + "user/bind";
    }

    public static final String mpStrickerDomainUrl() {
        return baseUrl() + "mp/sticker";
    }


    public static final String userShowDomainUrl() {
        return baseUrl() + "user/show";
    }


    /**
     * Member account paths: device, sendSms, verify, setPwd, chgPwd, create, bind, confirm, check
     * and info. memberSndPwdDomainUrl returns the member/setPwd path.
     */
    public static final String memberDeviceDomainUrl() {
        return baseUrl() + "member/device";
    }
    public static final String memberSndSmsDomainUrl() {
        return baseUrl() + "member/sendSms";
    }

    public static final String memberVerifyDomainUrl() {
        return baseUrl() + "member/verify";
    }

    public static final String memberSndPwdDomainUrl() {
        return baseUrl() + "member/setPwd";
    }

    public static final String memberChgPwdDomainUrl() {
        return baseUrl() + "member/chgPwd";
    }

    public static final String memberCreateDomainUrl() {
        return baseUrl() + "member/create";
    }

    public static final String memberBindDomainUrl() {
        return baseUrl() + "member/bind";
    }

    public static final String memberConfirmDomainUrl() {
        return baseUrl() + "member/confirm";
    }

    public static final String memberCheckDomainUrl() {
        return baseUrl() + "member/check";
    }

    public static final String memberInfoDomainUrl() {
        return baseUrl() + "member/info";
    }


    /**
     * Message, removal, column and contact paths. app/cols is wrapped by appColsUrl, user/contact
     * by userContactUrl, and user/saveContact by userSaveContactUrl.
     */
    public static final String userMessagesDomainUrl() {
        return baseUrl() + "user/messages";
    }

    public static final String userRemoveCommentDomainUrl() {
        return baseUrl() + "user/removeComment";
    }

    public static final String userRemoveItemDomainUrl() {
        return baseUrl() + "user/removeItem";
    }

    public static final String appColsDomainUrl() {
        return baseUrl() + "app/cols";
    }

    public static final String userContactDomainUrl() {
        return baseUrl() + "user/contact";
    }

    public static final String userSaveContactDomainUrl() {
        return baseUrl() + "user/saveContact";
    }

    /**
     * The order/ group spans listing, creation, placement, confirmation, updates, delivery, likes,
     * shops, status, membership, messages, payment parameters and results, use, cancel, finish and
     * the pay-mode setters. Most have a *Url wrapper of the same stem below.
     */
    public static final String orderTypesDomainUrl() {
        return baseUrl() + "order/types";
    }

    public static final String orderDefaultsDomainUrl() {
        return baseUrl() + "order/defaults";
    }
    public static final String orderItemsDomainUrl() {
        return baseUrl() + "order/items";
    }
    public static final String orderCreateDomainUrl() {
        return baseUrl() + "order/create";
    }
    public static final String orderSimpleDomainUrl() {
        return baseUrl() + "order/simple";
    }

    public static final String orderItemDomainUrl() {
        return baseUrl() + "order/item";
    }

    public static final String orderPlaceDomainUrl() {
        return baseUrl() + "order/place";
    }

    public static final String orderConfirmDomainUrl() {
        return baseUrl() + "order/confirm";
    }

    public static final String orderOrderDomainUrl() {
        return baseUrl() + "order/order";
    }

    public static final String orderOrdersDomainUrl() {
        return baseUrl() + "order/orders";
    }

    public static final String orderUpdateDomainUrl() {
        return baseUrl() + "order/update";
    }

    public static final String orderUpdateSimpleDomainUrl() {
        return baseUrl() + "order/updateSimple";
    }

    public static final String orderRemoveItemDomainUrl() {
        return baseUrl() + "order/removeItem";
    }

    public static final String orderPostDomainUrl() {
        return baseUrl() + "order/post";
    }

    public static final String orderCreateProductDomainUrl() {
        return baseUrl() + "order/createProduct";
    }

    /**
     * The product/ group: remove, pin, offline, list, listClips, applyClip, clips, info, the two
     * notice paths, recommend, and product/clip further down.
     */
    public static final String productRemoveDomainUrl() {
        return baseUrl() + "product/remove";
    }

    public static final String productPinDomainUrl() {
        return baseUrl() + "product/pin";
    }

    public static final String productOnlineDomainUrl() {
        return baseUrl() + "product/offline";
    }

    public static final String productListDomainUrl() {
        return baseUrl() + "product/list";
    }

    public static final String productListClipsDomainUrl() {
        return baseUrl() + "product/listClips";
    }

    public static final String productApplyClipDomainUrl() {
        return baseUrl() + "product/applyClip";
    }

    public static final String productClipsDomainUrl() {
        return baseUrl() + "product/clips";
    }


    public static final String productInfoDomainUrl() {
        return baseUrl() + "product/info";
    }


    public static final String productRequestNoticeDomainUrl() {
        return baseUrl() + "product/requestNotice";
    }


    public static final String productReceiveNoticeDomainUrl() {
        return baseUrl() + "product/receiveNotice";
    }

    public static final String productRecommendDomainUrl() {
        return baseUrl() + "product/recommend";
    }

    /**
     * Delivery get and set use the paths order/getDelivery and order/setDelivery, with the verb
     * first. The method names put Get or Set after Delivery instead.
     */
    public static final String orderDeliveryGetDomainUrl() {
        return baseUrl() + "order/getDelivery";
    }

    public static final String orderDeliverySetDomainUrl() {
        return baseUrl() + "order/setDelivery";
    }

    public static final String orderShopsDomainUrl() {
        return baseUrl() + "order/shops";
    }

    public static final String orderLikeDomainUrl() {
        return baseUrl() + "order/like";
    }

    public static final String orderUnlikeDomainUrl() {
        return baseUrl() + "order/unlike";
    }

    public static final String orderLikedDomainUrl() {
        return baseUrl() + "order/liked";
    }

    public static final String orderStatusDomainUrl() {
        return baseUrl() + "order/status";
    }

    public static final String orderOpenMemberDomainUrl() {
        return baseUrl() + "order/openMember";
    }

    public static final String orderJoinMemberDomainUrl() {
        return baseUrl() + "order/joinMember";
    }

    public static final String orderRemoveMemberDomainUrl() {
        return baseUrl() + "order/removeMember";
    }

    public static final String orderMembersDomainUrl() {
        return baseUrl() + "order/members";
    }

    public static final String orderMemberStatusDomainUrl() {
        return baseUrl() + "order/memberStatus";
    }

    public static final String orderMessageDomainUrl() {
        return baseUrl() + "order/message";
    }

    /**
     * sms/check has its own top-level segment, separate from member/sendSms and account/sms.
     */
    public static final String smsCheckDomainUrl() {
        return baseUrl() + "sms/check";
    }

    /**
     * Payment endpoints: app/pay, then order/getPayParams and order/payResult for a single order.
     */
    public static final String appPayDomainUrl() {
        return baseUrl() + "app/pay";
    }

    public static final String orderGetPayParamsDomainUrl() {
        return baseUrl() + "order/getPayParams";
    }

    public static final String orderPayResultDomainUrl() {
        return baseUrl() + "order/payResult";
    }

    public static final String orderUseDomainUrl() {
        return baseUrl() + "order/use";
    }

    /**
     * Refund endpoints: apply, confirm, deny and complain, each a distinct path under refund/.
     */
    public static final String refundApplyDomainUrl() {
        return baseUrl() + "refund/apply";
    }

    public static final String refundConfirmDomainUrl() {
        return baseUrl() + "refund/confirm";
    }

    public static final String refundDenyDomainUrl() {
        return baseUrl() + "refund/deny";
    }

    public static final String refundComplainDomainUrl() {
        return baseUrl() + "refund/complain";
    }

    public static final String orderCancelDomainUrl() {
        return baseUrl() + "order/cancel";
    }

    public static final String orderFinishDomainUrl() {
        return baseUrl() + "order/finish";
    }

    /**
     * The path is order/reasons. getCancelReasons wraps it, and that wrapper name lacks the Url
     * suffix used elsewhere.
     */
    public static final String cancelReasonsDomainUrl() {
        return baseUrl() + "order/reasons";
    }

    /**
     * Review paths live under product/: addReview, reviews and removeReview. Their wrappers are
     * addReview, getReviews and removeReview.
     */
    public static final String addReviewDomainUrl() {
        return baseUrl() + "product/addReview";
    }

    public static final String getReviewsDomainUrl() {
        return baseUrl() + "product/reviews";
    }

    public static final String removeReviewDomainUrl() {
        return baseUrl() + "product/removeReview";
    }

    /**
     * Account paths (info, set, sms) and withdraw paths (apply, list, banks) follow. Each has a
     * *Url wrapper.
     */
    public static final String accountInfoDomainUrl() {
        return baseUrl() + "account/info";
    }

    public static final String accountSetDomainUrl() {
        return baseUrl() + "account/set";
    }

    public static final String accountSmsDomainUrl() {
        return baseUrl() + "account/sms";
    }

    public static final String withdrawApplyDomainUrl() {
        return baseUrl() + "withdraw/apply";
    }

    public static final String withdrawListDomainUrl() {
        return baseUrl() + "withdraw/list";
    }

    public static final String withdrawBanksDomainUrl() {
        return baseUrl() + "withdraw/banks";
    }

    /**
     * Online and cash pay mode setters are separate order/ paths rather than one path with a
     * parameter.
     */
    public static final String orderSetOnlinePayDomainUrl() {
        return baseUrl() + "order/setOnlinePay";
    }

    public static final String orderSetCashPayDomainUrl() {
        return baseUrl() + "order/setCashPay";
    }

    public static final String myMembersDomainUrl() {
        return baseUrl() + "my/members";
    }

    /**
     * The sp/ group: cats, list, times, like, unlike, liked and status.
     */
    public static final String spCatsDomainUrl() {
        return baseUrl() + "sp/cats";
    }

    public static final String spListDomainUrl() {
        return baseUrl() + "sp/list";
    }

    public static final String spTimesDomainUrl() {
        return baseUrl() + "sp/times";
    }

    public static final String spLikeDomainUrl() {
        return baseUrl() + "sp/like";
    }

    public static final String spUnlikeDomainUrl() {
        return baseUrl() + "sp/unlike";
    }

    public static final String spLikedDomainUrl() {
        return baseUrl() + "sp/liked";
    }

    public static final String spStatusDomainUrl() {
        return baseUrl() + "sp/status";
    }

    /**
     * Portal region paths: regions, setRegion, startup and search. The last of these returns
     * portal/search.
     */
    public static final String portalRegionsDomainUrl() {
        return baseUrl() + "portal/regions";
    }

    public static final String portalSetRegionDomainUrl() {
        return baseUrl() + "portal/setRegion";
    }

    public static final String portalStartupDomainUrl() {
        return baseUrl() + "portal/startup";
    }

    public static final String portalSearchRegionDomainUrl() {
        return baseUrl() + "portal/search";
    }

    /**
     * The coupon/ group covers coupon definitions (add, my, edit, remove, shop, get) and instances
     * (inst, use, removeInst), plus users, clip, info and updateParam.
     */
    public static final String couponAddDomainUrl() {
        return baseUrl() + "coupon/add";
    }

    public static final String couponMyDomainUrl() {
        return baseUrl() + "coupon/my";
    }

    public static final String couponEditDomainUrl() {
        return baseUrl() + "coupon/edit";
    }

    public static final String couponRemoveDomainUrl() {
        return baseUrl() + "coupon/remove";
    }

    public static final String couponShopDomainUrl() {
        return baseUrl() + "coupon/shop";
    }

    public static final String couponGetDomainUrl() {
        return baseUrl() + "coupon/get";
    }

    public static final String couponInstDomainUrl() {
        return baseUrl() + "coupon/inst";
    }

    public static final String couponUseDomainUrl() {
        return baseUrl() + "coupon/use";
    }

    public static final String couponRemoveInstDomainUrl() {
        return baseUrl() + "coupon/removeInst";
    }

    public static final String couponUsersDomainUrl() {
        return baseUrl() + "coupon/users";
    }

    public static final String couponClipDomainUrl() {
        return baseUrl() + "coupon/clip";
    }

    public static final String couponInfoDomainUrl() {
        return baseUrl() + "coupon/info";
    }

    public static final String couponUpdateParamDomainUrl() {
        return baseUrl() + "coupon/updateParam";
    }

    public static final String traceSmsDomainUrl() {
        return baseUrl() + "trace/sms";
    }

    /**
     * Server-side upload helper paths on the API host, separate from the fixed external upload
     * address returned by qiniuUpdateUrl().
     */
    public static final String uploadQiniuDomainUrl() {
        return baseUrl() + "upload/qiniu";
    }

    public static final String uploadRotateDomainUrl() {
        return baseUrl() + "upload/rotate";
    }

    public static final String scoreRulesDomainUrl() {
        return baseUrl() + "score/rules";
    }

    /**
     * ad and issue are single segments directly after api/.
     */
    public static final String adDomainUrl() {
        return baseUrl() + "ad";
    }

    public static final String issueDomainUrl() {
        return baseUrl() + "issue";
    }

    public static final String productClipDomainUrl() {
        return baseUrl() + "product/clip";
    }

    public static final String appStreetDomainUrl() {
        return baseUrl() + "app/street";
    }

    /**
     * From here, each Url method wraps the matching path string in a new Url on every call. The
     * string is computed at that moment, so a Url built before internalHost changes keeps the old
     * address, while later calls get the new one.
     */
    public static final Url articleUrl() {
        return new Url(articleDomainUrl());
    }

    public static final Url shareAppUrl() {
        return new Url(shareAppDomainUrl());
    }

    public static final Url articleLikeUrl() {
        return new Url(articleLikeDomainUrl());
    }

    public static final Url articleLikedUrl() {
        return new Url(articleLikedDomainUrl());
    }

    public static final Url articleCommentsUrl() {
        return new Url(articleCommentsDomainUrl());
    }

    public static final Url articleCmtUrl() {
        return new Url(articleCmtDomainUrl());
    }

    public static final Url articleCommentUrl() {
        return new Url(articleCommentDomainUrl());
    }

    public static final Url articleLikeCommentUrl() {
        return new Url(articleLikeCommentDomainUrl());
    }

    public static final Url articleTradeUrl() {
        return new Url(articleTradeDomainUrl());
    }

    public static final Url searchUrl() {
        return new Url(searchDomainUrl());
    }

    public static final Url shareArticleUrl() {
        return new Url(shareArticleDomainUrl());
    }

    public static final Url feedbackUrl() {
        return new Url(feedbackDomainUrl());
    }

    public static final Url cssUrl() {
        return new Url(cssDomainUrl());
    }

    public static final Url unbindUrl() {
        return new Url(unbindDomainUrl());
    }

    public static final Url vendorsUrl() {
        return new Url(vendorsDomainUrl());
    }

    public static final Url versionUrl() {
        return new Url(versionDomainUrl());
    }

    public static final Url coverUrl() {
        return new Url(coverDomainUrl());
    }

    public static final Url coverHistoryUrl() {
        return new Url(coverHistoryDomainUrl());
    }

    public static final Url clipItemsUrl() {
        return new Url(clipItemsDomainUrl());
    }

    public static final Url userFeedUrl() {
        return new Url(userFeedDomainUrl());
    }

    public static final Url appClipsUrl() {
        return new Url(appClipsDomainUrl());
    }

    public static final Url appColumns2Url() {
        return new Url(appColumns2DomainUrl());
    }

    /**
     * The contrib wrappers pair one-to-one with the contrib path methods above.
     */
    public static final Url contribListUrl() {
        return new Url(contribListDomainUrl());
    }

    public static final Url contribBymeUrl() {
        return new Url(contribBymeDomainUrl());
    }

    public static final Url contribChangedUrl() {
        return new Url(contribChangedDomainUrl());
    }

    public static final Url contribPostUrl() {
        return new Url(contribPostDomainUrl());
    }

    public static final Url contribUpdateUrl() {
        return new Url(contribUpdateDomainUrl());
    }

    public static final Url myContribLikedUrl() {
        return new Url(myContribLikedDomainUrl());
    }

    public static final Url myLikedUrl() {
        return new Url(myLikedDomainUrl());
    }

    /**
     * Wraps the user/inform path returned by baseArticleCommentInformUrl().
     */
    public static final Url informCommentUrl() {
        return new Url(baseArticleCommentInformUrl());
    }

    public static final Url uploadAudioUrl() {
        return new Url(uploadAudioDomainUrl());
    }

    public static final Url articleResetUrl() {
        return new Url(articleResetDomainUrl());
    }

    public static final Url userMeUrl() {
        return new Url(userMeDomainUrl());
    }

    public static final Url userSignUrl() {
        return new Url(userSignDomainUrl());
    }

    public static final Url viewArticleUrl() {
        return new Url(viewArticleDomainUrl());
    }

    public static final Url appStartupUrl() {
        return new Url(appStartupDomainUrl());
    }

    public static final Url loginCheckUrl() {
        return new Url(loginCheckDomainUrl());
    }

    public static final Url loginLogoutUrl() {
        return new Url(loginLogoutDomainUrl());
    }

    public static final Url clipImagesUrl() {
        return new Url(clipImagesDomainUrl());
    }

    /**
     * The mp wrappers run in the same order as their path methods. mpSetPushUrl and mpStickerUrl
     * appear further down.
     */
    public static final Url mpListUrl() {
        return new Url(mpListDomainUrl());
    }

    public static final Url mpLastUrl() {
        return new Url(mpLastDomainUrl());
    }

    public static final Url mpTextUrl() {
        return new Url(mpTextDomainUrl());
    }

    public static final Url mpImgIdUrl() {
        return new Url(mpImgIdDomainUrl());
    }

    public static final Url mpAudioUrl() {
        return new Url(mpAudioDomainUrl());
    }

    public static final Url mpClearUrl() {
        return new Url(mpClearDomainUrl());
    }

    public static final Url mpDeleteUrl() {
        return new Url(mpDeleteDomainUrl());
    }

    public static final Url mpApplyUrl() {
        return new Url(mpApplyDomainUrl());
    }

    public static final Url mpGroupUrl() {
        return new Url(mpGroupDomainUrl());
    }

    public static final Url mpMembersUrl() {
        return new Url(mpMembersDomainUrl());
    }

    public static final Url mpRemoveUrl() {
        return new Url(mpRemoveDomainUrl());
    }

    /**
     * Wraps the contrib/confirm path. destoryContribUrl below wraps contrib/destroy.
     */
    public static final Url confirmContribUrl() {
        return new Url(confirmContribDomainUrl());
    }

    public static final Url postArticleUrl() {
        return new Url(postArticleDomainUrl());
    }

    public static final Url editTextArticleUrl() {
        return new Url(editTextArticleDomainUrl());
    }

    public static final Url updateArticleUrl() {
        return new Url(updateArticleDomainUrl());
    }


    public static final Url destoryContribUrl() {
        return new Url(destoryContribDomainUrl());
    }

    public static final Url portalAppsUrl() {
        return new Url(portalAppsDomainUrl());
    }

    public static final Url portalAllUrl() {
        return new Url(portalAllDomainUrl());
    }

    public static final Url appSearchUrl() {
        return new Url(appSearchDomainUrl());
    }

    public static final Url shareAppTextUrl() {
        return new Url(shareAppTextDomainUrl());
    }

    /**
     * Named comment2meUrl, but it wraps the user/commentsToMe path from comments2meDomainUrl().
     */
    public static final Url comment2meUrl() {
        return new Url(comments2meDomainUrl());
    }

    public static final Url messages2meUrl() {
        return new Url(messages2meDomainUrl());
    }

    public static final Url userCommentsUrl() {
        return new Url(userCommentsDomainUrl());
    }

    public static final Url userUpdateUrl() {
        return new Url(userUpdateDomainUrl());
    }

    public static final Url logUrl() {
        return new Url(logDomainUrl());
    }

    /**
     * From here the wrappers call the path methods through the class name. That resolves to the
     * same static methods as the unqualified calls above.
     */
    public static final Url appResUrl() {
        return new Url(ZhiyueUrl.appResDomainUrl());
    }

    public static final Url contribActivityUrl() {
        return new Url(ZhiyueUrl.contribActivityDomainUrl());
    }

    public static final Url contribMarkReadUrl() {
        return new Url(ZhiyueUrl.contribMarkReadDomainUrl());
    }

    public static final Url contribBlockUrl() {
        return new Url(ZhiyueUrl.contribBlockDomainUrl());
    }

    public static final Url contribRemoveBlockUrl() {
        return new Url(ZhiyueUrl.contribRemoveBlockDomainUrl());
    }

    public static final Url contribListBlockUrl() {
        return new Url(ZhiyueUrl.contribListBlockDomainUrl());
    }

    public static final Url contribListMarkReadUrl() {
        return new Url(ZhiyueUrl.contribListMarkReadDomainUrl());
    }

    public static final Url appCountsUrl() {
        return new Url(ZhiyueUrl.appCountsDomainUrl());
    }

    public static final Url userInfoUrl() {
        return new Url(ZhiyueUrl.userInfoDomainUrl());
    }

    public static final Url userUpdateDescUrl() {
        return new Url(ZhiyueUrl.userUpdateDescDomainUrl());
    }

    public static final Url userSetAddrUrl() {
        return new Url(ZhiyueUrl.userSetAddrDomainUrl());
    }

    public static final Url userLikesUrl() {
        return new Url(ZhiyueUrl.userLikesDomainUrl());
    }

    public static final Url userCommentArticlesUrl() {
        return new Url(ZhiyueUrl.userCommentArticlesDomainUrl());
    }

    public static final Url userPostsUrl() {
        return new Url(ZhiyueUrl.userPostsDomainUrl());
    }

    public static final Url contribByUserUrl() {
        return new Url(ZhiyueUrl.contribByUserDomainUrl());
    }

    public static final Url tokenUrl() {
        return new Url(ZhiyueUrl.tokenDomainUrl());
    }

    public static final Url discoverUsersUrl() {
        return new Url(ZhiyueUrl.discoverUsersDomainUrl());
    }

    public static final Url discoverGroupsUrl() {
        return new Url(ZhiyueUrl.discoverGroupsDomainUrl());
    }

    public static final Url saveSettingUrl() {
        return new Url(ZhiyueUrl.saveSettingDomainUrl());
    }

    public static final Url userClickUrl() {
        return new Url(ZhiyueUrl.userClickDomainUrl());
    }

    public static final Url userBindUrl() {
        return new Url(ZhiyueUrl.userBindDomainUrl());
    }

    /**
     * Wraps mpStrickerDomainUrl(), the mp/sticker path.
     */
    public static final Url mpStickerUrl() {
        return new Url(ZhiyueUrl.mpStrickerDomainUrl());
    }

    public static final Url userShowUrl() {
        return new Url(ZhiyueUrl.userShowDomainUrl());
    }

    public static final Url memberDeviceUrl() {
        return new Url(ZhiyueUrl.memberDeviceDomainUrl());
    }

    public static final Url memberSndSmsUrl() {
        return new Url(ZhiyueUrl.memberSndSmsDomainUrl());
    }

    public static final Url memberVerifyUrl() {
        return new Url(ZhiyueUrl.memberVerifyDomainUrl());
    }

    public static final Url memberSndPwdUrl() {
        return new Url(ZhiyueUrl.memberSndPwdDomainUrl());
    }


    public static final Url memberChgPwdUrl() {
        return new Url(ZhiyueUrl.memberChgPwdDomainUrl());
    }


    public static final Url memberCreateUrl() {
        return new Url(ZhiyueUrl.memberCreateDomainUrl());
    }

    public static final Url memberBindUrl() {
        return new Url(ZhiyueUrl.memberBindDomainUrl());
    }

    public static final Url memberConfirmUrl() {
        return new Url(ZhiyueUrl.memberConfirmDomainUrl());
    }

    public static final Url memberCheckUrl() {
        return new Url(ZhiyueUrl.memberCheckDomainUrl());
    }

    public static final Url memberInfoUrl() {
        return new Url(ZhiyueUrl.memberInfoDomainUrl());
    }

    public static final Url mpSetPushUrl() {
        return new Url(ZhiyueUrl.mpSetPushDomainUrl());
    }

    /**
     * Wraps app/cols, which is distinct from the app/navi path wrapped by appColumns2Url.
     */
    public static final Url appColsUrl() {
        return new Url(appColsDomainUrl());
    }

    /**
     * Shares its name with the static field it reads. Inside the method the bare name hostQueryUrl
     * refers to that field, so whatever value the field holds at call time is wrapped unchanged.
     */
    @SuppressWarnings("static-access")
    public static final Url hostQueryUrl() {
        return new Url(hostQueryUrl);
    }


    public static final Url userMessagesUrl() {
        return new Url(userMessagesDomainUrl());
    }

    public static final Url userRemoveCommentUrl() {
        return new Url(userRemoveCommentDomainUrl());
    }

    public static final Url userRemoveItemUrl() {
        return new Url(userRemoveItemDomainUrl());
    }

    public static final Url userContactUrl() {
        return new Url(userContactDomainUrl());
    }

    public static final Url userSaveContactUrl() {
        return new Url(userSaveContactDomainUrl());
    }

    /**
     * The order wrappers follow the order of their path methods. The delivery, like, member and
     * payment wrappers come further down.
     */
    public static final Url orderTypesUrl() {
        return new Url(orderTypesDomainUrl());
    }

    public static final Url orderDefaultsUrl() {
        return new Url(orderDefaultsDomainUrl());
    }

    public static final Url orderItemsUrl() {
        return new Url(orderItemsDomainUrl());
    }

    public static final Url orderCreateUrl() {
        return new Url(orderCreateDomainUrl());
    }

    public static final Url orderSimpleUrl() {
        return new Url(orderSimpleDomainUrl());
    }

    public static final Url orderItemUrl() {
        return new Url(orderItemDomainUrl());
    }

    public static final Url orderPlaceUrl() {
        return new Url(orderPlaceDomainUrl());
    }

    public static final Url orderConfirmUrl() {
        return new Url(orderConfirmDomainUrl());
    }

    public static final Url orderOrderUrl() {
        return new Url(orderOrderDomainUrl());
    }

    public static final Url orderOrdersUrl() {
        return new Url(orderOrdersDomainUrl());
    }

    public static final Url orderUpdateUrl() {
        return new Url(orderUpdateDomainUrl());
    }

    public static final Url orderUpdateSimpleUrl() {
        return new Url(orderUpdateSimpleDomainUrl());
    }

    public static final Url orderRemoveItemUrl() {
        return new Url(orderRemoveItemDomainUrl());
    }

    public static final Url orderPostUrl() {
        return new Url(orderPostDomainUrl());
    }

    public static final Url orderCreateProductUrl() {
        return new Url(orderCreateProductDomainUrl());
    }

    /**
     * productOnlineUrl below wraps productOnlineDomainUrl(), which returns the product/offline
     * path.
     */
    public static final Url productRemoveUrl() {
        return new Url(productRemoveDomainUrl());
    }

    public static final Url productPinUrl() {
        return new Url(productPinDomainUrl());
    }

    public static final Url productOnlineUrl() {
        return new Url(productOnlineDomainUrl());
    }

    public static final Url productListUrl() {
        return new Url(productListDomainUrl());
    }

    public static final Url productListClipsUrl() {
        return new Url(productListClipsDomainUrl());
    }

    public static final Url productApplyClipUrl() {
        return new Url(productApplyClipDomainUrl());
    }

    public static final Url productClipsUrl() {
        return new Url(productClipsDomainUrl());
    }

    public static final Url productInfoUrl() {
        return new Url(productInfoDomainUrl());
    }


    public static final Url productRequestNoticeUrl() {
        return new Url(productRequestNoticeDomainUrl());
    }


    public static final Url productReceiveNoticeUrl() {
        return new Url(productReceiveNoticeDomainUrl());
    }

    public static final Url productRecommendUrl() {
        return new Url(productRecommendDomainUrl());
    }

    /**
     * Delivery get and set wrappers map to order/getDelivery and order/setDelivery respectively.
     */
    public static final Url orderDeliveryGetUrl() {
        return new Url(ZhiyueUrl.orderDeliveryGetDomainUrl());
    }

    public static final Url orderDeliverySetUrl() {
        return new Url(ZhiyueUrl.orderDeliverySetDomainUrl());
    }

    public static final Url orderShopsUrl() {
        return new Url(ZhiyueUrl.orderShopsDomainUrl());
    }

    public static final Url orderLikeUrl() {
        return new Url(ZhiyueUrl.orderLikeDomainUrl());
    }

    public static final Url orderUnlikeUrl() {
        return new Url(ZhiyueUrl.orderUnlikeDomainUrl());
    }

    public static final Url orderLikedUrl() {
        return new Url(ZhiyueUrl.orderLikedDomainUrl());
    }

    public static final Url orderStatusUrl() {
        return new Url(ZhiyueUrl.orderStatusDomainUrl());
    }

    public static final Url orderOpenMemberUrl() {
        return new Url(ZhiyueUrl.orderOpenMemberDomainUrl());
    }

    public static final Url orderJoinMemberUrl() {
        return new Url(ZhiyueUrl.orderJoinMemberDomainUrl());
    }

    public static final Url orderRemoveMemberUrl() {
        return new Url(ZhiyueUrl.orderRemoveMemberDomainUrl());
    }

    public static final Url orderMembersUrl() {
        return new Url(ZhiyueUrl.orderMembersDomainUrl());
    }

    public static final Url smsCheckUrl() {
        return new Url(ZhiyueUrl.smsCheckDomainUrl());
    }

    public static final Url myMembersUrl() {
        return new Url(ZhiyueUrl.myMembersDomainUrl());
    }

    public static final Url orderMemberStatusUrl() {
        return new Url(ZhiyueUrl.orderMemberStatusDomainUrl());
    }

    public static final Url orderMessageUrl() {
        return new Url(ZhiyueUrl.orderMessageDomainUrl());
    }

    public static final Url appPayUrl() {
        return new Url(ZhiyueUrl.appPayDomainUrl());
    }

    public static final Url orderGetPayParamsUrl() {
        return new Url(ZhiyueUrl.orderGetPayParamsDomainUrl());
    }

    public static final Url orderPayResultUrl() {
        return new Url(ZhiyueUrl.orderPayResultDomainUrl());
    }

    /**
     * Refund wrappers, one per refund path.
     */
    public static final Url refundApplyUrl() {
        return new Url(ZhiyueUrl.refundApplyDomainUrl());
    }

    public static final Url refundConfirmUrl() {
        return new Url(ZhiyueUrl.refundConfirmDomainUrl());
    }

    public static final Url refundDenyUrl() {
        return new Url(ZhiyueUrl.refundDenyDomainUrl());
    }

    public static final Url refundComplainUrl() {
        return new Url(ZhiyueUrl.refundComplainDomainUrl());
    }

    public static final Url orderCancelUrl() {
        return new Url(ZhiyueUrl.orderCancelDomainUrl());
    }

    public static final Url orderFinishUrl() {
        return new Url(ZhiyueUrl.orderFinishDomainUrl());
    }

    /**
     * The cancel-reason and review wrappers omit the Url suffix but work like every other wrapper:
     * one new Url per call.
     */
    public static final Url getCancelReasons() {
        return new Url(ZhiyueUrl.cancelReasonsDomainUrl());
    }

    public static final Url addReview() {
        return new Url(ZhiyueUrl.addReviewDomainUrl());
    }

    public static final Url getReviews() {
        return new Url(ZhiyueUrl.getReviewsDomainUrl());
    }

    public static final Url removeReview() {
        return new Url(ZhiyueUrl.removeReviewDomainUrl());
    }

    public static final Url accountInfoUrl() {
        return new Url(ZhiyueUrl.accountInfoDomainUrl());
    }

    public static final Url accountSetUrl() {
        return new Url(ZhiyueUrl.accountSetDomainUrl());
    }

    public static final Url accountSmsUrl() {
        return new Url(ZhiyueUrl.accountSmsDomainUrl());
    }

    public static final Url withdrawApplyUrl() {
        return new Url(ZhiyueUrl.withdrawApplyDomainUrl());
    }

    public static final Url withdrawListUrl() {
        return new Url(ZhiyueUrl.withdrawListDomainUrl());
    }

    public static final Url withdrawBanksUrl() {
        return new Url(ZhiyueUrl.withdrawBanksDomainUrl());
    }

    public static final Url orderSetOnlinePayUrl() {
        return new Url(ZhiyueUrl.orderSetOnlinePayDomainUrl());
    }

    public static final Url orderSetCashPayUrl() {
        return new Url(ZhiyueUrl.orderSetCashPayDomainUrl());
    }

    /**
     * sp wrappers, one per sp path.
     */
    public static final Url spCatsUrl() {
        return new Url(ZhiyueUrl.spCatsDomainUrl());
    }

    public static final Url spListUrl() {
        return new Url(ZhiyueUrl.spListDomainUrl());
    }

    public static final Url spTimesUrl() {
        return new Url(ZhiyueUrl.spTimesDomainUrl());
    }

    public static final Url spLikeUrl() {
        return new Url(ZhiyueUrl.spLikeDomainUrl());
    }

    public static final Url spUnlikeUrl() {
        return new Url(ZhiyueUrl.spUnlikeDomainUrl());
    }

    public static final Url spLikedUrl() {
        return new Url(ZhiyueUrl.spLikedDomainUrl());
    }

    public static final Url spStatusUrl() {
        return new Url(ZhiyueUrl.spStatusDomainUrl());
    }

    public static final Url orderUseUrl() {
        return new Url(ZhiyueUrl.orderUseDomainUrl());
    }

    public static final Url portalRegionsUrl() {
        return new Url(ZhiyueUrl.portalRegionsDomainUrl());
    }

    public static final Url portalSetRegionUrl() {
        return new Url(ZhiyueUrl.portalSetRegionDomainUrl());
    }

    public static final Url portalStartupUrl() {
        return new Url(ZhiyueUrl.portalStartupDomainUrl());
    }

    /**
     * Coupon wrappers, one per coupon path.
     */
    public static final Url couponAddUrl() {
        return new Url(ZhiyueUrl.couponAddDomainUrl());
    }

    public static final Url couponMyUrl() {
        return new Url(ZhiyueUrl.couponMyDomainUrl());
    }

    public static final Url couponEditUrl() {
        return new Url(ZhiyueUrl.couponEditDomainUrl());
    }

    public static final Url couponRemoveUrl() {
        return new Url(ZhiyueUrl.couponRemoveDomainUrl());
    }

    public static final Url couponShopUrl() {
        return new Url(ZhiyueUrl.couponShopDomainUrl());
    }

    public static final Url couponGetUrl() {
        return new Url(ZhiyueUrl.couponGetDomainUrl());
    }

    public static final Url couponInstUrl() {
        return new Url(ZhiyueUrl.couponInstDomainUrl());
    }

    public static final Url couponUseUrl() {
        return new Url(ZhiyueUrl.couponUseDomainUrl());
    }

    public static final Url couponRemoveInstUrl() {
        return new Url(ZhiyueUrl.couponRemoveInstDomainUrl());
    }

    public static final Url couponUsersUrl() {
        return new Url(ZhiyueUrl.couponUsersDomainUrl());
    }

    public static final Url couponClipUrl() {
        return new Url(ZhiyueUrl.couponClipDomainUrl());
    }

    public static final Url couponInfoUrl() {
        return new Url(ZhiyueUrl.couponInfoDomainUrl());
    }

    public static final Url couponUpdateParamUrl() {
        return new Url(ZhiyueUrl.couponUpdateParamDomainUrl());
    }

    public static final Url traceSmsUrl() {
        return new Url(ZhiyueUrl.traceSmsDomainUrl());
    }

    public static final Url uploadQiniuUrl() {
        return new Url(ZhiyueUrl.uploadQiniuDomainUrl());
    }


    /**
     * Calls its path method without the class prefix, unlike its neighbours. It resolves to the
     * same static method.
     */
    public static final Url uploadRotateUrl() {
        return new Url(uploadRotateDomainUrl());
    }

    public static final Url scoreRulesUrl() {
        return new Url(ZhiyueUrl.scoreRulesDomainUrl());
    }

    public static final Url adUrl() {
        return new Url(ZhiyueUrl.adDomainUrl());
    }

    public static final Url issueUrl() {
        return new Url(ZhiyueUrl.issueDomainUrl());
    }

    public static final Url productClipUrl() {
        return new Url(ZhiyueUrl.productClipDomainUrl());
    }

    public static final Url appStreetUrl() {
        return new Url(ZhiyueUrl.appStreetDomainUrl());
    }

    /**
     * Unlike the fixed wrappers above, the methods below build addresses from caller-supplied
     * values. This one takes no parameter and wraps the push path.
     */
    public static Url genPushUrl() {
        return new Url(basePushUrl());
    }

    /**
     * Delegates to the String form, so the Url and String variants share one construction.
     */
    public static Url genAudioUrl(String audioId) {
        return new Url(genAudioUrl0(audioId));
    }

    public static String genAudioUrl0(String audioId) {
        // Puts audioId as the first query parameter and fixes type=mp3 as the second. Example: id
        // a1 gives baseAudioUrl() followed by ?audioId=a1&type=mp3. The id is concatenated as
        // given, so a null id appears as the text null.
        return baseAudioUrl() + "?audioId=" + audioId + "&type=mp3";
    }

    public static Url genArticleDetailFromId(String articleId) {
        // Delegates to the String form below and wraps its result.
        return new Url(genArticleDetailUrl0FromId0(articleId));
    }

    public static String genArticleDetailUrl0FromId0(String articleId) {
        // Example: id 42 gives the article/body path followed by ?articleId=42&type=articleId.
        return baseArticleDetailUrl() + "?articleId=" + articleId + "&type=articleId";
    }

    // Image ids containing "@" are served by the native image host, all others by the image CDN.
    public static String genImageUrl0(String imageId, int width, int height) {
        // With a size, @ ids get a path-style size segment and all other ids get a query-style
        // resize directive. Example: id abc, width 200, height 100 gives qnBaseImgUrl() then
        // abc?imageView2/2/w/200/h/100. Id x@y gives nativeImgUrl() then x@y/200x100. A null id
        // fails the check, takes the CDN branch and is written as the text null.
        return imageId != null && imageId.contains("@") ? nativeImgUrl() + imageId + "/" + width + "x" + height
                : qnBaseImgUrl() + imageId + "?imageView2/2/w/" + width + "/h/" + height;
    }

    public static String genImageUrl0(String imageId) {
        // Without a size, @ ids get a /0 segment, while other ids are appended to the CDN base
        // with no query at all. A null id again takes the CDN branch.
        return imageId != null && imageId.contains("@") ? nativeImgUrl() + imageId + "/0" : qnBaseImgUrl() + imageId;
    }

    public static String genAppColumnUrl(String clipId) {
        // Appends the clip id directly after ext/. No separator, encoding or query is added.
        return extUrl() + clipId;
    }

    // Returns the path of the url (from the first '/' after the scheme prefix up to the query), or "" if there is none.
    public static String getUri(String url) {
        // Both guards must pass before any indexing: the isNotBlank check and a length of more
        // than seven characters. Anything that fails either one falls through to the empty result.
        if (StringUtils.isNotBlank(url) && url.length() > MIN_URL_LENGTH) {
            // The search starts past the scheme prefix so the two slashes after the colon are
            // skipped, and it finds the slash that ends the host. Example: an https string with
            // host h and tail /x?y (13 characters) is searched from index 8 and has its slash at
            // 9. Any other prefix is treated like http, with a seven-character skip.
            int begin = url.indexOf("/", url.startsWith("https://") ? MIN_URL_LENGTH + 1 : MIN_URL_LENGTH);
            // When no slash follows the host, as with a scheme and bare host only, nothing is
            // extracted and the method returns empty.
            if (begin != -1 && begin < url.length()) {
                // Any query is cut off at the first ? after the path start. A # fragment is not
                // searched for, so without a ? the fragment stays in the result.
                int end = url.indexOf("?", begin);
                if (end == -1) {
                    end = url.length();
                }
                // Continuing the example, the ? sits at index 11, so substring(9, 11) returns /x.
                return url.substring(begin, end);
            }
        }
        // Returned for blank or short input and for addresses with no path slash. It is never
        // null.
        return "";
    }

    public static String getSnsLoginUrl(String target, String appId, String deviceId) {
        // Appends the target right after auth/connect/. The device id goes in as uid and the app
        // id as app, in that order, concatenated as given with no null check.
        return snsLoginBaseUrl() + target + "?uid=" + deviceId + "&app=" + appId;
    }

    public static String getStickerUrl(Sticker sticker) {
        // Builds stickerUrlBase(), then the id, a slash and the icon. The sticker must be non-null
        // because both getters are called on it, and a null id or icon appears as the text null.
        return stickerUrlBase() + sticker.getId() + "/" + sticker.getIcon();
    }

    /**
     * Immutable holder for one address string. It does no parsing or checking, so whatever string
     * a factory method produced is stored exactly as given.
     */
    public static class Url {

        /**
         * Package-private and final: assigned once in the constructor and readable in this package
         * directly or through getUrl1().
         */
        final String url1;

        public Url(String url1) {
            // Stores the reference as given, with no null or format check.
            this.url1 = url1;
        }

        public String getUrl1() {
            // Returns the stored string unchanged. The class never rebuilds it from the host
            // fields.
            return url1;
        }
    }


}
