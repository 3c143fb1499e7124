/*
 * Converts server article and contribution objects into the app's Article model. The first make
 * parses HTML bodies with HtmlParserImpl. It also fills cover-image dimensions, picks a video
 * hint, shortens notes and raises the comment count to match the comments actually delivered. The
 * second make builds a text-with-images Article from a ContribItem using fixed flags. The
 * transform methods map comment objects one to one. Both make methods return null for null input.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.VideoBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleCommonTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlDocumentReader;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.NodeList;

public class ArticleBuilder {
	private static final String TAG = "ArticleBuilder";
	/**
	 * Longer notes are cut to this many characters and given a trailing "...", so a 200-character
	 * note becomes 145 characters plus the ellipsis.
	 */
	private static final int MAX_NOTE_LENGTH = 145;

	/**
	 * Parser exceptions propagate; the callers in CardMetaBuilder catch them and skip the item.
	 * The image map is filled before parsing, so extractVideoInfo and the final cover-image check
	 * both see entries derived from imgDim.
	 */
	public static Article make(ArticleBvo articleDetail, ArticleAbstractTransform articleAbstractTransform,
							   HtmlParserImpl htmlParserImpl, final int maxArticleImageWidthPixels) throws Exception {
		Article article = null;
		// Types above 2 are not turned into articles, so the method returns null for them.
		if (articleDetail != null && articleDetail.getType() <= 2) {
			VoSource source = articleDetail.getSource();
			String sourceName = source == null ? "" : source.getName();

			// Server times are in seconds and are multiplied by 1000 into milliseconds, e.g.
			// 1500000000 becomes 1500000000000.
			article = new Article
					(articleDetail.getId(), articleDetail.getItemId(), articleDetail.getTitle(),
							articleDetail.getArticleTime() * 1000l, articleDetail.getUpdateTime() * 1000l,
							articleDetail.getUrl(),
							articleDetail.getShareText(), sourceName, articleDetail.getImageId(),
							articleDetail.getShowType(), articleDetail.getCuttURL(),
							articleDetail.getType(),
							articleDetail.getHref(),
							articleDetail.getShare(),
							articleDetail.getCmtAble(),
							articleDetail.getLikeAble(),
							articleDetail.getAction(), articleDetail.getCat(),
							articleDetail.getEntity(),
							articleDetail.getPin(), articleDetail.getSellItem(),
							articleDetail.getCreator(),articleDetail.getDirect(),
							articleDetail.getOrgUrl(),articleDetail.getClipId(),
							articleDetail.getAd(),articleDetail.getClosed());

			article.setRelated(articleDetail.getRelated());

			if (articleDetail.getCreator() != null)
				article.setCreater(articleDetail.getCreator().getUserId());

			HashMap<String, ImageInfo> images;
			List<ImageInfo> imageInfos = articleDetail.getImages();
			if (imageInfos != null) {
				// The map is keyed by image id, so a later duplicate id overwrites an earlier
				// entry. Doubling the capacity keeps the default 0.75 load factor from being
				// reached for this many entries.
				images = new HashMap<String, ImageInfo>(imageInfos.size() * 2);
				for (ImageInfo info : imageInfos)
					images.put(info.getImageId(), info);
			} else {
				images = new HashMap<String, ImageInfo>(0);
			}

			String contentstr = articleDetail.getContent();
			// This adds a width/height entry for the cover image only when the server list lacks
			// one; see loadImageInfoFromDim.
			if (StringUtils.isNotBlank(article.getImageId()))
				loadImageInfoFromDim(images, article.getImageId(), articleDetail);

			ArticleContent.Type type = ArticleContent.getType(articleDetail.getType());
			if (type == ArticleContent.Type.HTML) {
				if (StringUtils.isNotBlank(contentstr)) {
					HtmlDocumentReader htmlDocumentReader = htmlParserImpl.build(contentstr);
					String summary = null;
					NodeList divNodeList = htmlDocumentReader.getNodeList();
					if (divNodeList != null) {
						htmlParserImpl.setContentId(divNodeList);
						// A summary is produced only when a transform is passed, which the callers
						// do only when a summary is requested.
						if (articleAbstractTransform != null)
							summary = articleAbstractTransform.transform(divNodeList);
					}

					// 提取视频信息
					VideoHint videoHint = extractVideoInfo(articleDetail, htmlParserImpl, images,
							htmlDocumentReader, maxArticleImageWidthPixels);
					String content = htmlParserImpl.documentToHtmlString(htmlDocumentReader.getDocument());
					// When the configured domain differs from the native one, every occurrence of
					// the native domain in the rendered HTML is rewritten to the configured
					// domain.
					if (!ZhiyueUrl.nativeDomain().equals(ZhiyueUrl.domain()))
						content = content.replace(ZhiyueUrl.nativeDomain(), ZhiyueUrl.domain());

					// The stored length and raw text come from the original content string, while
					// the rendered HTML carries the parser changes and the domain rewrite.
					article.setContent(new ArticleContent(contentstr.length(), type, contentstr, summary,
							images, content, imageInfos));
					// The reader is closed only after its document has been serialized above.
					htmlDocumentReader.close();

					//文章视频图
					if (videoHint != null) {
						// The hint is attached only when the detail also lists videos and the
						// article has a non-blank cover image id; otherwise it is dropped.
						List<VideoBvo> videoBvoList = articleDetail.getVideos();
						if(videoBvoList != null && !videoBvoList.isEmpty()){
							String articleImageId=article.getImageId();
							if(StringUtils.isNotBlank(articleImageId)){
								article.getContent().setVideoHint(videoHint);
							}
						}
					}
				} else {
					// Blank HTML still gets a content object with zero length and empty strings,
					// so the article content is never left unset.
					article.setContent(new ArticleContent(0, type, "", "", images, "", imageInfos));
				}
			} else {
				// Non-HTML types are split into paragraphs, and the length counts as 0 for a null
				// content string.
				List<Paragraph> paras = ArticleCommonTransform.split(contentstr);
				String summary = null;
				if (articleAbstractTransform != null)
					summary = articleAbstractTransform.transform(paras);
				article.setContent(new ArticleContent(contentstr == null ? 0 : contentstr.length(), type, contentstr, summary,
						images, paras, imageInfos));
			}

			ArticleStatBvo statBvo = articleDetail.getStat();
			// A missing stat block becomes a default ArticleStatBvo, so the counts below can be
			// read without null checks.
			if (statBvo == null)
				statBvo = new ArticleStatBvo();
			ArticleStat stat = new ArticleStat(statBvo.getViews(), statBvo.getLikes(),
					statBvo.getShares(), statBvo.getComments());

			String note = articleDetail.getNote();
			if (StringUtils.isNotBlank(note)) {
				UserInfo info = articleDetail.getNoteUser();
				// A note is kept only when its author info is present; without it the article has
				// no note.
				if (info != null) {
					if (note.length() > MAX_NOTE_LENGTH)
						note = note.substring(0, MAX_NOTE_LENGTH) + "...";
					article.setNote(new ArticleNote(note, info.getName(), info.getAvatar()));
				}
			}

			// Read and commented become true for any positive value; the like value is passed
			// through unchanged.
			UserStat userStat = new UserStat(articleDetail.getLike(), articleDetail.getRead() > 0,
					articleDetail.getCommented() > 0);

			article.setUserStat(userStat);

			List<CommentBvo> comments = articleDetail.getComments();

			if (comments != null) {
				// The total comment count is raised to at least the number of delivered comments,
				// e.g. a stat of 3 with 5 comments becomes 5. It is never lowered.
				List<ArticleComment> commentList = transform(comments);
				article.setComment(commentList);
				// 修正总评论数量
				if (stat.getCommentCount() < commentList.size())
					stat.setCommentCount(commentList.size());
			}

			article.setStat(stat);
			// A cover image id with no entry in the image map, coming neither from the server list
			// nor from imgDim, is cleared to an empty string.
			if (StringUtils.isNotBlank(article.getImageId())
					&& images.get(article.getImageId()) == null) {
				Log.d(TAG, "reset article title image");
				Log.d(TAG, "article id = " + article.getId());
				Log.d(TAG, "cover image id = " + article.getImageId());
				article.setImageId("");
			}

			List<VoUserMe> useres = articleDetail.getUsers();
			if (useres != null && useres.size() > 0) {
				// Users are keyed by user id; a repeated id keeps the last one.
				HashMap<String, User> usersMap = new HashMap<String, User>(useres.size());
				for (VoUserMe voUserMe : useres) {
					User user = new User(voUserMe);
					usersMap.put(voUserMe.getUserId(), user);
				}
				article.setUsers(usersMap);
			}
		}

		return article;
	}

	/**
	 * Uses fixed defaults: sharing, commenting and liking are enabled, there is no source name,
	 * and the share url also serves as the preview url. Content is always RAW_WITH_IMAGE with an
	 * empty summary, and the note is null.
	 */
	public static Article make(ContribItem contrib) {
		Article article = null;
		if (contrib != null) {
			ContribContent content = contrib.getContent();
			String previewUrl = contrib.getShareUrl();
			String shareUrl = contrib.getShareUrl();
			String shareText = contrib.getShareText();
			String sourceName = "";
			String imageId = contrib.getContent().getImageId();
			int showType = 0;
			int href = 0;
			int share = 1;
			int cmtAble = 1;
			int likeAble = 1;
			int action = 0;
			String title = contrib.getTitle();
			// A blank title is replaced with the creator name followed by a fixed suffix.
			if (StringUtils.isBlank(title))
				title = contrib.getCreaterName() + " 的发帖";
			// Create and update times are passed as given, without the seconds-to-milliseconds
			// conversion used for ArticleBvo.
			article = new Article
					(
							contrib.getId(), contrib.getItemId(), title, contrib.getCreateTime(),
							contrib.getUpdateTime(), previewUrl, shareText, sourceName, imageId,
							showType, shareUrl, contrib.getType(), href, share, cmtAble, likeAble,
							action, 0, null, contrib.isPin() ? 1 : 0, null, null,
							0, "", "", null, 0);

			UserStat userStat = contrib.getUserStat();
			article.setUserStat(userStat);
			article.setCreater(contrib.getCreater());

			String summary = content.getSummary();
			List<Paragraph> paragraphList = ArticleCommonTransform.split(summary);
			List<ImageInfo> imageInfos = contrib.getContent().getImageInfos();

			if (imageInfos == null) {
				imageInfos = new ArrayList<ImageInfo>(0);
			}
			HashMap<String, ImageInfo> images;
			if (imageInfos.size() > 0) {
				images = new HashMap<String, ImageInfo>(imageInfos.size());
				// Each image is appended as its own paragraph after the summary paragraphs, so
				// images follow the text in list order.
				for (ImageInfo info : imageInfos) {
					paragraphList.add(new Paragraph().add(info));
					images.put(info.getImageId(), info);
				}
			}else{
				images = new HashMap<String, ImageInfo>(0);
			}
			ArticleContent articleContent = new ArticleContent
					(
							summary == null ? 0 : summary.length(),
							ArticleContent.Type.RAW_WITH_IMAGE,
							summary, "", images, paragraphList, imageInfos);

			article.setContent(articleContent);
			ArticleStat stat = contrib.getStat();
			article.setStat(stat);

			article.setNote(null);

			List<ArticleComment> comments = contrib.getComments();
			article.setComment(comments);

		}
		return article;
	}

	/**
	 * Keeps the order and size of the input list; a null list throws.
	 */
	public static List<ArticleComment> transform(List<CommentBvo> articleComment) {
		List<ArticleComment> articleComments = new ArrayList<ArticleComment>(articleComment.size());
		for (CommentBvo comment : articleComment) {
			articleComments.add(transform(comment));
		}
		return articleComments;
	}

	public static ArticleComment transform(CommentBvo comment) {
		// The comment create time is converted from seconds to milliseconds.
		return new ArticleComment(comment.getId(), comment.getUserId(),
				comment.getName(), comment.getImage(), comment.getText(), comment.getSource(),
				comment.getCreateTime() * 1000l, comment.getType(), comment.getSeconds(),
				comment.getBlocked(), comment.getPin(),
				comment.getQuote(), comment.getFloor(), comment.getImages(),
				comment.getUserLevel(),comment.getLikes(),comment.getLiked(),comment.getHot());
	}

	// 从ImageDim补全图像详细信息
	private static void loadImageInfoFromDim(HashMap<String, ImageInfo> imgMaps, String imageId,
											 ArticleBvo articleDetail) {
		// Does nothing when the id is blank, is already mapped, or the article has no dimension
		// string.
		if (StringUtils.isBlank(imageId))
			return;

		ImageInfo imageInfo = imgMaps.get(imageId);
		if (imageInfo != null)
			return;

		String imgDim = articleDetail.getImgDim();
		if (imgDim == null)
			return;

		// The dimension string must split on "x" into exactly two parts. For example, "640x480"
		// gives width 640 and height 480, while "640" or "640x480x2" is ignored.
		String[] wh = imgDim.split("x");
		if (wh == null || wh.length != 2)
			return;

		imageInfo = new ImageInfo();

		// A non-numeric part throws before the put and is swallowed, so no entry is added for that
		// id.
		try {
			imageInfo.setWidth(Integer.parseInt(wh[0]));
			imageInfo.setHeight(Integer.parseInt(wh[1]));
			imageInfo.setImageId(imageId);
			imgMaps.put(imageId, imageInfo);
		} catch (Exception e) {
		}
	}

	// 提取视频信息
	private static VideoHint extractVideoInfo(ArticleBvo articleDetail, HtmlParserImpl htmlParserImpl,
											  HashMap<String, ImageInfo> images,
											  HtmlDocumentReader htmlDocumentReader,
											  final int maxArticleImageWidthPixels) {
		// Returns null when the parser gives no list; otherwise it returns the best hint among
		// those found.
		List<VideoHint> videoHintList = htmlParserImpl.extractVideoImage(htmlDocumentReader,
				images, maxArticleImageWidthPixels);
		return videoHintList == null ? null : getBestVideoHint(videoHintList,
				articleDetail.getImageId());
	}

	/**
	 * Skips invalid hints. Returns the first valid hint whose image id matches the cover id
	 * ignoring case, else the first valid hint, else null. With a blank cover id, the first valid
	 * hint wins.
	 */
	private static VideoHint getBestVideoHint(List<VideoHint> videoHintList, String imageId) {
		VideoHint firstVideoHint = null;

		for (VideoHint videoHint : videoHintList) {
			if (!videoHint.isValid())
				continue;

			if (firstVideoHint == null)
				firstVideoHint = videoHint;

			if (StringUtils.isNotBlank(imageId)
					&& videoHint.getImageId().equalsIgnoreCase(imageId)) {
				return videoHint;
			}
		}

		return firstVideoHint;
	}
}
