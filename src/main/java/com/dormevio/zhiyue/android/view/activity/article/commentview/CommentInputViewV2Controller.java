/*
 * Connects a comment input view to image attachment and upload. An image upload controller manages
 * the take and pick picture buttons and the thumbnail list, and it updates a count badge whenever
 * its images change. Pressing post checks the input, turns the text, images and current reply
 * target into a draft, and hands it to a background uploader task. That task first uploads the
 * images and then posts the comment. The host must forward activity results here so picked or
 * taken pictures reach the image controller. The shared reply target goes back to the default
 * after each post attempt and whenever the input is cleared.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.ImageUploadController;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.util.List;

import org.apache.http.HttpException;

public class CommentInputViewV2Controller extends CommentInputViewController {

	/**
	 * Request codes for picking and taking pictures; onActivityResult only acts on these two
	 * values.
	 */
	int PEEK_PICTURE_FLAG;
	int TAKE_PICTURE_FLAG;

	ImageUploadController imageUploadController;

	public CommentInputViewV2Controller(final ZhiyueActivity activity,
			final CommentInputViewV2 commentInputView,
			int LOGIN_FOR_COMMENT_FLAG, boolean closeOnBlur,
			ReplyMeta _defaultReplyMeta, int TAKE_PICTURE_FLAG,
			int PEEK_PICTURE_FLAG, String commentType) {

		super(commentInputView, LOGIN_FOR_COMMENT_FLAG, closeOnBlur,
				_defaultReplyMeta, commentType);

		this.TAKE_PICTURE_FLAG = TAKE_PICTURE_FLAG;
		this.PEEK_PICTURE_FLAG = PEEK_PICTURE_FLAG;

		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity
				.getApplication();
		// The image controller owns the attached images for this input, and every other method
		// here reads or clears them through it.
		this.imageUploadController = new ImageUploadController(
				activity, zhiyueApplication.getSystemManager(),
				zhiyueApplication.createScopedImageFetcher(),
				commentInputView.takeImageButton,
				commentInputView.peekImageButton,
				commentInputView.imageUploadList,
				DensityUtil.dp2px(activity, 85), 9,
				false, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
				new ImageUploadControllerBase.ImageChangeCallback() {

					@Override
					public void onNewCount(int max, int countNow) {
						// Three attached images show "3" on the badge; when the last image is
						// removed the count is 0 and the badge is hidden.
						if (countNow > 0) {
							commentInputView.numberView.setText(""+countNow);
							commentInputView.numberView.setVisibility(View.VISIBLE);
						} else {
							commentInputView.numberView.setVisibility(View.GONE);
						}
					}
				});

		commentInputView.setOnPostListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentText = commentInputView.getCommentText();
				
				// 评论内容和图片不能同时为空
				List<ImageDraftImpl> imageInfos = imageUploadController.getImageInfos();
				if (StringUtils.isBlank(commentText) && (imageInfos == null || imageInfos.size() == 0)) {
					Notice.notice(context, "评论内容不能为空");
					return;
				}

				// The button stays disabled until the uploader's onPostExecute turns it back on,
				// which blocks double posts while a request is running.
				commentInputView.enablePostButton(false);

				// The draft copies the article and comment ids from replyMeta at click time, so
				// resetting replyMeta below does not change what gets posted.
				final TextImageCommentDraft draft = new TextImageCommentDraft(
						System.currentTimeMillis(),
						replyMeta.articleId,
						replyMeta.commentId,
						commentText,
						imageInfos,
						UploadStat.UN_PROCESS,
						commentType);
				
				// The upload starts only when the block check returns false; otherwise only a
				// notice is shown.
				if (!VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {

					final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
							.getApplicationContext();
					new DraftUploaderTask(
							zhiyueModel,
							draft,
							context,
							zhiyueApplication.getDraftManager(),
							(NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE),
							false,
							zhiyueApplication.getSystemManager(),
							new DraftUploaderTask.Callback() {

								@Override
								public ActionMessage upload()
										throws HttpException, DataParserException {
									DraftImageUploadHelper helper = new DraftImageUploadHelper();
									// A non-null message from the image upload is returned as the
									// result, and the comment itself is not posted; null means the
									// images went up and the comment is posted with the helper's
									// imageText, which is read after this call.
									ActionMessage actionMessage = helper.uploadAndGenSimpleText(
											zhiyueModel,
											draft.getImages());
									if(actionMessage == null) {
										actionMessage = zhiyueModel
												.commentArticle(
														draft.getArticleId(),
														draft.getCommentId(),
														draft.getPostText(),
														false,
														helper.imageText,
														draft.getCommentType());	
									}
									return actionMessage;
								}

								@Override
								public void onPostExecute(boolean isComment,
										ActionMessage commentResult) {
									// The button is enabled again on every outcome, but the input,
									// the images and the callback are only touched when isComment
									// is true.
									commentInputView.enablePostButton(true);
									if (isComment) {
										commentInputView.clear();
										imageUploadController.clearImages(false);
										if (callback != null) {
											callback.onNewComment(commentResult);
										}
									}
								}
							}).execute();
				} else {
					Notice.notice(context, R.string.forum_comment_blocked_post_failed);
				}

				// The reset happens as soon as the task is started, before the upload finishes.
				replyMeta = defaultReplyMeta;

				ViewUtils.hideSoftInputMode(commentInputView.commentEdit,
						CommentInputViewV2Controller.this.context, true);
			}
		});
	}

	public CommentInputViewV2Controller(final ZhiyueActivity activity,
			final CommentInputViewV2 commentInputView,
			int LOGIN_FOR_COMMENT_FLAG, boolean closeOnBlur,
			ReplyMeta _defaultReplyMeta, int TAKE_PICTURE_FLAG,
			int PEEK_PICTURE_FLAG) {
		// Uses the article comment type as the default.
		this(activity, commentInputView, LOGIN_FOR_COMMENT_FLAG, closeOnBlur,
				_defaultReplyMeta, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
				CommentDraft.COMMENT_TYPE_ARTICLE);
	}

	/**
	 * A successful pick clears the current images first, so the picked set replaces them, while a
	 * taken picture is added to any images already there. The extra panel opens whenever images
	 * are present after the result is applied.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PEEK_PICTURE_FLAG
				|| requestCode == TAKE_PICTURE_FLAG) {
			if (requestCode == PEEK_PICTURE_FLAG
					&& resultCode == Activity.RESULT_OK) {
				imageUploadController.clearImages(false);
			}
			imageUploadController.onActivityResult(requestCode, resultCode,
					data);

			List<ImageDraftImpl> infos = imageUploadController.getImageInfos();
			if (infos != null && infos.size() > 0
					&& commentInputView instanceof CommentInputViewV2) {

				((CommentInputViewV2) commentInputView).setMoreViewPanelVisible(true);
			}
		}
	}

	public List<ImageDraftImpl> getImageInfos() {
		return imageUploadController.getImageInfos();
	}

	public void setImageList(List<ImageDraftImpl> imageList) {
		imageUploadController.setImageInfos(imageList);
	}

	public void setMoreViewPanelVisible(boolean isVisible) {
		if (commentInputView instanceof CommentInputViewV2) {
			((CommentInputViewV2) commentInputView).setMoreViewPanelVisible(isVisible);
		}
	}

	/**
	 * An empty input (blank text and no images) is cleared and its reply target reset; otherwise
	 * only the panels are hidden, which keeps the text, the images and the reply target.
	 */
	public void onCancelReplyComment() {
		if (commentInputView instanceof CommentInputViewV2) {
			CommentInputViewV2 commentInputViewV2 = (CommentInputViewV2) commentInputView;
			String text = commentInputViewV2.getCommentText();
			List<ImageDraftImpl> imageInfos = imageUploadController.getImageInfos();
			if (StringUtils.isBlank(text) && (imageInfos == null || imageInfos.size() == 0)) {
				commentInputViewV2.clear();
				replyMeta = defaultReplyMeta;
			} else {
				commentInputViewV2.hiddenAll();
			}
		}
	}

	/**
	 * Unlike onCancelReplyComment, this always clears the text, the images and the reply target,
	 * whatever the input holds.
	 */
	public void clearReplyComment() {
		if (commentInputView instanceof CommentInputViewV2) {
			CommentInputViewV2 commentInputViewV2 = (CommentInputViewV2) commentInputView;
			commentInputViewV2.clear();
		}
		imageUploadController.clearImages(false);
		replyMeta = defaultReplyMeta;
	}
}
