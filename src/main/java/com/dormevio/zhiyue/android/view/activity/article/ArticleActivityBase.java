/*
 * Builds the screen that shows one article and its surroundings. onCreate sets the standard layout
 * and an optional ad, then init builds helper views for the note, creator, title line, comments
 * and footer; each looks up its widgets, starts hidden and becomes visible once show fills it from
 * the current atom. Related-article lists are added below the body. Comment changes that come back
 * from the comment screen update both the views and the atom. finish then reports a deletion, a
 * blocked user or changed comments to the caller through result codes, using the flags that the
 * footer's more dialog and onActivityResult set.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticle;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.CommentItemViewFactoryBase;
import com.dormevio.zhiyue.android.view.commen.TribleCommentsView;

import java.io.IOException;
import java.util.List;

public abstract class ArticleActivityBase extends ArticleActivityView{
	static final String TAG = "ArticleActivityBase";

	/**
	 * 文章元数据
	 */
	protected ArticleMetaView articleMetaView = null;
	
	/**
	 * 文章留言内容
	 */
	protected NoteView noteView = null;
	
	/**
	 * 文章创建人信息
	 */
	protected CreatorView creatorView = null;
	
	/**
	 * 评论
	 */
	protected CommentView commentView = null;
	
	/**
	 * body and bodyScrollView are both assigned the same R.id.body scroll view in init.
	 */
	protected ScrollView body = null;
	ScrollView bodyScrollView;
	/**
	 * 语音声音播放控制器
	 */
	protected AudioPlayMap players = new AudioPlayMap();
	
	/**
	 * Shows the article's attached note and, if allowed, the name of the note's author; it stays
	 * hidden until setData finds non-empty note text.
	 */
	protected class NoteView {
		final View ownerView;
		final TextView ownerName;
		final TextView note;
		final boolean showNoteUser;
		
		private NoteView(boolean showNoteUser) {
			this.showNoteUser = showNoteUser;
			ownerView = findViewById(R.id.owner_field);
			ownerName = (TextView) findViewById(R.id.ownerName);
			note = (TextView) findViewById(R.id.ownerComment);
			hide();
		}
		
		public void setData(final ArticleNote noteData, 
							final Bitmap imageBitmap,
							UserInfo creator) {
			// A null note, null text or empty text leaves the widgets hidden, as the constructor
			// left them.
			if (noteData == null || null == noteData.getNoteText() || noteData.getNoteText().length() == 0) {
				// 没有笔记
				return ;
			}
			
			this.note.setText(noteData.getNoteText());
			if (noteData.getNoteUserName() != null) {
				// A full-width colon is appended, so a note user "A" is shown as "A：" in front of
				// the note text.
				this.ownerName.setText(noteData.getNoteUserName() + "：");
			}
			// visible() has to run before the creator check, because it turns the owner name back
			// on when showNoteUser is true, and the check below must be able to override that.
			visible();
			// When the note's author has the same name as the article creator, the name is hidden,
			// since the creator block already shows it.
			if (creator != null && StringUtils.equals(creator.getName(), noteData.getNoteUserName())) {
				ownerName.setVisibility(View.GONE);
			}
		}
		
		private void hide() {
			ownerView.setVisibility(View.GONE);
			ownerName.setVisibility(View.GONE);
			note.setVisibility(View.GONE);
		}
		
		private void visible() {
			ownerView.setVisibility(View.VISIBLE);
			if(showNoteUser){
				ownerName.setVisibility(View.VISIBLE);
			}
			note.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the article creator's name, level, avatar and location; tapping the block opens that
	 * user's profile.
	 */
	protected class CreatorView {
		final View creatorView;
		final TextView name;
		final TextView level;
		final ImageView avatar;
		final TextView loc;
		
		private CreatorView() {
			creatorView = findViewById(R.id.creator_field);
			name = (TextView) findViewById(R.id.creatorName);
			level = (TextView) findViewById(R.id.creatorLevel);
			avatar = (ImageView) findViewById(R.id.creatorAvatar);
			loc = (TextView) findViewById(R.id.creatorLoc);
			hide();
		}
		
		public void setData(final UserInfo userInfo) {
			if (userInfo == null) {
				return ;
			}
			
			if (userInfo.getName() != null) {
				this.name.setText(userInfo.getName());
			}

			// The level is always written, using the level_text format resource, even when the
			// name is null.
			this.level.setText(String.format(getString(R.string.level_text), userInfo.getLevel()));

			if (StringUtils.isNotBlank(userInfo.getAvatar())) {
				imageFetcher.loadCroppedAvatar(userInfo.getAvatar(), 0, 0, this.avatar);
			}
			
			// The location is written only when a region name exists; the address is added in
			// brackets, so region "R" with address "D" gives flag_from + "：R(D)".
			if (userInfo.getRegion() != null && StringUtils.isNotBlank(userInfo.getRegion().getName())) {
				String locStr = getString(R.string.flag_from) + "：";
				locStr = locStr + userInfo.getRegion().getName();
				if (StringUtils.isNotBlank(userInfo.getAddr())) {
					locStr = locStr + "(" + userInfo.getAddr() + ")";
				}
				this.loc.setText(locStr);
			}
			
			//点击跳转到用户信息界面
			this.creatorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(getActivity(), userInfo.getUserId(), userInfo.getAvatar(), userInfo.getName(), false);
				}
			});
			
			visible();
		}
		
		private void hide() {
			creatorView.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			level.setVisibility(View.GONE);
			avatar.setVisibility(View.GONE);
			loc.setVisibility(View.GONE);
		}
		
		private void visible() {
			creatorView.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			level.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
			loc.setVisibility(View.VISIBLE);
		}
	}

	protected FontsizeDialog fontsizeDialog;
	
	/**
	 * Builds the three-button size dialog and preselects the button whose index matchIndex returns
	 * for the saved size string.
	 */
	private void initFontsizeDialog(){
		FontsizeDialog.initFontSize(this);
		String articleFontSizeScript = zhiyueApplication.getUserSettings().getArticleFontSize();
		Log.d(TAG, "articleFontSizeScript = " + articleFontSizeScript);
		int selectedIndex = FontsizeDialog.matchIndex(articleFontSizeScript);
		Log.d(TAG, "selectedIndex = " + selectedIndex);
		
		fontsizeDialog = new FontsizeDialog.Builder(this)
							.setPositiveButton(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// Each button maps one index to a WebView text size: 2 to
									// LARGER, 1 to NORMAL, 0 to SMALLER. It records a trace event
									// and saves the matching size string so that the next dialog
									// preselects it.
									String	fontSize = FontsizeDialog.getFontSize(2);
									ArticleActivityBase.this.articleView.setFontSize(WebSettings.TextSize.LARGER);
									ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "large");
									zhiyueApplication.getUserSettings().setArticleFontSize(fontSize);
								}
							})
							.setNeutralButton(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									FontsizeDialog.getFontSize(1);
									ArticleActivityBase.this.articleView.setFontSize(WebSettings.TextSize.NORMAL);
									ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "normal");
									zhiyueApplication.getUserSettings().setArticleFontSize(FontsizeDialog.getFontSize(1));
								}
							}).setNegativeButton(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									FontsizeDialog.getFontSize(0);
									ArticleActivityBase.this.articleView.setFontSize(WebSettings.TextSize.SMALLER);
									ZhiyueEventTrace.setFontSize(ArticleActivityBase.this, "small");
									zhiyueApplication.getUserSettings().setArticleFontSize(FontsizeDialog.getFontSize(0));
								}
							})
							.setMarginTop(50)
							.setSelectedBtn(selectedIndex)
							.create();

	}
	
	/**
	 * 设置字号的点击事件
	 */
	public void onFontsizeClick(View paramView) {
		// fontsizeDialog is created only in init, which needs a current atom.
		fontsizeDialog.show();
	}

	public void onFinishClick(View paramView) {
		finish();
	}

	public void onLinkClick(View paramView) {
		// Opens the article's URL in the in-app browser, titled with the article title; nothing
		// happens when there is no current atom.
		if (curAtom != null)
			InternalBrowserFactory.start(this, curAtom.getArticleTitle(), curAtom.getArticle().getUrl(), false, true, null, true);
	}
	
	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	/**
	 * 控制各种值的传递
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The three bind request codes are share-account bindings and go to the shared handler
		// together with the current article.
		switch (requestCode) {
	    	case BIND_SINA_FOR_SHARE_FLAG:
	    	case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
	    	case BIND_RENREN_FOR_SHARE_FLAG:
	    		onShareBindActivityResult(requestCode, resultCode, data, getArticle());
	    		break;
	    	case REQUEST_COMMENTS://从评论页面回传过来
	    		if(resultCode == RESULT_OK){
	    			// The comment list arrives as a long token; the list itself is fetched from
	    			// the ZhiyueBundle store. A missing extra gives 0.
	    			long commentListToken = data.getLongExtra("bundle_comment_list", 0);
	    			commentList = (List<ArticleComment>) ZhiyueBundle.getInstance().peek(commentListToken);
	    			// A null or empty list leaves the shown comments and counts as they are.
	    			if(commentList != null && commentList.size() > 0){
	    				String articleId = data.getStringExtra("article_id");
	    				// The returned count falls back to the article's stored comment count when
	    				// the extra is absent.
	    				commentCount = data.getIntExtra("bundle_comment_count", this.curAtom.getArticle().getStat().getCommentCount());
						this.commentView.setData(commentCount, commentList, true);
						this.footer.setCommentCount(commentCount);
						if(this.curAtom != null){
							this.curAtom.getArticle().setComment(commentList);
							this.curAtom.getArticle().getStat().setCommentCount(commentCount);
							// commented makes finish send the new list and count back to whoever
							// opened this screen.
							commented = true;
						}
	    			}
	    		}
	    		break;
	    }
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause(), cancel all");
		// Stops voice playback when the screen leaves the foreground, and resets the play state of
		// the comment views.
		players.recycle();
		commentView.resetState();
		super.onPause();
	}
	/**
	 * Set by the more dialog callbacks; finish reads them to choose a result code.
	 */
	private boolean deleted = false;
	private boolean commented = false;
	private boolean blockUser = false;
	/**
	 * Holds the latest list and count received from the comment screen, so that finish can pass
	 * them on.
	 */
	List<ArticleComment> commentList = null;
	int commentCount = 0;
	@Override
	public void finish() {
		Log.d(TAG, "finish()");
		// Result codes: deleted and blocked gives 4, deleted only gives 2, and blocked only gives
		// 3. When the article was not deleted but was commented, setResult(5) runs last and
		// replaces any 3 set just before, so blocked and commented gives 5 with the comment
		// extras.
		if(deleted){
			if(blockUser){
				setResult(4);
			}else{
				setResult(2);
			}
		}else{
			if(blockUser){
				setResult(3);
			}
			if(commented){
				Intent intent = new Intent();
				// The list is stored in ZhiyueBundle and only its token travels in the intent, the
				// same way it arrived in onActivityResult.
				long commentListToken = ZhiyueBundle.getInstance().put(commentList);
				intent.putExtra("BUNDLE_COMMENT_LIST", commentListToken);
				intent.putExtra("BUNDLE_COMMENT_COUNT", commentCount);
				intent.putExtra("ARTICLE_ID", this.getArticle().getId());
				this.setResult(5, intent);
			}
		}
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_standard);
		super.initSlidingMenu();
		setTitleView(ArticleActivityFactory.getInputTitle(getIntent()));
		//设置广告
		if(zhiyueApplication.showAd() && ArticleActivityFactory.getInputNeedAd(getIntent())){
			if(!zhiyueApplication.getAdType().equals(AppParams.AdType.UMENG)
					&& zhiyueApplication.getAdType().equals(AppParams.AdType.BAIDU)){
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.lay_ad_baidu);
				initBaiduAd(adLayout, zhiyueApplication.getAdSlot());
			}
		}
		
		// The frame's init must run before init(curAtom); the helper views built there look up
		// widgets in the content view set above.
		super.init(findViewById(R.id.article_root));
		init(curAtom);
		try {
			// A failure to write the local CSS file is only printed, and the screen still opens.
			zhiyueApplication.getZhiyueModel().genLocalCssFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Related lists are added after init, once the article has been shown.
		showRelatedArticles();
	}
	
	/**
	 * For each related list, inflates a header section into R.id.relateds. Each item is followed
	 * by a 1-pixel full-width separator in the border colour, and tapping an item jumps to it by
	 * id and action.
	 */
	private void showRelatedArticles() {
		if (curAtom == null) {
			return;
		}
		Article article = curAtom.getArticle();
		if (article == null) {
			return;
		}
		List<RelatedArticleList> list = article.getRelated();
		if (list == null || list.isEmpty()) {
			return;
		}
		ViewGroup parentView = (ViewGroup) findViewById(R.id.relateds);
		parentView.setVisibility(View.VISIBLE);
		LayoutInflater inflater = getLayoutInflater();
		for (RelatedArticleList root : list) {
			final ViewGroup current = (ViewGroup) inflater.inflate(R.layout.article_related, null);
			List<RelatedArticle> current_list = root.getItems();
			if (current_list == null || current_list.isEmpty()) {
				current.setVisibility(View.GONE);
				// An empty inner list ends the whole method, so no later lists are added.
				return;
			}
			TextView listHead = (TextView) current.findViewById(R.id.related_list_head);
			listHead.setText(root.getTitle());
			parentView.addView(current);
			for (final RelatedArticle currentArticle : current_list) {
				View articleItem = inflater.inflate(R.layout.article_related_item, null);
				final TextView title = (TextView) articleItem.findViewById(R.id.comment_text);
				title.setText(currentArticle.getTitle());
				// Items with action 0 hide their picture hint.
				if (currentArticle.getAction() == 0) {
					View pic_hint = articleItem.findViewById(R.id.pic_hint_text);
					pic_hint.setVisibility(View.GONE);
				}
				current.addView(articleItem);

				ImageView sepImageView = new ImageView(getApplicationContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				sepImageView.setLayoutParams(params);
				sepImageView.setImageResource(R.color.shape_border);
				current.addView(sepImageView);

				articleItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						articleJumper.gotoArticleAction(currentArticle.getId(), currentArticle.getAction());
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Image views under the article root are recycled after the activity is destroyed, to free
		// their bitmaps.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.article_root));
	}

	/**
	 * Returns false and builds no helper views when there is no current atom. The article_data
	 * argument is not read; curAtom is used instead.
	 */
	protected boolean init(CardMetaAtom article_data){
		if (curAtom == null) {
			return false;
		}
		
		initFontsizeDialog();
		
		bodyScrollView = (ScrollView) findViewById(R.id.body);

		this.noteView = new NoteView(zhiyueApplication.showNoteUser());
		this.creatorView = new CreatorView();
		this.commentView = new CommentView();
		this.body = (ScrollView) findViewById(R.id.body);
		this.footer = new FooterView();
		this.articleMetaView = new ArticleMetaView();
		// The first show passes no owner bitmap and false for redrawing the comment list.
		show(curAtom, null, false);
		return true;
	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	/**
	 * Stores the given atom as current and fills every helper from it. A null atom only shows an
	 * error notice, and the views keep their earlier state.
	 */
	protected void show(CardMetaAtom article_data, Bitmap ownerImageBitMap, boolean reDawList) {
		curAtom = article_data;
		if(article_data != null){
			Article article = article_data.getArticle();
			this.noteView.setData(article_data.getNote(), ownerImageBitMap, article.getCreator());
			ArticleStat stat = article.getStat();
			this.creatorView.setData(article.getCreator());
			articleMetaView.setData(article);
			this.articleView.setData(article, article.getContent());
			// A missing stat is shown as zero comments.
			this.commentView.setData(stat != null ? stat.getCommentCount() : 0, article.getComment(), reDawList);
			initFooter();
		}else{
			notice(R.string.error_article_data);
		}
	}
	
	/**
	 * Shows the article title, a friendly form of the publish date and the source name.
	 */
	protected class ArticleMetaView {
		final TextView articleTitle;
		final TextView articleTime;
		final TextView articleSource;
		
		private ArticleMetaView() {
			this.articleTitle = (TextView) findViewById(R.id.article_title_field);
			this.articleTime = (TextView) findViewById(R.id.publish_date);
			this.articleSource = (TextView) findViewById(R.id.article_source);
			hide();
		}
		
		public void setData(final ArticleMeta meta) {
			if (meta == null) {
				return ;
			}

			this.articleTime.setText(DateUtils.friendDate(meta.getArticleTime()));
			this.articleTitle.setText(meta.getTitle());
			this.articleSource.setText(meta.getSourceName());
			// All three fields are shown first, and the source is then hidden again when the
			// article has a creator, since the creator block identifies it instead.
			visible();
			if(meta.getCreator() != null){
				articleSource.setVisibility(View.GONE);
			}
		}
		
		private void hide() {
			this.articleTime.setVisibility(View.GONE);
			this.articleTitle.setVisibility(View.GONE);
			this.articleSource.setVisibility(View.GONE);
		}
		
		private void visible() {
			this.articleTime.setVisibility(View.VISIBLE);
			this.articleTitle.setVisibility(View.VISIBLE);
			this.articleSource.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wraps the three-comment preview; both a tap on the preview and its view-more link start the
	 * comment activity.
	 */
	protected class CommentView {

		final CommentItemViewFactoryBase itemViewFactoryBase;
		final TribleCommentsView tribleCommentsView;

		private CommentView() {
			View commentView = findViewById(R.id.comment);
			View.OnClickListener toClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					startCommentActivity();
				}
			};
			itemViewFactoryBase = new ArticleCommentItemViewFactory(
					ArticleActivityBase.this, zhiyueModel, imageFetcher, players, inflater);
			tribleCommentsView = new TribleCommentsView(itemViewFactoryBase, commentView, toClickListener);
			tribleCommentsView.setViewMoreOnClickListener(toClickListener);
			hide();
		}

		public void setData(int commentCount, final List<ArticleComment> comments, boolean reDawList) {
			tribleCommentsView.setComments(commentCount, comments);
		}
		
		private void hide() {
			tribleCommentsView.hide();
		}

		public void resetState() {
			// Resets the audio state of the comment views for the comments stored on the current
			// article.
			tribleCommentsView.ressetCommentsAudioState(curAtom.getArticle().getComment());
		}
	}
	/**
	 * The footer bar; it is hidden completely when none of like, share, comment or more is needed.
	 */
	protected class FooterView extends ArticleActivityFrame.FooterViewBase{
		ImageButton more;
		FooterView() {
			super();
			boolean needMore = false;
			// needLike, needShare and needComment come from the frame, and the base footer applies
			// them to its buttons.
			this.setNeedLikeAndShare(needLike, needShare, needComment);
			//是否显示更多按钮
			needMore = setMore();
			if(!(needLike|needMore|needShare|needComment)){
				findViewById(R.id.footer).setVisibility(View.GONE);
			}
		}
		
		/**
		 * Shows the more button only when the intent asks for it, and returns whether it is shown.
		 */
		private boolean setMore(){
			boolean needMore;
			this.more = (ImageButton) findViewById(R.id.footer_more);
			if(!ArticleActivityFactory.getInputNeedMore(getIntent())){
				this.more.setVisibility(View.GONE);
				needMore = false;
			}else{
				this.more.setVisibility(View.VISIBLE);
				this.more.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						final Article article = getArticle();
						// clipId stays an empty string when there is no clip or the clip has no
						// meta.
						String clipId = "";
						String articleId = article.getId();
						String author = article.getCreater();
						String contentText = article.getContent().getRawText();
						Clip clip = getClip();
						if (clip != null && clip.getMeta() != null) {
							clipId = clip.getMeta().getId();
						}
						MoreDialog moreDialog = new MoreDialog(getActivity(), zhiyueModel, article.getItemId(), clipId, null, articleId, author, contentText, article.getContent().getImageInfos(), getArticleType(), new DestoryPostAsyncTask.Callback() {
							@Override
							public void handle(ActionMessage msg) {
								// Code 0 means the post was deleted; deleted then makes finish
								// return 2 or 4. Any other code shows the server's message.
								if(msg.getCode() == 0){
									deleted  = true;
									Notice.notice(getActivity(), "删除成功");
								}else{
									Notice.notice(getActivity(), msg.getMessage());
								}
							}
						}, new MoreDialog.BlockUserCallback() {
							
							@Override
							public void onBlockUser(String userId) {
								// Marks that a user was blocked; finish turns this into result 3
								// or 4.
								blockUser = true;
							}
						});
						moreDialog.show();
					}
				});
				needMore = true;
			}
			return needMore;
		}
	}
}
