/*
 * Shows one article collection (an issue) as a scrolling list, with a header, title bar, like
 * control and an optional footer of related items. The issue comes either from JSON saved in the
 * instance state or from an async zhiyueModel.getIssue call, and initView runs only once
 * articleIssue is set. When the comment screen returns a non-empty list, onActivityResult updates
 * the counts and the current atom and sets commented. finish then passes the comments back to the
 * caller through ZhiyueBundle. Images go through the inherited imageFetcher, and onDestroy
 * recycles them.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.collect.ArticleCollectScrollController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectFooterView;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectHeaderView;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectTitleView;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;

import java.util.List;

public class ArticleCollectActivity extends ArticleActivityFrame {

	/**
	 * Intent extra key carrying the issue id that onCreate reads back.
	 */
	static final String ITEM_ID = "ITEM_ID";
	/**
	 * Instance-state key under which onSaveInstanceState stores the issue as JSON and onCreate
	 * restores it.
	 */
	static final String BOUNDLE_ISSUE = "BOUNDLE_ISSUE";
	String itemId;
	ArticleCollectHeaderView headerView;
	ArticleCollectTitleView titleView;
	ArticleIssue articleIssue;
	LikeView likeView = null;
	/**
	 * Set only by onActivityResult after a non-empty comment list arrives, and read by finish to
	 * decide whether to send a result.
	 */
	boolean commented = false;
	List<ArticleComment> commentList = null;
	/**
	 * Written only by onActivityResult; initView declares a local of the same name, so it never
	 * touches this field.
	 */
	int commentCount = 0;

	/**
	 * Returns null for a blank itemId. The atom is stored in ZhiyueBundle, and only its long id
	 * travels in the intent under "atom".
	 */
	public static Intent buildIntent(Context ctx, String itemId,
			CardMetaAtom atom) {
		if (StringUtils.isBlank(itemId)) {
			return null;
		}
		Intent intent = new Intent(ctx, ArticleCollectActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		long atomId = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra("atom", atomId);
		return intent;
	}

	@Override
	protected LikeView getLikeView() {
		return likeView;
	}

	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_collect_layout);
		super.initSlidingMenu(false);
		itemId = getIntent().getStringExtra(ITEM_ID);
		// If the JSON fails to parse, the exception is only printed, articleIssue stays null and
		// the network load below runs instead.
		if (savedInstanceState != null) {
			String str = savedInstanceState.getString(BOUNDLE_ISSUE);
			try {
				articleIssue = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), str,
						ArticleIssue.class);
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}
		// initView dereferences articleIssue throughout, so it is called only after the issue is
		// restored or loaded.
		if (articleIssue == null && StringUtils.isNotBlank(itemId)) {
			new GenericAsyncTask<ArticleIssue>() {

				@Override
				protected void query(Result result) throws Exception {
					result.result = zhiyueModel.getIssue(itemId);
				}
			}.setCallback(new GenericAsyncTask.Callback<ArticleIssue>() {

				@Override
				public void onBegin() {
				}

				@Override
				public void handle(Exception ex, ArticleIssue result,
						int totalCount) {

					// A load error, a null result or a result with no inner issue closes the
					// screen, because initView could not build the header from it.
					if (ex == null && result != null
							&& result.getIssue() != null) {
						articleIssue = result;
						initView();
					} else {
						finish();
					}
				}
			}).execute();
		} else {
			initView();
		}
	}

	private void initView() {
		headerView = new ArticleCollectHeaderView(getLayoutInflater().inflate(
				R.layout.article_collect_head_item, null),
				((ZhiyueApplication) getApplication()), imageFetcher);

		// Starts at zero when the article has no stat, and both the header and the title bar show
		// this value.
		int commentCount = 0;
		if (getArticle().getStat() != null) {
			commentCount = getArticle().getStat().getCommentCount();
		}
		// The item count passed to the header is 0 when the issue has no item list.
		headerView.setData(
				articleIssue.getIssue(),
				articleIssue.getItems() == null ? 0 : articleIssue.getItems()
						.size(), commentCount);

		headerView.getRoot().findViewById(R.id.article_comment)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("Collect", "OnClick");
						onCommentClick(v);
					}
				});

		// Only ACTION_MOVE is consumed (returns true). DOWN and UP return false, so the click
		// listener above still receives taps.
		headerView.getRoot().findViewById(R.id.article_comment)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.i("Collect", "OnTouch");
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Log.i("Collect", "ACTION_DOWN");

							break;
						case MotionEvent.ACTION_UP:
							Log.i("Collect", "ACTION_UP");

							break;
						case MotionEvent.ACTION_MOVE:
							Log.i("Collect", "ACTION_MOVE");

							return true;
						}
						return false;
					}
				});

		ArticleCollectFooterView footerView = null;

		// A footer is built only for a non-empty related list; otherwise null is passed to the
		// list controller, which then gets no footer.
		if (articleIssue.getRelated() != null
				&& articleIssue.getRelated().size() > 0) {
			footerView = new ArticleCollectFooterView(getLayoutInflater()
					.inflate(R.layout.article_collect_foot_item, null),
					inflater, zhiyueApplication, imageFetcher, getActivity());
			footerView.setData(articleIssue.getRelated());
		}
		titleView = new ArticleCollectTitleView(findViewById(R.id.header));
		titleView.setData(articleIssue.getIssue(), commentCount);
		final ArticleJumper articleJumper = new ArticleJumper(getActivity());
		// Wraps the title bar's like widgets, switching between the unliked and liked drawables.
		likeView = new LikeView(titleView.lay_article_like,
				titleView.header_like, titleView.header_count,
				R.drawable.article_collect_like_header,
				R.drawable.article_collect_liked, false);
		// A positive liked value from the user stat marks the like view as liked and sets the
		// header's icon, so both show the same state.
		if (curAtom.getArticle() != null
				&& curAtom.getArticle().getUserStat() != null
				&& curAtom.getArticle().getUserStat().getLiked() > 0) {
			likeView.setLiked();
			headerView.header_like
					.setImageResource(R.drawable.article_collect_liked);
		}
		// One listener serves both like buttons. After the like action, the callback mirrors the
		// new state onto the header view.
		android.view.View.OnClickListener likeClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLikeClick(null, new LikeViewController.Callback() {
					@Override
					public void handle(boolean liked) {
						headerView.setLike(liked);
					}
				});

			}
		};
		titleView.header_like.setOnClickListener(likeClick);
		headerView.setLikeBtnListener(likeClick);
		ListView list = (ListView) findViewById(R.id.article_list);
		@SuppressWarnings("rawtypes")
		GenericListController listController = new GenericListController<ArticleBvo>(
				getActivity(), R.layout.article_collect_item,
				headerView.getRoot(), footerView == null ? null : footerView
						.getRoot(), list,
				new GenericListController.SetViewCallBack<ArticleBvo>() {

					@Override
					public void setData(View view, ArticleBvo data) {
						// A null item returns early and leaves the row's views as they were.
						if (data == null) {
							return;
						}
						ImageView ivUser = (ImageView) view
								.findViewById(R.id.avatar_user);
						TextView tvName = (TextView) view
								.findViewById(R.id.article_user);
						final View llBg = view
								.findViewById(R.id.article_collect_item);
						final View llInfo = view.findViewById(R.id.user_info);
						final View llImg = view
								.findViewById(R.id.collect_item_img);
						final View llText = view
								.findViewById(R.id.collect_item_text);
						// Kept final so the row's click listeners below can open this item.
						final String id = data.getItemId();

						// With a creator, the row shows the creator's avatar and name, and tapping
						// the user area opens that user's profile. Without one, it shows the app
						// icon and app name, and no user-area listener is set.
						if (data.getCreator() != null) {
							final UserInfo userInfo = data.getCreator();
							imageFetcher.loadCroppedAvatar(data.getCreator()
									.getAvatar(), 0, 0, ivUser);
							tvName.setText(data.getCreator().getName());
							llBg.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									articleJumper.gotoArticleAction(id);

								}
							});
							llInfo.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UserInfoActivityFactory.start(
											getActivity(), userInfo.getUserId(),
											userInfo.getAvatar(),
											userInfo.getName(), false);

								}
							});

						} else {
							imageFetcher.loadCroppedAppIcon(zhiyueApplication,
									ivUser);
							tvName.setText(zhiyueApplication.getAppChName());

							llBg.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									articleJumper.gotoArticleAction(id);

								}
							});
						}
						// Chooses between the image layout and the text-only layout, making
						// exactly one of llImg and llText visible.
						if (StringUtils.isNotBlank(data.getImageId())) {
							ImageView img = (ImageView) view
									.findViewById(R.id.img_collect_item);
							DisplayMetrics dm = zhiyueApplication
									.getDisplayMetrics();
							// Gives a 16:9 box across the full width. For example, 1080 px wide
							// gives 1080 * 9 / 16 = 607 by integer division.
							int targetHeight = dm.widthPixels * 9 / 16;
							imageFetcher.loadImage(data.getImageId(),
									dm.widthPixels, targetHeight, img);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									dm.widthPixels, targetHeight);
							img.setLayoutParams(params);
							TextView tvTitle = (TextView) view
									.findViewById(R.id.collect_item_title);
							TextView tvAbs = (TextView) view
									.findViewById(R.id.collect_item_recommend);
							tvTitle.setText(data.getTitle());
							// A blank abstract hides its view, so the title alone fills the row.
							if (StringUtils.isNotBlank(data.getAbs())) {
								tvAbs.setText(data.getAbs());
								tvAbs.setVisibility(View.VISIBLE);
							} else {
								tvAbs.setVisibility(View.GONE);
							}

							llImg.setVisibility(View.VISIBLE);
							llText.setVisibility(View.GONE);
						} else {
							TextView tvTextAbs = (TextView) view
									.findViewById(R.id.collect_item_introduce);
							TextView tvTextTitle = (TextView) view
									.findViewById(R.id.collect_item_text_title);
							if (StringUtils.isNotBlank(data.getAbs())) {
								tvTextAbs.setText(data.getAbs());
								tvTextAbs.setVisibility(View.VISIBLE);
							} else {
								tvTextAbs.setVisibility(View.GONE);
							}
							tvTextTitle.setText(data.getTitle());
							llText.setVisibility(View.VISIBLE);
							llImg.setVisibility(View.GONE);
						}

					}
				});
		listController.setData(articleIssue.getItems());
		// Links the title bar, the header and the list; computeScrollY runs once, after the list
		// data is set.
		ArticleCollectScrollController scrollController = new ArticleCollectScrollController(
				titleView, headerView, list);
		scrollController.computeScrollY();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and recycles the images held by the list's child views.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.article_list));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_COMMENTS:
			if (resultCode == RESULT_OK) {
				// A missing extra gives id 0. The list is read with peek from ZhiyueBundle.
				long bundle_id = data.getLongExtra("bundle_comment_list", 0);
				commentList = (List<ArticleComment>) ZhiyueBundle.getInstance()
						.peek(bundle_id);
				// A null or empty list leaves the counts unchanged and commented false, so finish
				// sends no result.
				if (commentList != null && commentList.size() > 0) {
					// Defaults to the article's stored comment count when the comment screen sends
					// no count.
					commentCount = data.getIntExtra("bundle_comment_count",
							curAtom.getArticle().getStat().getCommentCount());
					titleView.setCommentCount(commentCount);
					headerView.setCommentCount(commentCount);
					// Both the atom's comment list and its stat count are replaced, so later reads
					// of the article show the new comments.
					if (curAtom != null) {
						curAtom.getArticle().setComment(commentList);
						curAtom.getArticle().getStat()
								.setCommentCount(commentCount);
						commented = true;
					}
				}

			}
			break;
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes the screen through finish, so any comment result is still returned.
	 */
	public void onFinishClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// 将评论类及评论数返回主界面
		if (commented) {
			// The list is stored in ZhiyueBundle and only its id is put in the result, together
			// with the count and the article id. The result code is 5.
			Intent data = new Intent();
			long commentId = ZhiyueBundle.getInstance().put(commentList);
			data.putExtra("BUNDLE_COMMENT_LIST", commentId);
			data.putExtra("BUNDLE_COMMENT_COUNT", commentCount);
			data.putExtra("ARTICLE_ID", getArticle().getId());
			setResult(5, data);
		}
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String str;
		// If serialization fails, nothing is stored, and onCreate will load the issue again from
		// itemId.
		try {
			str = JsonWriter.writeValue(articleIssue);
			outState.putString(BOUNDLE_ISSUE, str);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}
}
