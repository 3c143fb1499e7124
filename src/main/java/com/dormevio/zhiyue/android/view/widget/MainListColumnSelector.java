/*
 * Builds a horizontal row of column entries from a ClipMeta list and reports taps to a Listerner.
 * setData rebuilds the row only when the new list differs from the one shown, recycling loaded
 * images and clearing the holder first. reloadColumn then inflates one item per clip, loading each
 * icon at width by the height given to setPagerHeight and attaching a badge. The row holds at most
 * eight items, and the eighth is an entry that opens ColumnSelectActivity with the full list.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.order.street.ColumnSelectActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;

import java.util.List;

public class MainListColumnSelector {

	final static String TAG = "MainListColumnSelector";
	final Listerner listerner;
	final Context context;
	private final int width;
	/**
	 * Icon height passed to the image fetcher; 0 until setPagerHeight is called, and read only
	 * when the row is rebuilt.
	 */
	private int height;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	ViewGroup v;
	List<ClipMeta> clipMetasAll;

	public MainListColumnSelector(Context context, int width,
			ZhiyueScopedImageFetcher imageFetcher, Listerner listerner) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.v = (ViewGroup) inflater
				.inflate(R.layout.column_selector, null);
	}

	public void setPagerHeight(int height) {
		this.height = height;
	}

	/**
	 * 返回 True 代表更新了内容
	 */
	private boolean diff(List<ClipMeta> data, List<ClipMeta> newData) {
		// Lists differ when exactly one is null, when sizes differ, or when any same-index pair
		// fails equals. Order matters, so the same clips reordered count as a change.
		if (data != null && newData != null) {
			if (data.size() != newData.size())
				return true;
			for (int i = 0; i < data.size(); i++) {
				ClipMeta clipMeta1 = data.get(i);
				ClipMeta clipMeta2 = newData.get(i);
				if (!clipMeta1.equals(clipMeta2))
					return true;
			}
			return false;
		} else {
			if (data == null && newData == null)
				return false;
			return true;
		}
	}

	public void setData(List<ClipMeta> clipMetaList) {
		boolean needRefresh = diff(clipMetaList, clipMetasAll);
		Log.d(TAG, "needRefresh = " + needRefresh);
		if (needRefresh) {
			// Images are recycled only when old items exist, before the views holding them are
			// removed.
			if (clipMetasAll != null && clipMetasAll.size() > 0) {
				destoryAllImage();
			}

			ViewGroup layHolder = (ViewGroup) v
					.findViewById(R.id.column_holder);
			layHolder.removeAllViews();

			this.clipMetasAll = clipMetaList;
			reloadColumn();
		}
	}

	private void reloadColumn() {
		if (clipMetasAll == null) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((ViewGroup) v
				.findViewById(R.id.column_holder)).getLayoutParams();
		// Four or fewer items are centred in the holder; with more, they start from the left.
		if (clipMetasAll.size() <= 4) {
			lp.gravity = Gravity.CENTER_HORIZONTAL;
		} else {
			lp.gravity = Gravity.LEFT;
		}
		((ViewGroup) v.findViewById(R.id.column_holder)).setLayoutParams(lp);

		int count = 0;
		for (final ClipMeta clipMeta : clipMetasAll) {
			count++;
			final View itemView = inflater.inflate(
					R.layout.column_selector_item, null);
			// Example: with 10 clips, iterations 1 to 7 show clips, the 8th builds the all entry,
			// and the loop stops, so clips 8 to 10 appear only in ColumnSelectActivity. With
			// exactly 8 clips, the eighth clip is replaced by the all entry.
			if (count != 8) {// 前 7 个显示栏目，第 8 个显示“全部”
				final ImageView imageView = (ImageView) itemView
						.findViewById(R.id.column_img);
				TextView nameView = (TextView) itemView
						.findViewById(R.id.column_name);
				nameView.setText(clipMeta.getName());
				// A blank image leaves the icon as the item layout supplies it.
				if (StringUtils.isNotBlank(clipMeta.getImage()))
					imageFetcher
							.loadImage(clipMeta.getImage(), width, height, imageView);

				BadgeRegister.registerMenuItemBadge(context,
						(ViewGroup) itemView, clipMeta);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listerner.onColumnClick(clipMeta);
					}
				});
				final LinearLayout layHolder = (LinearLayout) v
						.findViewById(R.id.column_holder);
				layHolder.addView(itemView);
			} else {
				final ImageView imageView = (ImageView) itemView
						.findViewById(R.id.column_img);
				TextView nameView = (TextView) itemView
						.findViewById(R.id.column_name);
				nameView.setText(R.string.vip_message_type_all);
				imageView.setImageResource(R.drawable.column_all_ico);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the whole list, including the clips the row does not show.
						ColumnSelectActivity.start(context, clipMetasAll);
					}
				});
				final LinearLayout layHolder = (LinearLayout) v
						.findViewById(R.id.column_holder);
				layHolder.addView(itemView);
				break;
			}
		}
	}

	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(selector)");
		// Hands the holder to ImageWorker.recycleImageViewChilds before setData removes its
		// children.
		ImageWorker.recycleImageViewChilds(v.findViewById(R.id.column_holder));
	}

	public ViewGroup getView() {
		return v;
	}

	public static interface Listerner {

		void onColumnClick(ClipMeta clipMeta);

	}
}
