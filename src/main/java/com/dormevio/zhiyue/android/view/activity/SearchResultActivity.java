/*
 * A search screen: a query typed by the user is sent page by page to
 * zhiyueModel.searchMoreArticles on a background AsyncTask. Enter or the right header button
 * resets the paging state and starts the first PageTask. Each finished page advances next_offset
 * by 20, and the "load more" footer is shown or removed by comparing that offset with the reported
 * total. The page's ads come first, then its articles, appended to feedItemBvos. The adapter and
 * the item click listener are created on the first page only, and tapping an item builds an
 * Article and opens it. Opening the sliding menu hides the keyboard and closes the screen.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivity.FrameHeader2btn;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends FrameActivity implements
		FrameHeader2btn {
	EditText txtSearch;
	LayoutInflater inflater;
	TextView search_hint;

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	ListView listView;

	ArticleListAdapter adapter;
	/**
	 * next_offset is the offset sent with the next request. total is the count from the last
	 * response and is written on the background thread.
	 */
	int next_offset = 0;
	int total = 0;
	/**
	 * The adapter holds this same list instance, so clearing or appending here followed by
	 * notifyDataSetChanged updates the list view.
	 */
	List<SearchResultItem> feedItemBvos = new ArrayList<SearchResultItem>();;

	private String q;

	SearchListFooter searchListFooter;

	/**
	 * RESULT rows show their clip name in the third text view, and ADS rows show a fixed label
	 * there.
	 */
	public enum SearchResultType {
		RESULT, ADS
	}

	class SearchResultItem {
		SearchResultType resultType;
		FeedItemBvo itemBvo;

		SearchResultItem(SearchResultType resultType, FeedItemBvo itemBvo) {
			this.resultType = resultType;
			this.itemBvo = itemBvo;
		}

		public SearchResultType getResultType() {
			return resultType;
		}

		public void setResultType(SearchResultType resultType) {
			this.resultType = resultType;
		}

		public FeedItemBvo getItemBvo() {
			return itemBvo;
		}

		public void setItemBvo(FeedItemBvo itemBvo) {
			this.itemBvo = itemBvo;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		inflater = getLayoutInflater();

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		listView = (ListView) findViewById(R.id.list);

		super.initSlidingMenu();
		// Opening the sliding menu acts as a back gesture: the keyboard is hidden and the activity
		// finishes.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				ViewUtils
						.hideSoftInputMode(txtSearch, SearchResultActivity.this, true); // 去掉键盘
				SearchResultActivity.this.finish();
			}
		});

		ViewGroup boxView = (ViewGroup) super.findViewById(R.id.search_box);
		txtSearch = (EditText) boxView.findViewById(R.id.search_text);
		txtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter on key-down runs the same search path as the header button. Returning true
				// consumes the key.
				if (((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN))
						|| keyCode == EditorInfo.IME_ACTION_NEXT) {
					btnActionHeaderRight0(v);
					handled = true;
				}
				return handled;
			}

		});
		final ImageButton btn_delete = (ImageButton) boxView
				.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txtSearch.setText("");

			}
		});
		search_hint = (TextView) findViewById(R.id.mis_search);

		// The footer is not attached here. onPostExecute adds it to the list only when more pages
		// remain.
		final View footer = inflater.inflate(R.layout.search_load_more, null);
		searchListFooter = new SearchListFooter(footer);
		searchListFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the next page for the same q from the current next_offset, which the last
				// onPostExecute already advanced.
				searchListFooter.setLoading();
				new PageTask().execute(q);
			}
		});
	}

	/**
	 * Clip id passed with every search request; here it is empty.
	 */
	protected String getClipId() {
		return "";
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.fade_in_with_scale,
				R.anim.push_down_out);
	}

	@Override
	public void btnActionHeaderRight0(View src) {
		// 初始化相关参数
		next_offset = 0; /* 重置next_offset */
		total = 0;
		feedItemBvos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// 清楚搜过画面
		searchListFooter.getFooter().setVisibility(View.INVISIBLE);
		ViewUtils.hideSoftInputMode(txtSearch, this, true); // 去掉键盘
		q = txtSearch.getText().toString();

		// Only an exactly empty string is rejected. A query of spaces is still searched.
		if (q.equals("")) {
			search_hint.setText("搜索输入不能为空");
			search_hint.setVisibility(View.VISIBLE);
			txtSearch.setFocusable(true);
		} else {
			search_hint.setVisibility(View.GONE);
			ViewUtils.setLoadingFieldText(this, R.string.searching_hint);
			ViewUtils.showLoadingField(this);
			new PageTask().execute(q); /* 开始搜索 */
		}
	}

	@Override
	public void btnActionHeaderLeft(View src) {
		ViewUtils.hideSoftInputMode(txtSearch, this, true); // 去掉键盘
		finish();
	}

	class ArticleListAdapter extends BaseAdapter {

		private List<SearchResultItem> list;

		public ArticleListAdapter(List<SearchResultItem> list) {
			this.list = list;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Assumes each item carries a non-null article.
			FeedItemBvo item = list.get(position).getItemBvo();
			ArticleWithNoteBvo vo = item.getArticle();
			SearchListItemView itemView;
			// A row view is inflated only when none is recycled. The holder stored in its tag
			// saves repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_item, null);
				itemView = new SearchListItemView(convertView);
				convertView.setTag(itemView);
			} else {
				itemView = (SearchListItemView) convertView.getTag();
			}

			itemView.getArticle_item_title().setText(vo.getTitle());
			VoSource source = vo.getSource();
			String sourceName = source == null ? "" : source.getName();
			itemView.getArticle_item_source().setText(sourceName);

			if (list.get(position).getResultType() == SearchResultType.RESULT) {
				itemView.getArticle_item_time().setText(item.getClip() == null ? "" : item.getClip().getName());
			} else {
				itemView.getArticle_item_time().setText(R.string.search_ads);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		// 搜索列表显示的类型
		private class SearchListItemView {
			TextView article_item_title;
			TextView article_item_source;
			TextView article_item_time;

			public SearchListItemView(View view) {
				article_item_title = (TextView) view
						.findViewById(R.id.article_item_title);
				article_item_source = (TextView) view
						.findViewById(R.id.article_item_source);
				article_item_time = (TextView) view
						.findViewById(R.id.article_item_time);
			}

			public TextView getArticle_item_title() {
				return article_item_title;
			}

			public TextView getArticle_item_source() {
				return article_item_source;
			}

			public TextView getArticle_item_time() {
				return article_item_time;
			}

		}
	}

	private class PageTask extends
			AsyncTask<String, Integer, List<SearchResultItem>> {

		/**
		 * next_offset grows by this amount after every page, whatever number of items came back.
		 */
		private static final int INC_SIZE = 20;

		@Override
		protected List<SearchResultItem> doInBackground(String... params) {
			List<SearchResultItem> listResults;
			try {
				VoSearchResult articles = zhiyueModel.searchMoreArticles(
						params[0], next_offset + "", getClipId());

				VoArticleSearchResult result = articles.getArticle();
				// Set before the item check, so an empty page still updates total.
				total = result == null ? 0 : result.getCount();
				listResults = new ArrayList<SearchResultItem>();
				/* 如果搜索到了关键字 */
				if (result != null && result.getItems() != null
						&& result.getItems().size() > 0) {

					if (articles.getArticle().getAds() != null
							&& articles.getArticle().getAds().size() > 0) {
						for (FeedItemBvo adsItem : articles.getArticle()
								.getAds()) {
							if (adsItem != null) {
								listResults.add(new SearchResultItem(
										SearchResultType.ADS, adsItem));
							}
						}

					}

					if (articles.getArticle().getItems() != null
							&& articles.getArticle().getItems().size() > 0) {
						for (FeedItemBvo articleItem : articles.getArticle()
								.getItems()) {
							if (articleItem != null) {
								listResults.add(new SearchResultItem(
										SearchResultType.RESULT, articleItem));
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure gives an empty list. onPostExecute still advances the offset, and on
				// the first page it shows the "nothing found" hint.
				Log.e("search", e);
				listResults = new ArrayList<SearchResultItem>(0);
			}

			return listResults;
		}

		@Override
		protected void onPostExecute(List<SearchResultItem> result) {
			ViewUtils.hideLoadingField(SearchResultActivity.this);

			// With total = 45, the first page gives 20 < 45 and the footer stays, the second gives
			// 40 < 45, and the third gives 60 ≥ 45, so the footer is removed and hidden.
			next_offset += INC_SIZE;
			if (next_offset >= total) {
				listView.removeFooterView(searchListFooter.getFooter());
				searchListFooter.finishLoad(false);
			} else {
				// The count check prevents attaching the same footer twice.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(searchListFooter.getFooter());
				}
				searchListFooter.finishLoad(true);
			}
			// True only for the first page after a reset, because only then does the offset go
			// from 0 to 20.
			boolean firstRun = next_offset == INC_SIZE;

			if (firstRun && result.size() == 0) {
				search_hint.setText("没有找到相关内容");
				search_hint.setVisibility(View.VISIBLE);
			} else {

				feedItemBvos.addAll(result);

				if (firstRun) {
					adapter = new ArticleListAdapter(
							SearchResultActivity.this.feedItemBvos);
					listView.setAdapter(adapter);

					// 注册item的点击事件
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The footer sits after the items, so position == size means the
							// footer row was tapped.
							if (position < feedItemBvos.size()) {
								final FeedItemBvo item = feedItemBvos.get(position).getItemBvo();
								if (item!=null) {
									Article article;
									try {
										article = ArticleBuilder
												.make(item.getArticle(),
														null,
														zhiyueApplication
																.getHtmlParserImpl(),
														zhiyueModel
																.getMaxArticleImageWidth());
										// A null article ends the tap without opening anything.
										if (article == null) {
											return;
										}
									} catch (Exception e) {
										if (item!=null) {
											ZhiyueEventTrace.foundArticleMakeException(item.getArticle().getId(), e);
										}
										return;
									}
									CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.SEARCH);

									// The int flags become booleans: likeAble == 1, share != 0,
									// href == 1, cmtAble == 1. If the article's clip id is blank
									// and the item has a clip, that clip's id is passed instead.
									ArticleActivityFactory.start(
											SearchResultActivity.this,
											zhiyueApplication.getAppChName(),
											cardMetaAtom,
											article.getLikeAble() == 1 ? true
													: false,
											article.getShare() != 0 ? true
													: false,
											article.getHref() == 1 ? true
													: false,
											article.getCmtAble() == 1 ? true
													: false,
											true,
											StringUtils.isBlank(item
													.getArticle().getClipId())
													&& item.getClip() != null ? item
													.getClip().getClipId()
													: item.getArticle()
															.getClipId(),
											article.getAction());
								}

							} else if (position == feedItemBvos.size()) {
								searchListFooter.setLoading();
								new PageTask().execute(q);
							}
						}
					});
				}

				if (adapter != null)
					adapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Swaps between the "load more" text and a progress bar. finishLoad(false) hides the whole
	 * footer.
	 */
	private class SearchListFooter {

		final View footer;
		final TextView loadMore;
		final ProgressBar progressBar;

		public SearchListFooter(View footer) {
			super();
			this.footer = footer;
			this.footer.setVisibility(View.VISIBLE);
			loadMore = (TextView) footer.findViewById(R.id.load_more);
			loadMore.setVisibility(View.VISIBLE);
			progressBar = (ProgressBar) footer.findViewById(R.id.load_more_img);
			progressBar.setVisibility(View.GONE);
		}

		/* 开启加载动画 */
		public void setLoading() {
			footer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.GONE);
		}

		public void finishLoad(boolean hasMore) {
			Log.e("mytag", "has more = " + (hasMore ? "true" : "false"));
			progressBar.setVisibility(View.GONE);
			if (hasMore) {
				footer.setVisibility(View.VISIBLE);
				loadMore.setVisibility(View.VISIBLE);
			} else {
				loadMore.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
			}
		}

		public View getFooter() {
			return footer;
		}

		/**
		 * Only the text is clickable. While loading, the text is gone, so the footer cannot start
		 * a second request.
		 */
		public void setOnClickListener(View.OnClickListener l) {
			loadMore.setOnClickListener(l);
		}
	}
}
