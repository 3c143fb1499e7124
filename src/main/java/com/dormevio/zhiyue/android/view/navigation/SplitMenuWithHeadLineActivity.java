/*
 * Hosts a navigation menu made of a paged grid, a footer controller and a headline carousel over
 * the grid. The menu pieces are built in initViewController, and pager page changes are forwarded
 * to the footer through a PageChangeListener. The headline shows the app resource's headlines, or
 * a background image when there are none. The cached resource is shown first, and the resource is
 * loaded again in the background when it is missing or startup did not succeed. Pager and footer
 * positions are written to the saved-state bundle and read back once both controllers exist.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.List;

public class SplitMenuWithHeadLineActivity extends AbstractMenuActivity {

	static final String TAG = "SplitMenuWithHeadLineActivity";

	MainListHeadLine mainListHeadLine;
	SplitMenuPapersController paperController;

	PageMenuFooterViewController menuFooterViewController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int viewId = R.layout.nav_split_grid_with_headline;

		// The layout id is handed to the base class setup instead of setting the content view
		// here.
		this.onAbstractCreate(savedInstanceState, viewId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mainListHeadLine is only created in initHeadline, so the pause and resume forwarding
		// rely on that having run.
		mainListHeadLine.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mainListHeadLine.onResume();
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {

		// The headline is set up before the grid controllers, so its view is in place before any
		// app resource is applied.
		initHeadline();

		ViewGroup footer = (ViewGroup) this.findViewById(R.id.footer);

		menuFooterViewController = new PageMenuFooterViewController(footer,
				application, menuAction, scopedImageFetcher);

		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);

		// The numeric and boolean arguments are passed through exactly as written.
		paperController = new SplitMenuPapersController(this,
				scopedImageFetcher, paper, menuAction, application
						.getZhiyueModel().getAppCountsManager(),
				0.59375F,
				2, false, false);

		// The footer controller receives the pager's page changes so that it stays in step with
		// the grid.
		paperController
				.setOnPageChangeListener(new PageChangeListener(
						menuFooterViewController));

		addUserInfo(menuFooterViewController);

		addChanger(paperController);
		addChanger(menuFooterViewController);

		// Restoring has to come last, because it uses both paperController and
		// menuFooterViewController.
		restoreInstaceState(savedInstanceState);

	}

	protected void initHeadline() {

		ViewGroup headlineRoot = (ViewGroup) findViewById(R.id.headline_root);

		mainListHeadLine = new MainListHeadLine(getActivity(), application
				.getDisplayMetrics().widthPixels, 4000, scopedImageFetcher,
				new MainListHeadLine.Listerner() {

					@Override
					public void onPageScrollStateChanged(int state,
							int currentPosition) {

					}

					@Override
					public void onPageClick(CardMetaAtom atom) {
						boolean showLike = false;
						// Each article flag counts as true only when it equals 1, so 0 or any
						// other value leaves it false.
						if (atom.getArticle().getLikeAble() == 1) {
							showLike = true;
						}
						boolean showShare = false;
						if (atom.getArticle().getShare() == 1) {
							showShare = true;
						}

						int action = atom.getArticle().getAction();
						String title = atom.getArticle().getTitle();

						boolean showLink = false;
						if (atom.getArticle().getHref() == 1) {
							showLink = true;
						}

						boolean cmtAble = false;
						if (atom.getArticle().getCmtAble() == 1) {
							cmtAble = true;
						}
						String clipId = atom.getArticle().getClipId();

						// The clip id falls back to the clip meta id only when the article's own
						// id is blank and both the clip and its meta are non-null. Otherwise it
						// stays as the article gave it.
						if (StringUtils.isBlank(clipId)
								&& atom.getClip() != null
								&& atom.getClip().getMeta() != null) {
							clipId = atom.getClip().getMeta().getId();
						}

						ArticleActivityFactory.start(getActivity(),
								application.getAppChName(), atom, showLike,
								showShare, showLink, cmtAble, true, clipId,
								action);

					}
				});

		headlineRoot.addView(mainListHeadLine.getView());

		AppResource appResource = application.getZhiyueModel()
				.getAppResource();

		// The cached resource is applied at once, even when it is null. A null resource hides the
		// headline and shows the background image.
		onGotAppResource(appResource);

		// 如果本地没有或可能不准时，都会触发下载
		if (appResource == null || !application.isAppStartupSuccess()) {
			// When the reload succeeds it calls onGotAppResource again, which replaces whatever
			// the cached resource showed.
			reloadAppRes();
		}

	}

	private void onGotAppResource(AppResource appResource) {
		final ImageView imgBg = (ImageView) findViewById(R.id.nav_grid_bg);
		List<HeadLine> headLines = appResource == null ? null : appResource.getHeadLines();
		// A null resource, a null list and an empty list all lead to the same fallback.
		if (headLines == null
				|| headLines.size() <= 0) {
			mainListHeadLine.getView().setVisibility(View.GONE);
			imgBg.setVisibility(View.VISIBLE);

			// The title image is only fetched when it is non-blank. Without it the background is
			// made visible but nothing is loaded into it here.
			if (appResource != null
					&& StringUtils.isNotBlank(appResource.getNaviTitleImg())) {
				scopedImageFetcher.loadImage(appResource.getNaviTitleImg(),
						imgBg);
			}
		} else {
			mainListHeadLine.setData(headLines);
			imgBg.setVisibility(View.GONE);
			mainListHeadLine.getView().setVisibility(View.VISIBLE);
		}
	}

	private void reloadAppRes() {
		new AppResLoader(application)
				.setCallback(new AppResLoader.Callback() {

					@Override
					public void handle(Exception e, AppResource appResource) {
						if (e != null) {
							// A failed load is only logged, so the view keeps the state from the
							// cached resource.
							Log.e(TAG, e);
						} else {
							onGotAppResource(appResource);
						}
					}
				}).execute();
	}

	/**
	 * 保存当前页状态，方便恢复
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		MainActivityFactory.onSaveInstanceState(metaData, outState);

		paperController.onSaveInstanceState(outState);

		menuFooterViewController.onSaveInstanceState(outState);
	}

	protected void restoreInstaceState(Bundle outState) {
		// The bundle is null on a fresh start, so no page position is restored then.
		if (outState != null) {
			paperController.resetCurrentItem(outState);
			menuFooterViewController.resetCurrentPage(outState);
		}
	}

}
