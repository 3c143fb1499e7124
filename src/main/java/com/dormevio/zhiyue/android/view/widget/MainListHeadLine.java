/*
 * Builds an auto-advancing headline carousel: a ViewPager of image pages with a title line and a
 * row of dot indicators, with Baidu native ads optionally placed among the headlines. setData
 * passes the full list to loadAllAd. In Baidu ad mode, loadAllAd holds back each headline that
 * carries an Android ad slot and fetches those ads one after another. Each loaded ad is then
 * inserted into the adapter's list next to its original neighbour, and the dots are rebuilt. A
 * Handler task advances the page every duration milliseconds unless a finger is down, the page was
 * moved by hand, or onPause was called, while page clicks and scroll-state changes go to the
 * Listerner.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ssp.mobile.nativead.AdBaiduNative;
import com.baidu.ssp.mobile.nativead.AdBaiduNativeListener;
import com.baidu.ssp.mobile.nativead.AdBaiduNativeResponse;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.Ad;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainListHeadLine {

	static final String TAG = "MainListHeadLine";

	/**
	 * Callbacks to the owner: a tap on a non-ad page passes its atom, and each pager scroll-state
	 * change is reported together with the page shown at that moment.
	 */
	public interface Listerner {
		void onPageClick(CardMetaAtom ca);

		void onPageScrollStateChanged(int state, int currentItem);
	}

	/**
	 * Pager adapter over the headlines currently shown; loadAd inserts ads into the list returned
	 * by getHeadLines, so that list is changed in place after setData.
	 */
	private class HeadLineAdapter extends PagerAdapter {
		List<HeadLine> headLines;

		public List<HeadLine> getHeadLines() {
			return headLines;
		}

		public void setHeadLines(List<HeadLine> headLines) {
			this.headLines = headLines;
		}

		/**
		 * Only a successful removal refreshes the pages and rebuilds the dots, so a headline that
		 * is not in the list changes nothing.
		 */
		private void removeHeadLine(HeadLine hl) {
			if (headLines != null && headLines.remove(hl)) {
				this.notifyDataSetChanged();
				resetIndicator();
			}
		}

		/**
		 * Takes the headline list from the card link after splitHeadline(false); a null link
		 * leaves the current list as it is.
		 */
		public void setCardLink(final CardLink cardLink) {
			if (cardLink != null) {
				cardLink.splitHeadline(false);
				headLines = cardLink.getHeadLines();
			}
		}

		@Override
		public int getCount() {
			return headLines == null ? 0 : headLines.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each position gets a freshly inflated page, and nothing is reused between calls.
			View headline = inflater.inflate(R.layout.headline_item, null);

			final HeadLine headLine = headLines.get(position);

			// A missing headline or atom yields a blank page that is returned without being added
			// to the container.
			if (headLine == null || headLine.getAtom() == null)
				return headline;

			final CardMetaAtom atom = headLine.getAtom();

			ImageView img = (ImageView) headline.findViewById(R.id.img);
			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplicationContext();
			// The page is a normal image page unless ads are on, the ad type is Baidu and the
			// article's ad has a non-blank Android slot. Only in that last case is it drawn from
			// the native response that loadAd stored in extraInfo.
			if (!application.showAd()
					|| !application.getAdType().equals(AppParams.AdType.BAIDU)
					|| headLine.getAtom().getArticle() == null
					|| headLine.getAtom().getArticle().getAd() == null
					|| !StringUtils.isNotBlank(headLine.getAtom().getArticle()
							.getAd().getAndroid())) {
				imageFetcher.loadImage(headLines.get(position).getImageId(),
						width, height, img);
				if (atom != null) {
					headline.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listerner.onPageClick(atom);
						}
					});
				} else {
					headline.setOnClickListener(null);
				}
			} else {
				// Without a stored response the page gets no image and no click handler.
				if (headLine.getExtraInfo() != null
						&& headLine.getExtraInfo() instanceof AdBaiduNativeResponse) {
					AdBaiduNativeResponse findInterAd = (AdBaiduNativeResponse) headLine
							.getExtraInfo();
					imageFetcher.loadImageByUrl(findInterAd.getImageUrl(), img,
							null);

					findInterAd.recordImpression(headline);

					final AdBaiduNativeResponse baiduFindInterAd2 = findInterAd;
					headline.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							baiduFindInterAd2.handleClick(v);
						}
					});
				} else {
					headline.setOnClickListener(null);
				}

			}
			container.addView(headline);
			// Returning true marks every long press as consumed, so it goes no further.
			headline.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// Shares the touched flag with the holder's listener so the auto-advance task skips a
			// turn while a finger is down; returning false leaves the event for the click handler
			// and the pager.
			headline.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touched = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						touched = false;
					}
					return false;
				}
			});
			return headline;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageWorker.recycleImageViewChilds((View)object);
			container.removeView((View) object);
			if (object instanceof ViewGroup) {
				((ViewGroup) object).removeAllViews();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and re-create every page on each
			// notifyDataSetChanged, which is how replaced lists and newly inserted ads appear.
			return PagerAdapter.POSITION_NONE;
		}
	}

	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Relies on navImageViews having one dot per page, which resetIndicator restores after
			// every list change made in this class.
			title.setText(headLineAdapter.getHeadLines().get(position).getTitle());
			for (int i = 0; i < navImageViews.length; i++) {
				navImageViews[position]
						.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				if (position != i) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
			}

			nav.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Page height is width times this ratio (9:16); setPagerHeight can override it.
	 */
	public static final float ratio = 0.5625f;

	View footer;
	private int height;

	final Context context;
	final LayoutInflater inflater;

	final ViewPager pager;
	final RelativeLayout holder;
	final TextView title;
	final LinearLayout nav;
	ViewGroup rootView;
	HeadLineAdapter headLineAdapter;
	ImageView[] navImageViews;
	private final int width;
	List<HeadLine> headLinesAll;
	final Listerner listerner;

	final ZhiyueScopedImageFetcher imageFetcher;

	public MainListHeadLine(Context context, int width, final int duration,
			ZhiyueScopedImageFetcher imageFetcher, Listerner listerner) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.width = width;
		// The cast truncates, e.g. width 1080 gives 607.5 and so height 607.
		this.height = (int) (width * ratio);

		rootView = (ViewGroup) inflater.inflate(R.layout.headline, null);
		holder = (RelativeLayout) rootView.findViewById(R.id.headline);

		pager = (ViewPager) rootView.findViewById(R.id.headline_pager);
		pager.getOffscreenPageLimit();
		// Keeps two pages on each side of the current one alive, so nearby pages are not
		// re-created on every swipe.
		pager.setOffscreenPageLimit(2);
		title = (TextView) rootView.findViewById(R.id.headline_title);
		footer = rootView.findViewById(R.id.headline_footer);
		nav = (LinearLayout) rootView.findViewById(R.id.headline_nav);
		// Tracks touches on the whole header for the auto-advance task and returns false so they
		// still reach the views inside.
		holder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					touched = false;
				}
				return false;
			}
		});

		pager.setOnPageChangeListener(new HeadLineChangeListener());

		// The adapter starts empty and the timer starts here, so auto-advance runs from
		// construction but does nothing until setData supplies headlines.
		headLineAdapter = new HeadLineAdapter();
		pager.setAdapter(headLineAdapter);
		this.runScheduleTask(duration);
		admap = new HashMap<String, AdBaiduNativeResponse>();
	}

	/**
	 * Only the pager's layout height changes here; the value also becomes the height for images
	 * loaded afterwards.
	 */
	public void setPagerHeight(int height) {
		this.height = height;
		this.pager.getLayoutParams().height = height;
	}

	/**
	 * Returns true when the lists differ: one is null and the other not, the sizes differ, or some
	 * index holds elements that are not equal. E.g. [A,B] against [A,C] differs at index 1, while
	 * two nulls count as equal.
	 */
	private boolean diff(List<HeadLine> first, List<HeadLine> second) {
		boolean dif = true;
		if (first != null && second != null) {
			if (first.size() == second.size()) {
				dif = false;
				for (int i = 0; i < first.size(); i++) {
					HeadLine h1 = first.get(i);
					HeadLine h2 = second.get(i);
					if (!h1.equals(h2)) {
						dif = true;
						break;
					}
				}
			}
		} else if (first == null && second == null) {
			dif = false;
		}
		return dif;
	}

	/**
	 * Does nothing when the new list matches the last one given, so repeated refreshes with equal
	 * data keep the current pages and loaded ads.
	 */
	public void setData(List<HeadLine> headLines) {
		boolean dif = diff(headLines,headLinesAll);
		Log.d(TAG, "needRefresh = " + dif);
		if(dif){
			List<HeadLine> list = headLineAdapter.getHeadLines();
			if (list != null && list.size() > 0) {
				// Old page images are recycled before the list is replaced.
				destoryAllImage();
			}
			if (headLines == null) {
				pager.removeAllViews();
			}
			// headLinesAll keeps the list as given, including ad headlines; the adapter gets the
			// filtered list from loadAllAd, and ads are added back to it as they load. In non-ad
			// mode both refer to the same list.
			headLinesAll = headLines;
			headLines = loadAllAd();
			headLineAdapter.setHeadLines(headLines);
			resetIndicator();
			notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged() {
		headLineAdapter.notifyDataSetChanged();
	}

	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
		ImageWorker.recycleImageViewChilds(pager);

		if (navImageViews != null) {
			for (int i = 0; i < navImageViews.length; i++) {
				ImageView nav = navImageViews[i];
				if (nav != null) {
					ImageWorker.recycleImageViewChilds(nav);
				}
			}
		}
	}

	public ViewGroup getView() {
		return rootView;
	}

	/**
	 * Rebuilds one dot per adapter item, all sharing one LayoutParams of the indicator size with a
	 * left margin. It focuses the first dot and jumps to page 0 with its title; with no items it
	 * only empties the dot row.
	 */
	private void resetIndicator() {
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_size);
		int edge = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_edge);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				size, size);
		lp.setMargins(edge, 0, 0, 0);
		nav.removeAllViews();
		if (headLineAdapter.getCount() > 0) {

			navImageViews = new ImageView[headLineAdapter.getCount()];

			for (int i = 0; i < headLineAdapter.getCount(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(lp);
				navImageViews[i] = imageView;
				if (i == 0) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				} else {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
				nav.addView(navImageViews[i]);
			}
			pager.setCurrentItem(0);
			title.setText(headLineAdapter.getHeadLines().get(0).getTitle());

			nav.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
	}

	private boolean paused = false;

	/**
	 * Cancels the pending auto-advance; the task also checks paused, so a run already under way
	 * does not move the pager.
	 */
	public void onPause() {
		paused = true;
		if (scheduleHandler != null) {
			scheduleHandler.removeCallbacks(scheduleTask);
		}
	}

	/**
	 * Restarts the timer with the last positive duration. If the constructor got a duration of
	 * zero or less there is no handler, and this only clears paused.
	 */
	public void onResume() {
		paused = false;
		if (scheduleHandler != null) {
			scheduleHandler.removeCallbacks(scheduleTask);
			runScheduleTask(scheduleDuration);
		}
	}

	private Handler scheduleHandler;
	private Runnable scheduleTask;
	private int scheduleDuration = 0;

	/**
	 * The page the timer last moved to or saw, which lets the task tell its own moves apart from
	 * manual swipes.
	 */
	private int currentItem = 0;
	private boolean touched = false;

	/**
	 * Each run posts a fresh Runnable and stores it in scheduleTask, so removeCallbacks in onPause
	 * and onResume targets the pending one.
	 */
	private void runScheduleTask(final int duration) {
		if (duration > 0) {
			scheduleDuration = duration;
			if (scheduleHandler == null) {
				scheduleHandler = new Handler();
			}
			scheduleTask = new Runnable() {
				@Override
				public void run() {
					if (headLineAdapter.getCount() > 0) {
						int c = pager.getCurrentItem();
						// Advances only if the pager is still where the task left it and no finger
						// is down; e.g. with 3 pages, currentItem 2 wraps to 0. If the user
						// swiped, the task adopts the new page and waits one more period.
						if (c == currentItem && !touched) {
							currentItem = (currentItem + 1)
									% headLineAdapter.getCount();
							if (!paused)
								pager.setCurrentItem(currentItem);
						} else {
							currentItem = c;
						}
					}
					// Rescheduling happens even with no pages, so the loop keeps going until
					// onPause removes it.
					runScheduleTask(duration);
				}
			};
			scheduleHandler.postDelayed(scheduleTask, duration);
		}
	}

	Map<String, AdBaiduNativeResponse> admap;

	/**
	 * In Baidu ad mode, returns a new list without the headlines that carry an Android ad slot and
	 * queues those in order for loadAd; null headlines and headlines without an atom are dropped.
	 * Otherwise it returns headLinesAll itself, which may be null.
	 */
	public List<HeadLine> loadAllAd() {

		List<HeadLine> first = new ArrayList<HeadLine>();
		admap.clear();

		List<HeadLine> headLines = new ArrayList<HeadLine>();
		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();

		if (application.showAd()
				&& application.getAdType().equals(AppParams.AdType.BAIDU)
				&& headLinesAll != null) {
			for (HeadLine headLine : headLinesAll) {
				if (headLine != null && headLine.getAtom() != null) {
					boolean useBaidu = false;
					if (headLine.getAtom().getArticle() != null) {
						Ad ad = headLine.getAtom().getArticle().getAd();
						if (ad != null
								&& StringUtils.isNotBlank(ad.getAndroid())
								&& admap.get(ad.getAndroid()) == null) {
							useBaidu = true;
							addAd(first, headLine);
						}
					}
					if (!useBaidu) {
						headLines.add(headLine);
					}
				}
			}
		} else {
			headLines = headLinesAll;
		}

		return headLines;
	}

	/**
	 * Index of the first entry with the same item id, or -1 when either argument is null or
	 * nothing matches.
	 */
	private int findOriginalPos(List<HeadLine> list, HeadLine hl) {
		int i = -1;
		if (list != null && hl != null) {
			for (HeadLine hl2 : list) {
				i++;
				if (hl2 != null
						&& hl != null
						&& StringUtils.equals(hl2.getItemId(), hl.getItemId())) {
					return i;
				}
			}
		}

		i = -1;
		return i;
	}

	/**
	 * Finds where a loaded ad goes in the adapter list: right after its nearest preceding headline
	 * from headLinesAll that is shown. E.g. all = [A, Ad1, B] and shown = [A, B]: Ad1 sits at 1
	 * and its predecessor A is shown at 0, so the result is 1. If the predecessor is absent too,
	 * the search recurses on it.
	 */
	private int findPos(HeadLine hl) {
		int i = findOriginalPos(headLinesAll, hl);
		if (i >= 0) {
			if (i == 0) {// 百度广告在最最前方
				i = 0;
			} else {
				int j = findOriginalPos(headLineAdapter.getHeadLines(),
						headLinesAll.get(i - 1));
				if (j >= 0) {
					i = j + 1;
				} else {
					i = findPos(headLinesAll.get(i - 1));
				}
			}
		}

		return i;
	}

	/**
	 * Queues an ad headline; only the first item starts a request, and later ones are fetched in
	 * turn by loadAd's callbacks, so one request runs at a time.
	 */
	public void addAd(List<HeadLine> first, HeadLine hl) {
		if (first != null) {
			first.add(hl);

			if (first.size() == 1) {
				loadAd(first, first.get(0), first.get(0).getAtom().getArticle()
						.getAd().getAndroid());
			}

		}
	}

	/**
	 * Requests only when the context is an Activity; otherwise nothing is fetched and the queue is
	 * left as it is.
	 */
	public void loadAd(final List<HeadLine> headLines, final HeadLine headLine,
			final String slotId) {
		Log.d(TAG, "loadAd start load " + slotId);
		if (context instanceof Activity) {
			final AdBaiduNative interAd = new AdBaiduNative(
					(Activity) context, slotId, new AdBaiduNativeListener() {

						@Override
						public void onNativeFail(String reason) {
							Log.d(TAG, "loadAd onAdFailed " + slotId);
							// A failed ad is dropped for good and never enters the adapter list.
							headLines.remove(headLine);
							if (headLines.size() > 0) {// 加载第一个
								loadAd(headLines, headLines.get(0), headLines
										.get(0).getAtom().getArticle().getAd()
										.getAndroid());
							}
							admap.remove(slotId);
							notifyDataSetChanged();
						}

						@Override
						public void onNativeLoad(
								final AdBaiduNativeResponse nativeResponses) {

							Log.d(TAG, "loadAd onAdLoaded " + slotId);
							headLines.remove(headLine);
							if (headLines.size() > 0) {// 加载第一个
								loadAd(headLines, headLines.get(0), headLines
										.get(0).getAtom().getArticle().getAd()
										.getAndroid());
							}
							admap.put(slotId, nativeResponses);
							int pos = findPos(headLine);
							// The ad's title replaces the headline's, and the response stored in
							// extraInfo is what instantiateItem uses to draw the page and route
							// clicks.
							headLine.setTitle(nativeResponses.getTitle());
							headLine.setExtraInfo(nativeResponses);
							// A position outside the list is only logged, and the ad is left out.
							if (pos >= 0
									&& pos <= headLineAdapter.getHeadLines()
											.size()) {
								headLineAdapter.getHeadLines().add(pos,
										headLine);
							} else {
								Log.d(TAG, "loadAd onAdLoaded " + pos);
							}
							resetIndicator();
							notifyDataSetChanged();
						}

					});
			interAd.loadAd();
		}
	}

}
